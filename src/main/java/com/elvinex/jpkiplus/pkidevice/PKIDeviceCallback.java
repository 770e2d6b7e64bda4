package com.elvinex.jpkiplus.pkidevice;

import java.util.Vector;

/**
* This interface is used to receive all callbacks from PKIDevices.
* PKIDevices will use this interface to do all necessary interaction with the
* user to fulfill their initialisation, operation and termination roles
* Any method with a parent object parameter will be called back to allow
* this to implement this interface.
*/
public interface PKIDeviceCallback {

  //STRING STUFF

  /**
  * Used to get passphrase information for a SO account
  */
  public static final int STRING_PROVIDE_SO_PIN_PASS = 0;

/**
  * Used to get passphrase information for a SO account
  */
  public static final int STRING_PROVIDE_SO_PASSWORD = 0;

  /**
  * Used to get passphrase information for a USER account
  */
  public static final int STRING_PROVIDE_PIN_PASS = 1;

  /**
  * Used to get passphrase information for a USER account
  */
  public static final int STRING_PROVIDE_USER_PASSWORD = 1;

  /**
  * Used to get passphrase information for a new user password when
  * updating a passphrase.
  */
  public static final int STRING_PROVIDE_NEW_USER_PASSWORD = 11;

  /**
  * Used to get passphrase information for a new so password when
  * updating a passphrase.
  */
  public static final int STRING_PROVIDE_NEW_SO_PASSWORD = 12;

  /**
  * Used to get token label
  */
  public static final int STRING_PROVIDE_TOKEN_LABEL = 2;

  /**
  * Used to get name of deviceDomain
  */
  public static final int STRING_PROVIDE_TOKEN_DOMAIN = 3;

  /**
  * Used to get dll path for PKCS11/SoftCrypto devices
  */
  public static final int STRING_PROVIDE_TOKEN_DLL_PATH = 4;

  /**
  * Used to get a fully qualified path
  */
  public static final int STRING_PROVIDE_FQPATH = 5;

  //NUMBER STUFF

  /**
  * Used to get the slot on the device for this passphrase
  */
  public static final int NUM_PROVIDE_DEVICE_SLOT = 0;

  /**
  * Used to get the m in m-of-n
  */
  public static final int NUM_PROVIDE_M_FROM_MOFN = 1;

  /**
  * Used to get the n in m-of-n
  */
  public static final int NUM_PROVIDE_N_FROM_MOFN = 2;

  //'GET ME A BOOLEAN' STUFF

  /**
  * Used to ask permission to change the password
  */
  public static final int BOOL_CHANGE_PASSWORD = 0;

  /**
  * Used to ask permission to update passwords during a keystore
  * open operation.
  */
  public static final int BOOL_UPDATE_PASSWORDS = 10;

  /**
  * Used to ask permission to update the so password.
  */
  public static final int BOOL_UPDATE_SO_PASSWORD = 11;

  /**
  * Used to ask permission to update the user password.
  */
  public static final int BOOL_UPDATE_USER_PASSWORD = 12;

  /**
  * Used to ask permission to force an open even if there are errors
  */
  public static final int BOOL_IGNORE_ERRORS_ON_OPEN_DEVICE = 20;

  /**
  * Used to ask permission to upgrade the device
  */
  public static final int BOOL_UPGRADE_DEVICE = 1;

  /**
  * Used to ask permission to split a mixed key store
  */
  public static final int BOOL_SPLIT_KEYSTORE = 2;

  /**
  * Used to ask permission to downgrade the current PKCS12 encryption
  */
  public static final int BOOL_DOWNGRADE_PFX = 3;

  //BYTE ARRAY STUFF

  /**
  * Used to request a byte array to init a KeyProvider
  */
  public static final int BYTES_INIT_KEYPROVIDER = 0;

  /**
  * Used to request a byte array to update a KeyProvider (extra/diff params)
  */
  public static final int BYTES_UPDATE_KEYPROVIDER = 1;

  //STRING CHOICE STUFF

  /**
  * Used to do a string choice on the valid slots available
  */
  public static final int STRCHOICE_SLOT = 0;

  /**
  * Used to choose the strength level of a PFX keyStore
  */
  public static final int STRCHOICE_PFX_STRENGTH_LEVEL = 1;

  //WARNING STUFF

  /**
  * If a call to a deprecated method is made
  */
  public static final int WARN_DEPRECATED_METHOD = 0;

  /**
  * If the device was uninstalled
  */
  public static final int WARN_DEVICE_WAS_UNINSTALLED = 1;

  /**
  * If an exception occurred while closing the device
  */
  public static final int WARN_DEVICE_EXCEPT_ON_CLOSE = 2;

  /**
  * If an exception occurred while closing the device
  */
  public static final int WARN_DEVICE_EXCEPTION_ON_CLOSE = 2;


  /**
  * Used to pass debugging information to the callback
  */
  public static final int WARN_DEBUGGING_INFORMATION = 3;


  /**
  * A warning for expiry of keys
  */
  public static final int WARN_KEY_EXPIRY = 4;


  /**
  * Tells the callback only to generate debugging info if it is within
  * this verbosity level or higher. This is a cumulative setting
  */
  public static final int WARN_LEVEL_DEBUG = 10;


  /**
  * Tells the callback only to generate VERBOSE info if it is within
  * this verbosity level or higher. This is a cumulative setting
  */
  public static final int WARN_LEVEL_VERBOSE = 11;


