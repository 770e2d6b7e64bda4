/*
 * Snapshot of one token: identifying strings, a flag object, session and PIN limits, memory
 * counts, versions and a clock string, all exposed through getters only.
 */
package com.elvinex.jcryptoki.Query;

import java.io.Serializable;

public class ckTokenInfo implements Serializable {

  // Instance Variables -----------------------------------------------------
  private String m_label;
  private String m_manufacturerID;
  private String m_model;
  private String m_serialNumber;
  private ckTokenFlags m_flags;
  private int m_maxSessionCount;
  private int m_sessionCount;
  private int m_maxRwSessionCount;
  private int m_rwSessionCount;
  private int m_maxPinLen;
  private int m_minPinLen;
  private int m_totalPublicMemory;
  private int m_freePublicMemory;
  private int m_totalPrivateMemory;
  private int m_freePrivateMemory;
  private ckVersion m_hardwareVersion = new ckVersion();
  private ckVersion m_firmwareVersion = new ckVersion();
  /**
   * Kept as text rather than as a parsed time value.
   */
  private String m_utcTime;
  
    
  // Constructors -----------------------------------------------------------
  public ckTokenInfo(){
    m_flags = new ckTokenFlags();
  }
    
    
  // Public Interface -------------------------------------------------------
  public ckVersion getFirmwareVersion() { return m_firmwareVersion; }
  
  /**
   * Returns the live flags object, so calling its set method changes this token info.
   */
  public ckTokenFlags getFlags() { return m_flags; }
  
  public int getFreePrivateMemory() { return m_freePrivateMemory; }
  
  public int getFreePublicMemory() { return m_freePublicMemory; }
  
  public ckVersion getHardwareVersion() { return m_hardwareVersion; }
  
  public String getLabel() { return m_label; }
  
  public String getManufacturerID() { return m_manufacturerID; }
  
  public int getMaxPinLen() { return m_maxPinLen; }
  
  public int getMaxRwSessionCount() { return m_maxRwSessionCount; }
  
  public int getMaxSessionCount() { return m_maxSessionCount; }
  
  public int getMinPinLen() { return m_minPinLen; }
  
  public String getModel() { return m_model; }
  
  public int getRwSessionCount() { return m_rwSessionCount; }
  
  public String getSerialNumber() { return m_serialNumber; }
  
  public int getSessionCount() { return m_sessionCount; }
  
  public int getTotalPrivateMemory() { return m_totalPrivateMemory; }
  
  public int getTotalPublicMemory() { return m_totalPublicMemory; }
  
  public String getUtcTime() { return m_utcTime; }

}
