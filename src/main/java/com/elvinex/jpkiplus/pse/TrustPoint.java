/*
 * A named entry that may hold an X.509 certificate, a fingerprint or both; the has methods let
 * callers check which is set before using the getters.
 */
package com.elvinex.jpkiplus.pse;

import java.security.cert.X509Certificate;

public interface TrustPoint
{
  public X509Certificate getCertificate();
  public byte[] getFingerPrint();
  public String getName();
  public boolean hasCertificate();
  public boolean hasFingerPrint();
  public void setCertificate(X509Certificate certificate);
  public void setFingerPrint(byte[] fingerPrint);
  public void setName(String name);
}
