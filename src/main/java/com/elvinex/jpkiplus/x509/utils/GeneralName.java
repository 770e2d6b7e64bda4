package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Choice;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Assert;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.Name;

/**
	General Name.

	An implementation of GeneralName as described below.

	GeneralName ::= CHOICE {
	 	otherName                       [0]     OtherName,
	 	rfc822Name                      [1]     IA5String,
	 	dNSName                         [2]     IA5String,
	 	x400Address                     [3]     ORAddress,
	 	directoryName                   [4]     Name,
	 	ediPartyName                    [5]     EDIPartyName,
	 	uniformResourceIdentifier       [6]     IA5String,
	 	iPAddress                       [7]     OCTET STRING,
	 	registeredID                    [8]     OBJECT IDENTIFIER,
	}
 */
public class GeneralName implements ASN1Interface {

	/**
	 * Marks a name with no choice set; toASN1Object throws for it and toString gives an empty
	 * string.
	 */
	private static final int	UNSET_TYPE			= -1;
	private static final int	OTHER_NAME_TYPE		= 0;
	private static final int	RFC822_NAME_TYPE	= 1;
	private static final int	DNS_NAME_TYPE		= 2;
	private static final int	X400_ADDRESS_TYPE	= 3;
	private static final int	DIRECTORY_NAME_TYPE	= 4;
	private static final int	EDI_PARTY_NAME_TYPE	= 5;
	private static final int	URI_TYPE			= 6;
	private static final int	IP_ADDRESS_TYPE		= 7;
	private static final int	REGISTERED_ID_TYPE	= 8;

	/**
	 * Only the field that matches type is read when encoding; the setters do not clear the other
	 * fields.
	 */
	private int					type				= UNSET_TYPE;

	/* used to hold the name */
	private OtherName			otherName;
	private String				rfc822Name;
	private String				dnsName;
	private byte[]				x400Name;
	private Name				directoryName;
	private EDIPartyName		ediPartyName;
	private String				uniformResourceIdentifier;
	private byte[]				ipAddress;
	private ASN1ObjectIdentifier	registeredId;

	/**
	 * Constructs a GeneralName with no type set.
	 */
	public GeneralName() {

	}

	/**
	 * Creates a GeneralName from its ASN1Object representation.
	 *
	 * @param generalName the ASN1Object representation of the GeneralName.
	 * @exception Exception Thrown if an error occurs constructing the object.
	 *
	*/
	public GeneralName( ASN1Object generalName) throws Exception {
		fromASN1Object( generalName);
	}

	/**
	 * Compares this GeneralName with another object.
	 *
	 * @param obj The object to be compared against this GeneralName
	 * @return boolean true if the object was a GeneralName and all fields were equal in each GeneralName.
	*/
	@Override
	public boolean equals(Object obj) {
		// DER comparison comes first; the field-by-field checks run only when either side fails to
		// encode.
		if ( obj == null || !( obj instanceof GeneralName)) {
			return false;
		}
		GeneralName	pb = (GeneralName) obj;

		// do a DER comparison first!
		try {
			return ASN1.compare( toASN1Object(), pb.toASN1Object());
		} catch ( ASN1Exception asne) {
			// encoding failed, compare the fields instead
		}

		try {
			// Assert.condition signals a mismatch with an exception, which the catch clauses below
			// turn into false.
			Assert.condition( getType() == pb.getType());
			switch ( getType()) {
				case OTHER_NAME_TYPE:
					if ( getOtherName() == null) {
						Assert.condition( pb.getOtherName() == null);
					} else {
						Assert.condition( getOtherName().toASN1Object().equals( pb.getOtherName().toASN1Object()));
					}
					break;
				case RFC822_NAME_TYPE:
					if ( getRFC822Name() == null) {
						Assert.condition( pb.getRFC822Name() == null);
					} else {
						Assert.condition( getRFC822Name().equals( pb.getRFC822Name()));
					}
					break;
				case DNS_NAME_TYPE:
					if ( getDNSName() == null) {
						Assert.condition( pb.getDNSName() == null);
					} else {
						Assert.condition( getDNSName().equals( pb.getDNSName()));
					}
					break;
				case X400_ADDRESS_TYPE:
					if ( getX400Name() == null) {
						Assert.condition( pb.getX400Name() == null);
					} else {
						Assert.condition( Utils.cmpByteArrays( getX400Name(), pb.getX400Name()));
					}
					break;
				case DIRECTORY_NAME_TYPE:
					if ( getDirectoryName() == null) {
						Assert.condition( pb.getDirectoryName() == null);
					} else {
						Assert.condition( getDirectoryName().toASN1Object().equals( pb.getDirectoryName().toASN1Object()));
					}
					break;
				case EDI_PARTY_NAME_TYPE:
					if ( getEDIPartyName() == null) {
						Assert.condition( pb.getEDIPartyName() == null);
					} else {
						Assert.condition( getEDIPartyName().toASN1Object().equals( pb.getEDIPartyName().toASN1Object()));
					}
					break;
				case URI_TYPE:
					if ( getUniformResourceIdentifier() == null) {
						Assert.condition( pb.getUniformResourceIdentifier() == null);
					} else {
						Assert.condition( getUniformResourceIdentifier().equals( pb.getUniformResourceIdentifier()));
					}
					break;
				case IP_ADDRESS_TYPE:
					if ( getIPAddress() == null) {
						Assert.condition( pb.getIPAddress() == null);
					} else {
						Assert.condition( Utils.cmpByteArrays( getIPAddress(), pb.getIPAddress()));
					}
					break;
				case REGISTERED_ID_TYPE:
					if ( getRegisteredID() == null) {
						Assert.condition( pb.getRegisteredID() == null);
					} else {
						Assert.condition( getRegisteredID().equals( pb.getRegisteredID()));
					}
					break;
				default:
					throw new ASN1Exception( "GeneralNames::fromASN1Object() - unknown explicit tagging '" + getType() + "'.");
			}
			return true;
		} catch ( ASN1Exception asne) {
			return false;
		} catch ( JCRYPTOException jcrye) {
			return false;
		}
	}

