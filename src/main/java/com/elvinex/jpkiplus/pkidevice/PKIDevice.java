package com.elvinex.jpkiplus.pkidevice;

import java.security.Provider;

/**
* A Device is the main implementation of the 'token'. It supports data and key
* providers as optional parts of the overall structure. The only data is:
*<BR>a GUID which describes the type of PKIDevice.<BR>an implementation
*version<BR>a name and description<BR>an indicator as to whether it
*has been initialised.<BR>
*<BR>A PKIDevice is *NOT* a thread-safe class. You should protect domains
* of privelidged code with synchronized(PKIDevice).
*
*@see PKIDeviceID
*@see DataProvider
*@see KeyProvider
*/
public interface PKIDevice {

  /*
  * Op Types for prepareForOperation
  */
  /** Use to signify the use of a private key */
  public static final int EPrivateKeyOp = 0;
  /** Use to signify the use of a public key */
  public static final int EPublicKeyOp = 1;
  /** Use to signify the creation/use of a session key */
  public static final int ESessionKeyOp = 2;
  /** Use to signify protected storage */
  public static final int ProtectedStorageOp = 3;
  /** Use to signify unprotected storage */
  public static final int ClearStorageOp = 4;

  /* Checking opperations */

  /**
  * Check for if a private key is available as
  * described in checkStatusForOperation
  */
  public static final int PRIVATE_KEY_OPERATION = 0;

  /**
  * Check for if a public key is available as
  * described in checkStatusForOperation
  */
  public static final int PUBLIC_KEY_OPERATION = 1;

  /**
  * Check for if a secret key is available as
  * described in checkStatusForOperation
  */
  public static final int SECRET_KEY_OPERATION = 2;

  /**
  * Check for if protected storage is available as
  * described in checkStatusForOperation
  */
  public static final int PROTECTED_STORAGE_OPERATION = 3;

  /**
  * Check if a wipe operation is possible as
  * described in checkStatusForOperation
  */
  public static final int WIPE_STORAGE_OPERATION = 4;

  /**
  * Check is sync operation is possible as
  * described in checkStatusForOperation
  */
  public static final int SYNC_OPERATION = 5;

  /* Return values */

  /**
  * Requested operation is ready
  */
  public static final int OPERATION_READY = 0;

  /**
  * The Device is not initialized
  */
  public static final int OPERATION_DEVICE_NOT_INITIALIZED = 1;

  /**
  * The Device does not have enough permissions to support
  * requested operation
  */
  public static final int OPERATION_INSUFFICIENT_PRIVILIGES = 2;

  /**
  * The Device does not support requested operation
  */
  public static final int OPERATION_UNAVAILABLE = 3;

  /**
  * This method is invoked to initialise the Device. This may involve a
  * GUI interface which is why parent must be supplied
  *
  *@param password the password required to initialise the Device.
  *@param parent the invoking object required to interface
  *with the device requests for action or extra data
  *@exception PKIDeviceException If the device could not initialise
  *@see PKIDeviceCallback
  */
  public void initialiseDevice(String password, PKIDeviceCallback parent)
    throws PKIDeviceException;


  /**
  * This method is invoked to Wipe the Device. This may involve a
  * GUI interface which is why parent must be supplied
  *
  *@param password the password required to wipe the Device.
  *@param parent the invoking object required to interface
  * with the device requests for action or extra data
  *@exception PKIDeviceException If the device could not be wiped
  *@see PKIDeviceCallback
  */
  public void wipeDevice(String password, PKIDeviceCallback parent)
    throws PKIDeviceException;


  /**
  * This method is invoked to initialise a Device instance.
  * This may involve a
  * GUI interface which is why parent must be supplied
  *
  *@exception PKIDeviceException If the device was not ready
  * to have this done
  *@param deviceInstanceID the identity of the instance
  *@param parent the invoking object required to interface
  * with the device requests for action or extra data
  *@see PKIDeviceCallback
  */
  public void initInstance(PKIDeviceID deviceInstanceID ,
                  PKIDeviceCallback parent)
    throws PKIDeviceException;


