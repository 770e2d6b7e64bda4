/*
 * Computes the 128-bit MD5 digest of a byte stream for the JCA provider framework. Input bytes
 * collect in a 64-byte buffer, and each time it fills, engineDigest runs with the reset flag
 * cleared. That call turns the block into sixteen words, runs MD5_compress over copies of the
 * chaining values and adds the result back into them. The final engineDigest call, with the flag
 * set, first lets MessagePadder append the 0x80 marker and the bit length, which may push one
 * extra block through engineDigest. It then writes the four chaining words out as 16 bytes and
 * restores the initial state; all 32-bit words live in longs masked with 0xffffffffL.
 */
package com.elvinex.jcrypto.provider.crypto.hash;

import java.security.MessageDigestSpi;

/*
  MD5 message digest (RFC 1321) as a JCA MessageDigestSpi.
*/


public class JCRYPTO_MD5MessageDigest extends MessageDigestSpi implements Cloneable 
{
  // MD5 constants
  private final static int MD5_BLOCK_SIZE = 64; // bytes
  /**
   * Only read, as the source of zero bytes for System.arraycopy when clearing parts of the block
   * buffer.
   */
  private static final byte [] zeroArray = new byte[MD5_BLOCK_SIZE];
  /**
   * Copy of the chaining values taken after each block; the final call shifts these words right
   * while extracting bytes, so chainState itself is not disturbed.
   */
  private long [] digestWords = new long[4];
  /**
   * The current block as sixteen 32-bit little-endian words, fully rewritten by engineDigest
   * before every compression.
   */
  private long [] message = new long[16]; // 16 longs per message
  /**
   * Running chaining values A to D, each kept below 2^32; they carry the hash from one block to
   * the next and form the digest at the end.
   */
  private long [] chainState = new long[4];
  /**
   * Pending bytes of the current block; cleared after each processed block and by engineReset.
   */
  byte [] blockBuffer = new byte[MD5_BLOCK_SIZE];
  /**
   * Working registers handed between engineDigest and MD5_compress: loaded from chainState before
   * a block and holding the compressed values after it.
   */
  private long stateA, stateB, stateC, stateD ;
  /**
   * Number of buffered bytes; it reaches 64 only briefly before the full block is processed and it
   * drops back to 0.
   */
  private int currentPosition; // in blockBuffer
  /**
   * Bytes already consumed in full blocks, grown by 64 per processed block; the padder adds
   * currentPosition to it to get the total message length.
   */
  private long length; 
  /**
   * True means the next engineDigest call is the final one that pads and returns the digest;
   * internal callers that only need a full block processed clear it around the call and set it
   * back afterwards, so it is true between public calls.
   */
  private boolean reset = true;

  /**
   * Sets the same initial chaining values as engineReset; length and the buffer start at Java's
   * default zeros.
   */
  public JCRYPTO_MD5MessageDigest() 
  {
      // MD5 initial chaining values
      chainState[0] = 0x67452301L;
      chainState[1] = 0xEFCDAB89L;
      chainState[2] = 0x98BADCFEL;
      chainState[3] = 0x10325476L;
      currentPosition = 0;
  }

