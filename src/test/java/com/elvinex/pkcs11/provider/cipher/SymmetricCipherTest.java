/*
 * Generates or imports DES and Triple-DES keys on the token through the JCRYPTO_PKCS11 provider,
 * then checks each result against SunJCE using the same key bytes and IV. The helper
 * generatedKeyEncryptsForTheJdk reads a generated key's value back from the token before using it.
 * It then encrypts on the token and decrypts with the JDK. The other tests run the reverse
 * direction, or hand raw key bytes to the token cipher in a SecretKeySpec. Each test calls
 * PKCS11Token.provider() before it asks for the provider by name.
 */
package com.elvinex.pkcs11.provider.cipher;

import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

/** DES and Triple-DES keys and ciphers on the token, checked against the JDK's SunJCE. */
@ExtendWith(PKCS11Token.class)
class SymmetricCipherTest
{
	/** 13 bytes: one whole block and a partial one. */
	private static final byte[] DATA = "thirteen byte".getBytes();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The key value, read from the token (the generators make non-sensitive keys). */
	private static byte[] value(SecretKey key) throws Exception
	{
		ckDESKeyTemplate t = new ckDESKeyTemplate(false);
		// The template names the attributes that getAttributes reads back, and only the key value
		// is asked for here.
		t.addValue(new byte[0]);
		((PKCS11_SecretKeySpec) key).getKey().getAttributes(t);
		return t.getValue();
	}

	/**
	 * generator is the provider's key generator name and transformation is the provider's cipher.
	 * jdkAlgorithm is the SunJCE key and cipher name. The JDK side always uses CBC with PKCS5
	 * padding, so transformation must use them too.
	 */
	private static void generatedKeyEncryptsForTheJdk(String generator, String transformation, String jdkAlgorithm)
		throws Exception
	{
		PKCS11Token.provider();
		KeyGenerator kg = KeyGenerator.getInstance(generator, "JCRYPTO_PKCS11");
		kg.init(RANDOM);
		SecretKey key = kg.generateKey();
		assertInstanceOf(PKCS11_SecretKeySpec.class, key);
		byte[] value = value(key);	// before the cipher moves the key to its own session and closes it
		Cipher c = Cipher.getInstance(transformation, "JCRYPTO_PKCS11");
		c.init(Cipher.ENCRYPT_MODE, key, RANDOM);
		// The IV is chosen from RANDOM at init, and the JDK needs the same IV to decrypt.
		byte[] iv = c.getIV();
		byte[] ct = c.doFinal(DATA);
		// Both ciphers have 8-byte blocks, so 13 bytes plus 3 bytes of PKCS#5 padding make 16.
		assertEquals(16, ct.length);
		// doFinal leaves the cipher as init left it: the same key and IV give the same ciphertext
		assertArrayEquals(ct, c.doFinal(DATA));

		// The JDK decrypts with the key bytes read from the token and the IV the token cipher
		// chose.
		Cipher jdk = Cipher.getInstance(jdkAlgorithm + "/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(value, jdkAlgorithm), new IvParameterSpec(iv));
		assertArrayEquals(DATA, jdk.doFinal(ct));
	}

	@Test
	void tripleDesKeyEncryptsOnTheTokenAndTheJdkDecrypts() throws Exception
	{
		// The provider names the generator DES3, while SunJCE names the key DESede.
		generatedKeyEncryptsForTheJdk("DES3", "DESede/CBC/PKCS5Padding", "DESede");
	}

	@Test
	void desKeyEncryptsOnTheTokenAndTheJdkDecrypts() throws Exception
	{
		generatedKeyEncryptsForTheJdk("DES", "DES/CBC/PKCS5Padding", "DES");
	}

	@Test
	void importsARawKeyForEcbWithoutPadding() throws Exception
	{
		PKCS11Token.provider();
		// 24 bytes give the three 8-byte DES keys of a Triple-DES key.
		byte[] raw = new byte[24];
		RANDOM.nextBytes(raw);
		// 16 bytes are two whole blocks, so NoPadding accepts them.
		byte[] data = "sixteen bytes!!!".getBytes();
		Cipher c = Cipher.getInstance("Triple-DES/ECB/NoPadding", "JCRYPTO_PKCS11");
		// A plain SecretKeySpec of raw bytes, not a token key, is handed to the token cipher.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "DESede"), RANDOM);
		byte[] ct = c.doFinal(data);

		Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DESede"));
		assertArrayEquals(data, jdk.doFinal(ct));

		// CBC without padding: the token's padded mechanism must not add a block
		c = Cipher.getInstance("Triple-DES/CBC/NoPadding", "JCRYPTO_PKCS11");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "DESede"), RANDOM);
		jdk = Cipher.getInstance("DESede/CBC/NoPadding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DESede"), new IvParameterSpec(c.getIV()));
		assertArrayEquals(data, jdk.doFinal(c.doFinal(data)));
		// c is assigned twice, so the lambda needs this copy, which is effectively final.
		Cipher partial = c;
		// DATA is 13 bytes, which is not a multiple of the 8-byte block.
		assertThrows(IllegalBlockSizeException.class, () -> partial.doFinal(DATA));
	}

	@Test
	void decryptsWhatTheJdkEncrypted() throws Exception
	{
		PKCS11Token.provider();
		byte[] raw = new byte[24];
		RANDOM.nextBytes(raw);
		// One fixed IV is given to the JDK encryption and then to the token decryption.
		IvParameterSpec iv = new IvParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "DESede"), iv);
		byte[] ct = jdk.doFinal(DATA);

		Cipher c = Cipher.getInstance("DES3/CBC/PKCS5Padding", "JCRYPTO_PKCS11");
		// The provider's cipher is named DES3, while the key spec keeps the JDK name DESede.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DESede"), iv, RANDOM);
		assertArrayEquals(DATA, c.doFinal(ct));
		// A second doFinal on the same ciphertext shows that the decrypting cipher also returns to
		// its init state.
		assertArrayEquals(DATA, c.doFinal(ct));
		// the IV as the JDK's cipher gives it, in AlgorithmParameters
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DESede"), jdk.getParameters(), RANDOM);
		assertArrayEquals(DATA, c.doFinal(ct));
	}

	@Test
	void refusesEcbWithPkcs5Padding() throws Exception
	{
		PKCS11Token.provider();
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding", "JCRYPTO_PKCS11");
		InvalidKeyException e = assertThrows(InvalidKeyException.class,
			() -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[24], "DESede"), RANDOM));
		// The refusal comes from init, not from getInstance, and carries this exact message.
		assertEquals("ECB with PKCS#5 Padding is an invalid combination", e.getMessage());
	}
}
