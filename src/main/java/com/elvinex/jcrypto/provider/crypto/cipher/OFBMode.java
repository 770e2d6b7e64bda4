/*
 * Produces an output-feedback keystream by repeatedly encrypting a feedback register with the
 * bound cipher and XORs it with the data, so encryption and decryption run the same steps.
 * keyBuffer holds the current encrypted register, nextFeedBack collects the keystream bytes used,
 * and pos points at the next one. These persist across update calls, so a message can be split at
 * any byte. After every FEED_BACK bytes (bits / 8), the used bytes are shifted into feedBack and
 * it is encrypted again. initEncrypt or initDecrypt must run first, as they allocate the registers
 * and require an IV.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import javax.crypto.IllegalBlockSizeException;

public class OFBMode
extends Mode
{
    byte[] keyBuffer = null;
    
    byte[] feedBack = null;
    
    byte[] nextFeedBack = null;
    
    /**
     * Index of the next keystream byte within the current FEED_BACK-byte segment, always from 0 to
     * FEED_BACK - 1.
     */
    private int pos;
    
    /**
     * Segment length in bytes, recomputed from bits on each call so a changed feedback size
     * applies from the next call on.
     */
    private int FEED_BACK;

    /**
     * The no-argument constructor, which Mode.getInstance uses reflectively, first passes this
     * class to JCEAuthenticator's self-integrity check; the cipher-taking constructor does not.
     */
    public OFBMode() {

    	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());

    }
    
    public OFBMode(ModeCipher cipher)
    throws IllegalBlockSizeException
    {
        super(cipher);
    }
    
    /**
     * Same keystream walk as encryptFinal; the two inner-loop assignments come in a different
     * order, but neither depends on the other. With null input nothing is processed and the
     * buffered output is returned.
     */
    public byte[] decryptFinal(byte[] input)
    throws IllegalBlockSizeException
    {
        int remaining, position=0, len;
        
        try
        {
            if(input != null)
            {
                FEED_BACK = bits >>> 3;
                
                remaining=input.length;
                
                byte[] temp=new byte[FEED_BACK];
                
                while(remaining>0)
                {
                    // Takes at most FEED_BACK bytes per pass; only the last pass can be shorter,
                    // which is why position can advance by FEED_BACK regardless.
                    remaining -= len=(remaining>FEED_BACK ? FEED_BACK : remaining);
                    
                    System.arraycopy(input,position,temp,0,len);
                    
                    for(int i=0;i<len;i++)
                    {
                        nextFeedBack[pos]=keyBuffer[pos];
                        temp[i] = (byte)( temp[i] ^ keyBuffer[pos] );
                        
                        // Worked example with an 8-byte block and bits 8: FEED_BACK is 1 and pos
                        // stays 0, so each byte uses keyBuffer[0]; feedBack then shifts left one
                        // byte, takes that keystream byte at its end, and is re-encrypted. With
                        // bits 64 the whole block is consumed before a single re-encryption.
                        if(pos == FEED_BACK - 1)
                        {
                            Mode.shiftArrays(feedBack, nextFeedBack, FEED_BACK);
                            c.mode_encrypt(feedBack, keyBuffer);
                        }
                        
                        pos = (pos + 1)%FEED_BACK;
                    }
                    
                    out.addToBuf(temp,0,len);
                    
                    position += FEED_BACK;
                }
            }
            
            return out.getBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("OFBMode::decryptFinal(byte[]) - " + e.getMessage());
        }
    }
    
    public byte[] decryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException
    {
        if(input != null)
        {
            FEED_BACK = bits >>> 3;
            int remaining = len;
            byte[] temp = new byte[FEED_BACK];
            
            try
            {
                while(remaining > 0)
                {
                    // The len parameter is reused as the chunk size; remaining already holds the
                    // caller's length.
                    remaining -= len = (remaining > FEED_BACK ? FEED_BACK : remaining);
                    
                    System.arraycopy(input, offset, temp, 0, len);
                    
                    for(int i = 0; i < len; ++i)
                    {
                        nextFeedBack[pos] = keyBuffer[pos];
                        temp[i] = (byte)(temp[i] ^ keyBuffer[pos]);
                        if(pos == FEED_BACK - 1)
                        {
                            Mode.shiftArrays(feedBack, nextFeedBack, FEED_BACK);
                            c.mode_encrypt(feedBack, keyBuffer);
                        }
                        pos=(pos + 1) % FEED_BACK;
                    }
                    
                    out.addToBuf(temp, 0, len);
                    offset += FEED_BACK;
                }
                // The output gathered in out is copied through flushBuf into an array of exactly
                // out.size() bytes.
                byte[] status = new byte[out.size()];
                out.flushBuf(status);
                
                return status;
            }
            catch(Exception e)
            {
                throw new IllegalBlockSizeException("OFBMode::decryptUpdate(byte[], int, int) - " + e.getMessage());
            }
        }
        else
        {
            return new byte[0];
        }
    }
    
    public byte[] encryptFinal(byte[] input)
    throws IllegalBlockSizeException
    {
        int remaining, position=0, len;
        
        try
        {
            if(input != null)
            {
                remaining = input.length;
                FEED_BACK = bits >>> 3;
                
                byte[] temp = new byte[FEED_BACK];
                
                while(remaining>0)
                {
                    remaining-=len=(remaining > FEED_BACK ? FEED_BACK : remaining);
                    
                    System.arraycopy(input,position,temp,0,len);
                    
                    for(int i=0;i<len;i++)
                    {
                        temp[i] = (byte)( temp[i] ^ keyBuffer[pos]);
                        nextFeedBack[pos] = keyBuffer[pos];
                        
                        if(pos == FEED_BACK - 1)
                        {
                            Mode.shiftArrays(feedBack, nextFeedBack, FEED_BACK);
                            c.mode_encrypt(feedBack, keyBuffer);
                        }
                        
                        pos = (pos + 1)%FEED_BACK;
                    }
                    
                    out.addToBuf(temp,0,len);
                    
                    position+=FEED_BACK;
                }
            }
            
            return out.getBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("OFBMode::encryptFinal(byte[]) - " + e.getMessage());
        }
    }
    
    public byte[] encryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException
    {
        if(input != null)
        {
            FEED_BACK = bits >>> 3;
            
            int remaining = len;
            byte[] temp = new byte[FEED_BACK];
            
            try
            {
                while(remaining > 0)
                {
                    remaining -= len = (remaining>FEED_BACK ? FEED_BACK : remaining);
                    
                    System.arraycopy(input, offset, temp, 0, len);
                    
                    for(int i = 0; i < len; ++i)
                    {
                        temp[i] = (byte)(temp[i] ^ keyBuffer[pos]);
                        nextFeedBack[pos] = keyBuffer[pos];
                        
                        if(pos == FEED_BACK - 1)
                        {
                            Mode.shiftArrays(feedBack, nextFeedBack, FEED_BACK);
                            c.mode_encrypt(feedBack, keyBuffer);
                        }
                        
                        pos = (pos + 1) % FEED_BACK;
                    }
                    
                    out.addToBuf(temp, 0, len);
                    offset += FEED_BACK;
                }
                byte[] status = new byte[out.size()];
                out.flushBuf(status);
                
                return status;
            }
            catch(Exception e)
            {
                throw new IllegalBlockSizeException("OFBMode::encryptUpdate(byte[], int, int) - " + e.getMessage());
            }
        }
        else
        {
            return new byte[0];
        }
    }
    
    /**
     * Keystream generation uses the forward cipher in both directions, hence initialise(true) here
     * as in initEncrypt. The register starts as the IV and its encryption becomes the first
     * keystream block. pos and the buffers are reset so no state carries over from an earlier
     * message.
     */
    public void initDecrypt(byte[] iv)
    throws IllegalBlockSizeException
    {
        if(iv == null)
        {
            throw new IllegalBlockSizeException("OFB mode must be initialised with an Initialisation Vector!");
        }
        
        try
        {
            c.initialise(true);
            
            keyBuffer = new byte[c.engineGetBlockSize()];
            feedBack = new byte[c.engineGetBlockSize()];
            nextFeedBack = new byte[c.engineGetBlockSize()];
            
            // An IV longer than the block makes arraycopy throw, reported as
            // IllegalBlockSizeException; a shorter one fills only the leading bytes and leaves the
            // rest zero.
            System.arraycopy(iv, 0, feedBack, 0, iv.length);
            
            c.mode_encrypt(feedBack, keyBuffer);
            
            pos = 0;
            in.resetBuf();
            out.resetBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("OFBMode::initDecrypt(IV) - " + e.getMessage());
        }
    }
    
    public void initEncrypt(byte[] iv)
    throws IllegalBlockSizeException
    {
        if(iv == null)
        {
            throw new IllegalBlockSizeException("OFB mode must be initialised with an Initialisation Vector!");
        }
        
        try
        {
            c.initialise(true);
            
            keyBuffer = new byte[c.engineGetBlockSize()];
            feedBack = new byte[c.engineGetBlockSize()];
            nextFeedBack = new byte[c.engineGetBlockSize()];
            
            System.arraycopy(iv, 0, feedBack, 0, iv.length);
            
            c.mode_encrypt(feedBack, keyBuffer);
            
            pos = 0;
            in.resetBuf();
            out.resetBuf();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("OFBMode::initEncrypt(IV) - " + e.getMessage());
        }
    }
    
    /**
     * Always true, so ModeCipher draws a random IV for encryption when none is given and refuses
     * to decrypt without one.
     */
    protected boolean requiresIV()
    {
        return true;
    }
}
