package com.elvinex.jcrypto.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Buffer as the block cipher modes and the RSA cipher use it. */
class BufferTest
{
   @Test
   void fillsAndFlushesBlockByBlockAcrossAddCalls() throws Exception
   {
      // CBC/ECB: add at most the free space, flush a whole block once full.
      Buffer in = new Buffer(8);
      byte[] data = new byte[20];
      for (int i = 0; i < data.length; i++)
         data[i] = (byte) i;
      byte[] block = new byte[8];
      int off = 0, blocks = 0;
      while (off < data.length)
      {
         // Takes no more than the free space: 20 bytes go in as 8, 8 and 4.
         int n = Math.min(8 - in.size(), data.length - off);
         in.addToBuf(data, off, n);
         off += n;
         if (in.isFull())
         {
            in.flushBuf(block);
            // data[i] = i, so the first byte of block n is n * 8.
            assertEquals(blocks * 8, block[0]);
            assertEquals(blocks * 8 + 7, block[7]);
            blocks++;
         }
      }
      assertEquals(2, blocks);
      // 20 - 16 = 4 bytes remain.
      assertEquals(4, in.size());
      assertFalse(in.isFull());
      // encryptFinal: the partial block goes into a block-sized array.
      byte[] last = new byte[8];
      in.flushBuf(last);
      // Only the 4 buffered bytes are written, so the rest of the array stays 0.
      assertArrayEquals(new byte[] { 16, 17, 18, 19, 0, 0, 0, 0 }, last);
      assertEquals(0, in.size());
   }

   @Test
   void flushKeepsTheLastBytesAndGrowsPastItsCapacity() throws Exception
   {
      // The RSA cipher adds more than the capacity, then flushes one block at a time.
      Buffer b = new Buffer(4);
      // Ten bytes go into a buffer of capacity 4, so it must grow.
      b.addToBuf(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
      byte[] block = new byte[4];
      // The second argument is how many bytes to keep: 10 - 4 = 6 stay, and the first 4 go out.
      b.flushBuf(block, b.size() - 4);
      assertArrayEquals(new byte[] { 1, 2, 3, 4 }, block);
      // CBC decryptUpdate: keep the last block back for unpadding.
      byte[] out = new byte[2];
      // With 4 kept, 6 - 4 = 2 bytes go out.
      b.flushBuf(out, 4);
      assertArrayEquals(new byte[] { 5, 6 }, out);
      // The size already equals the amount kept, so nothing is written.
      b.flushBuf(new byte[0], 4);
      assertEquals(4, b.size());
      assertEquals(7, b.getEntry(0));
      // Index 4 is past the 4 entries left.
      assertThrows(BufferException.class, () -> b.getEntry(4));
      byte[] peek = new byte[4];
      b.getBuf(peek);
      assertArrayEquals(new byte[] { 7, 8, 9, 10 }, peek);
      assertArrayEquals(peek, b.getBuf());
      b.resetBuf();
      assertEquals(0, b.getBuf().length);
   }
}
