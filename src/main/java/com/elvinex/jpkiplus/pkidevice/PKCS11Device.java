package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.Provider;
import java.security.Security;

// -----------------------------------------------------------------------
//
// Class:		PKCS11Device
//
// Description:	Implementation of the PKIDevice interface for a PKCS#11 token
//
// -----------------------------------------------------------------------
public class PKCS11Device
implements PKIDevice
{
	private PKIDeviceID deviceID;
	private PKIDeviceCallback callback;
	/**
	 * Non-null exactly while the token is open. It is set only after login succeeds and cleared by
	 * closeInstance. isInitialized and prepareForOperation depend on it.
	 */
	private pkcs11Session session;
	private JCRYPTO_PKCS11 provider;
	private PKCS11KeyProvider keyProvider;

/* Constructor */

	PKCS11Device()
	{
	}

	/**
	 * Each call builds a new, uninitialised device; initInstance must run before it is used.
	 */
	public static PKIDevice EntryFunc()
	{
		return new PKCS11Device();
	}

	/**
	 * This method returns the callback the device was opened with, which the key provider asks
	 * for friendly names.
	 * @return The callback.
	**/
	PKIDeviceCallback getCurrentCallback()
	{
		return callback;
	}

/* Interface Methods */

	/**
	 * @return true if the user is logged in to the token.
	**/
	public boolean checkStatusForOperation(int operationID, PKIDeviceCallback callback)
	{
		// prepareForOperation ignores both the operation and the callback.
		return prepareForOperation(operationID, callback) == OPERATION_READY;
	}

	/**
	 * This method logs out of the token and closes the session.
	 * @param callback The callback (not used).
	 * @exception PKIDeviceException if the token reports an error.
	**/
	public void closeInstance(PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		if (session == null)
			return;
		// Logout comes before the session is closed. The finally clears state even when the token
		// reports an error, so a second closeInstance returns at once.
		try {
			session.logout();
			session.closeSession();
		} catch (PKCS11Exception e) {
			throw new PKCS11PKIDeviceException("Failed to close the token session", e);
		} finally {
			session = null;
			keyProvider = null;
		}
	}

	public String deviceClassID()
	{
		return PKIDeviceGUIDs.PKCS11;
	}

	public String deviceDescription()
	{
		return "PKIDevice that keeps keys and certificates on a PKCS#11 token";
	}

	public long deviceImplVersion()
	{
		return 1L;
	}

	public PKIDeviceID deviceInstanceID()
	{
		return deviceID;
	}

	public String deviceName()
	{
		return "PKCS#11 Device";
	}

	/**
	 * @return The JCRYPTO_PKCS11 provider, whose current session is this device's.
	**/
	public Provider getCryptoProvider()
	{
		return provider;
	}

	/**
	 * @return null
	**/
	public DataProvider getDataProvider()
	{
		return null;
	}

	public KeyProvider getKeyProvider()
	{
		return keyProvider;
	}

	public boolean hasCryptoProvider()
	{
		return true;
	}

	/**
	 * @return false
	**/
	public boolean hasDataProvider()
	{
		return false;
	}

	public boolean hasKeyProvider()
	{
		return true;
	}

	/**
	 * This method opens a session on the token and logs the user in. The callback gives the path
	 * of the PKCS#11 module (string 4), the slot index (number 0) and the user PIN (string 1).
	 * Once logged in, the session becomes the current session of the registered JCRYPTO_PKCS11
	 * provider, which is registered here if it is not yet.
	 * @param deviceID The id of the device.
	 * @param callback The callback.
	 * @throws PKIDeviceException If the module, slot or PIN is refused.
	**/
	public void initInstance(PKIDeviceID deviceID, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		this.deviceID = deviceID;
		this.callback = callback;

		// All three values are asked for before any token work, each marked mandatory.
		String module = callback.getString(this, PKIDeviceCallback.STRING_PROVIDE_TOKEN_DLL_PATH,
			"Path of the PKCS#11 module", true);
		// The callback gives a long. A value outside the int range is truncated by the cast.
		int slot = (int)callback.getNumber(this, PKIDeviceCallback.NUM_PROVIDE_DEVICE_SLOT,
			"Slot of the token", true);
		String pin = callback.getString(this, PKIDeviceCallback.STRING_PROVIDE_PIN_PASS,
			"PIN required for the token", true);

		try {
			// The provider is process-wide and found by name. Every device shares it, and the
			// session of the last successful initInstance becomes its current session.
			provider = (JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11");
			if (provider == null)
			{
				provider = new JCRYPTO_PKCS11();
				Security.addProvider(provider);
			}
			pkcs11Session s = JCRYPTO_PKCS11.createSession(module, slot);
			// A refused PIN closes the fresh session so none is left open. The original exception
			// then reaches the outer handler.
			try {
				s.login(pin, pkcs11Session.USER_PIN);
			} catch (PKCS11Exception e) {
				s.closeSession();
				throw e;
			}
			// The session is made current and stored only once login has succeeded.
			provider.setCurrentSession(s);
			session = s;
		} catch (PKCS11Exception e) {
			throw new PKCS11PKIDeviceException("Failed to open the token in slot " + slot, e);
		}
		// This sits outside the try, so it is reached only after a successful login.
		keyProvider = new PKCS11KeyProvider(this, session);
	}

	/**
	 * This method removes all keys and certificates from the token.
	**/
	public void initialiseDevice(String password, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		wipeDevice(password, callback);
	}

	public boolean isInitialized()
	{
		return session != null;
	}

	/**
	 * @return 0 while the session that initInstance logged in is open, else 1 (not initialized).
	**/
	public int prepareForOperation(int operationID, PKIDeviceCallback c)
	{
		return session != null ? OPERATION_READY : OPERATION_DEVICE_NOT_INITIALIZED;
	}

	/**
	 * The token keeps each change as it is made, so there is nothing to save.
	 * @return true
	**/
	public boolean sync(PKIDeviceCallback callback)
	{
		return true;
	}

	/**
	 * This method removes all private keys and certificates from the token.
	**/
	public void wipeDevice(String password, PKIDeviceCallback callback)
	throws PKIDeviceException
	{
		// Null until initInstance succeeds and again after closeInstance.
		if (keyProvider == null)
			throw new PKIDeviceException("PKCS#11 device is not open");
		keyProvider.removeAll();
	}
}
