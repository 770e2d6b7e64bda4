/*
 * Signs with an RSA key pair generated on the token through JCRYPTO_PKCS11. The signatures are
 * checked with SunRsaSign, with SunJCE's RSA cipher for signatures made without a digest, and with
 * the provider's own verifier. keyPair runs once before all tests and sets the shared pair and
 * jdkPublic. sign and jdkVerifies use them with the fixed DATA. Other tests verify JDK signatures
 * on the token, or show that signing refuses a key that is not on the token.
 */
package com.elvinex.pkcs11.provider.signature;

import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import static org.junit.jupiter.api.Assertions.*;

/** RSA signatures made on the token with a token key, checked by the JDK and by the token. */
@ExtendWith(PKCS11Token.class)
class SignatureTest
{
	private static final byte[] DATA = "signed on the token".getBytes();
	private static KeyPair pair;
	/**
	 * This is the token's public key rebuilt from its modulus and exponent as a SunRsaSign key,
	 * for use by the JDK's signature and cipher.
	 */
	private static PublicKey jdkPublic;

	@BeforeAll
	static void keyPair() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(1024);
		pair = kpg.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		jdkPublic = KeyFactory.getInstance("RSA", "SunRsaSign").generatePublic(
			new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent()));
	}

	/**
	 * Signs DATA with the shared token private key, using the provider's algorithm of the given
	 * name.
	 */
	private static byte[] sign(String algorithm) throws Exception
	{
		PKCS11Token.provider();
		Signature s = Signature.getInstance(algorithm, "JCRYPTO_PKCS11");
		s.initSign(pair.getPrivate());
		s.update(DATA);
		return s.sign();
	}

	private static boolean jdkVerifies(String algorithm, byte[] sig) throws Exception
	{
		Signature v = Signature.getInstance(algorithm, "SunRsaSign");
		v.initVerify(jdkPublic);
		v.update(DATA);
		return v.verify(sig);
	}

	@Test
	void signsWithADigestAndTheJdkVerifies() throws Exception
	{
		assertTrue(jdkVerifies("SHA1withRSA", sign("SHA1withRSA")));
		assertTrue(jdkVerifies("MD5withRSA", sign("MD5withRSA")));
	}

	@Test
	void signsTheDataAsItIsWithoutADigest() throws Exception
	{
		// PKCS#1 v1.5 block type 1 over the data: the JDK's RSA cipher opens it with the public key
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		rsa.init(Cipher.DECRYPT_MODE, jdkPublic);
		// NullwithRSA and NoDigestwithX509RSA both sign DATA as given, so opening the signature
		// with the public key returns DATA itself.
		assertArrayEquals(DATA, rsa.doFinal(sign("NullwithRSA")));
		assertArrayEquals(DATA, rsa.doFinal(sign("NoDigestwithX509RSA")));
	}

	@Test
	void signsOnASessionItIsGivenAndLeavesItOpen() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		// The signature engine is built directly on a session from PKCS11Token rather than through
		// Signature.getInstance.
		JCRYPTO_PKCS11_Signature s = new JCRYPTO_PKCS11_Signature(session, 6);
		s.engineInitSign(pair.getPrivate());
		s.engineUpdate(DATA, 0, DATA.length);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		rsa.init(Cipher.DECRYPT_MODE, jdkPublic);
		assertArrayEquals(DATA, rsa.doFinal(s.engineSign()));
		// After signing, the session that was passed in is not flagged as needing a reconnect.
		assertFalse(session.isReconnectRequired());
	}

	@Test
	void verifiesOnTheTokenWithAPublicKey() throws Exception
	{
		byte[] sig = sign("SHA1withRSA");
		Signature v = Signature.getInstance("SHA1withRSA", "JCRYPTO_PKCS11");
		v.initVerify(jdkPublic);
		v.update(DATA);
		assertTrue(v.verify(sig));

		// Flipping one bit of the signature must make verification fail.
		sig[sig.length - 1] ^= 1;
		v = Signature.getInstance("SHA1withRSA", "JCRYPTO_PKCS11");
		v.initVerify(jdkPublic);
		v.update(DATA);
		assertFalse(v.verify(sig));
	}

	@Test
	void verifiesOnTheTokenWithAPublicExponentOtherThan65537() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		// F0 is the public exponent 3, so the token must verify with an exponent other than the
		// usual 65537.
		jdk.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F0));
		KeyPair three = jdk.generateKeyPair();
		Signature s = Signature.getInstance("SHA1withRSA", "SunRsaSign");
		s.initSign(three.getPrivate());
		s.update(DATA);
		Signature v = Signature.getInstance("SHA1withRSA", "JCRYPTO_PKCS11");
		v.initVerify(three.getPublic());
		v.update(DATA);
		assertTrue(v.verify(s.sign()));
	}

	@Test
	void signsOnlyWithAKeyOnTheToken() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		jdk.initialize(1024);
		Signature s = Signature.getInstance("SHA1withRSA", "JCRYPTO_PKCS11");
		// A SunRsaSign private key is not on the token, and initSign refuses it with this message.
		InvalidKeyException e = assertThrows(InvalidKeyException.class,
			() -> s.initSign(jdk.generateKeyPair().getPrivate()));
		assertEquals("Need a H/W Key", e.getMessage());
	}
}
