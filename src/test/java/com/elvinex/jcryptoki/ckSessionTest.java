/*
 * Opens an RW session on the shared SoftHSM token before each test and closes it after. The PIN
 * test logs in, changes the user PIN, checks that the old PIN is refused, then changes it back.
 * The random test seeds the generator and draws twice, and the last test uses a session that is
 * already closed.
 */
package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckSessionFlags;
import com.elvinex.jcryptoki.Query.ckSessionState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Sessions on SoftHSM: login, PIN change, logout, random bytes. */
class ckSessionTest
{
	private ckSession session;

	@BeforeEach
	void open() throws Exception
	{
		session = SoftHSM.slot().getToken().openSession(new ckSessionFlags(SoftHSM.RW_SERIAL));
	}

	@AfterEach
	void close() throws Exception
	{
		session.close();
	}

	@Test
	void logsInChangesThePinAndLogsOut() throws Exception
	{
		// The session state tracks the login: public before, user functions after login, public
		// again after logout.
		assertTrue(session.getSessionInfo().state().isState(ckSessionState.CKS_RW_PUBLIC_SESSION));
		session.login(ckSession.CKU_USER, SoftHSM.USER_PIN);
		assertTrue(session.getSessionInfo().state().isState(ckSessionState.CKS_RW_USER_FUNCTIONS));
		session.setPIN(SoftHSM.USER_PIN, "changed-pin");
		session.logout();
		assertTrue(session.getSessionInfo().state().isState(ckSessionState.CKS_RW_PUBLIC_SESSION));

		// The old PIN fails, and the failed login leaves the session logged out.
		ckException e = assertThrows(ckException.class, () -> session.login(ckSession.CKU_USER, SoftHSM.USER_PIN));
		assertEquals(160, e.getErrorCode());	// CKR_PIN_INCORRECT
		assertFalse(session.isLoggedIn());

		session.login(ckSession.CKU_USER, "changed-pin");
		// Restores USER_PIN; every other test that logs in uses it on the shared token.
		session.setPIN("changed-pin", SoftHSM.USER_PIN);
		session.logout();
	}

	@Test
	void generatesRandomBytes() throws Exception
	{
		session.seedRandom(new byte[] {1, 2, 3});
		byte[] a = session.generateRandom(16);
		byte[] b = session.generateRandom(16);
		assertEquals(16, a.length);
		// Two 16-byte draws are expected to differ.
		assertFalse(java.util.Arrays.equals(a, b));
	}

	@Test
	void aClosedSessionIsReported() throws Exception
	{
		ckSession other = SoftHSM.slot().getToken().openSession(new ckSessionFlags(SoftHSM.RW_SERIAL));
		// Once closed, the session's handle is no longer valid, so the next call fails.
		other.close();
		ckException e = assertThrows(ckException.class, () -> other.generateRandom(4));
		assertEquals(179, e.getErrorCode());	// CKR_SESSION_HANDLE_INVALID
	}
}
