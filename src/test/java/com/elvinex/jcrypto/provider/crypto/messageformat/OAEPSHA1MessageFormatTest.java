/*
 * Round-trips a message through the static OAEPSHA1MessageFormat methods. Formatting hides the
 * text, and unformatting returns the message while writing its SHA-1 into the caller's buffer.
 */
package com.elvinex.jcrypto.provider.crypto.messageformat;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;

import javax.crypto.ShortBufferException;

import org.junit.jupiter.api.Test;

/** The OAEP-SHA1 message format of the PSE: formatting is undone, and the hash comes back. */
class OAEPSHA1MessageFormatTest
{
   @Test
   void unFormatRecoversMessageAndHash() throws Exception
   {
      byte[] m = "a message of 29 bytes in all.".getBytes();
      byte[] formatted = OAEPSHA1MessageFormat.formatMessage(m);
      // Formatting adds 20 bytes, so 29 bytes become 49.
      assertEquals(m.length + 20, formatted.length);
      assertFalse(new String(formatted).contains("message"));
      byte[] hash = new byte[20];
      assertArrayEquals(m, OAEPSHA1MessageFormat.unFormatMessage(formatted, hash));
      assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(m), hash);
      // A 19-byte buffer cannot take the 20-byte hash.
      assertThrows(ShortBufferException.class, () -> OAEPSHA1MessageFormat.unFormatMessage(formatted, new byte[19]));
   }
}
