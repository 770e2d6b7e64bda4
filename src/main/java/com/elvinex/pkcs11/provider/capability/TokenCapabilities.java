/*
 * Builds a flat string-valued Properties table for the token in a session's slot. loadProperties
 * reaches the slot through the session's ReaderCapabilities and slot index, and wraps it in a
 * TokenInfo and a MechanismList. It then writes token identity, memory, pin-length and session
 * values, the token flags, and each mechanism's key sizes and flags. getMechanismList and
 * getTokenInfo rebuild the same wrappers on each call and return null when the slot lookup throws
 * PKCS11Exception.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.util.Properties;
import java.util.Vector;

public class TokenCapabilities extends Properties
{
	pkcs11Session session = null;
	
	public TokenCapabilities(pkcs11Session session)
	{
		this.session = session;
		loadProperties();
	}
	
	/**
	 * Any exception is printed and swallowed, leaving the keys written before it. Each mechanism
	 * is keyed by its lowercased name; for example, name "AES" at index 0 gives mechanism.0=aes
	 * and mechanism.aes.keysize.max. Two mechanisms whose names lowercase to the same text share
	 * these keyed entries, so the later one overwrites the earlier one.
	 */
	private void loadProperties()
	{
		try
		{
			// get the token
			SlotInfo info = session.getReaderCapabilities().getReaderInfo().getSlotInfo(session.getSlotIndex());
			TokenInfo tokenInfo = new TokenInfo(info);
			put("token.label", 									tokenInfo.getLabel());
			put("token.manufacturer.id", 						tokenInfo.getManufacturer());
			put("token.model", 									tokenInfo.getModel());
			put("token.firmware.version", 						tokenInfo.getFirmwareVersion());
			put("token.hardware.version",						tokenInfo.getHardwareVersion());
			put("token.serialnumber", 							tokenInfo.getSerialNumber());
			// TokenInfo turns any negative memory report into -1, so that is the only negative
			// value stored here.
			putIndexed("token.memory.free.public", 				tokenInfo.getFreePublicMemory());
			putIndexed("token.memory.free.private",				tokenInfo.getFreePrivateMemory());
			putIndexed("token.memory.total.public",				tokenInfo.getTotalPublicMemory());
			putIndexed("token.memory.total.private", 			tokenInfo.getTotalPrivateMemory());
			putIndexed("token.pinlength.max",					tokenInfo.getMaxPinLength());
			putIndexed("token.pinlength.min",					tokenInfo.getMinPinLength());
			putIndexed("token.session.max", 					tokenInfo.getMaxSessions());
			putIndexed("token.session.count", 					tokenInfo.getNumSessions());
			putIndexed("token.session.maxrw", 					tokenInfo.getMaxRWSessions());
			putIndexed("token.session.countrw", 				tokenInfo.getNumRWSessions());

			// Nulls are dropped before indexing, so token.flags.0 to token.flags.(count-1) are
			// contiguous and match the count.
			String[] flags = filterNulls(tokenInfo.getFlags());
			putIndexed("token.flags.count", flags.length);
			for (int f=0; f < flags.length; f++)
			{
				put("token.flags."+f, flags[f]);
			}
			
			// now gather the mechanism list
			MechanismList list = new MechanismList(info);
			MechanismInfo[] mechanisms = list.getMechanisms();
			put("mechanism.count", String.valueOf(mechanisms.length));
			for (int m=0; m < mechanisms.length; m++)
			{
				String mech_s = mechanisms[m].getName().toLowerCase();
				put("mechanism."+m, mech_s);
				putIndexed("mechanism."+mech_s+".keysize.max", mechanisms[m].getMaximumKeySize());
				putIndexed("mechanism."+mech_s+".keysize.min", mechanisms[m].getMinimumKeySize());
				
				String[] flags_s = filterNulls(mechanisms[m].getFlags());
				put("mechanism."+mech_s+".flags.count", String.valueOf(flags_s.length));
				for (int f=0; f < flags_s.length; f++)
				{
					String flag_s = flags_s[f];
					put("mechanism."+mech_s+".flags."+f, flags_s[f]);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public MechanismList getMechanismList()
	{
		try
		{
			SlotInfo info = session.getReaderCapabilities().getReaderInfo().getSlotInfo(session.getSlotIndex());
			return new MechanismList(info);
		}
		catch (PKCS11Exception e)
		{
		}
		return null;
	}
	
	public TokenInfo getTokenInfo()
	{
		try
		{
			SlotInfo info = session.getReaderCapabilities().getReaderInfo().getSlotInfo(session.getSlotIndex());
			return new TokenInfo(info);
		}
		catch (PKCS11Exception e)
		{
		}
		return null;
	}

	/**
	 * Copies the non-null entries in their original order, e.g. {"a", null, "b"} gives {"a", "b"}.
	 * An all-null or empty array gives a zero-length array.
	 */
	private String[] filterNulls(String[] s_s)
	{
		Vector vec = new Vector(s_s.length);
		for (int i=0; i < s_s.length; i++)
		{
			String s = s_s[i];
			if (s != null)
				vec.addElement(s);
		}
		vec.trimToSize();
		String[] filtered = new String[vec.size()];
		vec.copyInto(filtered);
		return filtered;
	}
	/**
	 * Stores the int as decimal text so every value in the table is a String, which
	 * Properties.getProperty requires to return it.
	 */
	private Object putIndexed(Object name, int value)
	{
		return put(name, Integer.toString(value));
	}
}
