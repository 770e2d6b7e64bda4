package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckRCKey class represents a PKCS#11 RC2, RC4 or RC5 key.

*/
public class ckRCKey extends ckSecretKey implements Serializable
{
    /**
     This constructor creates a ckRCKey based on the ckSession created by the new session method.
     It would be usual for a ckRCKey to be produced from a generate, etc method rather than new session.
     Either way, this crates a ckRCKey that  represents a PKCS11 object. This object is only active under
     the ckSession passed as the argument
     @param session the session under which the new object is to be created.
	 @param keytype the key type

     @exception ckException if the key type is not CKK_RC2, CKK_RC4 or CKK_RC5
    */
    public ckRCKey(ckSession session, int keytype) throws ckException
    {
		// The superclass call must come first in Java, so the key type is checked afterwards. RC2,
		// RC4 and RC5 are kept; any other type throws code 99.
		super(session);
		if(keytype == ckKey.CKK_RC2 ||
		   keytype == ckKey.CKK_RC4 ||
		   keytype == ckKey.CKK_RC5) {

			this.m_iKeyType = keytype;
		}
		else {
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckRCKey.");
		}
    }

    /**
     Alternate constructor to allow a ckRCKey to be created when the native
     object handle for the represented object is already known. This constructor is normally called internally.
     @param session the session under which the object exists.
     @param handle indicates the native object handle for the represented object.
     @param keytype the key
     @exception ckException if the key type is not CKK_RC2, CKK_RC4 or CKK_RC5
    */
    public ckRCKey(ckSession session, int handle, int keytype) throws ckException
    {
		// Same three-type rule as the session-only constructor, applied after the handle is
		// stored.
		super(session, handle);
		if(keytype == ckKey.CKK_RC2 ||
		   keytype == ckKey.CKK_RC4 ||
		   keytype == ckKey.CKK_RC5) {

			this.m_iKeyType = keytype;
		}
		else {
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckRCKey.");
		}
    }

    /**
     This method checks the passed mechanism to see whether operation passed is supported for RC* keys.
     @param mechanism the mechanism to check.
     @param operation the operation code to check the mechanism for.
     @exception ckException if the operation is not supported with this mechanism.
    */
    protected void checkMechanism(ckMechanism mechanism, int operation)
		throws ckException
    {
		// The constructors allow only RC2, RC4 and RC5, so exactly one of the three blocks below
		// applies. Each switch returns silently for operation codes outside 0 to 6.
		if(getKeyType() == ckKey.CKK_RC2) {
			switch(operation) {
				// encrypt / decrypt: CKM_RC2_ECB, CKM_RC2_CBC, CKM_RC2_CBC_PAD
				case 0 :
				case 1 :
					if(mechanism.type() != 257 &&
						 mechanism.type() != 258 &&
						 mechanism.type() != 261) {

						throw new ckException
							(
							 "Encrypt/Decrypt operations are not supported for an RC2 Key using this mechanism.");
					}
					break;

				// sign / verify: CKM_RC2_MAC, CKM_RC2_MAC_GENERAL
				case 2 :
				case 3 :
					if(mechanism.type() != 259 &&
						 mechanism.type() != 260) {

						throw new ckException
							(
							 "Sign/Verify operations are not supported for an RC2 Key using this mechanism.");
					}
					break;

				// wrap / unwrap: CKM_RC2_ECB, CKM_RC2_CBC, CKM_RC2_CBC_PAD
				case 4 :
				// Wrap and unwrap accept exactly the same three mechanisms as encrypt and decrypt.
				case 5 :
					if(mechanism.type() != 257 &&
						 mechanism.type() != 258 &&
						 mechanism.type() != 261) {

						throw new ckException
							(
							 "Wrap/Unwrap operations are not supported for an RC2 Key using this mechanism.");
					}
					break;

				// derive
				case 6 :
					// Derivation is refused for all three RC types regardless of mechanism.
					throw new ckException
						(
						 "Derive operation is not supported for an RC2 Key.");
			}
		}

		// RC4 is used only for encrypt and decrypt, with the single mechanism 273. Sign, verify,
		// wrap and unwrap are refused outright.
		if(getKeyType() == ckKey.CKK_RC4) {
			switch(operation) {
				// encrypt / decrypt: CKM_RC4
				case 0 :
				case 1 :
					if(mechanism.type() != 273) {
						throw new ckException
							(
							 "Encrypt/Decrypt operations are not supported for an RC4 Key using this mechanism.");
					}
					break;

				// sign / verify
				case 2 :
				case 3 :
					throw new ckException
						(
						 "Sign/Verify operations are not supported for an RC4 Key.");

				// wrap / unwrap
				case 4 :
				case 5 :
					throw new ckException
						(
						 "Wrap/Unwrap operations are not supported for an RC4 Key.");

				// derive
				case 6 :
					throw new ckException
						(
						 "Derive operation is not supported for an RC4 Key.");
			}
		}

		if(getKeyType() == ckKey.CKK_RC5) {
			switch(operation) {
				// encrypt / decrypt: CKM_RC5_ECB, CKM_RC5_CBC, CKM_RC5_CBC_PAD
				case 0 :
				case 1 :
					// RC5 mirrors RC2: one mechanism set serves both encrypt/decrypt and
					// wrap/unwrap, and a separate MAC set serves sign and verify.
					if(mechanism.type() != 817 &&
						 mechanism.type() != 818 &&
						 mechanism.type() != 821) {

						throw new ckException
							(
							 "Encrypt/Decrypt operations are not supported for an RC5 Key using this mechanism.");
					}
					break;

				// sign / verify: CKM_RC5_MAC, CKM_RC5_MAC_GENERAL
				case 2 :
				case 3 :
					if(mechanism.type() != 819 &&
					   mechanism.type() != 820) {

						throw new ckException
							(
							 "Sign/Verify operations are not supported for an RC5 Key using this mechanism.");
					}
					break;

				// wrap / unwrap: CKM_RC5_ECB, CKM_RC5_CBC, CKM_RC5_CBC_PAD
				case 4 :
				case 5 :
					if(mechanism.type() != 817 &&
						 mechanism.type() != 818 &&
						 mechanism.type() != 821) {

						throw new ckException
							(
							 "Wrap/Unwrap operations are not supported for an RC5 Key using this mechanism.");
					}
					break;

				// derive
				case 6 :
					throw new ckException
						(
						 "Derive operation is not supported for an RC5 Key.");
			}
		}
    }
}
