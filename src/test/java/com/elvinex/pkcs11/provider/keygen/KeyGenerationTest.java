/*
 * Generates RSA key pairs on the token through the JCRYPTO_PKCS11 provider, either by key size or
 * from a GenericProfile. It checks the attributes the token gives the private key by reading them
 * back into a template. The last test passes JDK-generated CRT private keys to the provider's key
 * factory, which writes them to the token. It then finds them by ID through the session's
 * KeyProvider and deletes them. A private key's encoding here is its ID, the SHA-1 digest of the
 * encoded public key.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.dataprovider.KeyProvider;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** RSA key pairs generated on the token, and the key factory that writes a key to it. */
@ExtendWith(PKCS11Token.class)
class KeyGenerationTest
{
	@Test
	void generatesATokenKeyPairBySize() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();

		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		assertInstanceOf(PKCS11_RSA_PublicKeyHolder.class, pub);
		assertEquals(1024, pub.getModulus().bitLength());
		byte[] id = MessageDigest.getInstance("SHA1").digest(pub.getEncoded());
		assertArrayEquals(id, pair.getPrivate().getEncoded());
		// A holder built from this ID alone must equal the generated private key.
		assertEquals(new PKCS11_RSA_PrivateKeyHolder(id), pair.getPrivate());

		ckRSAPrivateKeyTemplate t = new ckRSAPrivateKeyTemplate(false);
		t.addToken(false);
		t.addPrivate(false);
		// These false values only name the attributes to read. getAttributes overwrites them with
		// the token's values, and all three must come back true.
		t.addSensitive(false);
		((PKCS11_RSA_PrivateKeyHolder) pair.getPrivate()).getCKKey().getAttributes(t);
		assertTrue(t.getToken());
		assertTrue(t.getPrivate());
		assertTrue(t.getSensitive());
		// The key provider finds the new private key by the same ID.
		assertNotNull(PKCS11Token.session().getKeyProvider().getKey(id));
	}

	@Test
	void generatesFromAGenericProfile() throws Exception
	{
		PKCS11Token.provider();
		GenericProfile spec = new GenericProfile(1024);
		KeyUsage usage = new KeyUsage();
		usage.setField(KeyUsage.keyCertSign, true);
		// The profile is set up from keyCertSign as the intended usage. The test later reads the
		// sign attribute back as true.
		spec.configureFromIntendedKeyUsage(usage);
		PKCS11RSAPrivateKeyTemplate priv = spec.getPrivateTemplate();
		priv.addLabel("profile key");
		spec.setTemplates(null, priv);

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(spec);
		KeyPair pair = kpg.generateKeyPair();

		ckRSAPrivateKeyTemplate t = new ckRSAPrivateKeyTemplate(false);
		// These are placeholder values: getAttributes replaces the label and the sign flag with
		// what the token stored.
		t.addLabel("");
		t.addSign(false);
		((PKCS11_RSA_PrivateKeyHolder) pair.getPrivate()).getCKKey().getAttributes(t);
		assertEquals("profile key", t.getLabel());
		assertTrue(t.getSign());
		assertEquals(1024, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
	}

	@Test
	void keyFactoryWritesACrtKeyToTheToken() throws Exception
	{
		PKCS11Token.provider();
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		jdk.initialize(1024);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) jdk.generateKeyPair().getPrivate();
		KeyProvider keys = PKCS11Token.session().getKeyProvider();
		int before = keys.size();

		// The provider's key factory is registered as PKCS11.RSA.
		KeyFactory kf = KeyFactory.getInstance("PKCS11.RSA", "JCRYPTO_PKCS11");
		PKCS11_RSA_PrivateKeyHolder translated = (PKCS11_RSA_PrivateKeyHolder) kf.translateKey(key);
		assertEquals(key.getModulus(), translated.getModulus());
		// The translated holder has an attached key.
		assertTrue(translated.hasAttachedKey());
		// A public key is refused with InvalidKeyException.
		assertThrows(InvalidKeyException.class, () -> kf.translateKey(jdk.generateKeyPair().getPublic()));
		// each key gets its own ID
		PKCS11_RSA_PrivateKeyHolder other = (PKCS11_RSA_PrivateKeyHolder) kf.translateKey(jdk.generateKeyPair().getPrivate());
		assertFalse(Arrays.equals(translated.getEncoded(), other.getEncoded()));

		// refresh lets size count the two keys the factory wrote.
		keys.refresh();
		assertEquals(before + 2, keys.size());
		PKCS11_RSA_PrivateKeyHolder written = (PKCS11_RSA_PrivateKeyHolder) keys.getKey(translated.getEncoded());
		PKCS11_RSA_PrivateKeyHolder otherWritten = (PKCS11_RSA_PrivateKeyHolder) keys.getKey(other.getEncoded());
		assertNotNull(written);
		assertNotNull(otherWritten);
		assertNotSame(written, otherWritten);
		// Both written keys are deleted so that they do not stay on the token.
		keys.deletePrivateKey(written);
		keys.deletePrivateKey(otherWritten);
	}
}
