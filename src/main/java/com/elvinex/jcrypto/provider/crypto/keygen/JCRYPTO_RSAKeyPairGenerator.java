package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.Prime;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.interfaces.RSAGenParams;
import com.elvinex.jcrypto.provider.spec.RSAGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This generator is responsible for generating RSA-like key pairs, i.e., 
 * keys that work with RSA mathematics.
 *
 */

public class JCRYPTO_RSAKeyPairGenerator extends KeyPairGeneratorSpi {

	private static final int 		RSA_SIZEOF_PRIVATEKEY	=	9;
	private static final int 		RSA_SIZEOF_PUBLICKEY		=	2;
	/**
	 * Modulus length in bits, used when none is set or when the int overload of initialize gets a
	 * value below 96.
	 */
	private static final int 		RSA_DEFAULT_MODLEN			=	1024;
	private static final int 		RSA_MIN_MODULUS_LEN		=	96;

	/**
	 * A negative value means no length was set; generateKeyPair then substitutes the 1024-bit
	 * default.
	 */
	private int					modlen						=	(-1);
	private mpa_num			publicExponent				=	null;
	private SecureRandom		rand;
	public static String		type						=	null;

	/**
	 * A method known from the parent class, that needs to be implemented.
	 * <p> It returns a key pair with the parameters specified during initialisation.
	 * Errors during generation are thrown as unchecked exceptions.
	 */

	public KeyPair generateKeyPair() {

		mpa_num modulus		= null;
		mpa_num privateExponent = null;
		mpa_num p = null; 
		mpa_num q = null; 
		mpa_num dp = null;
		mpa_num dq = null; 
		mpa_num iqmp= null;
		mpa_num pm1 = null;
		mpa_num qm1 = null;
		mpa_num fi = null;
		boolean done = false;

		try {
			// The default is written back into modlen, so later calls reuse it. Each prime gets
			// modlen/2 bits: 1024 gives two 512-bit primes, and an odd 1025 also gives 512-bit
			// primes.
			if (modlen < 0) modlen = RSA_DEFAULT_MODLEN;

			// Each prime gets half of the modulus length
			int primeLen = (modlen >>>1);
			/*** Create public exponent if none is set ***/
			if (publicExponent == null)
				publicExponent = Prime.generatePrime(primeLen, rand);

			/*** Create prime p and q ***/
			while (!done) {

				// Both primes are drawn fresh on every pass. The loop ends only when the product
				// has exactly 2*primeLen bits and gcd(e, (p-1)(q-1)) = 1.
				p = Prime.generatePrime(primeLen, rand, true);
				q = Prime.generatePrime(primeLen, rand, true);
					
				// Now calculate modulus and check whether it has the full bit length.
				// If not, create new prime product
				modulus = mpa_num.mpa_mul(p, q);
				// Two 512-bit primes give a 1023- or 1024-bit product; only the full 1024 bits are
				// accepted.
				done = modulus.mpa_bits() == primeLen * 2 ? true : false;

				// Make p the smaller prime
				if (!p.mpa_lessthan(q)) { mpa_num tmp = p; p = q; q = tmp; }

				// Calculate p-1 and q-1
				pm1 = mpa_num.mpa_sub(p, mpa_num.MPA_ONE);
				// p-1 and q-1 are computed after the swap, so dp, dq and iqmp all refer to the
				// reordered p < q.
				qm1 = mpa_num.mpa_sub(q, mpa_num.MPA_ONE);
			
				// Calculate euler phi(modulus)
				fi = mpa_num.mpa_mul(pm1, qm1);

				// If gcd(phi, publicExp)=1 then use this prime
				// to set the done = true
				done = (done && (mpa_num.mpa_gcd(publicExponent, fi).equals(mpa_num.MPA_ONE)));
				
			}

			// Calculate the privateExponent. This is done using e*d=1 mod phi, 
			//i.e., d=(e^-1) mod phi
			privateExponent = mpa_num.mpa_mulinv(publicExponent, fi);

			// Calculate (dp) and (dq)
			dp = mpa_num.mpa_mod(privateExponent, pm1);
			// These are the CRT exponents d mod (p-1) and d mod (q-1).
			dq = mpa_num.mpa_mod(privateExponent, qm1);

			// Calculate iqmp
			iqmp = mpa_num.mpa_mulinv(q, p);

		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}

		return new KeyPair(
			new RSAPublicKeyHolder(modulus, publicExponent), 
			new RSAPrivateKeyHolder(modulus, publicExponent, 
				privateExponent, p, q, dp, dq, iqmp));
	}

	/**
	 * A method known from the parent class, that needs to be implemented.
	 * <p> It stores the given parameters for later key generation usage
	 * and sets the public exponent to Fermat-4.
	 *
	 * @param strength 		The length of the modulus used. Values below
	 * <code>RSA_MIN_MODULUS_LEN</code> are replaced by <code>RSA_DEFAULT_MODLEN</code>.
	 * @param random 		Random Number Generator that provides 
	 * randomness for the prime generation.
	 */

	public void initialize(int strength,
		SecureRandom random) {
	
		// Any strength below 96, including 0 and negative values, becomes 1024.
		if (strength < RSA_MIN_MODULUS_LEN) strength = RSA_DEFAULT_MODLEN;

		this.modlen = strength;
		this.rand = random;

		try {
			// Every call resets the exponent to Fermat4, replacing one set through a parameter
			// spec.
			publicExponent = mpa_num.convertTompa_num(RSAGenParameterSpec.Fermat4);
		} catch (Exception e) { System.out.println (e.getMessage());	}
	}

	/**
	 * A method known from the parent class, that needs to be implemented.
	 * <p> It stores the given parameters for later key generation usage.
	 *
	 * @param spec 		Algorithm parameters that determine the modulus length
	 * and the public exponent.
	 * @param random 		Random Number Generator that provides 
	 * randomness for the prime generation.
	 *
	 * @throws InvalidAlgorithmParameterException if the parameters
	 * are not an RSA parameter spec. 
	 */

	public void initialize(AlgorithmParameterSpec spec,
		SecureRandom random) throws 
				InvalidAlgorithmParameterException {

		// See if we got an RSA param spec
		if (!(spec instanceof RSAGenParameterSpec)) 
			throw new InvalidAlgorithmParameterException
			("JCRYPTO_RSAKeyPairGenerator::initialize(AlgorithmParameterSpec, SecureRandom)" +
			" - Not an RSA parameter spec");

		try {
			publicExponent = mpa_num.convertTompa_num(((RSAGenParams)spec).getPublicExponent());
			// Check that we have a valid exponent, i.e., that it
			// is not 0 or 1
			if (publicExponent.mpa_isOne()) {
				throw new InvalidAlgorithmParameterException
				("One is not a valid public exponent.");
			} else if (publicExponent.mpa_isZero()) {
				throw new InvalidAlgorithmParameterException
				("Zero os not a valid public exponent.");
			}
		} catch (InvalidAlgorithmParameterException e) {
			throw e;
		} catch (Exception e) { System.out.println(e.getMessage()); }
			
		// The spec's modulus length is stored without the 96-bit minimum applied by the int
		// overload; a negative value falls back to 1024 at generation.
		this.modlen = ((RSAGenParams)spec).getModulusLength();
		this.rand = random;

	}

}
