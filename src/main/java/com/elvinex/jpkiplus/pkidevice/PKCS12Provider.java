package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.BrowserPFX;
import com.elvinex.jpkiplus.pkcs12.PFX;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.KeyBag;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* PKCS12 implementation of the KeyProvider and DataProvider interfaces
* for PKCS#12 files and keyStore files can be stored , removed or retrieved
* from their protection by a passphrase
*
*@see com.elvinex.jpkiplus.pkcs12.PFX
*@see com.elvinex.jcrypto.utils.Buffer
*/
class PKCS12Provider implements KeyProvider, DataProvider {
  //The PKIDevice that initiated the construction of this provider
  private PKIDevice device = null;
  //The PFX File this provider holds information on
  private PFX pfx = null;
  //The filename of the file this provider represents
  private String fileName = null;
  //The passphrase that protects the pfx file
  private Buffer passphrase = null;

  /**
   * Starts with an empty PFX and no passphrase, so passphrase stays null until openFile supplies
   * one.
   */
  public PKCS12Provider(PKIDevice device) {
    this.device = device;
    pfx = new PFX();
  }

/**
* Constructs a PFX file with the corresponding passphrase
*@param passphrase a String representation of the passphrase used to protect the
* file.
*/
  public PKCS12Provider(PKIDevice device,
    String passphrase) {
    // If the Buffer cannot be built from the string, the exception is swallowed and pfx stays
    // null, so every later call that checks pfx reports "PFX is null".
    this.device = device;
    try {
      this.passphrase = new Buffer(passphrase);
      pfx = new PFX(this.passphrase);
    }
    catch (BufferException b) {}
  }

/**
* Add certificate chain to a stored private key.
*
*@param privKey The private key to add the chain for.
*@param chain The certificate chain to store with private key.
*
*@exception PKIProviderException if there are problems with the data
* provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#addCertChainAndKey(com.elvinex.jpkiplus.pkcs7.CertificateChain, PrivateKey, Buffer, String, byte[]) addCertChainAndKey
*/
  public void addCertChainToKey(PrivateKey privKey, CertificateChain chain)
    throws PKIProviderException {
    if((pfx != null) && (privKey != null)) {
      try {
        // Check if there is already a cert chain associated with key
        if(pfx.getCertificate(privKey) != null) {
          // Only one chain per key is allowed
          throw new PKIProviderException("PKCS12Provider::addCertChainToKey() "
            +"- A cert chain already exists for that key. PKCS12 "
            +"KeyProvider only supports 1 per key");
        }
        // A Certificate must be stored in a SafeBag.
        // Find the friendlyName or localKeyID that identifies the key for
        // later referencing
        SafeBag[] sb = pfx.getSafeBags();
        // Only KeyBag entries are examined; the first bag whose decrypted key equals privKey is
        // rewritten and the loop stops, so at most one key gets the chain.
        for(int i = 0; i < sb.length; i++) {
          if(sb[i] instanceof KeyBag) {
            String friendlyName = sb[i].getFriendlyName();
            byte[] localKeyID = sb[i].getLocalKeyID();
            PrivateKey key = null;
            // The bag's own key is compared, so keys that share a friendlyName (such as
            // "None Supplied") or carry neither identifier are told apart; a bag that does not
            // decrypt leaves key null and can never match.
            try {
              key = ((KeyBag)sb[i]).getKey(
                (passphrase instanceof Buffer) ? passphrase : null);
            }
            catch(Exception e) {}
            // privKey is known to be non-null here, so equals is called on it rather than on key,
            // which may be null.
            if(privKey.equals(key)) {
              // The key is removed and re-added together with the chain, keeping the same
              // friendlyName and localKeyID so later lookups by either identifier still find it.
              pfx.removePrivateKey(privKey);
              pfx.addCertChainAndKey(chain, privKey,
                (passphrase instanceof Buffer) ? passphrase : null,
                friendlyName, localKeyID);
              break;
            }
          }
        }
      }
      catch(PKIProviderException p) {
        // Rethrown unchanged so the "chain already exists" message is not wrapped in a second
        // exception.
        throw p;
      }
      catch(Exception e) {
        throw new PKIProviderException("PKCS12Provider::addCertChainToKey()", e);
      }
    }
    else {
      throw new PKIProviderException("PKCS12Provider::addCertChainToKey() "
        +"- PFX or PrivateKey is null.");
    }
  }

/**
* Add private key to a PKCS#12 datastore with no friendly name
*
*@param key A PrivateKey to be stored in datastore.
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#addPrivateKey(PrivateKey, String, byte[]) addPrivateKey
*/
  public void addPrivateKey(PrivateKey key)
    throws PKIProviderException {
    // The label "None Supplied" is stored as a real friendly name, so several keys added this way
    // share the same name.
    addPrivateKey(key, "None Supplied", null);
  }

/**
* Add private key to a PKCS#12 datastore
*
*@param key A PrivateKey to be stored in datastore.
*@param friendlyName An identifier for this Private Key
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#addPrivateKey(PrivateKey, String, byte[]) addPrivateKey
*/
  public void addPrivateKey(PrivateKey key, String friendlyName)
    throws PKIProviderException {
    addPrivateKey(key, friendlyName, null);
  }

/**
* Add private key to a PKCS#12 datastore
*
*@param key A PrivateKey to be stored in datastore.
*@param friendlyName An identifier for this Private Key
*@param localKeyID An identifier calculated from the publicKey for this
* key
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#addPrivateKey(PrivateKey, String, byte[])
* addPrivateKey
*/
  public void addPrivateKey(PrivateKey key, String friendlyName,
    byte[] localKeyID) throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::addPrivateKey() - PFX is null.");
    }
    try {
      pfx.addPrivateKey(key, friendlyName, localKeyID);
    }
    catch(Exception e) {
      throw new PKIProviderException("addPrivateKey()", e);
    }
  }

