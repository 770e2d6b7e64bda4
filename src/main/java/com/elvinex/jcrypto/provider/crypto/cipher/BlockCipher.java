/*
 * Base for block-cipher engines in the JCE CipherSpi form. It keeps the block size, a state code
 * and the padding choice, and maps the output-buffer forms of update and doFinal onto
 * array-returning forms that a subclass supplies. The padding name starts as
 * Padding.DEFAULT_ALGORITHM while the padding object starts null, and getPadder hands that object
 * to modes such as CBCMode, which treat null as no padding.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.crypto.padding.Padding;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class BlockCipher extends CipherSpi
{
    /**
     * State code meaning not initialised; the constructor starts every instance in it.
     */
    protected static final int UNINITIALIZED = 0;
    protected int blockSize;
    protected int state;
    protected String paddingAlgorithm;
    protected Padding paddingImpl;

    public BlockCipher()
    {
        state = 0;
        paddingAlgorithm = Padding.DEFAULT_ALGORITHM;
        paddingImpl = null;
    }

    protected int engineDoFinal(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalBlockSizeException, BadPaddingException, ShortBufferException
    {
        // The whole final result is computed before the room check, then copied at outputOffset.
        // For example, output length 16, offset 8 and a 16-byte result gives 8 + 16 > 16, so it
        // throws.
        byte result[] = engineDoFinal(input, inputOffset, inputLen);
        if(outputOffset + result.length > output.length)
            throw new ShortBufferException((new StringBuffer("BlockCipher::engineUpdate(byte[], int, int, byte[], int ) - not enough room - (")).append(output.length - outputOffset).append(") bytes - in return byte array for processed bytes - (").append(result.length).append(") bytes.").toString());
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    protected int engineGetBlockSize()
    {
        return blockSize;
    }

    protected int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        // Size comes from the encoded key length, so a 16-byte encoding reports 128 bits.
        return key.getEncoded().length * 8;
    }

    protected void engineSetPadding(String s)
        throws NoSuchPaddingException
    {
        // Any name is accepted here, and paddingImpl is dropped, so getPadder returns null until
        // paddingImpl is assigned again.
        paddingImpl = null;
        paddingAlgorithm = s;
    }

    protected int engineUpdate(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws ShortBufferException
    {
        // Same copy-and-check pattern as the doFinal overload, but for the bytes that this update
        // call completes.
        byte result[] = engineUpdate(input, inputOffset, inputLen);
        if(outputOffset + result.length > output.length)
            throw new ShortBufferException((new StringBuffer("BlockCipher::engineUpdate(byte[], int, int, byte[], int ) - not enough room - (")).append(output.length - outputOffset).append(") bytes - in return byte array for processed bytes - (").append(result.length).append(") bytes.").toString());
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    protected final Padding getPadder()
    {
        return paddingImpl;
    }
}
