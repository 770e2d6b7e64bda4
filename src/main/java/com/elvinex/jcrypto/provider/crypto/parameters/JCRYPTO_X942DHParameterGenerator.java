package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.mpa.Prime;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.spec.X942DHGenParameterSpec;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The JCRYPTO_X942DHParameterGenerator class is used by a parameter generator 
 * to generate a set of X942DHParameters for use with the Diffie-Hellman 
 * algorithm.<br>
 * The interface can either be initialized with the size of the generated prime 
 * P and the random number, or with an X942DHGenParameterSpec (which contains the 
 * size of the prime P and the size of its divisor Q) and a random number.
 *
 */
public class JCRYPTO_X942DHParameterGenerator extends AlgorithmParameterGeneratorSpi
{
	/**
	 * Bit length of p. It stays 0 until one of the engineInit methods runs.
	 */
	private int size = 0; 					// size of prime P (in bits)
	/**
	 * The 160-bit default is used when the generator is initialised with a size only.
	 */
	private int qLength = 160;				// length of prime Q (in bits)
	private SecureRandom random;

	public JCRYPTO_X942DHParameterGenerator()
	{
	}
	
	
	/**
	 * Generates a set of X942DH Parameters.<br>
	 * The primes p and q are derived from SHA1 hashes of a random seed, 
	 * the generator g is computed as h^((p-1)/q) mod p for a random h, 
	 * and j is set to (p-1)/q.
	 * 
	 * @return new AlgorithmParameter instance
	 * @throws ProviderException if generation fails, as for an uninitialised generator
	 */
	protected AlgorithmParameters engineGenerateParameters() {
		try
		{
			int outlen = 160;
			// Number of 160-bit SHA-1 blocks needed for q, rounded up. For example, a qLength of
			// 160 gives 1 and 224 gives 2.
			int stateLen = (qLength / outlen) + ((qLength % outlen) > 0 ? 1 : 0);
			// Number of SHA-1 blocks needed for p, rounded up. For example, a size of 1024 gives 7
			// (6 full blocks plus 64 bits).
			int stateLenP = (size / outlen) + ((size % outlen) > 0 ? 1 : 0);
			// Size in 1024-bit units, rounded up. It caps the p search at 4096*n candidates, so a
			// 2048-bit size allows 8192 tries.
			int n = (size / 1024) + ((size % 1024) > 0 ? 1 : 0);
			
			mpa_num seed = new mpa_num(0);
			mpa_num num2 = new mpa_num(0);
			mpa_num q = new mpa_num(0);
			boolean qprime = false;
			while(!qprime) {
				byte[] seedData = SecureRandom.getSeed(qLength);
				mpa_num U = new mpa_num(1);
				mpa_num qtmp = new mpa_num(0);
				for (int i=0; i<=stateLen-1; i++) {
					seed = new mpa_num(seedData);
					mpa_num seedIncremented = mpa_num.mpa_add(seed, new mpa_num(i));
					MessageDigest md1 = MessageDigest.getInstance("SHA1");
					md1.update(seedIncremented.mpa_getbytearray(null));
					byte[] result1 = md1.digest();
					MessageDigest md2 = MessageDigest.getInstance("SHA1");
					// The second digest hashes the counter offset by stateLen, so the two hashes
					// XORed into each block cover different inputs.
					md2.update(mpa_num.mpa_add(seedIncremented, new mpa_num(stateLen)).mpa_getbytearray(null));
					byte[] result2 = md2.digest();
					num2 = new mpa_num(result1);
					num2.mpa_xor(new mpa_num(result2));
					
					// Block i is shifted left by i*160 bits, so the blocks do not overlap.
					qtmp = mpa_num.mpa_add(qtmp, mpa_num.mpa_mul(num2, mpa_num.mpa_exp(new mpa_num(2), new mpa_num(i*outlen))));
				}

				/* Set the top bit of q */
				U.mpa_or(mpa_num.mpa_exp(new mpa_num(2), new mpa_num(qLength-1)));
				// U has both bit 0 and bit qLength-1 set. For qLength 160, U is 2^159 + 1, so q is
				// odd and exactly qLength bits long.
				qtmp.mpa_or(U);
				// The reduction drops any bits of the last block that lie above qLength.
				q = mpa_num.mpa_mod(qtmp, mpa_num.mpa_exp(new mpa_num(2), new mpa_num(qLength)));
			
				if(Prime.isRabinPrime(q, 50))
					qprime = true;
			}

		// P
			mpa_num v = new mpa_num(1);
			mpa_num p = new mpa_num(0);
			mpa_num seedp;
			boolean pOK = false;
			for (int count=0; count<4096*n; count++) {
				// Counters for p start after the 2*stateLen values used for q and advance by
				// stateLenP per try, so each candidate hashes fresh counters.
				seedp = mpa_num.mpa_add(mpa_num.mpa_add(seed, new mpa_num(2*stateLen)), new mpa_num(stateLenP*count));
				mpa_num xp = new mpa_num(0);
				for (int i=0; i <= stateLenP-1; i++) {
					mpa_num seed1 = mpa_num.mpa_add(seedp, new mpa_num(i));
					MessageDigest md1 = MessageDigest.getInstance("SHA1");
					md1.update(seed1.mpa_getbytearray(null));
					byte[] result1 = md1.digest();
					xp = mpa_num.mpa_add(xp, mpa_num.mpa_mul( new mpa_num(result1), mpa_num.mpa_exp(new mpa_num(2), new mpa_num(outlen*i))));
				}
				mpa_num xtmp = mpa_num.mpa_mod(xp, mpa_num.mpa_exp(new mpa_num(2), new mpa_num(size)));
				xtmp.mpa_or(mpa_num.mpa_exp(new mpa_num(2), new mpa_num(size-1)));
				// M is xtmp rounded down to a multiple of 2q. Then p = M + 1 is 1 mod 2q, so q
				// divides p-1, which g and j rely on.
				mpa_num M = mpa_num.mpa_sub(xtmp, mpa_num.mpa_mod(xtmp, mpa_num.mpa_mul(new mpa_num(2), q)));
				p = mpa_num.mpa_add(M, v);
				
				// Rounding down can drop below 2^(size-1). Such a candidate is not tested, so that
				// p keeps exactly size bits.
				if (p.mpa_greaterthan(mpa_num.mpa_exp(new mpa_num(2), new mpa_num(size-1)))) {
					pOK = Prime.isRabinPrime(p, 50);
				}
				
				if (pOK)
					break;
			}
		
			if (!pOK)
				throw new Exception("JCRYPTO_X942DHParameterGenerator::engineGenerateParameters() - no prime p of " + size + " bits found");
			BigInteger bigP = mpa_num.convertToBigInteger(p);
			BigInteger bigQ = mpa_num.convertToBigInteger(q);
			BigInteger bigOne = BigInteger.valueOf(1);
			
			// Raising to (p-1)/q gives an element whose order divides q. Because q is prime, any
			// result above 1 has order exactly q.
			BigInteger g = new BigInteger(bigP.bitLength() - 1, random).modPow(bigP.subtract(bigOne).divide(bigQ), bigP);
			// compareTo != 1 rejects results of 0 and 1.
			while (g.compareTo(bigOne) != 1){
				g = new BigInteger(bigP.bitLength() - 1, random).modPow(bigP.subtract(bigOne).divide(bigQ), bigP);
			}
			
			
			
			// j is the cofactor, the same exponent used for g.
			BigInteger j = (bigP.subtract(bigOne)).divide(bigQ);

			AlgorithmParameters dhparams = AlgorithmParameters.getInstance("X942DH", "JCRYPTO");
			dhparams.init(new X942DHParameterSpec(bigP, bigQ, g, j));
			return dhparams;
		}catch(Exception e)
		{
			// Every failure ends here and reaches the caller as a ProviderException.
			throw new ProviderException(e.getMessage(), e);
		}

	}
	
	/**
	 * Initializes this parameter generator for a certain size.
	 * 
	 * @param size
	 *            the size (in bits) of the prime modulus.
	 * @param random
	 *            the source of randomness for generating the DH parameters
	 */
	protected void engineInit(int size, SecureRandom random) {

		// qLength keeps its current value: 160, or the value set by an earlier spec.
		this.size = size;
		this.random = random;

	}
	
	
	/**
	 * Initializes this parameter generator with a set of
	 * algorithm-specific parameter generation values.
	 *
	 * @param params the set of parameters
	 * @param random the source of randomness
	 *
	 * @exception InvalidAlgorithmParameterException if <code>params</code>
	 * is not an X942DHGenParameterSpec.
	 */
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
	{
		if (params instanceof X942DHGenParameterSpec)
		{
			this.size = ((X942DHGenParameterSpec)params).getPrimeSize();
			this.qLength = ((X942DHGenParameterSpec)params).getExponentSize();
			this.random = random;
		}
		else 
			throw new InvalidAlgorithmParameterException("JCRYPTO_X942DHParameterGenerator::engineInit(AlgorithmParameterSpec, SecureRandom) - only X942DHGenParameterSpec of type X942DHParameterSpec are supported.");
	}
	
	
}
