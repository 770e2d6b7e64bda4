package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 IA5String object.
  */

public class ASN1IA5String extends ASN1String
{
   /** Constructor for the ASN1IA5String object. */

   public ASN1IA5String()
   {
      super();
      setTag(ASN1.IA5String);
   }

   /**
     * Constructor for the ASN1IA5String object.
     *
     * @param value String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed in a IA5String.
     */

   public ASN1IA5String(String value)
   throws ASN1Exception
   {
      this();
      // Throws for null or non-ASCII text; getAppropriateASN1String relies on this to fall back to
      // UTF8String.
      setValue(value);
   }

   public Object clone()
   {
      return copyInto(new ASN1IA5String());
   }

   /**
     * Sets the value; only ASCII characters (0x00..0x7F) are allowed.
     *
     * @param value the String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed.
     */

   public void setValue(String value)
   throws ASN1Exception
   {
      // The range is checked per UTF-16 unit, so control characters pass, while anything above
      // 0x7F, including surrogate halves, is rejected.
      setCheckedValue(value, 0x00, 0x7F, "ASN1IA5String");
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nIA5String\n\t").append(this.value).toString();
   }
}
