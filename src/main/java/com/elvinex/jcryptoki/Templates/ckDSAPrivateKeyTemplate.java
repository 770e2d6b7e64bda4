package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * class ckDSAPrivateKeyTemplate.  This class represents the specific attributes
 * 	required by a DSA private Key
 */
public class ckDSAPrivateKeyTemplate extends ckPrivateKeyTemplate implements Serializable
{
	/**
	 * Constructor for the ckDSAPrivateKeyTemplate
	 * @param addDefaults boolean value to specify if the default values should be
	 * 	added to the template.<br>
	 * Default values are:<br>
	 * Object Class = CKO_PRIVATE_KEY<br>
	 * Key Type = CKK_DSA <br>
	 * Token = CK_FALSE<br>
	 * Private = CK_FALSE<br>
	 * Modifiable = CK_TRUE<br>
	 * Derive = CK_FALSE<br>
	 */
	public ckDSAPrivateKeyTemplate(boolean addDefaults)
	{
		// The defaults make a session object (token false) that can be modified and not used for
		// derivation. Private is also false, so a caller wanting CKA_PRIVATE true must call
		// addPrivate(true).
		if(addDefaults)
		{
			// These call the overridable no-argument methods. A subclass that overrides addClass()
			// or addKeyType() changes these defaults, and its override runs before the subclass's
			// own fields are set.
			this.addClass();
			this.addKeyType();
			this.addToken(false);
			this.addPrivate(false);
			this.addModifiable(true);
			this.addDerive(false);
		}
	}
	
	/**
	 * The CKA_BASE attribute holds the base g. It adds the attribute,
	 * 	CKA_BASE, with the specified value to the template object.
	 * The base is a byte array.
	 * @param base
	 */
	public void addBase(byte[] base)
	{
		// The domain parameters p, q and g and the key value are all byte arrays, the type
		// isAttributeTypeValid lists for CKA_PRIME, CKA_SUBPRIME, CKA_BASE and CKA_VALUE.
		m_template.add(CKA_BASE,base);
	}

	/**
	 * The CKA_CLASS attribute indicates what kind of object a template can hold.
	 * This function adds the attribute, CKA_CLASS, with the appropriate value,
	 * 	CKO_PRIVATE_KEY to the template object.
	 */
	public void addClass()
	{
		// Fixed to CKO_PRIVATE_KEY. The inherited addClass(int) still accepts any class value.
		this.addClass(CKO_PRIVATE_KEY);
	}

	/**
	 * The CKA_KEYTYPE attribute indicates specifies what the key type of the
	 * 	object is. This function adds the CKA_KEYTYPE attribute to the template
	 *  with the value of CKK_DSA to the template object
	 */
	public void addKeyType()
	{
		// Fixed to CKK_DSA. The inherited addKeyType(int) can still set any other key type.
		this.addKeyType(CKK_DSA);
	}

	/**
	 * The CKA_PRIME attribute holds the prime p. It adds the attribute,
	 * 	CKA_PRIME, with the specified value to the template object.
	 * The prime is a byte array.
	 * @param prime
	 */
	public void addPrime(byte[] prime)
	{
		m_template.add(CKA_PRIME,prime);
	}
	
	/**
	 * The CKA_SUBPRIME attribute holds the subprime q. It
	 *  adds the attribute, CKA_SUBPRIME, with the specified value to the
	 *  template object.
	 * The subprime is a byte array.
	 * @param subprime
	 */
	public void addSubPrime(byte[] subprime)
	{
		m_template.add(CKA_SUBPRIME,subprime);
	}
	
	/**
	 * The CKA_VALUE attribute contains the private key, which is
	 * the actual key value.
	 * It adds the attribute, CKA_VALUE, with the specified value
	 * to the template object. CKA_VALUE is a byte array.
	 * @param value
	 */
	public void addValue(byte[] value)
	{
		m_template.add(CKA_VALUE, value);
	}

	/**
	 * getBase returns the value of the CKA_BASE attribute.
	 */
	public byte[] getBase()
	{
		return m_template.getByteArray(CKA_BASE);
	}

	/**
	 * getPrime returns the value of the CKA_PRIME attribute.
	 */
	public byte[] getPrime()
	{
		return m_template.getByteArray(CKA_PRIME);
	}

	/**
	 * getSubPrime returns the value of the CKA_SUBPRIME attribute.
	 */
	public byte[] getSubPrime()
	{
		return m_template.getByteArray(CKA_SUBPRIME);
	}

	/**
	 * getValue returns the value of the CKA_VALUE attribute.
	 */
	public byte[] getValue()
	{
		return m_template.getByteArray(CKA_VALUE);
	}

	/**
	 * removeBase removes the CKA_BASE attribute from the template object.
	 */
	public void removeBase() { m_template.remove(CKA_BASE); }

	/**
	 * removePrime removes the CKA_PRIME attribute from the template object.
	 */
	public void removePrime() { m_template.remove(CKA_PRIME); }

	/**
	 * removeSubPrime removes the CKA_SUBPRIME attribute from the template object.
	 */
	public void removeSubPrime() { m_template.remove(CKA_SUBPRIME); }

	/**
	 * Removes the CKA_VALUE attribute from the template object.
	 */
	public void removeValue() { m_template.remove(CKA_VALUE); } 
}
