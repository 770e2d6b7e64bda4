/*
 * Generates a fresh DES3 key on SoftHSM before each test, non-sensitive and extractable, and
 * closes the session afterwards. One test encrypts 19 bytes with CBC_PAD in two updates. It then
 * reads the key value out so the JDK's DESede/CBC/PKCS5Padding can decrypt the result, and also
 * decrypts it on the token in one call. The other test checks that a single-DES mechanism is
 * refused for this key and that the key still works afterwards.
 */
package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Parameter.ckByteArrayParam;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import static org.junit.jupiter.api.Assertions.*;

/** A DES3 key generated on SoftHSM: CBC_PAD encryption in parts, decryption in one. */
class ckDESKeyTest
{
	private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * The IV is the mechanism parameter; the JDK cipher gets the same bytes, so both chain from
	 * the same start value.
	 */
	private static final ckMechanism DES3_CBC_PAD = new ckMechanism(0x136, new ckByteArrayParam(IV));

	private ckSession session;
	private ckSecretKey key;

	@BeforeEach
	void generate() throws Exception
	{
		session = SoftHSM.userSession();
		ckDESKeyTemplate template = new ckDESKeyTemplate(true);
		template.addSensitive(false);
		// Non-sensitive and extractable, so the key value can be read out for the JDK cipher.
		template.addExtractable(true);
		key = session.getKeyGenerator().generate(new ckMechanism(0x131, null), template);
	}

	@AfterEach
	void close() throws Exception
	{
		session.close();
	}

	@Test
	void encryptsWithCbcPadAndTheJdkDecrypts() throws Exception
	{
		byte[] plain = "nineteen bytes long".getBytes("UTF-8");
		ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
		key.encryptInit(DES3_CBC_PAD);
		// 12 of the 19 bytes go in first; any output comes in whole 8-byte blocks, and the
		// leftover bytes stay in the token.
		cipherText.write(key.encryptUpdate(java.util.Arrays.copyOf(plain, 12)));
		// The last 7 bytes join the held-back ones; the update's output is added only when it is
		// not null.
		byte[] rest = key.encryptUpdate(java.util.Arrays.copyOfRange(plain, 12, plain.length));
		if (rest != null)
			cipherText.write(rest);
		cipherText.write(key.encryptFinal());
		// 19 bytes padded to whole blocks give 24 bytes, three blocks of 8.
		assertEquals(24, cipherText.size());

		ckDESKeyTemplate t = new ckDESKeyTemplate(false);
		t.addValue(null);
		key.getAttributes(t);
		// The JDK decrypting the token's output shows the two paddings agree; the providers are
		// named, so the test never depends on the default provider.
		Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(t.getValue(), "DESede"), new IvParameterSpec(IV),
				SecureRandom.getInstance("SHA1PRNG", "SUN"));
		assertArrayEquals(plain, jdk.doFinal(cipherText.toByteArray()));

		assertArrayEquals(plain, key.decrypt(DES3_CBC_PAD, cipherText.toByteArray()));
	}

	@Test
	void aMechanismOfAnotherKeyTypeIsRefusedBeforeTheToken() throws Exception
	{
		// DES_CBC_PAD belongs to single DES keys; ckDESKey rejects it for a DES3 key.
		ckException e = assertThrows(ckException.class,
				() -> key.encrypt(new ckMechanism(0x125, new ckByteArrayParam(IV)), new byte[8]));
		assertTrue(e.getMessage().contains("DES3"));
		// The key is not left locked: the right mechanism still works.
		assertEquals(16, key.encrypt(DES3_CBC_PAD, new byte[8]).length);
	}
}
