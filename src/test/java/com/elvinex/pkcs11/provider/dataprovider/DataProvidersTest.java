/*
 * Exercises the providers that a pkcs11Session hands out for certificates, private and public
 * keys, secret keys and data objects. Each test writes an object to the token, reads it back and
 * deletes it. Several tests call refresh after a store or delete so that the provider re-reads the
 * token before the check. Objects are matched by label, or by an ID equal to the SHA-1 digest of
 * the encoded public key. publicKeysWithModulus searches the token directly through the underlying
 * ckSession.
 */
package com.elvinex.pkcs11.provider.dataprovider;

import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11X509Certificate;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11Utils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import static org.junit.jupiter.api.Assertions.*;

/** The certificate, key, secret-key and data providers of a pkcs11Session on the token. */
@ExtendWith(PKCS11Token.class)
class DataProvidersTest
{
	/**
	 * Returns the SHA-1 of the given bytes. The tests apply it to an encoded public key to get the
	 * ID that the token objects carry.
	 */
	private static byte[] sha1(byte[] b) throws Exception
	{
		return MessageDigest.getInstance("SHA1").digest(b);
	}

	@Test
	void storesACertificateAndFindsItByIdAndLabel() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		X509Certificate cert = PKCS11Token.certificate();
		// The stored certificate's ID must equal this digest of its public key.
		byte[] id = sha1(cert.getPublicKey().getEncoded());
		CertificateProvider certs = session.getCertProvider();
		certs.storeCertificate(cert, "provider cert");

		// refresh re-reads the token, so the lookup below sees the certificate just stored.
		certs.refresh();
		PKCS11X509Certificate stored = certs.getCertForLabel("provider cert");
		assertArrayEquals(cert.getEncoded(), stored.getEncoded());
		assertArrayEquals(id, stored.getID());
		assertArrayEquals(cert.getEncoded(), certs.getCertForID(id).getEncoded());
		// A private-key holder built only from the ID finds the certificate with the same ID. This
		// lookup returns the encoded bytes.
		assertArrayEquals(cert.getEncoded(), certs.getCertificateForPrivateKey(new PKCS11_RSA_PrivateKeyHolder(id)));

