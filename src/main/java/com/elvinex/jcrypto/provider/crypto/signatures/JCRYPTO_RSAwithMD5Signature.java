package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The MD5withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the MD5 digest function.
 */
public class JCRYPTO_RSAwithMD5Signature extends RSASignature {

    public JCRYPTO_RSAwithMD5Signature() throws NoSuchAlgorithmException {
        super("RSAwithMD5", OIDs.md5);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers MD5.
        hash = MessageDigest.getInstance("MD5");
    }

}
