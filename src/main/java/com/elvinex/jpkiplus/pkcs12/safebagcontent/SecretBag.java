/*
 * Stores an arbitrary secret as a PKCS #12 secret bag. The value is a SEQUENCE of a caller-chosen
 * type identifier and the secret under explicit tag 0. Unlike CertBag and CRLBag, no type is
 * rejected: the identifier and value are kept as given and written back with only the tag added.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.SafeBag;

public class SecretBag extends SafeBag {
  private ASN1ObjectIdentifier secretType = null;
  private ASN1Object secret = null;

  public SecretBag() {
    super(OIDs.secretBag);
  }

  public SecretBag(ASN1Object data) throws ASN1Exception {
    this();
    fromASN1Object(data);
  }

  public SecretBag(ASN1ObjectIdentifier type, ASN1Object other) {
    this();
    setSecretType(type);
    setSecret(other);
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    ASN1Sequence seq = (ASN1Sequence) data;

    // A value that is not a sequence, or a first component that is not an object identifier, fails
    // with ClassCastException rather than ASN1Exception.
    secretType = (ASN1ObjectIdentifier) seq.getComponent(0);

    try { 
      // Strips the explicit tag, so getSecret returns the inner value in the same form setSecret
      // takes.
      secret = DERCoder.decodeExplicit(seq.getComponent(1));
    }
    catch (CoderException ce) {
      throw new ASN1Exception(ce);
    }
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addComponent(secretType);
    seq.addComponent(secret);
    // Marks the secret as explicit tag 0, which is the form decodeContent unwraps.
    seq.setComponentExplicit(1, 0);
    return seq;
  }

  public ASN1Object getSecret() {
    return secret;
  }

  public ASN1ObjectIdentifier getSecretType() {
    return secretType;
  }

  public void setSecret(ASN1Object value) {
    secret = value;
  }

  public void setSecretType(ASN1ObjectIdentifier value) {
    secretType = value;
  }

  public String toString() {
    String res = "";

    res += "SecretBag:\n";
    res += secretType.getDescription() + "\n";

    try {
      // Encoding errors are swallowed, so the hex line is dropped instead of making toString fail.
      res += Utils.toHexString(DERCoder.encode(secret)) + "\n";
    } catch (Exception e) {
    }

    return res;
  }
}
