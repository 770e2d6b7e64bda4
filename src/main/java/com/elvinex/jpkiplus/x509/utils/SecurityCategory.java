/*
 * Pairs an object identifier with an arbitrary ASN.1 value and converts the pair to and from a
 * SEQUENCE. In that SEQUENCE, context tag [0] holds the identifier and context tag [1] holds the
 * value. The setters and getters store and hand out clones, and the copy constructor reads through
 * the getters, so those paths never share the held objects with callers. fromASN1Object accepts
 * each tag either with inner components or as an implicitly tagged element. toASN1Object retags
 * the held objects in place before adding them.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1UTF8String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;

public class SecurityCategory implements ASN1Interface, Cloneable {
	private ASN1ObjectIdentifier type = null;
	private ASN1Object value = null;

	public SecurityCategory(ASN1Object asn1Object) throws ASN1Exception {
		fromASN1Object(asn1Object);
	}

	// Constructors
	public SecurityCategory(ASN1ObjectIdentifier aType, ASN1Object aValue) {
		setType(aType);
		setValue(aValue);
	}

	public SecurityCategory(ASN1ObjectIdentifier aType, String aValue) {
		setType(aType);
		setValue(new ASN1UTF8String(aValue));
	}

	public SecurityCategory(SecurityCategory securityCategory) {
		type = securityCategory.getType();
		value = securityCategory.getValue();
	}

	public Object clone() {
		return new SecurityCategory(this);
	}

	/**
	 * Compares both fields null-safely through the getters, so two instances with equal
	 * identifiers and equal values are equal, and so are two with both fields unset.
	 */
	public boolean equals(Object o) {
		SecurityCategory sc = (SecurityCategory) o;
		boolean result = (sc != null);
		if (result) {
			result = (type == null ? sc.getType() == null : type.equals(sc.getType()));
			result &= (value == null ? sc.getValue() == null : value.equals(sc.getValue()));
		}
		return result;
	}

	/**
	 * A null argument returns with the fields unchanged. Anything else must be a SEQUENCE whose
	 * first two components, read in order through the counter, are tagged [0] and [1].
	 */
	public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception {
		if (asn1Object == null)
			return;
		if (!asn1Object.getTag().equals(ASN1.SEQUENCE))
			throw new ASN1Exception("Expecting the security category to be a sequence");

		ASN1Sequence asn1Seq = (ASN1Sequence) asn1Object;
		int count = 0;

		ASN1Object temp = asn1Seq.getComponent(count++);
		if ((!temp.getTag().equals(ASN1.CONTEXT_SPECIFIC)) || (!(temp.taggedValue() == 0)))
			throw new ASN1Exception("Unexpected ASN.1 component in security category - looking for Context-specific [0]");

		ASN1ContextSpecific ctx = (ASN1ContextSpecific) temp;
		try {
			temp = null;
			// A [0] with inner components carries the identifier as its first component. An empty
			// one is treated as the identifier itself under an implicit tag, so its bytes are
			// re-decoded and retyped as OBJECT IDENTIFIER.
			if (ctx.getNumberOfComponents() != 0) {
				temp = ctx.getComponent(0);
			} else {
				// Type fields are defined IMPLICIT for the ASN.1 modules within
				// this class
				temp = (ASN1ObjectIdentifier) DERCoder.decodeImplicit(DERCoder.decode(ctx.getBERBytes()),
						ASN1.OBJECT_IDENTIFIER);
			}
			if (!(temp.getTag().equals(ASN1.OBJECT_IDENTIFIER)))
				throw new ASN1Exception(
						"Unexpected ASN.1 component in security category - looking for OID within Context-specific [0]");

			// An element that already has the OID tag but a generic class is decoded implicitly
			// once more to obtain a real ASN1ObjectIdentifier.
			try {
				if (temp instanceof ASN1ObjectIdentifier)
					type = (ASN1ObjectIdentifier) temp;
				else
					type = (ASN1ObjectIdentifier) DERCoder.decodeImplicit(temp, ASN1.OBJECT_IDENTIFIER);
			} catch (CoderException ce) {
				throw new ASN1Exception(ce);
			}
		} catch (CoderException ex2) {
			throw new ASN1Exception("Could not decode properly, invalid data");
		} catch (ASN1Exception ex1) {
			// Every ASN1Exception raised in the block above, including the tag mismatch and the
			// wrapped decode failure, reaches the caller only with this single message.
			throw new ASN1Exception("could not read content of context-specific 'Type'");
		}

		temp = asn1Seq.getComponent(count++);
		if ((!temp.getTag().equals(ASN1.CONTEXT_SPECIFIC)) || (temp.taggedValue() != 1))
			throw new ASN1Exception("Unexpected ASN.1 component in security category - looking for ANY [1]");

		// Type fields are defined IMPLICIT for the ASN.1 modules within
		// this class
		ASN1ContextSpecific spectag = (ASN1ContextSpecific) temp;
		try {
			// An empty [1] is decoded from its full BER bytes, while one with inner components is
			// retyped as an implicit SEQUENCE. A failure in either path becomes one generic
			// exception.
			if (spectag.getNumberOfComponents() == 0) {
				value = DERCoder.decode(spectag.getBERBytes());
			} else {
				value = DERCoder.decodeImplicit(spectag, ASN1.SEQUENCE);
			}
		} catch (Exception ex1) {
			throw new ASN1Exception("Could not decode properly, Invalid data");
		}
	}

	public ASN1ObjectIdentifier getType() {
		ASN1ObjectIdentifier returnValue = null;

		if (type != null)
			returnValue = (ASN1ObjectIdentifier) type.clone();
		return returnValue;
	}

	public ASN1Object getValue() {
		ASN1Object returnValue = null;

		if (value != null)
			returnValue = (ASN1Object) value.clone();
		return returnValue;
	}

	/**
	 * Passing null clears the type, after which toASN1Object refuses to encode.
	 */
	public void setType(ASN1ObjectIdentifier aSecurityCategoryType) {
		this.type = null;
		if (aSecurityCategoryType != null) {
			this.type = (ASN1ObjectIdentifier) aSecurityCategoryType.clone();
		}
	}

	public void setValue(ASN1Object aSecurityCategoryValue) {
		this.value = null;
		if (aSecurityCategoryValue != null) {
			this.value = (ASN1Object) aSecurityCategoryValue.clone();
		}
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
		ASN1Object returnObject = null;

		ASN1Sequence asn1Seq = new ASN1Sequence();

		// Need to check that there is a type here - is non-optional
		if (type == null)
			throw new ASN1Exception("No type");
		// setImplicit here, and setOptional below, act on the held field objects rather than on
		// copies, so these tag changes stay on the fields after the call.
		type.setImplicit(0);
		asn1Seq.addComponent(type);

		// The value is optional; without it the SEQUENCE holds only the [0] element.
		if (value != null) {
			value.setImplicit(1);
			type.setOptional(true);
			asn1Seq.addComponent(value);
		}

		returnObject = asn1Seq;
		return returnObject;
	}

	/**
	 * Returns an empty string when no type is set, even if a value exists. Otherwise it gives
	 * "Type: ...", followed by "; Value: ..." when a value is present.
	 */
	public String toString() {
		String result = "";
		if (type != null) {
			result = new StringBuffer("Type: ").append(type.toString()).toString();
			if (value != null) {
				result = new StringBuffer(String.valueOf(result)).append("; Value: ").append(value.toString())
						.toString();
			}
		}
		return result;
	}
}
