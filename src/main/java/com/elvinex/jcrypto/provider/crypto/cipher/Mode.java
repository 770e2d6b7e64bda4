package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.utils.Buffer;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.IllegalBlockSizeException;

/**
* The <code>Mode</code> class describes a block-cipher mode of operation.
*/

public abstract class Mode
{
    
    /**
    *	Buffer to hold input data
    */
    protected Buffer in = null;
    
    /**
    *	Buffer to store output from this <code>Mode</code>
    */
    protected Buffer out = null;
    
    /**
    *	The cipher implemenatation which is driven by this <code>Mode</code>
    */
    protected ModeCipher c = null;
    
    /**
    *	The number of feedback bits for this mode
    */
    protected int bits = 64;

    protected int UNINITIALIZED=0;
    
    /**
    *	Empty constructor
    */
    public Mode()
    {}
    
    /**
    *	Creates a new instance of Mode
    *	@param cipher the cipher to drive in this mode of operation
    */
    public Mode(ModeCipher cipher)
    throws IllegalBlockSizeException
    {
        // initialise needs the cipher's block size, so the cipher must already report it when this
        // constructor runs.
        this.initialise(cipher);
    }

	public byte[] decrypt(byte[] input)
	throws IllegalBlockSizeException
	{
		// A null input yields an empty array and leaves the buffers and mode state untouched.
		if(input != null)
		{
			// reset input buffer
			in.resetBuf();
			
			try
			{
				// The output buffer is sized to the input length alone, since decryption never
				// adds a padding block.
				out = new Buffer(input.length);
			}
			catch(Exception e)
			{
				throw new IllegalBlockSizeException("Mode::decrypt(byte[]) - " + e.getMessage());
			}
			
			return decryptFinal(input);
		}
		else
		{
			return new byte[0];
		}
	}
    
    /**
    *	decrypt this input
    *	@param input
    *	@return byte[] of plaintext
    */
    public abstract byte[] decryptFinal(byte[] input)
    throws IllegalBlockSizeException;

	public byte[] decryptUpdate(byte input)
	throws IllegalBlockSizeException
	{
		byte[] bs = new byte[1];
		bs[0] = input;
		
		// A single byte is wrapped in a one-byte array so every update path goes through the same
		// offset-and-length method.
		return decryptUpdate(bs, 0, 1);
	}

	public byte[] decryptUpdate(byte[] input)
	throws IllegalBlockSizeException
	{
		if(input != null)
		{
			return decryptUpdate(input, 0, input.length);
		}
		else
		{
			return new byte[0];
		}
	}

    /**
    *	decrypt this partial input starting at offset
    *	@param input
    *	@param offset
    *	@param len
    *	@return byte[] of plaintext
    */
    public abstract byte[] decryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException;
    
    /**
    *	Encrypt the input
    *	@param input
    *	@return byte[] of ciphertext
    */
    public byte[] encrypt(byte[] input)
    throws IllegalBlockSizeException
    {
        if(input != null)
        {
            // reset input buffer
            in.resetBuf();
            
            try
            {
                // The padded size is always at least one whole block larger than a full-block
                // input: with an 8-byte block, 16 bytes give 8 + 16 = 24, and 13 bytes give 3 + 13
                // = 16.
                int blocks = c.engineGetBlockSize() - (input.length % c.engineGetBlockSize());
                int size = input.length + blocks;
                
                out = new Buffer(size);
            }
            catch(Exception e)
            {
                throw new IllegalBlockSizeException("Mode::encrypt(byte[] ) - " + e.getMessage());
            }
            
            return encryptFinal(input);
        }
        else
        {
            return new byte[0];
        }
    }
    
    /**
    *	Encrypt the input
    *	@param input
    *	@return byte[] of ciphertext
    */
    public abstract byte[] encryptFinal(byte[] input)
    throws IllegalBlockSizeException;

	public byte[] encryptUpdate(byte input)
	throws IllegalBlockSizeException
	{
		byte[] bs = new byte[1];
		bs[0] = input;
		
		return encryptUpdate(bs, 0, 1);
	}
    
	public byte[] encryptUpdate(byte[] input)
	throws IllegalBlockSizeException
    {
        if(input != null)
        {
			return encryptUpdate(input, 0, input.length);
		}
		else
		{
			return new byte[0];
		}
    }

