package com.elvinex.pkcs11.provider.session;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Query.ckSessionState;
import com.elvinex.jcryptoki.ckCryptoki;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jcryptoki.ckSlot;
import com.elvinex.jcryptoki.ckToken;
import com.elvinex.pkcs11.exception.AlreadyLoggedInException;
import com.elvinex.pkcs11.exception.BlockedPINException;
import com.elvinex.pkcs11.exception.IncorrectPINException;
import com.elvinex.pkcs11.exception.InvalidLengthPINException;
import com.elvinex.pkcs11.exception.InvalidPINException;
import com.elvinex.pkcs11.exception.NotLoggedInException;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.capability.ReaderCapabilities;
import com.elvinex.pkcs11.provider.capability.TokenCapabilities;
import com.elvinex.pkcs11.provider.dataprovider.CertificateProvider;
import com.elvinex.pkcs11.provider.dataprovider.DataProvider;
import com.elvinex.pkcs11.provider.dataprovider.KeyProvider;
import com.elvinex.pkcs11.provider.dataprovider.SecretKeyProvider;

/**
 * The class pkcs11Session is a wrapper the which
 * provides application access to all the underlying PKCS11 functionality.
 * 
 */
public class pkcs11Session {
    
    /**
     * Values for the pinType and soFlag parameters; login maps SO_PIN to login type 0 and USER_PIN
     * to 1.
     */
    public static final boolean USER_PIN = false;
    public static final boolean SO_PIN = true;
    
    private String               driverDll = null;
    private int                  slotIndex = 0;

    private ckCryptoki           cryptoki;
    private ckSlot[]             slots;
    private ckToken              token;
    private ckSession            session;

    private int                  loginType;
    private boolean              loginRequired;
    /**
     * Set only when login actually calls the token, and cleared by logout.
     */
    private boolean              loggedIn = false;
    private boolean              sessionOpen = false;
    /**
     * Last PIN used for a real login, kept so clone and reconnect can log in again; logout
     * overwrites its characters with zeros and drops the array.
     */
    private char[]               pin;

    // read/write serial session flags
    private static final ckSessionFlags  sessionFlags =
                               new ckSessionFlags(6);
                
    ReaderCapabilities  readerCapabilities;
    /**
     * Serial of the token in the selected slot; reconnect compares against it to detect a
     * different token.
     */
    private String               serialNumber;
    
    
    /**
     * @param cki the CryptoKi library to use.
     * @param slot the index into the CryptoKi slotArray.
     * @throws PKCS11Exception
     * @throws ArrayIndexOutOfBoundsException
     */
    public pkcs11Session(ckCryptoki cki, int slot) 
    	throws PKCS11Exception, ArrayIndexOutOfBoundsException
	{
	    // Stays true until openSession reads the session state.
	    this.loginRequired = true;
	    this.cryptoki = cki;
	    // The library name is kept so reconnect can load the same library again.
	    this.driverDll = cryptoki.getLibraryName();
	    
	    selectSlot(slot);
	}

    public pkcs11Session(String driverDll, int slot) 
    	throws PKCS11Exception
	{
	    this.loginRequired = true;
	    this.driverDll = driverDll;
	    
	    try {
		    cryptoki = new ckCryptoki(driverDll, true);
	    } catch (ckException ck) {
	    	throw PKCS11Exception.getTypedException(ck);
	    }


	    selectSlot(slot);
	}

    /**
     * This is not Object.finalize, so the garbage collector never calls it; it must be invoked
     * explicitly to finalize the CryptoKi library.
     */
    public void Finalize() throws PKCS11Exception {
    	if (cryptoki != null) {
    		try {
				cryptoki.Finalize();
			} catch (ckException ck) {
				throw PKCS11Exception.getTypedException(ck);
			}
    	}
    }
    
    /**
     * Changes the password (PIN) for the user. If a user is already logged in, they
     * will be logged out and then back in to do the change.
     * 
     * @param oldPin the old user password.
     * @param newPin the new user password.
     * @throws PKCS11Exception
     */
    public void changePIN(String oldPin, String newPin)
    	throws PKCS11Exception
    {
    	changePIN(USER_PIN, oldPin, newPin);
    }

