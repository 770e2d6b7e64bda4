package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.No;

import javax.crypto.IllegalBlockSizeException;

/**
 * An implementation to provide ECB behaviour to the Cipher class
 *
 */
public class ECBMode extends Mode
{
    private byte[] stuff = new byte[8];

    //************************************************************************
    /**
     * Constructor creates an empty object after authenticating the JCE and
     * testing the integrity of this class
     */
    //************************************************************************
    public ECBMode()
    {
        // This check runs only in the no argument constructor. The constructor that takes a
        // ModeCipher does not call it.
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }

    //************************************************************************
    /**
     * Constructs an object with an underlying ModeCipher
     *
     * @param cipher a reference to the underlying ModeCipher. There are no
     * checks done to prevent this parameter having a value of null, therefore
     * the responsibility for passing a valid object lies with the caller.
     *
     * @exception IllegalBlockSizeException thrown from the constructor of
     * Mode(ModeCipher)
     */
    //************************************************************************
    public ECBMode(ModeCipher cipher) throws IllegalBlockSizeException
    {
        super(cipher);
    }

    //************************************************************************
    /**
     * Moves data from the given array into a buffer utilising the crypto
     * engine to do the encryption or decryption
     *
     * @param input bytes taken from this array to fill up the internal <B> in
     * </B> buffer. This class only does something with the data, when the data
     * matches a multiple of the blocksize of the underlying cipher.
     *
     * @param off the offset in <B> input </B> from where the data is taken
     *
     * @param len the number of bytes of <B> input </B> to be loaded
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    private void cryptoUpdate(byte[] input, int off, int len)
        throws IllegalBlockSizeException
    {
        int num = 0;
        // This is a single scratch block that is reused for every complete block handled in this
        // call.
        byte[] buf = new byte[c.engineGetBlockSize()];

        try
        {
            while (len > 0)
            {
                /** 
                 * The num bytes that you will actually write will be the 
                 * remaining spaces in the buffer.
                 */
                num = c.engineGetBlockSize() - in.size();

                /** 
                 * Ensure that you only pass a number that is less than the
                 * size of the buffer.
                 */
                in.addToBuf(input,off, (len > num) ? num : len);

                /**
                 * If the buffer is full, perform the crypto operation
                 */
                if (in.isFull())
                {
                    //Flush the complete buffer
                    in.flushBuf(buf);

                    /**
                     * Perform the required crypto operation and store the 
                     * result in the out buffer (state 1 is encryption)
                     */
                    if (c.getState() == 1)
                        c.mode_encrypt(buf, buf);
                    else
                        c.mode_decrypt(buf, buf);

                    // Encryption and decryption both work in place on buf. Its contents have to
                    // reach out before the next pass flushes fresh input over it.
                    out.addToBuf(buf);
                }                  

