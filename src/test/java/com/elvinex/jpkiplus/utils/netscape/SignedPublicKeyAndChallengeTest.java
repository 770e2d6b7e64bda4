/*
 * Signs a Netscape SPKAC with a fresh 2048-bit RSA key, verifies it, and parses its DER encoding
 * again. The openssl command line then verifies the same bytes, written as an SPKAC= line in a
 * temporary file. Changing one byte of the challenge must break the signature.
 */
package com.elvinex.jpkiplus.utils.netscape;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jpkiplus.Identities;
import com.elvinex.jpkiplus.OpenSSL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Netscape SPKAC signed here verifies here and in openssl, and a changed challenge fails. */
class SignedPublicKeyAndChallengeTest
{
   @TempDir
   File dir;

   @Test
   void signsAnSpkacThatOpensslAccepts() throws Exception
   {
      JCryptoInit.init();
      KeyPair keys = Identities.rsaKeys(2048);
      SignedPublicKeyAndChallenge spkac = new SignedPublicKeyAndChallenge(keys.getPublic(), "challenge");
      spkac.sign(keys.getPrivate());
      assertTrue(spkac.verify());

      // The DER encoding is checked three ways: parsed back in Java, verified by openssl, and
      // altered.
      byte[] encoded = spkac.getEncoded();
      SignedPublicKeyAndChallenge parsed = new SignedPublicKeyAndChallenge(encoded);
      assertEquals("challenge", parsed.getChallenge());
      assertEquals(keys.getPublic(), parsed.getPublicKey());
      assertTrue(parsed.verify());
      Files.write(new File(dir, "spkac.txt").toPath(), ("SPKAC="
            + Base64.getEncoder().encodeToString(encoded) + "\n").getBytes(StandardCharsets.US_ASCII));
      assertTrue(OpenSSL.ok(dir, "spkac", "-in", "spkac.txt", "-verify", "-noout").contains("Signature OK"));

      byte[] changed = encoded.clone();
      // ISO-8859-1 maps each byte to one char, so the string index is the byte offset of the
      // challenge text inside the DER.
      int at = new String(encoded, StandardCharsets.ISO_8859_1).indexOf("challenge");
      // The lowercase 'c' becomes 'C'. That is a one-byte change inside the signed content that
      // leaves the structure parseable.
      changed[at] = 'C';
      assertFalse(new SignedPublicKeyAndChallenge(changed).verify());
   }
}