/**
* Add private key to a PKCS#12 datastore
*
*@param key A PrivateKey to be stored in datastore.
*@param localKeyID An identifier calculated from the publicKey for this
* key
*@exception PKIProviderException certain types of error (check exception)
*@see com.elvinex.jpkiplus.pkcs12.PFX#addPrivateKey(PrivateKey, String, byte[]) addPrivateKey
*/
  public void addPrivateKey(PrivateKey key, byte[] localKeyID)
    throws PKIProviderException {
    addPrivateKey(key, "None Supplied", localKeyID);
  }

/**
* Returns a Vector object that contains the datatypes
* which this provider can process
*
*@return the Vector containing the available DataTypes
*/
  public Vector availableDataTypes() {
    Vector vec = new Vector();
    vec.addElement(DataProviderTypes.Anonymous);
    vec.addElement(DataProviderTypes.TrustPoint);
    vec.addElement(DataProviderTypes.MisTrustPoint);
    return vec;
  }

/**
* Closes this file and makes this provider available to open onthis subject
* again
*
*@param updatePassPhrase A boolean to indicate if the password
* should be updated or not
*@param newPassPhrase The proposed new passPhrase to close the file with
*@exception PKIDeviceException if the file cannot be saved with the new passphrase
* due to an incorrect passphrase being provided
*@exception IOException if the file could not be saved.
*/
  public void closeFile(boolean updatePassPhrase,
    Buffer newPassPhrase) throws
    PKIDeviceException, IOException {
    // The "default" encoding writes the plain PFX encoding rather than a browser format.
    closeFile(updatePassPhrase, "default",
      newPassPhrase);
  }

