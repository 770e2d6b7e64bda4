package com.elvinex.jcrypto.provider.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * The domain parameters p, q, g and j that the X9.42 Diffie-Hellman private and public key
 * specifications both carry with their key value.
 */
public abstract class X942DHKeySpec implements KeySpec {

    /**
     * These are set once by the constructor and never changed. BigInteger is immutable, so the
     * getters can return the stored instances.
     */
    private BigInteger p;
    private BigInteger q;
    private BigInteger g;
    private BigInteger j;

    /**
     * Keeps the domain parameters.
     *
     * @param p the prime modulus
     * @param q the subgroup order
     * @param g the generator
     * @param j the cofactor, may be null
     */
    protected X942DHKeySpec(BigInteger p, BigInteger q, BigInteger g, BigInteger j) {
        this.p = p;
        this.q = q;
        this.g = g;
        // No argument is checked for null here, and the relation between p, q and g is not
        // verified.
        this.j = j;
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
