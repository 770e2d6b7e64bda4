/*
 * Builds templates for X.509 certificates: the constructor can store the class, certificate type
 * and storage flags, and the other methods set, read and clear the ID, issuer, serial number,
 * subject and encoded value as byte arrays in the inherited m_template.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with an X509 Certificate object
 * to be set.
 */
public class ckX509CertificateTemplate
        extends ckCertificateTemplate implements Serializable {

    public ckX509CertificateTemplate(boolean Defaults) {
        // With Defaults true five attributes are stored: class 1, certificate type 0, token false,
        // private false and modifiable true; ckTemplateFactory passes false, so its certificates
        // get none of these here.
        if (Defaults) {
            addClass();
            addCertificateType();
            addToken(false);
            addPrivate(false);
            addModifiable(true);
        }
    }

    public void addCertificateType() {
        // X.509 certificate type
        addCertificateType(0);
    }

    public void addClass() {
        // certificate object class
        addClass(1);
    }

    public void addID(byte[] ID) {
        m_template.add(CKA_ID, ID);
    }

    public void addIssuer(byte[] Issuer) {
        m_template.add(CKA_ISSUER, Issuer);
    }

    public void addSerialNumber(byte[] SerialNumber) {
        m_template.add(CKA_SERIAL_NUMBER, SerialNumber);
    }

    public void addSubject(byte[] Subject) {
        m_template.add(CKA_SUBJECT, Subject);
    }

    public void addValue(byte[] Value) {
        m_template.add(CKA_VALUE, Value);
    }

    /**
     * This and the other byte-array getters return a new zero-length array, never null, when the
     * attribute is absent.
     */
    public byte[] getID() {
        return m_template.getByteArray(CKA_ID);
    }

    public byte[] getIssuer() {
        return m_template.getByteArray(CKA_ISSUER);
    }

    public byte[] getSerialNumber() {
        return m_template.getByteArray(CKA_SERIAL_NUMBER);
    }

    public byte[] getSubject() {
        return m_template.getByteArray(CKA_SUBJECT);
    }

    public byte[] getValue() {
        return m_template.getByteArray(CKA_VALUE);
    }

    public void removeID() {
        m_template.remove(CKA_ID);
    }

    public void removeIssuer() {
        m_template.remove(CKA_ISSUER);
    }

    public void removeSerialNumber() {
        m_template.remove(CKA_SERIAL_NUMBER);
    }

    public void removeSubject() {
        m_template.remove(CKA_SUBJECT);
    }

    public void removeValue() {
        m_template.remove(CKA_VALUE);
    }
}
