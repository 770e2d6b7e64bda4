package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 NULL. It carries no value: the DERCoder writes {05 00}, or the
  * context-specific tag for an IMPLICIT NULL.
  */

public class ASN1Null extends ASN1Object
{
   /** Constructor for the ASN1Null object. */

   public ASN1Null()
   {
      super();
      setTag(ASN1.NULL);
      // NULL has no value to wait for, so it is marked present at once.
      super.context.setNull(false);
   }

   /**
     * Returns the stored encoding, or {05 00} for an untagged NULL that has none, the value that
     * OCSPNoCheck wraps in its extension.
     */

   public byte[] getBERBytes()
   {
      byte[] bytes = super.getBERBytes();
      // A tagged NULL without stored bytes still returns null here.
      return bytes == null && taggedContext() == 0 ? new byte[] { 0x05, 0x00 } : bytes;
   }

   public Object clone()
   {
      return copyInto(new ASN1Null());
   }

   public String toDetailedString()
   {
      return "\nNull";
   }

   public String toString()
   {
      return "NULL";
   }
}
