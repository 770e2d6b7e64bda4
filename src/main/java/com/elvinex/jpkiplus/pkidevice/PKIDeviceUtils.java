package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jpkiplus.x509.extensions.KeyUsage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* Helpers shared by the key providers.
*/
class PKIDeviceUtils {

  /**
  * Selects the certificates that allow a key usage and whose private key the
  * provider holds. A certificate without a keyUsage extension allows every
  * usage.
  *
  *@param certs the certificates to select from
  *@param ku the usage bits that a certificate must all allow
  *@param kp the provider asked for the private key of each certificate
  *@return a Vector of KeyProviderCallback.CertKeyPairs
  *@exception PKIProviderException if the provider cannot be read
  */
  static Vector getSelectedCerts(X509Certificate[] certs, KeyUsage ku,
    KeyProvider kp) throws PKIProviderException {
    Vector selected = new Vector();
    for (int i = 0; i < certs.length; i++) {
      boolean[] allowed = certs[i].getKeyUsage();
      boolean match = true;
      // A null array means there is no keyUsage extension, so the loop is skipped and match stays
      // true. The bits follow X509Certificate.getKeyUsage. For example, if ku requires bit 2 and
      // the array has length 1, the certificate is dropped.
      for (int bit = 0; allowed != null && bit < ku.getFields().length; bit++)
        if (ku.getField(bit) && (bit >= allowed.length || !allowed[bit]))
          match = false;
      if (match) {
        // Only matching certificates are looked up. One with no stored key is dropped, and the
        // input order is kept.
        PrivateKey key = kp.getPrivateKeyForCert(certs[i]);
        if (key != null)
          selected.addElement(new KeyProviderCallback.CertKeyPair(certs[i], key));
      }
    }
    return selected;
  }
}
