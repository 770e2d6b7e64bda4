/*
 * Cipher block chaining over a block cipher. Each plaintext block is XORed with the previous
 * ciphertext block (the IV for the first block) before encryption, and each decrypted block is
 * XORed with the previous ciphertext block after decryption. Input bytes collect in the in buffer
 * until a full block forms, and each processed block is appended to out. Update calls return what
 * out holds, while final calls pad or unpad, return everything and set state 0. initEncrypt or
 * initDecrypt must come first because they create old and current; a full block processed before
 * that fails with IllegalBlockSizeException.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.No;

import javax.crypto.IllegalBlockSizeException;

public class CBCMode extends Mode
{
    /**
     * Previous ciphertext block, seeded from the IV; this is the value chained into the next
     * block.
     */
    private byte old[];
    /**
     * Scratch block of block size that holds the XOR result between steps.
     */
    private byte current[];

    public CBCMode()
    {
        old = null;
        current = null;
        // Only the no-argument constructor runs the JCEAuthenticator check.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }

    public CBCMode(ModeCipher modecipher)
        throws IllegalBlockSizeException
    {
        super(modecipher);
        old = null;
        current = null;
    }

    private void cryptoDecrypt(byte input[], int off, int len)
        throws IllegalBlockSizeException
    {
        // k is the number of bytes that fit in the partial input block. The loop takes len down by
        // k, so a full k is consumed even on the last pass where fewer bytes are copied; len only
        // needs to reach zero or below.
        int k = 0;
        byte block[] = new byte[c.engineGetBlockSize()];
        try
        {
            for(; len > 0; len -= k)
            {
                // With block size 8, 3 bytes pending and len 10: k = 5 and 5 bytes complete a
                // block, then len = 5; next k = 8, 5 bytes are queued, and len = -3 ends the loop.
                k = c.engineGetBlockSize() - in.size();
                in.addToBuf(input, off, len <= k ? len : k);
                if(in.isFull())
                {
                    in.flushBuf(block);
                    // current is XORed with old before old is replaced by this ciphertext block;
                    // swapping these steps would chain against the wrong block.
                    c.mode_decrypt(block, current);
                    for(int l = 0; l < c.engineGetBlockSize(); l++)
                        current[l] ^= old[l];

                    System.arraycopy(block, 0, old, 0, c.engineGetBlockSize());
                    out.addToBuf(current, 0, block.length);
                }
                off += k;
            }

        }
        catch(Exception exception)
        {
            // Only the message of the failure is kept; its type and cause are dropped.
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::cryptoDecrypt(byte[], int, int) - ")).append(exception.getMessage()).toString());
        }
    }

    private void cryptoEncrypt(byte input[], int off, int len)
        throws IllegalBlockSizeException
    {
        int k = 0;
        byte block[] = new byte[c.engineGetBlockSize()];
        try
        {
            for(; len > 0; len -= k)
            {
                k = c.engineGetBlockSize() - in.size();
                in.addToBuf(input, off, len <= k ? len : k);
                if(in.isFull())
                {
                    in.flushBuf(block);
                    // Plaintext is XORed with the prior ciphertext (or IV) before encryption, and
                    // the new ciphertext then becomes old for the next block.
                    for(int l = 0; l < c.engineGetBlockSize(); l++)
                        current[l] = (byte)(block[l] ^ old[l]);

                    c.mode_encrypt(current, block);
                    System.arraycopy(block, 0, old, 0, c.engineGetBlockSize());
                    out.addToBuf(block, 0, block.length);
                }
                off += k;
            }

        }
        catch(Exception exception)
        {
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::cryptoEncrypt(byte[], int, int) - ")).append(exception.getMessage()).toString());
        }
    }

    public byte[] decryptFinal(byte input[])
        throws IllegalBlockSizeException
    {
        if(input != null)
            cryptoDecrypt(input, 0, input.length);
        // Ciphertext must end on a block boundary; leftover bytes mean the total input was not a
        // multiple of the block size.
        if(in.size() != 0)
            throw new IllegalBlockSizeException("CBCMode::decryptFinal(byte[]) - Internal error, in byte length is not empty, i.e. not a multiple of BlockSize.");
        if(out.size() % c.engineGetBlockSize() != 0)
            throw new IllegalBlockSizeException("CBCMode::decryptFinal(byte[]) - Internal error, out byte length is not a multiple of BlockSize.");
        try
        {
            // With a padder set, the padder removes padding from all buffered plaintext; without
            // one, out is returned as is.
            if(c.getPadder() != null)
            {
                byte decrypted[] = out.getBuf();
                byte unpadded[] = c.getPadder().unpad(decrypted);
                c.setState(0);
                return unpadded;
            } else
            {
                c.setState(0);
                return out.getBuf();
            }
        }
        catch(Exception exception)
        {
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::decryptFinal(byte[]) - ")).append(exception.getMessage()).toString());
        }
    }

    public byte[] decryptUpdate(byte input[], int off, int len)
        throws IllegalBlockSizeException
    {
        // Null or empty input returns an empty array without touching the buffers or chaining
        // state.
        if(input == null || len == 0)
            return new byte[0];
        cryptoDecrypt(input, off, len);
        if(c.getPadder() == null || (c.getPadder() instanceof No))
        {
            byte result[] = new byte[out.size()];
            try
            {
                out.flushBuf(result);
                return result;
            }
            catch(Exception exception1)
            {
                throw new IllegalBlockSizeException((new StringBuffer("CBCMode::decryptUpdate(byte[], int, int) - ")).append(exception1.getMessage()).toString());
            }
        } else
        {
            // keep the last block back so the padding can be removed in decryptFinal
            byte result[] = new byte[out.size() <= c.engineGetBlockSize() ? 0 : out.size() - c.engineGetBlockSize()];
            try
            {
                out.flushBuf(result, c.engineGetBlockSize());
                return result;
            }
            catch(Exception exception)
            {
                throw new IllegalBlockSizeException((new StringBuffer("CBCMode::decryptUpdate(byte[], int, int) - ")).append(exception.getMessage()).toString());
            }
        }
    }

    public byte[] encryptFinal(byte input[])
        throws IllegalBlockSizeException
    {
        if(input != null)
            cryptoEncrypt(input, 0, input.length);
        // Without a padder, a partial block left after the final input is an error.
        if(c.getPadder() == null && in.size() != 0)
            throw new IllegalBlockSizeException("CBCMode::encryptFinal(byte[]) - Input length is not a multiple of BlockSize.");
        try
        {
            // The No padder adds no block: it is called only to refuse a partial block left over.
            if(c.getPadder() != null && !(c.getPadder() instanceof No && in.size() == 0))
            {
                // For example, with block size 8 and 13 final bytes, one block is encrypted above
                // and leftover is 5. Those 5 bytes go into a fresh block, the padder runs with
                // count 5, and its output is encrypted. With leftover 0 the padder still runs on
                // an untouched block.
                int leftover = in.size();
                byte lastBlock[] = new byte[c.engineGetBlockSize()];
                if(leftover > 0)
                    in.flushBuf(lastBlock);
                lastBlock = c.getPadder().pad(lastBlock, leftover);
                cryptoEncrypt(lastBlock, 0, lastBlock.length);
            }
            c.setState(0);
            return out.getBuf();
        }
        catch(Exception exception)
        {
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::encryptFinal(byte[]) - ")).append(exception.getMessage()).toString());
        }
    }

    public byte[] encryptUpdate(byte input[], int off, int len)
        throws IllegalBlockSizeException
    {
        // Non-null input with len 0 skips the loop and returns whatever out holds. A trailing
        // partial block stays in the in buffer for later calls.
        if(input == null)
        {
            return new byte[0];
        } else
        {
            cryptoEncrypt(input, off, len);
            byte result[] = new byte[out.size()];
            try
            {
                out.flushBuf(result);
                return result;
            }
            catch(Exception exception)
            {
                throw new IllegalBlockSizeException((new StringBuffer("CBCMode::encryptUpdate(byte[], int, int) - ")).append(exception.getMessage()).toString());
            }
        }
    }

    public void initDecrypt(byte iv[])
        throws IllegalBlockSizeException
    {
        if(iv == null)
            throw new IllegalBlockSizeException("CBC must be initialised with an initialisation vector!");
        try
        {
            c.initialise(false);
            // Only the first block-size bytes of the IV are copied, and any extra bytes are
            // ignored. A shorter IV makes arraycopy throw, which is reported as IV too short.
            old = new byte[c.engineGetBlockSize()];
            current = new byte[c.engineGetBlockSize()];
            System.arraycopy(iv, 0, old, 0, old.length);
            in.resetBuf();
            out.resetBuf();
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            throw new IllegalBlockSizeException("CBCMode::initEncrypt(IV) - IV is too short, minimum 8 bytes");
        }
        catch(Exception exception)
        {
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::initDecrypt(IV) - ")).append(exception.getMessage()).toString());
        }
    }

    public void initEncrypt(byte iv[])
        throws IllegalBlockSizeException
    {
        if(iv == null)
            throw new IllegalBlockSizeException("CBC must be initialised with an initialisation vector!");
        try
        {
            // Same setup as initDecrypt except for the direction passed to initialise; both
            // buffers are reset, so any pending bytes from earlier use are discarded.
            c.initialise(true);
            old = new byte[c.engineGetBlockSize()];
            current = new byte[c.engineGetBlockSize()];
            System.arraycopy(iv, 0, old, 0, old.length);
            in.resetBuf();
            out.resetBuf();
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            throw new IllegalBlockSizeException("CBCMode::initEncrypt(IV) - IV is too short, minimum 8 bytes");
        }
        catch(Exception exception)
        {
            throw new IllegalBlockSizeException((new StringBuffer("CBCMode::initEncrypt(IV) - ")).append(exception.getMessage()).toString());
        }
    }

    protected boolean requiresIV()
    {
        // CBC always needs an IV, matching the null checks in both init methods.
        return true;
    }
}
