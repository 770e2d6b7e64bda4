package com.elvinex.jcryptoki.Chrysalis;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.NativeCryptoki;
import com.elvinex.jcryptoki.Objects.ckPrivateKey;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* This class represents a Luna Token.
*/
public class ckLunaToken implements Serializable 
{
   private NativeCryptoki m_ck;
   private ckSession m_session;
   /**
    * Holds _Luna2, _LunaCA, _LunaCA3 or _Undefined; setTokenType maps any other value to
    * _Undefined.
    */
   private int m_tokenType;      
   
	/** Represents a Luna2 Token.*/
   public final static int _Luna2      = 0x00000000;
	/** Represents a Luna CA Token.*/
   public final static int _LunaCA     = 0x00000001;
	/** Represents a Luna CA3 Token.*/
   public final static int _LunaCA3    = 0x00000002;
	/** Represents an Undefined Luna Token.*/
   public final static int _Undefined  = 0x00000003;
   

/**
* Constructor for ckLunaToken
* @param ck the ck Instance.
*/
   public ckLunaToken(NativeCryptoki ck)
   {
      m_ck = ck;
      m_session = null;
		// Until setTokenType is called, isTokenType returns true only for _Undefined.
		m_tokenType = _Undefined;
   }

/**
* Activates a Luna2 or Luna CA.
* @param activation the seed vectors used to activate the Luna CA.
* @exception ckException if no session is attached or the CA cannot be activated.
*/
   public void ActivateMofN(ckLunaActivation activation) throws ckException
   {
      // A missing setSession() is reported as a ckException before any native call is made.
      if (m_session == null)
         throw new ckException("ckLunaToken.ActivateMofN failed. No session was attached with setSession()");
      
      m_ck.ActivateMofN(m_session, activation);
   }

/**
* Clones a private key into the attached session.
* @param keyToClone the key to clone.
* @return the cloned key.
* @exception ckException if no session is attached or the key cannot be cloned.
*/
   public ckPrivateKey ClonePrivateKey(ckPrivateKey keyToClone) throws ckException
   {
      if (m_session == null)
         throw new ckException("ckLunaToken.ClonePrivateKey failed. No session was attached with setSession()");
      
      // The source key is addressed through its own session and handle; the returned handle
      // belongs to the attached session.
      int handle = m_ck.ClonePrivateKey(m_session, keyToClone.getSession(), keyToClone.handle());
      // The wrapper is built by the attached session's key generator with the source key's class
      // and key type, so the clone gets the same Java type.
      return (ckPrivateKey)m_session.getKeyGenerator().instantiateKey(keyToClone.getObjectClass(), keyToClone.getKeyType(), handle);
   }

/**
* Generates an M of N activation for the Luna CA.
* @param iCount the M of N count.
* @param generation the seed vectors to save.
* @exception ckException if no session is attached or the generation fails.
*/
   public void GenerateMofN(int iCount, ckMOfNGeneration generation) throws ckException
   {
      if (m_session == null)
         throw new ckException("ckLunaToken.GenerateMofN failed. No session was attached with setSession()");
      
      m_ck.GenerateMofN(m_session, iCount, generation);
   }

/**
* Sets the cloning domain.
* @param domain the new cloning domain.
* @exception ckException if the cloning domain cannot be set.
*/
   public void SetCloningDomain(String domain) throws ckException
   {
      // getBytes() uses the platform default charset, so the same domain can give different bytes
      // on different platforms. A null domain throws NullPointerException. No session is needed
      // here.
      byte[] value = domain.getBytes();
      m_ck.SetCloningDomain(value);
   }
   
/**
* Returns true if the Token specified is this token, else false.
* @param tokenType the type of token to compare this token with.
* @return <pre><b>true</b></pre> if the Token specified is this token, else <pre><b>false</b></pre>.
*/
	public boolean isTokenType(int tokenType)
	{
		if (m_tokenType == tokenType)
			return true;
		
		return false;
	}
	
/**
* Enables/Disables M%N functionality for a Luna2.
* @param bEnabled M%N functionality is enabled if <pre>true</pre>, otherwise disabled.
* @exception ckException if M%N functionality cannot be set.
*/
	public void setMofN(boolean bEnabled) throws ckException
	{
		// Unlike the session-based calls, this needs no attached session.
		m_ck.SetMofN(bEnabled);
	}
	
/**
* Sets the session attached to this token.
* @param session the session attached to this token.
*/
   public void setSession(ckSession session)
   {
      m_session = session;
   }
   
/**
* Sets the token type.
* @param iTokenType the type of token to wrap.
*/
	public void setTokenType(int iTokenType)
	{
		// The range test relies on the three known constants being consecutive, 0 to 2.
		if ( (iTokenType >= _Luna2) && (iTokenType <= _LunaCA3))
			m_tokenType = iTokenType;
		else
			m_tokenType = _Undefined;
	}
}
