/*
 * Turns certificate key-usage bits into attribute flags on the inherited RSA public and private
 * key templates, with a default modulus of 1024 bits. This method only ever sets flags to true and
 * never clears any.
 */
package com.elvinex.pkcs11.provider.keygen.profile;

import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;

import java.util.Properties;

public class GenericProfile extends PKCS11_RSA_KeyPairGenerationSpec {

    public GenericProfile() {
        super(1024);
    }

    public GenericProfile(int modBits) {
        super(modBits);
    }

    @Override
    public void configureFromIntendedKeyUsage(KeyUsage keyUsage) throws
            ProfileException {
        // key usage bits: 0 digitalSignature, 2 keyEncipherment,
        // 3 dataEncipherment, 5 keyCertSign, 6 cRLSign
        boolean forEncryption = keyUsage.getField(3);
        boolean forWrap = keyUsage.getField(2);
        // Any one of the three signing-related bits is enough to enable sign on the private key
        // and verify on the public key.
        boolean forSignature = keyUsage.getField(0)
                || keyUsage.getField(6)
                || keyUsage.getField(5);

        // Each usage group sets its public-side flag together with the matching private-side flag,
        // so both halves of the pair always agree.
        if (forEncryption) {
            publicTemplate.addEncrypt(true);
            privateTemplate.addDecrypt(true);
        }

        if (forWrap) {
            publicTemplate.addWrap(true);
            privateTemplate.addUnwrap(true);
        }

        if (forSignature) {
            publicTemplate.addVerify(true);
            privateTemplate.addSign(true);
        }
    }

    public void configureFromTokenCapabilities(Properties info) {
    }
}
