package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.utils.SecurityCategories;
import com.elvinex.jpkiplus.x509.utils.SecurityCategory;

public class ClearanceAttribute implements ASN1Interface {
	/**
	 * NO_SECURITY_CLASSIFICATION is used only inside this class and is never encoded. toASN1Object
	 * leaves out any negative classification.
	 */
	public static final int NO_SECURITY_CLASSIFICATION = -1;
	public static final int SECURITY_CLASSIFICATION_UNMARKED = 0;
	public static final int SECURITY_CLASSIFICATION_UNCLASSIFIED = 1;
	public static final int SECURITY_CLASSIFICATION_RESTRICTED = 2;
	public static final int SECURITY_CLASSIFICATION_CONFIDENTIAL = 3;
	public static final int SECURITY_CLASSIFICATION_SECRET = 4;
	public static final int SECURITY_CLASSIFICATION_TOP_SECRET = 5;

	/**
	 * UB_INTEGER_OPTIONS is not used anywhere in this class.
	 */
	public static final int UB_INTEGER_OPTIONS = 256;

	private ASN1ObjectIdentifier securityPolicyIdentifier = null;
	private Integer securityClassification = null;
	private SecurityCategories securityCategories = null;
	private ASN1OctetString extensionOctets = null;
	private ASN1Object asn1Value = null;

	/**
	 *  Constructor, sets up an empty Clearance Attributes object
	 */
	public ClearanceAttribute() {
	}

	/**
	 *  Constructor, sets up a clearance attributes object with the certificate
	 *  issuers security policy identifier
	 *
	 *@param  securityPolicyIdentifier  certificate issuers security policy
	 */
	public ClearanceAttribute(ASN1ObjectIdentifier securityPolicyIdentifier) {
		setSecurityPolicyIdentifier(securityPolicyIdentifier);
	}

	/**
	 *  Adds a security category to the certificates clearance attribute
	 *  certificate.
	 *
	 *@param  sc  security category
	 */
	public void addSecurityCategory(SecurityCategory sc) {
		if (securityCategories == null) {
			securityCategories = new SecurityCategories();
		}
		securityCategories.addSecurityCategory(sc);
	}

	/**
	 *  Sets up a ClearanceAttribute object from a ASN1Object
	 *
	 *@param  a                   the ASN1Object
	 *@exception  ASN1Exception   thrown if the ASN1Object is not a properly
	 *      coded SEQUENCE
	 */
	public void fromASN1Object(ASN1Object a)
		 throws ASN1Exception {

		// A null input is ignored without error and leaves the current fields as they are.
		if (a == null) {
			return;
		}

		// only sequence will do
		if (a.getTag().equals(ASN1.SEQUENCE)) {
			ASN1Sequence seq = (ASN1Sequence) a;
			ASN1Object j = null;
			int num = seq.getNumberOfComponents();
			int i = 0;

			// Between 1 and 4 components are allowed. Only indexes 0 to 2 are decoded, so a fourth
			// component leaves j null.
			if (num < 1) {
				throw new ASN1Exception( "ClearanceAttribute must contain at least the security policy identifier");
			}
			if (num > 4) {
				throw new ASN1Exception( "The ASN1Object supplied contains too many elements to be a properly-coded Clearance Attribute");
			}

			// Each component is read at a fixed position: OID first, then BIT STRING, then SET.
			// The second component is read as the SET when its context tag number is 2.
			while (num-- > 0) {
				j = null;
				try {
					if (i == 0) {
						// decodeImplicit reads the context tags [0], [1] and [2] back as the
						// universal types that toASN1Object wrote.
						j = DERCoder.decodeImplicit(seq.getComponent(i++), ASN1.OBJECT_IDENTIFIER);
					}
					else if (i == 1) {
						ASN1Object second = seq.getComponent(i++);
						if (second.taggedValue() == 2) {
							j = DERCoder.decodeImplicit(second, ASN1.SET);
						}
						else {
							j = DERCoder.decodeImplicit(second, ASN1.BIT_STRING);
						}
					}
					else if (i == 2 ) {
						ASN1Object temp = seq.getComponent(i++);
						if( temp != null ){
							j = DERCoder.decodeImplicit(temp, ASN1.SET);
						}
					}
				} catch (Exception e) {
					throw new ASN1Exception(e);
				}

				// This line is reached with j null when the SET component is absent or for a
				// fourth component, and then throws NullPointerException.
				if (j.getTag().equals(ASN1.OBJECT_IDENTIFIER)) {
					securityPolicyIdentifier = (ASN1ObjectIdentifier) j;
				}
				else if (j.getTag().equals(ASN1.BIT_STRING)) {
					// The bit string bytes are read as an int, the reverse of Utils.toByteArray in
					// toASN1Object.
					int secClass = Utils.toInt(((ASN1BitString) j).getValue());
					if (secClass >= 0) {
						securityClassification = new Integer(secClass);
					}
					else {
						securityClassification = new Integer(NO_SECURITY_CLASSIFICATION);

					}
				}
				else if (j.getTag().equals(ASN1.SET)) {
					// Decoding replaces any categories added earlier; it does not merge with them.
					securityCategories = new SecurityCategories();
					securityCategories.fromASN1Object(j);
				}
				else {
					throw new ASN1Exception( "Unexpected ASN.1 component in Clearance Attribute - Please check the syntax of the object supplied");
				}
			}
		}
		else {
			throw new ASN1Exception( "Invalid ASN1 Object");
		}
	}

