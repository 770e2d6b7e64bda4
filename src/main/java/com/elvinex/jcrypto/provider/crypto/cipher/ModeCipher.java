/*
 * Adapts a Cipher engine to a pluggable block-cipher mode. engineInit picks up or creates a Mode
 * instance named by modeAlgorithm and settles the IV. One of the initEncrypt/initDecrypt pairs
 * then binds the mode to this cipher, installs the key and sets state. engineUpdate and
 * engineDoFinal route data by state to the mode's update and final methods. After each final call
 * the mode is rebuilt with the stored IV so another message can follow. Concrete subclasses supply
 * the key schedule through initialise and the single-block transforms mode_encrypt and
 * mode_decrypt, which modes call back on.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.crypto.padding.Padding;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
* This class binds Mode classes to the BlockCipher. Thus, this class provides
* the interface to a concrete encryption algorithm in a particular mode of
* operation.
*/

public abstract class ModeCipher
extends BlockCipher
{

    /**
    * The <b> modeImpl </b> descibes the mode of operation to run in.
    */
    protected Mode modeImpl = null;
    
    /**
     * Looked up as "Mode." + this value in the JCRYPTO provider's properties whenever a mode
     * instance has to be created; engineSetMode replaces it.
     */
    protected String modeAlgorithm="ECB";
    
    /**
     * Source of random IVs when encrypting in a mode that needs one and none is supplied;
     * engineInit calls nextBytes on it, so it must be non-null on that path.
     */
    protected SecureRandom random = null;
    
    /**
     * Copy of the IV from the last init that had one; engineDoFinal hands a clone of it to the
     * mode to restart it after each final call.
     */
    protected byte[] iv;
    
    /**
     * Set by the init paths to an "IV" parameters object wrapping the current IV, or by the
     * AlgorithmParameters overload of engineInit to the object passed in.
     */
    protected AlgorithmParameters algorithmParameters;

    /**
    *	Default Construtor.
    */
    public ModeCipher()
    {
        super();
    }
    
    /**
     * With inLen zero, buf stays null and is passed as it is to the mode's final method. Outside
     * an active session, a zero-length call returns an empty array and any other input ends in the
     * Session not started exception. Every exception raised here, that one included, leaves as
     * IllegalBlockSizeException carrying the original message.
     */
    protected byte[] engineDoFinal(byte[] inArray,int inOffset,int inLen)
    throws IllegalBlockSizeException
    {
        byte[] buf=null;
        
        if(inLen != 0)
        {
            buf = new byte[inLen];
            System.arraycopy(inArray,inOffset,buf,0,inLen);
            
        }
        
        try
        {
            if(state == Cipher.ENCRYPT_MODE)
            {
                buf=modeImpl.encryptFinal(buf);
                // After a final call the mode is reinitialised with the same key and IV, so the
                // cipher can process another message.
                modeImpl.initialise(this);
                // The IV is cloned so the mode receives a separate array; modes without an IV get
                // null, matching what initEncrypt(Key) passes.
                modeImpl.initEncrypt(modeImpl.requiresIV() ? (byte[])iv.clone() : null);
                state=Cipher.ENCRYPT_MODE;
                return buf;
            }
            else if(state == Cipher.DECRYPT_MODE)
            {
                buf=modeImpl.decryptFinal(buf);
                modeImpl.initialise(this);
                modeImpl.initDecrypt(modeImpl.requiresIV() ? (byte[])iv.clone() : null);
                state=Cipher.DECRYPT_MODE;
                return buf;
            }
            else if(inLen == 0)
            {
                buf = new byte[0];
            }
            else
            {
                throw new IllegalStateException("ModeCipher::engineUpdate(byte[], int, int) - Session not started");
            }
        }
        catch(Exception e)
        {
            throw new IllegalBlockSizeException(e.getMessage());
        }
        
        return buf;
    }
    
    /**
     * Returns the stored iv field itself, which is null until an init has used an IV.
     */
    protected byte[] engineGetIV()
    {
        return iv;
    }
    
    /**
    *	Returns an estimate of the output size in bytes: the buffered and new
    *	input rounded down to whole blocks, plus one block.
    *	@param inputLen
    *	@return int output size in bytes
    */
    protected int engineGetOutputSize(int inputLen)
    {
        // Worked example with blockSize 8: 3 buffered bytes plus inputLen 10 gives 13/8 = 1 whole
        // block, so 8 bytes, plus one block, giving 16. Needs modeImpl to be set, so it only works
        // after init.
        return
        (
            ( (modeImpl.in.size() + inputLen)/blockSize)*blockSize + blockSize
        );
    }
    
    protected AlgorithmParameters engineGetParameters()
    {
        return null;
    }
    
    /**
     * Pulls an IvParameterSpec out of the given parameters, turning any failure into
     * InvalidAlgorithmParameterException, and defers to the AlgorithmParameterSpec overload.
     */
    protected void engineInit(int mode, Key key,
    AlgorithmParameters algorithmParameters, SecureRandom random)
    throws InvalidKeyException,InvalidAlgorithmParameterException
    {
        AlgorithmParameterSpec params = null;
        try
        {
            if (algorithmParameters != null)
            {
                params = algorithmParameters.getParameterSpec(IvParameterSpec.class);
            }
        }
        catch(Exception localException)
        {
            throw new InvalidAlgorithmParameterException(localException.getMessage());
        }
        
        engineInit(mode, key, params, random);
        // Runs after the delegate, so it overwrites the parameters object the delegate built from
        // the IV, with null when none was passed in.
        this.algorithmParameters = algorithmParameters;
    }
    
    
    /**
     * Init without parameters. For encryption in an IV mode a fresh random block-sized IV is drawn
     * and recorded. Decryption in such a mode is refused, because there is no IV to restore.
     */
    protected void engineInit(int mode,Key key,SecureRandom random)
    throws InvalidKeyException
    {
        Object ivParamSpec = null;
        
        this.random = random;
        
        try
        {
            // A mode instance is fetched only when there is none, so feedback bits set earlier
            // through setFeedBackBits are kept; engineSetMode drops the instance.
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
        
        if(mode == Cipher.ENCRYPT_MODE)
        {
            if(modeImpl.requiresIV())
            {
                byte[] ivb = new byte[engineGetBlockSize()];
                
                random.nextBytes(ivb);
                iv = new byte[ivb.length];
                System.arraycopy(ivb, 0, iv, 0, ivb.length);
                
                try
                {
                    // The parameters object is looked up by the algorithm name "IV"; if no
                    // installed provider offers it, the failure surfaces as InvalidKeyException.
                    algorithmParameters = AlgorithmParameters.getInstance("IV");
                    algorithmParameters.init(new IvParameterSpec(ivb));
                }
                catch(Exception e)
                {
                    throw new InvalidKeyException(e.getMessage());
                }
                initEncrypt(key, ivb);
            }
            else
            {
                initEncrypt(key);
            }
        }
        else if(mode == Cipher.DECRYPT_MODE)
        {
            if(modeImpl.requiresIV())
            {
                throw new InvalidKeyException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - no IvParameterSpec object has been passed into the initialize method.");
            }
            else
            {
                initDecrypt(key);
            }
        }
        else
        {
            throw new IllegalStateException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - the operation mode (" + mode + ") is not allowed.");
        }
        
        state = mode;
    }
    
    /**
     * Chooses the IV. For encryption a supplied IvParameterSpec is used and a missing one is
     * replaced by random bytes; for decryption the spec is mandatory. Any other spec type is
     * rejected in both directions, and modes that need no IV ignore params.
     */
    protected void engineInit(int mode,Key key,AlgorithmParameterSpec params,SecureRandom random)
    throws InvalidKeyException,InvalidAlgorithmParameterException
    {
        byte[] ivb = null;
        this.random = random;
        
        try
        {
            if(modeImpl == null)
                modeImpl = Mode.getInstance(modeAlgorithm);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
        
        if(mode == Cipher.ENCRYPT_MODE)
        {
            if(modeImpl.requiresIV())
            {
                if(params == null)
                {
                    ivb = new byte[engineGetBlockSize()];
                    random.nextBytes(ivb);
                }
                else if(params instanceof IvParameterSpec)
                {
                    ivb = ((IvParameterSpec)params).getIV();
                }
                else
                {
                    throw new InvalidAlgorithmParameterException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - only IvParameterSpec are expected by this class.");
                }
                
                initEncrypt(key, ivb);
            }
            else
            {
                initEncrypt(key);
            }
        }
        else if(mode == Cipher.DECRYPT_MODE)
        {
            if(modeImpl.requiresIV())
            {
                if(params == null)
                {
                    throw new InvalidAlgorithmParameterException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - no IvParameterSpec object has been passed into the initialize method.");
                }
                else if(params instanceof IvParameterSpec)
                {
                    ivb = ((IvParameterSpec)params).getIV();
                    initDecrypt(key, ivb);
                }
                else
                {
                    throw new InvalidAlgorithmParameterException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - only IvParameterSpec are expected by this class.");
                }
            }
            else
            {
                initDecrypt(key);
            }
        }
        else
        {
            throw new IllegalStateException("ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - the operation mode (" + mode + ") is not allowed.");
        }
        // Runs only when an IV was chosen, and only after the mode was initialised with it; for
        // modes without an IV the iv field keeps whatever an earlier init stored.
        if(ivb!=null) {
        	iv = new byte[ivb.length];
            System.arraycopy(ivb,0,iv,0,ivb.length);
			try{
				algorithmParameters = AlgorithmParameters.getInstance("IV");
				algorithmParameters.init(new IvParameterSpec(ivb));
			}catch(Exception e){
				throw new InvalidKeyException(e.getMessage());
			}
        }
        state = mode;
    }
    
    /**
     * Dropping the instance forces the next engineInit or setFeedBackBits to fetch a new mode
     * under the new name, discarding any feedback bits set on the old one.
     */
    protected void engineSetMode(String paramString)
    {
        modeImpl = null;
        modeAlgorithm = paramString;
    }
    
    /**
     * Returns only what the mode emits for this chunk; OFBMode emits one byte per input byte.
     */
    protected byte[] engineUpdate(byte[] inArray,int inOffset,int inLen)
    {
        byte[] outArray = null;
        
        try
        {
            if(state == Cipher.ENCRYPT_MODE)
            {
                // Errors during an update are rethrown as IllegalStateException.
                outArray=modeImpl.encryptUpdate(inArray, inOffset, inLen);
            }
            else if(state == Cipher.DECRYPT_MODE)
            {
                outArray=modeImpl.decryptUpdate(inArray, inOffset, inLen);
            }
            else
            {
                throw new IllegalStateException("ModeCipher::engineUpdate(byte[], int, int) - Session not started");
            }
        }
        catch(Exception e)
        {
           throw new IllegalStateException(e.getMessage(), e);
        }
        
        return outArray;
    }
    
    /**
    * <p>Returns the mode implemenation object of this <code>ModeCipher</code></p>.
    * This is useful so that we can sub-class <code>ModeCiphers</code>, but still
    * refer to their various modes.
    * @return Mode the mode implemenantion object
    */
    protected final Mode getMode()
    {
        return modeImpl;
    }
    
    protected int getState()
    {
        return state;
    }
    
    
    /**
    * Intitialises this <code>ModeCipher</code> with a secret key.
    * @param key The secret key.
    */
    protected void initDecrypt(Key key)
    throws InvalidKeyException
    {
        if(!(key instanceof SecretKey)) {
			throw new InvalidKeyException("ModeCipher::initDecrypt(Key) can only be initialised by a SecretKey");
        }
        byte[] keyBytes = key.getEncoded();
        
        try
        {
            // The padding instance is created once, on the first init with a paddingAlgorithm set,
            // and is reused afterwards.
            if(paddingImpl==null && paddingAlgorithm != null) {
                paddingImpl = Padding.getInstance(paddingAlgorithm);
            }
            
            // The mode is bound and initialised with no IV before the key is installed below. A
            // mode that demands an IV, such as OFBMode, throws on the null, which is reported as
            // InvalidKeyException.
            modeImpl.initialise(this);
            modeImpl.initDecrypt(null);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException("ModeCipher::initDecrypt(Key) - failed to initialise mode " + e.getMessage());
        }
        
        // Key installation sits outside the try, so its own InvalidKeyException propagates
        // unwrapped.
        this.initialise(keyBytes,false);
        
        state = Cipher.DECRYPT_MODE;
    }
    
    protected void initDecrypt(Key key,byte[] iv)
    throws InvalidKeyException
    {
        if(!(key instanceof SecretKey)) {
			throw new InvalidKeyException("ModeCipher::initDecrypt(Key) can only be initialised by a SecretKey");
        }
        
        byte[] keyBytes = key.getEncoded();
        
        try
        {
            if(paddingImpl==null && paddingAlgorithm != null)
            {
                paddingImpl = Padding.getInstance(paddingAlgorithm);
            }
            
            modeImpl.initialise(this);
            // The key goes in between binding the mode and initialising it with the IV, because a
            // mode's init can already run the cipher; OFBMode encrypts the IV there.
            this.initialise(keyBytes,false);
            modeImpl.initDecrypt(iv);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException("ModeCipher::initDecrypt(Key, IV) - failed to initialise mode " + e.getMessage());
        }
        
        state = Cipher.DECRYPT_MODE;
    }
    
    /**
    * Intitialises this <code>ModeCipher</code> with a secret key. This will internally
    * initialise the mode of operation for encryption.
    * @param key The secret key.
    */
    protected void initEncrypt(Key key)
    throws InvalidKeyException
    {
        if(!(key instanceof SecretKey)) {
			throw new InvalidKeyException("ModeCipher::initEncrypt(Key) can only be initialised by a SecretKey");
        }
        
        byte[] keyBytes = key.getEncoded();
        
        try
        {
            if(paddingImpl==null && paddingAlgorithm != null)
            {
                paddingImpl = Padding.getInstance(paddingAlgorithm);
            }
            
            modeImpl.initialise(this);
            modeImpl.initEncrypt(null);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
        
        this.initialise(keyBytes,true);
        
        state = Cipher.ENCRYPT_MODE;
    }
    
    protected void initEncrypt(Key key,byte[] iv)
    throws InvalidKeyException
    {
        if(!(key instanceof SecretKey)) {
			throw new InvalidKeyException("ModeCipher::initEncrypt(Key) can only be initialised by a SecretKey");
		}
        
        byte[] keyBytes = key.getEncoded();
        
        try
        {
            if(paddingImpl==null && paddingAlgorithm != null)
            {
                paddingImpl = Padding.getInstance(paddingAlgorithm);
            }
            
            modeImpl.initialise(this);
            this.initialise(keyBytes,true);
            modeImpl.initEncrypt(iv);
        }
        catch(Exception e)
        {
            throw new InvalidKeyException("ModeCipher::initEncrypt(Key) - failed to initialise mode " + e.getMessage());
        }
        
        state = Cipher.ENCRYPT_MODE;
    }
    
    /**
     * Called by modes before they run the cipher; OFBMode passes true for both directions, since
     * its keystream always comes from the forward transform.
     */
    protected abstract void initialise(boolean encrypt);
    
    /**
    * Intitialises this <code>ModeCipher</code> with a generic key.
    * @param keyBytes The encoded key.
    */
    protected abstract void initialise(byte[] keyBytes,boolean encrypt)
    throws InvalidKeyException;
    
    /**
     * Single-block transforms that read src and write dest; modes call them on their own
     * registers, for example OFBMode encrypts feedBack into keyBuffer.
     */
    protected abstract int mode_decrypt(byte[] src,byte[] dest);
    
    protected abstract int mode_encrypt(byte[] src,byte[] dest);
    
    /**
    *	Sets the feedback bits of the mode of operation of this ModeCipher.
    *	@param bits
    */ 
    public void setFeedBackBits(int bits)
    throws JCRYPTOException,IllegalBlockSizeException
    {
        // Feedback must be a multiple of 8 bits, from 8 up to the block size in bits. With an
        // 8-byte block, 8, 16, ... 64 are accepted, while 12 or 72 throw
        // IllegalBlockSizeException.
        if(modeImpl == null)
        {
            try
            {
                modeImpl = Mode.getInstance(modeAlgorithm);
            }
            catch(Exception e)
            {
                throw new JCRYPTOException("ModeCipher::setFeedBackBits(bits) - " + e.getMessage());
            }
            
            // A mode created here is initialised so setModeFeedBack can read the block size. The
            // next engineInit keeps this instance.
            modeImpl.initialise(this);
            modeImpl.setModeFeedBack(bits);
        }
        else
        {
            modeImpl.setModeFeedBack(bits);
        }
    }
    
    /**
    * Sets the current mode of operation of this <code>ModeCipher</code>.
    * @param mode the mode of operation.
    */
    public final void setMode(Mode mode)
    {
        // An instance set here is kept by engineInit, which only fetches a mode when modeImpl is
        // null, and each init binds it to this cipher through initialise.
        modeImpl=mode;
    }
    
    protected void setState(int state)
    {
        this.state=state;
    }
}
