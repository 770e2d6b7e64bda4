package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The SHA384withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the SHA-384 digest function.
 */
public class SHA384withRSA extends RSASignature {

    public SHA384withRSA() throws NoSuchAlgorithmException {
        super("SHA384withRSA", OIDs.sha384);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers SHA-384.
        hash = MessageDigest.getInstance("SHA-384");
    }
}
