package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 * Represents RSA public key object stored on the token.
 *
 * @see ckPublicKey
 */
public class ckRSAPublicKey extends ckPublicKey implements Serializable
{
	/**
	 * Instantiate new RSA public key object.
	 * 
	 * Parameter session is mandatory as this class cannot exist outside of the session.
	 * This instantiated object is not initialised properly and cannot be used without initialisation.
	 * Any attempt to perform operation on this object prior to its initialisation results in ckException to be thrown.
	 * 
	 * @param session session in which the object resides.
	 */
	public ckRSAPublicKey(ckSession session)
	{
		// Assigned after super() runs, so the RSA key type is what this object keeps.
		super(session);
		// CKK_RSA
		m_iKeyType = 0;
	}

	/**
	 * Instantiate new RSA public key object with already available PKCS-11 object handle.
	 * 
	 * @param session session in which the object resides.
	 * @param iHandle PKCS-11 object handle.
	 */
	public ckRSAPublicKey(ckSession session, int iHandle) 
	{
		super(session, iHandle);
		// CKK_RSA
		m_iKeyType = 0;
	}

	/**
	 * Encrypts a single block of data.
	 * 
	 * Can only be used if ckRSAPublicKey is initialised properly.
	 * 
	 * @param mech Mechanism to use for encryption.
	 * @param plainData Data to be encrypted.
	 * @return encrypted data.
	 * @throws ckException if there was error performing this operation.
	 */
	public byte[] encrypt(ckMechanism mech, byte[] plainData) throws ckException
	{
		// Check validity
		//
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");

		// Tested before locking because a multipart verification keeps m_mutex held between calls;
		// the flag gives an immediate error 144 here instead of waiting on that lock.
		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

		// Lock object
		//
		m_mutex.lock();

		// Try to perform encryption
		//
		byte [] encryptedData = null;
		try
		{
			// Init and the single-part call run under one lock so no other call on this object can
			// come between them; the flag is not set because the operation completes within this
			// call.
			m_ck.EncryptInit(m_session, mech, this);
			encryptedData = m_ck.Encrypt(m_session, plainData);
		}
		catch(ckException e)
		{
			// Release before rethrowing, or a failed call would leave the object locked for every
			// later operation.
			m_mutex.unlock();
			throw e;
		}

		// Unlock object
		//
		m_mutex.unlock();

		return encryptedData;
	}
	
	/**
	 * Verifies signature of a block of input data.
	 * 
	 * Can only be used if ckRSAPublicKey is initialised properly.
	 * 
	 * @param mech Mechanism to use for signature verification.
	 * @param validationData Input data covered by signature.
	 * @param signature Signature to be verified.
	 * @return true if signature is verified (ok), false otherwise.
	 * @throws ckException if there was error performing this operation.
	 */
	public boolean verify(ckMechanism mech, byte[] validationData, byte[] signature) throws ckException
	{
		// Check validity
		//
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");

		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

		// Lock object
		//
		m_mutex.lock();

		// Try to perform verification
		//
		boolean result = false;
		try
		{
			// Same single-part pattern as encrypt: init and verify under one lock, with nothing
			// left in progress afterwards.
			m_ck.VerifyInit(m_session, mech, this);
			result = m_ck.Verify(m_session, validationData, signature);
		}
		catch(ckException e)
		{
			m_mutex.unlock();
			throw e;
		}

		// Unlock object
		//
		m_mutex.unlock();
		
		return result;
	}
	
