package com.elvinex.jcrypto.provider.interfaces;

import java.math.BigInteger;

/**
 * The parameters of RSA key pair generation.
 */
public interface RSAGenParams {

    /**
     * Returns the public exponent e.
     *
     * @return the public exponent
     */
    public BigInteger getPublicExponent();

    /**
     * Returns the length of the modulus in bits.
     *
     * @return the modulus length
     */
    public int getModulusLength();
}