  /**
  * Tells the callback only to generate INFO if it is within
  * this verbosity level or higher. This is a cumulative setting
  */
  public static final int WARN_LEVEL_INFO = 12;


  /**
  * Tells the callback only to generate ERROR info if it is within
  * this verbosity level or higher. This is a cumulative setting
  */
  public static final int WARN_LEVEL_ERROR = 13;


  /**
  * Tells the callback only to generate FAILURE if it is within
  * this verbosity level or higher. This is a cumulative setting
  */
  public static final int WARN_LEVEL_FAILURE = 14;



  /**
  * This is called back to provide a boolean from the callback
  *
  *@param pkiDevice the object instiating the call
  *@param booleanType the nature of the boolean requested
  *@param labelID a label to mark it with or to perform type with
  *@param mandatory tells whether or not the operation really needs to be shown
  *@exception PKIDeviceException If the callback does not want to proceed
  *@return the boolean answer of the callback
  */
  public boolean getBoolean(PKIDevice pkiDevice,
    int booleanType,
    String labelID, boolean mandatory) throws PKIDeviceException;


  /**
  * This is called back by each PKIDevice to get the byte data that
  * represents parameters required to initialise or update (depending on type)
  *
  *@param pkiDevice the object instiating the call
  *@param byteStrType the nature of the data requested
  *@param labelID a label to mark it with or to perform type with
  *@param mandatory tells whether or not the operation really needs to be shown
  *@exception PKIDeviceException If the callback does not want to proceed
  *@return the requested byte data
  */
  public byte[] getByteArray(PKIDevice pkiDevice,
    int byteStrType,
    String labelID, boolean mandatory) throws PKIDeviceException;


  /**
  * This is a method that identifies the files associated with a certain
  * passphrase.
  *@param pkiDevice the object initiating the call
  *@param password a String representation of the password to check for
  *@return a vector of String objects where the String objects are the names
  * of the keyStores that have the same passphrase as supplied by the string
  * password
  */
  public Vector getFilesWithPassphrase(PKIDevice pkiDevice,
    String password) throws PKIDeviceException;


  /**
  * This is called back by devices and as to a value for the type specified
  *
  *@param pkiDevice the object instiating the call
  *@param type the value to request
  *@param labelID a label to mark it with
  *@param mandatory tells whether or not the operation really needs to be shown
  *@exception PKIDeviceException if the call failed
  *@return The number that was requested
  */
  public long getNumber(PKIDevice pkiDevice,
      int type, String labelID, boolean mandatory)
    throws PKIDeviceException;


  /**
  * This method is invoked by implementors of this method to get some info
  *
  *@param pkiDevice the object instiating the call
  *@param stringType the nature of the string requested
  *@param labelID a label to mark it with or to perform type with
  *@param mandatory tells whether or not the operation really needs to be shown
  *@exception PKIDeviceException If the callback does not want to proceed
  *@return the requested string
  */
  public String getString(PKIDevice pkiDevice,
    int stringType,
    String labelID, boolean mandatory) throws PKIDeviceException;



  /**
  * This is called back by each PKIDevice if it needs assistance in reaction
  * to an entry not being found
  *
  *@param pkiDevice the object instiating the call
  *@param oldDeviceID the identity of the device that is expected
  *@param slot the slot the device got its unknown token in
  *@exception PKIDeviceException when not ready yet
  *@return true if the device was inserted, false has been cancelled
  */
  public boolean insertToken(PKIDevice pkiDevice,
    PKIDeviceID oldDeviceID, int slot) throws PKIDeviceException;


  /**
  * This is called back by each PKIDevice to get a choice of
  * slot from its instance
  *
  *@param pkiDevice the object instiating the call
  *@param number the type of string choice being made
  *@param labelID a label to mark it with
  *@param mandatory tells whether or not the operation really needs to be shown
  *@param options the list of strings to give to the choice box
  *@exception PKIDeviceException if the callback does not want to do a get
  *@return the index of the String selected. -1 if none
  */
  public int stringChoice(PKIDevice pkiDevice, int number,
    String labelID, boolean mandatory, Vector options) throws PKIDeviceException;


  /**
  * This is called back by each PKIDevice to inform the user of a warning
  * condition encountered during some point
  *
  *@param pkiDevice The PKIDevice objet informing of a warning
  *@param type the type of notification as identified in the interface
  *@param msg the msg to display to the client
  */
  public void notifyWarning(PKIDevice pkiDevice,
    int type, String msg);


  /**
  * This is called back by each PKIDevice to inform the user of a warning
  * condition encountered during some point
  *
  *@param pkiDevice The PKIDevice objet informing of a warning
  *@param type the type of notification as identified in the interface
  *@param msg the msg to display to the client
  *@param techInfo the exception behind the warning
  */
  public void notifyWarning(PKIDevice pkiDevice,
    int type, String msg, Exception techInfo);


  /**
  * A facilitating function for a client to tell a PKIDevice the byte data that
  * is supposed to fulfill the request
  *
  *@param pkiDevice the object instiating the call
  *@param byteStrType the nature of the data requested
  *@param labelID a label to mark it with or to perform type with
  *@param input the actual byte data ref to satisfy request
  */
  public void setByteArray(PKIDevice pkiDevice,
    int byteStrType,
    String labelID, byte[] input);

}
