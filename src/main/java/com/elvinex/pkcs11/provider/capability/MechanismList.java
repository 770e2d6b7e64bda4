package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.ckTokenMechanisms;
import com.elvinex.pkcs11.exception.PKCS11Exception;

import java.util.Vector;

/**
 * The mechanisms that the token in a slot supports. The list is read from the token's
 * ckTokenMechanisms on each call.
 */
public class MechanismList
{
	private SlotInfo slotInfo = null;

	public MechanismList(SlotInfo info)
	{
		this.slotInfo = info;
	}

	/**
	 * Returns one MechanismInfo per mechanism of the token, in no particular order.
	 */
	public MechanismInfo[] getMechanisms() throws PKCS11Exception
	{
		// The token is asked again on each call, so the result reflects the token in the slot at
		// that moment. The enumeration is consumed once.
		ckTokenMechanisms mechanisms = getTokenMechanisms();
		Vector vec = new Vector();
		while (mechanisms.hasMoreElements())
		{
			vec.addElement(new MechanismInfo((ckMechanismInfo) mechanisms.nextElement()));
		}
		MechanismInfo[] list = new MechanismInfo[vec.size()];
		vec.copyInto(list);
		return list;
	}

	/**
	 * Tells whether the token supports the mechanism named like "CKM_DES3_KEY_GEN". A name that
	 * ckMechanismInfo does not know gives false.
	 */
	public boolean isSupported(String ckmName) throws PKCS11Exception
	{
		int type = ckMechanismInfo.getCKMValue(ckmName);
		// -1 is getCKMValue's answer for a name it does not know. The token is not queried in that
		// case.
		if (type == -1)
			return false;
		return getTokenMechanisms().isSupported(type);
	}

	private ckTokenMechanisms getTokenMechanisms() throws PKCS11Exception
	{
		try
		{
			return slotInfo.getCkSlot().getToken().getMechanisms();
		}
		catch (ckException ckE)
		{
			// Token errors leave as the PKCS11Exception subclass chosen by getTypedException.
			throw PKCS11Exception.getTypedException(ckE);
		}
	}
}
