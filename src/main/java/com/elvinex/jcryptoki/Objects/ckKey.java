package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckKey class acts as the base class from which all other key-type classes derive.
            PKCS#11 supports many different key types via a number of mechanisms. Each different 
 mechanism (algorithm) defines how keys of the given type are produced and used as both public and 
 secret keys.	Classes supporting keys must inherit from this class. 
 ckKey inherits from ckObject, the abstract of all PKCS#11 objects.
 */

public class ckKey
extends ckObject
implements Serializable	
{
	/** the class level session reference is set to null by this constructor */
	public ckKey ()
	{
		super();
		this.m_session = null;
	}

	/**
	 This constructor creates a ckKey based on the ckSession created by the new session method.
	 It would be usual for the private and public key constructors to be called from within the Key
	 generator rather than calling this directly. Anyhow this object is active only within this session.
	 @param session the ckSession under which this new object will be created/exist.
	*/
	public ckKey(ckSession session)
	{
		super(session);
	}

	/**
	 Alternate constructor to allow a ckKey to be created when the native object
	 handle for the represented object is already known. This constructor is normally called internally.
	 @param session the session under which this object exists.
	 @param handle indicates the native object handle for the represented object.
	*/
	protected ckKey(ckSession session, int handle)
	{
		// A known handle makes the object valid at once. The object class goes up as
		// CKO_UNDEFINED; ckPrivateKey and ckPublicKey overwrite it after this call returns.
		super(session, handle, ckObjectConstants.CKO_UNDEFINED);
	}

	/** This method clones a ckKey object.
	 This method is used to duplicate an object within another session.
	 ckKey deals with anything in its own class data and then
	 calls its parent to complete the cloning.
	 @param key the new ckKey object.
	 @param dstSession the session holding the cloned object.
	*/
	public void cloneObject(ckKey key, ckSession dstSession)
	{
		//clone ckkey data
	  key.m_iKeyType = this.m_iKeyType;

		//clone parent data
	  super.cloneObject(key, dstSession);
	}

	/**
	 This method copies the key within its session, assigning the given attributes
	 to the new key.
	 @param template contains the attributes that should be assigned to the new object
	 @return the new key
	 @exception ckException if the object is not initialised or a PKCS#11 error occurs
	*/
	public ckObject copy(ckObjectTemplate template)
		throws ckException
	{
		ckKey key = null;
		int keyhandle;

		// A key built by the session-only constructor has no native handle yet and is refused
		// here, before the lock is taken.
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		// The lock covers the native copy and the wrapper creation as one step.
		m_mutex.lock();
		try {
			keyhandle = m_ck.CopyObject(m_session, this, template);
			// The new wrapper takes this key's object class and key type, not any class or type
			// given in the template.
			key = m_session.getKeyGenerator().instantiateKey(m_iObjClass, m_iKeyType, keyhandle);
		}
		catch(ckException e) {
			// The catch releases the lock itself before rethrowing, because the unlock after the
			// try is skipped on that path.
			m_mutex.unlock();

			throw e;
		}
		m_mutex.unlock();

		return key;
	}

	/**
	 This static method takes a CKK type string (e.g. CKK_DES) value and converts it to
	 a corresponding integer.
	 @param keytype the string to convert
	 @return the corresponding integer.
	*/
	public static int getCKKValue(String keytype)
	{
		// Matching ignores case. Unmatched names return -1, which is also the value of
		// CKK_UNDEFINED, so "CKK_UNDEFINED" and an unknown name give the same result. A null
		// argument also gives -1, since equalsIgnoreCase returns false for null.
		int returnval = -1;

		// "CKK_CAST5" and "CKK_CAST128" both yield 24 because the two constants share that value.
		if("CKK_RSA".equalsIgnoreCase(keytype))
			returnval = CKK_RSA;
		else if("CKK_DSA".equalsIgnoreCase(keytype))
			returnval = CKK_DSA;
		else if("CKK_DH".equalsIgnoreCase(keytype))
			returnval = CKK_DH;
		else if("CKK_ECDSA".equalsIgnoreCase(keytype))
			returnval = CKK_ECDSA;
		else if("CKK_KEA".equalsIgnoreCase(keytype))
			returnval = CKK_KEA;
		else if("CKK_GENERIC_SECRET".equalsIgnoreCase(keytype))
			returnval = CKK_GENERIC_SECRET;
		else if("CKK_RC2".equalsIgnoreCase(keytype))
			returnval = CKK_RC2;
		else if("CKK_RC4".equalsIgnoreCase(keytype))
			returnval = CKK_RC4;
		else if("CKK_DES".equalsIgnoreCase(keytype))
			returnval = CKK_DES;
		else if("CKK_DES2".equalsIgnoreCase(keytype))
			returnval = CKK_DES2;
		else if("CKK_DES3".equalsIgnoreCase(keytype))
			returnval = CKK_DES3;
		else if("CKK_CAST".equalsIgnoreCase(keytype))
			returnval = CKK_CAST;
		else if("CKK_CAST3".equalsIgnoreCase(keytype))
			returnval = CKK_CAST3;
		else if("CKK_CAST5".equalsIgnoreCase(keytype))
			returnval = CKK_CAST5;
		else if("CKK_CAST128".equalsIgnoreCase(keytype))
			returnval = CKK_CAST128;
		else if("CKK_RC5".equalsIgnoreCase(keytype))
			returnval = CKK_RC5;
		else if("CKK_IDEA".equalsIgnoreCase(keytype))
			returnval = CKK_IDEA;
		else if("CKK_SKIPJACK".equalsIgnoreCase(keytype))
			returnval = CKK_SKIPJACK;
		else if("CKK_BATON".equalsIgnoreCase(keytype))
			returnval = CKK_BATON;
		else if("CKK_JUNIPER".equalsIgnoreCase(keytype))
			returnval = CKK_JUNIPER;
		else if("CKK_CDMF".equalsIgnoreCase(keytype))
			returnval = CKK_CDMF;
		else if("CKK_UNDEFINED".equalsIgnoreCase(keytype))
			returnval = CKK_UNDEFINED;

		return returnval;
	}

	/**
	 This method returns the key type of the represented object.
	 @return the key type
	 */
	public int getKeyType()
	{
		// Stays -1 unless a subclass constructor or cloneObject sets it.
		return m_iKeyType;
	}

	/** The RSA public/private key types */
	public final static int CKK_RSA = 0;

	/** The DSA public/private key types */
	public final static int CKK_DSA = 1;

	/** The DH public/private key types */
	public final static int CKK_DH = 2;

	/** The ECDSA public/private key types */
	public final static int CKK_ECDSA = 3;

	/** The KEA public/private key types */
	public final static int CKK_KEA = 5;

	/** catchall for any key type */
	public final static int CKK_GENERIC_SECRET = 16;

	/** The RC2 type */
	public final static int CKK_RC2 = 17;

	/** The RC4 type */
	public final static int CKK_RC4 = 18;

	/** The DES type */
	public final static int CKK_DES = 19;

	/** The DES2 type */
	public final static int CKK_DES2 = 20;

	/** The DES3 type */
	public final static int CKK_DES3 = 21;

	/** The CAST type */
	public final static int CKK_CAST = 22;

	/** The CAST3 type */
	public final static int CKK_CAST3 = 23;

	/** The CAST5 type */
	public final static int CKK_CAST5 = 24;

	/** same as above */
	public final static int CKK_CAST128 = 24;

	/** The RC5 type */
	public final static int CKK_RC5 = 25;

	/** The IDEA type */
	public final static int CKK_IDEA = 26;

	/** The SKIPJACK type */
	public final static int CKK_SKIPJACK = 27;

	/** The BATON type */
	public final static int CKK_BATON = 28;

	/** The JUNIPER type */
	public final static int CKK_JUNIPER = 29;

	/** The CDMF type */
	public final static int CKK_CDMF = 30;

	/** This value only gets returned from the creation of an incomplete key */
	public final static int CKK_UNDEFINED = -1;

  /** The key type for this ckKey object */
  protected int m_iKeyType = -1;

  /** Indicates that an operation is in progress for this keys mechanism. */
  protected boolean m_bOperationInProgress = false;
}
