/*
 * Builds a flat string-valued Properties table that describes a PKCS#11 library and its slots from
 * a ckCryptoki handle. Each constructor sets that handle, and the session and path constructors
 * also record the library file name. Each constructor then calls loadProperties, which gets a
 * ReaderInfo from getReaderInfo and writes keys for library versions, description, manufacturer
 * and flags, plus one group of keys per slot. getReaderInfo builds the ReaderInfo on its first
 * successful call and reuses it afterwards, so the slot list is the one read at that time.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckFlags;
import com.elvinex.jcryptoki.Query.ckInfo;
import com.elvinex.jcryptoki.Query.ckSlotInfo;
import com.elvinex.jcryptoki.Query.ckVersion;
import com.elvinex.jcryptoki.ckCryptoki;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
* This class allows for the enumeration of the cryptographic capabilities of the machine's reader or token. 
*/

public class ReaderCapabilities extends Properties
{
	/**
	 * Must be set before loadProperties runs, since getReaderInfo dereferences it.
	 */
	ckCryptoki cryptoki = null;
	ReaderInfo readerInfo = null;

	/**
	* Create a capabilities object based on the underlying ckCryptoki.
	* @param cryptoki A currently active ckCryptoki.
	*/
	public ReaderCapabilities(ckCryptoki cryptoki)
	{
		this.cryptoki= cryptoki;
		loadProperties();
	}

	/**
	* Create a reader capabilities object associated with a pkcs11Session.
	* @param ss An active pkcs11Session
	*/
	public ReaderCapabilities(pkcs11Session ss)
	{
		put("library.filename", ss.getDriverDLL());
		this.cryptoki = ss.getckCryptoki();
		loadProperties();
	}

	/**
	 * On a ckException, the full stack trace is rendered into the message, falling back to the
	 * plain exception message if rendering fails. It is rethrown as InstantiationException naming
	 * the path, so loadProperties is never reached without a loaded library.
	 */
	public ReaderCapabilities(String DLLPath) throws InstantiationException
	{
		put("library.filename", DLLPath);
		try
		{
			this.cryptoki = new ckCryptoki(DLLPath, true);
		}
		catch (ckException ckE)
		{
			String err = ckE.getMessage();
			try
			{
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				PrintWriter pW = new PrintWriter(bOut);
				ckE.printStackTrace(pW);
				// Closing flushes the writer's buffered text into bOut; reading the bytes before
				// this could give an incomplete or empty trace.
				pW.close();
				err = new String(bOut.toByteArray());
			}
			catch (Exception e)
			{
			}
			throw new InstantiationException("ReaderCapabilities <init>(" + DLLPath + "): " + err);
		}
		loadProperties();
	}
	
	/**
	 * Any exception is printed and swallowed, so the table keeps whatever keys were written before
	 * the failure. Slot keys are 0-based, for example reader.slot.0.description and
	 * reader.slot.1.description when reader.slot.count is 2. Each slot's flags go under flag.0 to
	 * flag.(n-1), followed by flag.count = n.
	 */
	private void loadProperties()
	{
		try
		{
			ReaderInfo ri = getReaderInfo();
			ckInfo cki = ri.info;
			// cryptoki info
			ckVersion cryptokiVersion = cki.getCryptokiVersion();
			// Byte.toString writes the version byte as signed decimal text.
			put("cryptoki.version.major", Byte.toString(cryptokiVersion.major()));
			put("cryptoki.version.minor", Byte.toString(cryptokiVersion.minor()));
			put("library.description" , cki.getLibraryDescription());
			put("manufacturer.id", cki.getManufacturerID());
			ckVersion libraryVersion = cki.getLibraryVersion();
			put("library.version.major", Byte.toString(libraryVersion.major()));
			put("library.version.minor", Byte.toString(libraryVersion.minor()));
			ckFlags flags = new ckFlags(cki.getFlags());
			put("cryptoki.flags", flags.toBinaryString());

			int slots 	= ri.getNumberOfSlots();
			put("reader.slot.count", String.valueOf(slots));

			for (int s=0; s < slots; s++)
			{
				// Slot details are read fresh from the slot through a SlotInfo wrapper rather than
				// taken from the cached ReaderInfo.
				ckSlotInfo ci = ri.getSlotInfo(s).getCkSlot().getSlotInfo(true);
				put("reader.slot."+s+".manufacturer.id",  	ci.getManufacturerID());
				put("reader.slot."+s+".description", 			ci.getSlotDescription());
				
				ckVersion firmwareVersion = ci.getFirmwareVersion();
				put("reader.slot."+s+".firmware.version.major", Byte.toString(firmwareVersion.major()));
				put("reader.slot."+s+".firmware.version.minor", Byte.toString(firmwareVersion.minor()));
				ckVersion hardwareVersion = ci.getHardwareVersion();
				put("reader.slot."+s+".hardware.version.major", Byte.toString(hardwareVersion.major()));
				put("reader.slot."+s+".hardware.version.minor", Byte.toString(hardwareVersion.minor()));

				// Flags
				String[] flags_s = ci.getFlags().flagsToString();
				for (int f=0; f < flags_s.length; f++)
				{
					put("reader.slot."+s+".flag."+f, flags_s[f]);
				}
				// mark how many flags there are
				put("reader.slot."+s+".flag.count", String.valueOf(flags_s.length));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

  public ckCryptoki getCryptoki()
  {
     return cryptoki;
  }
	


	/**
	* Get the information about this reader and its slots.
	* The information is created once and then cached.
	*/
	public ReaderInfo getReaderInfo() throws PKCS11Exception
	{
		// The first successful call queries GetInfo and getSlots and caches the result. A
		// ckException leaves the cache null, so the next call tries again.
		try
		{
			if (readerInfo == null)
				readerInfo = new ReaderInfo(this, cryptoki.GetInfo(false), cryptoki.getSlots(false));
		}
		catch (ckException ckE)
		{
			throw new PKCS11Exception("Exception while creating ReaderInfo", ckE);
		}
		return readerInfo;
	}
}
