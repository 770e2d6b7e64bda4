/*
 * Holds a template's attributes as two parallel vectors: position i of JNI_attrTypes has a type
 * code as an Integer and position i of JNI_attrObj the typed attribute object for it. The add
 * overloads keep one entry per code, appending both halves for a new code and replacing only the
 * object for a known one, and remove deletes both halves at the same position, so the vectors stay
 * the same length. Typed getters look a code up through get and substitute a default when it is
 * missing, while the private JNI_ readers work by position instead.
 */
package com.elvinex.jcryptoki.Templates;

import com.elvinex.jcryptoki.ckDate;

import java.io.Serializable;
import java.util.Vector;

/*
 * This class stores attribute information for an object template
 */
public class ckTemplate
        implements Serializable {

    private Vector JNI_attrTypes;
    private Vector JNI_attrObj;

    ckTemplate() {
        JNI_attrTypes = new Vector();
        JNI_attrObj = new Vector();
    }

    /* These methods are only used by the jni to resolve Object attributes */
    private int JNI_getAttributeType(int index) {
        // These readers take a position, not a type code, and cast without checking, so the caller
        // must use the one matching JNI_getDataType at that position; an index past the end throws
        // ArrayIndexOutOfBoundsException.
        return ((Integer) JNI_attrTypes.elementAt(index)).intValue();
    }

    private boolean JNI_getBooleanAttribute(int index) {
        return ((ckBooleanAttribute) JNI_attrObj.elementAt(index)).valueOf();
    }

    private byte[] JNI_getByteArrayAttribute(int index) {
        return ((ckByteArrayAttribute) JNI_attrObj.elementAt(index)).valueOf();
    }

    private int JNI_getDataType(int index) {
        return ((ckAttribute) JNI_attrObj.elementAt(index)).getDataType();
    }

    private ckDate JNI_getDateAttribute(int index) {
        return ((ckDateAttribute) JNI_attrObj.elementAt(index)).valueOf();
    }

    private int JNI_getIntegerAttribute(int index) {
        return ((ckIntegerAttribute) JNI_attrObj.elementAt(index)).valueOf();
    }

    private String JNI_getStringAttribute(int index) {
        return ((ckStringAttribute) JNI_attrObj.elementAt(index)).valueOf();
    }
    /* These methods are only used by the jni */

    public void add(int type, int value) {
        // Example: with codes [0x0, 0x1] held, add(0x161, 16) appends at position 2; a second
        // add(0x161, 32) finds position 2 and replaces only the object there.
        Integer it = new Integer(type);
        int index = JNI_attrTypes.indexOf(it);
        if (index == -1) {
            JNI_attrTypes.addElement(it);
            JNI_attrObj.addElement(new ckIntegerAttribute(value));
        } else {
            // Replacing only the object keeps the code where it was, so the order in which
            // attributes were first added is preserved.
            JNI_attrObj.setElementAt(new ckIntegerAttribute(value), index);
        }
    }

    public void add(int type, ckDate value) {
        Integer it = new Integer(type);
        int index = JNI_attrTypes.indexOf(it);
        if (index == -1) {
            JNI_attrTypes.addElement(it);
            JNI_attrObj.addElement(new ckDateAttribute(value));
        } else {
            JNI_attrObj.setElementAt(new ckDateAttribute(value), index);
        }
    }

    public void add(int type, String value) {
        Integer it = new Integer(type);
        int index = JNI_attrTypes.indexOf(it);
        if (index == -1) {
            JNI_attrTypes.addElement(it);
            JNI_attrObj.addElement(new ckStringAttribute(value));
        } else {
            JNI_attrObj.setElementAt(new ckStringAttribute(value), index);
        }
    }

    public void add(int type, boolean value) {
        Integer it = new Integer(type);
        int index = JNI_attrTypes.indexOf(it);
        if (index == -1) {
            JNI_attrTypes.addElement(it);
            JNI_attrObj.addElement(new ckBooleanAttribute(value));
        } else {
            JNI_attrObj.setElementAt(new ckBooleanAttribute(value), index);
        }
    }

    public void add(int type, byte[] value) {
        Integer it = new Integer(type);
        int index = JNI_attrTypes.indexOf(it);
        if (index == -1) {
            JNI_attrTypes.addElement(it);
            JNI_attrObj.addElement(new ckByteArrayAttribute(value));
        } else {
            JNI_attrObj.setElementAt(new ckByteArrayAttribute(value), index);
        }
    }

    /**
     * Returns true unless a code held by both templates maps to unequal values; codes held by only
     * one side are ignored, so an empty template matches any other, and the loop stops at the
     * first mismatch.
     */
    boolean compareIntersection(ckTemplate cmpTemplate) {
        ckAttribute attr = null;
        ckAttribute cmpAttr = null;
        boolean same = true;
        int i = 0;

        while (i < JNI_attrTypes.size() && same) {
            attr = (ckAttribute) JNI_attrObj.elementAt(i);
            cmpAttr = cmpTemplate.get(JNI_getAttributeType(i));
            if (attr != null && cmpAttr != null) {
                if (!attr.isEqual(cmpAttr)) {
                    same = false;
                }
            }
            i++;
        }
        return same;
    }

    ckAttribute get(int attribute) {
        int i = 0;
        int attr = 0;

        // Checking emptiness first matters because the do-while reads position 0 before testing
        // the size.
        if (JNI_attrObj.isEmpty()) {
            return null;
        }
        // Linear scan: for codes [0x0, 0x1, 0x3] and attribute 0x1, i stops at 2 and the object at
        // position 1 is returned; for 0x2 the loop ends with i = 3 and attr = 0x3, so null comes
        // back.
        do {
            attr = ((Integer) JNI_attrTypes.elementAt(i++)).intValue();
        } while (attr != attribute && i < JNI_attrTypes.size());

        if (attr == attribute) {
            return (ckAttribute) JNI_attrObj.elementAt(i - 1);
        } else {
            return null;
        }
    }

    boolean getBool(int attribute) {
        // The cast throws ClassCastException if the code holds a non-boolean attribute; only an
        // absent code yields false.
        ckBooleanAttribute attr = (ckBooleanAttribute) get(attribute);
        if (attr == null) {
            return false;
        }
        return attr.valueOf();
    }

    byte[] getByteArray(int attribute) {
        ckByteArrayAttribute attr = (ckByteArrayAttribute) get(attribute);
        if (attr == null) {
            return new byte[0];
        }
        return attr.valueOf();
    }

    ckDate getDate(int attribute) {
        ckDateAttribute attr = (ckDateAttribute) get(attribute);
        if (attr == null) {
            return null;
        }
        return attr.valueOf();
    }

    public Object getElementAt(int i) {
        return JNI_attrObj.elementAt(i);
    }

    /**
     * A stored -1 also returns -1, so this default cannot be told apart from that value.
     */
    public int getInteger(int attribute) {
        ckIntegerAttribute attr = (ckIntegerAttribute) get(attribute);
        if (attr == null) {
            return -1;
        }
        return attr.valueOf();
    }

    String getString(int attribute) {
        ckStringAttribute attr = (ckStringAttribute) get(attribute);
        if (attr == null) {
            return "";
        }
        return attr.valueOf();
    }

    /**
     * Uses the same scan as get; an absent code changes nothing, and a present one is removed from
     * both vectors at i - 1 so their positions stay paired.
     */
    void remove(int attribute) {
        int i = 0;
        int attr;

        if (JNI_attrTypes.isEmpty()) {
            return;
        }
        do {
            attr = ((Integer) JNI_attrTypes.elementAt(i++)).intValue();
        } while (attr != attribute && i < JNI_attrTypes.size());

        if (attr == attribute) {
            JNI_attrTypes.removeElementAt(i - 1);
            JNI_attrObj.removeElementAt(i - 1);
        }
    }

    int size() {
        return JNI_attrObj.size();
    }
}
