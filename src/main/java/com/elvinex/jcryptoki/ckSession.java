package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Query.ckSessionInfo;
import com.elvinex.jcryptoki.Templates.ckCertificateTemplate;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;

import java.io.Serializable;

/**
 * Session object representing a connection to a token.
 *
 */
public class ckSession implements Serializable
{
	/** Security Officer user type */
	public static final int CKU_SO = 0;
	/** Normal user type */
	public static final int CKU_USER = 1;

	private int m_slotID;
	private int m_session;
	private boolean findInProgress = false;
	private int resultOfLastFind = 0;
	private NativeCryptoki m_ck;
	ckSessionInfo m_sessionInfo;

	int m_objectClass;
	int m_keyType;
	int m_certificateType;

	boolean m_isLoggedIn;

	public ckSession(int iSlotId, ckSessionFlags sf,NativeCryptoki ck)
		throws ckException
	{
		m_ck = ck;
		m_slotID = iSlotId;
  		// The native session is opened in the constructor, so a failure here means no ckSession
  		// object exists.
  		m_session = m_ck.OpenSession(m_slotID, sf);
		m_isLoggedIn = false;
	}

	/**
	 * Close session
	 *
	 * @throws ckException Exception
	 */
	public void close()
		throws ckException
	{
		m_ck.CloseSession( this );
	}

	private ckObject createCertificate( int objHandle )
		throws ckException
	{
		ckObject ckObj = null;
		int certType =  m_certificateType;
		ckCertGenerator certGen = getCertGenerator();
		// -1 means findInit got no certificate type from its template, so the type is read from
		// the token for this handle.
		if( certType == -1 )
		{
			ckCertificateTemplate cTempl = new ckCertificateTemplate();
			// This puts the certificate-type attribute in the template so GetAttributeValue fills
			// it in.
			cTempl.addCertificateType(0);
			m_ck.GetAttributeValue( this, objHandle, cTempl );
			certType = cTempl.getCertificateType();
		}
		ckObj = certGen.instantiateCertificate( certType, objHandle );
		return ckObj;
	}

	private ckObject createDataObject( int objHandle )
	{
		return getDataGenerator().instantiateDataObject( objHandle );
	}

	private ckObject createKey( int objHandle, int objClass )
		throws ckException
	{
		ckObject ckKey = null;
		int kType = m_keyType;
		ckKeyGenerator keyGen = getKeyGenerator();
		// -1 means findInit got no key type from its template. Otherwise the template's key type
		// is used for every key this find returns, without asking the token.
		if( kType == -1 )
		{
			ckKeyTemplate kTempl = new ckKeyTemplate();
			kTempl.addKeyType( 0 );
			m_ck.GetAttributeValue( this, objHandle, kTempl );
			kType = kTempl.getKeyType();
		}
		ckKey = keyGen.instantiateKey(objClass, kType, objHandle );
		return ckKey;
	}

	/**
	 * Terminate a find operation
	 *
	 * @throws ckException Exception
	 */
	public void findFinal()
		throws ckException
	{
		// The flag is cleared before the native call, so it reads false even if FindObjectsFinal
		// throws.
		findInProgress = false;
		m_ck.FindObjectsFinal( this );
	}

	/**
	 * Init a find operation. The given object template matches one ore more
	 * objects found by sucessive calls to <code>findNext</code> until
	 * <code>findFinal</code> is called.
	 *
	 * @param templ The object template that all returned objects must match.
	 * @throws ckException Exception
	 */
	public void findInit(ckObjectTemplate templ)
		throws ckException
	{
		// The caches are reset before FindObjectsInit. If that call throws, they stay at -1 and
		// the flag stays as it was.
		m_objectClass = -1;
		m_keyType = -1;
		m_certificateType = -1;
		m_ck.FindObjectsInit(this, templ);

		// Each lookup is tried on its own. A template that is not a ckKeyTemplate or
		// ckCertificateTemplate, or that lacks the attribute, leaves that cache at -1, which makes
		// later results query the token.
		try { m_objectClass = templ.getClassType(); }
		catch( NullPointerException ne1 ) { }
		catch( ClassCastException ne2 ) { }
		
		try {m_keyType = ((ckKeyTemplate)templ).getKeyType(); }
		catch( NullPointerException ne1 ) { }
		catch( ClassCastException ne2 ) { }
		
		try { m_certificateType = ((ckCertificateTemplate)templ).getCertificateType(); }
		catch( NullPointerException ne1 ) { }
		catch( ClassCastException ne2 ) { }

		// This is set only once FindObjectsInit and the cache setup have completed.
		findInProgress = true;
	}

