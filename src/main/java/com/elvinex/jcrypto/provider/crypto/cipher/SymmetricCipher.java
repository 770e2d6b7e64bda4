package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * Has no members; it only marks a cipher as symmetric.
 */
public interface SymmetricCipher
{
}
