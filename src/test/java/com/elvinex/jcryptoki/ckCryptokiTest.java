/*
 * Reads library, slot, token and mechanism information from SoftHSM through ckCryptoki, ckSlot and
 * ckToken. It checks the values against what the module reports and what SoftHSM.slot() set up.
 * The mechanism test compares a whole flag word, not a single bit. The last test checks that a
 * module path that does not exist makes the ckCryptoki constructor throw a ckException.
 */
package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Query.ckFlags;
import com.elvinex.jcryptoki.Query.ckInfo;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Query.ckSlotInfo;
import com.elvinex.jcryptoki.Query.ckTokenInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Library, slot, token and mechanism information from SoftHSM through ckCryptoki, ckSlot and ckToken. */
class ckCryptokiTest
{
	@Test
	void readsLibrarySlotAndTokenInfo() throws Exception
	{
		// slot() runs first, so the token is initialised and labelled before its info is read.
		ckSlot slot = SoftHSM.slot();
		ckInfo info = new ckCryptoki(SoftHSM.MODULE, true).GetInfo(false);
		assertEquals("SoftHSM", info.getManufacturerID());
		assertEquals("Implementation of PKCS11", info.getLibraryDescription());
		assertEquals(2, info.getCryptokiVersion().major());

		ckSlotInfo slotInfo = slot.getSlotInfo(false);
		assertTrue(slotInfo.getSlotDescription().startsWith("SoftHSM slot"));
		// The token is present because SoftHSM.slot() initialised it.
		assertTrue(slotInfo.getFlags().isFlag(ckFlags.CKF_TOKEN_PRESENT));

		ckTokenInfo tokenInfo = slot.getToken().getTokenInfo();
		assertEquals(SoftHSM.LABEL, tokenInfo.getLabel());
		assertEquals("SoftHSM project", tokenInfo.getManufacturerID());
		assertTrue(tokenInfo.getFlags().isFlag(ckFlags.CKF_TOKEN_INITIALIZED));
		// Both flags follow from the initToken and initPIN calls in SoftHSM.slot().
		assertTrue(tokenInfo.getFlags().isFlag(ckFlags.CKF_USER_PIN_INITIALIZED));
		assertFalse(slot.getToken().isLuna());
	}

	@Test
	void listsMechanismsWithTheirInfo() throws Exception
	{
		ckTokenMechanisms mechanisms = SoftHSM.slot().getToken().getMechanisms();
		ckMechanismInfo rsa = mechanisms.getMechanismByType(ckMechanismInfo.CKM_RSA_PKCS);
		assertEquals(16384, rsa.maxKeySize());
		assertTrue(rsa.flags().isFlag(ckFlags.CKF_SIGN));
		// The flags are exactly the token's: no bits left over from an unzeroed structure.
		ckMechanismInfo des3 = mechanisms.getMechanismByType(ckMechanismInfo.CKM_DES3_CBC_PAD);
		// intValue compares the whole flag word, so any bit besides encrypt and decrypt fails the
		// test.
		assertEquals(ckFlags.CKF_ENCRYPT | ckFlags.CKF_DECRYPT, des3.flags().intValue());
		// isSupported is false for a mechanism the token does not list.
		assertFalse(mechanisms.isSupported(ckMechanismInfo.CKM_FASTHASH));
	}

	@Test
	void aModuleThatCannotBeLoadedIsReported()
	{
		ckException e = assertThrows(ckException.class, () -> new ckCryptoki("/nonexistent/libpkcs11.so", true));
		assertTrue(e.getMessage().contains("Unable to load Cryptoki DLL"));
	}
}
