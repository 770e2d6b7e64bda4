package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The SHAwithRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the SHA digest function.
 */
public class JCRYPTO_RSAwithSHASignature extends RSASignature {

    public JCRYPTO_RSAwithSHASignature() throws NoSuchAlgorithmException {
        super("SHA1withRSA", OIDs.sha1);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers SHA-1.
        hash = MessageDigest.getInstance("SHA-1");
    }
}
