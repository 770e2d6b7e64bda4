/*
 * Builds templates for private RSA keys: the constructor can pre-load a set of default attributes,
 * and the other methods set, read or clear the RSA components, each held as a byte array under its
 * own CKA_ code in the inherited m_template. Component getters return a zero-length array for
 * anything not yet added, so a missing modulus or prime cannot be told apart from an empty one.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a private RSA key 
 * object to be set.
 */
public class ckRSAPrivateKeyTemplate
        extends ckPrivateKeyTemplate implements Serializable {

    // Default a template
    public ckRSAPrivateKeyTemplate(boolean Defaults) {
        // With Defaults false nothing is added here, which is how ckTemplateFactory constructs it.
        // Each default can be overridden after construction, since a later add for the same code
        // replaces the stored value.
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

    /**
     * Delegates to the inherited addClass(int) with 3, so calling it again just rewrites the same
     * class value.
     */
    public void addClass() {
        // private key object class
        addClass(3);
    }

    public void addCoefficient(byte[] Coefficient) {
        m_template.add(CKA_COEFFICIENT, Coefficient);
    }

    public void addExponent1(byte[] Exponent1) {
        m_template.add(CKA_EXPONENT_1, Exponent1);
    }

    public void addExponent2(byte[] Exponent2) {
        m_template.add(CKA_EXPONENT_2, Exponent2);
    }

    /**
     * Stores key type 0 through the inherited addKeyType(int); the constructor calls it right
     * after addClass when defaults are requested.
     */
    public void addKeyType() {
        // RSA key type
        addKeyType(0);
    }

    public void addModulus(byte[] Modulus) {
        m_template.add(CKA_MODULUS, Modulus);
    }

    public void addPrime1(byte[] Prime1) {
        m_template.add(CKA_PRIME_1, Prime1);
    }

    public void addPrime2(byte[] Prime2) {
        m_template.add(CKA_PRIME_2, Prime2);
    }

    public void addPrivateExponent(byte[] PrivateExponent) {
        m_template.add(CKA_PRIVATE_EXPONENT, PrivateExponent);
    }

    public void addPublicExponent(byte[] PublicExponent) {
        m_template.add(CKA_PUBLIC_EXPONENT, PublicExponent);
    }

    public byte[] getCoefficient() {
        return m_template.getByteArray(CKA_COEFFICIENT);
    }

    public byte[] getExponent1() {
        return m_template.getByteArray(CKA_EXPONENT_1);
    }

    public byte[] getExponent2() {
        return m_template.getByteArray(CKA_EXPONENT_2);
    }

    public byte[] getModulus() {
        return m_template.getByteArray(CKA_MODULUS);
    }

    public byte[] getPrime1() {
        return m_template.getByteArray(CKA_PRIME_1);
    }

    public byte[] getPrime2() {
        return m_template.getByteArray(CKA_PRIME_2);
    }

    public byte[] getPrivateExponent() {
        return m_template.getByteArray(CKA_PRIVATE_EXPONENT);
    }

    public byte[] getPublicExponent() {
        return m_template.getByteArray(CKA_PUBLIC_EXPONENT);
    }

    public void removeCoefficient() {
        m_template.remove(CKA_COEFFICIENT);
    }

    public void removeExponent1() {
        m_template.remove(CKA_EXPONENT_1);
    }

    public void removeExponent2() {
        m_template.remove(CKA_EXPONENT_2);
    }

    public void removeModulus() {
        m_template.remove(CKA_MODULUS);
    }

    public void removePrime1() {
        m_template.remove(CKA_PRIME_1);
    }

    public void removePrime2() {
        m_template.remove(CKA_PRIME_2);
    }

    public void removePrivateExponent() {
        m_template.remove(CKA_PRIVATE_EXPONENT);
    }

    public void removePublicExponent() {
        m_template.remove(CKA_PUBLIC_EXPONENT);
    }
}
