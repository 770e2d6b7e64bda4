package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import javax.crypto.Cipher;

/** <p> The base of the PKCS#1 v1.5 RSA signature algorithms </p>
 *
 *  The input message is hashed with the digest that the subclass assigns to
 *  <code>hash</code>. The digest is wrapped in a DER encoded DigestInfo,
 *  SEQUENCE { AlgorithmIdentifier (digest OID, NULL), OCTET STRING digest },
 *  which the provider's own RSA cipher pads with block type 1 and encrypts with
 *  the private key. Verification decrypts with the public key and compares the
 *  result with the DigestInfo of the message.
 */
public abstract class RSASignature extends SignatureSpi {

    /**
     * Each subclass must assign this in its constructor. init resets it and both engineUpdate
     * forms feed it, so it may not be null by then.
     */
    protected MessageDigest hash = null;
    private String algorithmName;
    private AlgorithmIdentifier digestAlgorithm;
    private Key key = null;
    private int opmode;

    /**
     * @param algorithmName the name of the signature algorithm, used in messages.
     * @param digestOid the object identifier of the digest that goes into the DigestInfo.
     */
    protected RSASignature(String algorithmName, ASN1ObjectIdentifier digestOid) {
        this.algorithmName = algorithmName;
        // Built once with NULL parameters and reused in every DigestInfo. The OID must name the
        // same digest that hash computes.
        this.digestAlgorithm = new AlgorithmIdentifier(digestOid, new ASN1Null());
    }

    /**
     * The deprecated JCA parameter calls always fail here.
     */
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException(algorithmName + "::engineGetParameter(String) - Method deprecated.");
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException(algorithmName + "::engineSetParameter(String, Object) - Method deprecated.");
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        init(Cipher.ENCRYPT_MODE, key);
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        init(Cipher.DECRYPT_MODE, key);
    }

    private void init(int opmode, Key key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException(algorithmName + "::init - key is null.");
        }
        // The key is cleared before the cipher tries the new key. If the key is refused, the
        // object stays uninitialised and engineSign and engineVerify refuse too, instead of
        // running an earlier key in the new mode.
        this.key = null;
        this.opmode = opmode;
        // the RSA cipher refuses a key it cannot use
        rsa(key);
        this.key = key;
        // Bytes hashed before this init are dropped; a new message starts here.
        hash.reset();
    }

    // A fresh RSA cipher for every operation: one session of the cipher ends with its doFinal.
    private JCRYPTO_RSACipher rsa(Key key) throws InvalidKeyException {
        JCRYPTO_RSACipher cipher = new JCRYPTO_RSACipher();
        try {
            // Uses the opmode field, so init must set opmode before the first call.
            cipher.engineInit(opmode, key, appRandom);
        } catch (ClassCastException e) {
            throw new InvalidKeyException(algorithmName + " - not an RSA key: " + key.getAlgorithm());
        }
        return cipher;
    }

    protected void engineUpdate(byte b) throws SignatureException {
        hash.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        hash.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        // The mode check rejects signing on an object that was initialised for verification.
        if (key == null || opmode != Cipher.ENCRYPT_MODE) {
            throw new SignatureException(algorithmName + "::engineSign() - not initialised for signing.");
        }
        try {
            // hash.digest() resets the digest, so the next signature covers a new message even if
            // the RSA step fails.
            byte[] value = digestInfo();
            return rsa(key).engineDoFinal(value, 0, value.length);
        } catch (Exception e) {
            throw new SignatureException(algorithmName + "::engineSign() - " + e.getMessage());
        }
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
        if (key == null || opmode != Cipher.DECRYPT_MODE) {
            throw new SignatureException(algorithmName + "::engineVerify() - not initialised for verification.");
        }
        byte[] expected;
        // An encoding failure is an error, not a failed verification.
        try {
            expected = digestInfo();
        } catch (JCRYPTOException e) {
            throw new SignatureException(algorithmName + "::engineVerify() - " + e.getMessage());
        }
        try {
            // The digest is consumed before decryption, so the hash starts over whatever the
            // outcome. A null signature fails inside this try and returns false.
            return MessageDigest.isEqual(expected, rsa(key).engineDoFinal(signature, 0, signature.length));
        } catch (Exception e) {
            // A signature that does not decrypt to a type 1 block does not verify.
            return false;
        }
    }

    // DER(SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }) of the message hashed so far.
    private byte[] digestInfo() throws JCRYPTOException {
        // The component order is the DigestInfo layout: the algorithm first, then the digest.
        ASN1Sequence derHash = new ASN1Sequence();
        derHash.addComponent(digestAlgorithm);
        derHash.addComponent(new ASN1OctetString(hash.digest()));
        return DERCoder.encode(derHash);
    }
}
