/*
 * EME-PKCS1-v1_5 block encoding for RSA, producing a block of blockSize bytes laid out as 0x00,
 * the block type, a padding string, a 0x00 separator, then the data. The constructors and
 * initialize choose the block type from the key direction: public-key use gives type 2 with random
 * nonzero padding drawn from rand, and otherwise type 1 with 0xFF bytes. unpad checks for the same
 * block type that pad wrote, so both sides must be initialized with the same direction and block
 * size.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * Implements the EME-PKCS1-v1_5 encoding method
 * as required by the RSA PKCS #1 standard.
 *
 * See the RSA stardard for a full description.
 */


public class PKCS1 extends Padding
{

/**
 * 128 bytes matches a 1024-bit RSA modulus.
 */
public static final int DEFAULT_BLOCK_SIZE= 128;

private byte BlockType;
private boolean UsingPublicKey;

/*
 * Public Static Data Members
 */
public static final byte PRIVATE_BLOCK_00= 0;
public static final byte PRIVATE_BLOCK_01= 1;
public static final byte PUBLIC_BLOCK_02= 2;

public static final byte PRIVATE_BLOCK= PRIVATE_BLOCK_01;
public static final byte PUBLIC_BLOCK=  PUBLIC_BLOCK_02;

public static final int MIN_PADDING_LEN= 8;
/**
 * PADDING_START to PADDING_END spans the eight bytes, indices 2 to 9, that unpad requires to be
 * nonzero.
 */
public static final int PADDING_START= 2;
public static final int PADDING_END= 10;

public PKCS1()
{
    this(DEFAULT_BLOCK_SIZE);
}

public PKCS1(int lengthValue)
{
    this(lengthValue, true);
}

public PKCS1(int lengthValue, boolean usePublicKey)
{
    initialize(lengthValue, usePublicKey);
}

public void initialize()
{
    initialize(DEFAULT_BLOCK_SIZE);
}

public void initialize(int blkSize)
{
    initialize(blkSize, true);
}

public void initialize(int blkSize, boolean usePublicKey)
{
    this.blockSize= blkSize;
    // Three fixed bytes plus at least eight padding bytes.
    this.minPaddingLength= 11;

    this.UsingPublicKey= usePublicKey;
    if (UsingPublicKey)
	this.BlockType= PUBLIC_BLOCK;
    else
	this.BlockType= PRIVATE_BLOCK;
}


    public void initialize(Key key) throws BadPaddingException
    {
	throw new BadPaddingException("PKCS1::initialize(Key) - this padding classes does not implement this method.");
    }

    public byte[] pad(byte[] clearText, int clearTextLen)
    throws BadPaddingException
    {
	throw new BadPaddingException("PKCS1::pad(byte[], int) - this method is not implemented. use PKCS_1.pad(byte[] in, byte[] out) instead.");
    }

public byte[] pad(
final byte[] clearText,
byte[] in
)
    throws BadPaddingException
{
    int psEnd= 0;
    int index= 1;
    byte[] d= null;
    byte[] in1;

    // Allocate a new output array if the given one does not fit
    if ((in == null) || (in.length != this.blockSize))
    {
	in1= new byte[this.blockSize];
    }
    else
    {
	in1= in;
    }
	// The separator sits at psEnd, so the data fills the tail of the block. With blockSize 128 and
	// 20 data bytes, psEnd is 107, the padding covers indices 2 to 106, and the data occupies 108
	// to 127.
	psEnd= (this.blockSize-1) - clearText.length;

    in1[0]= 0x00;
    in1[1]= BlockType;
    d= new byte[1];
    try
    {
	if (this.UsingPublicKey)
	{
	    // Each byte is redrawn until it is nonzero, because a zero would be read as the separator
	    // by unpad.
	    for (int b= 2; b < psEnd; b++)
	    {
		this.rand.nextBytes(d);
		while (d[0] == 0x00)
		{
		    this.rand.nextBytes(d);
		}
		in1[b]= d[0];
	    }
	}
	else
	{
	    for (int b= 2; b < psEnd; b++)
	    {
		in1[b]= (byte)0xFF;
	    }
	}
    }
    catch (Exception e)
    {
	// Any exception raised while filling the padding, such as one from the random generator,
	// surfaces as a BadPaddingException with the same message.
	throw new BadPaddingException(e.getMessage());
    }
    in1[index= psEnd]= 0x00;
    System.arraycopy(clearText, 0, in1, (index + 1), clearText.length);
    return in1;
}

/**
 * Space left once dataLen bytes are placed, including the three fixed bytes; for example 128 - 20
 * = 108.
 */
public int padLength(int dataLen)
{
    return this.blockSize - dataLen;        
    
}
    public String paddingScheme()
{
   
    return "PKCS#1";
}
/**
 * In public-key mode, pad draws its nonzero padding bytes from this generator.
 */
public void setRandomGenerator(SecureRandom rand)
{
   this.rand= rand;
}

public byte[] unpad(
final byte[] clearText
)
    throws BadPaddingException
{
    // Null or empty input yields an empty array.
    if ((clearText == null) || (clearText.length == 0))
    {
	return new byte[0];
    }
    int s= 0;
    if (clearText[0] != 0x00)
    {
	throw new BadPaddingException("PKCS1::unpad(byte[], byte[]) - first byte is corrupted");
    }
    if (clearText[1] != this.BlockType)
    {
	throw new BadPaddingException("PKCS1::unpad(byte[], byte[]) - wrong block type.");
    }
    if (this.BlockType != (byte)0x00)
    {
	// Requires the eight padding bytes at indices 2 to 9 to be nonzero before the separator search
	// begins.
	for (int u= PADDING_START; u < PADDING_END; u++)
	{
	    if (clearText[u] == 0x00)
	    {
		throw new BadPaddingException("PKCS1::unpad(byte[], byte[]) - insufficient non zero padding bytes");
	    }
	}
	// The scan stops at the first zero at or after index 10, and s then points just past it, at
	// the start of the data. For the 128-byte example above the zero is at 107, so s is 108 and 20
	// bytes are returned.
	for (s= PADDING_END; ((s < this.blockSize) && (clearText[s] != 0x00)); s++) ;
	s= s+1;
    }
    else
    {
	for (s= PADDING_START; ((s < this.blockSize) && (clearText[s] != 0x00)); s++) ;
	s= s+1;
    }
    // If no zero is found, the scan ends at blockSize, so s becomes blockSize + 1 and this check
    // fires.
    if (s > this.blockSize)
    {
	throw new BadPaddingException("PKCS1::unpad(byte[], byte[]) - missing zero separator after padding");
    }
    // Remove the PAD from our input buffer
    byte[] out= new byte[this.blockSize - s];
    // Copies up to this.blockSize rather than the input length, so the input must hold a full
    // block.
    System.arraycopy(clearText, s, out, 0, (this.blockSize - s));
    return out;
}
}
