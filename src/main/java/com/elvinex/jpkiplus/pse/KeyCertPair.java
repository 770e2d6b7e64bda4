/*
 * Defines the accessors for one stored key entry: the private key with its certificate chain,
 * usage, validity and algorithm, plus an identifier, a friendly name, a crypto provider ID and a
 * hardware-key flag. PSEFactory.createNewKeyCertpair returns an implementation, and
 * PSEInnerContent exchanges arrays of these with a store.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.security.PrivateKey;

public interface KeyCertPair
{
  public CertificateChain getCertificateChain();
  public PKIDeviceID getCryptoProviderID();
  public String getFriendlyName();
  public AlgorithmIdentifier getKeyAlgorithm();
  public byte[] getKeyID();
  public KeyUsage getKeyUsage();
  public PrivateKey getPrivateKey();
  public Validity getValidity();
  public boolean isHardwareKey();
  public void setCertificateChain(CertificateChain certChain);
  public void setCryptoProviderID(PKIDeviceID pkiDeviceID);
  public void setFriendlyName(String friendlyName);
  public void setHardwareKey(boolean hardwareKey);
  public void setKeyAlgorithm(AlgorithmIdentifier keyAlgorithm);
  public void setKeyID(byte[] keyID);
  public void setKeyUsage(KeyUsage keyUsage);
  public void setPrivateKey(PrivateKey privateKey);
  public void setValidity(Validity validity);
}
