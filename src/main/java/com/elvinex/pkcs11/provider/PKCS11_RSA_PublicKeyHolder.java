/*
 * Extends the RSA public key holder with a PKCS#11 object id and label. The four constructors that
 * only call super leave both null until setID or setLabel is called.
 */
package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.crypto.keygen.RSAPublicKeyHolder;

import java.math.BigInteger;

/**
 * RSA public key holder that also carries a PKCS#11 id and label.
 */

public class PKCS11_RSA_PublicKeyHolder extends RSAPublicKeyHolder {

    private byte[] id = null;
    private String label = null;

    public PKCS11_RSA_PublicKeyHolder(ASN1Object k) throws Exception {
        super(k);
    }


    public PKCS11_RSA_PublicKeyHolder(mpa_num modulus,
                                      mpa_num exponent) {
        super(modulus,exponent);
    }


    public PKCS11_RSA_PublicKeyHolder(BigInteger modulus,
                                      BigInteger exponent) {
        super(modulus,exponent);
    }


    public PKCS11_RSA_PublicKeyHolder(byte[] encoded) throws Exception {
        super(encoded);
    }

    /**
     * The id is copied, so later changes to the caller's array do not reach this key; a null id
     * throws NullPointerException.
     */
    public PKCS11_RSA_PublicKeyHolder(BigInteger modulus, BigInteger exponent, byte[] id, String label) {
        super(modulus, exponent);
        this.id = id.clone();
        this.label = label;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getID() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setID(byte[] id) {
            this.id = id.clone();
    }

    public void setLabel(String label) {
            this.label = label;
    }
}
