package com.elvinex.jpkiplus.pkidevice;

import java.util.Vector;

/**
* A PKIDeviceCallback that asks no one. It answers password requests with the
* password given to usepassword, keeps the bytes a device hands back through
* setByteArray and gives them to a device that asks for bytes; every other
* question gets false, 0, the first choice or null, and warnings are printed
* to System.err.
*/
public class DefaultPKIDeviceCallback implements PKIDeviceCallback {
  /**
   * Null until usepassword is called, so password requests get null before then.
   */
  private String password = null;
  private byte[] bytes = null;

  public DefaultPKIDeviceCallback() {
  }

  /**
  * Sets the password given for the password and PIN requests
  *
  *@param password the password
  */
  public void usepassword(String password) {
    this.password = password;
  }

  /**
  * Returns the bytes last handed back by a device through setByteArray
  *
  *@return the bytes, or null
  */
  public byte[] getBytes() {
    return bytes;
  }

  public boolean getBoolean(PKIDevice pkiDevice, int booleanType,
    String labelID, boolean mandatory) throws PKIDeviceException {
    return false;
  }

  /**
   * Returns whatever setByteArray last stored, whatever the type or label asked for. Returns null
   * if nothing has been stored.
   */
  public byte[] getByteArray(PKIDevice pkiDevice, int byteStrType,
    String labelID, boolean mandatory) throws PKIDeviceException {
    return bytes;
  }

  public Vector getFilesWithPassphrase(PKIDevice pkiDevice, String password)
    throws PKIDeviceException {
    // This is always an empty Vector, never null.
    return new Vector();
  }

  public long getNumber(PKIDevice pkiDevice, int type, String labelID,
    boolean mandatory) throws PKIDeviceException {
    return 0;
  }

  public String getString(PKIDevice pkiDevice, int stringType,
    String labelID, boolean mandatory) throws PKIDeviceException {
    // The SO, user, new user and new SO password requests all get the same password. Every other
    // string type gets null, including the PIN and module path requests.
    switch (stringType) {
      case STRING_PROVIDE_SO_PASSWORD:
      case STRING_PROVIDE_USER_PASSWORD:
      case STRING_PROVIDE_NEW_USER_PASSWORD:
      case STRING_PROVIDE_NEW_SO_PASSWORD:
        return password;
      default:
        return null;
    }
  }

  public boolean insertToken(PKIDevice pkiDevice, PKIDeviceID oldDeviceID,
    int slot) throws PKIDeviceException {
    return false;
  }

  public int stringChoice(PKIDevice pkiDevice, int number, String labelID,
    boolean mandatory, Vector options) throws PKIDeviceException {
    // Index 0, the first option.
    return 0;
  }

  public void notifyWarning(PKIDevice pkiDevice, int type, String msg) {
    System.err.println("[" + type + "] " + msg);
  }

  public void notifyWarning(PKIDevice pkiDevice, int type, String msg,
    Exception techInfo) {
    // The exception is printed through its toString.
    System.err.println("[" + type + "] " + msg + ": " + techInfo);
  }

  public void setByteArray(PKIDevice pkiDevice, int byteStrType,
    String labelID, byte[] input) {
    bytes = input;
  }
}