	/**
	 * Finishes multipart signature verification operation.
	 * 
	 * This method is to be used if multipart operation has been started by verifyInit(ckMechanism)/verifyUpdate(byte[]).
	 * 
	 * Can only be used if ckRSAPublicKey is initialised properly.
	 * 
	 * @param signature Signature to be verified.
	 * @return true if signature is verified (ok), false otherwise.
	 * @throws ckException if there was error performing this operation.
	 * @see #verifyInit(ckMechanism)
	 * @see #verifyUpdate(byte[])
	 */
	public boolean verifyFinal(byte[] signature) throws ckException
	{
		// Check validity and unlock in error branch
		//
		if(!m_bValidObject)
		{
			m_mutex.unlock();
			throw new ckException(130, "object not initialised.");
		}

		if(!m_bOperationInProgress)
		{
			throw new ckException(144, "operation not active.");
		}

		// Try to finish verification
		//
		boolean result = false;
		try
		{
			result = m_ck.VerifyFinal(m_session, signature);
			// Cleared before unlocking, whatever the signature result, so the object is idle again
			// when verifyFinal returns.
			m_bOperationInProgress = false;
		}
		catch(ckException e)
		{
			// A failed finish also ends the sequence: the flag is cleared and the lock taken by
			// verifyInit is released.
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}

		// Unlock object
		//
		m_mutex.unlock();
		
		return result;
	}

	/**
	 * Initialises multipart signature verification operation.
	 * 
	 * Can only be called if ckRSAPublicKey is initialised properly.
	 * 
	 * This method must be used in order to be able to use multipart signature verification operation.
	 * If successfully initialised, this method call is to be followed by verifyUpdate(byte[]) and finally by verifyFinal(byte[]).
	 * The object stays locked until the operation is finished or fails.
	 * 
	 * @param mech Mechanism to use for signature verification.
	 * @throws ckException if there was error performing this operation.
	 * @see #verifyUpdate(byte[])
	 * @see #verifyFinal(byte[])
	 */
	public void verifyInit(ckMechanism mech) throws ckException
	{
		// Check validity and lock
		//
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");

		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

		// This lock is not released on success; it stays held across verifyUpdate calls until
		// verifyFinal or a failure releases it.
		m_mutex.lock();

		// Try to initialise verification
		//
		try
		{
			m_ck.VerifyInit(m_session, mech, this);
			// Set only after VerifyInit succeeds, so a failed init leaves the object idle.
			m_bOperationInProgress = true;
		}
		catch(ckException e)
		{
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}

	/**
	 * Updates value of running multipart signature verification operation.
	 * 
	 * This method is to be used if multipart operation has been started by verifyInit(ckMechanism).
	 * 
	 * Can only be used if ckRSAPublicKey is initialised properly.
	 * 
	 * Method can be called several times as long as verifyInit(ckMechanism) has been called and verifyFinal(byte[]) was not.
	 * 
	 * @param validationData Input data covered by signature.
	 * @throws ckException if there was error performing this operation.
	 * @see #verifyInit(ckMechanism)
	 * @see #verifyFinal(byte[])
	 */
	public void verifyUpdate(byte[] validationData) throws ckException
	{
		// Check validity and unlock in error branch
		//
		if(!m_bValidObject)
		{
			m_mutex.unlock();
			throw new ckException(130, "object not initialised.");
		}

		if(!m_bOperationInProgress)
		{
			throw new ckException(144, "operation not active.");
		}

		// Try to update verification
		//
		try
		{
			// On success the lock stays held for the next verifyUpdate or verifyFinal.
			m_ck.VerifyUpdate(m_session, validationData);
		}
		catch(ckException e)
		{
			// A failed update abandons the sequence: clear the flag and release the lock so a new
			// operation can start.
			m_bOperationInProgress = false;
			m_mutex.unlock();
			throw e;
		}
	}

	/**
	 * Wrap a key using this object.
	 * 
	 * Can only be used if ckRSAPublicKey is initialised properly.
	 * 
	 * Key to be wrapped is passed in parameter keyToWrap.
	 * 
	 * @param mech Mechanism to use for key wrapping.
	 * @param keyToWrap Key to be wrapped.
	 * @return wrapped key.
	 * @throws ckException if there was error performing this operation.
	 */
	public byte[] wrap(ckMechanism mech, ckKey keyToWrap) throws ckException
	{
		// Check validity
		//
		if(!m_bValidObject)
			throw new ckException(130, "object not initialised.");

		if(m_bOperationInProgress)
			throw new ckException(144, "operation already active.");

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
