/*
 * A named block of raw byte content tagged with an object identifier, with a getter and setter for
 * each, and an ASN1Interface.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

public interface MiscData extends ASN1Interface
{
  public byte[] getContent();
  public String getName();
  public ASN1ObjectIdentifier getOID();
  public void setContent(byte[] content);
  public void setName(String name);
  public void setOID(ASN1ObjectIdentifier oid);
}
