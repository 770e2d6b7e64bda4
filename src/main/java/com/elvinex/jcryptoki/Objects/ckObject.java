package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.NativeCryptoki;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jcryptoki.util.thread.Mutex;

import java.io.Serializable;

/**
 The ckObject class acts as the abstract base class from which all other PKCS#11 classes derive.
            Classes modelling PKCS#11 objects must inherit from this class. This class holds
 the information which describes the object, i.e. a reference to the session the 
 object exists under and the low level handle of the object.
 */
public abstract class ckObject
implements Serializable, ckObjectConstants
{
	/**
	 * The default constructor simply initializes the members
	*/
	public ckObject ()
	{
		// Leaves the object invalid with no session or native interface. The validity checks in
		// destroy, getAttributes, setAttributes, size, handle and getObjectClass reject it.
		m_iObjectHandle = 0;
		m_bValidObject = false;
		m_iObjClass = ckObjectConstants.CKO_UNDEFINED;
		m_session = null;
		m_ck = null;
	}

	/**
	 * This constructor creates a ckObject based on the ckSession created by the new session method.
	 * This is the same basic concept from within the object standpoint as C_CreateObject
	 * method is from the C PKCS#11 standpoint.
	 * Anyhow, this crates a ckObject that  represents a PKCS11 object. This object is only active under the ckSession passed as the argument
	 * NB. This constructor will only be called through derived class constructor as this class is abstract
	 * @param session the ckSession under which the new object is to be created/exist.

	*/
	public ckObject(ckSession session)
	{
		// The handle stays 0 and the object invalid, so the checked methods throw until something
		// marks it valid.
		m_iObjectHandle = 0;
		m_bValidObject = false;
		m_iObjClass = ckObjectConstants.CKO_UNDEFINED;
		this.m_session = session;
		// The session must be non-null, since its native interface is read here. m_ck always comes
		// from the same session as m_session.
		this.m_ck = m_session.getNativeCryptoki();
	}

	/**
	 * Alternate constructor to allow a ckObject to be created when the native object handle for the represented object is already known.
	 * This constructor is normally called internally.
	 * NB. This constructor is intended to be wrapped by derived class constructors as this class is abstract.
	 * @param session the session under which this object exists.
	 * @param handle indicates the native object handle for the represented object.
	 * @param iObjClass the object class that the instantiated object must be.

	*/
	protected ckObject(ckSession session, int handle, int iObjClass)
	{
		m_iObjectHandle = handle;
		m_bValidObject = true; // a known native handle makes the object valid
		m_iObjClass = iObjClass;
		this.m_session = session;
		this.m_ck = m_session.getNativeCryptoki();
	}

	/**
	 * This method clones a ckObject object.
	 * This method is used to duplicate an object within another session.
	 * NB. this method simply deals with anything in its own class data and doesn't actually 
	 * instantiate ckObject.
	 * @param obj the new ckObject object.
	 * @param dstSession the session holding the cloned object.
	*/
	public void cloneObject(ckObject obj, ckSession dstSession)
	{
		// Only fields are copied. The clone refers to the same native handle, and no new PKCS#11
		// object is created.
		obj.m_iObjectHandle = this.m_iObjectHandle;
		obj.m_bValidObject = this.m_bValidObject;
		obj.m_iObjClass = this.m_iObjClass;
		obj.m_session = dstSession;
		obj.m_ck = dstSession.getNativeCryptoki();
	}

	/**
	 * This method copies the object, assigning the given attributes to the new object.
	 * @param template contains the attributes that should be assigned to the new object
	*/
	public abstract ckObject copy(ckObjectTemplate template)
		throws ckException;

	/**
	 * This method destroys the native Crypto Ki object represented by this instance.
	 * @exception ckException when the object being destroyed is not initialized
	 * or other PKCS#11 errors
	*/
	public void destroy()
		throws ckException
	{
		// Checked before locking, so an invalid object throws without touching the mutex.
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		// Each native call in this class runs under the object's mutex. On failure the catch
		// unlocks before rethrowing, because the unlock after the try is skipped then.
		m_mutex.lock();

		try {
			m_ck.DestroyObject(m_session, this);
		}
		catch(ckException e) {
			m_mutex.unlock();

			throw e;
		}

		m_mutex.unlock();
	}

	/**
	 * This method retrieves the attributes of this object and returns them
	 * in the object passed as the argument.
	 * @param attrib an initialized ckObjectTemplate object that will hold the
	 * attributes.
	*/
	public void getAttributes(ckObjectTemplate attrib)
		throws ckException
	{
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		m_mutex.lock();

		try {
			// The template passed in is filled in place; nothing is returned.
			m_ck.GetAttributeValue(m_session, this, attrib);
		}
		catch(ckException e) {
			m_mutex.unlock();

			throw e;
		}

		m_mutex.unlock();
	}

	/**
	 * This method takes a CKO type string (e.g. CKO_VENDOR_DEFINED) value and converts it to
	 * a corresponding integer.
	 * @param objclass the string to convert
	 * @return the corresponding integer.
	*/
	public static int getClassValue(String objclass)
	{
		// Matching ignores case, and unknown names return -1, the value of CKO_UNDEFINED. A null
		// argument throws NullPointerException, because the method is called on it.
		int returnval = -1;

		if(objclass.equalsIgnoreCase("CKO_DATA"))
		{
			returnval = ckObjectConstants.CKO_DATA;
		}
		else if(objclass.equalsIgnoreCase("CKO_CERTIFICATE"))
		{
			returnval = ckObjectConstants.CKO_CERTIFICATE;
		}
		else if(objclass.equalsIgnoreCase("CKO_PUBLIC_KEY"))
		{
			returnval = ckObjectConstants.CKO_PUBLIC_KEY;
		}
		else if(objclass.equalsIgnoreCase("CKO_PRIVATE_KEY"))
		{
			returnval = ckObjectConstants.CKO_PRIVATE_KEY;
		}
		else if(objclass.equalsIgnoreCase("CKO_SECRET_KEY"))
		{
			returnval = ckObjectConstants.CKO_SECRET_KEY;
		}
		else if(objclass.equalsIgnoreCase("CKO_VENDOR_DEFINED"))
		{
			returnval = ckObjectConstants.CKO_VENDOR_DEFINED;
		}

		return returnval;
	}

	/**
	 * This method returns the objects class.
	 * @return the class of the object.
	 * @exception ckException if the object is not initialized
	 */
	public int getObjectClass()
		throws ckException
	{
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		// The class is read from the field, not queried from the token.
		return m_iObjClass;
	}

	/** returns the session of this ckObject
		@return the session the object is instantiated with
	*/
	public ckSession getSession()
	{
		return m_session;
	}

	/**
	 * This method returns the objects native handle.
	 * Normally this method would just be used internally.
	 * @return the handle of the object
	 * @exception ckException it the object is not initialized.
	*/
	public int handle()
		throws ckException
	{
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		return m_iObjectHandle;
	}

	/**
	 * This method sets one or more of the attributes of the object.
	 * @param attrib an initialized derivative of ckObjectTemplate
	 * @exception ckException if the object or the template are not initialized.
	*/
	public void setAttributes(ckObjectTemplate attrib)
		throws ckException
	{
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		m_mutex.lock();

		try {
			m_ck.SetAttributeValue(m_session, this, attrib);
		}
		catch(ckException e) {
			m_mutex.unlock();

			throw e;
		}

		m_mutex.unlock();
	}

	/**
	 * This method replaces the current session with the supplied one.
	 * @param s the new session that this object is associated with.
	*/
	public void setSession(ckSession s)
	{
		// Session and native interface are swapped together under the lock, so an operation
		// holding the lock sees a matching pair. Validity and handle are left unchanged.
		m_mutex.lock();

		this.m_ck = s.getNativeCryptoki();
		this.m_session = s;

		m_mutex.unlock();
	}

	/**
	 * This method returns the size, in bytes, of the object.
	 * @return the size of the object
	 * @exception ckException if the object is not initialized or if the underlying Crypto Ki returns
	 * an error
	*/
	public int size()
		throws ckException
	{
		if(!m_bValidObject) {
			throw new ckException("Object not initialised.");
		}

		int objsize = 0;

		m_mutex.lock();

		try {
			objsize = m_ck.GetObjectSize(m_session, this);
		}
		catch(ckException e) {
			m_mutex.unlock();

			throw e;
		}

		m_mutex.unlock();

		return objsize;
	}

  /** the native handle for the object */
  protected int m_iObjectHandle;

  /** indicates whether the object has been properly initialized*/
  protected boolean m_bValidObject;

	/** class of the underlying object (one of CKO_*)*/
	protected int m_iObjClass;

  /** the session that this object is associated with */
  protected ckSession m_session;

	/** mutex for synchronized operations */
  protected Mutex m_mutex = new Mutex();

	/** reference to native interface object */
	protected NativeCryptoki m_ck;
}
