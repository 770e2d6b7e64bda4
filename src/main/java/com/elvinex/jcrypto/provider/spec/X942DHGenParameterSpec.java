package com.elvinex.jcrypto.provider.spec;

import javax.crypto.spec.DHGenParameterSpec;

/**
 * The sizes for the generation of X9.42 Diffie-Hellman parameters: the size of
 * the prime p and the size of the subgroup order q, both in bits.
 */
public class X942DHGenParameterSpec extends DHGenParameterSpec {

    /**
     * Creates the generation parameters.
     *
     * @param primeSize the size of p in bits
     * @param exponentSize the size of q in bits
     */
    public X942DHGenParameterSpec(int primeSize, int exponentSize) {
        // DHGenParameterSpec calls the second size exponentSize. Here it carries the bit size of
        // q.
        super(primeSize, exponentSize);
    }
}
