package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Key generation parameters for a DES key, held as a ckDESKeyTemplate. Each add or remove method
 * forwards one attribute change to that template.
 */
public class PKCS11_DES_KeyGenerationSpec implements AlgorithmParameterSpec {

    private ckDESKeyTemplate template = new ckDESKeyTemplate(true);

    /**
     * Set key decrypt flag.
     * @param bitVal Value for the CKA_DECRYPT field.
     */
    public void addDecrypt(boolean bitVal) {
        template.addDecrypt(bitVal);
    }

    /**
     * Set key encrypt flag.
     * @param bitVal Value for the CKA_ENCRYPT field.
     */
    public void addEncrypt(boolean bitVal) {
        template.addEncrypt(bitVal);
    }

    /**
     * Set key extractable flag.
     * @param bitVal Value for the CKA_EXTRACTABLE field.
     */
    public void addExtractable(boolean bitVal) {
        template.addExtractable(bitVal);
    }

    /**
     * Set key ID.
     * @param ID Value for the CKA_ID field.
     */
    public void addID(byte[] ID) {
        template.addID(ID);
    }

    /**
     * Set key label.
     * @param label Value for the CKA_LABEL field.
     */
    public void addLabel(String label) {
        template.addLabel(label);
    }

    /**
     * Set key private flag.
     * @param bitVal Value for the CKA_PRIVATE field.
     */
    public void addPrivate(boolean bitVal) {
        template.addPrivate(bitVal);
    }

    /**
     * Set key sensitive flag.
     * @param bitVal Value for the CKA_SENSITIVE field.
     */
    public void addSensitive(boolean bitVal) {
        template.addSensitive(bitVal);
    }

    /**
     * Set key token flag.
     * @param bitVal Value for the CKA_TOKEN field.
     */
    public void addToken(boolean bitVal) {
        template.addToken(bitVal);
    }

    /**
     * Set key unwrap flag.
     * @param bitVal Value for the CKA_UNWRAP field.
     */
    public void addUnwrap(boolean bitVal) {
        template.addUnwrap(bitVal);
    }

    /**
     * Set key wrap flag.
     * @param bitVal Value for the CKA_WRAP field.
     */
    public void addWrap(boolean bitVal) {
        template.addWrap(bitVal);
    }

    /**
     * Return the key template encapsulated in this object.
     * The returned object is a ckDESKeyTemplate.
     * @return The key template.
     */
    public Object getTemplate() {
        // Returns the live template, not a copy. Add or remove calls made on this spec later still
        // change the object a caller already holds.
        return template;
    }

    /**
     * Clear the key class field.
     */
    public void removeClass() {
        template.removeClass();
    }

    /**
     * Clear the key type field.
     */
    public void removeKeyType() {
        template.removeKeyType();
    }

    /**
     * Set key label.
     * @param label Value for the CKA_LABEL field.
     */
    public void setLabel(String label) {
        // Has the same effect as addLabel, since both write CKA_LABEL through template.addLabel.
        template.addLabel(label);
    }

    /**
     * Lists the template attributes one per line. Modifiable is printed even though this class has
     * no setter for it, so it shows whatever the template holds by itself. The ID is printed in
     * hex.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DES key template {\n");
        sb.append("Token                    = ").append(template.getToken()).append("\n");
        sb.append("Private                  = ").append(template.getPrivate()).append("\n");
        sb.append("Modifiable               = ").append(template.getModifiable()).append("\n");
        sb.append("Sensitive                = ").append(template.getSensitive()).append("\n");
        sb.append("Encrypt                  = ").append(template.getEncrypt()).append("\n");
        sb.append("Decrypt                  = ").append(template.getDecrypt()).append("\n");
        sb.append("Extractable              = ").append(template.getExtractable()).append("\n");
        sb.append("Wrap                     = ").append(template.getWrap()).append("\n");
        sb.append("Unwrap                   = ").append(template.getUnwrap()).append("\n");
        sb.append("Label                    = ").append(template.getLabel()).append("\n");
        sb.append("ID                       = ").append(Utils.toHexString(template.getID())).append("\n");
        sb.append("};");
        return sb.toString();
    }
}
