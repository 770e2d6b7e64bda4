package com.elvinex.jcrypto.provider.crypto.hash;

import java.security.MessageDigestSpi;

/*
  SHA-1 message digest (FIPS 180-1) as a JCA MessageDigestSpi. The FIPS 186-2 random generators
  in prng also drive it directly: they may start it from their own initial state, feed it exactly
  one 64-byte block and read the raw chaining value with engineState (the G function).
*/


public class SHA1 extends MessageDigestSpi implements Cloneable
{
  private final static int SHA1_BLOCK_SIZE = 64; // bytes
  /**
   * The standard SHA-1 initial values H0..H4.
   */
  private static final int [] standardState =
  {
    0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0
  };
  /**
   * A private copy, so later changes to the caller's array have no effect. An array shorter than 5
   * words fails in engineReset at construction.
   */
  private final int [] initialState;
  private int [] chainState = new int[5];
  /**
   * Reused by every compression. compress rewrites all 80 words before reading any, so clone does
   * not copy it.
   */
  private int [] W = new int[80];
  private byte [] blockBuffer = new byte[SHA1_BLOCK_SIZE];
  private int currentPosition; // in blockBuffer
  /**
   * The bytes hashed so far total length + currentPosition.
   */
  private long length; // bytes already compressed

  public SHA1()
  {
    this(standardState);
  }

  /**
   * Starts from the given five chaining words instead of the standard SHA-1 state; engineReset
   * returns to them.
   */
  public SHA1(int [] initialState)
  {
    this.initialState = initialState.clone();
    engineReset();
  }

  /**
   * One SHA-1 compression of blockBuffer into chainState.
   */
  private void compress()
  {
    for (int i = 0; i < 16; i++)
    {
      int z = i << 2;
      // The first byte is not masked because the shift by 24 drops its sign-extension bits. For
      // example, (byte) 0x80 << 24 gives 0x80000000.
      W[i] = (blockBuffer[z] << 24) | ((blockBuffer[z + 1] & 0xff) << 16)
           | ((blockBuffer[z + 2] & 0xff) << 8) | (blockBuffer[z + 3] & 0xff);
    }
    for (int i = 16; i < 80; i++)
    {
      W[i] = Integer.rotateLeft(W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16], 1);
    }
    int A = chainState[0], B = chainState[1], C = chainState[2], D = chainState[3], E = chainState[4];
    // The four groups of 20 rounds use the choose, parity, majority and parity functions with the
    // FIPS 180-1 constants. int addition wraps mod 2^32 as SHA-1 needs.
    for (int i = 0; i < 80; i++)
    {
      int f;
      if (i < 20)
      {
        f = ((B & C) | (~B & D)) + 0x5A827999;
      }
      else if (i < 40)
      {
        f = (B ^ C ^ D) + 0x6ED9EBA1;
      }
      else if (i < 60)
      {
        f = ((B & C) | (B & D) | (C & D)) + 0x8F1BBCDC;
      }
      else
      {
        f = (B ^ C ^ D) + 0xCA62C1D6;
      }
      int temp = Integer.rotateLeft(A, 5) + f + E + W[i];
      E = D;
      D = C;
      C = Integer.rotateLeft(B, 30);
      B = A;
      A = temp;
    }
    // The feed-forward: each working word is added back to its chaining word.
    chainState[0] += A;
    chainState[1] += B;
    chainState[2] += C;
    chainState[3] += D;
    chainState[4] += E;
    length += SHA1_BLOCK_SIZE;
    currentPosition = 0;
  }

  /**
   * The copy continues the same message on its own.
   */
  public Object clone()
  {
    // The new object starts from the same initial state and gets its own arrays; only the message
    // progress is copied into them.
    SHA1 cloned = new SHA1(this.initialState);
    System.arraycopy(this.chainState, 0, cloned.chainState, 0, 5);
    System.arraycopy(this.blockBuffer, 0, cloned.blockBuffer, 0, SHA1_BLOCK_SIZE);
    cloned.currentPosition = this.currentPosition;
    cloned.length = this.length;
    return cloned;
  }

  /**
   * Appends the 0x80 marker, zero fill and the 64-bit big-endian bit length, returns the 20-byte
   * digest and resets.
   */
  protected byte[] engineDigest()
  {
    // Taken before any padding is compressed, so the later length updates do not enter it. For
    // "abc", bits = 24 and the last byte is 0x18.
    long bits = (this.length + currentPosition) << 3;
    blockBuffer[currentPosition++] = (byte) 0x80;
    // Beyond 56 the 8 length bytes no longer fit. With 56 bytes buffered the marker makes 57, so
    // two blocks are needed; with 55 bytes the marker makes 56 and one block is enough.
    if (currentPosition > 56)
    {
      // no room left for the length: this block goes first, the length into a fresh one
      while (currentPosition < SHA1_BLOCK_SIZE)
      {
        blockBuffer[currentPosition++] = 0;
      }
      compress();
    }
    while (currentPosition < 56)
    {
      blockBuffer[currentPosition++] = 0;
    }
    for (int i = 0; i < 8; i++)
    {
      // i = 0 puts the lowest byte at index 63, which makes the length big-endian.
      blockBuffer[63 - i] = (byte) (bits >>> (i << 3));
    }
    compress();
    byte [] digest = engineState();
    // Leaves the object ready for a new message from initialState.
    engineReset();
    return digest;
  }

  protected int engineGetDigestLength()
  {
    // Five 32-bit words, 5 × 4 = 20 bytes.
    return 20;
  }

  /**
   * Back to the initial state given at construction; buffered bytes and the count are dropped.
   */
  public void engineReset()
  {
    // Old bytes stay in blockBuffer. With currentPosition at 0 they are overwritten before they
    // are ever read.
    System.arraycopy(initialState, 0, chainState, 0, 5);
    currentPosition = 0;
    length = 0;
  }

  /**
   * The raw chaining value H0..H4 as 20 big-endian bytes, with no final padding. Bytes still
   * buffered (less than a block) are not in it.
   */
  public byte[] engineState()
  {
    // After exactly 64 bytes have been fed in, the block is already compressed, so this value
    // includes it.
    byte [] state = new byte[20];
    for (int i = 0; i < 5; i++)
    {
      int j = i << 2;
      state[j] = (byte) (chainState[i] >>> 24);
      state[j + 1] = (byte) (chainState[i] >>> 16);
      state[j + 2] = (byte) (chainState[i] >>> 8);
      state[j + 3] = (byte) chainState[i];
    }
    return state;
  }

  protected void engineUpdate(byte input)
  {
    blockBuffer[currentPosition++] = input;
    if (currentPosition == SHA1_BLOCK_SIZE)
    {
      compress();
    }
  }

  /**
   * Every full 64-byte block is compressed at once, so currentPosition stays below 64 on return.
   */
  public void engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    while (inputLen > 0)
    {
      // Example: with currentPosition 60 and inputLen 10, 4 bytes complete the block, it is
      // compressed, and 6 bytes stay buffered. A negative or zero inputLen does nothing.
      int take = Math.min(SHA1_BLOCK_SIZE - currentPosition, inputLen);
      System.arraycopy(input, inputOffset, blockBuffer, currentPosition, take);
      currentPosition += take;
      inputOffset += take;
      inputLen -= take;
      if (currentPosition == SHA1_BLOCK_SIZE)
      {
        compress();
      }
    }
  }
}
