package com.elvinex.jcrypto.provider.spec;

import com.elvinex.jcrypto.provider.interfaces.RSAGenParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of RSA key pair generation: the modulus length and the public
 * exponent.
 */
public class RSAGenParameterSpec implements AlgorithmParameterSpec, RSAGenParams {

    /**
     * The public exponent F4 = 65537.
     */
    public static final BigInteger Fermat4 = BigInteger.valueOf(65537);

    /**
     * Neither value is checked here, so any length and any exponent, including null, are stored as
     * given.
     */
    private int modulusLength;
    private BigInteger publicExponent;

    /**
     * Creates the parameters.
     *
     * @param modulusLength the length of the modulus in bits
     * @param publicExponent the public exponent
     */
    public RSAGenParameterSpec(int modulusLength, BigInteger publicExponent) {
        this.modulusLength = modulusLength;
        this.publicExponent = publicExponent;
    }

    /**
     * This is the stored instance. BigInteger is immutable, so sharing it cannot change the stored
     * value.
     */
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public int getModulusLength() {
        return modulusLength;
    }
}