  /**
   * Applies the 64 MD5 steps to stateA..stateD using the words in message. Each step computes a =
   * b + rotl(a + F(b,c,d) + M[k] + T, s); since & binds looser than +, the mask covers the whole
   * sum and keeps it below 2^32. Rotation is (x << s) + (x >>> (32 - s)), valid because x already
   * fits in 32 bits, and ~x is masked because complementing a long sets its upper 32 bits.
   */
  private void MD5_compress()
  {
    long AA, BB, CC, DD;
   
    // Make local copies of state
    AA = this.stateA;
    BB = this.stateB;
    CC = this.stateC;
    DD = this.stateD;
    long [] Mx = this.message;
     
    // Round 1 - F(U,V,W) = U&V|~U&W;
    AA = AA + ((BB & CC | ~BB & 0xffffffffL  & DD) + Mx[0] + 0xD76AA478L) & 0xffffffffL; 
    // Round 1 takes message words in order 0 to 15, with shifts 7, 12, 17, 22 repeated.
    AA = BB + ((AA << 7) + (AA >>> (32 - 7))) & 0xffffffffL; 
    DD = DD + ((AA & BB | ~AA & 0xffffffffL  & CC) + Mx[1] + 0xE8C7B756L) & 0xffffffffL; 
    DD = AA + ((DD << 12) + (DD >>> (32 - 12))) & 0xffffffffL; 
    CC = CC + ((DD & AA | ~DD & 0xffffffffL  & BB) + Mx[2] + 0x242070DBL) & 0xffffffffL; 
    CC = DD + ((CC << 17) + (CC >>> (32 - 17))) & 0xffffffffL; 
    BB = BB + ((CC & DD | ~CC & 0xffffffffL  & AA) + Mx[3] + 0xC1BDCEEEL) & 0xffffffffL; 
    BB = CC + ((BB << 22) + (BB >>> (32 - 22))) & 0xffffffffL; 

    AA = AA + ((BB & CC | ~BB & 0xffffffffL  & DD) + Mx[4] + 0xF57C0FAFL) & 0xffffffffL; 
    AA = BB + ((AA << 7) + (AA >>> (32 - 7))) & 0xffffffffL; 
    DD = DD + ((AA & BB | ~AA & 0xffffffffL  & CC) + Mx[5] + 0x4787C62AL) & 0xffffffffL; 
    DD = AA + ((DD << 12) + (DD >>> (32 - 12))) & 0xffffffffL; 
    CC = CC + ((DD & AA | ~DD & 0xffffffffL  & BB) + Mx[6] + 0xA8304613L) & 0xffffffffL; 
    CC = DD + ((CC << 17) + (CC >>> (32 - 17))) & 0xffffffffL; 
    BB = BB + ((CC & DD | ~CC & 0xffffffffL  & AA) + Mx[7] + 0xFD469501L) & 0xffffffffL; 
    BB = CC + ((BB << 22) + (BB >>> (32 - 22))) & 0xffffffffL; 

    AA = AA + ((BB & CC | ~BB & 0xffffffffL  & DD) + Mx[8] + 0x698098D8L) & 0xffffffffL; 
    AA = BB + ((AA << 7) + (AA >>> (32 - 7))) & 0xffffffffL; 
    DD = DD + ((AA & BB | ~AA & 0xffffffffL  & CC) + Mx[9] + 0x8B44F7AFL) & 0xffffffffL; 
    DD = AA + ((DD << 12) + (DD >>> (32 - 12))) & 0xffffffffL; 
    CC = CC + ((DD & AA | ~DD & 0xffffffffL  & BB) + Mx[10] + 0xFFFF5BB1L) & 0xffffffffL; 
    CC = DD + ((CC << 17) + (CC >>> (32 - 17))) & 0xffffffffL; 
    BB = BB + ((CC & DD | ~CC & 0xffffffffL  & AA) + Mx[11] + 0x895CD7BEL) & 0xffffffffL; 
    BB = CC + ((BB << 22) + (BB >>> (32 - 22))) & 0xffffffffL; 

    AA = AA + ((BB & CC | ~BB & 0xffffffffL  & DD) + Mx[12] + 0x6B901122L) & 0xffffffffL; 
    AA = BB + ((AA << 7) + (AA >>> (32 - 7))) & 0xffffffffL; 
    DD = DD + ((AA & BB | ~AA & 0xffffffffL  & CC) + Mx[13] + 0xFD987193L) & 0xffffffffL; 
    DD = AA + ((DD << 12) + (DD >>> (32 - 12))) & 0xffffffffL; 
    CC = CC + ((DD & AA | ~DD & 0xffffffffL  & BB) + Mx[14] + 0xA679438EL) & 0xffffffffL; 
    CC = DD + ((CC << 17) + (CC >>> (32 - 17))) & 0xffffffffL; 
    BB = BB + ((CC & DD | ~CC & 0xffffffffL  & AA) + Mx[15] + 0x49B40821L) & 0xffffffffL; 
    BB = CC + ((BB << 22) + (BB >>> (32 - 22))) & 0xffffffffL; 

    // Round 2 - F(X,Y,Z) = X&Z|Y&~Z

    AA = AA + ((BB & DD | CC & (~DD & 0xffffffffL )) + Mx[1] + 0xF61E2562L) & 0xffffffffL; 
    // Round 2 reads word (1 + 5i) mod 16 at step i, giving 1, 6, 11, 0, and so on, with shifts 5,
    // 9, 14, 20.
    AA = BB + ((AA << 5) + (AA >>> (32 - 5))) & 0xffffffffL; 
    DD = DD + ((AA & CC | BB & (~CC & 0xffffffffL )) + Mx[6] + 0xC040B340L) & 0xffffffffL; 
    DD = AA + ((DD << 9) + (DD >>> (32 - 9))) & 0xffffffffL; 
    CC = CC + ((DD & BB | AA & (~BB & 0xffffffffL )) + Mx[11] + 0x265E5A51L) & 0xffffffffL; 
    CC = DD + ((CC << 14) + (CC >>> (32 - 14))) & 0xffffffffL; 
    BB = BB + ((CC & AA | DD & (~AA & 0xffffffffL )) + Mx[0] + 0xE9B6C7AAL) & 0xffffffffL; 
    BB = CC + ((BB << 20) + (BB >>> (32 - 20))) & 0xffffffffL; 

    AA = AA + ((BB & DD | CC & (~DD & 0xffffffffL )) + Mx[5] + 0xD62F105DL) & 0xffffffffL; 
    AA = BB + ((AA << 5) + (AA >>> (32 - 5))) & 0xffffffffL; 
    DD = DD + ((AA & CC | BB & (~CC & 0xffffffffL )) + Mx[10] + 0x02441453L) & 0xffffffffL; 
    DD = AA + ((DD << 9) + (DD >>> (32 - 9))) & 0xffffffffL; 
    CC = CC + ((DD & BB | AA & (~BB & 0xffffffffL )) + Mx[15] + 0xD8A1E681L) & 0xffffffffL; 
    CC = DD + ((CC << 14) + (CC >>> (32 - 14))) & 0xffffffffL; 
    BB = BB + ((CC & AA | DD & (~AA & 0xffffffffL )) + Mx[4] + 0xE7D3FBC8L) & 0xffffffffL; 
    BB = CC + ((BB << 20) + (BB >>> (32 - 20))) & 0xffffffffL; 

    AA = AA + ((BB & DD | CC & (~DD & 0xffffffffL )) + Mx[9] + 0x21E1CDE6L) & 0xffffffffL; 
    AA = BB + ((AA << 5) + (AA >>> (32 - 5))) & 0xffffffffL; 
    DD = DD + ((AA & CC | BB & (~CC & 0xffffffffL )) + Mx[14] + 0xC33707D6L) & 0xffffffffL; 
    DD = AA + ((DD << 9) + (DD >>> (32 - 9))) & 0xffffffffL; 
    CC = CC + ((DD & BB | AA & (~BB & 0xffffffffL )) + Mx[3] + 0xF4D50D87L) & 0xffffffffL; 
    CC = DD + ((CC << 14) + (CC >>> (32 - 14))) & 0xffffffffL; 
    BB = BB + ((CC & AA | DD & (~AA & 0xffffffffL )) + Mx[8] + 0x455A14EDL) & 0xffffffffL; 
    BB = CC + ((BB << 20) + (BB >>> (32 - 20))) & 0xffffffffL; 

    AA = AA + ((BB & DD | CC & (~DD & 0xffffffffL )) + Mx[13] + 0xA9E3E905L) & 0xffffffffL; 
    AA = BB + ((AA << 5) + (AA >>> (32 - 5))) & 0xffffffffL; 
    DD = DD + ((AA & CC | BB & (~CC & 0xffffffffL )) + Mx[2] + 0xFCEFA3F8L) & 0xffffffffL; 
    DD = AA + ((DD << 9) + (DD >>> (32 - 9))) & 0xffffffffL; 
    CC = CC + ((DD & BB | AA & (~BB & 0xffffffffL )) + Mx[7] + 0x676F02D9L) & 0xffffffffL; 
    CC = DD + ((CC << 14) + (CC >>> (32 - 14))) & 0xffffffffL; 
    BB = BB + ((CC & AA | DD & (~AA & 0xffffffffL )) + Mx[12] + 0x8D2A4C8AL) & 0xffffffffL; 
    BB = CC + ((BB << 20) + (BB >>> (32 - 20))) & 0xffffffffL; 
      
    // Round 3 - F(X,Y,Z) = (X^Y^Z);
   
    AA = AA + ((BB ^ CC ^ DD) + Mx[5] + 0xFFFA3942L) & 0xffffffffL; 
    // Round 3 reads word (5 + 3i) mod 16, starting 5, 8, 11, 14, with shifts 4, 11, 16, 23.
    AA = BB + ((AA << 4) + (AA >>> (32 - 4))) & 0xffffffffL; 
    DD = DD + ((AA ^ BB ^ CC) + Mx[8] + 0x8771F681L) & 0xffffffffL; 
    DD = AA + ((DD << 11) + (DD >>> (32 - 11))) & 0xffffffffL; 
    CC = CC + ((DD ^ AA ^ BB) + Mx[11] + 0x6D9D6122L) & 0xffffffffL; 
    CC = DD + ((CC << 16) + (CC >>> (32 - 16))) & 0xffffffffL; 
    BB = BB + ((CC ^ DD ^ AA) + Mx[14] + 0xFDE5380CL) & 0xffffffffL; 
    BB = CC + ((BB << 23) + (BB >>> (32 - 23))) & 0xffffffffL; 

    AA = AA + ((BB ^ CC ^ DD) + Mx[1] + 0xA4BEEA44L) & 0xffffffffL; 
    AA = BB + ((AA << 4) + (AA >>> (32 - 4))) & 0xffffffffL; 
    DD = DD + ((AA ^ BB ^ CC) + Mx[4] + 0x4BDECFA9L) & 0xffffffffL; 
    DD = AA + ((DD << 11) + (DD >>> (32 - 11))) & 0xffffffffL; 
    CC = CC + ((DD ^ AA ^ BB) + Mx[7] + 0xF6BB4B60L) & 0xffffffffL; 
    CC = DD + ((CC << 16) + (CC >>> (32 - 16))) & 0xffffffffL; 
    BB = BB + ((CC ^ DD ^ AA) + Mx[10] + 0xBEBFBC70L) & 0xffffffffL; 
    BB = CC + ((BB << 23) + (BB >>> (32 - 23))) & 0xffffffffL; 

    AA = AA + ((BB ^ CC ^ DD) + Mx[13] + 0x289B7EC6L) & 0xffffffffL; 
    AA = BB + ((AA << 4) + (AA >>> (32 - 4))) & 0xffffffffL; 
    DD = DD + ((AA ^ BB ^ CC) + Mx[0] + 0xEAA127FAL) & 0xffffffffL; 
    DD = AA + ((DD << 11) + (DD >>> (32 - 11))) & 0xffffffffL; 
    CC = CC + ((DD ^ AA ^ BB) + Mx[3] + 0xD4EF3085L) & 0xffffffffL; 
    CC = DD + ((CC << 16) + (CC >>> (32 - 16))) & 0xffffffffL; 
    BB = BB + ((CC ^ DD ^ AA) + Mx[6] + 0x04881D05L) & 0xffffffffL; 
    BB = CC + ((BB << 23) + (BB >>> (32 - 23))) & 0xffffffffL; 

    AA = AA + ((BB ^ CC ^ DD) + Mx[9] + 0xD9D4D039L) & 0xffffffffL; 
    AA = BB + ((AA << 4) + (AA >>> (32 - 4))) & 0xffffffffL; 
    DD = DD + ((AA ^ BB ^ CC) + Mx[12] + 0xE6DB99E5L) & 0xffffffffL; 
    DD = AA + ((DD << 11) + (DD >>> (32 - 11))) & 0xffffffffL; 
    CC = CC + ((DD ^ AA ^ BB) + Mx[15] + 0x1FA27CF8L) & 0xffffffffL; 
    CC = DD + ((CC << 16) + (CC >>> (32 - 16))) & 0xffffffffL; 
    BB = BB + ((CC ^ DD ^ AA) + Mx[2] + 0xC4AC5665L) & 0xffffffffL; 
    BB = CC + ((BB << 23) + (BB >>> (32 - 23))) & 0xffffffffL; 

    // Round 4 - F(X,Y,Z) = Y^(X|~Z); 
    AA = AA + ((CC ^ (BB | (~DD & 0xffffffffL ) & 0xffffffffL)) + Mx[0] + 0xF4292244L) & 0xffffffffL; 
    // Round 4 reads word 7i mod 16, starting 0, 7, 14, 5, with shifts 6, 10, 15, 21.
    AA = BB + ((AA << 6) + (AA >>> (32 - 6))) & 0xffffffffL; 
    DD = DD + ((BB ^ (AA | (~CC & 0xffffffffL ) & 0xffffffffL)) + Mx[7] + 0x432AFF97L) & 0xffffffffL; 
    DD = AA + ((DD << 10) + (DD >>> (32 - 10))) & 0xffffffffL; 
    CC = CC + ((AA ^ (DD | (~BB & 0xffffffffL ) & 0xffffffffL)) + Mx[14] + 0xAB9423A7L) & 0xffffffffL; 
    CC = DD + ((CC << 15) + (CC >>> (32 - 15))) & 0xffffffffL; 
    BB = BB + ((DD ^ (CC | (~AA & 0xffffffffL ) & 0xffffffffL)) + Mx[5] + 0xFC93A039L) & 0xffffffffL; 
    BB = CC + ((BB << 21) + (BB >>> (32 - 21))) & 0xffffffffL; 

    AA = AA + ((CC ^ (BB | (~DD & 0xffffffffL ) & 0xffffffffL)) + Mx[12] + 0x655B59C3L) & 0xffffffffL; 
    AA = BB + ((AA << 6) + (AA >>> (32 - 6))) & 0xffffffffL; 
    DD = DD + ((BB ^ (AA | (~CC & 0xffffffffL ) & 0xffffffffL)) + Mx[3] + 0x8F0CCC92L) & 0xffffffffL; 
    DD = AA + ((DD << 10) + (DD >>> (32 - 10))) & 0xffffffffL; 
    CC = CC + ((AA ^ (DD | (~BB & 0xffffffffL ) & 0xffffffffL)) + Mx[10] + 0xFFEFF47DL) & 0xffffffffL; 
    CC = DD + ((CC << 15) + (CC >>> (32 - 15))) & 0xffffffffL; 
    BB = BB + ((DD ^ (CC | (~AA & 0xffffffffL ) & 0xffffffffL)) + Mx[1] + 0x85845DD1L) & 0xffffffffL; 
    BB = CC + ((BB << 21) + (BB >>> (32 - 21))) & 0xffffffffL; 

    AA = AA + ((CC ^ (BB | (~DD & 0xffffffffL ) & 0xffffffffL)) + Mx[8] + 0x6FA87E4FL) & 0xffffffffL; 
    AA = BB + ((AA << 6) + (AA >>> (32 - 6))) & 0xffffffffL; 
    DD = DD + ((BB ^ (AA | (~CC & 0xffffffffL ) & 0xffffffffL)) + Mx[15] + 0xFE2CE6E0L) & 0xffffffffL; 
    DD = AA + ((DD << 10) + (DD >>> (32 - 10))) & 0xffffffffL; 
    CC = CC + ((AA ^ (DD | (~BB & 0xffffffffL ) & 0xffffffffL)) + Mx[6] + 0xA3014314L) & 0xffffffffL; 
    CC = DD + ((CC << 15) + (CC >>> (32 - 15))) & 0xffffffffL; 
    BB = BB + ((DD ^ (CC | (~AA & 0xffffffffL ) & 0xffffffffL)) + Mx[13] + 0x4E0811A1L) & 0xffffffffL; 
    BB = CC + ((BB << 21) + (BB >>> (32 - 21))) & 0xffffffffL; 

    AA = AA + ((CC ^ (BB | (~DD & 0xffffffffL ) & 0xffffffffL)) + Mx[4] + 0xF7537E82L) & 0xffffffffL; 
    AA = BB + ((AA << 6) + (AA >>> (32 - 6))) & 0xffffffffL; 
    DD = DD + ((BB ^ (AA | (~CC & 0xffffffffL ) & 0xffffffffL)) + Mx[11] + 0xBD3AF235L) & 0xffffffffL; 
    DD = AA + ((DD << 10) + (DD >>> (32 - 10))) & 0xffffffffL; 
    CC = CC + ((AA ^ (DD | (~BB & 0xffffffffL ) & 0xffffffffL)) + Mx[2] + 0x2AD7D2BBL) & 0xffffffffL; 
    CC = DD + ((CC << 15) + (CC >>> (32 - 15))) & 0xffffffffL; 
    BB = BB + ((DD ^ (CC | (~AA & 0xffffffffL ) & 0xffffffffL)) + Mx[9] + 0xEB86D391L) & 0xffffffffL; 
    BB = CC + ((BB << 21) + (BB >>> (32 - 21))) & 0xffffffffL; 
    // Results go back to the state fields, not chainState; engineDigest performs the addition into
    // the chaining values.
    this.stateA = AA;
    this.stateB = BB;
    this.stateC = CC;
    this.stateD = DD;
  }

