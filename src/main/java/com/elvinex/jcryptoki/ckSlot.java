package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckSlotInfo;

import java.io.Serializable;

/**
 * Slot representing a physical token reader device or software device.
 *
 */
public class ckSlot implements Serializable
{
	private int m_slotID;
	private NativeCryptoki m_ck;
	ckSlotInfo m_slotInfo;
	ckToken m_ckToken;

	protected ckSlot(int iID, NativeCryptoki ck) throws ckException
	{
		m_slotID = iID;
		m_ck = ck;
		// One ckToken is created per slot and shared by every getToken call.
		m_ckToken = new ckToken(m_slotID, m_ck);
	}

	/**
	 * Get the ID of the slot described by this object.
	 *
	 * @return ID of the slot described by this object
	 */
	public int getSlotID()
	{
		return m_slotID;
	}

	/**
	 *  Gets the information for the specified slot.
	 *
	 * @param force If true, force to get the slot info from the module;
	 * otherwise, return the current cached information.
	 * @throws ckException Exception
	 * @return Information for the specified slot
	 */
	public ckSlotInfo getSlotInfo( boolean force ) throws ckException
	{
		// The module is queried only on the first call or when force is true. Otherwise the
		// earlier result is returned even if the slot has changed.
		if (force || (m_slotInfo == null) )
			m_slotInfo = m_ck.GetSlotInfo(m_slotID);

		return m_slotInfo;
	}

	/**
	 * Get the token this slot contains.
	 *
	 * @throws ckException Exception
	 * @return ckToken token in this slot
	 */
	public ckToken getToken() throws ckException
	{
		return m_ckToken;
	}
}
