package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The SHA224withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the SHA-224 digest function.
 */
public class SHA224withRSA extends RSASignature {

    public SHA224withRSA() throws NoSuchAlgorithmException {
        super("SHA224withRSA", OIDs.sha224);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers SHA-224.
        hash = MessageDigest.getInstance("SHA-224");
    }
}
