/*
 * Reads the properties the provider reports for the SoftHSM reader, slot and token through the
 * shared PKCS11Token session, and queries the token's mechanism list by name.
 */
package com.elvinex.pkcs11.provider.capability;

import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import static org.junit.jupiter.api.Assertions.*;

/** The reader, slot and token capabilities of the SoftHSM token and its mechanism list. */
@ExtendWith(PKCS11Token.class)
class CapabilitiesTest
{
	@Test
	void describesReaderSlotsTokenAndMechanisms() throws Exception
	{
		pkcs11Session session = PKCS11Token.session();

		ReaderCapabilities reader = session.getReaderCapabilities();
		assertEquals("SoftHSM", reader.getProperty("manufacturer.id"));
		assertEquals("Implementation of PKCS11", reader.getProperty("library.description"));
		assertEquals(SoftHSM.MODULE, reader.getProperty("library.filename"));
		int slots = Integer.parseInt(reader.getProperty("reader.slot.count"));
		assertTrue(slots >= 2);
		assertEquals("CKF_TOKEN_PRESENT", reader.getProperty("reader.slot.0.flag.0"));

		TokenCapabilities token = session.getTokenCapabilities();
		assertEquals(SoftHSM.LABEL, token.getProperty("token.label"));
		MechanismInfo[] mechanisms = token.getMechanismList().getMechanisms();
		// mechanism.count is the decimal length of the mechanism array from the same token.
		assertEquals(String.valueOf(mechanisms.length), token.getProperty("mechanism.count"));
		assertEquals("16384", token.getProperty("mechanism.ckm_rsa_pkcs.keysize.max"));

		MechanismList list = token.getMechanismList();
		// Lookups accept a mechanism name in upper or lower case, as the two supported names show;
		// an unknown name gives false, not an error.
		assertTrue(list.isSupported("CKM_DES3_KEY_GEN"));
		assertTrue(list.isSupported("ckm_rsa_pkcs"));
		assertFalse(list.isSupported("CKM_SKIPJACK_KEY_GEN"));	// known name, not on SoftHSM
		assertFalse(list.isSupported("CKM_NO_SUCH_MECHANISM"));
	}
}