                // Both offsets advance by the free space measured before the copy, not by the
                // bytes copied. If len is smaller than num, len goes to zero or below and the loop
                // ends, so a short final chunk still stops it. num is never zero, because a full
                // buffer is flushed in the same pass that fills it.
                len -= num;
                off += num;
            }
        }
        catch(Exception e)
        {
            // Every engine or buffer failure is reported as IllegalBlockSizeException, so callers
            // only deal with one checked exception type.
            throw new IllegalBlockSizeException("ECBMode::cryptoUpdate" +
                "(byte[], int, int) - "+e.getMessage());
        }
    }

    //************************************************************************
    /**
     * Decrypts the input and returns the result in a newly allocated buffer.
     *
     * @param input ciphertext bytes to be decrypted.
     *
     * @return plain text bytes after being decypted.
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public byte[] decryptFinal(byte[] input) throws IllegalBlockSizeException
    {
        // A null input is allowed. The method then works only on the bytes already held from
        // earlier update calls.
        if (input != null)
            /**
             * Load the input buffer with the input. Also, see if the input 
             * buffer can be decrypted and if so, decrypts it.
             */
            cryptoUpdate(input,0,input.length);

        /**
         * The in buffer size after being updated should be empty. If not 
         * presented with an input where the byte length was a multiple of the 
         * BlockSize
         */
        if (in.size() != 0)
            throw new IllegalBlockSizeException("ECBMode::decryptFinal" +
                "(byte[]) - "+"Internal error, in byte length is not empty," +
                    " i.e. not a multiple of BlockSize.");

        /**
         * Check that the out buffer size is actually a multiple of the blocksize
         */
        if ((out.size() % c.engineGetBlockSize()) != 0)
            throw new IllegalBlockSizeException("ECBMode::decryptFinal" +
                "(byte[]) - "+"Internal error, out byte length is not a " +
                    "multiple of BlockSize.");

        try
        {
            // The unpadding covers all of out, which is why decryptUpdate keeps the last block
            // back when a real padder is set.
            if (c.getPadder() != null)
            {
                //get the complete encrypted (padded) buffer
                byte[] buf = out.getBuf();
                byte[] outputData = null;

                //unpad the complete buffer
                outputData = c.getPadder().unpad(buf);

                //Set the state of the cipher to uninitialised
                c.setState(UNINITIALIZED);

                //Return the unpadded result
                return outputData;
            }
            else
            {
                //Set the state of the cipher to uninitialized.
                c.setState(UNINITIALIZED);

                //return the complete output buffer.
                return out.getBuf();
            }
        }
        catch(Exception e)
        {  
            throw new IllegalBlockSizeException("ECBMode::" +
                "decryptFinal(byte[]) - "+e.getMessage());
        }
    }

    //************************************************************************
    /**
     * Decrypts the input given to the method, and stores the decrypted value
     *  to the output buffer
     *
     * @param input the bytes to be decrypted
     *
     * @param off the offset in the input array from where the bytes will be 
     * decrypted.
     *
     * @param len the length of <B> input </B> to be decrypted
     *
     * @return - a decrypted array of bytes of length less than or equal to
     * out.size prior to the start of the cryptUpdate operation
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public byte[] decryptUpdate(byte[] input, int off, int len)
        throws IllegalBlockSizeException
    {
        int sizeToFlush;
        byte[] tempOut;

        // A null or zero length input gives an empty array and leaves any held output untouched
        // until a later call.
        if ((input == null) || (len == 0))
             return new byte[0];

        /**
         * try and take bytes from the input array to put into in. Also, check
         * to see if you can go and encrypt/decrypt.
         */
        cryptoUpdate(input,off,len);

        /**
         * Flush a multiple of the blocksize from the out buffer, so that the 
         * internally stored plaintext can be retrieved
         */
        try
        {  
            // The No padder is treated the same as no padder at all. Its output can be released in
            // full because nothing will be stripped from the last block.
            if ((c.getPadder() != null) && !(c.getPadder() instanceof No))
            {
                //padder was used therefore set the size to flush from the out buffer
                sizeToFlush = (out.size() > c.engineGetBlockSize())
                            ? (out.size() - c.engineGetBlockSize()) : 0;
                tempOut = new byte[sizeToFlush];

                /**
                 * Flush bytes from the out buffer, keeping the last blockSize
                 * bytes in the buffer in case they are padded
                 */
                out.flushBuf(tempOut, c.engineGetBlockSize());
            }
            else
            {
                //flush a the complete amount of bytes from the output buffer
                tempOut = new byte[out.size()];

                //Flush the output buffer to get the decrypted data
                out.flushBuf(tempOut);
            }
            return tempOut;
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("ECBMode::" +
                "decryptUpdate(byte[], int, int) - "+e.getMessage());
        }
    }

    //************************************************************************
    /**
     * Encrypts the input and returns the result in a newly allocated buffer.
     *
     * @param input plain text bytes to be encrypted
     *
     * @return a newly allocated buffer containing the encrypted bytes
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public byte[] encryptFinal(byte[] input) throws IllegalBlockSizeException
    {
        /** 
         * If there are some bytes to encrypt, load up the input buffer. Also, 
         * do crypto if the data matches a multiple of the block size
         */
        if (input != null)
            cryptoUpdate(input, 0, input.length);

        try
        {
            // The No padder adds no block: it is called only to refuse a partial block left over.
            if ((c.getPadder() != null) && !((c.getPadder() instanceof No) && (in.size() == 0)))
            {
                // Any bytes left after cryptoUpdate are fewer than one block, because a full block
                // is always encrypted at once. With a padder other than No, exactly one more block
                // is always added, even when size is zero.
                int size = in.size();

                // The buffer starts at one block of zeros and stays that way when no bytes are
                // left. pad receives the real data length in size.
                byte[] padded = new byte[c.engineGetBlockSize()];

                int len;//length of the subsequent encrypted bytes

                //Get all bytes from the input buffer (if any)
                if (size > 0)
                    in.flushBuf(padded);

                //Pad the entire thing
                padded = c.getPadder().pad(padded, size);

                //Encrypt the padded bytes
                len = c.mode_encrypt(padded, padded);

                //Store the encrypted bytes in the output buffer
                out.addToBuf(padded, 0, len);   

                //Set the state of the cipher
                c.setState(UNINITIALIZED);

                // This returns every ciphertext byte not already handed back by encryptUpdate,
                // including the final padded block.
                return out.getBuf();
            }
            else
            {
                if (in.size() != 0)
                    throw new IllegalBlockSizeException("Input length is not " +
                        "a multiple of BlockSize.");

                //Set the state of the cipher
                c.setState(UNINITIALIZED);

                //No padding therefore get the buffer to return the encrypted data
                return out.getBuf();
            }
        }
        catch(Exception e)
        {  
            throw new IllegalBlockSizeException("ECBMode::" +
                "encryptFinal(byte[]) - "+e.getMessage());
        }
    }

    //************************************************************************
    /**
     * Encrypts the input given to the method, and stores the encrypted value
     *  to the output buffer
     *
     * @param input the bytes to be encrypted
     *
     * @param off the offset in the input array from where the bytes will be 
     * encrypted.
     *
     * @param len the length of <B> input </B> to be encrypted
     *
     * @return a byte[] of the encrypted bytes currently held in the output
     * buffer
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public byte[] encryptUpdate(byte[] input, int off, int len)
        throws IllegalBlockSizeException
    {
        byte[] tempOut;

        // Unlike decryptUpdate, a zero len still goes through cryptoUpdate, which does nothing for
        // it, and the current contents of out are returned.
        if (input == null)
            return new byte[0];

        /**
         * try and take bytes from the input array to put into in. Also, check
         * to see if you can go and encrypt/decrypt.
         */
        cryptoUpdate(input,off,len);

        // ECB keeps no state carried between blocks, so every complete ciphertext block can be
        // released as soon as it is produced.
        tempOut = new byte[out.size()];

        try
        {
            out.flushBuf(tempOut);
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("ECBMode::" +
                "encryptUpdate(byte[], int, int) - "+e.getMessage());
        }
        return tempOut;
    }

    //************************************************************************
    /**
     * Initialises the cipher to a state known as decrypt mode.
     *
     * @param IV bytes needed by the underlying algorithm for decryption
     * should be null for ECB mode operation
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public void initDecrypt(byte[] IV) throws IllegalBlockSizeException
    {
        /** 
         * Throw an exception if the initialisation vector is not null when
         * the ModeCipher is ECBMode
         */
        if (IV != null) 
            throw new IllegalBlockSizeException("ECBMode::initDecrypt" +
                "(IV) - "+"Trying to initialise ECB with an Initialisation " +
                "Vector.");

        //Initialise the underlying cipher for decryption
        try
        {
            // The cipher is initialised before the buffers are reset. If initialisation throws,
            // the earlier buffer contents are left as they were.
            c.initialise(false);
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("ECBMode::" +
                "initDecrypt(IV) - "+e.getMessage());
        }

        //Reset the output buffer (clean out the buffer)
        out.resetBuf();

        /**
         * Reset the in buffer and the size related values within 
         * such that new data can be stored
         */
        in.resetBuf();
    }

    //************************************************************************
    /**
     * Initialises the cipher to a state known as encrypt mode.
     *
     * @param IV bytes needed by the underlying algorithm for encryption
     * should be null for ECB mode operation
     *
     * @exception IllegalBlockSizeException Thrown if an invalid block size is
     * used, or if an error occurs involving the crypto engine
     */
    //************************************************************************
    public void initEncrypt(byte[] IV) throws IllegalBlockSizeException
    {
        /** 
         * Throw an exception if the initialisation vector is not null when
         * the ModeCipher is ECBMode
         */
        if (IV != null) 
            throw new IllegalBlockSizeException("ECBMode::initEncrypt" +
                "(IV) - "+"Trying to initialise ECB with an Initialisation " +
                "Vector.");

        //Initialise the underlying cipher for encryption
        try
        {
            // Passing true sets the encrypt state, and cryptoUpdate reads that state on every
            // block to choose between encryption and decryption.
            c.initialise(true);
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("ECBMode::" +
                "initEncrypt(IV) - "+e.getMessage());
        }

        //Reset the output buffer (clean out the buffer)
        out.resetBuf();

        /**
         * Reset the in buffer and the size related values within 
         * such that new data can be stored
         */
        in.resetBuf();
    }

    /** 
     * @return a boolean stating whether or not this mode requires an iv
     * (initialisation vector). This returns false because ECB mode doesn't
     * require a vector
     */
    protected boolean requiresIV()
    {
        // ECB processes each block on its own, with nothing carried from one block to the next.
        return false;
    }
}