/*
* Overloaded method which closes this file and makes this provider
* available to open on this subject again
*
*@param updatePassPhrase A boolean to indicate if the password
* should be updated or not
*@param encodingType Allows files to be saved in other outputs
* ("default", "communicator" or "ie").
*@param newPassPhrase The proposed new passPhrase to close the file with
*/
  public void closeFile(boolean updatePassPhrase, String encodingType,
    Buffer newPassPhrase) throws
    PKIDeviceException, IOException {
    /*Attempt to close the file. If problems occur the file is
    still open so a retry can occur*/
    if((pfx != null) && (fileName != null)) {
      // Both branches record the current passphrase as the old one so the encoder can decrypt
      // existing contents; only an update also sets the new one.
      if (updatePassPhrase) {
        pfx.setOldPassPhrase(passphrase);
        pfx.setPassPhrase(newPassPhrase);
      }
      else {
        pfx.setOldPassPhrase(passphrase);
      }
      try {
        // A null encodingType is treated as "default"; an encoding name that matches none of the
        // three cases writes nothing, yet pfx is still cleared below.
        if((encodingType == null) || encodingType
          .equalsIgnoreCase("default")) {
          Utils.saveMessage(pfx.getEncoded(), fileName);
        }
        else if(encodingType
          .equalsIgnoreCase("communicator")) {
          BrowserPFX bPFX = new BrowserPFX
            (encodingType);
          // The browser formats are built with newPassPhrase even when updatePassPhrase is false.
          bPFX.fromPFX(pfx, newPassPhrase);
          Utils.saveMessage(bPFX.getEncoded(),
            fileName);
        }
        else if(encodingType.equalsIgnoreCase("ie")) {
          BrowserPFX bPFX = new BrowserPFX
            (encodingType);
          bPFX.fromPFX(pfx, newPassPhrase);
          Utils.saveMessage(bPFX.getEncoded(),
            fileName);
        }
      }
      catch(IOException ioe) {
        // IOException is rethrown as is, and the early exit skips the pfx reset, so the file stays
        // open and closeFile can be retried.
        throw ioe;
      }
      catch(Exception e) {
        throw new PKIDeviceException
          ("PKCS12Provider::closeFile()", e);
      }
      // Clearing pfx only after a successful save is what marks the provider as closed; later
      // calls then see "PFX is null".
      pfx = null;
    }
  }

/**
* Export a key to an external file.
*
*@param key A private key to be exported to file.
*@param passPhrase A PassPhrase to protect the exported key.
*@returns the exportedKeyFile contents, returned as a byte array
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#PFX Constructor for PFX
*@see com.elvinex.jpkiplus.pkcs12.PFX#addPrivateKey addPrivateKey to newly
* constructed pfx
*/
  public byte[] exportKeyToPKCS12(PrivateKey key,
    Buffer passPhrase) throws PKIProviderException {
    try {
      PFX newPFX = new PFX(passPhrase);
      // The export reuses passPhrase both for the container and for the key itself, and adds no
      // friendly name or localKeyID.
      newPFX.addPrivateKey(key, passPhrase, null, null);
      return newPFX.getEncoded();
    }
    catch(Exception e) {
      throw new PKIProviderException("PKCS12Provider::exportKeyToPKCS12()", e);
    }
  }

/**
* Reveals a set of objects which are of a specific type (subsequently defined
* by the oid param)
*
*@param oid the type of objects requested
*@returns an array of friendly name Strings which map to the objects
*/
  public String[] findObjects(ASN1ObjectIdentifier oid) {
    // pfx is not checked for null here, so calling this after closeFile fails with a
    // NullPointerException.
    Vector safeBagVec = pfx.getSecretBags(oid);
    Vector returnVec = new Vector(safeBagVec.size());
    for(int i = 0; i < safeBagVec.size(); i++) {
      SafeBag tempBag = (SafeBag)safeBagVec.elementAt(i);
      String tempStr = tempBag.getFriendlyName();
      // Duplicate friendly names are collapsed, so two bags named "a" yield one entry. A bag
      // without a name can add a single null entry.
      if(!returnVec.contains(tempStr)) {
        returnVec.addElement(tempStr);
      }
    }
    String [] retString = new String[returnVec.size()];
    returnVec.copyInto(retString);
    return retString;
  }

/**
* Get a certificate chain for a private key
*
*@param key A java.security.Key.
*@param cert A certificate (not used).
*@exception PKIProviderException if there are problems with this provider
*@return (CertificateChain) the stored certificate chain for the corresponding private key.
*@see com.elvinex.jpkiplus.pkcs12.PFX#getCertificateChain(PrivateKey) getCertificateChain(PrivateKey)
*/
  public CertificateChain getCertChainForCert(PrivateKey key,
    X509Certificate cert) throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException("PKCS12Provider::"
        +"getCertChainForCert() - PFX is null.");
    }
    try {
      return pfx.getCertificateChain(key);
    }
    catch(Exception e) {
      throw new PKIProviderException("PKCS12Provider::getCertChainForCert()", e);
    }
  }

