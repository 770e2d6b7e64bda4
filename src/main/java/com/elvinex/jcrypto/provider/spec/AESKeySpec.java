package com.elvinex.jcrypto.provider.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * An AES key of 16, 24 or 32 bytes.
 */
public class AESKeySpec implements KeySpec {

    private byte[] key;

    /**
     * Creates the key specification from a copy of the key bytes.
     *
     * @param key the key bytes
     * @param algorithm the algorithm of the key
     *
     * @throws InvalidKeyException if the key is not 16, 24 or 32 bytes long
     */
    public AESKeySpec(byte[] key, String algorithm) throws InvalidKeyException {
        // 128, 192 or 256 bits. A null key fails here with NullPointerException.
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new InvalidKeyException("AESKeySpec - wrong AES key length: " + key.length);
        }
        // Copied here, and again in getKey, so no caller array shares state with the spec.
        this.key = key.clone();
    }

    /**
     * Returns a copy of the key bytes.
     *
     * @return the key
     */
    public byte[] getKey() {
        return key.clone();
    }
}
