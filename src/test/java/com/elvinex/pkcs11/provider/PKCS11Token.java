package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The JCRYPTO_PKCS11 provider on the SoftHSM token that the jcryptoki tests set up
 * (com.elvinex.jcryptoki.SoftHSM), as an application uses it: JCRYPTO installed by JCryptoInit
 * (the cipher takes its paddings from it), JCRYPTO_PKCS11 registered once, its current session
 * started on slot index 0 and the user logged in.
 */
public final class PKCS11Token implements AfterAllCallback
{
	private static JCRYPTO_PKCS11 provider;

	/** As an extension (@ExtendWith) of a test class: release() when the class is done. */
	@Override
	public void afterAll(ExtensionContext context) throws Exception
	{
		release();
	}

	/**
	 * The registered provider. Its current session is reconnected on each call, which logs the user
	 * in again should another test have logged the token out.
	 */
	public static synchronized JCRYPTO_PKCS11 provider() throws Exception
	{
		// Set up only on the first call. synchronized keeps two tests from registering the
		// provider twice.
		if (provider == null)
		{
			// Runs before the session is started on slot index 0.
			SoftHSM.slot();
			// JCRYPTO must be installed before JCRYPTO_PKCS11 is created, since the cipher takes
			// its paddings from it.
			JCryptoInit.init();
			provider = new JCRYPTO_PKCS11();
			Security.addProvider(provider);
			provider.startSession(SoftHSM.MODULE, 0);
			provider.getCurrentSession().login(SoftHSM.USER_PIN, pkcs11Session.USER_PIN);
		}
		else
			provider.getCurrentSession().reconnect();
		return provider;
	}

	public static pkcs11Session session() throws Exception
	{
		return provider().getCurrentSession();
	}

	/**
	 * Closes all sessions on the token, which also ends the login, as the jcryptoki tests expect
	 * to find it: the provider leaves its sessions open, and a login holds while any session of
	 * the application is open. The next provider() call opens a new session.
	 */
	public static synchronized void release() throws Exception
	{
		if (provider != null)
			provider.getCurrentSession().getckToken().closeAllSessions();
	}

	/** A self-signed RSA certificate (cert.der, made with openssl) that matches keyPair(). */
	public static X509Certificate certificate() throws Exception
	{
		try (InputStream in = PKCS11Token.class.getResourceAsStream("cert.der"))
		{
			// Names the SUN provider explicitly, so the registered JCRYPTO providers are not used
			// to parse the file.
			return (X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(in);
		}
	}

	/** The public key of certificate() and its private key (key.p8, PKCS#8). */
	public static KeyPair keyPair() throws Exception
	{
		try (InputStream in = PKCS11Token.class.getResourceAsStream("key.p8"))
		{
			// The public half comes from certificate(), so the pair matches it only as long as
			// key.p8 belongs to cert.der.
			return new KeyPair(certificate().getPublicKey(),
				KeyFactory.getInstance("RSA", "SunRsaSign").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes())));
		}
	}
}
