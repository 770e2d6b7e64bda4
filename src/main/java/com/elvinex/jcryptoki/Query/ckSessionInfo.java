/*
 * Holds a session's state, flags, device error code and slot number, each read through an accessor
 * method.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckSessionInfo implements Serializable {
    
  // Instance Variables -----------------------------------------------------
  private ckSessionState m_state;
  private ckSessionFlags m_flags;
  private int m_deviceError;
  private int m_slotID;
  
  
  // Constructors -----------------------------------------------------------
  public ckSessionInfo() { 
    // The state starts at 0, which equals CKS_RO_PUBLIC_SESSION, and the flags start with no bits
    // set.
    m_state = new ckSessionState();
    m_flags = new ckSessionFlags();
  }
  
    
  // Public Interface -------------------------------------------------------
  public int deviceError() { return m_deviceError; }
    
  /**
   * Returns the held object itself, so a caller who calls set on it changes this info's flags.
   */
  public ckSessionFlags flags() { 
    return m_flags; 
  }
    
  public int slotID() { return m_slotID; }
    
  public ckSessionState state() {
    return m_state;
  }
  
}
