package com.elvinex.jcrypto.provider.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * An X9.42 Diffie-Hellman private key: the private value x with the domain parameters
 * p, q, g and j.
 */
public class X942DHPrivateKeySpec implements KeySpec {

    private BigInteger x;
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger j;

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
        this.x = x;
        this.p = p;
        this.q = q;
        this.g = g;
        this.j = j;
    }

    /**
     * Returns the private value x.
     *
     * @return x
     */
    public BigInteger getX() {
        return x;
    }

    /**
     * Returns the prime modulus p.
     *
     * @return p
     */
    public BigInteger getP() {
        return p;
    }

    /**
     * Returns the subgroup order q.
     *
     * @return q
     */
    public BigInteger getQ() {
        return q;
    }

    /**
     * Returns the generator g.
     *
     * @return g
     */
    public BigInteger getG() {
        return g;
    }

    /**
     * Returns the cofactor j.
     *
     * @return j, or null if none was given
     */
    public BigInteger getJ() {
        return j;
    }
}
