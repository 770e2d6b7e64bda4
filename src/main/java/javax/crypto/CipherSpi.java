/*
 * Defines the contract that Cipher forwards to: each public Cipher operation maps to one engine
 * method here. Cipher.getInstance calls engineSetMode and engineSetPadding only when a
 * transformation resolves through its bare algorithm name. Implementations are created by
 * Class.newInstance, so a concrete subclass needs an accessible no-argument constructor.
 */
package javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class CipherSpi
{
    /**
     * Cipher's array-returning doFinal calls this after clearing its own state.
     */
    protected abstract byte[] engineDoFinal(byte input[], int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException;   
    protected abstract int engineDoFinal(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalBlockSizeException, BadPaddingException, ShortBufferException;   
    
	protected abstract int engineGetBlockSize();   
   	protected abstract byte[] engineGetIV();   
   	protected abstract int engineGetOutputSize(int inputLen);   
   	protected abstract AlgorithmParameters engineGetParameters();  
    
	protected abstract void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException; 
	protected abstract void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException;   
   	protected abstract void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException;   
   	/**
   	 * Receives the second token of a slash-separated transformation, e.g. "CBC"; an exception
   	 * thrown here propagates out of Cipher.getInstance.
   	 */
   	protected abstract void engineSetMode(String mode) throws NoSuchAlgorithmException;
    protected abstract void engineSetPadding(String padding) throws NoSuchPaddingException; 
    protected abstract byte[] engineUpdate(byte input[], int inputOffset, int inputLen);   
    protected abstract int engineUpdate(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws ShortBufferException;
    
}
