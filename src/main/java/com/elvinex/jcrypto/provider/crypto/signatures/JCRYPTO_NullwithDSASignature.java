/*
 * Signs and verifies DSA over a digest the caller has already computed: engineUpdate stores the
 * digest bytes, and engineSign or engineVerify pass them to rawSign or rawVerify. Signing needs a
 * random k, so initialising with a key that carries parameters, or setting a DSAParameterSpec
 * after a signing init, runs generateSignValues. That method caches k inverse, r and the
 * key-dependent part of s in fields. rawSign finishes s from those cached values, DER-encodes r
 * and s, then draws a new k for the next call. rawVerify accepts several encodings of r and s and
 * checks them against the public key and the stored digest.
 */
package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class JCRYPTO_NullwithDSASignature extends SignatureSpi {

    /**
     * Length of a signature given as r followed by s, with each half 20 bytes, the size of a
     * 160-bit value.
     */
    private final int DSA_SIGNATURE_LENGTH = 40;
    private final int HALF_DSA_SIGNATURE_LENGTH = DSA_SIGNATURE_LENGTH / 2;
    public final static int QLENGTH = 160;
    private DSAPublicKey publicKey = null;
    private DSAPrivateKey privateKey = null;
    private DSAParams params = null;
    private SecureRandom random;

    /**
     * Digest bytes from the latest engineUpdate; it stays set after signing or verifying, so a
     * later call without an update reuses it.
     */
    private byte[] hash;
    /**
     * Together with r and s1, holds values computed by generateSignValues for one k; they are null
     * until that method has run.
     */
    private mpa_num kInverse;
    private mpa_num r;
    private mpa_num s1;

    public JCRYPTO_NullwithDSASignature() {
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("Method deprecated.");
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        engineInitSign(key, prng.DefaultRandom);
    }

    protected void engineInitSign(PrivateKey key, SecureRandom random)
            throws InvalidKeyException {

        // Stored first because generateSignValues below, and any later engineSetParameter, draw k
        // from this generator.
        this.random = random;
        if (key == null) {
            throw new InvalidKeyException("PrivateKey for JCRYPTO_DSASignature.InitSign() is null.");
        }

        publicKey = null;
        privateKey = (DSAPrivateKey) key;

        // Look to see if the params are already set:
        DSAParams params = privateKey.getParams();
        // A key without parameters skips the precomputation, so engineSetParameter must supply a
        // DSAParameterSpec before signing can work.
        if (params != null) {
            this.params = params;
            try {
                generateSignValues((DSAPrivateKey) key, this.params);
            } catch (Exception e) {
                // Only the message is kept; every failure here reaches the caller as
                // InvalidKeyException.
                throw new InvalidKeyException(e.getMessage());
            }
        }
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        //Initialise the status fields relating to previous initialisations: 
        if (key == null) {
            throw new InvalidKeyException("PublicKey for JCRYPTO_DSASignature.InitVerify() is null.");
        }

        publicKey = (DSAPublicKey) key;
        privateKey = null;

        // Look to see if the params are already set:
        DSAParams params = publicKey.getParams();
        if (params != null) {
            // Parameters from an earlier init stay in place when the new key has none.
            this.params = params;
        }
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("Method deprecated. Use setParameter(AlgorithmParameterSpec).");
    }

    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {

        if ((params instanceof DSAParameterSpec) == true) {
            // Stored even without a private key, so a verifier can get its p, q and g this way.
            this.params = (DSAParams) params;
            // Do the pre-processing if it is going to be used for signing
            // Note can't do this if engineInitSign has not been called - DSA pre-processing is private key dependent.
            if (privateKey != null) {
                try {
                    generateSignValues(privateKey, (DSAParams) params);
                } catch (Exception e) {
                    throw new InvalidAlgorithmParameterException(e.getMessage());
                }
            }
        } else {
            throw new InvalidAlgorithmParameterException("JCRYPTO_NullwithDSASignature::engineSetParameters - only  parameters of type DSAParameterSpec supported.");
        }
    }

    protected byte[] engineSign() throws SignatureException {
        if (hash == null) {
            throw new SignatureException("No pre-computed hash has been handed into the DSA signature function.");
        }
        return (rawSign(hash));
    }

    protected void engineUpdate(byte b) throws SignatureException {
        throw new SignatureException("JCRYPTO_NUllWithDSASignature - this method is not implemented in this class.");
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        // Each call replaces the stored digest with a copy of just this slice instead of appending
        // to it, so only the last update counts.
        hash = new byte[len];
        System.arraycopy(b, off, hash, 0, len);
    }

    protected boolean engineVerify(byte[] sig) throws SignatureException {
        if (hash == null) {
            throw new SignatureException("Hash function not initialised within JCRYPTO_NullwithDSASignature.");
        }
        // The whole array is treated as one signature; rawVerify picks the encoding from its
        // length and tags.
        return (rawVerify(sig, 0, sig.length, hash));
    }

    private void generateSignValues(DSAPrivateKey privkey, DSAParams params) throws JCRYPTOException {

        mpa_num x = new mpa_num(0);
        x = mpa_num.convertTompa_num(privkey.getX());
        mpa_num k = null;
        BigInteger q = null;

        q = params.getQ();
        // For a 160-bit q, toByteArray gives 21 bytes because of the sign byte, so this is 20, and
        // the next line makes 40 random bytes (320 bits) that are then reduced mod q.
        byte bb[] = new byte[q.toByteArray().length - 1];
        bb = new byte[2 * (bb.length)];
        random.nextBytes(bb);
        k = mpa_num.mpa_mod(new mpa_num(bb), mpa_num.convertTompa_num(q));

        kInverse = mpa_num.mpa_mulinv(k, mpa_num.convertTompa_num(q));
        // r = (g^k mod p) mod q.
        r = mpa_num.mpa_mod(mpa_num.mpa_expm(
                mpa_num.convertTompa_num(params.getG()), k, mpa_num.convertTompa_num(params.getP())),
                mpa_num.convertTompa_num(params.getQ()));
        // s1 = k⁻¹·(x·r mod q) mod q, the part of s that does not depend on the message.
        s1 = mpa_num.mpa_mod(mpa_num.mpa_mul(x, r), mpa_num.convertTompa_num(params.getQ()));

        s1 = mpa_num.mpa_mod(mpa_num.mpa_mul(kInverse, s1), mpa_num.convertTompa_num(params.getQ()));

    }

    private byte[] rawSign(byte[] dig) throws SignatureException {
        SignatureException signError = null;
        byte[] signatureBytes = null;
        byte[] rBytes = null;
        byte[] sBytes = null;

        if (hash == null) {
            throw new SignatureException("No pre-computed hash has been handed into the DSA signature function.");
        }

        if (privateKey == null) {
            throw new SignatureException("Error - DSASignature was not initialised to sign with a PrivateKey.");
        }

        try {
            mpa_num q = mpa_num.convertTompa_num(params.getQ());

            // The digest bytes are used directly as the integer M; they are not hashed here.
            mpa_num M = new mpa_num(dig);
            mpa_num temp2 = mpa_num.mpa_mul(kInverse, M);
            // Adds s1 to k⁻¹·M, giving k⁻¹·(M + x·r), which the next line reduces mod q to produce
            // s.
            mpa_num.mpa_add(temp2, s1, temp2);
            mpa_num temp3 = mpa_num.mpa_mod(temp2, q);

            mpa_num s = temp3;

            /* Sequence { Integer(r) Integer(s) } */
            ASN1Sequence asn1Sequence = new ASN1Sequence();
            ASN1Integer r_DER = new ASN1Integer(r);
            ASN1Integer s_DER = new ASN1Integer(s);
            asn1Sequence.addComponent(r_DER);
            asn1Sequence.addComponent(s_DER);
            // Output is DER SEQUENCE { INTEGER r, INTEGER s }, never the 40-byte r||s form.
            signatureBytes = DERCoder.encode(asn1Sequence);
            // A fresh k for the next signature; reusing k would expose the private key.
            generateSignValues(privateKey, params);
            return (signatureBytes);
        } catch (Exception e) {
            // Every failure, including one from drawing the next k, is reported with this same
            // prefix.
            throw new SignatureException("CoderException - " + e.getMessage());
        }
    }

    private boolean rawVerify(byte[] signature, int offset, int length, byte[] dig) throws SignatureException {
        try {

            byte[] M = null;
            mpa_num p = mpa_num.convertTompa_num(params.getP());
            mpa_num q = mpa_num.convertTompa_num(params.getQ());
            mpa_num g = mpa_num.convertTompa_num(params.getG());
            mpa_num y = mpa_num.convertTompa_num(publicKey.getY());

            mpa_num temp1;
            mpa_num temp2;
            byte tempBytes[];

            /* Get the r, s and M values. */
            ASN1Integer r_DER = null;
            ASN1Integer s_DER = null;
            ASN1Sequence asn1Sequence = null;
            ASN1OctetString m_DER = null;
            ASN1BitString bs;
            ASN1Object o;

            byte[] rBytes = new byte[HALF_DSA_SIGNATURE_LENGTH];
            byte[] sBytes = new byte[HALF_DSA_SIGNATURE_LENGTH];
            byte[] sigValue = new byte[DSA_SIGNATURE_LENGTH];
            mpa_num r = null;
            mpa_num s = null;

            M = dig;

            // Any input of exactly 40 bytes is read as raw r||s and is never DER-decoded.
            if (length == DSA_SIGNATURE_LENGTH) {
                // Handling a signature that uses concatenated r||s encoding.
                System.arraycopy(signature, offset, rBytes, 0, rBytes.length);
                System.arraycopy(signature, offset + rBytes.length, sBytes, 0, sBytes.length);
                r = new mpa_num(rBytes);
                s = new mpa_num(sBytes);
            } else {
                o = DERCoder.decode(signature);
                // Tag 3 is the DER BIT STRING; its contents are decoded again to reach the inner
                // sequence.
                if (o.getTagValue() == 3) {
                    bs = (ASN1BitString) o;
                    asn1Sequence = (ASN1Sequence) DERCoder.decode(bs.getValue());
                } else {
                    asn1Sequence = (ASN1Sequence) o;
                }
                // A single component is an OCTET STRING holding r||s, split into 20-byte halves as
                // in the raw case.
                if (asn1Sequence.getNumberOfComponents() == 1) {
                    ASN1OctetString ASN1sigValue = (ASN1OctetString) asn1Sequence.getComponent(0);
                    sigValue = ASN1sigValue.getValue();
                    System.arraycopy(sigValue, 0, rBytes, 0, rBytes.length);
                    System.arraycopy(sigValue, rBytes.length, sBytes, 0, sBytes.length);
                    r = new mpa_num(rBytes);
                    s = new mpa_num(sBytes);
                } else {
                    // Otherwise the first two components are INTEGER r and INTEGER s; any further
                    // components are ignored.
                    r_DER = (ASN1Integer) asn1Sequence.getComponent(0);
                    s_DER = (ASN1Integer) asn1Sequence.getComponent(1);

                    /* Get the Applicable Information. */
                    r = r_DER.getValue();
                    s = s_DER.getValue();
                }
            }

            /* r and s must both lie in the range 0 < value < q. */
            mpa_num zero = new mpa_num(0);
            if (r.mpa_equal(zero) || s.mpa_equal(zero)
                    || !mpa_num.mpa_mod(r, q).mpa_equal(r)
                    || !mpa_num.mpa_mod(s, q).mpa_equal(s)) {
                return (false);
            }

            mpa_num M_mpa = new mpa_num(M);
            mpa_num w = mpa_num.mpa_mod(mpa_num.mpa_mulinv(s, q), q);
            temp1 = mpa_num.mpa_mod(mpa_num.mpa_mul(M_mpa, w), q);
            mpa_num u2 = mpa_num.mpa_mod(mpa_num.mpa_mul(r, w), q);

            // v = ((g^u1 · y^u2) mod p) mod q, and the signature is accepted only when v equals r.
            temp2 = mpa_num.mpa_mod(mpa_num.mpa_mod(mpa_num.mpa_mul(mpa_num.mpa_expm(g, temp1, p),
                    mpa_num.mpa_expm(y, u2, p)), p), q);

            if (temp2.mpa_equal(r)) {
                return (true);
            } else {
                return (false);
            }
        } catch (Exception e) {
            // Decoding or cast errors from a malformed signature come out as SignatureException
            // rather than as a false result.
            throw new java.security.SignatureException(e.getMessage());
        }
    }

}// End of the JCRYPTO_NullwithDSASignature Class.