/**
* Get a certificate chain for a private key
*
*@param privKey A PrivateKey for which we want the certificate chain.
*@exception PKIProviderException if there are problems with this provider
*@return (Vector) the certificate chains stored in this datastore that have
* X509Certificate's with a public key corresponding to the key specified
*@see com.elvinex.jpkiplus.pkcs12.PFX#getCertificateChain(PrivateKey) getCertificateChain(PrivateKey)
*/
  public Vector getCertChains(PrivateKey privKey)
    throws PKIProviderException {
    Vector certChains = new Vector();
    try {
      CertificateChain tempChain =
        pfx.getCertificateChain(privKey);
      // A missing chain and a chain with zero certificates both give an empty Vector, so callers
      // only need to check size.
      if((tempChain != null) && ((tempChain
        .getCertificates()).length > 0)) {
        certChains.addElement(tempChain);
      }
      return certChains;
    }
    catch(Exception e) {
      throw new PKIProviderException("PKCS12Provider::getCertChains()", e);
    }
  }

/**
* Get a certificate based on key usage.
*
*@param ku The key usage that SELECTS the best certificate, e.g. for
*encryption an associated key must have keyEncipherment.
*@param callback The implementation of the KeyProviderCallback.
*@exception PKIProviderException if there are problems with this provider
*@return (X509Certificate) the best certificate or null.
*/
  public X509Certificate getCertificate(KeyUsage ku,
    KeyProviderCallback callback) throws
    PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::getCertificate() - PFX is null.");
    }
    try {
      Vector selectedCerts = PKIDeviceUtils.getSelectedCerts(pfx.getCertificates(), ku, this);
      // For zero matches null is returned and for one match that match is used; for several, the
      // choice goes to the callback, and null is returned when there is no callback.
      if (selectedCerts.size() == 0) {
        return null;
      }
      else if (selectedCerts.size() == 1) {
        return (JCRYPTO_X509Certificate)((KeyProviderCallback.CertKeyPair)
          selectedCerts.elementAt(0)).cert;
      }
      else {
        if(callback == null) {
          return null; //No callback to choose between several certificates
        }
        return (JCRYPTO_X509Certificate)callback.chooseCertificate
          (selectedCerts);
      }
    }
    catch(Exception e) {
      throw new PKIProviderException("PKCS12Provider::getCertificate()", e);
    }
  }

/**
* Get a certificate corresponding to a private key.
*
*@param key A private key.
*@param callback The implementation of the KeyProviderCallback.
*@exception PKIProviderException if there are problems with this provider
*@return (X509Certificate) the corresponding public key certificate.
*@see com.elvinex.jpkiplus.pkcs12.PFX#getCertificate(PrivateKey) getCertificate
*/
  public X509Certificate getCertificateForKey(PrivateKey key,
    KeyProviderCallback callback) throws
    PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException("PKCS12Provider::"
        +"getCertificateForKey() - PFX is null.");
    }
    try {
      return pfx.getCertificate(key);
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::getCertificateForKey()", e);
    }
  }

