package com.elvinex.jcrypto.provider.interfaces;

import javax.crypto.interfaces.DHPrivateKey;

/**
 * The interface to an X9.42 Diffie-Hellman private key: the private value x
 * (getX) with the X9.42 domain parameters.
 */
public interface X942DHPrivateKey extends X942DHKey, DHPrivateKey {
}
