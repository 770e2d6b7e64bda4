package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Provider;
import java.util.Vector;

// -----------------------------------------------------------------------
//
// Class:		PKCS12Device
//
// Description:	Implementation of the PKIDevice interface for PKCS#12 files
//
// -----------------------------------------------------------------------
public class PKCS12Device
implements PKIDevice
{
	private PKIDeviceID deviceID;
	private PKCS12Provider provider;
	private boolean initialized;
	private boolean opened;
	private File keyStoreFile;

/* Constructor */

	PKCS12Device()
	{
		reset();
	}

	/**
	 * Must return the same string as deviceClassID(); the static form lets the ID be read without
	 * an instance.
	 */
	public static String DeviceClassID()
	{
		return PKIDeviceGUIDs.PKCS12;
	}

	/**
	 * Each call builds a new, uninitialised device; initInstance must run before it is used.
	 */
	public static PKIDevice EntryFunc()
	{
		return new PKCS12Device();
	}


/* Interface Methods */

	/**
	 * This method always returns true.
	 * @param operationID The operation to perform.
	 * @param callback The <code>PKIDeviceCallback</code> that overrides any calls
	 * @return true if ok to perform operation.
	**/
	public boolean checkStatusForOperation(int operationID, PKIDeviceCallback callback)
	{
		return true;
	}


	/**
	 * This method performs certain cleanup operations to clean up the class. If a
	 * callback is given it also syncs the data on the device to reflect any changes.
	 * @exception PKIDeviceException if the sync fails
	 * @param	callback	The <code>PKIDeviceCallback</code> that overrides any calls
	 * to the callback set at this level.
	**/
	public void closeInstance(PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		// Closing saves the data only when a callback is given and the device was both initialized
		// and opened; without a callback, unsaved changes are lost.
		if (initialized && opened && callback != null)
			sync(callback);

		reset();
	}


	/**
	 * This method returns a string denoting the class id.
	 * This allows device dependent code.
	 * @return The class id.
	**/
	public String deviceClassID()
	{
		// Fixed identifier that callers can compare to run device-specific code; it must stay
		// unchanged.
		return "03728B94-AD96-11d3-810C-00C04FA7EB5F";
	}

	/**
	 * This method returns a description of the device.
	 * This allows device dependent code.
	 * @return The device description.
	**/
	public String deviceDescription()
	{
		return "PKIDevice that allows the manipulation of PFX and PKCS#12 files";
	}

	/**
	 * This method returns the device implementation version.
	 * This allows device dependent code.
	 * @return The device implementation version.
	**/
	public long deviceImplVersion()
	{
		return 2L;
	}

	/**
	 * This method gets the device instance id.
	 * @return The device instance id.
	**/
	public PKIDeviceID deviceInstanceID()
	{
		return deviceID;
	}

	/**
	 * This method gets the name of the device.
	 * @return The device instance name.
	**/
	public String deviceName()
	{
		return "PKCS#12 Devce";
	}

	/**
	 * This method gets the crypto provider for the key provider.
	 * @return null
	**/
	public Provider getCryptoProvider()
	{
		return null;
	}


	/**
	 * This method gets the data provider for the pkcs12 file.
	 * @return The data provider.
	**/
	public DataProvider getDataProvider()
	{
		return provider;
	}


	/**
	 * This method gets the key provider for the pkcs12 file.
	 * @return The key provider.
	**/
	public KeyProvider getKeyProvider()
	{
		return provider;
	}

	/**
	 * This method checks for the existence of crypto providers.
	 * @return false
	**/
	public boolean hasCryptoProvider()
	{
		return false;
	}

	/**
	 * This method checks for the existence of data providers.
	 * @return true
	**/
	public boolean hasDataProvider()
	{
		return true;
	}

	/**
	 * This method checks for the existence of key providers.
	 * @return true
	**/
	public boolean hasKeyProvider()
	{
		return true;
	}

	/**
	 * This method initializes an instance of the pkcs12 device.
	 * @param deviceID The id of the device (filename).
	 * @param callback The callback to write the file, retrieve the password, etc.
	 * @throws PKIDeviceException If the file exists but cannot be read or some other error occured
	 * with the file/password.
	**/
	public void initInstance(PKIDeviceID deviceID, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		this.deviceID = deviceID;
		byte[] pkcs12File = null;

		// attempt to load the file
		String filename = deviceID.getName();

		// With no filename, the PFX bytes come from the callback, and keyStoreFile stays null, so
		// sync later returns the bytes through the callback.
		if(filename==null)
			pkcs12File = callback.getByteArray (this, PKIDeviceCallback.BYTES_INIT_KEYPROVIDER, "Require bytes to init the key provider", true);
		else {
			File f = new File (filename);

			// The path is made absolute so getParent below is non-null for a bare relative name.
			if(!f.isAbsolute())
				f = new File(f.getAbsolutePath());

			// A missing file whose parent path exists is allowed; it becomes the target that sync
			// will create.
			if(!f.canRead())
				if(f.exists())
					throw new PKIDeviceException("File at "+f+" exists but cannot be opened for read access", new IOException(f+" cannot be opened for read"));
				else if(f.getParent()==null)
					throw new PKIDeviceException("Cannot create file at this location"+filename, new FileNotFoundException(f.toString()));
				else {
					// the file will be created on sync
  					keyStoreFile = f;
				}
			else {
				try {
					// Without a callback the file is not read, so pkcs12File stays null and an
					// empty provider with no password is created below.
					if(callback!=null)
						pkcs12File = Utils.loadMessage(f.toString());

					keyStoreFile = f;
				} catch(IOException ioe) {
					throw new PKIDeviceException("Failed to load file :"+f, ioe);
				}
			}
		}

		String p = null;

		if(callback!=null) {
			p = callback.getString (this, PKIDeviceCallback.STRING_PROVIDE_PIN_PASS,
			 	 "Password required for KeyStore",
			 	 false);
			if(p == null)
				throw new PKIDeviceException("No Password supplied",new NullPointerException("Returned String was null"));
		}

		if(pkcs12File!=null && pkcs12File.length!=0) {
			provider = new PKCS12Provider (this);
			try {
				provider.openFile(pkcs12File, p);
			} catch(PKIDeviceException pde) {
				// With no callback a failed open is swallowed, and the device is still marked open
				// with a provider that may be half loaded.
				if(callback!=null) {
					callback.notifyWarning(this,PKIDeviceCallback.WARN_LEVEL_ERROR,"Failed to open PFX file",pde);
					if(!callback.getBoolean(this,PKIDeviceCallback.BOOL_IGNORE_ERRORS_ON_OPEN_DEVICE,"There was an error opening the device, continue?", true))
						throw pde;
					else {
						callback.notifyWarning(this,PKIDeviceCallback.WARN_LEVEL_ERROR,"Continuing to open device after error, this could lead to corruption");
						initialized = true;
						opened = true;
					}
				}
			}
			// Reached both after a successful open and after the user chose to continue past an
			// error.
			initialized = true;
			opened = true;
		}else{
			// make a new device
			provider = new PKCS12Provider(this, p);
			initialized = true;
			opened = true;
		}
	}

	/**
	 * This method wipes the device.
	 * @param password The password.
	 * @param callback The callback.
	**/
	public void initialiseDevice(String password, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		wipeDevice(password,callback);
	}

	/**
	 * This method gets whether or not the device is initialized.
	 * @return true if the device is initialized.
	**/
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * This method returns 0 for every operation, except operation 5 on a device
	 * that is not initialized, which returns 1.
	 * @param operationID The operation id.
	 * @param c The PKIDeviceCallback.
	 * @return The result code.
	**/
	public int prepareForOperation(int operationID, PKIDeviceCallback c)
	{
		switch(operationID)
		{
			case 0:
				return 0;

			case 1:
				return 0;

			case 2:
				return 0;

			case 4:
				return 0;

			// Operation 5 is refused (result 1) until initInstance has run; every other id
			// succeeds.
			case 5:
				if(initialized)
					return 0;
				else
					return 1;

			default:
				return 0;
		}
	}

	/**
	 * This method resets the pkcs12 device.
	**/
	private void reset()
	{
		deviceID = null;
		provider = null;
		initialized = false;
		opened = false;
		// Clearing keyStoreFile means a later wipeDevice deletes nothing.
		keyStoreFile=null;
	}

	/**
	 * This method syncs the device (i.e. saves it out).
	 * @param callback The callback used for the password, the options and the output.
	 * @return <code>boolean</code> indicating whether operation was successful
	 * @throws PKIDeviceException
	**/
	public boolean sync(PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		String p = callback.getString (this, PKIDeviceCallback.STRING_PROVIDE_PIN_PASS,
		 "Password required for KeyStore",
		 false);

		if(p == null)
			throw new PKIDeviceException("No Password supplied",new NullPointerException("Returned String was null"));

		// ask for encryption strength
		int index = 0;
		// The order must match the three strength choices shown below, because the picked index
		// selects this mode; index 0 ("default") is used when no change is asked for.
		String[] compatString = {"default","communicator","ie"};

		if(callback.getBoolean(this,PKIDeviceCallback.BOOL_DOWNGRADE_PFX,"Change PFX/PKCS#12 encryption to 'export' strength",true)) {
			String def = "default  - 3 Key TripleDES_CBC with SHA-1";
			String netscape = "Netscape - 40 bit RC2_CBC with SHA-1";
			String ie = "MS IE    - 3 Key TripleDES_CBC with SHA-1 (with key restrictions)";

			Vector strengths = new Vector();
			strengths.addElement(def);
			strengths.addElement(netscape);
			strengths.addElement(ie);

			// ask the user for a selection
			index = callback.stringChoice(this,1,"Pick a compatibility mode",true,strengths);

			// make sure they didnt pick something weird
			if(index >= strengths.size())
				throw new PKIDeviceException("Invalid Choice",new ArrayIndexOutOfBoundsException(index+">="+strengths.size()));
		}

		ByteArray out = new ByteArray();

		try {
			// sync it up
			Buffer b = new Buffer(p);

			// provider is null after reset or close, so sync called then throws
			// NullPointerException.
			provider.getEncoded(out, true, compatString[index], b);
		}catch(BufferException be) {
			throw new PKIDeviceException("",be);
		}

		if(keyStoreFile!=null) {
			try {
				com.elvinex.jcrypto.utils.Utils.saveMessage(out.getBytes(),
				keyStoreFile.toString());
				return true;
			} catch(IOException ioe) {
				// notify the user and fall back to returning the bytes
				callback.notifyWarning(this,PKIDeviceCallback.WARN_LEVEL_FAILURE,ioe.getMessage());
			}
		}

		callback.notifyWarning(this,PKIDeviceCallback.WARN_LEVEL_INFO,"keyStoreBytes returned via callback.");
		callback.setByteArray(this,1,"Encoded KeyStore", out.getBytes());
		return true;
	}


	/**
	 * This method wipes the device by deleting the key store file on the file system
	 * and by resetting the class' variables.
	 * @param password The new password.
	 * @param callback
	 * @throws PKIDeviceException If there is a problem deleting the key store file.
	**/
	public void wipeDevice(String password, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		if(keyStoreFile!=null)
			try {
				// File.delete reports failure by returning false rather than throwing, so a file
				// that cannot be deleted still ends in a normal reset.
				keyStoreFile.delete();
			} catch(Exception e) {
				reset();
				throw new PKIDeviceException("Failed to delete on disk",e);
			}

		reset();
	}
}
