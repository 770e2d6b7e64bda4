package com.elvinex.jcrypto.provider.spec;

import java.security.spec.EncodedKeySpec;

/**
 * A password-encrypted PKCS#8 private key (EncryptedPrivateKeyInfo) with the
 * passphrase that decrypts it.
 */
public class PKCS8EncryptedKeySpec extends EncodedKeySpec {

    private char[] passphrase;

    /**
     * Creates the key specification. The passphrase is copied.
     *
     * @param encodedKey the DER encoded EncryptedPrivateKeyInfo
     * @param passphrase the passphrase
     */
    public PKCS8EncryptedKeySpec(byte[] encodedKey, char[] passphrase) {
        super(encodedKey);
        // The copy means that later wiping or changing of the caller's array does not affect this
        // spec. A null passphrase throws NullPointerException here.
        this.passphrase = passphrase.clone();
    }

    /**
     * Returns a copy of the passphrase.
     *
     * @return the passphrase
     */
    public char[] getPassphrase() {
        // Each call returns a fresh copy, so a caller may wipe it after use without touching the
        // stored passphrase.
        return passphrase.clone();
    }

    /**
     * Returns the name of the encoding, "PKCS#8".
     *
     * @return "PKCS#8"
     */
    public String getFormat() {
        return "PKCS#8";
    }
}
