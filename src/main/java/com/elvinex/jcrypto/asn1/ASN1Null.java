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
      super.context.setNull(false);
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
