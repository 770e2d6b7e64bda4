package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 * Secret key object (class CKO_SECRET_KEY). Single-part operations take and release m_mutex within
 * one call. A multipart Init takes the lock and leaves it held until its Final, or until a failing
 * Update or Final releases it. Subclasses must override checkMechanism for any operation to be
 * allowed.
 */
public class ckSecretKey extends ckKey implements Serializable
{
	// Operation type
	//
	protected final static int Encrypt = 0;
	/**
	 * Operation codes passed to checkMechanism so an override can tell which operation the
	 * mechanism is requested for.
	 */
	protected final static int Decrypt = 1;
	protected final static int Sign = 2;
	protected final static int Verify = 3;
	protected final static int Wrap = 4;
	protected final static int Unwrap = 5;
	protected final static int Derive = 6;

	// Default constructor
	//
	public ckSecretKey()
	{
		super();
		// CKO_SECRET_KEY
		m_iObjClass = 4;
	}

	// Constructor with session
	//
	public ckSecretKey(ckSession p_session)
	{
		super(p_session);
		// CKO_SECRET_KEY
		m_iObjClass = 4;
	}

	// Constructor used with an existing object handle
	//
	protected ckSecretKey(ckSession p_session, int p_Handle)
	{
		super(p_session, p_Handle);	
		// CKO_SECRET_KEY
		m_iObjClass = 4;
	}

	// Check mechanism; this base class supports no operation
	//
	protected void checkMechanism(ckMechanism p_Mechanism, int p_OperationType) throws ckException
	{
		// The base class rejects every operation. Callers run this before locking, so the throw
		// needs no unlock.
		throw new ckException("Operation is not supported");
	}

	// Decrypt data
	//
	public byte[] decrypt(ckMechanism p_Mechanism, byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		// The mechanism is checked after these state tests but before locking, so a rejected
		// mechanism leaves the object untouched.
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Decrypt);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform decryption
		byte [] sdata = null;
		try
		{
			// Init and decrypt share one lock hold; no in-progress flag is set because nothing
			// outlives this call.
			m_ck.DecryptInit(m_session, p_Mechanism, this);
			sdata = m_ck.Decrypt(m_session, p_data);
		}
		catch(ckException e)
		{
			// Release before rethrowing so a failed decrypt does not leave the object locked.
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return sdata;
	}
	
	// Finish multipart decrypt operation
	//
	public byte[] decryptFinal() throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
			throw new ckException(145, "The decrypt operation has not been successfully initialised.");
		
		// Try to perform operation
		byte [] sdata = null;
		// Only the flag is tested: validity was checked by decryptInit, which is the only place
		// that sets it for decryption.
		try
		{
			sdata = m_ck.DecryptFinal(m_session);
			// Cleared before unlocking, so the object is idle once this returns.
			m_bOperationInProgress = false;
		}
		catch(ckException e)
		{
			// A failed finish ends the sequence too: clear the flag and release the lock taken by
			// decryptInit.
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return sdata;
	}
	
