package com.elvinex.jcrypto;

import java.security.Security;

/**
  * This class is responsible for initializing all/any of the JCRYPTO
  * security providers.
  */

public class JCryptoInit
{
   // constructor
   private JCryptoInit()
   {
   }

   /**
     * Initializes the JCRYPTO provider.
     */

   synchronized public static void init()
   {
      // Later calls return at once, so the provider is inserted at position 1 only once. Being
      // synchronized stops two first calls from both inserting it.
      if (initialized)
         return;
      Security.insertProviderAt(new com.elvinex.jcrypto.provider.JCRYPTO(), 1);
      initialized = true;
   }

   private static boolean initialized = false;

} // JCryptoInit
