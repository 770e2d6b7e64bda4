/*
 * Builds templates for public RSA keys: the constructor optionally stores default class, key type
 * and storage flags, and the remaining methods manage the modulus, its bit count and the public
 * exponent in the inherited m_template.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a public RSA key 
 * object to be set.
 */
public class ckRSAPublicKeyTemplate
        extends ckPublicKeyTemplate implements Serializable {

    // Default a template
    public ckRSAPublicKeyTemplate(boolean Defaults) {
        // Defaults true stores class 2 and key type 0 along with token false, private false,
        // modifiable true and derive false; false adds nothing here.
        if (Defaults) {
            // Emulate the jni's default behaviour.
            addClass();
            addKeyType();
            addToken(false);
            addPrivate(false);
            addModifiable(true);
            addDerive(false);
        }
    }

    public void addClass() {
        // public key object class
        addClass(2);
    }

    public void addKeyType() {
        // RSA key type
        addKeyType(0);
    }

    public void addModulus(byte[] Modulus) {
        m_template.add(CKA_MODULUS, Modulus);
    }

    public void addModulusBits(int ModulusBits) {
        m_template.add(CKA_MODULUS_BITS, ModulusBits);
    }

    public void addPublicExponent(byte[] PublicExponent) {
        m_template.add(CKA_PUBLIC_EXPONENT, PublicExponent);
    }

    public byte[] getModulus() {
        return m_template.getByteArray(CKA_MODULUS);
    }

    /**
     * Returns -1 when the bit count was never added, as ckTemplate's getInteger does for any
     * absent attribute.
     */
    public int getModulusBits() {
        return m_template.getInteger(CKA_MODULUS_BITS);
    }

    public byte[] getPublicExponent() {
        return m_template.getByteArray(CKA_PUBLIC_EXPONENT);
    }

    public void removeModulus() {
        m_template.remove(CKA_MODULUS);
    }

    public void removeModulusBits() {
        m_template.remove(CKA_MODULUS_BITS);
    }

    public void removePublicExponent() {
        m_template.remove(CKA_PUBLIC_EXPONENT);
    }
}