	/**
	 * Returns a hash code consistent with equals; equal names always share a type.
	 *
	 * @return int the hash code of this GeneralName.
	*/
	@Override
	public int hashCode() {
		return type;
	}

	/**
	 * Creates the GeneralName from its ASN1Object representation.
	 *
	 * @param generalNameObj The ASN1Object representing the general name passed in.
	 * @exception ASN1Exception Thrown if an error occurs constructing the object.
	*/
	@Override
	public void fromASN1Object( ASN1Object generalNameObj) throws ASN1Exception {
		// Resets every field, so nothing from an earlier value survives a new parse.
		clear();

		// A null input leaves the name unset, with type -1, and does not throw.
		if (generalNameObj == null) {
			return;
		}

		ASN1Object modifiedGeneralNameObj;
		ASN1Object value = null;
		// The tag number read here chooses the CHOICE branch and becomes type.
		modifiedGeneralNameObj = ASN1.extractSpecial( generalNameObj);
		// type is set before decoding, so a failed decode leaves type set while the matching field
		// stays null.
		type = modifiedGeneralNameObj.taggedValue();
		try {
			switch ( type) {
				case OTHER_NAME_TYPE:
					// Implicit tags replace the universal tag, so each branch gives the real type
					// back to the decoder.
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.SEQUENCE);
					otherName = new OtherName( value);
					break;

				case RFC822_NAME_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.IA5String);
					rfc822Name = ((ASN1IA5String) value).getValue();
					break;

				case DNS_NAME_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.IA5String);
					dnsName = ((ASN1IA5String) value).getValue();
					break;

