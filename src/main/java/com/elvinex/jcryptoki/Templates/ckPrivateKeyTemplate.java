/*
 * Lets a caller set, read and clear the attributes a private key carries, on top of what
 * ckKeyTemplate provides. Every add call stores its value in the inherited m_template under one
 * CKA_ code, every get reads it back through ckTemplate's typed getters, and every remove deletes
 * it. An attribute that was never added reads as false or as an empty byte array rather than
 * failing.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a PrivateKey object to
 * be set.
 */
public class ckPrivateKeyTemplate
        extends ckKeyTemplate implements Serializable {

    /**
     * Calling this twice keeps only the last value, because ckTemplate replaces the entry already
     * held under the same code instead of appending a second one.
     */
    public void addAlwaysSensitive(boolean AlwaysSensitive) {
        m_template.add(CKA_ALWAYS_SENSITIVE, AlwaysSensitive);
    }

    public void addDecrypt(boolean Decrypt) {
        m_template.add(CKA_DECRYPT, Decrypt);
    }

    public void addExtractable(boolean Extractable) {
        m_template.add(CKA_EXTRACTABLE, Extractable);
    }

    /**
     * Package-private, like getNeverExtractable and removeNeverExtractable, so only classes in
     * this package can set this flag.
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

    public void addSignRecover(boolean SignRecover) {
        m_template.add(CKA_SIGN_RECOVER, SignRecover);
    }

    public void addSubject(byte[] Subject) {
        m_template.add(CKA_SUBJECT, Subject);
    }

    public void addUnwrap(boolean Unwrap) {
        m_template.add(CKA_UNWRAP, Unwrap);
    }

    /**
     * Returns false both when the flag was added as false and when it was never added, so a caller
     * cannot tell the two apart from this result.
     */
    public boolean getAlwaysSensitive() {
        return m_template.getBool(CKA_ALWAYS_SENSITIVE);
    }

    public boolean getDecrypt() {
        return m_template.getBool(CKA_DECRYPT);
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

    public boolean getSignRecover() {
        return m_template.getBool(CKA_SIGN_RECOVER);
    }

    /**
     * An absent subject comes back as a new zero-length array rather than null.
     */
    public byte[] getSubject() {
        return m_template.getByteArray(CKA_SUBJECT);
    }

    public boolean getUnwrap() {
        return m_template.getBool(CKA_UNWRAP);
    }

    /**
     * Removing an attribute that is not in the template changes nothing.
     */
    public void removeAlwaysSensitive() {
        m_template.remove(CKA_ALWAYS_SENSITIVE);
    }

    public void removeDecrypt() {
        m_template.remove(CKA_DECRYPT);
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

    public void removeSignRecover() {
        m_template.remove(CKA_SIGN_RECOVER);
    }

    public void removeSubject() {
        m_template.remove(CKA_SUBJECT);
    }

    public void removeUnwrap() {
        m_template.remove(CKA_UNWRAP);
    }
}
