package com.elvinex.jcrypto.provider.interfaces;

import javax.crypto.interfaces.DHPublicKey;

/**
 * The interface to an X9.42 Diffie-Hellman public key: the public value y
 * (getY) with the X9.42 domain parameters.
 */
public interface X942DHPublicKey extends X942DHKey, DHPublicKey {
}
