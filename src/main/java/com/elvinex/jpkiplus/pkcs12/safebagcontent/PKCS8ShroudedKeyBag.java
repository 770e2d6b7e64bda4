/*
 * Holds a private key in password-encrypted PKCS #8 form as a PKCS #12 shrouded key bag. The
 * constructors encrypt the key with PKCS_8.encode, using pbeWithSHA1And3_KeyTripleDES_CBC unless
 * another algorithm is given. They keep the result as a parsed ASN.1 object rather than the key.
 * The inherited key field stays null until getKey(Buffer) decrypts shroudedKey and caches the
 * result. encodeContent and decodeContent only add or strip the explicit tag 0 around that stored
 * structure.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.pkcs.PKCS_8;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.security.PrivateKey;

public class PKCS8ShroudedKeyBag extends KeyBag {
  private ASN1Object shroudedKey = null;
  /**
   * Set only by the encrypting constructors. A bag read through decodeContent keeps it null, so
   * toString then omits the algorithm line.
   */
  private ASN1ObjectIdentifier encryptionAlgorithm = null;

  public PKCS8ShroudedKeyBag() {
    super(OIDs.pkcs_8ShroudedKeyBag);
  }

  public PKCS8ShroudedKeyBag(ASN1Object data) throws ASN1Exception {
    this();
    fromASN1Object(data);
  }

  public PKCS8ShroudedKeyBag(PrivateKey key, Buffer password)
    throws Exception {
    this();
    encryptionAlgorithm = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;
    // The encoded output is parsed back into an ASN1Object so that encodeContent can clone and tag
    // it.
    this.shroudedKey = DERCoder.decode(
      PKCS_8.encode(password, key, encryptionAlgorithm)
    );
  }

  public PKCS8ShroudedKeyBag(
    PrivateKey key, Buffer password, ASN1ObjectIdentifier alg
  )
    throws Exception {
    this();
    encryptionAlgorithm = alg;
    this.shroudedKey = DERCoder.decode(
      PKCS_8.encode(password, key, encryptionAlgorithm)
    );
  }

  public PKCS8ShroudedKeyBag(
    PrivateKey key, Buffer password, Attributes attrs, ASN1ObjectIdentifier alg
  )
    throws Exception {
    this();
    encryptionAlgorithm = alg;
    this.shroudedKey = DERCoder.decode(
      PKCS_8.encode(password, key, attrs, encryptionAlgorithm)
    );
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    try {
      // Unwraps explicit tag 0, then clears the tag and any stored BER bytes. This leaves the
      // object in the untagged form the constructors produce.
      shroudedKey = DERCoder.decodeExplicit(data);
      shroudedKey.removeTag();
      shroudedKey.setBERBytes(null);
    } catch (CoderException ce) {
      throw new ASN1Exception(
        "PKCS8ShroudedKeyBag::decodeContent()", ce
      );
    }
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    // Works on a clone, so tagging for output never changes the stored shroudedKey.
    ASN1Object res = (ASN1Object) shroudedKey.clone();
    res.setExplicit(0);
    res.setBERBytes(null);
    return res;
  }

  public PrivateKey getKey(Buffer password) throws Exception {
    // Decrypts only while no key is cached, and later calls return the cached key whatever
    // password is passed. An exception from PKCS_8.decode leaves key null, so the next call tries
    // again.
    if (key == null) {
      this.key = PKCS_8.decode(password, shroudedKey);
    }
    return key;
  }

  public String toString() {
    String res = "";

    res += "PKCS8ShroudedKeyBag:\n";
    if (encryptionAlgorithm != null) {
      res += "Protected with " + encryptionAlgorithm.getDescription() + "\n";
    }
    try {
      // Encoding failures are ignored, and the hex line is then left out.
      res += Utils.toHexString(DERCoder.encode(shroudedKey)) + "\n";
    } catch (Exception e) {
    }

    return res;
  }

}
