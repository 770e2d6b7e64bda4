package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckPrivateKey class represents a PKCS#11 private key.
 which will include RSA, DSA, etc.
 * This class inherits from the ckKey class which is the abstract
 of all keys - mechanism and type are defined in derivatives.
 The operations here are not supported and are overridden by derived key classes.

*/

public class ckPrivateKey extends ckKey  implements Serializable
{
	/**
	 This constructor creates a ckPrivateKey based on the ckSession created by the new session method.
	 It would be usual for the private and public key constructors to be called from within the Key
	 generator rather than calling this directly. Anyhow this object is active only within this session.
	 @param session the ckSession under which this new object will be created/exist.

	*/
	public ckPrivateKey(ckSession session)
	{
		// ckKey leaves the object class CKO_UNDEFINED, so it is set to CKO_PRIVATE_KEY after the
		// superclass call.
		super(session);
		m_iObjClass = CKO_PRIVATE_KEY;
	}

	/**
	 Alternate constructor to allow a ckPrivateKey to be created when the native
	 object handle for the represented object is already known. This constructor will normally be wrapped by the
	 derived classes constructor.
	 @param session the session under which this object exists.
	 @param handle indicates the native object handle for the represented object.
	*/
	public ckPrivateKey(ckSession session, int handle)
	{
		// Same override for the handle form, where ckKey passes CKO_UNDEFINED up to ckObject.
		super(session, handle);
		m_iObjClass = CKO_PRIVATE_KEY;
	}

	/**
	Decryption is not supported by this key; derived classes that support it override this method.
	@param decryptdata the data to be decrypted.
	@param mechanism the mechanism to be used for the operation
	@return never returns normally.
	@exception ckException always, as the object does not support decryption.
	*/
	public byte[] decrypt(ckMechanism mechanism, byte[] decryptdata)
		throws ckException
	{
		// Every unsupported operation here fails with code 84 without a validity check and without
		// taking the lock. A subclass that does not override a method never locks for it.
		throw new ckException(84,
							   "The object does not support decryption."); // only allowed by those that inherit it)
	}

	/** Key derivation is not supported by this key; derived classes that support it override this method.
	 @param mechanism the mechanism to use in the derivation
	 @return never returns normally.
	 @exception ckException always, as the object does not support derivation.
	*/
	public ckKey derive(ckMechanism mechanism)
		throws ckException
	{
		throw new ckException(84,
							   "The object does not support key derivation.");  // only allowed by those that inherit it)
	}

	/**
	Signing is not supported by this key; derived classes that support it override this method.
	@param signdata the data to be signed.
	@param mechanism the mechanism to be used for the operation
	@return never returns normally.
	@exception ckException always, as the object does not support signing.
	*/
	public byte[] sign(ckMechanism mechanism, byte[] signdata)
		throws ckException
	{
		throw new ckException(84,
							   "The object does not support signing."); // only allowed by those that inherit it)
	}

	/**
	Finalising a signing operation is not supported by this key.
	@return never returns normally.
	@exception ckException always, as the object does not support signing.
	*/
	public byte[] signFinal()
		throws ckException
	{
	    // The multi-part sign methods throw without setting m_bOperationInProgress or taking the
	    // mutex. A refused signInit therefore leaves nothing for signUpdate or signFinal to
	    // release.
	    throw new ckException(84, "The object does not support signing.");
	}

	/**
	Initialising a signing operation is not supported by this key.
	@param signMech indicates the signing mechanism to be used.
	@exception ckException always, as the object does not support signing.
	*/
	public void signInit(ckMechanism signMech)
		throws ckException
	{
	    throw new ckException(84, "The object does not support signing.");
	}

	/**
	Updating a signing operation is not supported by this key.
	@param signData the data to be signed.
	@exception ckException always, as the object does not support signing.
	*/
	public void signUpdate(byte[] signData)
		throws ckException
	{
	    throw new ckException(84, "The object does not support signing.");
	}

	/**
	Unwrapping is not supported by this key; derived classes that support it override this method.
	@param wrapMech the mechanism to use for the unwrap operation.
	@param ciphertext the wrapped (encrypted) key
	@param template a template containing any attributes required to access/create
	the unwrapped key.
	@return never returns normally.
	@exception ckException always, as the object does not support unwrapping.
	*/
	public ckKey unwrap(ckMechanism wrapMech, byte[] ciphertext, ckKeyTemplate template)
		throws ckException
	{
		// Unsupported here; ckRSAPrivateKey overrides it.
		throw new ckException(84,
							   "The object does not support unwrapping."); // only allowed by those that inherit it)
	}

}
