package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 T61String object.
  */

public class ASN1T61String extends ASN1String
{
   /** Constructor for the ASN1T61String object. */

   public ASN1T61String()
   {
      super();
      setTag(ASN1.T61String);
   }

   /**
     * Constructor for the ASN1T61String object.
     *
     * @param value String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed in a T61String.
     */

   public ASN1T61String(String value)
   throws ASN1Exception
   {
      this();
      // Throws for null or for any character above 0xFF.
      setValue(value);
   }

   public Object clone()
   {
      return copyInto(new ASN1T61String());
   }

   /**
     * Sets the value; only 8-bit characters (0x00..0xFF) are allowed.
     *
     * @param value the String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed.
     */

   public void setValue(String value)
   throws ASN1Exception
   {
      // Any Latin-1 character passes; the check works on UTF-16 units, not on T.61 code points.
      setCheckedValue(value, 0x00, 0xFF, "ASN1T61String");
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nT61String\n\t").append(this.value).toString();
   }
}
