/*
 * Holds a major and a minor version byte and renders them as one decimal number.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckVersion
  implements Serializable {
    
    // Instance Variables -----------------------------------------------------
    private byte m_major;
    private byte m_minor;
        
    // Constructors -----------------------------------------------------------
    public ckVersion() {}
    
    public ckVersion(byte major, byte minor) {
	m_major = major;
	m_minor = minor;
    }

    
    // Public Interface -------------------------------------------------------
    public byte major() { return m_major; }
    
    public byte minor() { return m_minor; }

    /**
     * The minor part counts hundredths: major 2 with minor 40 gives 2.4, and minor 5 gives 2.05.
     */
    public float toFloat() { return (((float)m_major) + m_minor/100.0f);}

    public String toString() {
	// Uses the same arithmetic as toFloat, so the default version prints as "0.0".
	return Float.toString((float)m_major + (float)m_minor/100.0f);
    }
}