	/**
	 *  Gets the extension value for this Clearance Attributes object
	 *
	 *@return    the extension value
	 *@exception  ExtensionsException  thrown if problems with encoding the
	 *      extension value
	 */
	public ASN1OctetString getExtensionValue()
		 throws ExtensionsException {
		try {
			// This caches the encoded structure in asn1Value as a side effect of the call.
			this.asn1Value = toASN1Object();
			return new ASN1OctetString(DERCoder.encode(asn1Value));
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Gets the security categories for the certificate
	 *
	 *@return    a copy of the security categories, or null if none set
	 */
	public SecurityCategories getSecurityCategories() {
		SecurityCategories sc = null;;
		if (securityCategories != null) {
			// A clone is returned so callers cannot change the stored categories.
			sc = (SecurityCategories) securityCategories.clone();
		}
		return sc;
	}

	/**
	 *  Gets the security classification for the certificate
	 *
	 *@return    the security classification
	 */
	public int getSecurityClassification() {
		if (securityClassification != null) {
			return securityClassification.intValue();
		} else {
			return NO_SECURITY_CLASSIFICATION;
		}
	}

	/**
	 *  Sets up a ClearanceAttributes object from an ASN.1 octet string.
	 *
	 *@param  o  the extension value
	 *@exception  ExtensionsException  thrown if problems with decoding the
	 *      extension value
	 */
	public void setExtensionValue(ASN1OctetString o)
		 throws ExtensionsException {
		try {
			extensionOctets = o;
			asn1Value = DERCoder.decode(extensionOctets.getValue());
			this.fromASN1Object(asn1Value);
		} catch (Exception e) {
			throw new ExtensionsException(e);
		}
	}

	/**
	 *  Sets the clearance attributes object with an int type security
	 *  classification for the certificate
	 *
	 *@param  sc  the security classification as an int
	 */
	public void setSecurityClassification(int sc) {
		// Any int is stored, but only values of 0 or more are ever encoded.
		securityClassification = new Integer(sc);
	}

	/**
	 *  Sets the clearance attributes object with an Integer type security
	 *  classification for the certificate
	 *
	 *@param  sc  the security classification as an Integer, or null for no security
	 *      class (ie. NO_SECURITY_CLASSIFICATION)
	 */
	public void setSecurityClassification(Integer sc) {
		if (sc != null) {
			securityClassification = new Integer(sc.intValue());
		}
		else {
			securityClassification = null;
		}
	}

	/**
	 *  Initialises the identifier of the security policy
	 *
	 *@param  securityPolicyIdentifier  the id of the security policy
	 */
	public void setSecurityPolicyIdentifier(
		 ASN1ObjectIdentifier securityPolicyIdentifier) {

		this.securityPolicyIdentifier = securityPolicyIdentifier;
	}

	/**
	 *  Returns this ClearanceAttribute object as an ASN1Object.
	 *
	 *@return    an ASN1Object composed of the security attributes
	 */
	public ASN1Object toASN1Object()
		 throws ASN1Exception {

		ASN1Sequence seq = new ASN1Sequence();
		if (securityPolicyIdentifier == null) {
			throw new ASN1Exception( "ClearanceAttribute.toASN1Object() - No security policy identifier");
		}

		// The [0] implicit tag is set on a copy, so the caller's OID object is not modified.
		ASN1ObjectIdentifier policyIdentifier = (ASN1ObjectIdentifier) securityPolicyIdentifier.clone();
		policyIdentifier.setImplicit(0);
		seq.addComponent(policyIdentifier);

		if (securityClassification != null) {
			if (securityClassification.intValue() >= 0) {
				// Example: classification 3 (CONFIDENTIAL) goes through Utils.toByteArray(3) and
				// is written as a [1] BIT STRING.
				ASN1BitString b = new ASN1BitString(Utils.toByteArray(securityClassification.intValue()));
				b.setImplicit(1);
				seq.addComponent(b);
			}
		}

		if (securityCategories != null) {
			ASN1Object set = securityCategories.toASN1Object();
			set.setImplicit(2);
			seq.addComponent(set);
		}

		return seq;
	}
}