/**
* Get the encoded form of this file
*
*@param byteArray Receives the encoded form of this file.
*@param updatePassPhrase A boolean to indicate if the password
* should be updated or not
*@param encodingType The output format ("default", "communicator" or "ie").
*@param newPassPhrase The pass-phrase to protect the file with.
*@exception PKIDeviceException If the file cannot be encoded properly.
*/
  public void getEncoded(ByteArray byteArray,
    boolean updatePassPhrase, String encodingType,
    Buffer newPassPhrase) throws PKIDeviceException {
    if(pfx != null) {
      if (updatePassPhrase) {
        pfx.setOldPassPhrase(passphrase);
        pfx.setPassPhrase(newPassPhrase);
      }
      else {
        // As in closeFile, the old passphrase is the current one when no update is
        // requested.
        pfx.setOldPassPhrase(passphrase);
      }
      // The provider treats newPassPhrase as its current passphrase only after an update
      // has been encoded.
      try {
        if((encodingType == null) || encodingType
          .equalsIgnoreCase("default")) {
          byteArray.replace(pfx.getEncoded());
        }
        else if(encodingType
          .equalsIgnoreCase("communicator")) {
          BrowserPFX bPFX = new BrowserPFX
            (encodingType);
          bPFX.fromPFX(pfx, newPassPhrase);
          byteArray.replace(bPFX.getEncoded());
        }
        else if(encodingType.equalsIgnoreCase("ie")) {
          BrowserPFX bPFX = new BrowserPFX
            (encodingType);
          bPFX.fromPFX(pfx, newPassPhrase);
          byteArray.replace(bPFX.getEncoded());
        }
        if (updatePassPhrase) {
          this.passphrase = newPassPhrase;
        }
      }
      catch(Exception e) {
        throw new PKIDeviceException
          ("PKCS12Provider::closeFile()", e);
      }
    }
    else {
      throw new PKIDeviceException
        ("PKCS12Provider::getEncoded() - PFX is null.");
    }
  }

/**
* Returns a String array of the friendlyNames of the keys held in this keyStore
*
*@return String[] An array of the friendlyNames, or null if they could not
* be retrieved
*/
  public String[] getFriendlyNames() {
    if(pfx == null) {
      return null;
    }
    try {
      return pfx.getKeyFriendlyNames();
    }
    catch(ASN1Exception a) {
      return null;
    }
  }

/**
* Total keys available in key storage.
*
*@return int total keys
*/
  public int getNumberOfKeys() {
    if(pfx == null) {
      return 0;
    }
    // An open provider with no keys returns 0, the same value as a closed one.
    return (pfx.getPrivateKeys()).length;
  }

/**
* Get a private key based on key usage.
*
*@param ku The key usage that SELECTS the best certificate, e.g. for
*encryption an associated key must have keyEncipherment.
*@param callback The implementation of the KeyProviderCallback.
*@exception PKIProviderException certain types of error (check exception)
*@return (PrivateKey) the best key or null.
*/
  public PrivateKey getPrivateKey(KeyUsage ku,
    KeyProviderCallback callback) throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::getCertificate() - PFX is null.");
    }
    try {
      Vector selectedCerts = PKIDeviceUtils.getSelectedCerts(pfx.getCertificates(), ku, this);
      if (selectedCerts.size() == 0) {
        return null;
      }
      else if (selectedCerts.size() == 1) {
        return ((KeyProviderCallback.CertKeyPair)selectedCerts
          .elementAt(0)).key;
      }
      else {
        if(callback == null) {
          return null; //No callback to choose between several keys
        }
        return callback.choosePrivateKey(selectedCerts);
      }
    }
    catch(Exception e) {
      throw new PKIProviderException
      ("PKCS12Provider::getPrivateKey()", e);
    }
  }

/**
* Retrieve a Private Key from the store based on a label.
*
*@param label Label for private key, set in call to addPrivateKey.
*@returns The PrivateKey.
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#getPrivateKey(String) getPrivateKey
*/
  public PrivateKey getPrivateKey(String label)
    throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKey() - PFX is null.");
    }
    try {
      return pfx.getPrivateKey(label);
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKey()", e);
    }
  }

  /**
  * Retrieve a Private Key from the store based on a local key identity.
  *
  *@param localKeyID Local Key Identity for private key,
  * set in call to addPrivateKey.
  *@returns The PrivateKey.
  *@exception PKIProviderException if there are problems with this provider
  *@see com.elvinex.jpkiplus.pkcs12.PFX#getPrivateKey(byte[]) getPrivateKey
  */
  public PrivateKey getPrivateKey(byte[] localKeyID)
    throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKey() - PFX is null.");
    }
    try {
      return pfx.getPrivateKey(localKeyID);
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKey()", e);
    }
  }