    /**
     * Changes the password (PIN) for the user. If a user is already logged in, they
     * will be logged out and then back in to do the change.
     * 
     * @param pinType USER_PIN or SO_PIN
     * @param oldPin the old user password.
     * @param newPin the new user password.
     * @throws PKCS11Exception
     */
    public void changePIN(boolean pinType, String oldPin, String newPin)
    	throws PKCS11Exception
    {
    	try {
    		// Any current login is ended first. The new login uses oldPin. When the session state
    		// already grants user functions, a user login makes no call and setPIN runs without a
    		// new login.
    		if (isLoggedIn()) {
    			logout();
    		}
    		login(oldPin, pinType);
    		session.setPIN(oldPin, newPin);
    		pin = (newPin != null) ? newPin.toCharArray() : null;
        } catch (ckException ck) {
        	throw PKCS11Exception.getTypedException(ck);
    	}
    }

    public Object clone() throws CloneNotSupportedException
    {
    	try {
	    	// The copy shares this CryptoKi instance and slot index but opens its own session.
	    	pkcs11Session newSession = new pkcs11Session(this.cryptoki, this.slotIndex);
            newSession.openSession();
            if (newSession.requiresLogin()) {
                // The stored PIN is reused as a user login, even if this session logged in as SO.
                newSession.login(pin != null ? new String(pin) : null, USER_PIN);
    		}
			    
            return newSession;
		} catch (PKCS11Exception pe) {
			// On failure the stack trace is printed and null is returned instead of an exception.
			pe.printStackTrace();
		}
		return null;
    }

    /**
     * Close an open session.
     * 
     * @throws PKCS11Exception
     */
    public void close()
    throws PKCS11Exception
    {
        // Logout comes before closing so the token logout runs while the session is still open.
        logout();
        closeSession();
    }
    /**
     * Close an open session.
     */
    public void closeSession()
    {
        if (sessionOpen) {
            try {
                // If close fails the error is only printed and sessionOpen stays true.
                session.close();
                sessionOpen = false;
            } catch (ckException ck) {
                ck.printStackTrace();
            }
        }
    }
    /**
     * Create and load a CertificateProvider from the token.
     * certificate data. 
     * @return a CertificateProvider with certificate data from the token.
     */
    public CertificateProvider getCertProvider()
    {
        // This provider is built from the wrapper itself; the other providers get the raw session,
        // which is null until a session is opened.
        CertificateProvider provider =
            new CertificateProvider(this);
        
        // A failed refresh is ignored, so the returned provider may hold no data; the other
        // provider getters behave the same way.
        try {
            provider.refresh();
        } catch (PKCS11Exception pe) {
        }
        return provider;
    }
    
    /**
     * return CertificateProvider for requested data.
     * @return CertificateProvider
     */
    public CertificateProvider getCertificateProvider()
    {
        return getCertProvider();
    }
    /**
     * Create and load a DataProvider from the token.
     * @return a DataProvider with CKO_DATA certificate data from the token.
     */
    public DataProvider getDataProvider()
    {
        DataProvider provider =
            new DataProvider(session);

        try {
            provider.refresh();
        } catch (PKCS11Exception pe) {
        }
        return provider;
    }
    /**
     * @return the name of the CryptoKi driver DLL associated with
     * this <code>pkcs11Session.<code>
     * @see ckCryptoki
     */
    public String getDriverDLL()
    {
        return driverDll;
    }
    /**
     * Create and load a KeyProvider from the token.
     * @return a KeyProvider with private key data from the token.
     */
    public KeyProvider getKeyProvider()
    {
        KeyProvider provider =
            new KeyProvider(session);
        
        try {
            provider.refresh();
        } catch (PKCS11Exception pe) {
        }
        return provider;
    }
    /**
     * @return the capabilities of the requested tokne
     * associated with this <code>pkcs11Session.</code>
     * @see ReaderCapabilities
     */
    public ReaderCapabilities getReaderCapabilities()
    {
        return readerCapabilities;
    }
    /**
     * Create and load a SecretKeyProvider from the token.
     * @return a SecretKeyProvider with CKO_SECRET_KEY data from the token.
     */
    public SecretKeyProvider getSecretKeyProvider()
    {
        SecretKeyProvider provider = new SecretKeyProvider(session);
        try {
            provider.refresh();
        } catch (PKCS11Exception pe) {
        }
        return provider;
    }

