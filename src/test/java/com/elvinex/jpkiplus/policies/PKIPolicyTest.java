package com.elvinex.jpkiplus.policies;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jpkiplus.policy.KeyProperties;
import com.elvinex.jpkiplus.policy.RemoteSecurityServicesLocatorRule;
import com.elvinex.jpkiplus.policy.XMLPolicyException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The sample XML policy read as KeyperVault and DirectoryClient read it, and the policies that
 * must be refused.
 */
class PKIPolicyTest
{
   private static PKIPolicy policy(String xml) throws XMLPolicyException
   {
      return new PKIPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   void samplePolicyLoads() throws Exception
   {
      PKIPolicy p = new PKIPolicy(PKIPolicy.class.getResourceAsStream("SamplePolicy.xml"));
      assertEquals(1, p.getKeyManagementRules().getInitialCycle(0).numPrivateKeySetups());
      KeyProperties kp = p.getKeyManagementRules().getInitialCycle(0).getPrivateKeySetup(0).getKeyProperties();
      assertTrue(kp.hasRSAKeyValue());
      assertFalse(kp.hasDSAKeyValue());
      assertEquals(2048, kp.getRSAKeyValue().getAllowedKeyBitLength());
      assertEquals(2, kp.numKeyUsages());
      assertEquals("KeyEncipherment", kp.getKeyUsage(1).toString());
      assertEquals("1.2.840.113549.1.1.5", p.getSecurityServiceUsageRules()
         .getGenericSecurityServiceUsageRule(0).getSigningServiceUsageRule().getSigningAlgorithmOID(0));
      RemoteSecurityServicesLocatorRule r = p.getRemoteSecurityServicesLocations().getRemoteSecurityServicesLocatorRule(0);
      assertEquals("ldap://cn=Manager;secret@127.0.0.1:389", r.getDirectoryLocator(0).getURL());
      assertEquals(1, r.numOCSPLocators());
   }

   @Test
   void malformedAndForeignXmlAreRefused()
   {
      assertThrows(XMLPolicyException.class, () -> policy("<PKIPolicy><KeyManagementRules></PKIPolicy>"));
      assertThrows(XMLPolicyException.class, () -> policy("<Policy/>"));
   }

   @Test
   void missingElementsAndBadNumbersGiveXMLPolicyException() throws Exception
   {
      PKIPolicy p = policy("<PKIPolicy><KeyManagementRules><InitialCycle><PrivateKeySetup><KeyProperties>"
         + "<DSAKeyValue><PLength>x</PLength></DSAKeyValue></KeyProperties></PrivateKeySetup>"
         + "</InitialCycle></KeyManagementRules></PKIPolicy>");
      assertNull(p.getSecurityServiceUsageRules());
      assertThrows(XMLPolicyException.class, () -> p.getKeyManagementRules().getInitialCycle(1));
      KeyProperties kp = p.getKeyManagementRules().getInitialCycle(0).getPrivateKeySetup(0).getKeyProperties();
      assertThrows(XMLPolicyException.class, () -> kp.getRSAKeyValue());
      assertThrows(XMLPolicyException.class, () -> kp.getDSAKeyValue().getPLength());
      assertFalse(kp.getDSAKeyValue().hasCommunity());
   }
}
