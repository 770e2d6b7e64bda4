package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckRSAPrivateKey class represents a PKCS#11 RSA private key.
 */
public class ckRSAPrivateKey extends ckPrivateKey implements Serializable
{
 /**
  This constructor creates a ckRSAPrivateKey based on the ckSession created by the new session method.
  It would be usual for the private and public key constructors to be called from within the Key
  generator rather than calling this directly. Anyhow this object is active only within this session.
  @param session the ckSession under which this new object will be created/exist.


 */
 public ckRSAPrivateKey(ckSession session)
 {
   super(session);
   // The key type is fixed to CKK_RSA after the superclass call, which leaves it at -1. Unlike the
   // secret-key classes, no key type argument is checked.
   m_iKeyType = CKK_RSA;
 }

 /**
  Alternate constructor to allow a  ckRSAPrivateKey to be created when the native
  object handle for the represented object is already known. This constructor is normally called internally.
  @param session the session under which the object exists.
  @param handle indicates the native object handle for the represented object.
 */
 public ckRSAPrivateKey(ckSession session, int handle)
 {
   super(session, handle);
     m_iKeyType = CKK_RSA;
 }

   /**
  This method decrypts a single block of data using the private RSA key.
  It initialises the decrypt operation and decrypts the data in a single part.
  The decrypted data that is returned may be smaller than the given (encrypted)
  data.
  @param decryptdata the data to be decrypted.
  @param mechanism the mechanism to be used for the operation
  @return the decrypted data.
  @exception ckException if the object is not initialised, an operation is already
  active or there has been an error during the decrypt operation.
  */
  public byte[] decrypt(ckMechanism mechanism, byte[] decryptdata)
      throws ckException
  {
    byte[] deciphertext;
    if(!m_bValidObject)  {
      throw new ckException(130, "object not initialised.");
    }
    // Refused while a multi-part sign started by signInit is open. The flag is read before
    // locking, so a caller from another thread fails with 144 instead of waiting for the lock.
    if(m_bOperationInProgress) {
      throw new ckException(
          144, "operation already active.");
    }


    m_mutex.lock();

    try
    {
      // Init and the single-part call run under one lock, so another single-part call on this key
      // cannot slip in between them. This path never sets m_bOperationInProgress.
      m_ck.DecryptInit(m_session, mechanism, this);
      deciphertext = m_ck.Decrypt(m_session, decryptdata);
    }
    catch(ckException e)
    {
      m_mutex.unlock();

      throw e;
    }

    m_mutex.unlock();

    return deciphertext;
  }


  /**
  This method signs a single block of data using the private RSA key.
  It initialises the sign operation and signs the data in a single part.
  @param signdata the data to be signed.
  @param mechanism the mechanism to be used for the operation
  @return the signed data.
  @exception ckException if the object is not initialised, an operation is already
  active or there has been an error during the sign operation.
  */
  public byte[] sign(ckMechanism mechanism, byte[] signdata)
      throws ckException
  {
    byte[] sign;

    if(!m_bValidObject)  {
      throw new
          ckException(130, "object not initialised.");
    }

    if(m_bOperationInProgress) {
      throw new ckException(
          144, "operation already active.");
    }

    m_mutex.lock();
    try
    {
      m_ck.SignInit(m_session, mechanism, this);
      sign = m_ck.Sign(m_session, signdata);
    }
    catch(ckException e)
    {
      m_mutex.unlock();

      throw e;
    }

    m_mutex.unlock();

    return sign;
  }

    /**
  Finalises the signing operation started by signInit and releases the lock
  held since then.
  @return the signed data.
  @exception ckException if the underlying reader encounters an error or if no operation
  is currently active.
  */
  public byte[] signFinal()
      throws ckException
  {
    byte[] sign;

    if(!m_bValidObject) {
      if(m_bOperationInProgress) {
        m_mutex.unlock();
      }
      throw new ckException(130, "object not initialised.");
    }

    if(!m_bOperationInProgress) {
      throw new ckException(144, "operation not active.");
    }

    try
    {
      sign = m_ck.SignFinal(m_session);
      // The flag is cleared on success and failure alike, and the lock taken in signInit is
      // released, so a new operation can start.
      m_bOperationInProgress = false;
    }
    catch (ckException e)
    {
      m_bOperationInProgress = false;
      m_mutex.unlock();
      throw e;
    }

    m_mutex.unlock();

    return sign;
  }

  /**
  Initialises a signing operation over one or more blocks of data.
  This method initiates the signing of multiple blocks, i.e. this method should be
  followed by one or more calls to signUpdate to complete the operation. Results are
  then obtained by calling signFinal. The lock stays held until signFinal.
  @param signMech indicates the signing mechanism to be used.
  @exception ckException if there has been an initialisation error
  */
  public void signInit(ckMechanism signMech)
      throws ckException
  {
    if(!m_bValidObject) {
      throw new ckException(130, "object not initialised.");
    }

    if(m_bOperationInProgress) {
      throw new ckException(
          144, "operation already active.");
    }

    // On success the mutex is left locked on purpose: signUpdate keeps it and signFinal releases
    // it. Only a failed init unlocks here.
    m_mutex.lock();

    try
    {
      m_ck.SignInit(m_session, signMech, this);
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
  Updates a signing operation to include one or more blocks of data.
  This method allows multiple blocks to be signed. The signing operation must first be
  initiated by calling signInit. Results are obtained by calling signFinal.
  @param signData the data to be signed.
  @exception ckException if an error occurred
  */
  public void signUpdate(byte[] signData)
      throws ckException
  {
    if(!m_bValidObject) {
      if(m_bOperationInProgress) {
        m_mutex.unlock();
      }
      throw new ckException(130, "object not initialised.");
    }

    if(!m_bOperationInProgress)
    {
      throw new ckException(144, "operation not active.");
    }

    try
    {
      // On success the lock and flag stay set for the next signUpdate or signFinal. A failure ends
      // the operation by clearing the flag and releasing the lock, so a later signFinal reports it
      // as not active.
      m_ck.SignUpdate(m_session, signData);
    }
    catch(ckException e)
    {
      m_bOperationInProgress = false;
      m_mutex.unlock();

      throw e;
    }
  }

  /**
      Unwraps (decrypts) a key, returning the unwrapped key.
      The wrapped key must have been wrapped (encrypted) by the
      public key associated with this object which wrapMech must use to unwrap the
      key.
        @param wrapMech the mechanism to use for the unwrap operation.
        @param iciphertext the wrapped (encrypted) key
        @param template a template containing any attributes required to access/create
      the unwrapped key.
        @return the unwrapped key
        @exception ckException regarding any errors that have occurred.
      */


      public ckKey unwrap(ckMechanism wrapMech, byte[] iciphertext, ckKeyTemplate template) throws ckException
      {
          ckKey key = null;
          if(!m_bValidObject) {
            throw new ckException(130, "object not initialised.");
        }

        if(m_bOperationInProgress) {
            throw new ckException(144, "operation already active."); // can't unwrap with (de)encryption in progress.
        }

          m_mutex.lock();
        try
        {
            int keyhandle = m_ck.UnwrapKey(m_session, wrapMech, this, iciphertext, template);
            // The new wrapper is built from the template's class and key type, so both must be set
            // in the template. Neither is read from the unwrapped object.
            key = m_session.getKeyGenerator().instantiateKey(
                    template.getClassType(), template.getKeyType(), keyhandle);
        }
        catch(ckException e)
        {
            // Unlock before rethrowing, as the unlock after the try is skipped on failure.
            m_mutex.unlock();
            throw e;
        }
        m_mutex.unlock();

        return key;
      }

}
