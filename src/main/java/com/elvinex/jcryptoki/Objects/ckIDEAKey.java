package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 The ckIDEAKey class represents a PKCS#11 IDEA type key.
*/
public class ckIDEAKey extends ckSecretKey implements Serializable
{
	/**
	 This constructor creates a ckIDEAKey based on the ckSession created by the new session method.
	 It would be usual for a ckIDEAKey to be produced from a generate, etc method rather than new session.Either way, this crates a ckIDEAKey that  represents a PKCS11 object. This object is only active under the ckSession passed as the argument
	 @param session the session under which the new object is to be created.
	 @param keytype the key type

	 @exception ckException if the key type is not CKK_IDEA
	 */
	public ckIDEAKey(ckSession session, int keytype) throws ckException
    {
		// Java requires the superclass call first, so the key type is checked only after the base
		// object is built. On a mismatch the constructor throws and the object is never handed
		// back.
		super(session);

		// Only CKK_IDEA (26) is accepted. Any other value, including CKK_UNDEFINED, fails with
		// code 99.
		if(keytype == ckKey.CKK_IDEA)
			this.m_iKeyType = keytype;
		else
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckIDEAKey.");
    }

    /**
     Alternate constructor to allow a ckIDEAKey to be created when the native object handle for the represented object is already known. This constructor is normally called internally.
     @param session the session under which the object exists.
     @param handle indicates the native object handle for the represented object.
     @param keytype the key
     @exception ckException if the key type is not CKK_IDEA
    */
    public ckIDEAKey(ckSession session, int handle, int keytype) throws ckException
    {
		// Same rule as the session-only constructor, but the handle is passed up before the key
		// type is validated.
		super(session, handle);

		if(keytype == ckKey.CKK_IDEA)
			this.m_iKeyType = keytype;
		else
			throw new ckException
				(99,
					 "The supplied key type is not supported by ckIDEAKey.");
    }

    /**
     This method checks the passed mechanism to see whether operation passed is supported for IDEA keys.
     @param mechanism the mechanism to check.
     @param operation the operation code to check the mechanism for.
     @exception ckException if the operation is not supported with this mechanism.
    */
    protected void checkMechanism(ckMechanism mechanism, int operation)
		throws ckException
    {
		// Cases 0 and 1 share one test by falling through, as do 2 and 3, and 4 and 5. Operation
		// codes outside 0 to 6 match no case and return without error.
		switch(operation) {
			// encrypt / decrypt: CKM_IDEA_ECB, CKM_IDEA_CBC, CKM_IDEA_CBC_PAD
			case 0 :
			case 1 :
				if(mechanism.type() != 833 &&
					 mechanism.type() != 834 &&
					 mechanism.type() != 837) {

					throw new ckException
						(
						 "Encrypt/Decrypt operations are not supported for an IDEA Key using this mechanism.");
				}
				break;

			// sign / verify: CKM_IDEA_MAC, CKM_IDEA_MAC_GENERAL
			case 2 :
			case 3 :
				if(mechanism.type() != 835 &&
					 mechanism.type() != 836) {

					throw new ckException
						(
						 "Sign/Verify operations are not supported for an IDEA Key using this mechanism.");
				}
				break;

			// wrap / unwrap: CKM_IDEA_ECB, CKM_IDEA_CBC, CKM_IDEA_CBC_PAD
			case 4 :
			case 5 :
				if(mechanism.type() != 833 &&
					 mechanism.type() != 834 &&
					 mechanism.type() != 837) {

					throw new ckException
						(
						 "Wrap/Unwrap operations are not supported for an IDEA Key using this mechanism.");
				}
				break;

			// derive
			case 6 :
				// Derivation is refused for every mechanism, so the mechanism is not examined.
				throw new ckException
					(
					 "Derive operation is not supported for an IDEA Key.");
		}
    }
}
