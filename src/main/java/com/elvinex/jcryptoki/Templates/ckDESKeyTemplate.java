package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * class ckDESKeyTemplate.  This class represents the specific attributes
 * 	required by a DES secret Key
 */
public class ckDESKeyTemplate extends ckSecretKeyTemplate implements Serializable
{
	/**
	 * Constructor for the ckDESKeyTemplate
	 * @param addDefaults boolean value to specify if the default values should be
	 * 	added to the template.<br>
	 * Default values are:<br>
	 * Token = CK_FALSE<br>
	 * Private = CK_FALSE<br>
	 * Modifiable = CK_TRUE<br>
	 */
	public ckDESKeyTemplate(boolean addDefaults)
	{
		// Defaults here cover only token, private and modifiable. Class and key type are not
		// added, so callers add them with addClass() and addKeyType().
		if(addDefaults)
		{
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
	 *  with the value of CKK_DES to the template object
	 */
	public void addKeyType()
	{
		// Fixed to CKK_DES. The inherited addKeyType(int) can still set any other key type.
		this.addKeyType(CKK_DES);
	}

	/**
	 * The CKA_VALUE attribute is value of the object. It adds the attribute, 
	 * 	CKA_VALUE, with the specified value to the template object.
	 * CKA_VALUE is a byte array.
	 * @param value
	 */
	public void addValue(byte[] value) { m_template.add(CKA_VALUE, value); }

	/**
	 * getValue returns the value of the CKA_VALUE attribute.
	 */
	public byte[] getValue()
	{
		return m_template.getByteArray(CKA_VALUE);
	}

	/**
	 * removeValue removes the CKA_VALUE attribute from the template object.
	 */
	public void removeValue() { m_template.remove(CKA_VALUE); }
}