	/**
	 *  Find the next object. You must call <code>findInit</code> once to
	 *  initiate the find operation. Then you may call <code>findNext</code>
	 *  one or several times to find matching objects. When you have finished
	 *  the search you should call <code>findFinal</code>.
	 *
	 * @return An instantiated object
	 * @throws ckException Exception
	 */
	public ckObject findNext()
		throws ckException
	{
		return findNext(1);
	}

	/**
	 *  Find the next object. You must call <code>findInit</code> once to
	 *  initiate the find operation. Then you may call <code>findNext</code>
	 *  one or several times to find matching objects. When you have finished
	 *  the search you should call <code>findFinal</code>.
	 *
	 * @param maxObjectCount The maximum number of objects to find
	 * @return The first found object instantiated, or null if none was returned.
	 * @throws ckException Exception
	 */
	public ckObject findNext(int maxObjectCount)
		throws ckException
	{
		int[] iaObjectHandles = m_ck.FindObjects( this, maxObjectCount );
		// A null result leaves resultOfLastFind at the count from the previous call.
		if (iaObjectHandles == null)
		{
			return null;
		}
		else
		{
			// The count covers every handle returned, but only the first one is instantiated; the
			// rest are dropped.
			resultOfLastFind = iaObjectHandles.length;
			int objClass = retrieveClass(iaObjectHandles[0]);
			switch( objClass ) {
				case 0: return createDataObject( iaObjectHandles[0] );
				case 1: return createCertificate( iaObjectHandles[0] );
				case 2:
				case 3:
				case 4: return createKey( iaObjectHandles[0], objClass );
				// An unrecognised class falls back to a data object rather than failing.
				default: return createDataObject( iaObjectHandles[0] );
			}
		}
	}

	/**
	 * Generates random bytes that can be used for security.
	 * @param seedLength The number of bytes to generate.
	 * @throws ckException Exception
	 * @return The random bytes generated
	 */
	public byte[] generateRandom(int seedLength)
		throws ckException
	{
		return m_ck.GenerateRandom( this, seedLength);
	}

	/**
	 * Get the certificate generator
	 * @return A ckCertGenerator instance.
	 */
	public ckCertGenerator getCertGenerator() {
		// Each getter below returns a new generator bound to this session; none of them is cached.
		return new ckCertGenerator( this );
	}
	
	/**
	 * Get the data object generator
	 * @return A ckDataGenerator instance.
	 */
	public ckDataGenerator getDataGenerator() {
		return new ckDataGenerator( this );
	}	

	/**
	 * Get the digest object
	 * @return A ckDigestor instance
	 * @throws ckException Exception
	 */
	public ckDigestor getDigestor() throws ckException {
		return new ckDigestor( this );
	}

	/**
	 * Get the key generator
	 * @return A ckKeyGenerator instance
	 */
	public ckKeyGenerator getKeyGenerator() {
		return new ckKeyGenerator( this );
	}

	public NativeCryptoki getNativeCryptoki()
	{
		return m_ck;
	}

	/**
	 * Get the the number of found objects from the last invokken of
	 * <code>findNext</code>.
	 *
	 * @return The number of object handles returned by the last find.
	 */
	public int getNumberOfFoundObjects()
	{
		// This is the number of handles returned by the last findNext, not a count of matches
		// still left on the token.
		return getRemainingObjectCount();
	}