  /**
  * This method is invoked to close a Device instance.
  * This may involve a GUI interface which is why parent must be supplied
  *
  *@exception PKIDeviceException If the device was not ready to
  * have this done or could not be closed
  *@param parent the invoking object required to interface
  * with the device requests for action or extra data
  *@see PKIDeviceCallback
  */
  public void closeInstance(PKIDeviceCallback parent) throws PKIDeviceException;


  /**
  * This method is hard code to inform other objects on its
  * identity and the data holding capacity available to them
  *
  *@return the GUID used to define the class
  */
  public String deviceClassID();


  /**
  * This method supplies the information held about the Instance
  *
  *@return the instance data held about the object
  */
  public PKIDeviceID deviceInstanceID();


  /**
  * This method returns the implementation version
  *
  *@return the version held about the object
  */
  public long deviceImplVersion();


  /**
  * A basic inquiry as to the name of this class
  *
  *@return name of the class
  */
  public String deviceName();


  /**
  * A basic inquiry as to the description of this class
  *
  *@return desc of the class
  */
  public String deviceDescription();


  /**
  * This method returns an indicator as to whether this device is
  * currently initalised as required. This may be used by a device manager
  * to indicate that a 'wipe' of a device is necessary before it can be used
  *
  *@return a boolean indication as to whether it is initialised
  */
  public boolean isInitialized();


  /**
  * This method is invoked to have the device sync to the internal
  * datastore of the device.
  * This may involve a GUI interface which is why parent must be supplied
  *
  *@exception PKIDeviceException if the device could not sync properly
  *@return A boolean indication as to whether the device did not execute
  * any operation or did perform a sync
  *@param parent the invoking object required
  * to interface with the device requests for action or extra data
  *@see PKIDeviceCallback
  */
  public boolean sync(PKIDeviceCallback parent) throws PKIDeviceException;


  /**
  * This method ensures that any action required to commence an operation of
  * type - op - occurs *before* operation is invoked. This may involve a GUI
  * interface which is why parent must be supplied.
  *
  *@param op the operation ensure readiness for.
  *@param parent the invoking object required to interface
  * with the device requests for action or extra data
  *@return an int number as to the action required as defined by the
  * OPERATION_* constants. 0 denotes a ready operation
  *@see PKIDeviceCallback
  */
  public int prepareForOperation(int op,PKIDeviceCallback parent);


  /**
  * This method is invoked to perform a check to see if a specified operation
  * is readily available with the device. It does not place any specific
  * require on the outcome of this operation, ie possible actions are not
  *identified
  *
  *@param op the operation ensure readiness for.
  *@param parent the invoking object required to interface
  * with the device requests for action or extra data
  *@return an boolean as to if the request is ready
  *@see PKIDeviceCallback
  */
  public boolean checkStatusForOperation(int op, PKIDeviceCallback parent);


  /**
  * This method returns if the device has a Data storage providing mechanism
  *
  *@return a boolean indication if it is supported
  */
  public boolean hasDataProvider();


  /**
  * This method returns a boolean indication as to whether a
  * device supports a KeyProvider
  *
  *@return a boolean indication if it is supported
  */
  public boolean hasKeyProvider();


  /**
  * This method returns a boolean indication as to whether a
  * device supports a CryptoProvider (that all crypto operations must be
  * performed on)
  *
  *@return a boolean indication if it is supported
  */
  public boolean hasCryptoProvider();


  /**
  * This method returns a reference to any DataProviding capacity supported
  * by the Device. If the method returns null, you must call hasDataProvider()
  * to see if a Data provider is absent or is a temporary state
  *
  *@return the dataProvider held by the device or null is not supported
  */
  public DataProvider getDataProvider();


  /**
  * This method returns a reference to any KeyProviding capacity supported
  * by the Device. If the method returns null, you must call hasKeyProvider()
  * to see if a Key provider is absent or is a temporary state
  *
  *@return a KeyProvider held by the device or null is not supported
  */
  public KeyProvider getKeyProvider();


  /**
  * This method returns a reference to any CryptoProviding capacity supported
  * by the Device. If the method returns null, you must call hasCryptoProvider()
  * to see if a Crypto provider is absent or is a temporary state
  *
  *@return a Crypto provider held by the device or null is not supported
  */
  public Provider getCryptoProvider();

}
