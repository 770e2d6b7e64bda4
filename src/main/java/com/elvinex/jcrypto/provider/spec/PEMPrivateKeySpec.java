package com.elvinex.jcrypto.provider.spec;

import java.security.PrivateKey;
import java.security.spec.KeySpec;

/**
 * A private key read from a PEM file, handed to a key factory as it is.
 */
public class PEMPrivateKeySpec implements KeySpec {

    private PrivateKey privateKey;

    /**
     * Creates the key specification.
     *
     * @param privateKey the private key
     */
    public PEMPrivateKeySpec(PrivateKey privateKey) {
        // The key object is kept by reference, not copied or converted, and the getter returns the
        // same instance.
        this.privateKey = privateKey;
    }

    /**
     * Returns the private key.
     *
     * @return the private key
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
