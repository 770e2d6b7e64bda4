/*
 * Defines the contract that KeyAgreement forwards to, one engine method per public operation.
 * Implementations are created reflectively by KeyAgreement.getInstance.
 */
package javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public abstract class KeyAgreementSpi
{
    protected abstract Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException;   
    protected abstract byte[] engineGenerateSecret() throws IllegalStateException;
    protected abstract SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException;   
    /**
     * The int result is passed back unchanged by KeyAgreement.generateSecret(byte[], int).
     */
    protected abstract int engineGenerateSecret(byte sharedSecret[], int i) throws IllegalStateException;   
    protected abstract void engineInit(Key key, SecureRandom random) throws InvalidKeyException;
    protected abstract void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException;   
}