/**
* Get a private key corresponding to a certificate.
*
*@param cert A certificate.
*@exception PKIProviderException if there are problems with this provider
*@return (PrivateKey) the corresponding private key.
*@see com.elvinex.jpkiplus.pkcs12.PFX#getPrivateKey(JCRYPTO_X509Certificate) getPrivateKey
*/
  public PrivateKey getPrivateKeyForCert(X509Certificate cert)
    throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKeyForCert() - PFX is null.");
    }
    try {
      // The cast throws ClassCastException for any other X509Certificate type; it is wrapped as a
      // PKIProviderException below.
      return pfx.getPrivateKey((JCRYPTO_X509Certificate)cert);
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::getPrivateKeyForCert()", e);
    }
  }

/**
* Retrieve all keys from key storage.
*
*@exception PKIProviderException certain types of error (check exception)
*@return (Vector containing PrivateKeys) all keys in key storage.
*@see com.elvinex.jpkiplus.pkcs12.PFX#getPrivateKeys getPrivateKeys
*/
  public Vector getPrivateKeys() throws PKIProviderException {
    if(pfx == null) {
      throw new PKIProviderException("PKCS12Provider::"
        +"getCertChainForCert() - PFX is null.");
    }
    Vector retVec = new Vector();
    PrivateKey[] tempArray = pfx.getPrivateKeys();
    for(int i = 0; i < tempArray.length; i++) {
      retVec.addElement(tempArray[i]);
    }
    return retVec;
  }

/**
* Import a key from and external file.
*
*@param encoding The PKCS#12 encoded data holding the key
*@param passPhrase The PassPhrase protecting the encoded data.
*@returns the Imported PrivateKey
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#PFX Constructor for PFX
*/
  public PrivateKey importKeyFromPKCS12(byte[] encoding,
    Buffer passPhrase) throws PKIProviderException {
    try {
      PFX newPFX = new PFX(passPhrase, encoding);
      return newPFX.getPrivateKey();
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::exportKeyToPKCS12()", e);
    }
  }

/**
* Allows a check for a specific type of object to determine
* if it exists with the data provider.
*
*@param oid the type of object
*@param id the name or identifier of the object
*@returns true if the objectId exists in the specific type of
* object listed by oid
*/
  public boolean objectExists(ASN1ObjectIdentifier oid, String id)
    throws PKIProviderException {
    try {
      return (pfx.getSecretBag(oid, id) != null);
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::objectExists()", e);
    }
  }

/**
* Open a file in this provider and associate it with the provider
*
*@param fileName a String representation of the fileName of
*the file that contains the PFX data
*@param passphrase a String representation of the passphrase
* used to protect the file.
*@return true if the PKCS#12 Provider succesfully opened the file.
*@throws PKIDeviceException if anything went wrong
*/
  public boolean openFile(String fileName, String passphrase)
    throws PKIDeviceException {
    // fileName is set before loading, so a later closeFile writes to this path even if the file
    // did not exist yet.
    this.fileName = new String(fileName);
    try {
      // A file that can be read but fails to parse or decrypt throws PKIDeviceException from the
      // byte[] overload and is not replaced by an empty store.
      return openFile(Utils.loadMessage(this.fileName),
        passphrase);
    }
    catch(IOException i) {
      if(new File(this.fileName).exists()) {
        throw new PKIDeviceException
          ("PKCS12Provider::openFile()", i);
      }
    }
    // The file does not exist: start with an empty PFX instead
    try {
      // Reaching here means there is no file yet; the provider then holds a new, empty PFX under
      // this passphrase and reports success.
      this.passphrase = new Buffer(passphrase);
      pfx = new PFX(this.passphrase);
      return true;
    }
    catch(BufferException b) {
      throw new PKIDeviceException
        ("PKCS12Provider::openFile()", b);
    }
  }

/**
* Open a file in this provider and associate it with the provider
*
*@param encoding a byte representation of the file that contains the PFX data
*@param passphrase a String representation of the passphrase
* used to protect the file.
*@return true if the PKCS#12 Provider succesfully opened the file.
*@throws PKIDeviceException if anything went wrong
*/
  public boolean openFile(byte[] encoding, String passphrase)
    throws PKIDeviceException {
    try {
      this.passphrase = new Buffer(passphrase);
    }
    catch(BufferException b) {
      throw new PKIDeviceException
        ("PKCS12Provider::openFile()", b);
    }
    try {
      pfx = new PFX(this.passphrase, encoding);
      return true;
    }
    catch(Exception e) {
      throw new PKIDeviceException
        ("PKCS12Provider::openFile()", e);
    }
  }

