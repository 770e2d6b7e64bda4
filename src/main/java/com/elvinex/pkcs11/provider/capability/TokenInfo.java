/*
 * Reads the ckTokenInfo of the token in one slot and exposes its fields. Every field getter calls
 * ensureTokenInfo, which loads the data through the slot's ckSlot on first use and keeps it for
 * the object's lifetime. Values such as session counts and free memory therefore reflect the
 * moment of that first load. Memory getters turn any negative report into -1, and the pin-length
 * getters do the same with different bounds.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckTokenInfo;
import com.elvinex.jcryptoki.ckSlot;
import com.elvinex.pkcs11.exception.PKCS11Exception;

public class TokenInfo
{
	private SlotInfo slotInfo = null;
	/**
	 * Stays null until the first successful load and is never reset afterwards.
	 */
	private ckTokenInfo tokenInfo = null;
	
	public TokenInfo(SlotInfo si)
	{
		this.slotInfo = si;
	}
	
	public String getFirmwareVersion() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getFirmwareVersion().toString();
	}
	
	/**
	* Returns all human-readable flags that are set in this token.
	*/
	public String[] getFlags() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getFlags().flagsToString();
	}
	
	/**
	* Returns a comma-separated String representation of the TokenInfo's flags. 
	* This is a readability convenience.
	*/
	public String getFlagsString() throws PKCS11Exception
	{
		// Joins the flags with commas and no spaces, e.g. {"A","B","C"} gives "A,B,C"; an empty
		// array gives "".
		String[] flags = getFlags();
		String ret_s = "";
		for (int i=0; i < flags.length; i++)
		{
			ret_s += (i == 0 ? "" : ",") + flags[i];
		}
		return ret_s;
	}
	
	public int getFreePrivateMemory() throws PKCS11Exception
	{
		ensureTokenInfo();
		int freePrivateMem = tokenInfo.getFreePrivateMemory();
		// Any negative report becomes -1, e.g. -5 gives -1, while zero is returned as 0.
		if (freePrivateMem < 0)
			return -1;
		return freePrivateMem;
	}
	
	public int getFreePublicMemory() throws PKCS11Exception
	{
		ensureTokenInfo();
		int freePublicMem = tokenInfo.getFreePublicMemory();
		if (freePublicMem < 0)
			return -1;
		return freePublicMem;
	}
	
	public String getHardwareVersion() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getHardwareVersion().toString();
	}
	
	public String getLabel() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getLabel();
	}
	
	public String getManufacturer() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getManufacturerID();
	}
	
	/**
	* Returns -1 if the token reports a maximum pin size that is not positive.
	*/
	public int getMaxPinLength() throws PKCS11Exception
	{
		ensureTokenInfo();
		int maxPinLen = tokenInfo.getMaxPinLen();
		// Zero is also mapped to -1 here, e.g. 0 gives -1 and 8 gives 8.
		if (maxPinLen <= 0)
			return -1;
		return maxPinLen;
	}
	
	public int getMaxRWSessions() throws PKCS11Exception
	{
		ensureTokenInfo();
		// The session counts are returned as reported, without the -1 mapping used for memory and
		// pin lengths.
		return tokenInfo.getMaxRwSessionCount();
	}
	
	public int getMaxSessions() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getMaxSessionCount();
	}
	
	/**
	* Returns -1 if the token reports a negative minimum pin size.
	*/
	public int getMinPinLength() throws PKCS11Exception
	{
		ensureTokenInfo();
		int minPinLen = tokenInfo.getMinPinLen();
		// Unlike the maximum, a zero minimum is kept, so 0 gives 0 and only negative values give
		// -1.
		if (minPinLen < 0)
			return -1;
		return minPinLen;
	}
	
	public String getModel() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getModel();
	}
	
	public int getNumRWSessions() throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getRwSessionCount();
	}
	
	public int getNumSessions()  throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getSessionCount();
	}
	
	public String getSerialNumber()  throws PKCS11Exception
	{
		ensureTokenInfo();
		return tokenInfo.getSerialNumber();
	}
	
	/**
	 * A failed load leaves tokenInfo null, so the next getter retries and throws again if the
	 * token is still unreadable.
	 */
	private void ensureTokenInfo() throws PKCS11Exception
	{
		if (tokenInfo == null)
			loadTokenInfo();
	}
	
	public int getTotalPrivateMemory() throws PKCS11Exception
	{
		ensureTokenInfo();
		int totalPrivateMem = tokenInfo.getTotalPrivateMemory();
		if (totalPrivateMem < 0)
			return -1;
		return totalPrivateMem;
	}
	
	public int getTotalPublicMemory() throws PKCS11Exception
	{
		ensureTokenInfo();
		int totalPublicMem = tokenInfo.getTotalPublicMemory();
		if (totalPublicMem < 0)
			return -1;
		return totalPublicMem;
	}
	
	public boolean hasProtectedPinEntry() throws PKCS11Exception
	{
		ensureTokenInfo();
		// flag 0x100: protected authentication path
		if (tokenInfo.getFlags().isFlag(256))
			return true;
		return false;
	}
	
	/**
	 * Unlike the other getters, a load failure is swallowed and reported as false. A missing or
	 * unreadable token therefore looks the same as a token without the flag.
	 */
	public boolean hasRandomNumberGenerator()
	{
		try
		{
			ensureTokenInfo();
		}
		catch (PKCS11Exception e)
		{
			return false;
		}
		// flag 0x1: random number generator
		return tokenInfo.getFlags().isFlag(1);	
	}
	
	
	private void loadTokenInfo() throws PKCS11Exception
	{
		try
		{	
			ckSlot ckSlot = slotInfo.getCkSlot();
			// Goes from the slot to its token and then to that token's info. A ckException from
			// either call is converted into its typed PKCS11Exception.
			tokenInfo = ckSlot.getToken().getTokenInfo();
		}
		catch (ckException ckE)
		{
			throw PKCS11Exception.getTypedException(ckE);
		}
	}
	

}
