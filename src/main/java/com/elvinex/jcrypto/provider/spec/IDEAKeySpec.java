package com.elvinex.jcrypto.provider.spec;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

/**
 * An IDEA key of 16 bytes.
 */
public class IDEAKeySpec extends SecretKeySpec {

    /**
     * Creates the key specification.
     *
     * @param key the key bytes
     * @param algorithm the algorithm of the key
     *
     * @throws InvalidKeyException if the key is not 16 bytes long
     */
    public IDEAKeySpec(byte[] key, String algorithm) throws InvalidKeyException {
        // SecretKeySpec copies the key and rejects a null or empty array, so the length check
        // below sees a non-empty array.
        super(key, algorithm);
        if (key.length != 16) {
            throw new InvalidKeyException("IDEAKeySpec - an IDEA key has 16 bytes, got " + key.length);
        }
    }

    /**
     * Returns a copy of the key bytes.
     *
     * @return the key
     */
    public byte[] getKey() {
        // SecretKeySpec returns a new copy on every call, so changing the result leaves the stored
        // key as it was.
        return getEncoded();
    }
}