	/**
	*	encrypt this partial input starting at offset
	*	@param input
	*	@param offset
	*	@param len
	*	@return byte[] of ciphertext
	*/    
    public abstract byte[] encryptUpdate(byte[] input, int offset, int len)
    throws IllegalBlockSizeException;

	/**
	*	Return an instance of a particular mode type. The implementing class
	*	name is read from the JCRYPTO provider's properties.
	*	@param algorithm the mode algorithm to return
	*	@return Mode the particular mode required
	*/ 
	public static Mode getInstance(String algorithm)
	throws NoSuchAlgorithmException
	{
		// The class name comes from the property "Mode." + algorithm of the provider registered as
		// "JCRYPTO", so each mode name must be mapped there.
		Provider sunJCE = Security.getProvider("JCRYPTO");
		String className = sunJCE.getProperty("Mode." + algorithm);
		
		try
		{
			// A missing provider or a missing property reaches this point as a null, which
			// surfaces as a runtime exception rather than NoSuchAlgorithmException.
			return (Mode)Class.forName(className).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			throw new NoSuchAlgorithmException("Mode::getInstance() - no such mode defined in JCRYPTO::Mode." + algorithm + "\n" + e.getMessage());
		}
		catch (InstantiationException e)
		{
			throw new NoSuchAlgorithmException("Mode::getInstance() - Instantiation exception \n" + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new NoSuchAlgorithmException("Mode::getInstance() - Illegal Access exception \n" + e.getMessage());
		}
	}

	/**
	*	Mode method which must be overidden in concrete implemenatations.
	*/
	public abstract void initDecrypt(byte[] iv)
    throws IllegalBlockSizeException;
    
	/**
	*	Mode method which must be overidden in concrete implemenatations.
	*/
	public abstract void initEncrypt(byte[] iv)
    throws IllegalBlockSizeException;
    
    /**
    *	Initialise this <code>Mode</code>
    *	@param cipher the cipher to drive in this mode of operation
    */
    public void initialise(ModeCipher cipher)
    throws IllegalBlockSizeException
    {
        // The cipher is stored before the buffers are built, so c is set even if buffer creation
        // fails.
        this.c = cipher;
        
        // Create buffers - the input buffer is sized to the cipher's block
        
        try
        {
            in = new Buffer(cipher.engineGetBlockSize());
            // The output buffer starts with the default size; encrypt and decrypt replace it with
            // one sized to their input.
            out = new Buffer();
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException("Mode::initialise(ModeCipher) - " + e.getMessage());
        }
    }
    
    /**
    * Indicates whether this <code>Mode</code> requires an initialisation
    * vector.
    * @return boolean
    */
    protected abstract boolean requiresIV();
    
    /**
    *	Set the size in bits, of the feedback. This will override the default
    *	feedback bits for this mode.
    *	@param bits
    */
    protected void setModeFeedBack(int bits)
    throws IllegalBlockSizeException
    {
        // Feedback must be a whole number of bytes from 8 bits up to the block size in bits; for
        // an 8-byte block that is 8 to 64 in steps of 8.
        if((bits %8) == 0 && (bits >= 8) && (bits <= (c.engineGetBlockSize() << 3 )) )
        {
            this.bits = bits;
        }
        else
        {
            throw new IllegalBlockSizeException("Mode::setModeFeedBack(int) - CFB Mode Error : Feedback size invalid : " + bits);
        }
    }
    
    /**
    *	Method which facilitates the shift of arrays. Used in CFB and OFB modes.
    *	Shifts the bytes of array t down by the given count and copies the
    *	first count bytes of u into the top of t.
    *	@param t
    *	@param u
    *	@param bits the number of bytes to shift
    */
    static void shiftArrays(byte[] t, byte[] u, int bits)
    {
        // The first copy moves the surviving bytes down before the second overwrites the top, so
        // the order matters. A count of zero leaves t unchanged, and a count of t.length replaces
        // it entirely with the start of u.
        System.arraycopy(t, bits, t, 0, t.length - bits);
        System.arraycopy(u, 0, t, t.length - bits, bits);
    }
}
