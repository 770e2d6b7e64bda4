package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* This class represents a data object.
*/
public class ckData extends ckObject implements Serializable
{
/**
* Constructor for ckData.
* @param session the ck Session associated with this object.
* @param ObjectHandle the handle to the object in the cryptoki module.
*/
    public ckData(ckSession session, int ObjectHandle) 
    {
        // The third argument is fixed at 0 for data objects, where certificates pass 1.
        super(session, ObjectHandle, 0);
    }

/**
* Utility method used to copy or clone this data object to a
* target data object.
* @param target the target data object to copy or clone this data object to.
* @param session the Session containing the target data object.
*/
    public void cloneObject(ckData target, ckSession session) 
    {
        super.cloneObject(target, session);
    }

/**
* Copies this data object to a new data object with the attributes specified
* in the given template.
* @param template the new data object's template.
* @return the new data object.
* @exception ckException if the data object cannot be copied.
*/
    public ckObject copy(ckObjectTemplate template) throws ckException 
    {
        // Rejected before the lock is taken, so this path needs no unlock.
        if (!m_bValidObject)
            throw new ckException("Object not initialised.");

        // The lock is released on both paths: in the catch before rethrowing, and after the try on
        // success.
        m_mutex.lock();
        ckData newData;
        try
        {
            int newhandle = m_ck.CopyObject(m_session, this, template);
            // The new handle is wrapped by the session's data generator rather than by copying
            // this instance.
            newData = m_session.getDataGenerator().instantiateDataObject(newhandle);
        }
        catch(ckException cke)
        {
            m_mutex.unlock();
            throw cke;
        }

        m_mutex.unlock();
        return newData;
    }
}
