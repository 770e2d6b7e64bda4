package com.elvinex.jcrypto.provider.spec;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.provider.interfaces.NullwithRSASignatureParams;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Names the digest algorithm of a value hashed elsewhere, for the RSA signature
 * "NoDigestwithX509RSA", which wraps the value in a PKCS#1 DigestInfo.
 */
public class NullwithRSASignatureSpec implements AlgorithmParameterSpec, NullwithRSASignatureParams {

    private ASN1ObjectIdentifier digestOid;

    /**
     * Creates the parameters.
     *
     * @param digestOid the object identifier of the digest algorithm
     */
    public NullwithRSASignatureSpec(ASN1ObjectIdentifier digestOid) {
        // The identifier is stored as given, without a null check.
        this.digestOid = digestOid;
    }

    /**
     * Returns the digest algorithm with NULL parameters, as a DigestInfo holds it.
     *
     * @return the digest algorithm identifier
     */
    public AlgorithmIdentifier getDigestAlgorithm() {
        // A new identifier is built on every call. The explicit NULL parameters are part of the
        // DER of the DigestInfo, so leaving them out would change the signed bytes.
        return new AlgorithmIdentifier(digestOid, new ASN1Null());
    }
}
