package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  JCA KeyAgreement SPI class for Diffie-Hellman Key Exchange
 *
 */
public class JCRYPTO_DHKeyAgreement extends KeyAgreementSpi
{
    private DHPrivateKey    priv;
    private DHPublicKey     pub;
    /**
     * prime and primeValue hold the same p. The mpa form is used for the exponentiation and the
     * BigInteger form for the range check. Both engineInit methods set them together.
     */
    private mpa_num            prime;
    private BigInteger         primeValue;
    private mpa_num            generator;
    private SecureRandom        random;
    
	
	/**
	 *  Constructor for JCRYPTO_DHKeyAgreement. Checks integrity.
	 */

	public JCRYPTO_DHKeyAgreement() {
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());
	}

    /**
     *  Perform a phase of DH key agreement with given key;
     *  stores the other party's public key and returns null.
     *  @param key pubkey : pub key of the other party
     *  @param boolean lastPhase : is this final phase ?
     *
     */
    protected Key engineDoPhase(Key key, boolean  lastPhase) 
		throws InvalidKeyException, IllegalStateException {
		// A key that is not a DHPublicKey is rebuilt from its encoding through DHPublicKeyHolder.
		// Any failure, including a null encoding, leaves the key as it was so the type check below
		// rejects it.
		if(!(key instanceof DHPublicKey)) {
			try {
			 	byte[] encoded = key.getEncoded();
	            key = new DHPublicKeyHolder(encoded);
            }
            catch (Exception e) {
				// not decodable as a DH public key; rejected below
			}
		}
		if (!(key instanceof DHPublicKey))
		    throw new InvalidKeyException("JCRYPTO_DHKeyAgreement::engineDoPhase(Key, boolean) - the only supported key type is DHPublicKey");

		// The range check runs only once engineInit has set p, and before that any Y is accepted.
		// It refuses 0, 1 and p-1 or more, which would force the secret to 0, 1 or p-1. With p =
		// 23, only 2 to 21 pass.
		if (primeValue != null) {
			BigInteger y = ((DHPublicKey)key).getY();
			if (y == null || y.compareTo(BigInteger.ONE) <= 0
					|| y.compareTo(primeValue.subtract(BigInteger.ONE)) >= 0) {
				throw new InvalidKeyException("JCRYPTO_DHKeyAgreement::engineDoPhase(Key, boolean) - the public value must lie in the range 2 to p-2");
			}
		}

		// Each call replaces the stored key. lastPhase does not change the behaviour, and no
		// intermediate key is returned.
		pub = (DHPublicKey)key;
		return null;
    }

    /**
     *  Generate the secret computed from parties public
     *  key values by this instance and set of parameters
     */
    protected byte[] engineGenerateSecret() throws IllegalStateException {
		
		// Any failure in the computation, including a call made before engineInit, is rethrown as
		// IllegalStateException.
		if(pub == null) {
			throw new IllegalStateException("JCRYPTO_DHKeyAgreement::engineGenerateSecret() - no public value  to generate shared secret with.");
		}

		try {
			 // The secret is Y^x mod p. With p = 23, Y = 8 and x = 6, 8^6 mod 23 = 13.
			 return mpa_num.mpa_expm(mpa_num.convertTompa_num(pub.getY()), mpa_num.convertTompa_num(priv.getX()), prime).mpa_getbytearray(null);

		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
    }

    /**
     *  Generate the secret computed from parties public
     *  key values by this instance and returns them as 
     *  key object.
     */
    protected SecretKey engineGenerateSecret(String algorithm) 
	throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {

	// No state is cleared, so a second call with no new engineDoPhase returns the same secret.
	byte[] secret = engineGenerateSecret();

		return new SecretKeySpec(secret, algorithm);
    }

    /**
     *  Generate the secret computed from parties public
     *  key values by this instance and store them to
     *  given array.
     */
    protected int engineGenerateSecret(byte[] arr, int start) 
	   throws IllegalStateException, ShortBufferException {
	byte[] secret = engineGenerateSecret();
	
	if (secret.length > (arr.length - start))
	    throw new ShortBufferException("JCRYPTO_DHKeyAgreement::engineGenerateSecret(byte[], int) - the output buffer is too short for the shared secret.");
	System.arraycopy(secret, 0, arr, start, secret.length);
	return secret.length;
    }

    /**
     *  Initialize the key agreement given a Private Key
     */
    protected void engineInit(Key key, SecureRandom _random) throws InvalidKeyException {
		// The parameters are taken from the private key itself, and a key without them is
		// rejected.
		if(!(key instanceof DHPrivateKey)) {
			throw new InvalidKeyException("JCRYPTO_DHKeyAgreement::engineInit(Key, SecureRandom) - the only supported key type is DHPrivateKey");
		}

		random = _random;
		priv = (DHPrivateKey) key;
		DHParameterSpec params;

		try {

			// Any exception while reading or converting p and g, including the null check below,
			// becomes an InvalidKeyException that carries only its message.
			params = priv.getParams();
			//Check if D-H private key includes D-H parameters
			if ( params == null ) {
				throw new InvalidKeyException("JCRYPTO_DHKeyAgreement::engineInit(Key, SecureRandom) - the D-H private key does not contain any D-H parameters.");
			}
			prime = mpa_num.convertTompa_num(params.getP());
			primeValue = params.getP();
			generator = mpa_num.convertTompa_num(params.getG());

		} 
		catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
		
	}

    /**
     *  Initialize the key agreement given a Private Key,
     *  source of randomness and key agreement parameters
     *
     */
    protected void engineInit(Key key, AlgorithmParameterSpec alg_par, SecureRandom _random) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		if(!(key instanceof DHPrivateKey)) {
			throw new InvalidKeyException("JCRYPTO_DHKeyAgreement::engineInit(Key, AlgorithmParameterSpec, SecureRandom) - the only supported key type is DHPrivateKey");
		}
		// In this overload p and g come from the spec, not from the private key, and the two are
		// not compared.
		if(!(alg_par instanceof DHParameterSpec)) {
			throw new InvalidAlgorithmParameterException("JCRYPTO_DHKeyAgreement::engineInit(Key, AlgorithmParameterSpec, SecureRandom) - the only supported algorithm parameter spec type is DHParameterSpec");
		}

		this.random = _random;
		priv = (DHPrivateKey) key;
		try {
			
			//Here alg_pars hold the parameter values for DH i.e Primes, generator values
			prime = mpa_num.convertTompa_num(((DHParameterSpec)alg_par).getP());
			primeValue = ((DHParameterSpec)alg_par).getP();
			generator = mpa_num.convertTompa_num(((DHParameterSpec)alg_par).getG());

		} 
		catch (Exception e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}
    
}
