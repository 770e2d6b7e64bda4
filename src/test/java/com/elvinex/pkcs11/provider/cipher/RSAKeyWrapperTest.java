/*
 * Wraps a token-generated Triple-DES key under a token RSA public key and unwraps it with the
 * private key. It checks the result by decrypting on the JDK with the original key's raw value,
 * read from the token.
 */
package com.elvinex.pkcs11.provider.cipher;

import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

/** A Triple-DES key wrapped and unwrapped with a token RSA key pair. */
@ExtendWith(PKCS11Token.class)
class RSAKeyWrapperTest
{
	@Test
	void unwrapsTheKeyItWrapped() throws Exception
	{
		PKCS11Token.provider();
		SecureRandom random = new SecureRandom();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();
		KeyGenerator kg = KeyGenerator.getInstance("DES3", "JCRYPTO_PKCS11");
		kg.init(random);
		SecretKey key = kg.generateKey();
		ckDESKeyTemplate t = new ckDESKeyTemplate(false);
		// getAttributes fills the empty value attribute in the template with the key's bytes,
		// which the JDK cipher uses later.
		t.addValue(new byte[0]);
		((PKCS11_SecretKeySpec) key).getKey().getAttributes(t);
		byte[] value = t.getValue();

		JCRYPTO_PKCS11_RSAKeyWrapper wrapper = new JCRYPTO_PKCS11_RSAKeyWrapper();
		byte[] wrapped = wrapper.wrapKey(pair.getPublic(), key);
		// RSA output is as long as the modulus, so a 1024-bit key gives 1024 / 8 = 128 bytes.
		assertEquals(128, wrapped.length);
		SecretKey unwrapped = wrapper.unWrapKey(pair.getPrivate(), wrapped, OIDs.des3CBC);
		assertEquals("DES3", unwrapped.getAlgorithm());

		// the unwrapped key encrypts on the token as the wrapped key's value does in the JDK
		byte[] data = "wrapped key".getBytes();
		Cipher c = Cipher.getInstance("DES3/CBC/PKCS5Padding", "JCRYPTO_PKCS11");
		c.init(Cipher.ENCRYPT_MODE, unwrapped, random);
		byte[] ct = c.doFinal(data);
		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		// The JDK calls the same algorithm DESede. The IV chosen by the token cipher is passed on
		// so that both sides start CBC from the same block.
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(value, "DESede"), new IvParameterSpec(c.getIV()));
		assertArrayEquals(data, jdk.doFinal(ct));
	}
}
