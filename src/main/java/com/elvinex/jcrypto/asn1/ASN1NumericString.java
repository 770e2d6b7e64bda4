package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 NumericString object.
  */

public class ASN1NumericString extends ASN1String
{
   /** Constructor for the ASN1NumericString object. */

   public ASN1NumericString()
   {
      super();
      setTag(ASN1.NumericString);
   }

   public Object clone()
   {
      // Has no setValue(String); values come only through the inherited setValue(byte[]), and
      // copyInto copies them.
      return copyInto(new ASN1NumericString());
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nNumericString\n\t").append(this.value).toString();
   }
}