		certs.deleteCertificate(stored);
		certs.refresh();
		// Once the certificate is deleted and the provider refreshed, the label finds nothing and
		// returns null.
		assertNull(certs.getCertForLabel("provider cert"));
	}

	@Test
	void injectsAPrivateKeyThenRelabelsAndDeletesIt() throws Exception
	{
		KeyProvider keys = PKCS11Token.session().getKeyProvider();
		KeyPair pair = PKCS11Token.keyPair();
		PKCS11RSAPrivateKeyTemplate t = new PKCS11RSAPrivateKeyTemplate();
		t.addLabel("injected");
		t.addSign(true);
		PrivateKey injected = keys.injectPrivateKey(pair, t);
		// The injected key's encoding is its ID, which is the SHA-1 of the pair's encoded public
		// key.
		assertArrayEquals(sha1(pair.getPublic().getEncoded()), injected.getEncoded());
		assertTrue(Arrays.asList(keys.getPrivateKeyLabels()).contains("injected"));

		// the token key signs as the imported one would
		Signature s = Signature.getInstance("SHA1withRSA", "JCRYPTO_PKCS11");
		s.initSign(injected);
		s.update(new byte[] {1, 2, 3});
		Signature v = Signature.getInstance("SHA1withRSA", "SunRsaSign");
		v.initVerify(pair.getPublic());
		v.update(new byte[] {1, 2, 3});
		assertTrue(v.verify(s.sign()));

		// Adding the key under a new label leaves no key under the old one.
		keys.addPrivateKey(keys.getKey("injected"), "relabelled", null, null);
		assertNull(keys.getKey("injected"));
		PrivateKey relabelled = keys.getKey("relabelled");
		assertNotNull(relabelled);
		keys.deletePrivateKey(relabelled);
		assertNull(keys.getKey("relabelled"));
	}

	/** How many RSA public keys with this modulus the token holds. */
	private static int publicKeysWithModulus(ckSession session, RSAPublicKey key) throws Exception
	{
		// The template holds the search criteria for findInit: the object class and the modulus.
		ckRSAPublicKeyTemplate t = new ckRSAPublicKeyTemplate(false);
		t.addClass();
		// BigInteger.toByteArray adds a leading zero byte when the top bit is set, giving for
		// example 129 bytes for a 1024-bit modulus. The bytes pass through stripSignedBit before
		// they are matched.
		t.addModulus(PKCS11Utils.stripSignedBit(key.getModulus().toByteArray()));
		session.findInit(t);
		int n = 0;
		// findNext returns null once the matches run out.
		for (ckObject o = session.findNext(); o != null; o = session.findNext())
			n++;
		// findFinal closes the search that findInit began.
		session.findFinal();
		return n;
	}

	@Test
	void findsAddsAndDeletesPublicKeys() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11");
		kpg.initialize(1024);
		KeyPair generated = kpg.generateKeyPair();
		KeyProvider keys = session.getKeyProvider();
		// The public key is found on the token from the pair's private key.
		RSAPublicKey found = (RSAPublicKey) keys.getPublicKey(generated.getPrivate());
		assertEquals(((RSAPublicKey) generated.getPublic()).getModulus(), found.getModulus());

		RSAPublicKey pub = (RSAPublicKey) PKCS11Token.keyPair().getPublic();
		PKCS11RSAPublicKeyTemplate t = new PKCS11RSAPublicKeyTemplate();
		t.addVerify(true);
		// addToken(true) asks for a token object, which the search below then finds.
		t.addToken(true);
		keys.addPublicKey(pub, t);
		// Exactly one match shows that the key was added once for this modulus.
		assertEquals(1, publicKeysWithModulus(session.getckSession(), pub));
		keys.deletePublicKey(pub);
		assertEquals(0, publicKeysWithModulus(session.getckSession(), pub));
	}

	@Test
	void listsAndDeletesSecretKeys() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		// The count is taken before generating, so the new key shows up as one more.
		int before = session.getSecretKeyProvider().size();
		KeyGenerator kg = KeyGenerator.getInstance("DES3", "JCRYPTO_PKCS11");
		kg.init(new SecureRandom());
		kg.generateKey();

		SecretKeyProvider secrets = session.getSecretKeyProvider();
		assertEquals(before + 1, secrets.size());
		// The newly generated key is expected last in the list.
		SecretKey last = (SecretKey) secrets.getElementAt(secrets.size() - 1);
		assertInstanceOf(PKCS11_SecretKeySpec.class, last);
		assertEquals("DES3", last.getAlgorithm());
		// an ID is found by its bytes, not by the array that the provider holds
		assertNotNull(secrets.getKeyForID(secrets.getIDs()[0].clone()));
		secrets.deleteSecretKey(last);
		// refresh is needed before size reflects the deletion.
		secrets.refresh();
		assertEquals(before, secrets.size());
	}

	@Test
	void createsListsAndDeletesDataObjects() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		DataObject data = new DataObject();
		data.setLabel("provider data");
		data.setValue(new byte[] {4, 5, 6});
		session.getDataProvider().createDataObject(data);

		DataProvider provider = session.getDataProvider();
		DataObject found = null;
		for (Enumeration e = provider.elements(); e.hasMoreElements(); )
		{
			DataObject d = (DataObject) e.nextElement();
			if ("provider data".equals(d.getLabel()))
				found = d;
		}
		assertNotNull(found);
		// The application field was never set by the test, which set only label and value, yet it
		// comes back filled in.
		assertEquals("KeyTools Pro Java", found.getApplication());
		assertArrayEquals(new byte[] {4, 5, 6}, found.getValue());
		// This is the size before deletion, which must drop by one afterwards.
		int size = provider.size();

		provider.deleteDataObject(found);
		provider.refresh();
		assertEquals(size - 1, provider.size());
	}
}
