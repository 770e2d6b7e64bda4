/*
 * Posts a signed SPKAC enrolment form to a local enrolment server and checks the fields it
 * recorded. It then checks that a forged SPKAC is refused with HTTP 400 and not recorded. request
 * fills the same fixed form values around whichever SPKAC it is given.
 */
package com.elvinex.jpkiplus.utils.netscape;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jpkiplus.Identities;

import enrolment.EnrolmentServer;

import java.security.KeyPair;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The SPKAC form reaches an enrolment server (stubs/java/enrolment) at <url>WebRequest. */
class NetscapeRequestTest
{
   private static NetscapeRequest request(SignedPublicKeyAndChallenge spkac)
   {
      // The number 831 is expected back as the form field raport, and "Unit & Co" as dn_6_ou.
      return new NetscapeRequest("http://127.0.0.1/", "store", "ns", 831, "ok.html", "Test User", "Dr",
            "user@example.com", "+353 1", "Elvinex Test", "Unit & Co", "IE", spkac);
   }

   @Test
   void postsTheSignedFormAndARefusalFails() throws Exception
   {
      JCryptoInit.init();
      KeyPair keys = Identities.rsaKeys(1024);
      try (EnrolmentServer server = new EnrolmentServer())
      {
         SignedPublicKeyAndChallenge spkac = new SignedPublicKeyAndChallenge(keys.getPublic(), "challenge");
         spkac.sign(keys.getPrivate());
         request(spkac).sendRequest(server.url());
         // The server records each form it accepts as a map from field name to value.
         assertEquals(1, server.requests().size());
         Map<String, String> form = server.requests().get(0);
         assertEquals("Test User", form.get("dn_1_cn"));
         // The ampersand arrives intact, so the value is encoded before the form is posted.
         assertEquals("Unit & Co", form.get("dn_6_ou"));
         assertEquals("831", form.get("raport"));

         // Signed with another key than the one it carries: the server answers 400.
         SignedPublicKeyAndChallenge forged = new SignedPublicKeyAndChallenge(
               Identities.rsaKeys(1024).getPublic(), "challenge");
         // The signature is made with the real private key over a different public key, so it
         // cannot verify against the key the SPKAC carries.
         forged.sign(keys.getPrivate());
         Exception e = assertThrows(Exception.class, () -> request(forged).sendRequest(server.url()));
         assertTrue(e.getMessage().contains("400"), e.getMessage());
         // The count is still one: the refused form was not recorded.
         assertEquals(1, server.requests().size());
      }
   }
}
