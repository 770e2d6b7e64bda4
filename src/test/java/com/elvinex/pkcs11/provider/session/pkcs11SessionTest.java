/*
 * Tests failure paths around pkcs11Session: a wrong PIN, a slot index beyond the reader, and
 * engine lookups while the provider's current session is not logged in.
 */
package com.elvinex.pkcs11.provider.session;

import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.pkcs11.exception.IncorrectPINException;
import com.elvinex.pkcs11.exception.ReaderException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11Token;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import static org.junit.jupiter.api.Assertions.*;

/** The error paths of starting a session, logging in and using an engine before login. */
@ExtendWith(PKCS11Token.class)
class pkcs11SessionTest
{
	@Test
	void aWrongPinIsAnIncorrectPINException() throws Exception
	{
		PKCS11Token.provider();
		// A login holds while any session of the application is open, so without this the new
		// session below would start logged in.
		PKCS11Token.release();	// ends the login of the provider's session
		pkcs11Session session = new pkcs11Session(SoftHSM.MODULE, 0);
		// A rejected PIN leaves the session logged out, and a correct PIN afterwards still
		// succeeds.
		assertThrows(IncorrectPINException.class, () -> session.login("wrong-pin", pkcs11Session.USER_PIN));
		assertFalse(session.isLoggedIn());
		assertTrue(session.login(SoftHSM.USER_PIN, pkcs11Session.USER_PIN));
		assertTrue(session.isLoggedIn());
		session.close();
	}

	@Test
	void aSlotIndexPastTheSlotsIsAReaderException() throws Exception
	{
		PKCS11Token.provider();
		// Index 99 is past the token's slots, so the constructor fails with ReaderException.
		assertThrows(ReaderException.class, () -> new pkcs11Session(SoftHSM.MODULE, 99));
	}

	@Test
	void enginesNeedASessionLoggedInFirst() throws Exception
	{
		JCRYPTO_PKCS11 provider = PKCS11Token.provider();
		pkcs11Session current = provider.getCurrentSession();
		provider.startSession(SoftHSM.MODULE, 0);	// not opened, not logged in
		try
		{
			assertThrows(NoSuchAlgorithmException.class, () -> KeyPairGenerator.getInstance("RSA", "JCRYPTO_PKCS11"));
			assertThrows(NoSuchAlgorithmException.class, () -> SecureRandom.getInstance("RNG", "JCRYPTO_PKCS11"));
		}
		finally
		{
			// Restoring the earlier logged-in session keeps the provider usable for later tests in
			// the class.
			provider.setCurrentSession(current);
		}
	}
}
