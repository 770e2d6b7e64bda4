package com.elvinex.jpkiplus.pkidevice;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* A KeyProvider calls back through this interface when several certificates
* or keys match a request, so that one of them can be chosen.
*/
public interface KeyProviderCallback {

  /**
  * A certificate together with its private key
  */
  public static class CertKeyPair {
    /**
     * The key that the KeyProvider returned for cert.
     */
    public X509Certificate cert;
    public PrivateKey key;

    /**
     * The constructor is package-private, so only classes of this package build pairs. The fields
     * stay public and writable.
     */
    CertKeyPair(X509Certificate cert, PrivateKey key) {
      this.cert = cert;
      this.key = key;
    }
  }

  /**
  * Chooses one certificate
  *
  *@param certKeyPairs a Vector of CertKeyPairs to choose from
  *@return the chosen certificate, or null if none is chosen
  */
  public X509Certificate chooseCertificate(Vector certKeyPairs);

  /**
  * Chooses one private key
  *
  *@param certKeyPairs a Vector of CertKeyPairs to choose from
  *@return the chosen key, or null if none is chosen
  */
  public PrivateKey choosePrivateKey(Vector certKeyPairs);
}
