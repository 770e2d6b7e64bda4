/*
 * Adds the label, token, private and modifiable attributes to the generic object template, keeping
 * each under its CKA_ code in the inherited m_template.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/*
 * Allows all of the attributes associated with a Storage object
 * to be set.
 */
public class ckStorageTemplate
        extends ckObjectTemplate implements Serializable {

    public void addLabel(String Label) {
        m_template.add(CKA_LABEL, Label);
    }

    public void addModifiable(boolean Modifiable) {
        m_template.add(CKA_MODIFIABLE, Modifiable);
    }

    public void addPrivate(boolean Private) {
        m_template.add(CKA_PRIVATE, Private);
    }

    public void addToken(boolean Token) {
        m_template.add(CKA_TOKEN, Token);
    }

    /**
     * Returns an empty string when no label was added, while a label added as null reads back as
     * null, because the stored attribute then exists but holds null.
     */
    public String getLabel() {
        return m_template.getString(CKA_LABEL);
    }

    public boolean getModifiable() {
        return m_template.getBool(CKA_MODIFIABLE);
    }

    public boolean getPrivate() {
        return m_template.getBool(CKA_PRIVATE);
    }

    /**
     * An absent token flag reads as false.
     */
    public boolean getToken() {
        return m_template.getBool(CKA_TOKEN);
    }

    public void removeLabel() {
        m_template.remove(CKA_LABEL);
    }

    public void removeModifiable() {
        m_template.remove(CKA_MODIFIABLE);
    }

    public void removePrivate() {
        m_template.remove(CKA_PRIVATE);
    }

    public void removeToken() {
        m_template.remove(CKA_TOKEN);
    }
}
