package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckJUNIPERKey class represents a PKCS#11 JUNIPER type key.
*/
public class ckJUNIPERKey extends ckSecretKey implements Serializable
{
    /**
     This constructor creates a ckJUNIPERKey based on the ckSession created by the new session method.
     It would be usual for a ckJUNIPERKey to be produced from a generate, etc method rather than new session.
     Either way, this crates a ckJUNIPERKey that  represents a PKCS11 object. This object is only active under
     the ckSession passed as the argument
     @param session the session under which the new object is to be created.
	 @param keytype the key type

     @exception ckException if the key type is not CKK_JUNIPER
    */
    public ckJUNIPERKey(ckSession session, int keytype) throws ckException
    {
		// The superclass call must come first in Java, so the key type is checked afterwards. Only
		// CKK_JUNIPER (29) is kept; anything else throws code 99.
		super(session);

		if(keytype == ckKey.CKK_JUNIPER)
			this.m_iKeyType = keytype;
		else
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckJUNIPERKey.");
    }

    /**
     Alternate constructor to allow a ckJUNIPERKey to be created when the native
     object handle for the represented object is already known. This constructor is normally called internally.
     @param session the session under which the object exists
     @param handle indicates the native object handle for the represented object.
	 @param keytype the key
	 @exception ckException if the key type is not CKK_JUNIPER
	*/
    public ckJUNIPERKey(ckSession session, int handle, int keytype) throws ckException
    {
		super(session, handle);

		if(keytype == ckKey.CKK_JUNIPER)
			this.m_iKeyType = keytype;
		else
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckJUNIPERKey.");
    }

    /**
     This method checks the passed mechanism to see whether operation passed is supported for Juniper keys.
     @param mechanism the mechanism to check.
     @param operation the operation code to check the mechanism for.
     @exception ckException if the operation is not supported with this mechanism.
    */
    protected void checkMechanism(ckMechanism mechanism, int operation)
		throws ckException
    {
		// Paired cases fall through to a shared test. Codes outside 0 to 6 hit no case and return
		// without error.
		switch(operation) {
			// encrypt / decrypt: CKM_JUNIPER_ECB128, CKM_JUNIPER_CBC128, CKM_JUNIPER_COUNTER, CKM_JUNIPER_SHUFFLE
			case 0 :
			case 1 :
				if(mechanism.type() != 4193 &&
				   mechanism.type() != 4194 &&
				   mechanism.type() != 4195 &&
				   mechanism.type() != 4196) {

					throw new ckException
						(
						 "Encrypt/Decrypt operations are not supported for a JUNIPER Key using this mechanism.");
				}
				break;

			// sign / verify
			case 2 :
			case 3 :
				// Sign and verify are refused whatever the mechanism, unlike IDEA and RC2, which
				// accept their MAC mechanisms.
				throw new ckException
					(
					 "Sign/Verify operations are not supported for a JUNIPER Key.");

			// wrap / unwrap: CKM_JUNIPER_WRAP
			case 4 :
			case 5 :
				// Wrap and unwrap accept only the single mechanism 4197 named above, not the
				// encrypt/decrypt mechanisms.
				if(mechanism.type() != 4197) {

					throw new ckException
						(
						 "Wrap/Unwrap operations are not supported for a JUNIPER Key using this mechanism.");
				}
				break;

			// derive
			case 6 :
				throw new ckException
					(
					 "Derive operation is not supported for a JUNIPER Key.");
		}
    }
}
