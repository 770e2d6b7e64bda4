package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.Security;

/**
 * The JCRYPTO_PKCS11 provider on the SoftHSM token that the jcryptoki tests set up
 * (com.elvinex.jcryptoki.SoftHSM), as an application uses it: JCRYPTO installed by JCryptoInit
 * (the cipher takes its paddings from it), JCRYPTO_PKCS11 registered once, its current session
 * started on slot index 0 and the user logged in.
 */
public final class PKCS11Token
{
	private static JCRYPTO_PKCS11 provider;

	private PKCS11Token()
	{
	}

	/**
	 * The registered provider. Its current session is reconnected on each call, which logs the user
	 * in again should another test have logged the token out.
	 */
	public static synchronized JCRYPTO_PKCS11 provider() throws Exception
	{
		if (provider == null)
		{
			SoftHSM.slot();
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
	 * the application is open. Test classes call this when they are done; the next provider()
	 * call opens a new session.
	 */
	public static synchronized void release() throws Exception
	{
		if (provider != null)
			provider.getCurrentSession().getckToken().closeAllSessions();
	}
}
