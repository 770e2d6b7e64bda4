package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.provider.interfaces.NullwithRSASignatureParams;
import com.elvinex.jcrypto.provider.interfaces.RSASignatureWithPadding;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/** This class is used for creating and verifying SignatureValues on an input.
 *  The input must be a raw pre-hashed value that is to be encrypted directly
 *  via the RSA encryption scheme.
 *  The purpose of this class is so that the user can pass in a pre-hashed value
 *  that they have already obtained, and a public/private key pair and obtain a
 *  RSA signature.
 *  The user must pass in the hash of the signature, the input to the update method
 *  called.
 *  It does not need to do anything to indicate that the input is to be treated 
 *  as raw data and that the signature algorithm should not perform the hashing itself.
 *  The way that it works is that the engineUpdate method stores a set of bytes, which
 *  can be of any length. When the the engineSign method is called, the previous set 
 *  of bytes are encrypted directly. 
 */
public class JCRYPTO_NullwithRSASignature extends SignatureSpi {

    private PublicKey publicKey = null;
    private PrivateKey privateKey = null;
    private javax.crypto.Cipher cipher = null;
    /**
     * Bytes collected by engineUpdate since the last sign or verify; null means nothing has been
     * supplied yet.
     */
    protected byte[] hash = null;
    private AlgorithmIdentifier digestAlgorithm = null;
    /**
     * RAW encrypts the collected bytes as they are. X509 first wraps them in a DER DigestInfo
     * built with digestAlgorithm.
     */
    protected String paddingAlgorithm = "RAW";

    public JCRYPTO_NullwithRSASignature() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        // Construction fails unless a provider named "JCRYPTO" offering RSA is installed.
        cipher=Cipher.getInstance("RSA","JCRYPTO");
    }

    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("JCRYPTO_NullwithRSASignature::engineGetParameter(String) - Method deprecated.");
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("JCRYPTO_NullwithRSASignature::engineInitSign() - PrivateKey for JCRYPTO_NullwithRSASignature.InitSign() is null.");
        }
        publicKey = null;
        privateKey = key;
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("JCRYPTO_NullwithRSASignature::engineInitVerify() - PublicKey for JCRYPTO_NullwithRSASignature.InitVerify() is null.");
        }
        publicKey=key;
        privateKey=null;
    }

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("JCRYPTO_NullwithRSASignature::engineSetParameter(String, Object) - Method not yet implemented.");
    }

    protected void engineSetParameter(AlgorithmParameterSpec param) throws InvalidAlgorithmParameterException {

        // Each spec type sets only its own field, so padding and digest algorithm are set by
        // separate calls.
        if ((param instanceof NullwithRSASignatureParams) == true) {
            digestAlgorithm=((NullwithRSASignatureParams)param).getDigestAlgorithm();
            return;
        }

        if ((param instanceof RSASignatureWithPadding) == true) {
            paddingAlgorithm=((RSASignatureWithPadding)param).getPaddingAlgorithm();
            return;
        }

        throw new InvalidAlgorithmParameterException("The AlgorithmParameterSpec is not of type NullwithRSASignatureParams or RSASignatureWithPadding.");
    }

    protected byte[] engineSign() throws SignatureException {

        byte[] value;
        byte[] signatureBytes;

        try {

        if (hash==null) {
            throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign() - hash has not been passed to JCRYPTO_NullwithRSASignature.");
        }

        if (privateKey==null) {
            throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign() - Signature algorithm not initialised for signing, private key is null.");
        }

        try {

            // appRandom is the SignatureSpi field set when initSign was given a SecureRandom.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, privateKey ,appRandom);

            if (paddingAlgorithm.equalsIgnoreCase("RAW")) {
                value=hash;
            } else if (paddingAlgorithm.equalsIgnoreCase("X509")) {
                if (digestAlgorithm==null) {
                    throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign() - The digestAlgorithm must be set using the method setAlgorithmParameterSpec(new AlgorithmIdentifer(String)).");
                }
                // DigestInfo is SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }.
                ASN1Sequence derHash = new ASN1Sequence();
                derHash.addComponent(digestAlgorithm);
                derHash.addComponent(new ASN1OctetString(hash));
                value=DERCoder.encode(derHash);
            } else {
                throw new SignatureException("Unknown padding algorithm: "+paddingAlgorithm);
            }

            // The private-key encryption of the value is the signature itself.
            signatureBytes=cipher.doFinal(value);
            return(signatureBytes);
        } catch (SignatureException signError) {
            throw signError;
        } catch (Exception e) {
            throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign "+e.getMessage());
        }

        } finally {
            // Cleared even when signing fails, so the next operation starts with no collected
            // bytes.
            hash=null;
        }
    }

    protected void engineUpdate(byte b) throws SignatureException {
        engineUpdate(new byte[]{b}, 0, 1);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        byte[] tempBytes;

        // Appends, so the digest may arrive in several pieces; each call copies all bytes
        // collected so far.
        if (hash==null) {
            hash=new byte[len];
            System.arraycopy(b,off,hash,0,len);
        } else {
            tempBytes=new byte[hash.length+len];
            System.arraycopy(hash,0,tempBytes,0,hash.length);
            System.arraycopy(b,off,tempBytes,hash.length,len);
            hash=tempBytes;
        }
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {

        byte[] value;

        if (publicKey==null) {
            throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign() - Signature algorithm not initialised for verification, public key is null.");
        }

        try {

        try {

            cipher.init(javax.crypto.Cipher.DECRYPT_MODE,publicKey,appRandom);
            // Public-key decryption recovers the signed value. For RAW this is compared directly
            // with the collected bytes.
            value=cipher.doFinal(signature);

            // Value should now contain the hash, or for X509 the encoded digest info.

            if (paddingAlgorithm.equalsIgnoreCase("RAW")) {
            } else if (paddingAlgorithm.equalsIgnoreCase("X509")) {
                if (digestAlgorithm==null) {
                    throw new SignatureException("JCRYPTO_NullwithRSASignature::engineSign() - The digestAlgorithm must be set using the method setAlgorithmParameterSpec(new AlgorithmIdentifer(String)).");
                }
                ASN1Sequence derHash=(ASN1Sequence)DERCoder.decode(value);
                ASN1Sequence algIdentifier=(ASN1Sequence)derHash.getComponent(0);
                ASN1ObjectIdentifier oid=(ASN1ObjectIdentifier)algIdentifier.getComponent(0);

                // A mismatched digest algorithm throws instead of returning false.
                if (digestAlgorithm.getAlgorithm().equals(oid)==false) {
                    throw new SignatureException("JCRYPTO_NullwithRSASignature::engineVerify - the Digest Algorithm inside the signature - " +
                            oid + " - is not equal to the Digest Algorithm used to verify the signature - "
                            + digestAlgorithm.getAlgorithm());
                }

                ASN1OctetString derHashBytes=(ASN1OctetString)derHash.getComponent(1);
                value=derHashBytes.getValue();
            } else {
                throw new SignatureException("Unknown padding algorithm: "+paddingAlgorithm);
            }
                // The recovered digest must match the collected bytes exactly in length and
                // content.
                return(MessageDigest.isEqual(hash,value));
        } catch(SignatureException sigException) {
            throw sigException;
        } catch (Exception e) {
            throw new SignatureException("JCRYPTO_NullwithRSASignature::engineVerify "+e.getMessage());
        }

        } finally {
            // Cleared whether verification succeeds, fails or throws.
            hash=null;
        }
    }
}// End of JCRYPTO_NullwithRSASignature class.
