/*
 * Adds and strips a block padding whose last byte holds the pad count and whose other pad bytes
 * are random. pad writes into the given array from an offset up to the next multiple of blockSize,
 * padLength predicts that same count, and unpad reads the count back from the last byte and
 * truncates.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

public class XMLENC extends Padding {

    public static final int DEFAULT_SIZE = 8;

    public XMLENC() {
        this(DEFAULT_SIZE);
    }

    public XMLENC(int blockSize) {
        this.blockSize = blockSize;
    }

    public void initialize() {
        initialize(DEFAULT_SIZE);
    }
    
    public void initialize(int blockSize) {
        minPaddingLength = 0;
        this.blockSize = blockSize;
    }
    
    public void initialize(int blockSize, boolean minPaddingLength) {
        this.blockSize = blockSize;
    }

    public void initialize(Key key) throws BadPaddingException {
        throw new BadPaddingException(
            "XMLENC::initialize(Key) - " +
            "this padding classes does not implement this method."
        );
    }
    
    /**
     * With blockSize 8 and inOffset 13, len is 5 and noPadBytes is 3, so in needs a length of at
     * least 16: bytes 13 and 14 get random data and in[15] becomes 3. An offset on a block
     * boundary adds a whole block, so at least one byte is always added.
     */
    public byte[] pad(byte[] in, int inOffset) throws BadPaddingException {
        // Work out the amount of padding to be added to the
        // in byte array.
        int len = inOffset % blockSize;
        int noPadBytes = blockSize - len;
       
        // The array must have room for the padding after the given offset.
        if (in.length < inOffset + noPadBytes)
            throw new BadPaddingException("XMLENC::pad(byte[], int, int) - " +
                  "output array too short");
        
        // All padding bytes but the last are filled with random data.
        if (noPadBytes > 1) {
            try {
                // Each call makes a new SHA1PRNG generator, so the inherited rand field is not
                // used here.
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
                byte[] rand = new byte[noPadBytes-1];
                sr.nextBytes(rand);
                System.arraycopy(rand,0,in, inOffset, noPadBytes-1);
            } catch (Exception e) {
                throw new BadPaddingException(e.toString());
            }
        }

        // The last byte is used to store the padding length.
        in[inOffset + noPadBytes - 1] = (byte) noPadBytes;

        return in;
    }

    public byte[] pad(byte[] in, byte[] out) throws BadPaddingException {
        throw new BadPaddingException("XMLENC::pad(byte[], int) - " +
            "this method is not implemented. Use XMLENC.pad(byte[] in, " +
            "byte[] out) instead.");
    }

    public int padLength(int length) {
        return blockSize - (length % blockSize );
    }

    public String paddingScheme() {
      return "XMLENC";
    }
    
    public byte[] unpad (byte[] in) throws BadPaddingException {
        byte[] out;
        int inLen = in.length;
        // The byte is signed, so stored counts of 128 and above read as negative and are rejected
        // along with 0; only this count is checked. For the 16-byte result traced in pad, out
        // keeps the first 13 bytes.
        int noPadBytes = (int)in[inLen-1];
        if (noPadBytes > blockSize || noPadBytes < 1) {
            throw new BadPaddingException("Un-Padding - padding is corrupted (" +
                  noPadBytes + ")");
        }


        out = new byte[inLen - noPadBytes];
        System.arraycopy(in, 0, out, 0, inLen-noPadBytes);
        return out;
    }
}
