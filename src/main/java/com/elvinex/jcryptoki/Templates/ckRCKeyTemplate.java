package com.elvinex.jcryptoki.Templates;

/*
 * Allows all of the attributes specific to RC Keys to be set within
 * a Key Template.
 */
public class ckRCKeyTemplate
        extends ckSecretKeyTemplate {

    /**
     * With Defaults false the template starts empty. Even with Defaults true, class and key type
     * are not added, so call addClass and addKeyType separately.
     */
    public ckRCKeyTemplate(boolean Defaults) {
        if (Defaults) {
            addToken(false);
            addPrivate(false);
            addModifiable(true);
        }
    }

    public void addClass() {
        // secret key object class
        addClass(4);
    }

    public void addKeyType() {
        addKeyType(17);
    }

    public void addValue(byte[] Value) {
        m_template.add(CKA_VALUE, Value);
    }

    /**
     * getValueLen returns -1 when this attribute is unset.
     */
    public void addValueLen(int ValueLen) {
        m_template.add(CKA_VALUE_LEN, ValueLen);
    }

    public byte[] getValue() {
        return m_template.getByteArray(CKA_VALUE);
    }

    /**
     * -1 means unset; a stored -1 cannot be told apart from a missing value.
     */
    public int getValueLen() {
        return m_template.getInteger(CKA_VALUE_LEN);
    }

    /* Template removal functions */
    public void removeValue() {
        m_template.remove(CKA_VALUE);
    }

    public void removeValueLen() {
        m_template.remove(CKA_VALUE_LEN);
    }

}
