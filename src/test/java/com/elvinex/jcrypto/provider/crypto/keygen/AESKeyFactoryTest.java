package com.elvinex.jcrypto.provider.crypto.keygen;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.provider.spec.AESKeySpec;

import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** SecretKeyFactory "AES" with AESKeySpec through the provider. */
class AESKeyFactoryTest
{
   @Test
   void aesKeySpecGivesAKeyForTheAesCipherAndBack() throws Exception
   {
      JCryptoInit.init();
      byte[] raw = new byte[16];
      for (int i = 0; i < raw.length; i++)
         raw[i] = (byte) (i * 13);
      SecretKeyFactory factory = SecretKeyFactory.getInstance("AES", "JCRYPTO");
      SecretKey key = factory.generateSecret(new AESKeySpec(raw, "AES"));
      assertArrayEquals(raw, ((AESKeySpec) factory.getKeySpec(key, AESKeySpec.class)).getKey());

      Cipher sun = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
      sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
      Cipher c = Cipher.getInstance("AES", "JCRYPTO");
      c.init(Cipher.ENCRYPT_MODE, key);
      assertArrayEquals(sun.doFinal(raw), c.doFinal(raw));

      assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new SecretKeySpec(raw, "AES")));
   }
}
