package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* The base class for all CAST keys.
*/
public class ckCASTKey extends ckSecretKey implements Serializable 
{
/**
* Constructor for ckCASTKey
* @param session the ck Session associated with this object.
* @param iKeyType the type of this CAST key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_CAST</pre>, <pre>CKK_CAST3</pre> or <pre>CKK_CAST5</pre>.
* @see com.elvinex.jcryptoki.Query.ckKeyType
*/
   public ckCASTKey(ckSession session, int iKeyType) throws ckException 
   {
      super(session);
      // Accepts key types 22, 23 and 24; any other throws with error code 99 once the base object
      // is built.
      if ( (iKeyType != 22) && 
           (iKeyType != 23) &&
           (iKeyType != 24) &&
           (iKeyType != 24) )
        	throw new ckException(99, "The supplied key type is not supported by ckCASTKey.");
            
      m_iKeyType = iKeyType;
   }

/**
* Package Constructor. This constructor is called by the GenericSlot derivative
* when dealing with an object of unknown type.
* @param session the ck Session associated with this object.
* @param iObjectHandle the handle to the object in the cryptoki module.
* @param new_iKeyType the key type for this CAST key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_CAST</pre>, <pre>CKK_CAST3</pre> or <pre>CKK_CAST5</pre>.
*/
   public ckCASTKey(ckSession session, int iObjectHandle, int new_iKeyType) throws ckException 
   {
      super(session, iObjectHandle);
      if ( (new_iKeyType != 22) && 
           (new_iKeyType != 23) &&
           (new_iKeyType != 24) &&
           (new_iKeyType != 24) )
        	throw new ckException(99, "The supplied key type is not supported by ckCASTKey.");

      m_iKeyType = new_iKeyType;
   }
   
/**
* Checks if the mechanism and operation is valid for this CAST key.
* @param mechanism the mechanism used to perform the operation.
* @param iOperation the operation being performed.
* @exception ckException if the mechanism and operation is invalid.
*/
   protected void checkMechanism(ckMechanism mechanism, int iOperation) throws ckException 
   {
		// Each key type has its own mechanism set. The blocks are separate if statements, and only
		// one can match because the constructors limit the type to these three.
		if (getKeyType() == 22)
		{
         // Operation codes outside 0 to 6 match no case and pass unchecked.
         switch(iOperation)
         {
            case 0:
            case 1:
					// Type 22 permits 769, 770 and 773 for encrypt/decrypt; wrap/unwrap below
					// accepts exactly the same three.
					if ( (mechanism.type() != 769) &&
					     (mechanism.type() != 770) &&
					     (mechanism.type() != 773) )
					{	
                	throw new ckException("Encrypt/Decrypt operations are not supported for an CAST Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					// Sign/verify uses a separate pair, 771 and 772.
					if ( (mechanism.type() != 771) &&
					     (mechanism.type() != 772) )
					{
						throw new ckException("Sign/Verify operations are not supported for an CAST Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 769) &&
					     (mechanism.type() != 770) &&
					     (mechanism.type() != 773) )
					{	
                	throw new ckException("Wrap/Unwrap operations are not supported for an CAST Key using this mechanism.");
					}
					break;
            case 6:
               // Derive is refused for every mechanism, for all three key types.
               throw new ckException("Derive operation is not supported for an CAST Key.");
         }
      }
		
		// Type 23 follows the same layout with codes 16 higher: 785, 786 and 789 for encryption
		// and wrapping, 787 and 788 for signing.
		if (getKeyType() == 23)
		{
         switch(iOperation)
         {
            case 0:
            case 1:
					if ( (mechanism.type() != 785) &&
					     (mechanism.type() != 786) &&
					     (mechanism.type() != 789) )
					{	
                	throw new ckException("Encrypt/Decrypt operations are not supported for an CAST3 Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					if ( (mechanism.type() != 787) &&
					     (mechanism.type() != 788) )
					{
               	throw new ckException("Sign/Verify operations are not supported for an CAST3 Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 785) &&
					     (mechanism.type() != 786) &&
					     (mechanism.type() != 789) )
					{	
               	throw new ckException("Wrap/Unwrap operations are not supported for an RC2 Key using this mechanism.");
					}
					break;
            case 6:
               throw new ckException("Derive operation is not supported for an CAST3 Key.");
         }
      }
		
		// Type 24 follows the layout again with codes 32 higher than type 22: 801, 802 and 805,
		// then 803 and 804.
		if (getKeyType() == 24)
		{
         switch(iOperation)
         {
            case 0:
            case 1:
					if ( (mechanism.type() != 801) &&
					     (mechanism.type() != 802) &&
					     (mechanism.type() != 805) )
					{	
               	throw new ckException("Encrypt/Decrypt operations are not supported for an CAST5 Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					if ( (mechanism.type() != 803) &&
					     (mechanism.type() != 804) )
					{
               	throw new ckException("Sign/Verify operations are not supported for an CAST5 Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 801) &&
					     (mechanism.type() != 802) &&
					     (mechanism.type() != 805) )
					{	
               	throw new ckException("Wrap/Unwrap operations are not supported for an RC2 Key using this mechanism.");
					}
					break;
            case 6:
               throw new ckException("Derive operation is not supported for an CAST5 Key.");
         }
      }
   }
}
