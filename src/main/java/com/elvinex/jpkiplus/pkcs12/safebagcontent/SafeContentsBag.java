/*
 * Nests a whole SafeContents as the value of a PKCS #12 bag, so a bag can hold a further list of
 * bags. The nested object is kept by reference. Decoding builds a new SafeContents from the value,
 * and encoding asks the current SafeContents for its SEQUENCE each time.
 */
package com.elvinex.jpkiplus.pkcs12.safebagcontent;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs12.SafeBag;
import com.elvinex.jpkiplus.pkcs12.SafeContents;

public class SafeContentsBag extends SafeBag {
  private SafeContents contents = null;

  public SafeContentsBag() {
    super(OIDs.safeContentsBag);
  }

  public SafeContentsBag(ASN1Object data) throws ASN1Exception {
    this();
    fromASN1Object(data);
  }

  public SafeContentsBag(SafeContents contents) {
    this();
    setSafeContents(contents);
  }

  protected void decodeContent(ASN1Object data) throws ASN1Exception {
    // A null or non-SEQUENCE value yields an empty SafeContents instead of an error, because
    // SafeContents.fromASN1Object returns early for both.
    contents = new SafeContents(data);
  }

  protected ASN1Object encodeContent() throws ASN1Exception {
    return contents.toASN1Object();
  }

  public SafeContents getSafeContents() {
    return contents;
  }

  public void setSafeContents(SafeContents value) {
    contents = value;
  }

  public String toString() {
    String res = "";

    res += "SafeContentsBag:\n";
    // Calls SafeContents.toString, which also sets each nested bag's protection algorithm from the
    // nested container.
    res += contents;

    return res;
  }
}
