/*
 * Pass-through padding that adds no bytes. It only requires the data length to be a multiple of
 * the block size and copies the data out unchanged. blockSize, set by a constructor or an
 * initialize call, is the only state that the checks read.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.Key;

import javax.crypto.BadPaddingException;

public class No extends Padding
{
/**
 * Block size used by the no-argument constructor and by initialize().
 */
public static final int DEFAULT_SIZE= 8;

public No()
{
    this(DEFAULT_SIZE);
}

public No(int paddingSize)
{
    this.blockSize = paddingSize;
}

public void initialize()
{
    initialize(DEFAULT_SIZE);
}

public void initialize(int paddingSize)
{
    minPaddingLength= 0;
    this.blockSize = paddingSize;
}

/**
 * The key-direction flag has no effect; only the block size changes.
 */
public void initialize(int paddingSize, boolean usePublicKey)
{
    this.blockSize = paddingSize;
}

public void initialize(Key key) throws BadPaddingException
{
    throw new BadPaddingException("Unimplemented");
}

/**
 * Copies the bytes from offset to the end: with block size 8 and a 20-byte array, offset 4 leaves
 * 16 bytes and passes, while offset 2 leaves 18 and throws.
 */
public byte[] pad(byte[] clearText, int offset)
    throws BadPaddingException
{
    int paddedLength= clearText.length - offset;
    if (paddedLength % this.blockSize != 0)
    {
	throw new BadPaddingException("Plaintext is not a multiple of the block size");
    }
    byte[] paddedText= new byte[paddedLength];
    System.arraycopy(clearText, offset, paddedText, 0, paddedLength);

    return paddedText;
}

public byte[] pad(byte[] in, byte[] out)
    throws BadPaddingException
{
    int len = in.length;
    if (len % this.blockSize != 0)
    {
	throw new BadPaddingException("Plaintext is not a multiple of the block size");
    }
    // Allocate a new output array if the given one does not fit
    if ((out == null) || (out.length != len))
    {
	out= new byte[len];
    }
    System.arraycopy(in, 0, out, 0, len);
    return out;
}

/**
 * Reports zero extra bytes for any length, since nothing is ever appended.
 */
public int padLength(int len)
{
    return 0;
}

public String paddingScheme()
{
    return "NoPadding";
}

/**
 * Rejects ciphertext whose length is not a block multiple; otherwise it returns a copy.
 */
public byte[] unpad(byte[] in)
    throws BadPaddingException{
    byte[] out;

    int len = in.length;

    if (len % this.blockSize != 0)
	throw new BadPaddingException("Ciphertext is not a multiple of the block size");

    out = new byte[len];
    System.arraycopy(in, 0, out, 0, len);
    return out;
}
}
