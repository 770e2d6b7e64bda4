package com.elvinex.jcrypto.provider.interfaces;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;

/**
 * Parameters of an RSA signature over a digest computed elsewhere: they name
 * the digest algorithm that goes into the PKCS#1 DigestInfo.
 */
public interface NullwithRSASignatureParams {

    /**
     * Returns the identifier of the digest algorithm.
     *
     * @return the digest algorithm identifier
     */
    public AlgorithmIdentifier getDigestAlgorithm();
}
