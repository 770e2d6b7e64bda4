/*
 * Holds the library info and slot array captured at construction and answers queries from them.
 * Slot data is handed out as SlotInfo wrappers that share the owning ReaderCapabilities.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Query.ckInfo;
import com.elvinex.jcryptoki.ckSlot;

public class ReaderInfo
{
	ReaderCapabilities capabilities = null;
	ckInfo 		info = null;
	ckSlot[] 	slots = null;
	
	ReaderInfo(ReaderCapabilities caps, ckInfo info, ckSlot[] slots)
	{
		this.capabilities = caps;
		this.info = info;
		this.slots = slots;
	}
	
	public String getCryptokiVersion()
	{
		return info.getCryptokiVersion().toString();
	}
	
	public String getDescription()
	{
		return info.getLibraryDescription();
	}
	
	public String getLibraryVersion()
	{
		return info.getLibraryVersion().toString();
	}
	
	public String getManufacturer()
	{
		return info.getManufacturerID();
	}
	
	/**
	* Number of slots associated with this library.
	*/
	public int getNumberOfSlots()
	{
		return slots.length;
	}
	
	/**
	 * Builds a new SlotInfo on each call, so slot data loaded lazily by one wrapper is not seen by
	 * another. slot is a 0-based index into the captured array, and an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SlotInfo getSlotInfo(int slot)
	{
		return new SlotInfo(capabilities, slots[slot]);
	}

	public String toString()
	{
		// Joins with no separator, e.g. description "Lib" with 2 slots gives "Lib2".
		return getDescription() + getNumberOfSlots();
	}
}
