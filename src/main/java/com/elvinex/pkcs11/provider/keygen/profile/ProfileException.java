package com.elvinex.pkcs11.provider.keygen.profile;

/**
 * An exception encountered while configuring a key generation profile.
 */
public class ProfileException extends Exception {

    /**
     * Carries only a message, with no chained cause.
     */
    public ProfileException(String msg) {
        super(msg);
    }
}
