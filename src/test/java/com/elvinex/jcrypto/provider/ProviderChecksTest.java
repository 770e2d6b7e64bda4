/*
 * Looks up the KeyPairGenerator service of a new JCRYPTO provider by the name DSA and by two OID
 * strings, and requires all three lookups to give the same implementation class.
 */
package com.elvinex.jcrypto.provider;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The provider table's OID aliases. */
class ProviderChecksTest
{
   @Test
   void dsaKeyPairGeneratorOidAliasesResolve()
   {
      JCRYPTO p = new JCRYPTO();
      String dsa = p.getService("KeyPairGenerator", "DSA").getClassName();
      assertEquals(dsa, p.getService("KeyPairGenerator", "1.2.840.10040.4.1").getClassName());
      assertEquals(dsa, p.getService("KeyPairGenerator", "1.3.14.3.2.12").getClassName());
   }
}
