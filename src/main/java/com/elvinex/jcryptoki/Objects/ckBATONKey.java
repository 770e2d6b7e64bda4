package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* The base class for all BATON keys.
*/
public class ckBATONKey extends ckSecretKey implements Serializable 
{
/**
* Constructor for ckBATONKey
* @param session the ck Session associated with this object.
* @param iKeyType the type of this BATON key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_BATON</pre>.
* @see com.elvinex.jcryptoki.Query.ckKeyType
*/
    public ckBATONKey(ckSession session, 
                      int iKeyType) throws ckException
    {
        // Java requires the super call first, so the key type is checked only after the base
        // object is built.
        super(session);
        // 28 is the only accepted key type; any other throws with error code 99.
        if (iKeyType != 28)
        	throw new ckException(99, "The supplied key type is not supported by ckBATONKey.");

        m_iKeyType = iKeyType;
    }

/**
* Package Constructor. This constructor is called by the GenericSlot derivative
* when dealing with an object of unknown type.
* @param session the ck Session associated with this object.
* @param iObjectHandle the handle to the object in the cryptoki module.
* @param new_iKeyType the key type for this BATON key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_BATON</pre>.
*/
   public ckBATONKey(ckSession session, int iObjectHandle, int new_iKeyType) throws ckException
   {
      super(session, iObjectHandle);
        if (new_iKeyType != 28)
        	throw new ckException(99, "The supplied key type is not supported by ckBATONKey.");

      m_iKeyType = new_iKeyType;
   }

/**
* Checks if the mechanism and operation is valid for this BATON key.
* @param mechanism the mechanism used to perform the operation.
* @param iOperation the operation being performed.
* @exception ckException if the mechanism and operation is invalid.
*/
   protected void checkMechanism(ckMechanism mechanism, int iOperation) throws ckException
   {
      // Operation codes outside 0 to 6 match no case and pass without any check.
      switch (iOperation)
      {
         case 0:
         case 1:
				// Encrypt and decrypt share the same five permitted mechanism codes.
				if ( (mechanism.type() != 4145) &&
				     (mechanism.type() != 4146) &&
				     (mechanism.type() != 4147) &&
				     (mechanism.type() != 4148) &&
				     (mechanism.type() != 4149) )
				{
            	throw new ckException("Encrypt/Decrypt operations are not supported for a BATON Key using this mechanism.");
				}
            break;
         case 2:
         case 3:
            // Sign and verify are refused whatever the mechanism.
            throw new ckException("Sign/Verify operations are not supported for a BATON Key.");
         case 4:
         case 5:
				// Wrap and unwrap are allowed only with mechanism 4150.
				if (mechanism.type() != 4150)
				{
            	throw new ckException("Wrap/Unwrap operations are not supported for a BATON Key using this mechanism.");
				}
				break;
         case 6:
            throw new ckException("Derive operation is not supported for a BATON Key.");
      }
   }
}
