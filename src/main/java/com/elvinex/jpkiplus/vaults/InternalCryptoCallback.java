package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;

import java.util.Vector;

/**
 * This class is a wrapper object for the PKIDeviceCallback
 * used internally by the Vault to perform operations. 
 * It helps keep the user callback separate from the functions provided by the Vault class.
 */
class InternalCryptoCallback implements PKIDeviceCallback
{
	/**
	 * Every request the Vault does not answer itself is passed on to this user callback.
	 */
	private VaultCallback delegate = null;
	
	// to allow the Vault to provide the passphrase
	// when it needs it for changing the passphrase
	private String passphrase;
	/**
	 * The stored passphrase is kept after this flag is cleared; only the flag decides whether it
	 * is returned.
	 */
	private boolean hasPassphrase = false;
	/**
	 * Once set, this flag is never cleared, so question 0 keeps getting the answer true from then
	 * on.
	 */
	private boolean passphraseUpdated = false;

	// lets the Vault provide its slot information to the
	// PKIDevice associated with the slot
	private boolean hasSlot = false; 
	private int slot = -1; 

	private com.elvinex.jpkiplus.vaults.Vault vault = null;

	public InternalCryptoCallback ( com.elvinex.jpkiplus.vaults.Vault v, VaultCallback vvcb )
	{
		super();
		vault = v;
		delegate = vvcb;
	}

	public void dontRespondToPassphaseRequest()
	{
		hasPassphrase = false;
	}

	/**
	 * The argument is ignored; the stored slot value stays, only the flag is cleared.
	 */
	public void dontRespondToSlotRequest( int slotIsUsed )
	{
		hasSlot = false;
	}

	public boolean getBoolean( PKIDevice my_device, int type, String mess, boolean defaultAnswer )
	throws PKIDeviceException
	{
		// question 0 is answered by the Vault after a passphrase update
		if ( passphraseUpdated && type == 0 )
			return true;

		return delegate.getBoolean( my_device, type, mess, defaultAnswer );
	}

	public byte[] getByteArray( PKIDevice my_device, int type, String mess, boolean defaultAnswer )
	throws PKIDeviceException
	{
		return delegate.getByteArray( my_device, type, mess, defaultAnswer );
	}

	public Vector getFilesWithPassphrase( PKIDevice my_device, String description )
	throws PKIDeviceException
	{
		return delegate.getFilesWithPassphrase( my_device, description );
	}

	public long getNumber( PKIDevice my_device, int type, String mess, boolean defaultAnswer )
	throws PKIDeviceException
	{
		// request 0 is the slot request
		if ( type == 0 && hasSlot )
			return (long) slot;
			
		return delegate.getNumber( my_device, type, mess, defaultAnswer );
	}

	public String getString( PKIDevice my_device, int type, String mess, boolean defaultAnswer )
	throws PKIDeviceException
	{
		// request 1 is the passphrase request
		if (  hasPassphrase && type == 1 )
		{
			return passphrase;
		}
		else
		{
			return delegate.getString( my_device, type, mess, defaultAnswer );
		}
	}

	public boolean insertToken( PKIDevice my_device, PKIDeviceID tokenID, int tokenLabel )
	throws PKIDeviceException
	{
		return delegate.insertToken( my_device, tokenID, tokenLabel );
	}

	public void notifyWarning( PKIDevice my_device, int description, String localisation )
	{
		delegate.notifyWarning( my_device, description, localisation );
	}

	public void notifyWarning( PKIDevice my_device, int where, String localisation, Exception source )
	{
		delegate.notifyWarning( my_device, where, localisation, source );
	}

	public void respondToPassphaseRequest( String password )
	{
		hasPassphrase = true;
		// Copied into a new String, so a null password throws NullPointerException and leaves the
		// flag set to true.
		passphrase = new String( password );
	}

	public void respondToPassphaseUpdate( String password )
	{
		respondToPassphaseRequest( password );
		passphraseUpdated = true;
	}

	public void respondToSlotRequest( int slotIsUsed )
	{
		hasSlot = true;
		slot = slotIsUsed;
	}

	public void setByteArray( PKIDevice my_device, int type, String desc, byte[] value )
	{
		// Byte arrays sent to this callback are discarded and never reach the delegate.
		return;
	}

	public int stringChoice( PKIDevice my_device, int type, String mess, boolean defaultAnswer, java.util.Vector choices )
	throws PKIDeviceException
	{
		return delegate.stringChoice( my_device, type, mess, defaultAnswer, choices );
	}

	
	public Vault getVault( PKIDevice my_device, String description )
	{
		return vault;
	}
}
