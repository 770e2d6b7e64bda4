/*
 * Wraps a provider-supplied CipherSpi behind a fixed API. The static getInstance methods find the
 * implementation's class name in a provider's properties, create it by reflection, and, when only
 * the bare algorithm name resolves, pass the mode and padding parts of the transformation to it.
 * Every instance method then forwards to that spi. The only state kept here is the state field: it
 * starts at 0, init sets it, and the array-returning doFinal clears it. So calls must run
 * getInstance, then init, then update as often as needed, then doFinal.
 */
package javax.crypto;

import com.elvinex.jcrypto.prng.prng;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.StringTokenizer;

public class Cipher
{
    private static final int UNINITIALIZED = 0;
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    /**
     * Holds 0 until an init call stores the opmode (1 or 2); update and getOutputSize throw
     * IllegalStateException while it is 0.
     */
    private int state;
    private Provider provider;
    private CipherSpi spi;
    private String transformation;
	protected int blockSize;
	protected String algorithm=null;

    public final byte[] doFinal() throws BadPaddingException, IllegalBlockSizeException
    {
        // Finishes with empty input so that only data already buffered by the spi is processed; it
        // goes through the three-argument form, so it also resets state.
        return doFinal(new byte[0], 0, 0);
    }

    public final byte[] doFinal(byte input[]) throws BadPaddingException, IllegalBlockSizeException
    {
        return doFinal(input, 0, input.length);
    }

