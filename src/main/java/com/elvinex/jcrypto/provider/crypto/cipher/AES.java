package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * AES (FIPS 197): 16-byte blocks, 16, 24 or 32-byte keys.
 */
public class AES extends JDKBlockCipher
{
    public AES()
    {
        // 16 is the block size in bytes; SunJCE checks the key length when the key is set.
        super("AES", 16);
    }
}
