/*
 * Lets a caller set, read and clear the attributes specific to a public key, each stored in the
 * inherited m_template under its CKA_ code with one value per code. Getters for absent attributes
 * fall back to ckTemplate's defaults: false for flags and an empty array for the subject.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a PublicKey object to
 * be set.
 */
public class ckPublicKeyTemplate
        extends ckKeyTemplate implements Serializable {

    public void addEncrypt(boolean Encrypt) {
        m_template.add(CKA_ENCRYPT, Encrypt);
    }

    public void addSubject(byte[] Subject) {
        m_template.add(CKA_SUBJECT, Subject);
    }

    /**
     * A later call overwrites the earlier verify flag rather than adding a second entry.
     */
    public void addVerify(boolean Verify) {
        m_template.add(CKA_VERIFY, Verify);
    }

    public void addVerifyRecover(boolean VerifyRecover) {
        m_template.add(CKA_VERIFY_RECOVER, VerifyRecover);
    }

    public void addWrap(boolean Wrap) {
        m_template.add(CKA_WRAP, Wrap);
    }

    public boolean getEncrypt() {
        return m_template.getBool(CKA_ENCRYPT);
    }

    public byte[] getSubject() {
        return m_template.getByteArray(CKA_SUBJECT);
    }

    public boolean getVerify() {
        return m_template.getBool(CKA_VERIFY);
    }

    public boolean getVerifyRecover() {
        return m_template.getBool(CKA_VERIFY_RECOVER);
    }

    /**
     * Reads false when wrap was never added, the same as when it was added as false.
     */
    public boolean getWrap() {
        return m_template.getBool(CKA_WRAP);
    }

    public void removeEncrypt() {
        m_template.remove(CKA_ENCRYPT);
    }

    public void removeSubject() {
        m_template.remove(CKA_SUBJECT);
    }

    public void removeVerify() {
        m_template.remove(CKA_VERIFY);
    }

    public void removeVerifyRecover() {
        m_template.remove(CKA_VERIFY_RECOVER);
    }

    public void removeWrap() {
        m_template.remove(CKA_WRAP);
    }
}
