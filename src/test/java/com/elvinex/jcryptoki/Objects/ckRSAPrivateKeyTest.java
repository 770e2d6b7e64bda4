/*
 * Generates a 1024-bit RSA key pair on SoftHSM before each test. The public key may verify and
 * wrap; the private key may sign and unwrap and is sensitive. The signing test builds the SHA-1
 * DigestInfo by hand, lets the token sign it with raw CKM_RSA_PKCS, and has the JDK's SHA1withRSA
 * verify the result with the modulus and exponent read off the token. Wrapping sends an
 * extractable DES3 key out under RSA and back in, and the last test checks that the sensitive
 * private exponent cannot be read.
 */
package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import static org.junit.jupiter.api.Assertions.*;

/** An RSA key pair generated on SoftHSM: sign and verify with CKM_RSA_PKCS, wrap and unwrap. */
class ckRSAPrivateKeyTest
{
	/** DigestInfo prefix of SHA-1, as the signature engines put before the hash. */
	private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a,
			0x05, 0x00, 0x04, 0x14};
	/**
	 * One mechanism object, without parameter, is shared by sign, verify, wrap and unwrap.
	 */
	private static final ckMechanism RSA_PKCS = new ckMechanism(1, null);

	private ckSession session;
	private ckKeyPair pair;

	@BeforeEach
	void generate() throws Exception
	{
		session = SoftHSM.userSession();
		ckRSAPublicKeyTemplate pub = new ckRSAPublicKeyTemplate(true);
		pub.addModulusBits(1024);
		pub.addPublicExponent(new byte[] {1, 0, 1});
		pub.addVerify(true);
		pub.addWrap(true);
		ckRSAPrivateKeyTemplate priv = new ckRSAPrivateKeyTemplate(true);
		priv.addSign(true);
		priv.addUnwrap(true);
		// Sensitive keeps the private exponent from being read, as the last test checks.
		priv.addSensitive(true);
		pair = session.getKeyGenerator().generateKeyPair(new ckMechanism(0, null), pub, priv);
	}

	@AfterEach
	void close() throws Exception
	{
		session.close();
	}

	@Test
	void signsOnTheTokenAndTheJdkVerifies() throws Exception
	{
		byte[] data = "to be signed".getBytes("UTF-8");
		byte[] hash = MessageDigest.getInstance("SHA-1", "SUN").digest(data);
		// 15 prefix bytes plus a 20-byte SHA-1 hash make a 35-byte DigestInfo.
		byte[] digestInfo = new byte[SHA1_PREFIX.length + hash.length];
		System.arraycopy(SHA1_PREFIX, 0, digestInfo, 0, SHA1_PREFIX.length);
		System.arraycopy(hash, 0, digestInfo, SHA1_PREFIX.length, hash.length);

		byte[] signature = pair.privateKey.sign(RSA_PKCS, digestInfo);
		// A 1024-bit modulus gives 128-byte signatures.
		assertEquals(128, signature.length);

		// SHA1withRSA hashes the raw data itself and expects the same DigestInfo inside the
		// signature, which is why the token was given the prefixed hash.
		Signature jdk = Signature.getInstance("SHA1withRSA", "SunRsaSign");
		jdk.initVerify(jdkPublicKey());
		jdk.update(data);
		assertTrue(jdk.verify(signature));

		assertTrue(pair.publicKey.verify(RSA_PKCS, digestInfo, signature));
		// After one bit is flipped, verify returns false rather than throwing.
		signature[5] ^= 1;
		assertFalse(pair.publicKey.verify(RSA_PKCS, digestInfo, signature));	// CKR_SIGNATURE_INVALID (192)
	}

	@Test
	void wrapsAndUnwrapsASecretKey() throws Exception
	{
		ckDESKeyTemplate keyTemplate = new ckDESKeyTemplate(true);
		keyTemplate.addExtractable(true);
		keyTemplate.addSensitive(false);
		ckSecretKey key = session.getKeyGenerator().generate(new ckMechanism(0x131, null), keyTemplate);

		byte[] wrapped = pair.publicKey.wrap(RSA_PKCS, key);
		// The wrapped key is one modulus-sized block: 128 bytes.
		assertEquals(128, wrapped.length);

		ckDESKeyTemplate unwrapTemplate = new ckDESKeyTemplate(true);
		// Class and key type tell the token what to build from the unwrapped bytes; the result
		// comes back as a ckDESKey.
		unwrapTemplate.addClass();
		unwrapTemplate.addKeyType(21);	// CKK_DES3
		unwrapTemplate.addSensitive(false);
		unwrapTemplate.addExtractable(true);
		ckKey unwrapped = pair.privateKey.unwrap(RSA_PKCS, wrapped, unwrapTemplate);
		assertTrue(unwrapped instanceof ckDESKey);

		// Both keys are extractable and non-sensitive, so their values can be read and compared.
		assertArrayEquals(valueOf(key), valueOf(unwrapped));
	}

	@Test
	void theSensitivePrivateExponentIsNotRead() throws Exception
	{
		ckRSAPrivateKeyTemplate t = new ckRSAPrivateKeyTemplate(false);
		t.addPrivateExponent(null);
		ckException e = assertThrows(ckException.class, () -> pair.privateKey.getAttributes(t));
		assertEquals(17, e.getErrorCode());	// CKR_ATTRIBUTE_SENSITIVE
	}

	private static byte[] valueOf(ckKey key) throws Exception
	{
		ckDESKeyTemplate t = new ckDESKeyTemplate(false);
		t.addValue(null);
		key.getAttributes(t);
		// A DES3 key value is 24 bytes, three 8-byte DES keys.
		assertEquals(24, t.getValue().length);
		return t.getValue();
	}

	private PublicKey jdkPublicKey() throws Exception
	{
		ckRSAPublicKeyTemplate t = new ckRSAPublicKeyTemplate(false);
		t.addModulus(null);
		t.addPublicExponent(null);
		pair.publicKey.getAttributes(t);
		// BigInteger(1, ...) reads the big-endian bytes as positive, so a leading high bit is not
		// taken as a sign.
		return KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(
				new RSAPublicKeySpec(new BigInteger(1, t.getModulus()), new BigInteger(1, t.getPublicExponent())));
	}
}
