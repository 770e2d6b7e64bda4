package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The MD2withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the MD2 digest function.
 */
public class JCRYPTO_RSAwithMD2Signature extends RSASignature {

    public JCRYPTO_RSAwithMD2Signature() throws NoSuchAlgorithmException {
        super("RSAwithMD2", OIDs.md2);
        // Must be the digest the OID above names; getInstance throws NoSuchAlgorithmException when
        // no installed provider offers MD2.
        hash = MessageDigest.getInstance("MD2");
    }
}
