package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;
import com.elvinex.jpkiplus.x509.extensions.UnhandledExtension;

import java.util.Vector;

/**
 * This class corresponds to the Extensions field of the
 * {@link JCRYPTO_X509Certificate} if the certificate is
 * of Version 3.
 */
public class JCRYPTO_X509Extensions implements ASN1Interface {

  /**
   * Extensions are kept in insertion order, duplicates included.
   */
  private Vector extensionList = new Vector();
  /**
   * Set once any critical UnhandledExtension is added. The add methods never clear it; only
   * fromASN1Object resets it.
   */
  private boolean hasUnsupportedCritical;

  /**
   * Adds an extension.
   *
   * @exception jcryptoException
   */
  public void addExtension(Extension _extension) 
    throws JCRYPTOException {
  
    extensionList.addElement(_extension);
    if (_extension.isCritical() && _extension instanceof UnhandledExtension)
      hasUnsupportedCritical = true;
  }

  /**
   * Adds a group of extensions. 
   *
   * @exception jcryptoException
   * @exception ExtensionsException
   */
  public void addExtensions(JCRYPTO_X509Extensions _extensions )
    throws JCRYPTOException, ExtensionsException {
  
    // References are copied, so the same Extension objects end up shared by both groups.
    int numExt = _extensions.getNumberExtensions();

    for (int i = 0; i < numExt; i++) { 
      addExtension(_extensions.getExtension(i));
    }
  }

  /**
   * fromASN1Object initialises this extensions object from an
   * ASN.1 Object.
   * This method will allocate the appropriate type of {@link Extension}
   * or {@link UnhandledExtension}
   * each initialised with the appropriate information.
   *
   * @param _derObject The ASN1Object to initialise this instance from.
   *
   * @exception ASN1Exception
   */
  
  public void fromASN1Object(ASN1Object _derObject)
    throws ASN1Exception {

    // The list and flag are cleared first. A null input leaves this object empty, and a failure
    // midway leaves only the extensions parsed so far.
    hasUnsupportedCritical = false;
    extensionList.removeAllElements();

    try { 
      if (_derObject != null) {

        ASN1Sequence seq =
          (ASN1Sequence) DERCoder.decodeExplicit(_derObject);
      
        for (int i = 0 ; i < seq.getNumberOfComponents() ; i++) {
          Extension extn = Extension.fromASN1Object(
                                                    seq.getComponent(i));
        // Extensions for which Extension.fromASN1Object returns null are dropped.
        if (extn != null) {
          extensionList.addElement(extn);
          if (extn.isCritical() && extn instanceof UnhandledExtension)
            hasUnsupportedCritical = true;
        }
        }
      }
    } catch (Exception _e) {
      // Any failure, including a cast error when the input is not a SEQUENCE, is rethrown as
      // ASN1Exception.
      throw new ASN1Exception(_e);
    }
  }

  /**
   * Returns a Vector of distinct String objects each representing a
   * ASN1ObjectIdentifier.OID of critical extensions in this group of extensions.
   *
   * @return A Vector of ASN1ObjectIdentifier.OID Strings of critical extensions.
   */
  public Vector getCriticalExtensionOIDs() {

    int extcnt = extensionList.size();
    Vector tmpVector = new Vector();

    // An OID present more than once is listed once per occurrence.
    for (int i = 0 ; i < extcnt ; i++) {
      Extension ex = (Extension)extensionList.elementAt(i);
      if (ex.isCritical()) {
        tmpVector.addElement(ex.getExtensionOID().toString());
      }
    }
    return tmpVector;
  }

  /**
   * Returns the Extension given by its position.
   *
   * @param _index the position of the extension to retrieve from the extension
   *               list. The index of the first extension is 0.
   *
   * @return An Extension given by its position.
   *
   * @exception IndexOutOfBoundsException Thrown if _index &lt; 0  or 
   *            _index &gt;= number of extension in this group of extensions.
   */
  public Extension getExtension(int _index) {
  
    // Checked here so callers get an IndexOutOfBoundsException that names the index.
    if (_index < 0 || _index >= extensionList.size())
      throw new IndexOutOfBoundsException(
                       "JCRYPTO_X509Extensions::getExtension() - index `" + _index +
                       "' is out or range.");

    return (Extension)extensionList.elementAt(_index);
  }

