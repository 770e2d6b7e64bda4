/*
 * Wraps one String value as a template attribute of data type 1, recording its length in
 * JNI_length and comparing by content.
 */
package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

class ckStringAttribute
        extends ckAttribute implements Serializable {

    private String JNI_value;

    ckStringAttribute(String strValue) {
        // data type 1: string
        super(1, 0);
        // A null string leaves JNI_length as the superclass constructor set it; otherwise it is
        // the UTF-16 char count, e.g. 5 for "token".
        if (strValue != null) {
            JNI_length = strValue.length();
        }
        JNI_value = strValue;

    }

    public void JNI_Alloc(int len) {
        StringBuffer JNI_temp = new StringBuffer(len);
        JNI_value = new String(JNI_temp);
        JNI_length = len;
    }

    @Override
    public boolean isEqual(ckAttribute ckAttr) {
        // Throws ClassCastException if ckAttr is another attribute kind; two nulls compare equal,
        // a null and a non-null do not.
        String temp = ((ckStringAttribute) ckAttr).JNI_value;
        return (JNI_value == null ? temp == null : JNI_value.equals(temp));
    }

    public String valueOf() {
        return JNI_value;
    }
}
