package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckInfo;

import java.io.Serializable;

/**
 * ckCryptoki is the entry point to a vendor's Cryptoki library: it loads and
 * initialises the library and gives access to its slots.
 *
 */
public class ckCryptoki implements Serializable
{
	private String m_library;
	private NativeCryptoki m_ck;
	private ckInfo m_info;

	/**
	 * Loads and initialises a Cryptoki library.
	 *
	 * @param library The full path and name of the vendor's Cryptoki library.
	 * @param lMutexes Multi-threading setting passed on to C_Initialize.
	 * @throws ckException If the library cannot be loaded or initialised.
	 */
	public ckCryptoki(String library, boolean lMutexes) throws ckException
	{
		m_library = library;
		// All slots built by getSlots share this one NativeCryptoki.
		m_ck = new NativeCryptoki(library);
		// A library that is already initialised (CKR 401) is accepted.
		m_ck.Initialize(lMutexes);
	}

	/**
	 * Finalizes the Cryptoki library.
	 *
	 * @throws ckException Exception
	 */
	public void Finalize() throws ckException
	{
		m_ck.Finalize();
	}

	/**
	 * Gets the general information about the Cryptoki library.
	 *
	 * @param force If true, force to get the info from the module;
	 * otherwise, return the current cached information.
	 * @throws ckException Exception
	 * @return General information about the library
	 */
	public ckInfo GetInfo(boolean force) throws ckException
	{
		// The first call always asks the module. Later calls return the cached ckInfo unless force
		// is true.
		if (force || (m_info == null) )
			m_info = m_ck.GetInfo();

		return m_info;
	}

	/**
	 * @return The name of the Cryptoki library as given to the constructor.
	 */
	public String getLibraryName()
	{
		// Returned as given, not resolved to an absolute path.
		return m_library;
	}

	/**
	 * Gets the slots of the library.
	 *
	 * @param tokenPresent If true, only slots with a token are listed.
	 * @throws ckException Exception
	 * @return The slots, or null if there are none
	 */
	public ckSlot[] getSlots(boolean tokenPresent) throws ckException
	{
		int[] ids = m_ck.GetSlotList(tokenPresent);
		// A null slot list gives null, while an empty list gives a zero-length array, so callers
		// must handle both.
		if (ids == null)
			return null;

		ckSlot[] slots = new ckSlot[ids.length];
		for (int i = 0; i < ids.length; i++)
			slots[i] = new ckSlot(ids[i], m_ck);

		return slots;
	}
}