  /**
   * Finishes the message in place: appends 0x80, zeros and the total length in bits as a
   * little-endian 64-bit value in bytes 56..63. When the marker leaves more than 56 bytes used,
   * this block is processed as is and the length goes into a second, otherwise zero block. The
   * last block is left in blockBuffer for the calling engineDigest to compress.
   */
  private void MessagePadder() 
  {
    // save original length
    long tmppad = currentPosition + this.length;
    byte [] block = this.blockBuffer;
    block [ currentPosition++ ] = (byte) 0x80;
    // After the marker at most 56 bytes are used, so bytes 56..63 are free for the length. E.g.
    // "abc": marker at index 3, position 4, bytes 4..55 zeroed, 24 bits stored in byte 56.
    if(currentPosition <= 56)	// 64 - 8 
    {
       System.arraycopy(zeroArray, 0, block, currentPosition, 56 - currentPosition);
       // Bytes to bits; writing eight bytes low byte first gives the little-endian encoding MD5
       // requires.
       tmppad <<= 3;
       // 8 byte integer size representation 
        // of message size in bits
       for(int i = 0; i < 8;i++) 
       {
          block[56 + i] = (byte) (tmppad & 0xFF);
          tmppad >>= 8;
       }
       this.length = 0;
       return;
    }
    // Position is 57 to 64 here; at 64 the marker took the last byte and nothing is zeroed. E.g.
    // 60 bytes buffered: marker at 60, bytes 61 and 62 zeroed.
    if ( currentPosition <= (64 -1) ) 
    {
      System.arraycopy(zeroArray, 0, block, currentPosition, 63 - currentPosition);
    }
    //
    // no room left for the length: process this block
    // first, then put the length into a fresh one.
    //
    currentPosition = MD5_BLOCK_SIZE;

    // Runs this block through engineDigest as an ordinary full block; the cleared flag makes it
    // return null and empty the buffer instead of producing output. In the 60-byte example the
    // second block then holds 56 zero bytes and the length 480 bits.
    reset = false;
    engineDigest();
    reset = true;
    System.arraycopy(zeroArray, 0, block, 0, 56);
    tmppad <<= 3;
    // 8 byte integer size representation of message size in bits
    for(int i = 0; i < 8;i++) 
    {
      block[ 56 + i ] = (byte) (tmppad & 0xFF);
      tmppad >>= 8;
    }
  }