  /**
   * Returns the Extension given by its ASN1ObjectIdentifier.OID.
   *
   * @param _oid The ASN1ObjectIdentifier.OID of this extension.
   *
   * @return An Extension given by its ASN1ObjectIdentifier.OID, or null if
   * not found.
   */
  public Extension getExtension(ASN1ObjectIdentifier _oid) {

    int extcnt = extensionList.size();

    for (int i = 0 ; i < extcnt ; i++) {
      Extension ex = (Extension)extensionList.elementAt(i);
      // The first match wins when an OID occurs more than once.
      if (ex.getExtensionOID().equals(_oid))
        return ex;
    }
    return null;
  }

  /**
   * getExtensionValue returns the DER encoded value of the extension
   * with the given OID.
   *
   * @return The DER encoded extension value, or null if not found.
   */
  public byte[] getExtensionValue(String _oid)
    throws ExtensionsException, CoderException {
  
    int noExt = extensionList.size();
    // The String OID is converted once, and the value of the first matching extension is DER
    // encoded.
    ASN1ObjectIdentifier tmpOID = ASN1ObjectIdentifier.getASN1ObjectIdentifier(_oid);

    for (int i = 0 ; i < noExt ; i++){
      Extension ex = (Extension)extensionList.elementAt(i);
      if (ex.getExtensionOID().equals(tmpOID)){
        return DERCoder.encode(ex.getExtensionValue());
      }
    }
    return null;
  }

  
  /**
   * Returns a Vector of distinct String objects each representing a
   * ASN1ObjectIdentifier.OID of non critical extensions in this group of extensions.
   *
   * @return A Vector of ASN1ObjectIdentifier.OID Strings of non critical extensions.
   */
  public Vector getNonCriticalExtensionOIDs() {

    int extcnt = extensionList.size();

    Vector tmpVector = new Vector();

    for (int i = 0 ; i < extcnt ; i++) {
      Extension ex = (Extension)extensionList.elementAt(i);
      if (!ex.isCritical()) {
        tmpVector.addElement(ex.getExtensionOID().toString());
      }
    }
    return tmpVector;
  }

  /**
   * getNumberExtensions gets the number of extensions in this extensions object.
   *
   * @return An int indicating the number of extensions in this extensions container.
   */
  public int getNumberExtensions() {

    return(extensionList.size());
  }

  /**
   * hasUnsupportedCriticalExtension
   * @return boolean true if this extensions contain any unhandled critical
   *         extensions.
   */
  public boolean hasUnsupportedCriticalExtension() {

    return(hasUnsupportedCritical);
  }

  /**
   * Returns whether the extensions are empty or not.
   * @return boolean true if the extensions is empty.
   */
  public boolean isEmpty() {

    return(extensionList.isEmpty());
  }

  /**
   * toASN1Object converts this extensions to ASN1Object.
   *
   * @exception ASN1Exception
   *
   * @return DER encoding of this extensions.
   */
  public ASN1Object toASN1Object()
    throws ASN1Exception {

    ASN1Sequence seq = new ASN1Sequence();
    try {
      // Component order equals list order.
      for (int i = 0, maxI = extensionList.size() ; i < maxI ; i++) {
        seq.addComponent(Extension.toASN1Object(
                           (Extension) extensionList.elementAt(i)));
      }
      return seq;
    } catch (Exception _e) {
      throw new ASN1Exception(_e);
    }
  }

  /**
   * Returns a printable String representation of this extensions group.
   * @return A String representation of the extensions in this group.
   */
  public String toString() { 

    String result = "";

    // An exception stops the loop and is printed, and the text built so far is still returned.
    try {
      for (int i = 0, maxi = getNumberExtensions() ; i < maxi ; i++) {
        Extension ext = getExtension(i);
        result += "\n" + (ext.isCritical()?"Critical":"Non Critical") +
          " Extension [#" + i + "] \n" + ext.toString() + "\n";
      }
    } catch (Exception _e) {
      _e.printStackTrace();
    }
    return result;
  }
}
