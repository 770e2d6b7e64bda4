package com.elvinex.jcrypto.provider.spec;

import java.security.spec.EncodedKeySpec;

/**
 * An RSA public key in the DER encoding of PKCS#1 (RSAPublicKey, without the
 * X.509 SubjectPublicKeyInfo around it).
 */
public class PKCS1EncodedKeySpec extends EncodedKeySpec {

    /**
     * Creates the key specification.
     *
     * @param encodedKey the DER encoded key
     */
    public PKCS1EncodedKeySpec(byte[] encodedKey) {
        // EncodedKeySpec keeps its own copy of the array and returns a new copy from getEncoded.
        super(encodedKey);
    }

    /**
     * Returns the name of the encoding, "PKCS#1".
     *
     * @return "PKCS#1"
     */
    public String getFormat() {
        return "PKCS#1";
    }
}
