/*
 * Zero-byte padding to a block boundary. The symmetric flag picks how unpad strips zeros: from the
 * end after pad(byte[], int), which appends zeros in place, or from the front after pad(byte[],
 * byte[]), which right-aligns the input in a fresh block. Calling the two-argument initialize
 * switches to front stripping, and nothing switches it back.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.Key;

import javax.crypto.BadPaddingException;

/**
 * Pad the input buffer with zeros so our block is exactly
 * full.
 *
 */
public class Null extends Padding
{

    /**
     * Starts true; only initialize(int, boolean) clears it, whatever flag value is passed.
     */
    private boolean symmetric= true;
public Null()
{
    initialize();
}

public void initialize()
{
    initialize(8);
}

public void initialize(int blockSize)
{
    this.blockSize = blockSize;
}

public void initialize(int blockSize, boolean usePublicKey)
{
    this.blockSize = blockSize;
    symmetric = false;
}

public void initialize(Key key) throws BadPaddingException
{
    throw new BadPaddingException("Null::initialize(Key) - this padding classes does not implement this method.");
}

public byte[] pad(byte[] clearText, int clearTextLen)
    throws BadPaddingException
{
    byte padLen;

    // Handle a clearTextLen of zero,
    if (clearTextLen == 0)
    {
	return new byte[0];
    }
    // Find the number of bytes required to pad
    if ((clearTextLen % this.blockSize) == 0)
    {
	// No padding - clearText is a multiple of the block size
	padLen= 0;
    }
    else
    {
	// With block size 8 and 13 bytes of data, 13 % 8 = 5, so padLen is 3 and bytes 13 to 15 are
	// zeroed; the array must hold at least 16 bytes.
	padLen= (byte)(this.blockSize - (clearTextLen % this.blockSize));
    }
    if (clearText.length < (clearTextLen + padLen))
    {
	throw new BadPaddingException("PKCS5::pad(byte[], int, int) - output array too short");
    }
    // Pad the buffer
    for (int s = 0; s < padLen; s++)
    {
	clearText[clearTextLen + s]= (byte)0;
    }

    return clearText;
}

public byte[] pad(byte[] in, byte[] out)
    throws BadPaddingException
{
    if (in.length == 0)
    {
	return new byte[0];
    }
    // The output is always one block; a null or wrong-sized buffer is replaced.
    if ((out == null) || (out.length != this.blockSize))
    {
	out= new byte[this.blockSize];
    }
    // The input is right-aligned and zeros fill the front, so 5 bytes placed in an 8-byte block
    // start at index 3.
    int offset= out.length-in.length;
    int u;
    for (u=0; u < offset; u++)
    {
	out[u]= (byte)0;
    }
    System.arraycopy(in, 0, out, offset, in.length);
    return out;
}

/**
 * Returns a value from 1 to blockSize; an exact multiple yields a full block.
 */
public final int padLength(int len)
{
    return this.blockSize - (len % this.blockSize);
}

public int padMinLength()
{
    return 0;
}

public String paddingScheme()
{
    return "Null";
}

public byte[] unpad(byte[] in)
    throws BadPaddingException
{
    byte[] out;
    int s;

    if (in.length % this.blockSize != 0)
    {
	throw new BadPaddingException("padding.Null::pad(byte[] in) - the input buffer is not a multiple of the block size.");
    }
    // Strips trailing zeros, so any zero bytes that ended the original data are removed too. For
    // [41, 42, 0, 0, 0, 0, 0, 0] the scan stops at index 1 and 2 bytes are kept; an all-zero block
    // gives an empty array.
    if (symmetric)
    {
	int t;
	for (t= in.length-1; t >= 0; t--)
	{
	    if (in[t] != (byte)0)
	    {
		break;
	    }
	}
	out= new byte[t+1];
	System.arraycopy(in, 0, out, 0, t+1);
    }
    else
    {
	// Skips the leading zeros placed by pad(byte[], byte[]).
	for (s = 0; in[s] == (byte)0 ; s++) ;
	out= new byte[in.length - s];
	System.arraycopy(in, s, out, 0, out.length);
    }
    return out;
}
}
