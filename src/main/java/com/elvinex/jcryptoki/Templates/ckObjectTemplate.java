/*
 * Base of the template hierarchy: each instance owns one ckTemplate, and the add, get and remove
 * methods of this class and its subclasses read or change that one attribute set, while
 * compareIntersection matches it against another template's set. Two static helpers work without
 * an instance: getCKAValue turns an attribute name into its CKA_ constant, and
 * isAttributeTypeValid says whether an attribute belongs to one of the five value kinds declared
 * below. getTemplate and setTemplate expose and replace the attribute set itself.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * ckObjectTemplate is the class that represents the most basic object
 * 	attributes. All other templates extend this class.
 */
public class ckObjectTemplate implements Serializable,ckObjectTemplateConstants
{
	/**
	 * Type codes for isAttributeTypeValid. They are numbered differently from the codes in
	 * ckAttribute, where byte array is 0 and boolean is 2, so a code from one set must not be
	 * passed where the other is expected.
	 */
	public static final int _Boolean = 0;
	public static final int _ByteArray = 1;
	public static final int _Integer = 2;
	public static final int _String = 3;
	public static final int _Date = 4;

	
	/**
	 * Created fresh for each instance. getTemplate returns this same object rather than a copy, so
	 * changes made through it show up here, and setTemplate swaps in the caller's object.
	 */
	protected ckTemplate m_template = new ckTemplate();
	
	/**
	 * Adds the class type to this object.
	 * @param Classtype
	 */
	public void addClass(int Classtype)
	{
		// Key template constructors and their no-argument addClass methods call this with a fixed
		// value such as CKO_SECRET_KEY.
		m_template.add(CKA_CLASS,Classtype);
	}

	/**
	 * compareIntersection determines if an object matches this template.
	 */
	public boolean compareIntersection(ckObjectTemplate object_template)
	{
		// This template's ckTemplate does the matching, with the other template's set as the
		// argument. A null argument throws NullPointerException when getTemplate is called on it.
		return this.m_template.compareIntersection(object_template.getTemplate());
	}

