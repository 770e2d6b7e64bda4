/*
 * Maps certificate key-usage bits onto the inherited RSA templates like the generic profile, but
 * with a default modulus of 2048 bits and one rule: wrap/unwrap may not be combined with
 * encrypt/decrypt or sign/verify. The configure method throws on such a combination, while
 * isValidForSureWare applies the same test without touching any template, so callers can check a
 * usage first.
 */
package com.elvinex.pkcs11.provider.keygen.profile;

import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.pkcs11.provider.keygen.PKCS11_RSA_KeyPairGenerationSpec;

public class SureWareProfile extends PKCS11_RSA_KeyPairGenerationSpec {

    public SureWareProfile() {
        super(2048);
    }

    public SureWareProfile(int modBits) {
        super(modBits);
    }

    @Override
    public void configureFromIntendedKeyUsage(KeyUsage keyUsage) throws
            ProfileException {
        // key usage bits: 0 digitalSignature, 2 keyEncipherment,
        // 3 dataEncipherment, 5 keyCertSign, 6 cRLSign
        boolean forEncryption = keyUsage.getField(3);
        boolean forWrap = keyUsage.getField(2);
        boolean forSignature = keyUsage.getField(0)
                || keyUsage.getField(6)
                || keyUsage.getField(5);

        //sureware can't combine the wrap/unwrap bits with encrypt/decrypt or sign/verify
        if (forWrap && (forEncryption || forSignature)) {
            // The check runs before any flag is set, so a rejected usage leaves both templates
            // unchanged; for example, keyEncipherment plus digitalSignature throws here.
            throw new ProfileException("SureWare 2.1 - The attribute the RSA key templates cannot specify wrap/unwrap and encrypt/decrypt.");
        }

        if (forEncryption) {
            publicTemplate.addEncrypt(true);
            privateTemplate.addDecrypt(true);
        }

        if (forWrap) {
            publicTemplate.addWrap(true);
            privateTemplate.addUnwrap(true);
            // Only the wrap case marks the private key extractable; the encryption and signature
            // cases leave that attribute as it was.
            privateTemplate.addExtractable(true);
        }

        if (forSignature) {
            publicTemplate.addVerify(true);
            privateTemplate.addSign(true);
        }
    }

    /**
     * Returns false in exactly the cases where configureFromIntendedKeyUsage throws; for example,
     * bits 2 and 5 give false, and a usage with none of these bits set gives true.
     */
    public static boolean isValidForSureWare(KeyUsage keyUsage) {
        boolean forEncryption = keyUsage.getField(3);
        boolean forWrap = keyUsage.getField(2);
        boolean forSignature = keyUsage.getField(0)
                || keyUsage.getField(6)
                || keyUsage.getField(5);

        //sureware can't combine the wrap/unwrap bits with encrypt/decrypt or sign/verify
        if (forWrap && (forEncryption || forSignature)) {
            return false;
        }
        return true;
    }
}
