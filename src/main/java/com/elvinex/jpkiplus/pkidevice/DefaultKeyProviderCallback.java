/*
 * Picks the first CertKeyPair of the Vector for both choices, so no one is ever asked.
 */
package com.elvinex.jpkiplus.pkidevice;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* A KeyProviderCallback that asks no one: it chooses the first candidate.
*/
public class DefaultKeyProviderCallback implements KeyProviderCallback {

  public DefaultKeyProviderCallback() {
  }

  public X509Certificate chooseCertificate(Vector certKeyPairs) {
    // Null or empty input gives null; otherwise the order in which the provider filled the Vector
    // decides which pair is taken.
    if (certKeyPairs == null || certKeyPairs.isEmpty())
      return null;
    return ((CertKeyPair)certKeyPairs.elementAt(0)).cert;
  }

  public PrivateKey choosePrivateKey(Vector certKeyPairs) {
    if (certKeyPairs == null || certKeyPairs.isEmpty())
      return null;
    return ((CertKeyPair)certKeyPairs.elementAt(0)).key;
  }
}
