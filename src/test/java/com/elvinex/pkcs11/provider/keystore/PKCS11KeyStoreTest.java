/*
 * Puts a labelled private key and certificate on the token, then checks that KeyStore "PKCS11" of
 * JCRYPTO lists, reads and deletes them. The key and certificate come from PKCS11Token's
 * resources, so their public keys match.
 */
package com.elvinex.pkcs11.provider.keystore;

import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** KeyStore "PKCS11" of JCRYPTO over the keys and certificates on the token. */
@ExtendWith(PKCS11Token.class)
class PKCS11KeyStoreTest
{
	@Test
	void listsReadsAndDeletesTheTokenEntries() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();
		X509Certificate cert = PKCS11Token.certificate();
		PKCS11RSAPrivateKeyTemplate t = new PKCS11RSAPrivateKeyTemplate();
		t.addLabel("keystore key");
		session.getKeyProvider().injectPrivateKey(PKCS11Token.keyPair(), t);
		session.getCertProvider().storeCertificate(cert, "keystore cert");
		// The expected extra alias is the hex SHA-1 of the encoded public key. The private key
		// holder's getEncoded returns those same digest bytes rather than key material.
		String hexId = Utils.toHexString(MessageDigest.getInstance("SHA1").digest(cert.getPublicKey().getEncoded()));

		KeyStore ks = KeyStore.getInstance("PKCS11", "JCRYPTO");
		ks.load(null, null);
		List aliases = Collections.list(ks.aliases());
		// containsAll is used instead of equality because the token may hold objects left by other
		// tests.
		assertTrue(aliases.containsAll(List.of("keystore key", "keystore cert", hexId)));
		Key key = ks.getKey("keystore key", null);
		assertInstanceOf(PKCS11_RSA_PrivateKeyHolder.class, key);
		assertEquals(hexId, Utils.toHexString(key.getEncoded()));
		Certificate read = ks.getCertificate("keystore cert");
		assertInstanceOf(JCRYPTO_X509Certificate.class, read);
		assertArrayEquals(cert.getEncoded(), read.getEncoded());
		assertEquals(1, ks.getCertificateChain("keystore cert").length);

		ks.deleteEntry("keystore key");
		ks.deleteEntry("keystore cert");
		// Loading again re-reads the token, so the absence checks see what deletion did on the
		// token itself.
		ks.load(null, null);
		assertFalse(ks.containsAlias("keystore key"));
		assertFalse(ks.containsAlias("keystore cert"));
	}
}
