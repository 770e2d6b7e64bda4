package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The RIPEMD160withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the RIPEMD160 digest function.
 */
public class RIPEMD160withRSA extends RSASignature {

    public RIPEMD160withRSA() throws NoSuchAlgorithmException {
        super("RIPEMD160withRSA", OIDs.ripemd160);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers RIPEMD-160.
        hash = MessageDigest.getInstance("RIPEMD-160");
    }
}
