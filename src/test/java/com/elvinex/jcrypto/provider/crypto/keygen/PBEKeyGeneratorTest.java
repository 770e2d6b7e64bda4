package com.elvinex.jcrypto.provider.crypto.keygen;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

/** KeyGenerator "PBE" through the provider: a random password that the PBE ciphers take. */
class PBEKeyGeneratorTest
{
   @Test
   void aGeneratedPasswordServesAPbeCipher() throws Exception
   {
      JCryptoInit.init();
      SecretKey key = KeyGenerator.getInstance("PBE", "JCRYPTO").generateKey();
      byte[] data = "secret".getBytes(StandardCharsets.US_ASCII);
      PBEParameterSpec params = new PBEParameterSpec(new byte[8], 10);
      Cipher c = Cipher.getInstance("PBEWithSHA1And128BitRC4", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key, params);
      byte[] out = c.doFinal(data);
      c.init(Cipher.DECRYPT_MODE, key, params);
      assertArrayEquals(data, c.doFinal(out));
   }
}
