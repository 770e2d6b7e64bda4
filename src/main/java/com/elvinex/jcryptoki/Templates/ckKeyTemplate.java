package com.elvinex.jcryptoki.Templates;

import com.elvinex.jcryptoki.ckDate;

import java.io.Serializable;

/**
 * Class ckKeyTemplate.  This class is used to hold the common CKA_KEY data
 * 	attributes
 */
public class ckKeyTemplate extends ckStorageTemplate implements Serializable
{
	
	/**
	 * The CKA_DERIVE attribute indicates if the object can be used to derive 
	 * 	another key. 
	 * It adds the attribute, CKA_DERIVE, with the specified value to the template
	 * 	object. CKA_DERIVE is a boolean.
	 * @param value
	 */
	public void addDerive(boolean value)
	{
		// CKA_DERIVE is stored as a boolean. The DSA templates add false for it among their
		// defaults, so a caller wanting derivation must call addDerive(true) after construction.
		m_template.add(CKA_DERIVE,value);
	}

	/**
	 * The CKA_END_DATE attribute indicates when the object ends.
	 * It adds the attribute, CKA_END_DATE, with the specified value to the template
	 * 	object. ckDate is required for this attribute.
	 * @param endDate
	 */
	public void addEndDate(ckDate endDate)
	{
		// End and start dates are stored as ckDate values. This class does not check that the
		// start date comes before the end date.
		m_template.add(CKA_END_DATE,endDate);
	}
	
	/**
	 * The CKA_ID attribute indicates the object id information.
	 * It adds the attribute, CKA_ID, with the specified value to the template object.
	 * CKA_ID is a byte array.
	 * @param value
	 */
	public void addID(byte[] value)
	{
		// CKA_ID is stored as a byte array, the type isAttributeTypeValid lists for it.
		m_template.add(CKA_ID,value);
	}

	/**
	 * The CKA_KEY_TYPE attribute is value of the object. It adds the attribute, 
	 * 	CKA_KEY_TYPE, with the specified value to the template object.
	 * CKA_KEY_TYPE is a integer value.
	 * @param keyType
	 */
	public void addKeyType(int keyType)
	{
		// Every no-argument addKeyType() in the key templates passes its fixed CKK_ value through
		// here. This overload accepts any integer, so nothing ties it to the template subclass.
		m_template.add(CKA_KEY_TYPE, keyType);
	}

	/**
	 * The CKA_LOCAL attribute indicates if the object has only been generated locally.
	 * It adds the attribute, CKA_LOCAL, with the specified value to the template object.
	 * CKA_LOCAL is a boolean.
	 * @param local
	 */
	public void addLocal(boolean local)
	{
		// CKA_LOCAL is stored as a boolean, like the other flags isAttributeTypeValid lists under
		// _Boolean.
		m_template.add(CKA_LOCAL,local);
	}

	/**
	 * The CKA_START_DATE attribute indicates when the object begins.
	 * It adds the attribute, CKA_START_DATE, with the specified value to the template
	 * 	object. ckDate is required for this attribute.
	 * @param startDate
	 */
	public void addStartDate(ckDate startDate)
	{
		m_template.add(CKA_START_DATE,startDate);
	}

	/**
	 * The CKA_DERIVE attribute indicates if the object can be used to derive 
	 * 	another key. 
	 * It returns the boolean value of the CKA_DERIVE attribute.
	 */
	public boolean getDerive()
	{ return m_template.getBool(CKA_DERIVE); }

	/**
	 * The CKA_END_DATE attribute indicates when the object ends.
	 * It returns the ckDate value of the CKA_END_DATE attribute.
	 */
	public ckDate getEndDate()
	{ return m_template.getDate(CKA_END_DATE); }
	
	/**
	 * The CKA_ID attribute indicates the object id information.
	 * It returns the byte array value of the CKA_ID attribute.
	 */
	public byte[] getID()
	{ return m_template.getByteArray(CKA_ID); }

	/**
	 * The CKA_KEY_TYPE attribute is the key type of the object.
	 * It returns the integer value of the CKA_KEY_TYPE attribute.
	 */
	public int getKeyType()
	{ return m_template.getInteger(CKA_KEY_TYPE); }

	/**
	 * The CKA_LOCAL attribute indicates if the object has only been generated locally.
	 * It returns the boolean value of the CKA_LOCAL attribute.
	 */
	public boolean getLocal()
	{ return m_template.getBool(CKA_LOCAL); }

	/**
	 * The CKA_START_DATE attribute indicates when the object begins.
	 * It returns the ckDate value of the CKA_START_DATE attribute.
	 */
	public ckDate getStartDate()
	{ return m_template.getDate(CKA_START_DATE); }

	/**
	 * The CKA_DERIVE attribute is boolean. The method removes the attribute from
	 * the template object. 
	 */
	public void removeDerive() { m_template.remove(CKA_DERIVE); }
	/**
	 * The CKA_END_DATE attribute is type date. The method removes the attribute from
	 * the template object. 
	 */
	public void removeEndDate() { m_template.remove(CKA_END_DATE); }
	/**
	 * The CKA_ID attribute is bytearray. The method removes the attribute from
	 * the template object. 
	 */
	public void removeID() { m_template.remove(CKA_ID); }
	/**
	 * The CKA_KEY_TYPE attribute is integer. The method removes the attribute from
	 * the template object. 
	 */
	public void removeKeyType() { m_template.remove(CKA_KEY_TYPE); }
	/**
	 * The CKA_LOCAL attribute is boolean. The method removes the attribute from
	 * the template object. 
	 */
	public void removeLocal() { m_template.remove(CKA_LOCAL); }
	/**
	 * The CKA_START_DATE attribute is type date. The method removes the attribute from
	 * the template object. 
	 */
	public void removeStartDate() { m_template.remove(CKA_START_DATE); }
}
