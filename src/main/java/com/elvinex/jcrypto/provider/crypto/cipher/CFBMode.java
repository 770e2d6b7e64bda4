package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import javax.crypto.IllegalBlockSizeException;

/**
 * Cipher feedback mode, the counterpart of OFBMode. Each data byte is XORed with a keystream
 * byte, but the ciphertext bytes, not the keystream bytes, are shifted into the feedback register
 * every FEED_BACK bytes, and the register is encrypted again to refill keyBuffer. The padder is
 * not used: the output is as long as the input.
 */
public class CFBMode
extends Mode
{
    byte[] keyBuffer = null;
    
    byte[] feedBack = null;
    
    byte[] nextFeedBack = null;
    
    /**
     * pos indexes the next unused keystream byte and is kept across calls, so updates can split
     * the data at any byte.
     */
    private int pos;
    
    private int FEED_BACK;

    public CFBMode()
    {
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());
    }
    
    public CFBMode(ModeCipher cipher)
    throws IllegalBlockSizeException
    {
        super(cipher);
    }
    
    /**
     * XORs len bytes of input from offset with the keystream into out and feeds the ciphertext
     * bytes back: the output when encrypting, the input when decrypting.
     */
    private void crypt(byte[] input, int offset, int len, boolean encrypt)
    throws Exception
    {
        // FEED_BACK is the feedback size in bytes; the default 64 bits gives 8.
        FEED_BACK = bits >>> 3;
        
        byte[] temp = new byte[len];
        
        for(int i = 0; i < len; i++)
        {
            // pos is always below FEED_BACK, which must lie from 1 to the block size: bits >>> 3
            // of zero makes the modulo throw, and one beyond the block size runs past keyBuffer.
            temp[i] = (byte)(input[offset + i] ^ keyBuffer[pos]);
            nextFeedBack[pos] = encrypt ? temp[i] : input[offset + i];
            
            // After FEED_BACK bytes the collected ciphertext enters the register, and its
            // encryption refills keyBuffer before pos wraps back to 0.
            if(pos == FEED_BACK - 1)
            {
                Mode.shiftArrays(feedBack, nextFeedBack, FEED_BACK);
                c.mode_encrypt(feedBack, keyBuffer);
            }
            
            // With the default 8-byte feedback, byte 8 of the stream uses keyBuffer[0] of the
            // block made by the refill above.
            pos = (pos + 1) % FEED_BACK;
        }
        
        // Output goes to out rather than being returned, so Final can also hand back what earlier
        // updates left buffered.
        out.addToBuf(temp, 0, len);
    }
    
    /**
     * Final returns everything held in out, including output that earlier updates left buffered.
     */
    private byte[] cryptFinal(byte[] input, boolean encrypt)
    throws IllegalBlockSizeException
    {
        try
        {
            if(input != null)
            {
                crypt(input, 0, input.length, encrypt);
            }
            
            return out.getBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("CFBMode::" + (encrypt ? "encrypt" : "decrypt") + "Final(byte[]) - " + e.getMessage());
        }
    }
    
    /**
     * An update hands back all pending output and empties out, so nothing is returned twice.
     */
    private byte[] cryptUpdate(byte[] input, int offset, int len, boolean encrypt)
    throws IllegalBlockSizeException
    {
        if(input == null)
        {
            // A null input returns nothing and leaves pos and the register unchanged.
            return new byte[0];
        }
        
        try
        {
            crypt(input, offset, len, encrypt);
            
            byte[] status = new byte[out.size()];
            out.flushBuf(status);
            
            return status;
        }
        catch(Exception e)
        {
            // Any failure, an offset or length outside the array among them, is reported as an
            // IllegalBlockSizeException.
            throw new IllegalBlockSizeException("CFBMode::" + (encrypt ? "encrypt" : "decrypt") + "Update(byte[], int, int) - " + e.getMessage());
        }
    }
    
    public byte[] decryptFinal(byte[] input)
    throws IllegalBlockSizeException
    {
        return cryptFinal(input, false);
    }
    
    public byte[] decryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException
    {
        return cryptUpdate(input, offset, len, false);
    }
    
    public byte[] encryptFinal(byte[] input)
    throws IllegalBlockSizeException
    {
        return cryptFinal(input, true);
    }
    
    public byte[] encryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException
    {
        return cryptUpdate(input, offset, len, true);
    }
    
    /**
     * The cipher is always set up for encryption, because CFB decrypts by XORing with the same
     * encrypted register. The first keystream block is produced here.
     */
    private void init(byte[] iv, String caller)
    throws IllegalBlockSizeException
    {
        if(iv == null)
        {
            throw new IllegalBlockSizeException("CFB mode must be initialised with an Initialisation Vector!");
        }
        
        try
        {
            c.initialise(true);
            
            keyBuffer = new byte[c.engineGetBlockSize()];
            feedBack = new byte[c.engineGetBlockSize()];
            nextFeedBack = new byte[c.engineGetBlockSize()];
            
            // An IV longer than the block size throws here; a shorter one leaves the rest of the
            // register zero.
            System.arraycopy(iv, 0, feedBack, 0, iv.length);
            
            // The first keystream block comes from the IV itself, so the first data byte is XORed
            // with keyBuffer[0].
            c.mode_encrypt(feedBack, keyBuffer);
            
            // Resetting pos and both buffers makes a second init start a new stream instead of
            // continuing the old one.
            pos = 0;
            in.resetBuf();
            out.resetBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("CFBMode::" + caller + "(IV) - " + e.getMessage());
        }
    }
    
    public void initDecrypt(byte[] iv)
    throws IllegalBlockSizeException
    {
        init(iv, "initDecrypt");
    }
    
    public void initEncrypt(byte[] iv)
    throws IllegalBlockSizeException
    {
        init(iv, "initEncrypt");
    }
    
    protected boolean requiresIV()
    {
        return true;
    }
}
