package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The SHA256withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the SHA-256 digest function.
 */
public class SHA256withRSA extends RSASignature {

    public SHA256withRSA() throws NoSuchAlgorithmException {
        super("SHA256withRSA", OIDs.sha256);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers SHA-256.
        hash = MessageDigest.getInstance("SHA-256");
    }
}
