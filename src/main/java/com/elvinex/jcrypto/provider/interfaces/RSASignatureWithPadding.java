package com.elvinex.jcrypto.provider.interfaces;

/**
 * Parameters of an RSA signature over a value hashed elsewhere that choose how
 * the value is formatted before the RSA operation.
 */
public interface RSASignatureWithPadding {

    /**
     * Returns the name of the formatting: "RAW" signs the value as it is, "X509"
     * wraps it in a PKCS#1 DigestInfo first.
     *
     * @return the padding algorithm name
     */
    public String getPaddingAlgorithm();
}
