package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* This class represents a DSA Public Key.
*/
public class ckDSAPublicKey extends ckPublicKey implements Serializable
{
/**
* Constructor for ckDSAPublicKey
* @param session the ck Session associated with this object.
*/
    public ckDSAPublicKey(ckSession session) 
    {
        super(session);

        // CKK_DSA
        m_iKeyType = 1;
    }

/**
* Package Constructor.
* @param session the ck Session associated with this object.
* @param ObjectHandle the handle to the object in the cryptoki module.
*/
    public ckDSAPublicKey(ckSession session, int ObjectHandle) 
    {
        super(session, ObjectHandle);

        // CKK_DSA
        m_iKeyType = 1;
    }

/**
* Verifies a signature with a DSA Public Key.
* @param verifyingMechanism the verifying mechanism.
* @param data the data.
* @param signature the signed data.
* @return <pre>true</pre> if successful, else <pre>false</pre>.
* @exception ckException if the data cannot be verified.
*/
    public boolean verify(ckMechanism verifyingMechanism, byte[] data, byte[] signature) throws ckException 
    {
        boolean b;
        // Checked before locking, so a rejected call never touches the mutex; error code 130.
        if (!m_bValidObject)
            throw new ckException(130, "object not initialised.");

        // The mutex is held across VerifyInit and Verify, so another locked call on this object
        // cannot run between the two steps.
        m_mutex.lock();

        try
        {
            m_ck.VerifyInit(m_session, verifyingMechanism, this);

            b = m_ck.Verify(m_session, data, signature);
        }
        catch(ckException cke)
        {
            // Released before rethrowing so a failed verify does not leave the object locked.
            m_mutex.unlock();
            throw cke;
        }

        m_mutex.unlock();

        return b;
    }
}
