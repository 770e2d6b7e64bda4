package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* The key storage of a PKIDevice: private keys, each with its certificate chains.
*
*@see PKIDevice#getKeyProvider()
*/
public interface KeyProvider extends StorageDevice {

  /**
  * Stores a private key under a friendly name
  *
  *@param key the key
  *@param friendlyName the name of the key
  *@exception PKIProviderException if the key cannot be stored
  */
  public void addPrivateKey(PrivateKey key, String friendlyName)
    throws PKIProviderException;

  /**
  * Associates a certificate chain with a stored key
  *
  *@param key the key
  *@param chain the chain whose first certificate holds the public key
  *@exception PKIProviderException if the chain cannot be stored
  */
  public void addCertChainToKey(PrivateKey key, CertificateChain chain)
    throws PKIProviderException;

  /**
  * Returns the key of a certificate
  *
  *@param cert the certificate
  *@return the private key, or null
  *@exception PKIProviderException if the store cannot be read
  */
  public PrivateKey getPrivateKeyForCert(X509Certificate cert)
    throws PKIProviderException;

  /**
  * Returns all stored private keys
  *
  *@return a Vector of PrivateKeys
  *@exception PKIProviderException if the store cannot be read
  */
  public Vector getPrivateKeys() throws PKIProviderException;

  /**
  * Returns the certificate chains of a key
  *
  *@param key the key
  *@return a Vector of CertificateChains, empty if there is none
  *@exception PKIProviderException if the store cannot be read
  */
  public Vector getCertChains(PrivateKey key) throws PKIProviderException;

  /**
  * Removes a certificate chain from a stored key
  *
  *@param key the key
  *@param chain the chain to remove
  *@exception PKIProviderException if the chain cannot be removed
  */
  public void removeCertChainFromKey(PrivateKey key, CertificateChain chain)
    throws PKIProviderException;
}
