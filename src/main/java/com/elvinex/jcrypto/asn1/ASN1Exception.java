package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.JCRYPTOException;

/**
  * Exception thrown when an ASN.1 object cannot be built, read or encoded.
  */

public class ASN1Exception extends JCRYPTOException
{
   public ASN1Exception()
   {
      super();
   }

   public ASN1Exception(String message)
   {
      super(message);
   }

   public ASN1Exception(Throwable cause)
   {
      super(cause);
   }

   /**
    * Keeps the cause, so a failure such as a time parse error keeps the underlying exception.
    */
   public ASN1Exception(String message, Throwable cause)
   {
      super(message, cause);
   }
}