	/**
	 * getCKAValue returns the attribute constant for the given attribute name
	 * @param value attribute name, compared ignoring case
	 * @return the attribute constant, or CKA_UNDEFINED if the name is unknown
	 */
	public static int getCKAValue(String value)
	{
		// Names are checked in order with equalsIgnoreCase, so "cka_label" gives CKA_LABEL. A null
		// name fails every test and, like any unknown name, yields CKA_UNDEFINED, the same result
		// as the name "CKA_UNDEFINED", so the result cannot tell these cases apart.
		if ("CKA_CLASS".equalsIgnoreCase(value)) return CKA_CLASS;
		else if ("CKA_TOKEN".equalsIgnoreCase(value)) return CKA_TOKEN;
		else if ("CKA_PRIVATE".equalsIgnoreCase(value)) return CKA_PRIVATE;
		else if ("CKA_LABEL".equalsIgnoreCase(value)) return CKA_LABEL;
		else if ("CKA_APPLICATION".equalsIgnoreCase(value)) return CKA_APPLICATION;
		else if ("CKA_VALUE".equalsIgnoreCase(value)) return CKA_VALUE;
		else if ("CKA_CERTIFICATE_TYPE".equalsIgnoreCase(value)) return CKA_CERTIFICATE_TYPE;
		else if ("CKA_ISSUER".equalsIgnoreCase(value)) return CKA_ISSUER;
		else if ("CKA_SERIAL_NUMBER".equalsIgnoreCase(value)) return CKA_SERIAL_NUMBER;
		else if ("CKA_KEY_TYPE".equalsIgnoreCase(value)) return CKA_KEY_TYPE;
		else if ("CKA_SUBJECT".equalsIgnoreCase(value)) return CKA_SUBJECT;
		else if ("CKA_ID".equalsIgnoreCase(value)) return CKA_ID;
		else if ("CKA_SENSITIVE".equalsIgnoreCase(value)) return CKA_SENSITIVE;
		else if ("CKA_ENCRYPT".equalsIgnoreCase(value)) return CKA_ENCRYPT;
		else if ("CKA_DECRYPT".equalsIgnoreCase(value)) return CKA_DECRYPT;
		else if ("CKA_WRAP".equalsIgnoreCase(value)) return CKA_WRAP;
		else if ("CKA_UNWRAP".equalsIgnoreCase(value)) return CKA_UNWRAP;
		else if ("CKA_SIGN".equalsIgnoreCase(value)) return CKA_SIGN;
		else if ("CKA_SIGN_RECOVER".equalsIgnoreCase(value)) return CKA_SIGN_RECOVER;
		else if ("CKA_VERIFY".equalsIgnoreCase(value)) return CKA_VERIFY;
		else if ("CKA_VERIFY_RECOVER".equalsIgnoreCase(value)) return CKA_VERIFY_RECOVER;
		else if ("CKA_DERIVE".equalsIgnoreCase(value)) return CKA_DERIVE;
		else if ("CKA_START_DATE".equalsIgnoreCase(value)) return CKA_START_DATE;
		else if ("CKA_END_DATE".equalsIgnoreCase(value)) return CKA_END_DATE;
		else if ("CKA_MODULUS".equalsIgnoreCase(value)) return CKA_MODULUS;
		else if ("CKA_MODULUS_BITS".equalsIgnoreCase(value)) return CKA_MODULUS_BITS;
		else if ("CKA_PUBLIC_EXPONENT".equalsIgnoreCase(value)) return CKA_PUBLIC_EXPONENT;
		else if ("CKA_PRIVATE_EXPONENT".equalsIgnoreCase(value)) return CKA_PRIVATE_EXPONENT;
		else if ("CKA_PRIME_1".equalsIgnoreCase(value)) return CKA_PRIME_1;
		else if ("CKA_PRIME_2".equalsIgnoreCase(value)) return CKA_PRIME_2;
		else if ("CKA_EXPONENT_1".equalsIgnoreCase(value)) return CKA_EXPONENT_1;
		else if ("CKA_EXPONENT_2".equalsIgnoreCase(value)) return CKA_EXPONENT_2;
		else if ("CKA_COEFFICIENT".equalsIgnoreCase(value)) return CKA_COEFFICIENT;
		else if ("CKA_PRIME".equalsIgnoreCase(value)) return CKA_PRIME;
		else if ("CKA_SUBPRIME".equalsIgnoreCase(value)) return CKA_SUBPRIME;
		else if ("CKA_BASE".equalsIgnoreCase(value)) return CKA_BASE;
		else if ("CKA_VALUE_BITS".equalsIgnoreCase(value)) return CKA_VALUE_BITS;
		else if ("CKA_VALUE_LEN".equalsIgnoreCase(value)) return CKA_VALUE_LEN;
		else if ("CKA_EXTRACTABLE".equalsIgnoreCase(value)) return CKA_EXTRACTABLE;
		else if ("CKA_LOCAL".equalsIgnoreCase(value)) return CKA_LOCAL;
		else if ("CKA_NEVER_EXTRACTABLE".equalsIgnoreCase(value)) return CKA_NEVER_EXTRACTABLE;
		else if ("CKA_ALWAYS_SENSITIVE".equalsIgnoreCase(value)) return CKA_ALWAYS_SENSITIVE;
		else if ("CKA_MODIFIABLE".equalsIgnoreCase(value)) return CKA_MODIFIABLE;
		else if ("CKA_ECDSA_PARAMS".equalsIgnoreCase(value)) return CKA_ECDSA_PARAMS;
		else if ("CKA_EC_POINT".equalsIgnoreCase(value)) return CKA_EC_POINT;
		else if ("CKA_VENDOR_DEFINED".equalsIgnoreCase(value)) return CKA_VENDOR_DEFINED;
		else if ("CKA_UNDEFINED".equalsIgnoreCase(value)) return CKA_UNDEFINED;
		else return CKA_UNDEFINED;
	}

