package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * A certificate together with its private key and, optionally, a friendly name.
 */
public class CertAndKey {
    private JCRYPTO_X509Certificate certificate;
    private PrivateKey privateKey;
    private String friendlyName;

    public CertAndKey() {
    }

    public CertAndKey(JCRYPTO_X509Certificate certificate, PrivateKey privateKey) {
        this(certificate, privateKey, null);
    }

    public CertAndKey(JCRYPTO_X509Certificate certificate, PrivateKey privateKey, String friendlyName) {
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.friendlyName = friendlyName;
    }

    public JCRYPTO_X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Returns a chain that holds the certificate.
     */
    public CertificateChain getCertChain() {
        // A new chain of this one certificate on every call; the private key is not part of it.
        return new CertificateChain(certificate);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Tells whether the private key belongs to the certificate: a test value signed with the key
     * must verify with the public key of the certificate.
     */
    public boolean match() throws Exception {
        // The algorithm follows the type of the private key, and verification uses the same name.
        AlgorithmIdentifier algorithm = AlgorithmIdentifier.getSignatureAlgorithmIdentifier(privateKey);
        String name = OIDs.getStringFromOID(algorithm.getAlgorithm());
        // Any fixed bytes serve: the same array is signed and verified, so the charset does not
        // matter.
        byte[] test = "CertAndKey.match".getBytes();
        Signature signer = Signature.getInstance(name);
        signer.initSign(privateKey);
        signer.update(test);
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance(name);
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(test);
        // False when the key does not belong to the certificate; an unsupported algorithm throws
        // instead.
        return verifier.verify(signature);
    }

    public void setCertificate(JCRYPTO_X509Certificate certificate) {
        this.certificate = certificate;
    }
}
