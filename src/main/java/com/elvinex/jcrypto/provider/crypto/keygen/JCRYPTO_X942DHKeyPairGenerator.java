package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This engine class supports the generation of X9.42 DH key pairs. 
 */
public
class JCRYPTO_X942DHKeyPairGenerator
extends KeyPairGeneratorSpi
{
	/**
	 * This stays null until an initialize call succeeds, and generateKeyPair depends on it.
	 */
	private X942DHParameterSpec	params		= null;
	/**
	 * This may be null, in which case generateKeyPair falls back to a new SecureRandom.
	 */
	private SecureRandom		random;
	
	// Cached Class object for X942DHParameterSpec
	static Class parameterSpecClass;
	
	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class classForName(String classname)
	{
		Class myClass = null;
		try {
			myClass = Class.forName(classname);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return(myClass);
	}


	//
	//  METHOD: generateKeyPair
	//
	//  DESCRIPTION: 
	//      Generates a key pair according to initialization parameters.
	//
	//  ARGUMENTS: none.
	//
	//  RETURN VALUE: the new keypair.
	//
	//  REMARKS: none.
	//
	//  EXCEPTIONS:
	//      ProviderException - if the generator is not initialized or generation fails.
	//
    public
   	KeyPair generateKeyPair()
    {
    	X942DHPrivateKeyHolder	privateKey	= null;
    	X942DHPublicKeyHolder	publicKey	= null;
    	
    	try 
		{
		 	// If params is null (not initialized, or parameter generation failed), this throws,
		 	// and generateKeyPair throws a ProviderException.
		 	mpa_num p = mpa_num.convertTompa_num(params.getP());
		 	mpa_num q = mpa_num.convertTompa_num(params.getQ());
		 	mpa_num g = mpa_num.convertTompa_num(params.getG());
		 	
		 	// qMinus2 is the upper bound for x. The candidate bit length is taken from it, so
		 	// draws land in [0, 2^bits) and those out of range are rejected.
		 	mpa_num qMinus2 = (mpa_num.mpa_sub(q,new mpa_num(2)));
 			// Bits in qMinus2
 			int qMinus2Bits = qMinus2.mpa_bits();
 			
 			// A fresh default SecureRandom is created on each call when none was supplied.
 			SecureRandom rng = (random != null) ? random : new SecureRandom();
 			
 			mpa_num x = null;
 			mpa_num y = null;
 			int i=1;
 			// Rejection sampling: i stays 1 until a candidate in range is found. For example, with
 			// q = 11, qMinus2 = 9 has 4 bits, so draws are 0..15 and only 2..9 are kept.
 			while(i != 0) 
 			{
 				x = mpa_num.convertTompa_num(new BigInteger(qMinus2Bits, rng));
 			
				// Retry unless 2 <= x <= q - 2
				if (!x.mpa_lessthan(new mpa_num(2)) && !x.mpa_greaterthan(qMinus2))
				{
 		 			// y = g^x mod p
 					y = mpa_num.mpa_expm(g,x,p);
 	 				
					// The public key keeps y and the private key keeps x. Both share the same
					// params object.
					publicKey = new X942DHPublicKeyHolder(y,params);
					privateKey = new X942DHPrivateKeyHolder(x,params);
 					
 		 			i=0;
 				}
 			}
		}	
	    catch (Exception e) 
	    {
	    	// Every failure reaches the caller as a ProviderException.
	    	throw new ProviderException(e.getMessage(), e);
	    }
	    
		return new KeyPair(publicKey,privateKey);
    }

	
	
    //
    //  METHOD: initialize
    //
    //  DESCRIPTION: 
    //      Initializes the key pair generator for a certain keysize, using the given default 
    //      parameter set and source of randomness. 
    //
    //  ARGUMENTS: 
    //      int         keysize        the keysize. This is an algorithm-specific metric,
    //                                 such as modulus length specified in number of bits. 
    //      SecureRandom    random     the source of randomness.
    //
    //  RETURN VALUE: none.
    //
    //  REMARKS: errors are printed and then reported to the caller.
    //
    //  EXCEPTIONS:
    //      InvalidParameterException - if the parameters for the keysize cannot be generated.
    //
    public
    void initialize(int keysize, SecureRandom random)
    {
		// The random source is stored even if parameter generation below fails.
		this.random	= random;
		try
		{
			AlgorithmParameterGenerator apg;
			// Parameters are produced by whichever provider is registered for "X942DH", and this
			// can be slow for large key sizes.
			apg	= AlgorithmParameterGenerator.getInstance("X942DH");
			apg.init(keysize,random);
	
			// If generation fails, params keeps its previous value (null on first use), and the
			// failure is reported to the caller as an InvalidParameterException.
			params	= (X942DHParameterSpec)apg.generateParameters().getParameterSpec(parameterSpecClass == null ? 
    												(parameterSpecClass = classForName("com.elvinex.jcrypto.provider.spec.X942DHParameterSpec")) :
    												parameterSpecClass);		
		}
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	System.out.println(e.getMessage());
	    	InvalidParameterException ipe = new InvalidParameterException(e.getMessage());
	    	ipe.initCause(e);
	    	throw ipe;
	    }
    }

    //
    //  METHOD: initialize
    //
    //  DESCRIPTION: 
    //      Initializes the key pair generator using the given parameter set and source of randomness. 
    //
    //  ARGUMENTS: 
    //      AlgorithmParameterSpec   params     the parameter set used to generate the keys.
    //      SecureRandom             random     the source of randomness.
    //
    //  RETURN VALUE: none.
    //
    //  REMARKS: none.
    //
    //  EXCEPTIONS:
    //      InvalidAlgorithmParameterException - if the given parameters are inappropriate for this key pair generator.
    //
    public
    void initialize(AlgorithmParameterSpec params, SecureRandom random)
    throws InvalidAlgorithmParameterException
    {
		// Random is assigned before the type check, so it is replaced even when the params are
		// rejected.
		this.random	= random;
		if (params instanceof X942DHParameterSpec) {
			this.params	= (X942DHParameterSpec)params;
		}
		else {
			throw new InvalidAlgorithmParameterException(
				"JCRYPTO_X942DHkeyPairGenerator::initialize(AlgorithmParameterSpec, SecureRandom) - " + 
				" only AlgorithmParameterSpec of type X942DHParameterSpec is supported by this method."
			);
		}
    }
    
}