				case X400_ADDRESS_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.OCTET_STRING);
					x400Name = ((ASN1OctetString) value).getValue();
					break;

				case DIRECTORY_NAME_TYPE:
					// directoryName is explicitly tagged because Name is itself a CHOICE;
					// toASN1Object mirrors this.
					value = DERCoder.decodeExplicit( modifiedGeneralNameObj);
					directoryName = new Name( value);
					break;

				case EDI_PARTY_NAME_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.SEQUENCE);
					ediPartyName = new EDIPartyName( value);
					break;

				case URI_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.IA5String);
					uniformResourceIdentifier = ((ASN1IA5String) value).getValue();
					break;

				case IP_ADDRESS_TYPE:
					value = DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.OCTET_STRING);
					ipAddress = ((ASN1OctetString) value).getValue();
					break;

				case REGISTERED_ID_TYPE:
					registeredId = (ASN1ObjectIdentifier) DERCoder.decodeImplicit( modifiedGeneralNameObj, com.elvinex.jcrypto.asn1.ASN1.OBJECT_IDENTIFIER);
					break;

				default:
					throw new ASN1Exception( "GeneralNames::fromASN1Object() - unknown explicit tagging '" + modifiedGeneralNameObj.taggedContext() + "'.");
			}
		} catch ( ASN1Exception asne) {
			// Passed on unchanged so callers see the original message; other exceptions are
			// wrapped.
			throw asne;
		} catch ( Exception excep) {
			throw new ASN1Exception( excep);
		}
	}

	/**
	 * Gets the GeneralName's DNSName field.
	 *
	 * @return String GeneralName's DNSName field if it exists, null otherwise.
	*/
	public String getDNSName() {
		return dnsName;
	}

	/**
	 * Gets the GeneralName's DirectoryName field.
	 *
	 * @return Name GeneralName's DirectoryName field if it exists, null otherwise.
	*/
	public Name getDirectoryName() {
		return directoryName;
	}

	/**
	 * Gets the GeneralName's EDIPartyName field.
	 *
	 * @return EDIPartyName GeneralName's EDIPartyName field if it exists, null otherwise.
	*/
	public EDIPartyName getEDIPartyName() {
		return ediPartyName;
	}

	/**
	 * Gets the GeneralName's IPAddress field.
	 *
	 * @return byte[] GeneralName's IPAddress field if it exists, null otherwise.
	*/
	public byte[] getIPAddress() {
		return ipAddress;
	}

	/**
	 * Gets the GeneralName's OtherName field.
	 *
	 * @return OtherName GeneralName's OtherName field if it exists, null otherwise.
	*/
	public OtherName getOtherName() {
		return otherName;
	}

	/**
	 * Gets the GeneralName's RFC822Name field.
	 *
	 * @return String GeneralName's RFC822Name field if it exists, null otherwise.
	*/
	public String getRFC822Name() {
		return rfc822Name;
	}

	/**
	 * Gets the GeneralName's RegisteredID field.
	 *
	 * @return ASN1ObjectIdentifier GeneralName's RegisteredID field if it exists, null otherwise.
	*/
	public ASN1ObjectIdentifier getRegisteredID() {
		return registeredId;
	}

	/**
	 * Gets the GeneralName's type field.
	 *
	 * If the Name has not been set yet, this returns -1.
	 *
	 * @return int GeneralName's type if it exists, -1 otherwise.
	*/
	public int getType() {
		return type;
	}

	/**
	 * Gets the GeneralName's URI field.
	 *
	 * @return String GeneralName's URI field if it exists, null otherwise.
	*/
	public String getUniformResourceIdentifier() {
		return uniformResourceIdentifier;
	}

	/** Gets the GeneralName's x400Name field.
	 *
	 * @return byte[] GeneralName's x400Name field if it exists, null otherwise.
	*/
	public byte[] getX400Name() {
		return x400Name;
	}

	/**
	 * Clears the GeneralName holding area.
	*/
	private void clear() {

		type = UNSET_TYPE;
		otherName = null;
		rfc822Name = null;
		dnsName = null;
		x400Name = null;
		directoryName = null;
		ediPartyName = null;
		uniformResourceIdentifier = null;
		ipAddress = null;
		registeredId = null;
	}

	/**
	 * Sets the GeneralName's DNSName field.
	 *
	 * It sets the type field to GeneralName.DNS_NAME_TYPE
	 *
	 * @param dnsName the DNSName .
	*/
	public void setDNSName( String dnsName) {
		this.dnsName = dnsName;
		type = DNS_NAME_TYPE;
	}

	/**
	 * Sets the GeneralName's DirectoryName field.
	 *
	 * It sets the type field to GeneralName.DIRECTORY_NAME_TYPE
	 *
	 * @param directoryName the DirectoryName directoryName .
	*/
	public void setDirectoryName( Name directoryName) {
		this.directoryName = directoryName;
		type = DIRECTORY_NAME_TYPE;
	}

	/**
	 * Sets the GeneralName's EDIPartyName field.
	 *
	 * It sets the type field to GeneralName.EDI_PARTY_NAME_TYPE
	 *
	 * @param ediPartyName the EDIPartyName ediPartyName.
	*/
	public void setEDIPartyName( EDIPartyName ediPartyName) {
		this.ediPartyName = ediPartyName;
		type = EDI_PARTY_NAME_TYPE;
	}

	/**
	 * Sets the GeneralName's IPAddress field.
	 *
	 * It sets the type field to GeneralName.IP_ADDRESS_TYPE
	 *
	 * @param ipAddress the IPAddress ipAddress.
	*/
	public void setIPAddress( byte[] ipAddress) {
		// Keeps a copy so later changes to the caller's array don't alter this name; a null array
		// throws here.
		this.ipAddress = ipAddress.clone();
		type = IP_ADDRESS_TYPE;
	}

	/**
	 * Sets the GeneralName's OtherName field.
	 *
	 * It sets the type field to GeneralName.OTHER_NAME_TYPE
	 *
	 * @param otherName the OtherName otherName.
	*/
	public void setOtherName( OtherName otherName) {
		this.otherName = otherName;
		type = OTHER_NAME_TYPE;
	}

	/**
	 * Sets the GeneralName's RFC822Name field.
	 *
	 * It sets the type field to GeneralName.RFC822_NAME_TYPE
	 *
	 * @param rfc822Name the RFC822Name rfc822Name.
	*/
	public void setRFC822Name( String rfc822Name) {
		this.rfc822Name = rfc822Name;
		type = RFC822_NAME_TYPE;
	}

	/**
	 * Sets the GeneralName's RegisteredID field.
	 *
	 * It sets the type field to GeneralName.REGISTERED_ID_TYPE
	 *
	 * @param registeredId the RegisteredID Id.
	*/
	public void setRegisteredID( ASN1ObjectIdentifier registeredId) {
		this.registeredId = registeredId;
		type = REGISTERED_ID_TYPE;
	}

	/**
	 * Sets the GeneralName's RegisteredID field.
	 *
	 * It sets the type field to GeneralName.REGISTERED_ID_TYPE
	 *
	 * @param rID the RegisteredID in dotted form.
	*/
	public void setRegisteredID( String rID) throws ASN1Exception {
		// Parses the dotted form and may throw; when it does, type and the field stay as they
		// were.
		registeredId = new ASN1ObjectIdentifier( rID);
		type = REGISTERED_ID_TYPE;
	}

	/**
	 * Sets the GeneralName's URI field.
	 *
	 * It sets the type field to GeneralName.URI_TYPE
	 *
	 * @param uniformResourceIdentifier the URI uri.
	*/
	public void setUniformResourceIdentifier( String uniformResourceIdentifier) {
		this.uniformResourceIdentifier = uniformResourceIdentifier;
		type = URI_TYPE;
	}

	/**
	 * Sets the GeneralName's x400Name field.
	 *
	 * It sets the type field to GeneralName.X400_ADDRESS_TYPE
	 *
	 * @param x400Name the x400Name field x400Name.
	*/
	public void setX400Name( byte[] x400Name) {
		this.x400Name = x400Name.clone();
		type = X400_ADDRESS_TYPE;
	}

	/**
	 * Returns the ASN1Object representation of the GeneralName.
	 *
	 * @return the ASN1Object representation of the GeneralName.
	 * @exception ASN1Exception if the field to be tagged was not yet set.
	*/
	@Override
	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Choice namePart = new ASN1Choice();

		switch ( type) {
			case OTHER_NAME_TYPE:
				// A null field for the current type throws NullPointerException rather than
				// ASN1Exception.
				namePart.setValue( otherName.toASN1Object());
				break;

			case RFC822_NAME_TYPE:
				namePart.setValue( new ASN1IA5String( rfc822Name));
				break;

			case DNS_NAME_TYPE:
				namePart.setValue( new ASN1IA5String( dnsName));
				break;

			case X400_ADDRESS_TYPE:
				namePart.setValue( new ASN1OctetString( x400Name));
				break;

			case DIRECTORY_NAME_TYPE:
				namePart.setValue( directoryName.toASN1Object());
				break;

			case EDI_PARTY_NAME_TYPE:
				namePart.setValue( ediPartyName.toASN1Object());
				break;

			case URI_TYPE:
				namePart.setValue( new ASN1IA5String( uniformResourceIdentifier));
				break;

			case IP_ADDRESS_TYPE:
				namePart.setValue( new ASN1OctetString( ipAddress));
				break;

			case REGISTERED_ID_TYPE:
				namePart.setValue( (ASN1ObjectIdentifier) registeredId.clone());
				break;

			default:
				throw new ASN1Exception( "GeneralName::toASN1Object() - the GeneralName has not been set yet");
		}

		// Matches fromASN1Object: only directoryName [4] is explicitly tagged, all others are
		// implicit.
		if ( type == DIRECTORY_NAME_TYPE) {
			namePart.getValue().setExplicit( type);
		} else {
			namePart.getValue().setImplicit( type);
		}
		return namePart;
	}

	/**
	 * Returns the String representation of the GeneralName.
	 *
	 * This is the toString of its ASN1Object form, or an empty string
	 * if the name has not been set.
	*/
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		try {
			// Builds the encoding twice; an unset name gives an empty string because the exception
			// is ignored.
			if ( toASN1Object() != null)
				buf.append( toASN1Object().toString());
		} catch ( ASN1Exception asne) {
		}
		return buf.toString();
	}
}