/**
* Retrieves the parent pkiDevice for this provider
*
*@return the pKIDevice which created this provider
*/
  public PKIDevice parentDevice() {
    return device;
  }

/**
* Deletes all entries in this key store
*/
  public void removeAll() {
    // The current passphrase is kept, so a cleared store is saved with the same protection.
    pfx = new PFX(passphrase);
  }

/**
* Remove a certificate chain from a private key.
*
*@param privKey The private key to remove the chain for.
*@param chain The CertificateChain to remove.
*@exception PKIProviderException if there are problems with this provider
*@see com.elvinex.jpkiplus.pkcs12.PFX#removeCert(JCRYPTO_X509Certificate) removeCert
*/
  public void removeCertChainFromKey(PrivateKey privKey,
    CertificateChain chain) throws PKIProviderException {
    try {
      JCRYPTO_X509Certificate[] certArray = chain.getCertificates();
      for(int i = 0; i < certArray.length; i++) {
        // Each certificate in the chain is removed from the store as a whole, so a certificate
        // shared with another key's chain is removed from that chain too.
        pfx.removeCert(certArray[i]);
      }
    }
    catch(Exception e) {
      throw new PKIProviderException
        ("PKCS12Provider::removeCertChainFromKey()", e);
    }
  }

/**
* Method removes object from this storage provider
*
*@param oid the object identifier defining the type of the object
*@param id the id of the object in question
*@exception PKIProviderException If the object could not be removed
*/
  public void removeObject(ASN1ObjectIdentifier oid, String id)
    throws PKIProviderException {
    try {
      pfx.removeSecret(oid, id);
    }
    catch(Exception e) {
      throw new PKIProviderException
      ("PKCS12Provider::removeObject()", e);
    }
  }

/**
* Remove a Private Key.
*
*@param key A PrivateKey.
*@exception PKIProviderException certain types of error (check exception)
*@see com.elvinex.jpkiplus.pkcs12.PFX#removePrivateKey(PrivateKey) removePrivateKey
*/
  public void removePrivateKey(PrivateKey key)
    throws PKIProviderException {
    // Unlike the other key methods, there is no null check on pfx and no exception wrapping here.
    pfx.removePrivateKey(key);
  }

/**
* Returns a byte array of the object associated with the oid/id
*
*@param oid the object identifier defining the type of the object
*@param id the id of the object in question
*@exception PKIProviderException If the object could not be retrieved
*/
  public byte[] retrieveObject(ASN1ObjectIdentifier oid, String id)
    throws PKIProviderException {
    try {
      return pfx.getSecretData(oid, id);
    }
    catch(Exception e) {
      throw new PKIProviderException
      ("PKCS12Provider::retrieveObject()", e);
    }
  }

/**
* Stores an arbritrary data object to key storage.
*
*@param oid the type of object
*@param id A unique identifier for the arbritrary data object.
*@param data The byte[] that holds the whole content of the
* arbritrary data object.
*@exception PKIProviderException certain types of error (check exception)
*/
  public void storeObject(ASN1ObjectIdentifier oid,
    String id, byte[] data) throws PKIProviderException {
    try {
      pfx.addSecret(oid, id, data);
    }
    catch(Exception e) {
      throw new PKIProviderException
      ("PKCS12Provider::storeObject()", e);
    }
  }

/**
* Returns a description of the contents of this PKCS12 file
*
*@return String the description
*/
  public String toString() {
    return pfx.toString();
  }

/**
* Updates an arbritrary data object to key storage overwriting the
* previous value.
*
*@param oid the type of object
*@param id A unique identifier for the arbritrary data object.
*@param newData The byte[] that holds the whole content of the
* arbritrary data object.
*@exception PKIProviderException certain types of error (check exception)
*/
  public void updateObject(ASN1ObjectIdentifier oid,
    String id, byte[] newData) throws PKIProviderException {
    try {
      pfx.updateSecret(oid, id, newData);
    }
    catch(Exception e) {
      throw new PKIProviderException
      ("PKCS12Provider::updateObject()", e);
    }
  }

}
