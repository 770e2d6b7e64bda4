package com.elvinex.jcrypto.provider.spec;

import java.math.BigInteger;

/**
 * An X9.42 Diffie-Hellman private key: the private value x with the domain parameters
 * p, q, g and j.
 */
public class X942DHPrivateKeySpec extends X942DHKeySpec {

    private BigInteger x;

    /**
     * Creates the key specification.
     *
     * @param x the private value x
     * @param p the prime modulus
     * @param q the subgroup order
     * @param g the generator
     * @param j the cofactor, may be null
     */
    public X942DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger q, BigInteger g, BigInteger j) {
        // The domain parameters go to the shared superclass, and only x belongs to this class.
        // None of the values is validated here.
        super(p, q, g, j);
        this.x = x;
    }

    /**
     * Returns the private value x.
     *
     * @return x
     */
    public BigInteger getX() {
        return x;
    }
}
