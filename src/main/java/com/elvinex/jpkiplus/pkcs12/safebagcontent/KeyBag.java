/*
 * Carries an unencrypted private key as a PKCS #12 key bag, encoded and decoded as a PKCS #8
 * PrivateKeyInfo through PKCS_8. The protected constructor lets a subclass use another bag type
 * identifier while sharing the key field, which PKCS8ShroudedKeyBag fills lazily.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs12.SafeBag;

import java.security.PrivateKey;

public class KeyBag extends SafeBag {
  /**
   * Protected so that the shrouded subclass can cache its decrypted key here.
   */
  protected PrivateKey key = null;

  public KeyBag() {
    super(OIDs.keyBag);
  }

  public KeyBag(ASN1Object data) throws ASN1Exception {
    this();
    fromASN1Object(data);
  }

  protected KeyBag(ASN1ObjectIdentifier bagType) {
    super(bagType);
  }

  public KeyBag(PrivateKey key) {
    this();
    this.key = key;
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    try { 
      // Failures from the PKCS #8 parsing are rethrown as ASN1Exception.
      key = PKCS_8.decodePrivateKeyInfo(data);
    } catch (Exception e) {
      throw new ASN1Exception(e);
    }
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    // Encodes whatever key is set at the time of the call.
    return PKCS_8.encodePrivateKeyInfo(key);
  }

  public PrivateKey getKey() {
    return key;
  }

  public PrivateKey getKey(Buffer password) throws Exception {
    // The password is ignored because the key is held unencrypted. PKCS8ShroudedKeyBag overrides
    // this method to decrypt.
    return key;
  }

  public String toString() {
    String res = "";

    res += "KeyBag:\n";
    res += key.getAlgorithm() + " type key. ";
    res += Utils.toHexString(key.getEncoded()) + "\n";

    return res;
  }
}
