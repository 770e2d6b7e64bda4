package com.elvinex.jcryptoki.Templates;

/**
 * class ckCASTKeyTemplate.  This class represents the specific attributes
 * 	required by a CAST secret Key
 */
public class ckCASTKeyTemplate extends ckSecretKeyTemplate
{
	/**
	 * Constructor for the ckCASTKeyTemplate
	 * @param addDefaults boolean value to specify if the default values should be
	 * 	added to the template.<br>
	 * Default values are:<br>
	 * Object Class = CKO_SECRET_KEY<br>
	 * Key Type = CKK_CAST <br>
	 * Token = CK_FALSE<br>
	 * Private = CK_FALSE<br>
	 * Modifiable = CK_TRUE<br>
	 */
	public ckCASTKeyTemplate(boolean addDefaults)
	{
		// With addDefaults false nothing is added, so class and key type must be set by the
		// caller.
		if(addDefaults)
		{
			this.addClass(CKO_SECRET_KEY);
			this.addKeyType(CKK_CAST);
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
	 *  with the value of CKK_CAST to the template object
	 */
	public void addKeyType()
	{
		// Fixed to CKK_CAST. The inherited addKeyType(int) can still set any other key type.
		this.addKeyType(CKK_CAST);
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
		// Reads CKA_VALUE back as a byte array, the type addValue stores it as.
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