	/**
	 * Get the object generator
	 * @return A ckObjectGenerator instance
	 */
	public ckObjectGenerator getObjectGenerator() {
		return new ckObjectGenerator( this );
	}

	/**
	 * Return the number of object handles returned by the last find.
	 *
	 * @return a number of objects.
	 */
	public int getRemainingObjectCount()
	{
		return resultOfLastFind;
	}

	/**
	 * Get session information such as its state and device errors. Refer to 
	 * PKCS #11 plug-in documentation for details about the session information
	 * returned.
	 * @throws ckException Exception
	 * @return Session information
	 */
	public ckSessionInfo getSessionInfo()
		throws ckException
	{
		// The result is cached for toString, which reports "not yet queried" until this has run
		// once.
		m_sessionInfo = m_ck.GetSessionInfo(this);
		return m_sessionInfo;
	}
	
	public int getSlotID() {
		return m_slotID;
	}

	/**
	 * Get the session handle returned by C_OpenSession.
	 * @return Value
	 */
	public int handle()
	{
		return m_session;
	}

	/**
	 * Initialize the PIN.
	 *
	 * @param pin  The pin
	 * @throws ckException Exception
	 */
	public void initPIN(String pin)
		throws ckException
	{
		m_ck.InitPIN(this, pin);
	}

	/**
	 * Return if the find operation is in progress.
	 * @return status of find operation
	 */
	public boolean isFindInProgress()
	{
	    return findInProgress;
	}

	/**
	 * Return if the user is logged in.
	 * @return If the user is logged in.
	 */
	public boolean isLoggedIn()
	{
		return m_isLoggedIn;
	}

	/**
	 *  Log into the token.
	 *
	 *  @param iUserType Must be either CKU_USER or CKU_SO
	 *  @param sPin The user or security officer password.
	 *  @throws ckException Exception
	 */
	public void login(int iUserType, String sPin)
		throws ckException
	{
		m_ck.Login( this, iUserType, sPin);
		// The flag is set only after Login returns. If the session-info refresh then throws, it
		// stays true.
		m_isLoggedIn = true;
		getSessionInfo();
	}

	/**
	 *  Logout.
	 *
	 * @throws ckException Exception
	 */
	public void logout()
		throws ckException
	{
		m_ck.Logout(this);
		// The flag is cleared only after Logout returns without an exception.
		m_isLoggedIn = false;
		getSessionInfo();
	}

	public int retrieveClass(int objHandle)
		throws ckException
	{
		// The class cached by findInit takes precedence. The token is only queried when the find
		// template gave no class.
		int objClass = m_objectClass;
		if( objClass == -1 )
		{
			ckObjectTemplate cTempl = new ckObjectTemplate();
			// This puts the class attribute in the template so GetAttributeValue fills it in.
			cTempl.addClass(-1);
			m_ck.GetAttributeValue( this, objHandle, cTempl );
			objClass = cTempl.getClassType();
		}
		return objClass;
	}

	/**
	 * Seed the random number generator.
	 * @param seed Seed data.
	 * @throws ckException Exception
	 */
	public void seedRandom(byte[] seed )
		throws ckException
	{
		m_ck.SeedRandom( this, seed );
	}

	/**
	 * Set/Modify the normal user pin.
	 *
	 * @param oldPin The old pin
	 * @param newPin The new pin
	 * @throws ckException Exception
	 */
	public void setPIN( String oldPin, String newPin )
		throws ckException
	{
		m_ck.SetPIN( this, oldPin, newPin );
	}

	public String toString()
	{
		return new StringBuffer("ckSession[id=").append(m_session)
			.append(", slot=").append(m_slotID).append(",state=")
			.append(m_sessionInfo != null ? m_sessionInfo.state().toString() : "not yet queried")
			.append("]").toString();
		}
}
