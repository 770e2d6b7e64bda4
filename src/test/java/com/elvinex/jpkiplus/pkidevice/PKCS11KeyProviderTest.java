/*
 * Drives a PKCS11Device end to end on the token that the PKCS11Token extension prepares. The
 * device is initialised with a callback that supplies the SoftHSM module path and the user PIN.
 * Its key provider then imports an RSA key and certificate from an in-memory PKCS#12 and finds the
 * key again both by certificate and in its key list. Last, it removes first the chain and then the
 * key. The device changes the provider's current session, so the session read at the start is put
 * back after the test.
 */
package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.jpkiplus.pkcs12.PFX;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.PrivateKey;

import static org.junit.jupiter.api.Assertions.*;

/** The key store of a PKCS11Device on the SoftHSM token. */
@ExtendWith(PKCS11Token.class)
class PKCS11KeyProviderTest
{
	private JCRYPTO_PKCS11 provider;
	private pkcs11Session tokenSession;

	@AfterEach
	void restoreTheTokenSession()
	{
		provider.setCurrentSession(tokenSession);
	}

	@Test
	void importsListsAndRemovesAKeyAndItsCertificate() throws Exception
	{
		provider = PKCS11Token.provider();
		tokenSession = provider.getCurrentSession();
		PKIDevice device = PKCS11Device.EntryFunc();
		DefaultPKIDeviceCallback callback = new DefaultPKIDeviceCallback()
		{
			@Override
			public String getString(PKIDevice d, int type, String label, boolean mandatory) throws PKIDeviceException
			{
				// Only the module path question is answered here; every other string question
				// falls back to the default callback's behaviour.
				return type == STRING_PROVIDE_TOKEN_DLL_PATH ? SoftHSM.MODULE : super.getString(d, type, label, mandatory);
			}
		};
		callback.usepassword(SoftHSM.USER_PIN);
		device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS11, null), callback);
		assertTrue(device.checkStatusForOperation(PKIDevice.PRIVATE_KEY_OPERATION, callback));
		assertSame(provider, device.getCryptoProvider());
		PKCS11KeyProvider kp = (PKCS11KeyProvider) device.getKeyProvider();

		JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(PKCS11Token.certificate().getEncoded());
		PFX pfx = new PFX(new Buffer("pfx-pass"));
		pfx.addCertAndKey(cert, PKCS11Token.keyPair().getPrivate(), new Buffer("pfx-pass"), "imported");
		// The passphrase that built the PFX also unlocks it here. The key that comes back is a
		// PKCS#11 key holder, not the software key that was put into the PFX.
		PrivateKey key = kp.importKeyFromPKCS12(pfx.getEncoded(), new Buffer("pfx-pass"));
		assertInstanceOf(PKCS11_RSA_PrivateKeyHolder.class, key);
		assertEquals(key, kp.getPrivateKeyForCert(cert));
		assertTrue(kp.getPrivateKeys().contains(key));
		CertificateChain chain = (CertificateChain) kp.getCertChains(key).elementAt(0);
		assertArrayEquals(cert.getEncoded(), chain.getCertificate().getEncoded());

		// Order matters. Once the only chain is removed, asking for chains throws instead of
		// returning an empty vector. Removing the key afterwards leaves the certificate mapped to
		// no key, so the lookup gives null.
		kp.removeCertChainFromKey(key, chain);
		assertThrows(PKIProviderException.class, () -> kp.getCertChains(key));
		kp.removePrivateKey(key);
		assertNull(kp.getPrivateKeyForCert(cert));
	}
}
