package com.elvinex.jcrypto.provider.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of PKCS#8 private key encryption: the password-based
 * encryption algorithm, given as an object identifier string, and the
 * passphrase.
 */
public class PKCS8EncryptedParameterSpec implements AlgorithmParameterSpec {

    private String algorithm;
    private char[] passphrase;

    /**
     * Creates the parameters. The passphrase is copied.
     *
     * @param algorithm the object identifier of the encryption algorithm, e.g. "1.2.840.113549.1.12.1.3"
     * @param passphrase the passphrase
     */
    public PKCS8EncryptedParameterSpec(String algorithm, char[] passphrase) {
        // The algorithm string is kept as given, without checking that it is a well-formed object
        // identifier.
        this.algorithm = algorithm;
        // The copy lets the caller wipe its own array. A null passphrase throws
        // NullPointerException here.
        this.passphrase = passphrase.clone();
    }

    /**
     * Returns the object identifier of the encryption algorithm.
     *
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns a copy of the passphrase.
     *
     * @return the passphrase
     */
    public char[] getPassphrase() {
        // Each call returns a fresh copy, so wiping it leaves the stored passphrase intact.
        return passphrase.clone();
    }
}
