package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* This class represents a DSA Private Key.
*/
public class ckDSAPrivateKey extends ckPrivateKey implements Serializable
{
/**
* Constructor for ckDSAPrivateKey
* @param session the ck Session associated with this object.
*/
    public ckDSAPrivateKey(ckSession session) 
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
    public ckDSAPrivateKey(ckSession session, int ObjectHandle) 
    {
        super(session, ObjectHandle);

        // CKK_DSA
        m_iKeyType = 1;
    }


/**
* Signs the data with a DSA Private Key.
* @param signingMechanism the signing mechanism.
* @param data the data.
* @return the signed data.
* @exception ckException if the data cannot be signed.
*/
    public byte[] sign(ckMechanism signingMechanism, byte[] data) throws ckException 
    {
        byte[] signedData = null;
        // Checked before locking, so a rejected call never touches the mutex; error code 130.
        if (!m_bValidObject)
            throw new ckException(130, "object not initialised.");

        // The mutex is held across SignInit and Sign, so another locked call on this object cannot
        // run between the two steps.
        m_mutex.lock();
        try
        {
            m_ck.SignInit(m_session, signingMechanism, this);

            signedData = m_ck.Sign(m_session, data);
        }
        catch(ckException cke)
        {
            // Released before rethrowing so a failed sign leaves the object usable.
            m_mutex.unlock();
            throw cke;
        }

        m_mutex.unlock();

        return signedData;
    }
}
