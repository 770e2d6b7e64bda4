package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.utils.JCRYPTOException;

/**
  * Exception thrown when data cannot be encoded or decoded by the coders.
  */

public class CoderException extends JCRYPTOException
{
   /**
    * Each constructor passes its arguments unchanged to the JCRYPTOException constructor of the
    * same shape.
    */
   public CoderException(String message)
   {
      super(message);
   }

   public CoderException(Throwable cause)
   {
      super(cause);
   }

   public CoderException(String message, Throwable cause)
   {
      super(message, cause);
   }

   /**
     * @param errCode the error code.
     * @param cause the cause.
     */

   public CoderException(int errCode, Throwable cause)
   {
      super(errCode, cause);
   }
}
