package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * The entity type extension. Its value is encoded either as an
 * OBJECT IDENTIFIER or as an ENUMERATED value.
 */
public class EntityType extends Extension {
	/**
	 * This holds the value only in the OID form. In the enumerated form it keeps whatever was
	 * there before.
	 */
	ASN1ObjectIdentifier entityType;
	String typeNames[][] = {
	    {"1.2.372.980001.3.1.1", "Registration Authority (RA)"},
	    {"1.2.372.980001.3.1.2", "Certificate Authority Operator (CAO)"},
	    {"1.2.372.980001.3.1.3", "Registration Authority Operator (RAO)"},
	    {"1.2.372.980001.3.1.6", "Key Archive Server (KAS)"},
	    {"1.2.372.980001.3.1.9", "Web Registration Authority Operator (WebRAO)"},
	    {"1.2.372.980001.3.1.10", "Certificate Authority (CA)"},
	    {"1.2.372.980001.3.1.11", "Registration Authority Exchange (RAX)"},
	    {"1.2.372.980001.3.1.15", "Automated Registration Module (ARM)"},
	    {"1.2.372.980001.3.1.16", "Cisco Simple Certificate Enrollment Protocol Handler"},
	    {"1.2.372.980001.3.1.19", "Key Archive Officer (KAO)"},
	    {"1.2.372.980001.3.1.20", "Key Recovery Officer (KRO)"},
	    {"1.2.372.980001.3.1.21", "Registration and Recovery Officer (RRO)"},
	    {"1.2.372.980001.3.1.22", "Registration Authority Auditor (RAA)"}
	};
	/**
	 * Indexed by the ENUMERATED value, so only the values 0 to 9 have a name.
	 */
	String enumNames[] = {
	    "",
	    "",
	    "Certificate Authority Operator (CAO)",
	    "Registration Authority Operator (RAO)",
	    "CRL Proxy (deprecated)",
	    "SET Gateway",
	    "Key Archive Server (KAS)",
	    "reserved",
	    "PKI-Plus entity",
	    "Web Registration Authority Operator (WebRAO)"
	};
	/**
	 * Used to re-encode entity type if necessary
	 */
	private byte[] encodedValue = null;

	/**
	 * What kind of extension do we have?
	 * true => oid version
	 * false => enumerated version
	 */
	private boolean useOidForm =true;
	/** Enumerated value of the entity type */
	private int enumValue;

	/**
	 * Constructs an empty entity type extension.
	 */
	public EntityType() {
		super(OIDs.baltimore_entity);
	}
	/**
	 * Get the entity type
	 * @return the entity type
	 */
	public ASN1ObjectIdentifier getEntityType(){
		return entityType;
	}
	/**
	 * This method gets the extension value as an ASN1 OctetString
	 *
	 * @return Encoded entity type
	 *
	 * @exception  ExtensionsException  thrown if there was an error encoding
	 *      the extension value.
	 */
	public ASN1OctetString getExtensionValue()
	    throws ExtensionsException {

		// A decoded value is returned byte for byte. Only setEntityType clears it, so the original
		// encoding is kept until then.
		if (encodedValue != null) {
			return new ASN1OctetString(encodedValue);
		}
		try {
			if (useOidForm) {
				// useOidForm starts as true, so an extension that was never set calls encode with
				// a null entityType.
				return new ASN1OctetString(DERCoder.encode(entityType));
			} else {
				return new ASN1OctetString(DERCoder.encode(new ASN1Enumerated(enumValue)));
			}
		} catch (CoderException ce) {
			throw new ExtensionsException(ce);
		}
	}
	/**
	 * Set the entity type
	 */
	public void setEntityType(ASN1ObjectIdentifier entityType){
		this.entityType = entityType;
		// This drops the cached bytes so the new OID gets encoded, and switches to the OID form.
		encodedValue = null;
		useOidForm = true;
	}

	/**
	 * This is used to decode the ASN1 encoded Entity Type extension.
	 * The value may hold either an OBJECT IDENTIFIER or an ENUMERATED.
	 *
	 * @param  o  The extension
	 *
	 * @exception  ExtensionsException  thrown if there is an error decoding the
	 *      extension.
	 */
	public void setExtensionValue(ASN1OctetString o)
	    throws ExtensionsException {
		// The bytes are cached before decoding, so they stay cached even if decoding fails.
		encodedValue = o.getValue();
		try {
			// First have a look and see what sort of encoded value we have.
			ASN1Object asnObject = DERCoder.decode(o.getValue());
			if (asnObject instanceof ASN1ObjectIdentifier) {
				useOidForm = true;
				entityType = (ASN1ObjectIdentifier) asnObject;
			} else {
				useOidForm = false;
				// Anything that is not an OID is cast to ENUMERATED. Any other type throws
				// ClassCastException, which the CoderException catch does not handle.
				ASN1Enumerated enumerated = (ASN1Enumerated) asnObject;
				enumValue = enumerated.getValue();
			}

		} catch (CoderException ce) {
			throw new ExtensionsException(ce);
		}
	}

	/**
	 * Returns the extension in a printable form
	 *
	 * @return  this extension in a printable form
	 */
	public String toString() {
		String nameString="";
		if(useOidForm){
			for(int i=0;i<typeNames.length;i++){
				// If an OID appears in the table more than once, the last match wins. An OID not
				// in the table prints an empty name.
				if (typeNames[i][0].compareTo(entityType.toString())==0){
					nameString=typeNames[i][1];
				}
			}
			return "EntityType: UniCERT v5 : "+nameString+" ("+entityType.toString()+")";
		}else {
			// An enumerated value outside 0 to 9 throws ArrayIndexOutOfBoundsException here.
			return "EntityType: UniCERT V3 : "+enumNames[enumValue]+" ("+enumValue+")";
		}
	}
}