    /**
     * @return the <code>slotIndex</code> associated with
     * this <code>pkcs11Session.</code>
     * @see ckSlot
     */
    public int getSlotIndex()
    {
        return slotIndex;
    }
    /**
     * @return the capabilities of the requested tokne
     * associated with this <code>pkcs11Session.</code>
     * @see TokenCapabilities
     */
    public TokenCapabilities getTokenCapabilities()
    {
        return new TokenCapabilities(this);
    }
    /**
     * @return the <code>ckCryptoki</code> object associated with
     * this <code>pkcs11Session.</code>
     * @see ckCryptoki
     */
    public ckCryptoki getckCryptoki()
    {
        return cryptoki;
    }
    /**
     * @return the <code>ckSession</code> object associated with
     * this <code>pkcs11Session.</code>
     * @see ckSession
     */
    public ckSession getckSession()
    {
        return session;
    }
    /**
     * @return the <code>ckToken</code> object associated with
     * this <code>pkcs11Session.</code>
     * @see ckToken
     */
    public ckToken getckToken()
    {
        return token;
    }
    /**
     * @return a boolean value true if this <code>pkcs11Session.</code>
     * currently has an open session, or false if not.
     */
    public boolean hasOpenSession()
    {
    	return sessionOpen;
    }
    /**
     * Select the slot with the specified index.
     * 
     * @param slot The slot index to be selected.
     * @throws PKCS11Exception
     */
    private void selectSlot(int slot)
        throws PKCS11Exception
    {                        	
        try {
            // The index is stored before validation, so after a failure slotIndex holds the
            // rejected value.
            this.slotIndex = slot;

            slots = cryptoki.getSlots(false);
            // A negative index passes this check and fails on the array access, which is why the
            // constructor declares ArrayIndexOutOfBoundsException.
            if (slots == null || slot >= slots.length) {
                // invalid slot id
                throw PKCS11Exception.getTypedException(
                        new ckException(3));
            } else {
                token = slots[slot].getToken();
                serialNumber = token.getTokenInfo().getSerialNumber();
                // ReaderCapabilities receives this object, so it is created last, once token and
                // serial are in place.
                readerCapabilities = new ReaderCapabilities( this );
            }
        } catch (ckException ck) {
        	throw PKCS11Exception.getTypedException(ck);
        }
    }
    /**
     * Initialzie the Token associated with this 
     * <code>pkcs11Session.</code>
     * 
     * @param label user-defined Token lable.
     * @param soPin SO pin defined for this token.
     * @return boolean true if successful, false otherwise.
     * @throws PKCS11Exception
     * @see ckToken
     */
    public boolean initToken(String label, String soPin)
    throws PKCS11Exception
    {
        try {
            // PKCS#11 refuses to initialise a token while sessions are open on it. This wrapper's
            // login and session are ended and all other sessions on the token are closed first.
            if (loggedIn) {
                logout();
            }
            if (hasOpenSession()) {
                closeSession();
            }
            token.closeAllSessions();
            
            token.initToken(label, soPin);
            ckSession newSession = token.openSession(sessionFlags);
            // 0 = security officer login
            newSession.login(0, soPin);
            // The user PIN is initialised to the same value as the SO PIN.
            newSession.initPIN(soPin);
            newSession.logout();
            newSession.close();
            // The wrapper ends with no open session or login. Failures throw, so true is the only
            // return value.
            close();
        } catch (ckException ck) {
            throw PKCS11Exception.getTypedException(ck);
        }
        return true;
    }
    /**
     * Return an indicator as to whether login has occurred with this session
     * @return boolean true if already logged in, false if not.
     */
    public boolean isLoggedIn()
    {
        return loggedIn;
    }
    /**
     * Checks the state of the current session.
     * 
     * @return false if the session info could be read, true if the session was closed.
     * @throws PKCS11Exception for any other error.
     */
    public boolean isReconnectRequired()
        throws PKCS11Exception
    {
        try {
            session.getSessionInfo();
            return false;
        } catch (ckException ck) {
            // 176 = session closed
            if (ck.getErrorCode() == 176) {
            	return true;
            }
            throw PKCS11Exception.getTypedException(ck);
        }
    }
    /**
     * Logs the user into token.
     * 
     * @param userPin the user's password (PIN).
     * @param soFlag true if a security officer login, false if user login
     * @return boolean true if successful, false otherwise
     * @throws AlreadyLoggedInException
     * @throws NotLoggedInException
     * @throws IncorrectPINException
     * @throws InvalidLengthPINException
     * @throws InvalidPINException
     * @throws PKCS11Exception
     * @throws BlockedPINException
     */
    public boolean login(String userPin, boolean soFlag)
    throws AlreadyLoggedInException, NotLoggedInException, IncorrectPINException, InvalidLengthPINException, InvalidPINException, PKCS11Exception, BlockedPINException
    {
        try {
        	// 1 = normal user, 0 = security officer
        	loginType = 1;
        	
            if (soFlag == SO_PIN) {
            	loginType = 0;
            } 
            if (!sessionOpen) {
                openSession();
            }
            
            // A user login is skipped when the session state already grants user functions; an SO
            // login is always attempted. When the login is skipped, pin and loggedIn stay
            // unchanged and true is still returned.
            if (loginRequired || soFlag == true) {
	            session.login( loginType, userPin );
	            if (userPin != null) {
	            	// Kept as a char array so logout can overwrite it.
	            	pin = userPin.toCharArray();
	            } else {
		            pin = null;
	            }
	            
	            loggedIn = true;
            }
        } catch (ckException ck) {
            throw PKCS11Exception.getTypedException(ck);
        }
        return true;
    }
    /**
     * Log out of the current session.
     * 
     * @throws PKCS11Exception
     */
    public void logout()
    	throws PKCS11Exception
    {
        try {
            // The stored PIN is wiped even when no login is active.
            if (pin != null) {
	            for (int i = 0; i < pin.length; i++) {
	            	pin[i] = 0;
	            }
	            pin = null;
            }
            
            if (loggedIn) {
	            session.logout();
	            loggedIn = false;
            }
        } catch (ckException ck) {
            throw PKCS11Exception.getTypedException(ck);
        }
    }
    /**
     * Get a connection to the Token and open a session.
     * This method does not log the user in.
     * 
     */
    public void openSession()
        throws PKCS11Exception
    {
        try {
            // The result is unused; a failure from it is mapped like the others.
            token.getTokenInfo();
            try {
                session = token.openSession( sessionFlags );
            } catch (ckException ck) {
                throw PKCS11Exception.getTypedException(ck);
            }
            ckSessionState sessionState =
                session.getSessionInfo().state();
            // 0 = read-only public, 2 = read/write public,
            // 1 = read-only user functions, 3 = read/write user functions
            if (sessionState.isState(0)) {
                loginRequired = true;
            } else if (sessionState.isState(2)) {
                loginRequired = true;
            } else if (sessionState.isState(1)) {
                loginRequired = false;
            } else if (sessionState.isState(3)) {
                loginRequired = false;
            } else {
                loginRequired = true;
            }
            sessionOpen = true;
        } catch (ckException ck) {
            throw PKCS11Exception.getTypedException(ck);
        }
    }
    /**
     * Reload the CryptoKi library and reselect the slot, then log in again
     * with the stored PIN, provided the token serial number has not changed.
     * 
     * @return boolean true if successful, false if the token serial number changed
     * @throws PKCS11Exception
     */
    public boolean reconnect()
    	throws PKCS11Exception
    {
    	try {
			// The library is loaded again from the stored name, and the same slot index is then
			// selected.
			cryptoki = new ckCryptoki(driverDll, true);
        } catch (ckException ck) {
        	throw PKCS11Exception.getTypedException(ck);
    	}

        // The old serial must be saved before selectSlot overwrites serialNumber.
        String serial = serialNumber;

        selectSlot(slotIndex);

        // A different token in the slot ends the reconnect without a login.
        if (serialNumber.compareTo(serial) != 0) {
    		return false;
        }

		// Dropping the old session makes login open a fresh one.
		sessionOpen = false;
		session = null;
        
        String pinPasswd = null;
        if (pin != null) {
        	pinPasswd = new String(pin);
        }
        
        // Logs in again with the stored PIN and the last login type; a null PIN is passed on as
        // null.
        return login(pinPasswd,
        		(loginType == 0 ? SO_PIN : USER_PIN));
    }
	/**
	 * This method returns whether a login to the session is required.
	 * 
	 * @return boolean true if login required, false if not.
	 */
	public boolean requiresLogin()
	{
		return loginRequired;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
	    return new StringBuffer("pkcs11Session {").
	        append( driverDll ).append(", [").
	        append( slotIndex ).append("]}").toString();
	}
}
