package com.elvinex.jcrypto.provider.spec;

import java.security.spec.KeySpec;

/**
 * A GOST R 34.10 (elliptic curve) public key, given as its encoded bytes.
 */
public class GOSTR3410ELPublicKeySpec implements KeySpec {

    private byte[] keyBytes;

    /**
     * Creates the key specification.
     *
     * @param keyBytes the encoded public key
     */
    public GOSTR3410ELPublicKeySpec(byte[] keyBytes) {
        // Kept as given: later changes to the caller's array show through getKeyBytes.
        this.keyBytes = keyBytes;
    }

    /**
     * Returns the encoded public key.
     *
     * @return the key bytes
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }
}