  /**
   * Copies the chaining values, buffer, position and byte count, which together are the progress
   * of a message; message, digestWords and the state registers are rewritten before each use, and
   * reset is true between calls.
   */
  public Object clone()
  {   
    JCRYPTO_MD5MessageDigest cloned = new JCRYPTO_MD5MessageDigest(); 
    System.arraycopy(this.chainState, 0, cloned.chainState, 0, this.chainState.length);
    System.arraycopy(this.blockBuffer, 0, cloned.blockBuffer, 0, this.blockBuffer.length);
    cloned.currentPosition = this.currentPosition;
    cloned.length = this.length;
    return cloned;
  }

  /**
   * Serves both as the per-block processor and as the final JCA call, told apart by the reset
   * flag. With a full buffer it only counts the 64 bytes; otherwise it pads first. It then loads
   * the block, compresses it and adds the result into chainState modulo 2^32.
   */
  protected byte[] engineDigest() 
  {
    if (currentPosition < MD5_BLOCK_SIZE) 
    {
      MessagePadder();
    }
    else 
    {
      this.length += MD5_BLOCK_SIZE;
    }
    
    byte [] block = this.blockBuffer;
    long [] _mx = this.message;

    // assemble the block into 16 little-endian words
    for (int i = 0; i < 16; i++) 
    {
      // Word i is built from bytes 4i..4i+3 starting with the highest, so byte 4i ends up least
      // significant: little-endian order.
      int z = i << 2;
      byte tmp = block[ z + 3]; 
      if ( tmp < 0 )
      {
        // A negative byte is mapped back to its unsigned value, e.g. -61 (0xC3) becomes 0x80 +
        // 0x43 = 195, so the shifts never see sign-extended bits.
        _mx[i] = (long) ((0x80) + (tmp & 0x7F)); 
      }
      else
      {
        _mx[i] = (long) tmp; 
      }
      _mx[i] = _mx[i] << 8;
      tmp = block[ z + 2]; 
      if ( tmp < 0 )
      {
        _mx[i] = _mx[i] + ((long) ((0x80) + (tmp & 0x7F))); 
      }
      else
      {
        _mx[i] = _mx[i] + ((long) tmp); 
      }

      _mx[i] = _mx[i] << 8;

      tmp = block[ z + 1]; 
      if ( tmp < 0 )
      {
        _mx[i] = _mx[i] + ((long) ((0x80) + (tmp & 0x7F))); 
      }
      else
      {
        _mx[i] = _mx[i] + ((long) tmp); 
      }

      _mx[i] = _mx[i] << 8;

      tmp = block[ z ]; 
      if ( tmp < 0 )
      {
        _mx[i] = _mx[i] + ((long) ((0x80) + (tmp & 0x7F))); 
      }
      else
      {
        _mx[i] = _mx[i] + ((long) tmp); 
      }


    } 
    // Compression works on copies so the old chaining values remain for the addition that follows
    // it.
    this.stateA = this.chainState[0];
    this.stateB = this.chainState[1];
    this.stateC = this.chainState[2];
    this.stateD = this.chainState[3];
    MD5_compress();
    this.chainState[0] += this.stateA ;
    this.chainState[1] += this.stateB ;
    this.chainState[2] += this.stateC ;
    this.chainState[3] += this.stateD ;
    // Each sum can reach 2^33 - 2, so the mask reduces it modulo 2^32.
    this.chainState[0] &= 0xffffffffL ;
    this.chainState[1] &= 0xffffffffL ;
    this.chainState[2] &= 0xffffffffL ;
    this.chainState[3] &= 0xffffffffL ;
    this.digestWords[0] = this.chainState[0];
    this.digestWords[1] = this.chainState[1];
    this.digestWords[2] = this.chainState[2];
    this.digestWords[3] = this.chainState[3];
    // final call: emit the digest bytes little-endian and reset.
    if ( this.reset )
    { 
      // Each word's low byte comes first, so digest[0..3] is chainState[0] little-endian, and so
      // on through byte 15.
      byte [] digest = new byte[16];      
      for(int i = 0;i < 4; i++) 
      {
        int j = i << 2;
        digest[j] = (byte) Math.abs( this.digestWords[i] &  0xFF);
        this.digestWords[i] >>= 8;
        digest[ j+1] = (byte) Math.abs( this.digestWords[i] &  0xFF);
        this.digestWords[i] >>= 8;
        digest[ j+2] = (byte) Math.abs( this.digestWords[i] &  0xFF);
        this.digestWords[i] >>= 8;
        digest[ j+3] = (byte) Math.abs( this.digestWords[i] &  0xFF);
      } 
      // Restores the initial state so the instance can hash a new message.
      this.engineReset();
      return digest;
    }
    else
    {
      // Mid-message block: empty the buffer for the next bytes; the internal callers ignore the
      // null.
      currentPosition = 0;
      System.arraycopy(zeroArray, 0, block, 0, MD5_BLOCK_SIZE);
      return null;
    }
  }

