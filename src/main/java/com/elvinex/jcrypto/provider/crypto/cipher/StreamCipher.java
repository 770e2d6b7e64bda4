package com.elvinex.jcrypto.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base of the stream ciphers. A stream cipher works byte by byte, so it has no mode of operation,
 * no padding, no block size and no IV; every output is as long as its input.
 */
public abstract class StreamCipher extends CipherSpi
{
    protected int state;

    public StreamCipher()
    {
        // State 0 is uninitialised.
        state = 0;
    }

    /**
     * The array-output form of doFinal is built on the byte[]-returning form of the subclass.
     */
    protected int engineDoFinal(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalBlockSizeException, BadPaddingException, ShortBufferException
    {
        // Output is as long as input, so the room needed is inputLen. The check comes before the
        // subclass runs, so a short buffer leaves the cipher state untouched.
        if(output.length - outputOffset < inputLen)
            throw new ShortBufferException("StreamCipher::engineDoFinal(byte[], int, int, byte[], int) - not enough room - (" + (output.length - outputOffset) + ") bytes - for (" + inputLen + ") bytes.");
        byte result[] = engineDoFinal(input, inputOffset, inputLen);
        // A null result from the subclass counts as no output: nothing is written and 0 is
        // returned.
        if(result == null)
            return 0;
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    protected int engineGetBlockSize()
    {
        // A block size of 0 marks a cipher with no blocks.
        return 0;
    }

    protected byte[] engineGetIV()
    {
        // There is no IV, so null.
        return null;
    }

    protected int engineGetOutputSize(int inputLen)
    {
        // Nothing is buffered or padded, so the output size equals the input size.
        return inputLen;
    }

    protected void engineSetMode(String s)
        throws NoSuchAlgorithmException
    {
        // ECB and NONE are accepted in any case as names for "no mode", so transformations such as
        // "X/ECB/NoPadding" still resolve.
        if(!s.equalsIgnoreCase("ECB") && !s.equalsIgnoreCase("NONE"))
            throw new NoSuchAlgorithmException("StreamCipher::engineSetMode(String) - a stream cipher has no mode " + s);
    }

    protected void engineSetPadding(String s)
        throws NoSuchPaddingException
    {
        // Only NoPadding, in any case, is accepted.
        if(!s.equalsIgnoreCase("NoPadding"))
            throw new NoSuchPaddingException("StreamCipher::engineSetPadding(String) - a stream cipher takes no padding " + s);
    }
}
