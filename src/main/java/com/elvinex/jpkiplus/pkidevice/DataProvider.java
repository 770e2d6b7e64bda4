package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
* The data storage of a PKIDevice: named byte objects, each of a type from
* DataProviderTypes.
*
*@see PKIDevice#getDataProvider()
*@see DataProviderTypes
*/
public interface DataProvider extends StorageDevice {

  /**
  * Returns the names of the objects of a type
  *
  *@param type the type
  *@return the names
  */
  public String[] findObjects(ASN1ObjectIdentifier type);

  /**
   * An object is addressed by the pair of its type, one of DataProviderTypes, and its id. Every
   * method takes both.
   */
  public boolean objectExists(ASN1ObjectIdentifier type, String id)
    throws PKIProviderException;

  public void storeObject(ASN1ObjectIdentifier type, String id, byte[] data)
    throws PKIProviderException;

  public byte[] retrieveObject(ASN1ObjectIdentifier type, String id)
    throws PKIProviderException;

  public void updateObject(ASN1ObjectIdentifier type, String id, byte[] data)
    throws PKIProviderException;

  public void removeObject(ASN1ObjectIdentifier type, String id)
    throws PKIProviderException;
}
