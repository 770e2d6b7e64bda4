package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.provider.crypto.cipher.RSASignature;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** <p> The SHA512withRSA signature algorithm </p>
 *
 *  This class will generate an RSA signature with the hash of an input message
 *  being obtained by calling the SHA-512 digest function.
 */
public class SHA512withRSA extends RSASignature {

    public SHA512withRSA() throws NoSuchAlgorithmException {
        // The OID and the digest below must name the same algorithm, since both go into the
        // DigestInfo.
        super("SHA512withRSA", OIDs.sha512);
        // Taken from the first installed provider that offers SHA-512. If there is none, the
        // constructor throws NoSuchAlgorithmException.
        hash = MessageDigest.getInstance("SHA-512");
    }
}
