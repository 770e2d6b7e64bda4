/*
 * Read-only snapshot of library-level information: two versions, a manufacturer ID, a description
 * and a raw flag word.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckInfo implements Serializable {
    
    // Instance Variables -----------------------------------------------------
    private ckVersion m_version = new ckVersion();
    private String m_manufacturerID = "";
    private int m_flags = 0;
    private String m_libraryDescription = "";
    private ckVersion m_libraryVersion = new ckVersion(); 
    
    // Public Interface -------------------------------------------------------
    public ckVersion getCryptokiVersion() { return m_version; }
    /**
     * Returns the raw int rather than a ckFlags wrapper.
     */
    public int getFlags() { return m_flags; }
    public String getLibraryDescription() { return m_libraryDescription; }
    public ckVersion getLibraryVersion() { return m_libraryVersion; }
    public String getManufacturerID() { return m_manufacturerID; }
}
