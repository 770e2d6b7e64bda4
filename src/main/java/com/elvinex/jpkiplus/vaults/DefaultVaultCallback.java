package com.elvinex.jpkiplus.vaults;

import com.elvinex.jpkiplus.pkidevice.DefaultKeyProviderCallback;
import com.elvinex.jpkiplus.pkidevice.DefaultPKIDeviceCallback;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
* DefaultVaultCallback is a default implementation of the callbacks of the Vault.
* It includes useful methods, like default response to request.
* You can inherit this class and overrided some methods instead of implementing
* all methods from the interface.
*/

public class DefaultVaultCallback implements VaultCallback
{
	/** 
	 * The target Vault to be used.
	 */
	protected Vault vault = null;

	/** 
	 * The initial seed value provided with setSeed().
	 */
	protected byte[] initialSeed = null;
	
	/** An index used internally in some implemented functions. */
	protected int i = 0;

	/**
	* Contains a default implementation of the KeyProvider callback.
	* It provides a default system of response to the callbacks.
	*/
	protected DefaultKeyProviderCallback keyProviderCallback = new DefaultKeyProviderCallback ();

	/**
	* Contains a default implementation of the PKIDevice callback.
	* It provides a default system of response to the callbacks.
	*/
	protected DefaultPKIDeviceCallback pkiDeviceCallback = new DefaultPKIDeviceCallback ();
	
	/**
	* Constructs a default VaultCallback.
	* The Target Vault in this case is <CODE>null</CODE>.
	*/
	public DefaultVaultCallback()
	{
		 super();
	}

	/**
	* Constructs a default VaultCallback, by specifying a target Vault.
	* 
	* @param vault the target Vault.
	* @see #DefaultVaultCallback()
	*/
	public DefaultVaultCallback( com.elvinex.jpkiplus.vaults.Vault vault )
	{
		super();
		this.vault = vault;
	}
	
	/**
	 * Asks the VaultCallback to choose a certificate.
	 * Delegates to the default KeyProvider callback.
	 * 
	 * @param certificates the candidate certificates.
	 * @return the X509Certificate Object to be used.
	 */
	public X509Certificate chooseCertificate( Vector certificates )
	{
		return keyProviderCallback.chooseCertificate( certificates );
	}
	
	/**
	 * Asks the VaultCallback to choose a PrivateKey.
	 * Delegates to the default KeyProvider callback.
	 * 
	 * @param privateKeys the candidate private keys.
	 * @return the PrivateKey that is to be used.
	 */
	public PrivateKey choosePrivateKey( Vector privateKeys )
	{
		return keyProviderCallback.choosePrivateKey( privateKeys );
	}
	
	/**
	* Asks the VaultCallback for a seed value.
	* 
	* @return a copy of the seed given with setSeed(), which is then cleared,
	* 			or the result of seed() if no seed was given.
	*/
	public byte[] firstSeedRNG()
	{
		// The seed is handed out once and then cleared; each later call gets 100 fresh bytes from
		// seed(). A zero-length seed is treated as no seed.
		if ( ( initialSeed != null ) && ( initialSeed.length > 0 ) )
		{
			byte[] toReturn = new byte[ initialSeed.length ];
			// A copy is returned, so callers cannot change the stored seed, which is then dropped.
			System.arraycopy( initialSeed, 0, toReturn, 0, initialSeed.length );
			initialSeed = null;
			return toReturn;
		}
		else
		return seed();
	}
	
	/**
	* Asks a yes or no question to the user.
	* Delegates to the default PKIDevice callback.
	* 
	* @param device the communicating PKIDevice.
	* @param questionID the ID of the question required
	* @param question the text of the question that should be asked to the user
	* @param defaultAnswer the default Answer if the user does not provide answer
	* @return the boolean value corresponding to the user answer
	* @see PKIDeviceException
	*/

