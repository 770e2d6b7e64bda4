package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

/*	This class handles a generic Distribution Point.
*/
public class DistributionPoint implements ASN1Interface {
	/**
	 * Holds the fullName choice; toASN1Object refuses to encode when this and
	 * nameRelativeToCRLIssuer are both set.
	 */
	private GeneralNames			distributionPointName			= null;	// the first application of DistributionPointName
	private RelativeDistinguishedName	nameRelativeToCRLIssuer			= null; // the second application of DistributionPointName
	private ReasonFlags			reasonFlags				= null;
	private GeneralNames			crlIssuerName				= null;

	// Encoding passed to the last fromDER call, handed back as BER bytes when encoding
	private byte[]				derBytes				= null;

	/********************************************************************************/
	/* constructors                                                                 */
	/********************************************************************************/
	public DistributionPoint() {
	}

	/**
	 * Parses a DER encoded DistributionPoint; the same bytes are kept and reused when encoding.
	 */
	public DistributionPoint( byte[] dpBytes) throws Exception {
		fromDER( dpBytes);
	}

	public DistributionPoint(ASN1Object asn1Object) throws Exception {
		fromASN1Object( asn1Object);
	}

	/**
	 * Equality compares the toString output, so two points with the same printed fields are equal
	 * even if their encodings differ.
	 */
	public boolean equals(Object o) {
		if((o instanceof DistributionPoint) && (((DistributionPoint)o).toString().compareTo(toString()) == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Re-encodes the object to DER and parses those bytes, so both entry points share one decoding
	 * path.
	 */
	public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception {
		derBytes = null;
		try {
			fromDER( DERCoder.encode( asn1Object));
		} catch( CoderException ce) {
			throw new ASN1Exception( ce);
		}
	}
	/**
	 * Components are read from the last one backwards, because all three are optional and only the
	 * last one's tag tells which are present.
	 */
	public void fromDER( byte[] dpBytes) throws ASN1Exception {
		distributionPointName = null;
		nameRelativeToCRLIssuer = null;
		crlIssuerName = null;

		// Kept before decoding, so these bytes remain even when decoding throws.
		this.derBytes = dpBytes;

		try {
			ASN1Sequence distributionPoint = (ASN1Sequence) com.elvinex.jcrypto.coders.DERCoder.decode( dpBytes);

			// the last components should be crlIssuer (tag 2)
			int lastComponent = distributionPoint.getNumberOfComponents() - 1;
			// An empty sequence gives index -1 here; the failure is rethrown as ASN1Exception by
			// the catch below.
			ASN1Object obj = distributionPoint.getComponent( lastComponent);
			// Raw bytes of the same component, needed because the tag byte is rewritten before
			// decoding.
			byte[] crlIssuerBytes = com.elvinex.jcrypto.coders.DERCoder.getComponent( dpBytes, lastComponent);
			--lastComponent;
			// crlIssuer is [2]; when it is absent, obj still holds the last component and falls
			// through to the checks for tags 1 and 0.
			if ( obj.taggedValue() == 2) {
				// Replace the context specific tag with a SEQUENCE tag so the bytes decode as GeneralNames.
				crlIssuerBytes[ 0] = (byte) 48;
				// Byte 48 is 0x30, the SEQUENCE tag, so the implicitly tagged contents decode as
				// GeneralNames.
				crlIssuerName = new GeneralNames( DERCoder.decode( crlIssuerBytes));

				// the next one down in the sequence, if present, should be ReasonFlags
				if ( !( lastComponent < 0)) {
					obj = distributionPoint.getComponent( lastComponent);
					crlIssuerBytes = com.elvinex.jcrypto.coders.DERCoder.getComponent( dpBytes, lastComponent);
					--lastComponent;
				}
			}

			// ReasonFlags is implicitly tagged [1], so the component is decoded with the BIT
			// STRING type put back.
			if ( obj.taggedValue() == 1) {
				reasonFlags = new ReasonFlags( com.elvinex.jcrypto.coders.DERCoder.decodeImplicit( obj, ASN1.BIT_STRING));

				// the next one down in the sequence, if present, should be distributionPoint
				if ( !( lastComponent < 0)) {
					obj = distributionPoint.getComponent( lastComponent);
					crlIssuerBytes = com.elvinex.jcrypto.coders.DERCoder.getComponent( dpBytes, lastComponent);
					--lastComponent;
				}
			}

			// The distributionPoint field is explicitly tagged [0] around a CHOICE, so the outer
			// tag and length are removed first.
			if ( obj.taggedValue() == 0) {
				// drop the outer tag and length bytes, keeping the inner DistributionPointName choice.
				int nLength = com.elvinex.jcrypto.coders.DERCoder.getLengthOfLength( crlIssuerBytes, 1);
				// Inner length is total minus one tag byte minus the length bytes; for example 10
				// bytes with a 1-byte length leave 8.
				byte[] distributionPointName = new byte[ crlIssuerBytes.length - nLength - 1];

				System.arraycopy( crlIssuerBytes, 1 + nLength, distributionPointName, 0, distributionPointName.length);
				// Only the low four bits are kept, which drop the context and constructed flags
				// and leave the choice number.
				int type = distributionPointName[ 0] & 0x0f;
				if ( type == 0) {
					// fullName: replace the tag with SEQUENCE so it can be decoded into GeneralNames.
					distributionPointName[ 0] = (byte) 48;
					this.distributionPointName = new GeneralNames( DERCoder.decode( distributionPointName));
				} else if ( type == 1) {
					// No special handling for the RelativeDistinguishedName, just change the first byte to SET.
					distributionPointName[ 0] = (byte) 49;
					RelativeDistinguishedName relativeName = new RelativeDistinguishedName( distributionPointName);
					nameRelativeToCRLIssuer = relativeName;
				} else {
					// Unrecognised choice tag.
					throw new ASN1Exception( "DistibutionPoint::fromDER - the tag (" + type + ") is nto recognised. Should be 0 or 1.");
				}
			}
		} catch ( Exception obj) {
			// Every failure, including a wrong cast or a bad index, reaches the caller as
			// ASN1Exception.
			throw new ASN1Exception( obj);
		}
	}

	/********************************************************************************/
	/* attribute accessor methods                                                   */
	/********************************************************************************/

	/*	Get the value of this distribution point's crl issuer.
	*/
	public GeneralNames getCRLIssuerName() {
		return crlIssuerName;
	}

	/*	Get the Relative Distinguished Name (nameRelativeToCRLIssuer) stored for this distribution point.
	*/
	public RelativeDistinguishedName getDistributionPointDistinguishedName() {
		return nameRelativeToCRLIssuer;
	}

	/*	Get the distribution point name for this DP.
	*/
	public GeneralNames getDistributionPointName() {
		return distributionPointName;
	}

	/*	Get the Name for this Distribution Point.

        Returns the first DirectoryName of the distributionPointName, or null
		if there is none.
	*/
	public Name getName() {
		// Returns null both when no fullName exists and when it has no directory names.
		if ((distributionPointName != null) && (distributionPointName.getDirectoryNames().length > 0))
			return distributionPointName.getDirectoryNames()[0];

		return null;
	}

	/*	Get the reason flag set for this distribution point if applicable
	*/
	public ReasonFlags getReasonFlags() {
		return reasonFlags;
	}

	/*	Get the URI for this Distribution Point

		Returns the first URI of the distributionPointName.
	*/
	public String getURI() throws ExtensionsException {
		if ((distributionPointName == null) || (distributionPointName.getUniformResourceIdentifiers().length < 1))
			throw new ExtensionsException( "DistributionPoint::getURI() - no FullName (GeneralNames) in Distribution Point.");

		// The guard checks that the URI list is not empty before indexing into it.
		return distributionPointName.getUniformResourceIdentifiers()[0];
	}

	/*	Set the value of this distribution point's crl issuer.
	*/
	public void setCRLIssuerName(GeneralNames cIN) {
		derBytes = null;
		crlIssuerName = cIN;
	}

	/*	Set the distribution point name for this DP.
	*/
	public void setDistributionPointName(GeneralNames gn) {
		derBytes = null;
		distributionPointName = gn;
	}
	public void setDistributionPointName(RelativeDistinguishedName rdn) {
		derBytes = null;
		nameRelativeToCRLIssuer = rdn;
	}

	/*	Set the Name for this Distribution Point.

        This Method adds Name as a DirectoryName of distributionPointName.
	*/
	public void setName(Name name) {
		// Creates the fullName on first use so that names accumulate across calls.
		if ( distributionPointName == null)
			distributionPointName = new GeneralNames();
		distributionPointName.addDirectoryName( name);
		derBytes = null;
	}

	/*	Set the reasonFlags for this DP.
	*/
	public void setReasonFlags(ReasonFlags rf) throws ExtensionsException {
		derBytes = null;
		reasonFlags = rf;
	}

	/*	Set the URI for this Distribution Point

		Adds the URI to the distributionPointName.
	*/
	public void setURI(String uri) {
		if ( distributionPointName == null)
			distributionPointName = new GeneralNames();
		distributionPointName.addUniformResourceIdentifier( uri);
		derBytes = null;
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Sequence	distributionPoint = new ASN1Sequence();
		int				count = 0;

		// DistributionPointName is a CHOICE, so only one of its two forms may be encoded.
		if ((distributionPointName != null) && (nameRelativeToCRLIssuer != null))
			throw new ASN1Exception( "DistributionPoint::toASN1Object() - The fullName and the nameRelativeToCRLIssuer can't both be nonm-null in this extension.");

		if (distributionPointName != null) {
			ASN1Sequence	dpName = new ASN1Sequence();
			dpName.addComponent( distributionPointName);
			// Tags the inner choice [0] for fullName; the outer wrapper gets tag [0] below.
			dpName.setComponentImplicit( 0, 0);

			distributionPoint.addComponent( dpName);
			distributionPoint.setComponentImplicit( count++, 0);
		} else if (nameRelativeToCRLIssuer != null) {
			ASN1Sequence	dpName = new ASN1Sequence();
			dpName.addComponent( nameRelativeToCRLIssuer);
			// Tag [1] selects nameRelativeToCRLIssuer in the inner choice.
			dpName.setComponentImplicit( 0, 1);

			distributionPoint.addComponent( dpName);
			distributionPoint.setComponentImplicit( count++, 0);
		}

		if (reasonFlags != null) {
			distributionPoint.addComponent( reasonFlags);
			distributionPoint.setComponentImplicit( count++, 1);
		}

		if (crlIssuerName != null) {
			distributionPoint.addComponent( crlIssuerName);
			distributionPoint.setComponentImplicit( count++, 2);
		}

		// Attaches the bytes from the last parse, or null for an object built by setters.
		distributionPoint.setBERBytes( derBytes);

		return distributionPoint;
	}

	public String toString() {
		String out = new String();

		if ((distributionPointName != null) || (nameRelativeToCRLIssuer != null)) {
			out += "  Distribution Point Name:\r\n";
		}

		if (distributionPointName != null) {
			out += "    Full Name:\r\n";
			out += distributionPointName.toString();
		}

		if (nameRelativeToCRLIssuer != null) {
			out += "    NameRelativeToCRLIssuer:\r\n";
			out += "      { " + nameRelativeToCRLIssuer.toString() + "}";
		}

		if (reasonFlags != null)
			out += reasonFlags.toString();

		if (crlIssuerName != null) {
			out += "  CRLIssuer:\r\n";
			out += crlIssuerName.toString();
		}

		return out;
	}
}
