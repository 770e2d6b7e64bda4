package com.elvinex.jcrypto.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.provider.crypto.cipher.JCRYPTO_DESCipher;

import org.junit.jupiter.api.Test;

/** The engines' self-integrity check and the provider table's OID aliases. */
class ProviderChecksTest
{
   @Test
   void onlyEnginesFromTheProvidersCodeSourcePass()
   {
      JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(JCRYPTO_DESCipher.class);
      assertThrows(SecurityException.class, () -> JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(String.class));
      assertThrows(SecurityException.class,
            () -> JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(ProviderChecksTest.class));
   }

   @Test
   void dsaKeyPairGeneratorOidAliasesResolve()
   {
      JCRYPTO p = new JCRYPTO();
      String dsa = p.getService("KeyPairGenerator", "DSA").getClassName();
      assertEquals(dsa, p.getService("KeyPairGenerator", "1.2.840.10040.4.1").getClassName());
      assertEquals(dsa, p.getService("KeyPairGenerator", "1.3.14.3.2.12").getClassName());
   }
}
