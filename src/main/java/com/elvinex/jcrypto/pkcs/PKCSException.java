package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.utils.JCRYPTOException;

/**
 *  Exception thrown when a PKCS structure cannot be encoded, decoded or decrypted.
 */
public class PKCSException extends JCRYPTOException
{
   public PKCSException(String message)
   {
      // All three constructors pass straight to JCRYPTOException, so callers may catch either
      // type.
      super(message);
   }

   public PKCSException(Throwable cause)
   {
      super(cause);
   }

   public PKCSException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
