/*
 * Snapshot of one slot: its description, manufacturer ID, flags, and hardware and firmware
 * versions.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckSlotInfo implements Serializable {
    
    // Instance Variables -----------------------------------------------------
    private String m_slotDescription;
    private String m_manufacturerID;
    private ckSlotFlags m_flags;
    private ckVersion m_hardwareVersion = new ckVersion();
    private ckVersion m_firmwareVersion = new ckVersion();

    
    // Constructors -----------------------------------------------------------
    public ckSlotInfo(){
	m_flags = new ckSlotFlags();
    }

    
    // Public Interface -------------------------------------------------------
    public ckVersion getFirmwareVersion() { 
	return m_firmwareVersion; 
    }
    
    /**
     * Returns the held flags object, so changes made through its set method show up here.
     */
    public ckSlotFlags getFlags() { 
	return m_flags; 
    }
    
    public ckVersion getHardwareVersion() { 
	return m_hardwareVersion; 
    }
    
    public String getManufacturerID() { 
	return m_manufacturerID; 
    }
    
    public String getSlotDescription() { 
	return m_slotDescription; 
    }
}
