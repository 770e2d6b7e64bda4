package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 VisibleString object.
  */

public class ASN1VisibleString extends ASN1String
{
   /** Constructor for the ASN1VisibleString object. */

   public ASN1VisibleString()
   {
      super();
      setTag(ASN1.VisibleString);
   }

   /**
     * Constructor for the ASN1VisibleString object.
     *
     * @param value String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed in a VisibleString.
     */

   public ASN1VisibleString(String value)
   throws ASN1Exception
   {
      this();
      // Throws for null, for control characters and for DEL.
      setValue(value);
   }

   public Object clone()
   {
      return copyInto(new ASN1VisibleString());
   }

   /**
     * Sets the value; only visible ASCII characters (0x20..0x7E) are allowed.
     *
     * @param value the String to be encoded.
     * @exception ASN1Exception the String is null or holds characters not allowed.
     */

   public void setValue(String value)
   throws ASN1Exception
   {
      // Space (0x20) is allowed, while tab, newline and every non-ASCII character are rejected.
      setCheckedValue(value, 0x20, 0x7E, "ASN1VisibleString");
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nVisibleString\n\t").append(this.value).toString();
   }
}
