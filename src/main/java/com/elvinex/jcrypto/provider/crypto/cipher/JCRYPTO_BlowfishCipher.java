package com.elvinex.jcrypto.provider.crypto.cipher;

/**
 * Blowfish: 8-byte blocks, keys of 4 to 56 bytes.
 */
public class JCRYPTO_BlowfishCipher extends JDKBlockCipher
{
    public JCRYPTO_BlowfishCipher()
    {
        // 8 is the block size in bytes; SunJCE checks the key length when the key is set.
        super("Blowfish", 8);
    }
}