  /**
   * MD5 output size in bytes, 128 bits.
   */
  protected int engineGetDigestLength() 
  {
    return 16;
  }

  /**
   * Returns to the state of a new instance, discarding buffered bytes and the byte count.
   */
  protected void engineReset() 
  {
      // MD5 initial chaining values
        this.chainState[0] = 0x67452301L;
        this.chainState[1] = 0xEFCDAB89L;
        this.chainState[2] = 0x98BADCFEL;
        this.chainState[3] = 0x10325476L;
        currentPosition = 0;
        this.length = 0;
        System.arraycopy(zeroArray, 0, this.blockBuffer, 0, MD5_BLOCK_SIZE);
  }

  /**
   * currentPosition is below 64 on entry, because a full block is processed at once, so the store
   * stays inside the buffer.
   */
  protected void engineUpdate(byte input) 
  {    
    // copy this byte; a full 64 byte block is processed at once
    this.blockBuffer[currentPosition++] = input; 
    if ( currentPosition == MD5_BLOCK_SIZE )
    {
      reset = false;
      engineDigest();
      reset = true;
    }
  }

  /**
   * Copies input in pieces that fill the block buffer, processing each full block at once and
   * keeping the remainder buffered. E.g. with 10 bytes buffered and 100 new: 54 complete the
   * block, it is processed, and the last 46 remain with currentPosition 46. With inputLen 0
   * nothing happens.
   */
  protected void engineUpdate(byte[] input, int inputOffset, int inputLen) 
  {
    // fill the block buffer; every full 64 byte block is processed at once
   
    int free = 0;
    byte [] block = this.blockBuffer;
    while ( inputLen != 0 )
    {
      free = MD5_BLOCK_SIZE - currentPosition;
      // Equality also takes this path, so an exactly filled block is processed at once and
      // currentPosition never stays at 64 between calls.
      if ( inputLen >= free )
      {
        // slap in freespace
        System.arraycopy(input, inputOffset, block, currentPosition, free);
        inputLen -= free;
        currentPosition += free;
        inputOffset += free;
        reset = false;
        engineDigest();
        reset = true;
      }
      else
      {
        System.arraycopy(input, inputOffset, block, currentPosition,inputLen);
        currentPosition += inputLen;
        inputLen = 0;
      }
    }
  }
}
