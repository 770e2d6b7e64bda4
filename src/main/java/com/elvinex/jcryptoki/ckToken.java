package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Chrysalis.ckLunaToken;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Query.ckTokenInfo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Token represents a smartcard, reader or software token.
 *
 */
public class ckToken implements Serializable
{
	private int m_iSlotID;
	private NativeCryptoki m_ck;
	private Hashtable m_mechanisms;

	protected ckToken(int iSlotId, NativeCryptoki ck) throws ckException
	{
		m_ck = ck;
		m_iSlotID = iSlotId;
	}

	/**
	 * Close all open sessions on this token.
	 * @throws ckException Exception
	 */
	public void closeAllSessions() throws ckException
	{
		m_ck.CloseAllSessions(m_iSlotID);
	}

	/**
	 * Get the Chrysalis-ITS Luna view of this token.
	 * @throws ckException Exception
	 * @return A ckLunaToken, or null if this is not a Luna
	 */
	public ckLunaToken getLuna() throws ckException
	{
		if (!isLuna()) return null;
		return new ckLunaToken(m_ck);
	}

	/**
	 * Return this token's mechanisms.
	 *
	 * @return The ckTokenMechanisms.
	 */
	public ckTokenMechanisms getMechanisms()
	{
		// The table is built once and then reused, so later calls do not see changes on the token.
		// If an exception is printed and swallowed here, the table stays null and the next call
		// tries again. A failure partway through the loop discards the entries read so far, so the
		// next call tries again as well.
		if (m_mechanisms == null)
		{
			try
			{
				int m_iMechanismCount = 0;
				int[] mechanismList = new int[m_iMechanismCount];
				mechanismList = m_ck.GetMechanismList(m_iSlotID);
				if (mechanismList != null)
				{
					m_mechanisms = new Hashtable();

					for (int i=0;i<mechanismList.length;i++)
					{
						ckMechanismInfo m = m_ck.GetMechanismInfo(m_iSlotID, mechanismList[i]);
						// Keys are Integer mechanism types and values are their ckMechanismInfo,
						// which ckTokenMechanisms looks up by the same Integer key.
						m_mechanisms.put(new Integer(mechanismList[i]), m);
					}
				}
			}
			catch (ckException cke)
			{
				cke.printStackTrace();
				m_mechanisms = null;
			}
		}

		// Every call gets a new ckTokenMechanisms with its own enumeration over the shared table.
		return new ckTokenMechanisms(m_mechanisms != null ? m_mechanisms : new Hashtable());
	}

	/**
	 *  Get Token information.
	 *
	 *  @return Information for the specified Token
	 *  @throws ckException Exception
	 */
	public ckTokenInfo getTokenInfo() throws ckException
	{
		return m_ck.GetTokenInfo( m_iSlotID );
	}	

	/**
	 * Init token.
	 *
	 * @param label Label
	 * @param soPIN The security officer password
	 * @throws ckException Exception
	 */
	public void initToken( String label, String soPIN ) throws ckException
	{
		m_ck.InitToken( m_iSlotID, label, soPIN );
	}	

	/**
	 * Indicate if this is a DataKey smartcard.
	 * @throws ckException Exception
	 * @return If the token is a DataKey smartcard
	 */
	public boolean isDataKey( ) throws ckException
	{
		// Any failure, including a manufacturer ID shorter than 8 characters, is rethrown as a
		// ckException carrying only the message.
		try
		{
			ckTokenInfo tokInfo = m_ck.GetTokenInfo(m_iSlotID);
			String sMan = tokInfo.getManufacturerID();
			// only characters 1 to 7 are compared; the first character is ignored
			String sDKMan = "\u00AE"+"Datakey, Inc.";
			if (!sMan.substring(1, 8).equals(sDKMan.substring(1, 8)))
				return false;
			return true;
		}
		catch (Exception e) { throw new ckException(e.getMessage()); }
	}

	/**
	 * Indicate if this is a Chrysalis-ITS Luna.
	 * @throws ckException Exception
	 * @return value
	 */
	public boolean isLuna( ) throws ckException
	{
		// The answer comes from the native module, not from this slot, so it is the same for every
		// token sharing m_ck.
		return m_ck.isChrysalisDeviceAvailable();
	}

	/**
	 * Open a session on this token.
	 *
	 * @param sf A ckSessionFlags
	 * @return ckSession to the given token
	 * @throws ckException Exception
	 */
	public ckSession openSession(ckSessionFlags sf) throws ckException
	{
		// Each call opens a separate native session.
		return new ckSession(m_iSlotID, sf, m_ck);
	}
}
