package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckDataTemplate.  This class is used to hold the common CKA_DATA data
 * 	attributes
 */
public class ckDataTemplate extends ckStorageTemplate implements Serializable
{
	/**
	 * Constructor. The argument specifies whether default values are added.
	 * These consist of the following parameters:
	 * 		CKA_CLASS = CKO_DATA
	 * 		CKA_TOKEN = false
	 * 		CKA_PRIVATE = false
	 * 		CKA_MODIFIABLE = true
	 * @param addDefaults
	 */
	public ckDataTemplate(boolean addDefaults)
	{
		// The defaults add CKO_DATA as the class and make a session object that is not private and
		// is modifiable. No application or value is set.
		if(addDefaults)
		{
			this.addClass();
			this.addToken(false);
			this.addPrivate(false);
			this.addModifiable(true);
		}
	}

	/**
	 * The CKA_CLASS attribute is required for every object class and so should be
	 * 	in every template. Since the ckDataTemplate is data specific, this function
	 * 	adds the value of CKO_DATA to the template object
	 */
	public void addClass()
	{
		// Writes CKA_CLASS directly, which has the same effect as the inherited
		// addClass(CKO_DATA).
		m_template.add(CKA_CLASS,CKO_DATA);
	}	
	/**
	 * The CKA_APPLICATION attribute indicates what application the data object is
	 * 	associated.
	 * It adds the attribute, CKA_APPLICATION, with the specified value to the
	 * 	template object.
	 * @param value
	 */
	public void addApplication(String value)
	{
		// CKA_APPLICATION is held as a String and read back with getString.
		m_template.add(CKA_APPLICATION, value);
	}
	
	/**
	 * The CKA_VALUE attribute is value of the object. It adds the attribute, 
	 * 	CKA_VALUE, with the specified value to the template object.
	 * CKA_VALUE is a byte array.
	 * @param value
	 */
	public void addValue(byte[] value)
	{
		m_template.add(CKA_VALUE, value);
	}
	
	/**
	 * getApplication returns the attribute, CKA_APPLICATION value. It is a string
	 * 	value.
	 */ 
	public String getApplication()
	{
		return m_template.getString(CKA_APPLICATION);
	}
	
	/**
	 * getClassType returns the attribute, CKA_CLASS value.
	 */ 
	public int getClassType()
	{
		// Same read as the inherited getClassType.
		return m_template.getInteger(CKA_CLASS);
	}
	
	/**
	 * getValue returns the value of the CKA_VALUE attribute.
	 */
	public byte[] getValue()
	{
		return m_template.getByteArray(CKA_VALUE);
	}

	/*  Data functions */
	/**
	 * removeApplication removes the CKA_APPLICATION attribute from the template
	 * 	object
	 */
	public void removeApplication()
	{
		m_template.remove(CKA_APPLICATION);
	}
	/**
	 * removeClassType removes the CKA_CLASS attribute from the template
	 * 	object
	 */
	public void removeClassType()
	{
		// Same removal as the inherited removeClass.
		m_template.remove(CKA_CLASS);
	}
	/**
	 * removeValue removes the CKA_VALUE attribute from the template object.
	 */
	public void removeValue()
	{
		m_template.remove(CKA_VALUE);
	}

	/*  Utility Functions */
	public static void main(String[] args)
	{
		
	}

}
