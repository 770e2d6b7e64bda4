package com.elvinex.jpkiplus.pkidevice;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
* The types of object a DataProvider stores. The values are written into
* PSE and PFX files with each object, so they must not change.
*
*@see DataProvider
*/
public class DataProviderTypes {
  /** Any data object */
  public static final ASN1ObjectIdentifier Anonymous =
    new ASN1ObjectIdentifier("1.2.372.980001.9.1", "Anonymous");

  /** A trusted certificate */
  public static final ASN1ObjectIdentifier TrustPoint =
    new ASN1ObjectIdentifier("1.2.372.980001.9.2", "TrustPoint");

  /** A certificate that is not trusted */
  public static final ASN1ObjectIdentifier MisTrustPoint =
    new ASN1ObjectIdentifier("1.2.372.980001.9.3", "MisTrustPoint");
}
