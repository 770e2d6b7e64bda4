package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckCertGenerator;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* This class represents a Certificate object. This is the base class of all certificates. 
*/
public class ckCertificate extends ckObject implements Serializable
{
/**
* Value for the <b>CKA_CERTIFICATE_TYPE</b> attribute.
* Represents an X.509 public key certificate.
*/
   public final static int CKC_X_509		    = 0x00000000;
/**
* Value for the <b>CKA_CERTIFICATE_TYPE</b> attribute.
* Represents an X.509 attribute certificate.
*/
   public final static int CKC_X_509_ATTR_CERT	= 0x00000001;

/**
* Flag value representing an Undefined Certificate Type.
*/
   public final static int CKC_UNDEFINED		= 0xFFFFFFFF;

// internal value which specifies the certificate type.
   private int m_iCertType;

/**
* Package Constructor.
* @param session the ck Session associated with this object.
* @param ObjectHandle the handle to the object in the cryptoki module.
* @param iCertType the type of the certificate.
*/
   protected ckCertificate(ckSession session, int ObjectHandle, int iCertType) 
    {
        // The third argument is fixed at 1 for every certificate.
        super(session, ObjectHandle, 1);

        m_iCertType = iCertType;
    }

/**
* Utility method used to copy or clone this certificate object to a
* target certificate object.
* @param target the target certificate to copy or clone this certificate to.
* @param session the Session containing the target certificate.
*/
    public void cloneObject(ckCertificate target, ckSession session) 
    {
        target.m_iCertType = m_iCertType;
        super.cloneObject(target, session);
    }

/**
* Copies this certificate to a new certificate object with the attributes specified
* in the given template.
* @param template the new object's template.
* @return the new certificate object.
* @exception ckException if the certificate cannot be copied.
*/
    public ckObject copy(ckObjectTemplate template) throws ckException 
	 {
        // An uninitialised object is rejected before the lock is taken, so this path needs no
        // unlock.
        if (!m_bValidObject)
            throw new ckException("Object not initialised.");

        // The lock is released on both paths: in the catch before rethrowing, and after the try on
        // success.
        m_mutex.lock();
        ckCertificate newCert;
        try
        {
            ckCertGenerator certGen = m_session.getCertGenerator();
            int newhandle = m_ck.CopyObject(m_session, this, template);
            // The new handle is wrapped with this certificate's type, so the copy keeps the same
            // Java class whatever the template holds.
            newCert = certGen.instantiateCertificate(m_iCertType, newhandle);
        }
        catch(ckException cke)
        {
            m_mutex.unlock();
            throw cke;
        }

        m_mutex.unlock();
        return newCert;
    }

/**
* Returns the integer value representing a certificate type.
* @param ckTypeName the certificate type name.
* @return the integer value representing a certificate type.
*/
    public static int getCKCValue(String ckTypeName)
    {
        // Names match case-insensitively; a null or unknown name gives CKC_UNDEFINED, which is -1
        // as an int.
        if ( "CKC_X_509".equalsIgnoreCase(ckTypeName) )
            return CKC_X_509;
        else
        if ( "CKC_X_509_ATTR_CERT".equalsIgnoreCase(ckTypeName) )
            return CKC_X_509_ATTR_CERT;
        else
        if ( "CKC_UNDEFINED".equalsIgnoreCase(ckTypeName) )
            return CKC_UNDEFINED;
        else
            return CKC_UNDEFINED;
    }

/**
* Returns the integer value representing the type of certificate.
* @return the integer value representing the type of certificate.
*/
    public int getCertType()
    {
        // Returns the value given to the constructor, which is never checked against the CKC_
        // constants.
        return m_iCertType;
    }
}
