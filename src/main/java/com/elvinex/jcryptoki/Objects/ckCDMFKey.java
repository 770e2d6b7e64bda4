package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* The base class for all CDMF keys.
*/
public class ckCDMFKey extends ckSecretKey implements Serializable 
{
/**
* Constructor for ckCDMFKey
* @param session the ck Session associated with this object.
* @param iKeyType the type of this CDMF key (CKK_CDMF).
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_CDMF</pre>.
* @see com.elvinex.jcryptoki.Query.ckKeyType
*/
   public ckCDMFKey(ckSession session, int iKeyType) throws ckException 
   {
      super(session);
      // 30 is the only accepted key type; any other throws with error code 99 after the base
      // object is built.
      if ( iKeyType != 30 )
        	throw new ckException(99, "The supplied key type is not supported by ckCDMFKey.");
            
      m_iKeyType = iKeyType;
   }

/**
* Package Constructor. This constructor is called by the GenericSlot derivative
* when dealing with an object of unknown type.
* @param session the ck Session associated with this object.
* @param iObjectHandle the handle to the object in the cryptoki module.
* @param new_iKeyType the key type for this CDMF key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_CDMF</pre>.
*/
   public ckCDMFKey(ckSession session, int iObjectHandle, int new_iKeyType) throws ckException 
   {
      super(session, iObjectHandle);
      if ( new_iKeyType != 30 )
        	throw new ckException(99, "The supplied key type is not supported by ckCDMFKey.");
            
      m_iKeyType = new_iKeyType;
   }

/**
* Checks if the mechanism and operation is valid for this CDMF key.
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
				// Mechanisms 321, 322 and 325 serve encrypt/decrypt; wrap/unwrap below accepts
				// exactly the same three.
				if ( (mechanism.type() != 321) &&
				     (mechanism.type() != 322) &&
				     (mechanism.type() != 325) )
				{	
               throw new ckException("Encrypt/Decrypt operations are not supported for a CDMF Key using this mechanism.");
				}
            break;
         case 2:
         case 3:
				// Sign/verify accepts only 323 and 324, none of which is in the encryption set.
				if ( (mechanism.type() != 323) &&
				     (mechanism.type() != 324) )
				{
            	throw new ckException("Sign/Verify operations are not supported for a CDMF Key using this mechanism.");
				}
				break;
         case 4:
         case 5:
				if ( (mechanism.type() != 321) &&
				     (mechanism.type() != 322) &&
				     (mechanism.type() != 325) )
				{	
               throw new ckException("Wrap/Unwrap operations are not supported for a CDMF Key using this mechanism.");
				}
				break;
         case 6:
            // Derive is refused whatever the mechanism.
            throw new ckException("Derive operation is not supported for a CDMF Key.");
      }
   }
}