	// Init multipart decrypt operation
	//
	public void decryptInit(ckMechanism p_Mechanism) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Decrypt);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform initialisation
		try
		{
			m_ck.DecryptInit(m_session, p_Mechanism, this);
			// Set only after DecryptInit succeeds; the lock is kept until decryptFinal or a
			// failing update.
			m_bOperationInProgress = true;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Continue on multipart decrypt operation
	//
	public byte[] decryptUpdate(byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
			throw new ckException(145, "The decrypt operation has not been successfully initialised.");
		
		// Try to perform operation
		try
		{
			// Returns this chunk's output; the lock and flag stay as they are for the next update
			// or final.
			return m_ck.DecryptUpdate(m_session, p_data);
		}
		catch(ckException e)
		{
			// A failed update abandons the sequence and frees the object for a new operation.
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Derive secret key
	//
	public ckKey derive(ckMechanism p_Mechanism, ckKeyTemplate p_Template) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Derive);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform derivation
		//
		ckKey key = null;
		try
		{
			// The new key's class and type come from the template, so the template must carry both
			// for the returned object to match the derived key.
			int KeyHandle = m_ck.DeriveKey(m_session, p_Mechanism, this, p_Template);
			key = m_session.getKeyGenerator().instantiateKey(p_Template.getClassType(), p_Template.getKeyType(), KeyHandle);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return key;
	}
	
	// Encrypt data
	//
	public byte[] encrypt(ckMechanism p_Mechanism, String p_data) throws ckException
	{
		// getBytes() uses the platform default charset, so the same text can give different
		// plaintext bytes on hosts with different defaults.
		return encrypt(p_Mechanism, p_data.getBytes());
	}
	
	// Encrypt data
	//
	public byte[] encrypt(ckMechanism p_Mechanism, byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Encrypt);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform encryption
		byte [] sdata = null;
		try
		{
			// Init and encrypt share one lock hold, as in decrypt.
			m_ck.EncryptInit(m_session, p_Mechanism, this);
			sdata = m_ck.Encrypt(m_session, p_data);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return sdata;
	}
	
	// Finish multipart encryption operation
	//
	public byte[] encryptFinal() throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
			throw new ckException(145, "The encrypt operation has not been successfully initialised.");
		
		// Try to perform encryption
		byte [] sdata = null;
		try
		{
			sdata = m_ck.EncryptFinal(m_session);
			m_bOperationInProgress = false;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return sdata;
	}
	
	// Init multipart encryption operation
	//
	public void encryptInit(ckMechanism p_Mechanism) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Encrypt);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform initialisation
		try
		{
			m_ck.EncryptInit(m_session, p_Mechanism, this);
			// Set only after EncryptInit succeeds; the lock stays held until encryptFinal or a
			// failure.
			m_bOperationInProgress = true;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Encrypt data
	//
	public byte[] encryptUpdate(String p_data) throws ckException
	{
		return encryptUpdate(p_data.getBytes());
	}
	
	// Encrypt data
	//
	public byte[] encryptUpdate(byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
		{
			throw new ckException(145, "The encrypt operation has not been successfully initialised.");
		}
		
		// Try to encrypt data
		try
		{
			// On success the lock stays held for the next update or encryptFinal.
			return m_ck.EncryptUpdate(m_session, p_data);
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Generate signature
	//
	public byte[] sign(ckMechanism p_Mechanism, byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Sign);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform signing
		byte[] signature = null;
		try
		{
			// Init and sign share one lock hold; nothing stays in progress after this call.
			m_ck.SignInit(m_session, p_Mechanism, this);
			signature = m_ck.Sign(m_session, p_data);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return signature;
	}
	
	// Finish multipart signature operation
	//
	public byte[] signFinal() throws ckException
	{
		// Check validity
		//
		if(!m_bOperationInProgress)
		{
			throw new ckException(145, "The sign operation has not been successfully initialised.");
		}
		
		byte[] signature = null;
		try
		{
			// Cleared only after SignFinal returns; the catch below clears it on failure as well.
			signature = m_ck.SignFinal(m_session);
			m_bOperationInProgress = false;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}

		// Unlock
		//
		m_mutex.unlock();

		return signature;
	}
	
	// Init multipart signature operation
	//
	public void signInit(ckMechanism p_Mechanism) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Sign);
		
		// Lock to make this atomic
		m_mutex.lock();
		
		// Try to perform initialisation
		try
		{
			// Set only after SignInit succeeds; the lock stays held across signUpdate until
			// signFinal or a failure.
			m_ck.SignInit(m_session, p_Mechanism, this);
			m_bOperationInProgress = true;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Continue on multipart signature operation
	//
	public void signUpdate(byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
		{
			throw new ckException(145, "The sign operation has not been successfully initialised.");
		}
		
		// Try to perform operation
		try
		{
			// On success the lock stays held; on failure the catch ends the sequence.
			m_ck.SignUpdate(m_session, p_data);
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}

	// Unwrap a key using this secret key object.
	//
	public ckKey unwrap(ckMechanism p_Mechanism, byte[] WrappedKey, ckKeyTemplate Template) throws ckException
	{
		ckKey key = null;
		
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Unwrap);

		// Lock object
		m_mutex.lock();

		// Try to perform unwrapping
		try
		{
			// This key unwraps; the resulting object's class and type come from Template, which
			// must state both.
			int iHandle = m_ck.UnwrapKey(m_session, p_Mechanism, this, WrappedKey, Template);
			key = m_session.getKeyGenerator().instantiateKey(Template.getClassType(), Template.getKeyType(), iHandle);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}

		// Unlock object
		m_mutex.unlock();

		return key;
	}
	
	// Verify signature
	//
	public boolean verify(ckMechanism p_Mechanism, byte[] p_data, byte[] signature) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Verify);
		
		// Lock for atomic operation
		m_mutex.lock();
		
		// Try to perform verification
		boolean result = false;
		try
		{
			m_ck.VerifyInit(m_session, p_Mechanism, this);
			// Init and verify share one lock hold; a false result is returned normally and is not
			// an exception.
			result = m_ck.Verify(m_session, p_data, signature);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}
		
		// Release lock
		m_mutex.unlock();
		
		return result;
	}
	
	// Finish multipart verify operation
	//
	public boolean verifyFinal(byte[] signature) throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
		{
			throw new ckException(145, "The verify operation has not been successfully initialised.");
		}
		
		// Try to finish verification
		boolean result = false;
		try
		{
			// Cleared on both outcomes, so the object is idle once verifyFinal returns or throws.
			result = m_ck.VerifyFinal(m_session, signature);
			m_bOperationInProgress = false;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}

		// Unlock mutex
		m_mutex.unlock();

		return result;
	}
	
	// Init multipart verify operation
	//
	public void verifyInit(ckMechanism p_Mechanism) throws ckException
	{
		// Check validity
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");
		// Check mechanism
		checkMechanism(p_Mechanism, ckSecretKey.Verify);
		
		// Lock to make this atomic
		m_mutex.lock();
		
		// Try to perform initialisation with exception catch to handle state change
		try
		{
			// Set only after VerifyInit succeeds; the lock stays held until verifyFinal or a
			// failure.
			m_ck.VerifyInit(m_session, p_Mechanism, this);
			m_bOperationInProgress = true;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Continue on multipart verify operation
	//
	public void verifyUpdate(byte[] p_data) throws ckException
	{
		// Check validity
		if(!m_bOperationInProgress)
		{
			throw new ckException(145, "The verify operation has not been successfully initialised.");
		}
		
		// Try to perform update with exception catch to handle state change
		try
		{
			// On success the lock stays held for the next update or verifyFinal.
			m_ck.VerifyUpdate(m_session, p_data);
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}
	
	// Wrap a key using this object.
	//
	public byte[] wrap(ckMechanism mech, ckKey keyToWrap) throws ckException
	{
		// Check validity
		//
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");

		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

		// Check mechanism
		checkMechanism(mech, ckSecretKey.Wrap);

		// Lock object
		//
		m_mutex.lock();

		// Try to perform wrapping
		//
		byte [] encryptedData = null;
		try
		{
			// This key does the wrapping; keyToWrap is the key being exported.
			encryptedData = m_ck.WrapKey(m_session, mech, this, keyToWrap);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}

		// Unlock object
		//
		m_mutex.unlock();

		return encryptedData;
	}
}