	public boolean getBoolean( PKIDevice device, int questionID, String question, boolean defaultAnswer )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.getBoolean( device, questionID, question, defaultAnswer );
	}

	/**
	* Asks for a byte array.
	* Delegates to the default PKIDevice callback.
	* 
	* @param device the communicating PKIDevice.
	* @param index the ID of the request
	* @param reason the reason why this byte array is required
	* @param defaultAnswer whether a default answer is required
	* @return an Array of byte, or <CODE>null</CODE>.
	* @see PKIDeviceException
	*/

	public byte[] getByteArray( PKIDevice device, int index, String reason, boolean defaultAnswer )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.getByteArray( device, index, reason, defaultAnswer );
	}

	/**
	* Returns bytes provided by the default PKIDevice callback.
	* 
	* @return the bytes
	*/

	public byte[] getBytes()
	{
		return pkiDeviceCallback.getBytes();
	}

	/**
	* Looks for a list of files containing keys, along with their passphrases.
	* Delegates to the default PKIDevice callback.
	*
	* @return vector
	* @param device the PKIDevice associated with this Vault
	* @param request the device request
	* @see Vault
	* @see PKIDevice
	**/

	public Vector getFilesWithPassphrase( PKIDevice device, String request )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.getFilesWithPassphrase( device, request );
	}

	/**
	* Asks for a long value.
	* Delegates to the default PKIDevice callback.
	* 
	* @param device the communicating PKIDevice.
	* @param index the ID of the request
	* @param message the message or reason why this long value is required
	* @param defaultAnswer whether a default answer is required
	* @return the long value
	* @see Vault
	*/
	public long getNumber( PKIDevice device, int index, String message, boolean defaultAnswer )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.getNumber( device, index, message, defaultAnswer );
	}

	/**
	* Asks for a string.
	* Delegates to the default PKIDevice callback.
	* 
	* @param device the communicating PKIDevice.
	* @param index the ID of the request
	* @param message the message or reason why this string is required
	* @param defaultAnswer whether a default answer is required
	* @return the string
	*/
	public String getString( PKIDevice device, int index, String message, boolean defaultAnswer )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.getString( device, index, message, defaultAnswer );
	}

	/**
	 * Allows the Vault Callback to give the validity date of the Certificate.
	 * 
	 * @param certificate The currently selected certificate
	 * @return the current date.
	 */
	public Date giveCertValidityDate( X509Certificate certificate )
	{
		// The certificate is ignored; the validity date is always the current time.
		return new java.util.Date();
	}

	/**
	 * Allows the Vault Callback to give a name for the generated key.
	 * 
	 * @param index is the index of the generated key.
	 * @return String the new key name.
	 */
	public String giveNewKeyFriendlyName( int index )
	{
		// For example, index 3 gives the name "VaultKey_3".
		StringBuffer name = new StringBuffer( "VaultKey_" );
		name.append( index );
		return name.toString();
	}

	/**
	* Asks for a token to be inserted.
	* Delegates to the default PKIDevice callback.
	*
	* @param device is the device used by the Vault
	* @param deviceID is the ID of the device
	* @param index is the index of the required Token
	* @return inserted ( <CODE>true</CODE> ) or not ( <CODE>false</CODE> ).
	*/
	public boolean insertToken( PKIDevice device, PKIDeviceID deviceID, int index )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.insertToken( device, deviceID, index );
	}
	
	/**
	 * Notifies the callback that a key is about to expire.
	 * Not implemented; prints a message only.
	 * 
	 * @param keyExpiryTimeUnit	the time unit
	 * @param keyExpiryTime	the amount of time units to expiry
	 * @param myCert	certificate corresponding to the expiring key
	 */
	 public void notifyKeyExpiry( int keyExpiryTimeUnit, String keyExpiryTime, X509Certificate myCert )
	 {
	 	System.out.println ( "DefaultVaultCallback::notifyKeyExpiry() - Not Implemented" );
	 }

	/**
	* Warns the user of the current activity of the Vault.
	* Delegates to the default PKIDevice callback.
	* 
	* @param device the communicating PKIDevice.
	* @param description the status code
	* @param localisation the text that informs on the current activity
	*/
	public void notifyWarning( PKIDevice device, int description, String localisation )
	{
		pkiDeviceCallback.notifyWarning( device, description, localisation );
	}

	/**
	* Prints the warning and the stack trace of the exception that caused it.
	*
	* @param device the communicating PKIDevice.
	* @param description the status code
	* @param localisation the text of the warning
	* @param source	the exception
	*/
	public void notifyWarning( PKIDevice device, int description, String localisation, Exception source )
	{
		System.err.println( "[" + description + "] " + localisation );
		// A null source throws NullPointerException here, after the message has been printed.
		source.printStackTrace();
	}

	/**
	* Provides 100 random bytes that can be used to seed a random number generator.
	*
	* @return the seed data.
	*/
	public byte[] seed()
	{
		// A new SecureRandom is created on every call; nothing is kept between calls.
		SecureRandom rand = new SecureRandom();

		byte[] seed = new byte[ 100 ];

		rand.nextBytes( seed );
		return seed;
	}

	/**
	 * Used to set byte arrays.
	 * Delegates to the default PKIDevice callback.
	 *
	 * @param my_device the communicating PKIDevice.
	 * @param type the data type
	 * @param message the message
	 * @param value the value to set
	 **/
	public void setByteArray( PKIDevice my_device, int type, String message, byte[] value )
	{
		pkiDeviceCallback.setByteArray( my_device, type, message, value );
	}

	/**
	* Used to set a seed that is returned once by firstSeedRNG() or subsequentSeed().
	*
	* @param data is the seed data to use
	*/
	public void setSeed( byte[] data )
	{
		if ( data != null )
		{
			// The caller's array is copied, so changing it afterwards does not change the stored
			// seed.
			initialSeed = new byte[ data.length ];
			System.arraycopy( data, 0, initialSeed, 0, data.length );
		}
		else
		initialSeed = null;
	}

	/**
	 * Sets the current Vault to be used
	 *
	 * @param v is the new Vault to be used
	 */
	public void setVault( Vault v )
	{
		vault = v;
	}
	
	
	/**
	* Asks for a choice among a list of strings.
	* Delegates to the default PKIDevice callback.
	*
	* @param device the communicating PKIDevice.
	* @param type the question ID
	* @param message the message of the question
	* @param defaultAnswer whether a default answer is required
	* @param set list of possible values
	* @return the index of the chosen value.
	**/
	public int stringChoice( PKIDevice device, int type, String message, boolean defaultAnswer, Vector set )
	throws PKIDeviceException
	{
		return pkiDeviceCallback.stringChoice( device, type, message, defaultAnswer, set );
	}


	/**
	 * Asks the VaultCallback for subsequent seed values.
	 * 
	 * @see #firstSeedRNG()
	 * @return a copy of the seed given with setSeed(), which is then cleared,
	 * 			or the result of seed() if no seed was given.
	 */
	public byte[] subsequentSeed()
	{
		// This matches firstSeedRNG: whichever of the two runs first uses the stored seed, and the
		// other gets random bytes.
		if ( ( initialSeed != null ) && ( initialSeed.length > 0 ) )
			{
				byte[] toReturn = new byte[ initialSeed.length ];
				System.arraycopy( initialSeed, 0, toReturn, 0, initialSeed.length );
				initialSeed = null;
				return toReturn;
			}
		else
			return seed();
	}

	/**
	* Gives a password to the default PKIDevice callback.
	* 
	* @param pass the password.
	*/
	public void usepassword( java.lang.String pass )
	{
		pkiDeviceCallback.usepassword( pass );
	}
}
