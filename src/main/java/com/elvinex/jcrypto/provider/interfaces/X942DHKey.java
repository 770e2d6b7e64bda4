package com.elvinex.jcrypto.provider.interfaces;

import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;

import javax.crypto.interfaces.DHKey;

/**
 * The interface to an X9.42 Diffie-Hellman key. Besides the p and g of the
 * Diffie-Hellman parameters it carries the subgroup order q and the optional
 * cofactor j.
 */
public interface X942DHKey extends DHKey {

    /**
     * Returns the X9.42 domain parameters (p, q, g, j) of this key.
     *
     * @return the X9.42 parameters, or null if the key has none
     */
    public X942DHParameterSpec getX942Params();
}