    public final int doFinal(byte output[], int outputOffset)
        throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        return doFinal(new byte[0], 0, 0, output, outputOffset);
    }

    public final byte[] doFinal(byte input[], int inputOffset, int inputLen)
        throws BadPaddingException, IllegalBlockSizeException
    {
        // State is cleared before the spi runs, so even a failing engineDoFinal leaves the cipher
        // needing another init before update is accepted.
        state = 0;
        return spi.engineDoFinal(input, inputOffset, inputLen);
    }

    public final int doFinal(byte input[], int inputOffset, int inputLen, byte output[])
        throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        return doFinal(input, inputOffset, inputLen, output, 0);
    }

    public final int doFinal(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws BadPaddingException, IllegalBlockSizeException, ShortBufferException
    {
        return spi.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    public final String getAlgorithm()
    {
        // Returns the whole transformation string given to getInstance, e.g.
        // "DES/CBC/PKCS5Padding", not only the algorithm part.
        return transformation;
    }

    public final int getBlockSize()
    {
        return spi.engineGetBlockSize();
    }

    public final byte[] getIV()
    {
        return spi.engineGetIV();
    }

    public static Cipher getInstance(String transformation)
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // Providers are tried in Security's order and the first one that yields a cipher wins.
        Provider p[] = Security.getProviders();
        for(int i = 0; i < p.length; i++)
        {
            try
            {
                return getInstance(transformation, p[i].getName());
            }
            catch(NoSuchPaddingException e)
            {
                // A padding failure ends the search at once; any other failure, including runtime
                // exceptions, moves on to the next provider.
                throw e;
            }
            catch(Exception _ex) { }
        }

        // Reached when every provider failed, or when none are installed.
        throw new NoSuchAlgorithmException("Cipher::getInstance(String) - no Cipher could be found for this algorithm - " + transformation + " - amongst any of the providers.");
    }

    public static Cipher getInstance(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
	    Provider p = null;
        
        // A null provider name leaves p null and is reported as NoSuchProviderException.
        if(provider != null)
        {
            p = Security.getProvider(provider);
        }
        if(p == null)
        {
            throw new NoSuchProviderException("Cipher::getInstance(String, String) - provider " + provider + " not found.");
        }
        
        // Tries the full transformation as the key first, then an alias entry whose value names
        // the real "Cipher." entry.
        String s = p.getProperty("Cipher." + transformation);
        String pn = null;
        if(s == null)
        {
            pn = p.getProperty("Alg.Alias.Cipher." + transformation);
            s = p.getProperty("Cipher." + pn);
        }
        CipherSpi scphObj = null;
        try
        {
            // If neither lookup found a name, s is null and Class.forName throws, so control falls
            // into the catch below; so does a class that cannot be loaded, created or cast to
            // CipherSpi.
            scphObj = (CipherSpi)Class.forName(s).newInstance();
        }
        catch(Exception _ex) 
        { 
            // look up the bare algorithm name, then configure mode and padding from the rest of the transformation
            StringTokenizer str2 = null;
            // StringTokenizer treats each delimiter character separately and skips empty tokens,
            // so "//" splits on '/' just like "/"; the check only decides whether the second token
            // is a padding or a mode, e.g. "DES//PKCS5Padding" gives "DES" then "PKCS5Padding" for
            // engineSetPadding.
            if (transformation.indexOf("//") != -1)   
                str2 = new StringTokenizer(transformation, "//");
            else
                str2 = new StringTokenizer(transformation,"/");
            
            String noPad = str2.nextToken();
            try
            {
                s     = p.getProperty("Cipher." + noPad);
                if(s == null){
                    pn = p.getProperty("Alg.Alias.Cipher." + noPad);
                    s = p.getProperty("Cipher." + pn);
                }
                scphObj = (CipherSpi)Class.forName(s).newInstance();
            }
            catch(Exception ex){ 
               // Any failure of the bare-name lookup becomes NoSuchAlgorithmException naming the
               // full transformation.
               throw new NoSuchAlgorithmException("Cipher::getInstance(String, String) - no such algorithm - " + transformation + " - defined in the provider - " + provider);
            }
           
            try
            {
                if (transformation.indexOf("//") != -1)   
                    scphObj.engineSetPadding(str2.nextToken());
                else
                {
                    // For "DES/CBC/PKCS5Padding", "CBC" goes to engineSetMode and "PKCS5Padding"
                    // to engineSetPadding; an unknown mode leaves as NoSuchAlgorithmException.
                    scphObj.engineSetMode(str2.nextToken());
                    if(str2.hasMoreTokens()){
                        try { scphObj.engineSetPadding(str2.nextToken()); }
                        catch(javax.crypto.NoSuchPaddingException e)
                        {
                            // After a mode, a rejected padding is reported as
                            // NoSuchAlgorithmException, while in the "//" form it surfaces as
                            // NoSuchPaddingException through the outer catch.
                            throw new NoSuchAlgorithmException(e.getMessage());
                        }
                    }
                }
            }
            catch(NoSuchPaddingException e){ 
                throw new NoSuchPaddingException(e.getMessage());
            }
         }

        // When the full transformation resolved directly, the spi is used as created, with no mode
        // or padding set here.
        return new Cipher(scphObj, p, transformation);
    }

    public final int getOutputSize(int inputLen) throws IllegalStateException{
        if(state == 0)
            throw new IllegalStateException("Cipher::getBlockSize() - cipher not initialized.");
        else
            return spi.engineGetOutputSize(inputLen);
    }

    public final AlgorithmParameters getParameters(){
        return spi.engineGetParameters();
    }

    public final Provider getProvider(){
        return provider;
    }

    public final void init(int opmode, Key key) throws InvalidKeyException{
        // The three-argument init records the opmode; randomness defaults to prng.DefaultRandom.
        init(opmode, key, prng.DefaultRandom);
    }

    public final void init(int opmode,Key key,AlgorithmParameters params) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
            init(opmode, key, params, prng.DefaultRandom);
            this.state = opmode;
    }

    public final void init(int opmode,Key key,AlgorithmParameters params,SecureRandom random) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
            spi.engineInit(opmode, key, params, random);
            this.state = opmode;
    }

    public final void init(int opmode,Key key,SecureRandom random) 
		throws InvalidKeyException {
       spi.engineInit(opmode, key, random);
       this.state = opmode;
    }

    public final void init(int opmode,Key key,AlgorithmParameterSpec params) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
            // State is recorded by the four-argument init this delegates to.
            init(opmode, key, params, prng.DefaultRandom);
    }

    public final void init(int opmode,Key key,AlgorithmParameterSpec params,SecureRandom random) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
            spi.engineInit(opmode, key, params, random);
            this.state = opmode;
    }

    public final byte[] update(byte input[]) throws IllegalStateException    
    {
        return update(input, 0, input.length);
    }

    public final byte[] update(byte input[], int inputOffset, int inputLen) throws IllegalStateException {
        // Accepted only after init, counting from construction or from the last array-returning
        // doFinal.
        if(state == UNINITIALIZED)
            throw new IllegalStateException("Cipher::update(byte[], int, len) - cipher session not started.");
        else
            return spi.engineUpdate(input, inputOffset, inputLen);
    }

    public final int update(byte input[], int inputOffset, int inputLen, byte output[])
            throws IllegalStateException, ShortBufferException {
       return  update(input, inputOffset, inputLen, output, 0);
    }
    
    public final int update(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalStateException, ShortBufferException {
            if(state == UNINITIALIZED)
                throw new IllegalStateException("Cipher::update(byte[], int, int, byte[], int) - cipher session not started.");
            else
                return spi.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
   }

        
    protected Cipher(CipherSpi obj, Provider provider1, String transformation) {
        // New ciphers start uninitialized, so a result of getInstance needs init before update.
        state = 0;
        this.spi = obj;
        this.provider = provider1;
        this.transformation = transformation;
    }
}
