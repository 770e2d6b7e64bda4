package com.elvinex.jpkiplus.pkidevice;

import java.math.BigInteger;

/**
* The identity of a PKIDevice instance: the GUID of its class (one of
* PKIDeviceGUIDs), a name (for a file device, the path of its file) and a
* serial number.
*
*@see PKIDeviceGUIDs
*/
public class PKIDeviceID {
  /**
   * The fields are set only in the constructor, and nothing is checked for null.
   */
  private String classID;
  private String name;
  private BigInteger serialNumber;

  /**
  * Constructs an identity
  *
  *@param classID the GUID of the device class
  *@param name the name of the instance
  *@param serialNumber the serial number of the instance
  */
  public PKIDeviceID(String classID, String name, BigInteger serialNumber) {
    this.classID = classID;
    this.name = name;
    this.serialNumber = serialNumber;
  }

  /**
  * Constructs an identity with serial number 0
  *
  *@param classID the GUID of the device class
  *@param name the name of the instance
  */
  public PKIDeviceID(String classID, String name) {
    // BigInteger.ZERO serves as the serial number of a device that has none.
    this(classID, name, BigInteger.ZERO);
  }

  public String getClassID() {
    return classID;
  }

  public String getName() {
    return name;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }
}
