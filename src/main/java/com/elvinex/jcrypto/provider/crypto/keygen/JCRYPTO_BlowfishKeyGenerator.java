package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 *  JCA Key Generator for Blowfish.
 */
public class JCRYPTO_BlowfishKeyGenerator extends JCRYPTOKeyGenerator {

	/**
	 * Default key length in bytes: 16 bytes give a 128-bit key.
	 */
	private static final int Blowfish_KEY_SIZE = 16;

    /**
     *  Constructor for JCRYPTO_BlowfishKeyGenerator. Checks integrity.
     */

    public JCRYPTO_BlowfishKeyGenerator() {
	super("Blowfish");

	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());

	strength = Blowfish_KEY_SIZE;
    }

    /**
     *  Initialize the Blowfish key generator
     *  params:
     *      int keySize - size of the generated key in bits.
     *                    Allowed ranges are 32 (32  bits) <= keySize <= 448
     *                    (448 bits), and must be a multiple of 8(bits).
     *      SecureRandom random - PRNG to use for key generator
     */

    protected void engineInit(int keySize, SecureRandom random) {
	// A null random keeps the current source instead of clearing it.
	if (random != null)
		this.rand = random;
	// Converts bits to bytes: 448 gives 56 and 32 gives 4. If the size is rejected, rand has
	// already been replaced and strength keeps its old value.
	if((keySize%8 == 0) && (keySize >= 32) && (keySize <= 448))
		strength = keySize / 8;
	else 
		throw new InvalidParameterException("Keysize can only range from 32 to 448 and should be a multiple of 8");
    }

    /**
     *  Initialize the SecureRandom
     *  params:
     *      SecureRandom random - PRNG to be used for key generator
     */

    protected void engineInit(SecureRandom random) {
	if (random != null)
		this.rand = random;
	// Resets the length to the 16-byte default, discarding any size set by an earlier
	// engineInit(int, SecureRandom).
	strength = Blowfish_KEY_SIZE;
    }

    /**
     *  Initialization with algorithm parameters is not supported.
     *  
     *  @param params - Algorithm specific parameters and random source.
	 *  @param random - Random Source to be used for this generator
	 *  
     *  @throws InvalidAlgorithmParameterException always.
     *  
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    	throw new InvalidAlgorithmParameterException("JCRYPTO_BlowfishKeyGenerator::engineInit(AlgorithmParameterSpec , SecureRandom) - this method is not supported in this class.");
    }
}
