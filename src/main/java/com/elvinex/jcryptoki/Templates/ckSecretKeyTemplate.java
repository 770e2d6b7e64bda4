/*
 * Lets a caller set, read and clear the flags a secret key carries, each a boolean under its CKA_
 * code in the inherited m_template, where a repeated add replaces the earlier value. Reading a
 * flag that was never added yields false, so false from a getter means either explicitly false or
 * unset. The remove methods delete the entry under their code and do nothing when it is absent.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a SecretKey object
 * to be set.
 */
public class ckSecretKeyTemplate
        extends ckKeyTemplate implements Serializable {

    /**
     * Overwrites rather than duplicates: ckTemplate finds an existing CKA_ALWAYS_SENSITIVE entry
     * by its code and puts the new attribute at that same position.
     */
    public void addAlwaysSensitive(boolean AlwaysSensitive) {
        m_template.add(CKA_ALWAYS_SENSITIVE, AlwaysSensitive);
    }

    public void addDecrypt(boolean Decrypt) {
        m_template.add(CKA_DECRYPT, Decrypt);
    }

    public void addEncrypt(boolean Encrypt) {
        m_template.add(CKA_ENCRYPT, Encrypt);
    }

    public void addExtractable(boolean Extractable) {
        m_template.add(CKA_EXTRACTABLE, Extractable);
    }

    /**
     * Package-private along with its getter and remover, so code outside this package cannot set
     * or clear this flag directly.
     */
    void addNeverExtractable(boolean NeverExtractable) {
        m_template.add(CKA_NEVER_EXTRACTABLE, NeverExtractable);
    }

    public void addSensitive(boolean Sensitive) {
        m_template.add(CKA_SENSITIVE, Sensitive);
    }

    public void addSign(boolean Sign) {
        m_template.add(CKA_SIGN, Sign);
    }

    public void addUnwrap(boolean Unwrap) {
        m_template.add(CKA_UNWRAP, Unwrap);
    }

    public void addVerify(boolean Verify) {
        m_template.add(CKA_VERIFY, Verify);
    }

    public void addWrap(boolean Wrap) {
        m_template.add(CKA_WRAP, Wrap);
    }

    public boolean getAlwaysSensitive() {
        return m_template.getBool(CKA_ALWAYS_SENSITIVE);
    }

    public boolean getDecrypt() {
        return m_template.getBool(CKA_DECRYPT);
    }

    public boolean getEncrypt() {
        return m_template.getBool(CKA_ENCRYPT);
    }

    public boolean getExtractable() {
        return m_template.getBool(CKA_EXTRACTABLE);
    }

    boolean getNeverExtractable() {
        return m_template.getBool(CKA_NEVER_EXTRACTABLE);
    }

    public boolean getSensitive() {
        return m_template.getBool(CKA_SENSITIVE);
    }

    public boolean getSign() {
        return m_template.getBool(CKA_SIGN);
    }

    public boolean getUnwrap() {
        return m_template.getBool(CKA_UNWRAP);
    }

    public boolean getVerify() {
        return m_template.getBool(CKA_VERIFY);
    }

    public boolean getWrap() {
        return m_template.getBool(CKA_WRAP);
    }

    public void removeAlwaysSensitive() {
        m_template.remove(CKA_ALWAYS_SENSITIVE);
    }

    public void removeDecrypt() {
        m_template.remove(CKA_DECRYPT);
    }

    public void removeEncrypt() {
        m_template.remove(CKA_ENCRYPT);
    }

    public void removeExtractable() {
        m_template.remove(CKA_EXTRACTABLE);
    }

    void removeNeverExtractable() {
        m_template.remove(CKA_NEVER_EXTRACTABLE);
    }

    public void removeSensitive() {
        m_template.remove(CKA_SENSITIVE);
    }

    public void removeSign() {
        m_template.remove(CKA_SIGN);
    }

    public void removeSubject() {
        m_template.remove(CKA_SUBJECT);
    }

    public void removeUnwrap() {
        m_template.remove(CKA_UNWRAP);
    }

    public void removeVerify() {
        m_template.remove(CKA_VERIFY);
    }

    /**
     * Like every remove here, this does nothing on an empty template or one that lacks the code.
     */
    public void removeWrap() {
        m_template.remove(CKA_WRAP);
    }
}
