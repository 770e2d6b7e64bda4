package com.elvinex.pkcs11.provider.signature;

/**
 * RSA signature without a digest algorithm identifier; no digest is
 * applied by this signature.
 */
public class JCRYPTO_PKCS11_NullwithRSA_Signature
           extends JCRYPTO_PKCS11_Signature
{
    public JCRYPTO_PKCS11_NullwithRSA_Signature()
        throws InstantiationException
    {
        // Same base value as SHA1withRSA; this class differs only in naming no digest.
        super(6);
        digestAlgorithm = null;
        noDigest = true;
    }
}
