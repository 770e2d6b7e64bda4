package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Query.ckSessionFlags;

import java.io.File;

/**
 * The SoftHSM token that the PKCS#11 tests share. The pom points SOFTHSM2_CONF at a private token
 * directory under target/; the first call empties it and initialises the token through the
 * project's own path: ckToken.initToken, SO login, initPIN.
 */
public final class SoftHSM
{
	/**
	 * This is set by the build; it is null when the property is missing.
	 */
	public static final String MODULE = System.getProperty("softhsm.module");
	public static final String LABEL = "jcryptoki";
	public static final String SO_PIN = "so-pin-1";
	public static final String USER_PIN = "user-pin-1";
	/** CKF_RW_SESSION | CKF_SERIAL_SESSION, as the callers open sessions. */
	public static final int RW_SERIAL = 6;

	private static ckSlot slot;

	private SoftHSM()
	{
	}

	/**
	 * Synchronized so that the token is set up only once. Every later call returns the same slot.
	 */
	public static synchronized ckSlot slot() throws Exception
	{
		if (slot == null)
		{
			File tokens = new File(System.getProperty("softhsm.tokens"));
			// This wipes tokens left by an earlier run before the module is loaded, so initToken
			// starts from an empty directory.
			delete(tokens);
			tokens.mkdirs();
			slot = new ckCryptoki(MODULE, true).getSlots(false)[0];
			slot.getToken().initToken(LABEL, SO_PIN);
			ckSession so = slot.getToken().openSession(new ckSessionFlags(RW_SERIAL));
			// initPIN needs the SO logged in on an RW session.
			so.login(ckSession.CKU_SO, SO_PIN);
			so.initPIN(USER_PIN);
			so.close();
		}
		return slot;
	}

	/** An RW session on the token, logged in as the user. Close it after the test. */
	public static ckSession userSession() throws Exception
	{
		ckSession session = slot().getToken().openSession(new ckSessionFlags(RW_SERIAL));
		session.login(ckSession.CKU_USER, USER_PIN);
		return session;
	}

	/**
	 * Children are deleted before their directory, because a directory that is not empty cannot be
	 * deleted. listFiles gives null for a plain file or a missing path.
	 */
	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
