/*
 * Wraps one ckSlot and reads its ckSlotInfo on demand. The string getters load the slot info once
 * through ensureSlotInfo and then reuse it. isTokenPresent reloads it on every call, so it sees
 * token insertion or removal. TokenInfo reaches the token through getCkSlot.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckSlotInfo;
import com.elvinex.jcryptoki.ckSlot;
import com.elvinex.pkcs11.exception.PKCS11Exception;

public class SlotInfo
{
	ReaderCapabilities capabilities = null;
	ckSlot		ckSlot = null;
	/**
	 * Stays null until the first load and is replaced by each later loadSlotInfo.
	 */
	ckSlotInfo 	slotInfo = null;
	
	SlotInfo(ReaderCapabilities capabilities, ckSlot ckslot)
	{
		this.capabilities = capabilities;
		this.ckSlot = ckslot;
	}

	public ckSlot getCkSlot()
	{
		return ckSlot;
	}

	public String getDescription() throws PKCS11Exception
	{
		ensureSlotInfo();
		return slotInfo.getSlotDescription();
	}

	public String getFirmwareVersion() throws PKCS11Exception
	{
		ensureSlotInfo();
		return slotInfo.getFirmwareVersion().toString();
	}
	
	public String getFlagsString() throws PKCS11Exception
	{
		ensureSlotInfo();
		return slotInfo.getFlags().toString();
	}
	
	public String getHardwareVersion() throws PKCS11Exception
	{
		ensureSlotInfo();
		return slotInfo.getHardwareVersion().toString();
	}
	
	public String getManufacturer() throws PKCS11Exception
	{
		ensureSlotInfo();
		return slotInfo.getManufacturerID();
	}

	/**
	 * A failed load leaves slotInfo null, so the next getter retries.
	 */
	private void ensureSlotInfo() throws PKCS11Exception
	{
		if (slotInfo == null)
			loadSlotInfo();
	}
	
	
	/**
	* Returns false if no token is present in this slot.
	*/
	public boolean isTokenPresent() throws PKCS11Exception
	{
		// Reloads unconditionally instead of going through ensureSlotInfo, which also refreshes
		// the cached data the other getters return.
		loadSlotInfo();
		// flag 0x1: token present
		if (slotInfo.getFlags().isFlag(1))
			return true;
		return false;
	}
	
	
	
	/**
	 * Turns a ckException into the matching PKCS11Exception subtype through getTypedException.
	 */
	private void loadSlotInfo() throws PKCS11Exception
	{
		try
		{	
			slotInfo = ckSlot.getSlotInfo(true);
		}
		catch (ckException ckE)
		{
			throw PKCS11Exception.getTypedException(ckE);
		}
	}
}
