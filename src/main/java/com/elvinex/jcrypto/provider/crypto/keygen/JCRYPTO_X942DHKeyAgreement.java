/*
 * Carries out a prime-modulus Diffie-Hellman agreement through the JCE key agreement hooks. Either
 * engineInit takes an X942DHPrivateKey and fills p, q and g, from the key's own parameters or from
 * a given X942DHParameterSpec. engineDoPhase then stores the peer's public value. It checks that
 * value only if engineInit has already run, so engineInit must be called first. Each
 * engineGenerateSecret variant raises the stored peer value y to the private value x modulo p, and
 * every call repeats that work because pub is never cleared.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.interfaces.X942DHPrivateKey;
import com.elvinex.jcrypto.provider.interfaces.X942DHPublicKey;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Key agreement class based on X9.42 D-H key agreement.
 *
 */
public class JCRYPTO_X942DHKeyAgreement extends KeyAgreementSpi {
    /**
     * engineInit sets priv, p, q and g together; engineDoPhase sets pub.
     */
    private X942DHPrivateKey priv;
    private X942DHPublicKey pub;
    private mpa_num p;
    private BigInteger q;
    private mpa_num g;
    private SecureRandom random;

    public JCRYPTO_X942DHKeyAgreement() {
        JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }

    /**
     * Stores the peer's public key; keys of other types are re-parsed
     * from their encoding.
     */
    protected Key engineDoPhase(Key key, boolean lastPhase)
        throws InvalidKeyException, IllegalStateException {
        // A key of another type is rebuilt from its encoding. Any failure while parsing is
        // swallowed, so such a key still fails the type test below and ends in
        // InvalidKeyException.
        if (!(key instanceof X942DHPublicKey)) {
            try {
                byte[] encoded = key.getEncoded();
                key = new X942DHPublicKeyHolder(encoded);
            } catch (Exception e) { }
        }

        if (!(key instanceof X942DHPublicKey))
            throw new InvalidKeyException("JCRYPTO_X942DHKeyAgreement::" +
                    "engineDoPhase(Key, boolean) - the only supported key "
                    + "type is X942DHPublicKey");

        // Once engineInit has set p and q, 0, 1, p-1 and values outside the subgroup of order q
        // are refused, as they would force the secret or leak bits of the private value.
        if (p != null) {
            BigInteger y = ((X942DHPublicKey)key).getY();
            BigInteger pv = mpa_num.convertToBigInteger(p);
            // Example with p=23 and q=11: y must lie in 2..21. y=4 passes because 4^11 mod 23 = 1.
            // y=5 gives 22, so it is refused. When q is null, only the range test applies.
            if (y == null || y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(pv.subtract(BigInteger.ONE)) >= 0
                    || (q != null && !y.modPow(q, pv).equals(BigInteger.ONE)))
                throw new InvalidKeyException("JCRYPTO_X942DHKeyAgreement::" +
                    "engineDoPhase(Key, boolean) - the public value must lie in the subgroup of order q, from 2 to p-2");
        }

        // Each call replaces the earlier peer key. lastPhase is not read, and the null return
        // means no intermediate key is offered.
        pub = (X942DHPublicKey)key;
        return null;
    }

    /**
     * Computes y^x mod p from the peer's public value and the own private value.
     */
    protected byte[] engineGenerateSecret()
        throws IllegalStateException {
	
        // pub is checked here, but priv is not. If engineInit never ran, priv.getX() throws inside
        // the try and comes out as IllegalStateException.
        if (pub == null)
            throw new IllegalStateException("JCRYPTO_X942DHKeyAgreement::" +
                "engineGenerateSecret() - no public value " +
                " to generate shared secret with.");

        try {
            mpa_num y = mpa_num.convertTompa_num(pub.getY());
            mpa_num x = mpa_num.convertTompa_num(priv.getX());

            return mpa_num.mpa_expm(y, x, p).mpa_getbytearray(null);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }

    }

    protected SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException,
            InvalidKeyException {
        // The raw secret bytes become the key material unchanged, labelled with whatever algorithm
        // name the caller passed.
        byte[] secret = engineGenerateSecret();
        return new SecretKeySpec(secret, algorithm);
    }

    /**
     * Copies the shared secret into the buffer; a buffer without room for all of it is refused.
     */
    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
        throws IllegalStateException, ShortBufferException {

        byte[] secret = engineGenerateSecret();

        // Room is the buffer length minus offset. A 128-byte secret into a 128-byte buffer at
        // offset 10 leaves 118 and is refused. An offset past the end makes the room negative, so
        // any secret is refused.
        if (secret.length > sharedSecret.length - offset)
            throw new ShortBufferException("JCRYPTO_X942DHKeyAgreement::" +
                "engineGenerateSecret(byte[], int) - the output buffer is too short for the shared secret.");
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);

        // Returns the number of bytes written, so callers know how much of the buffer now holds
        // the secret.
        return secret.length;
    }

    protected void engineInit(Key key, SecureRandom random)
        throws InvalidKeyException {


        if (!(key instanceof X942DHPrivateKey))
            throw new InvalidKeyException("JCRYPTO_X942DHKeyAgreement::" +
                    "engineInit(Key, SecureRandom) - the only supported key "
                    + "type is X942DHPrivateKey");
        this.random = random;
        this.priv = (X942DHPrivateKey)key;

        try {
            DHParameterSpec params = priv.getX942Params();

            // This exception is caught below and rethrown as a new InvalidKeyException with the
            // same message.
            if (params == null)
                throw new InvalidKeyException(
                    "JCRYPTO_X942DHKeyAgreement::engineInit(Key, SecureRandom) - " +
                    "the D-H private key does not contain any D-H parameters.");

            p = mpa_num.convertTompa_num(params.getP());
            // q comes from a second call to getX942Params instead of the params read above. If it
            // is null, engineDoPhase skips its subgroup test.
            q = priv.getX942Params().getQ();
            g = mpa_num.convertTompa_num(params.getG());
        } catch (Exception e) { throw new InvalidKeyException(e.getMessage()); }

    }

    protected void engineInit(Key key, AlgorithmParameterSpec spec,
        SecureRandom random) throws InvalidKeyException,
                InvalidAlgorithmParameterException {

        if (!(key instanceof X942DHPrivateKey))
            throw new InvalidKeyException("JCRYPTO_X942DHKeyAgreement::" +
                    "engineInit(Key, AlgorithmParameterSpec, SecureRandom) - the only supported key "
                    + "type is X942DHPrivateKey");

        if (!(spec instanceof X942DHParameterSpec))
            throw new InvalidAlgorithmParameterException("JCRYPTO_X942DHKeyAgreement::" +
                    "engineInit(Key, AlgorithmParameterSpec, SecureRandom) - the only supported algorithm "
                    + "parameter spec type is X942DHParameterSpec");

        this.random = random;
        this.priv = (X942DHPrivateKey)key;
	
        try {
            // The spec's p, q and g replace the key's own parameters, which this overload never
            // reads.
            p = mpa_num.convertTompa_num(((X942DHParameterSpec)spec).getP());
            q = ((X942DHParameterSpec)spec).getQ();
            g = mpa_num.convertTompa_num(((X942DHParameterSpec)spec).getG());
        } catch (Exception e) { throw new InvalidAlgorithmParameterException(e.getMessage()); }
    }

}
