package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 *  JCA Key Generator for PBE: a PBEKey holding a password of random printable
 *  ASCII characters ('!' to '~'), one character per 8 bits of key size.
 */
public class JCRYPTO_PBEKeyGenerator extends JCRYPTOKeyGenerator {

    /**
     * Default password length in characters.
     */
    private static final int PBE_KEY_SIZE = 16;

    public JCRYPTO_PBEKeyGenerator() {
	super("PBE");

	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());

	// strength counts characters, not bits. The default of 16 characters matches a 128-bit
	// request.
	strength = PBE_KEY_SIZE;
    }

    protected SecretKey engineGenerateKey() {
	char[] password = new char[strength];
	for (int i = 0; i < strength; i++)
		password[i] = (char) ('!' + rand.nextInt('~' - '!' + 1));
	return new PBEKey(password);
    }

    /**
     *  @param keySize - the password length in bits, a multiple of 8 from 8 up.
     */
    protected void engineInit(int keySize, SecureRandom random) {
	// The random is replaced before the size check, so a rejected size still installs it.
	if (random != null)
		this.rand = random;
	// Example: 128 gives 16 characters; 0, 4 and 12 are rejected.
	if ((keySize % 8 == 0) && (keySize >= 8))
		strength = keySize / 8;
	else
		throw new InvalidParameterException("Keysize must be a positive multiple of 8");
    }

    protected void engineInit(SecureRandom random) {
	if (random != null)
		this.rand = random;
	// Goes back to the default length even after an earlier engineInit with a size.
	strength = PBE_KEY_SIZE;
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
	throw new InvalidAlgorithmParameterException("JCRYPTO_PBEKeyGenerator::engineInit(AlgorithmParameterSpec , SecureRandom) - this method is not supported in this class.");
    }
}
