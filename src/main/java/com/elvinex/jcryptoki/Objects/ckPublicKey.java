package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckPublicKey class represents a PKCS#11 public key.
 The operations here are not supported and are overridden by derived key classes.
 */
public class ckPublicKey extends ckKey  implements Serializable

{
  /**
   This constructor creates a ckPublicKey based on the ckSession created by the new session method.
   It would be usual for the private and public key constructors to be called from within the Key
   generator rather than calling this directly. Anyhow this object is active only within this session.
   @param session the ckSession under which this new object will be created/exist.

  */
  public ckPublicKey(ckSession session)
  {
    // ckKey leaves the class CKO_UNDEFINED, so CKO_PUBLIC_KEY is set once the superclass call
    // returns.
    super(session);
    m_iObjClass = CKO_PUBLIC_KEY;
  }

  /**
   Alternate constructor to allow a ckPublicKey to be created when the native
   object handle for the represented object is already known. This constructor will normally be wrapped by the
   derived classes constructor.
   @param session the session under which this object exists.
   @param handle indicates the native object handle for the represented object.
  */
  public ckPublicKey(ckSession session, int handle)
  {
    // Overrides the CKO_UNDEFINED class that ckKey passes to ckObject for handle-built keys.
    super(session, handle);
    m_iObjClass = CKO_PUBLIC_KEY;
  }

  /**
  Encryption is not supported by this key; derived classes that support it override this method.
  @param mechanism the mechanism to be used for the operation
  @param encryptdata the data to be encrypted.
  @return never returns normally.
  @exception ckException always, as the object does not support encryption.
  */
  public byte[] encrypt(ckMechanism mechanism, byte[] encryptdata)
      throws ckException
  {
    // Each operation in this class throws code 84 at once, before any validity check or locking. A
    // subclass must override a method to support it.
    throw new ckException(84,
                           "The object does not support encryption.");
  }

  /**
  Verification is not supported by this key; derived classes that support it override this method.
  @param mechanism the mechanism to be used for the operation
  @param signed the signed data to be verified.
  @param original the original data to be verified.
  @return never returns normally.
  @exception ckException always, as the object does not support verification.
  */
  public boolean verify(ckMechanism mechanism, byte[] signed, byte[] original)
      throws ckException
  {
    throw new ckException(84,
                           "The object does not support verification.");
  }

  /**
  Finalising a verification operation is not supported by this key.
  @param signed the signed data to be verified.
  @return never returns normally.
  @exception ckException always, as the object does not support verification.
  */
  public boolean verifyFinal(byte[] signed)
      throws ckException
  {
    // verifyInit, verifyUpdate and verifyFinal each throw on their own and keep no in-progress
    // state, so none of them leaves the mutex held.
    throw new ckException(84,
                           "The object does not support verification.");
  }

  /**
  Initialising a verification operation is not supported by this key.
  @param verMech indicates the verification mechanism to be used.
  @exception ckException always, as the object does not support verification.
  */
  public void verifyInit(ckMechanism verMech)
      throws ckException
  {
    throw new ckException(84,
                           "The object does not support verification.");
  }

  /**
  Updating a verification operation is not supported by this key.
  @param verData the data to be verified.
  @exception ckException always, as the object does not support verification.
  */
  public void verifyUpdate(byte[] verData)
      throws ckException
  {
    throw new ckException(84,
                           "The object does not support verification.");
  }

  /**
  Wrapping (i.e. encrypting) a key is not supported by this key; derived classes
  that support it override this method.
  @param keyToWrap the key to wrap
  @param wrapMech the mechanism to use for the wrap operation.
  @return never returns normally.
  @exception ckException always, as the object does not support wrapping.
  */
  public byte[] wrap(ckMechanism wrapMech, ckKey keyToWrap)
      throws ckException
  {
      // keyToWrap and wrapMech are never examined here.
      throw new ckException(84,
                             "The object does not support wrapping."); // only allowed by those that inherit it)
  }

}