	/**
	 * getClassType returns the attribute, CKA_CLASS value.
	 */ 
	public int getClassType()
	{
		return m_template.getInteger(CKA_CLASS);
	}
	
	/**
	 * getTemplate returns the template object associated with this class.
	 */
	public ckTemplate getTemplate() { return this.m_template; }

	/**
	 * Determines if a given attribute is of the given type.
	 * @param attribute the attribute to check
	 * @param type _Boolean, _ByteArray, _Integer, _String or _Date
	 * @return true if the attribute belongs to the given type
	 */
	public static boolean isAttributeTypeValid(int attribute,int type)
	{
		// The outer switch picks the value kind, and every inner switch returns, so no case falls
		// into the next kind. For example, (CKA_LABEL, _String) gives true, (CKA_LABEL,
		// _ByteArray) gives false, and any type outside 0 to 4 gives false. CKA_VALUE_BITS,
		// CKA_ECDSA_PARAMS, CKA_EC_POINT and CKA_VENDOR_DEFINED, which getCKAValue does map,
		// appear in no list and so give false for every type.
		switch(type)
		{
			// CKA_TOKEN and the usage and protection flags are accepted here, seventeen attributes
			// in all.
			case _Boolean:
				switch(attribute)
				{
					case CKA_TOKEN:
					case CKA_PRIVATE:
					case CKA_ENCRYPT:
					case CKA_DECRYPT:
					case CKA_WRAP:
					case CKA_UNWRAP:
					case CKA_SIGN:
					case CKA_SIGN_RECOVER:
					case CKA_VERIFY:
					case CKA_VERIFY_RECOVER:
					case CKA_DERIVE:
					case CKA_SENSITIVE:
					case CKA_EXTRACTABLE:
					case CKA_LOCAL:
					case CKA_NEVER_EXTRACTABLE:
					case CKA_ALWAYS_SENSITIVE:
					case CKA_MODIFIABLE:
						return true;
					default:
						return false;
				}
			// CKA_VALUE counts only as a byte array, matching the byte[] addValue methods of the
			// templates.
			case _ByteArray:
				switch(attribute)
				{
					case CKA_ISSUER:
					case CKA_SERIAL_NUMBER:
					case CKA_SUBJECT:
					case CKA_ID:
					case CKA_MODULUS:
					case CKA_PUBLIC_EXPONENT:
					case CKA_PRIVATE_EXPONENT:
					case CKA_PRIME_1:
					case CKA_PRIME_2:
					case CKA_EXPONENT_1:
					case CKA_EXPONENT_2:
					case CKA_COEFFICIENT:
					case CKA_PRIME:
					case CKA_SUBPRIME:
					case CKA_BASE:
					case CKA_VALUE:
						return true;
					default:
						return false;
				}
			case _Date:
				switch(attribute)
				{
					case CKA_START_DATE:
					case CKA_END_DATE:
						return true;
					default: return false;
				}
			// CKA_VALUE_LEN and CKA_MODULUS_BITS are lengths held as integers, alongside the class
			// and type codes.
			case _Integer:
				switch(attribute)
				{
					case CKA_CLASS:
					case CKA_CERTIFICATE_TYPE:
					case CKA_KEY_TYPE:
					case CKA_MODULUS_BITS:
					case CKA_VALUE_LEN:
						return true;
					default: return false;
				}
			// Only the two text attributes, label and application, are strings.
			case _String:
				switch(attribute)
				{
					case CKA_APPLICATION:
					case CKA_LABEL:
						return true;
					default: return false;
				}
			default:
				return false;
		}
		
	}

	/**
	 * setTemplate sets the template object associated with this class.
	 */
	public void setTemplate(ckTemplate template) { this.m_template = template; } 

	/**
	 * removeClass removes the CKA_CLASS attribute from the template object.
	 */
	public void removeClass()
	{
		m_template.remove(CKA_CLASS);
	}

}
