package com.elvinex.jcrypto.provider.spec;

import java.math.BigInteger;

/**
 * An X9.42 Diffie-Hellman public key: the public value y with the domain parameters
 * p, q, g and j.
 */
public class X942DHPublicKeySpec extends X942DHKeySpec {

    private BigInteger y;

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
        // This has the same layout as the private key spec, with y in place of x. y is stored
        // without any range check.
        super(p, q, g, j);
        this.y = y;
    }

    /**
     * Returns the public value y.
     *
     * @return y
     */
    public BigInteger getY() {
        return y;
    }
}
