/*
 * Checks the Utils conversions against fixed inputs and expected outputs: longs to and from bytes,
 * hex and spaced hex strings, DES parity, array comparison, byte and two-byte strings, bit arrays
 * and the unsigned byte-array sort. The last test checks how ByteCountingInputStream keeps its
 * count through mark, reset and stopCounting. No token or native code is needed.
 */
package com.elvinex.jcrypto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** The Utils conversions that the ciphers and the DER code rely on. */
class UtilsTest
{
   @Test
   void longsAreBigEndianAndAShortLastChunkWorks()
   {
      // Eleven bytes: one full 8-byte chunk at offset 0 and a three-byte tail at offset 8.
      byte[] b = { 1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xF1, (byte) 0xF2, (byte) 0xF3 };
      assertEquals(0x0102030405060708L, Utils.byteArrayToLong(b, 0));
      // OAEP XORs 8-byte chunks: the tail reads missing bytes as 0 and writes only what fits.
      assertEquals(0xF1F2F30000000000L, Utils.byteArrayToLong(b, 8));
      byte[] out = new byte[11];
      Utils.longToByteArray(0x0102030405060708L, out, 0);
      // At offset 8 only the top three bytes, F1 F2 F3, fit in the 11-byte array. The zero low
      // bytes are dropped, so out ends up equal to b.
      Utils.longToByteArray(0xF1F2F30000000000L, out, 8);
      assertArrayEquals(b, out);
      // 256 is 0x100, so 1 lands in the second-lowest of eight big-endian bytes; toNetworkBytes
      // gives four bytes, with 258 = 0x0102.
      assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 1, 0 }, Utils.toBytes(256L));
      assertArrayEquals(new byte[] { 0, 0, 1, 2 }, Utils.toNetworkBytes(258L));
      assertEquals(-2, Utils.toInt(Utils.toByteArray(-2)));
      // The byte overload reads its argument unsigned: 0xFE gives 254. The int round trip above
      // keeps -2 signed.
      assertEquals(0xFE, Utils.toInt((byte) 0xFE));
   }

   @Test
   void hexParityAndComparison()
   {
      byte[] b = { 0x0A, (byte) 0xFF, 0x10 };
      assertEquals("0aff10", Utils.toHexString(b));
      assertEquals("0a ff 10", Utils.toByteString(b));
      byte[] key = { 0x00, 0x01, 0x02, (byte) 0xFE, (byte) 0xFF };
      Utils.setParity(key);
      // Each low bit is set or cleared to leave an odd number of one bits: 0x00 becomes 0x01 and
      // 0xFF (eight ones) becomes 0xFE. 0x01, 0x02 and 0xFE already have odd counts and stay as
      // they are.
      assertArrayEquals(new byte[] { 0x01, 0x01, 0x02, (byte) 0xFE, (byte) 0xFE }, key);
      assertTrue(Utils.cmpByteArrays(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
      // A trailing zero makes the arrays differ, and a null on either side compares false.
      assertFalse(Utils.cmpByteArrays(new byte[] { 1, 2 }, new byte[] { 1, 2, 0 }));
      assertFalse(Utils.cmpByteArrays(new byte[] { 1 }, null));
      assertTrue(Utils.cmpIntArrays(new int[] { 5, 6 }, new int[] { 5, 6 }));
   }

   @Test
   void stringsAndBitsForTheDerCode() throws Exception
   {
      // Each char becomes one byte: é becomes the single byte 0xE9, so this is not UTF-8.
      assertArrayEquals(new byte[] { 'A', (byte) 0xE9 }, Utils.toBytes("A\u00E9"));
      assertEquals("A\u00E9", Utils.toString(new byte[] { 'A', (byte) 0xE9 }));
      // Each char becomes two big-endian bytes: U+20AC becomes 0x20 0xAC.
      assertArrayEquals(new byte[] { 0, 'A', 0x20, (byte) 0xAC }, Utils.toUnicodeBytes("A\u20AC"));
      assertEquals("A\u20AC", Utils.toUnicodeString(new byte[] { 0, 'A', 0x20, (byte) 0xAC }));
      // 0xA0 is 1010 0000; leaving out 5 of its 8 bits keeps the top three: true, false, true.
      // Leaving out all 8 throws.
      boolean[] bits = Utils.toBooleans(new byte[] { (byte) 0xA0 }, 5);
      assertArrayEquals(new boolean[] { true, false, true }, bits);
      // Converting back pads the three bits with zeros to a whole byte.
      assertArrayEquals(new byte[] { (byte) 0xA0 }, Utils.toBytes(bits));
      assertThrows(JCRYPTOException.class, () -> Utils.toBooleans(new byte[] { 0 }, 8));
      // SET OF order: unsigned, shorter prefix first.
      byte[][] set = { { (byte) 0x80 }, { 0x01, 0x00 }, { 0x01 }, { 0x7F } };
      // The bounds are inclusive, hence length - 1. 0x80 sorts last because bytes compare
      // unsigned, and { 1 } comes before { 1, 0 } as its shorter prefix.
      Utils.QuickSort(set, 0, set.length - 1);
      assertArrayEquals(new byte[][] { { 0x01 }, { 0x01, 0x00 }, { 0x7F }, { (byte) 0x80 } }, set);
   }

   @Test
   void resetRestoresTheCountOfMark() throws Exception
   {
      ByteCountingInputStream in = new ByteCountingInputStream(
            new ByteArrayInputStream(new byte[10]), false);
      in.read();
      in.startCounting();
      in.read(new byte[3]);
      in.mark(16);
      in.read(new byte[4]);
      // Counting started after the first read, so 3 + 4 = 7.
      assertEquals(7, in.getCount());
      in.reset();
      // reset goes back to the mark, which was set after 3 counted bytes, and the count goes back
      // with it.
      assertEquals(3, in.getCount());
      in.stopCounting();
      in.read();
      // Once counting stops, reads leave the count unchanged.
      assertEquals(3, in.getCount());
   }
}
