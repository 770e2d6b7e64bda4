package com.elvinex.jcrypto.provider.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * An X9.42 Diffie-Hellman public key: the public value y with the domain parameters
 * p, q, g and j.
 */
public class X942DHPublicKeySpec implements KeySpec {

    private BigInteger y;
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger j;

    /**
     * Creates the key specification.
     *
     * @param y the public value y
     * @param p the prime modulus
     * @param q the subgroup order
     * @param g the generator
     * @param j the cofactor, may be null
     */
    public X942DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g, BigInteger j) {
        this.y = y;
        this.p = p;
        this.q = q;
        this.g = g;
        this.j = j;
    }

    /**
     * Returns the public value y.
     *
     * @return y
     */
    public BigInteger getY() {
        return y;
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
