package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
* The base class for all DES keys.
*/
public class ckDESKey extends ckSecretKey implements Serializable 
{
/**
* Constructor for ckDESKey
* @param session the ck Session associated with this object.
* @param keyType the type of this DES key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_DES</pre>, <pre>CKK_DES2</pre> or <pre>CKK_DES3</pre>.
* @see com.elvinex.jcryptoki.Query.ckKeyType
*/
   public ckDESKey(ckSession session, int keyType) throws ckException 
   {
      super(session);
      // Accepts key types 19, 20 and 21; any other throws with error code 99 once the base object
      // is built.
      if ( (keyType != 19) && 
           (keyType != 20) &&
           (keyType != 21) )
        	throw new ckException(99, "The supplied key type is not supported by ckDESKey.");
            
      m_iKeyType = keyType;
   }

/**
* Package Constructor. This constructor is called by the GenericSlot derivative
* when dealing with an object of unknown type.
* @param session the ck Session associated with this object.
* @param handle the handle to the object in the cryptoki module.
* @param keyType the key type for this DES key.
* @exception com.elvinex.jcryptoki.Exceptions.ckException if the key type is not <pre>CKK_DES</pre>, <pre>CKK_DES2</pre> or <pre>CKK_DES3</pre>.
*/
   public ckDESKey(ckSession session, int handle, int keyType) throws ckException 
   {
      super(session, handle);
      if ( (keyType != 19) && 
           (keyType != 20) &&
           (keyType != 21) )
        	throw new ckException(99, "The supplied key type is not supported by ckDESKey.");
            
      m_iKeyType = keyType;
   }

/**
* Checks if the mechanism and operation is valid for this DES key.
* DES2 and DES3 keys accept the same mechanisms.
* @param mechanism the mechanism used to perform the operation.
* @param iOperation the operation being performed.
* @exception ckException if the mechanism and operation is invalid.
*/
   protected void checkMechanism(ckMechanism mechanism, int iOperation) throws ckException 
   {
		// Each key type has its own block; because the constructors limit the type to these three,
		// exactly one block applies.
		if (getKeyType() == 19)
		{
         // Operation codes outside 0 to 6 match no case and pass unchecked.
         switch(iOperation)
         {
            case 0:
            case 1:
					// Type 19 permits 289, 290 and 293 for encrypt/decrypt, and the same three for
					// wrap/unwrap.
					if ( (mechanism.type() != 289) &&
					     (mechanism.type() != 290) &&
					     (mechanism.type() != 293) )
					{	
                	throw new ckException("Encrypt/Decrypt operations are not supported for an DES Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					// Sign/verify for type 19 accepts only 291 and 292.
					if ( (mechanism.type() != 291) &&
					     (mechanism.type() != 292) )
					{
						throw new ckException("Sign/Verify operations are not supported for an DES Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 289) &&
					     (mechanism.type() != 290) &&
					     (mechanism.type() != 293) )
					{	
                	throw new ckException("Wrap/Unwrap operations are not supported for an DES Key using this mechanism.");
					}
					break;
            case 6:
               // Derive is refused whatever the mechanism, for all three key types.
               throw new ckException("Derive operation is not supported for an DES Key.");
            }
        }
		
		// Types 20 and 21 both use 306, 307 and 310 for encryption and wrapping, and 308 and 309
		// for signing; a change to one block must be repeated in the other to keep them equal.
		if (getKeyType() == 20)
		{
         switch(iOperation)
         {
            case 0:
            case 1:
					if ( (mechanism.type() != 306) &&
					     (mechanism.type() != 307) &&
					     (mechanism.type() != 310) )
					{	
                	throw new ckException("Encrypt/Decrypt operations are not supported for a DES2 Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					if ( (mechanism.type() != 308) &&
					     (mechanism.type() != 309) )
					{
                	throw new ckException("Sign/Verify operations are not supported for a DES2 Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 306) &&
					     (mechanism.type() != 307) &&
					     (mechanism.type() != 310) )
					{	
                	throw new ckException("Wrap/Unwrap operations are not supported for a DES2 Key using this mechanism.");
					}
					break;
            case 6:
               throw new ckException("Derive operation is not supported for a DES2 Key.");
         }
      }
		
		if (getKeyType() == 21)
		{
         switch(iOperation)
         {
            case 0:
            case 1:
					if ( (mechanism.type() != 306) &&
					     (mechanism.type() != 307) &&
					     (mechanism.type() != 310) )
					{	
                	throw new ckException("Encrypt/Decrypt operations are not supported for an DES3 Key using this mechanism.");
					}
					break;
            case 2:
            case 3:
					if ( (mechanism.type() != 308) &&
					     (mechanism.type() != 309) )
					{
                	throw new ckException("Sign/Verify operations are not supported for an DES3 Key using this mechanism.");
					}
               break;
            case 4:
            case 5:
					if ( (mechanism.type() != 306) &&
					     (mechanism.type() != 307) &&
					     (mechanism.type() != 310) )
					{	
                	throw new ckException("Wrap/Unwrap operations are not supported for an DES3 Key using this mechanism.");
					}
					break;
            case 6:
               throw new ckException("Derive operation is not supported for an DES3 Key.");
         }
      }
   }
}
