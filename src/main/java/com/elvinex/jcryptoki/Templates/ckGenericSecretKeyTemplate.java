package com.elvinex.jcryptoki.Templates;

/**
 * class ckGenericSecretKeyTemplate.  This class represents the specific
 * 	attributes required by a Generic secret Key
 */
public class ckGenericSecretKeyTemplate extends ckSecretKeyTemplate
{
/**
 * With addDefaults false the template starts empty, so the caller must add every attribute, class
 * and key type included.
 */
public ckGenericSecretKeyTemplate(boolean addDefaults)
	{
		if(addDefaults)
		{
			this.addClass(CKO_SECRET_KEY);
			this.addKeyType(CKK_GENERIC_SECRET );
			this.addToken(false);
			this.addPrivate(false);
			this.addModifiable(true);
		}
	}
	
	/**
	 * The CKA_CLASS attribute indicates what kind of object a template can hold.
	 * This function adds the attribute, CKA_CLASS, with the appropriate value,
	 * CKO_SECRET_KEY to the template object.
	 */
	public void addClass()
	{
		// Fixed to CKO_SECRET_KEY. The inherited addClass(int) still accepts any class value.
		this.addClass(CKO_SECRET_KEY);
	}
	
	/**
	 * The CKA_KEYTYPE attribute indicates specifies what the key type of the
	 * 	object is. This function adds the CKA_KEYTYPE attribute to the template
	 *  with the value of CKK_GENERIC_SECRET to the template object
	 */
	public void addKeyType()
	{
		// Fixed to CKK_GENERIC_SECRET. The inherited addKeyType(int) can still set any other key
		// type.
		this.addKeyType(CKK_GENERIC_SECRET);
	}

	/**
	 * The CKA_VALUE attribute is value of the object. It adds the attribute, 
	 * 	CKA_VALUE, with the specified value to the template object.
	 * CKA_VALUE is a byte array.
	 * @param value
	 */
	public void addValue(byte[] value) { m_template.add(CKA_VALUE, value); }

	/**
	 * The CKA_VALUE_LEN attribute is length of value of the object. It adds the
	 *  attribute, CKA_VALUE_LEN, with the specified value to the template object.
	 * CKA_VALUE_LEN is an integer value.
	 * @param valueLen
	 */
	public void addValueLen(int valueLen) { m_template.add(CKA_VALUE_LEN, valueLen); }
	
	/**
	 * getValue returns the value of the CKA_VALUE attribute.
	 */
	public byte[] getValue()
	{
		return m_template.getByteArray(CKA_VALUE);
	}
	
	/**
	 * getValueLen returns the value of the CKA_VALUE_LEN attribute.
	 */
	public int getValueLen()
	{
		// CKA_VALUE_LEN is held as an integer. The returned int cannot be null, so it cannot show
		// on its own whether the attribute is present.
		return m_template.getInteger(CKA_VALUE_LEN);
	}
	
	/**
	 * removeValue removes the CKA_VALUE attribute from the template object.
	 */
	public void removeValue() { m_template.remove(CKA_VALUE); }

	/**
	 * removeValueLen removes the CKA_VALUE_LEN attribute from the template object.
	 */
	public void removeValueLen() { m_template.remove(CKA_VALUE_LEN); }
	
}
