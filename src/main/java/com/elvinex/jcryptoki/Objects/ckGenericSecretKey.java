package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* The base class for all Generic Secret keys.
*/
public class ckGenericSecretKey extends ckSecretKey implements Serializable 
{
/**
* Constructor for ckGenericSecretKey
* @param session the ck Session associated with this object.
* @param iKeyType the type of this Generic Secret key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_GENERIC_SECRET</pre>.
* @see com.elvinex.jcryptoki.Query.ckKeyType
*/
    public ckGenericSecretKey(ckSession session, int iKeyType) throws ckException 
    {
        super(session);
        // 16 is the only accepted key type; any other throws with error code 99 after the base
        // object is built.
        if ( iKeyType != 16)
        	throw new ckException(99, "The supplied key type is not supported by ckGenericSecretKey.");

        m_iKeyType = iKeyType;
    }

/**
* Package Constructor. This constructor is called by the GenericSlot derivative
* when dealing with an object of unknown type.
* @param session the ck Session associated with this object.
* @param iObjectHandle the handle to the object in the cryptoki module.
* @param new_iKeyType the key type for this Generic Secret key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_GENERIC_SECRET</pre>.
*/
   public ckGenericSecretKey(ckSession session, int iObjectHandle, int new_iKeyType) throws ckException 
   {
      super(session, iObjectHandle);
      if (new_iKeyType != 16)
        	throw new ckException(99, "The supplied key type is not supported by ckGenericSecretKey.");

      m_iKeyType = new_iKeyType;
   }

/**
* Checks if the mechanism and operation is valid for this Generic Secret key.
* @param mechanism the mechanism used to perform the operation.
* @param iOperation the operation being performed.
* @exception ckException if the mechanism and operation is invalid.
*/
   protected void checkMechanism(ckMechanism mechanism, int iOperation) throws ckException 
   {
      // Operation codes outside 0 to 6 match no case and pass unchecked.
      switch(iOperation)
      {
         case 0:
         case 1:
               // Encryption and wrapping are refused for every mechanism; this key type only
               // signs, verifies and derives.
               throw new ckException("Encrypt/Decrypt operations are not supported for a Generic Secret Key.");
         case 2:
         case 3:
					// Five mechanism codes are allowed for sign/verify.
					if ( (mechanism.type() != 513) && 
					     (mechanism.type() != 529) &&
					     (mechanism.type() != 545) &&
					     (mechanism.type() != 896) && 
					     (mechanism.type() != 897))
				{
            	throw new ckException("Sign/Verify operations are not supported for a Generic Key using this mechanism.");
				}
            break;
         case 4:
         case 5:
               throw new ckException("Wrap/Unwrap operations are not supported for a Generic Secret Key.");
         case 6:
					// Derive accepts only 881 and 882.
					if ( (mechanism.type() != 881) &&
					     (mechanism.type() != 882) )
				{
            	throw new ckException("Derive operation is not supported for a Generic Secret Key.");
				}
				break;
      }
   }
}
