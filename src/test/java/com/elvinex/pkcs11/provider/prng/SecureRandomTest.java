/*
 * Draws bytes from the token-backed SecureRandom "RNG" after seeding it. It checks that two draws
 * differ, that a draw is not all zero, and that generateSeed returns the requested count.
 */
package com.elvinex.pkcs11.provider.prng;

import com.elvinex.pkcs11.provider.PKCS11Token;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.security.SecureRandom;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** SecureRandom "RNG": random bytes and seeding from the token. */
@ExtendWith(PKCS11Token.class)
class SecureRandomTest
{
	@Test
	void drawsRandomBytesFromTheToken() throws Exception
	{
		PKCS11Token.provider();
		SecureRandom random = SecureRandom.getInstance("RNG", "JCRYPTO_PKCS11");
		random.setSeed(new byte[] {1, 2, 3});
		byte[] a = new byte[16];
		byte[] b = new byte[16];
		random.nextBytes(a);
		random.nextBytes(b);
		assertFalse(Arrays.equals(a, b));
		assertFalse(Arrays.equals(new byte[16], a));
		assertEquals(20, random.generateSeed(20).length);
	}
}
