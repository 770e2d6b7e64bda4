package com.elvinex.jcrypto.asn1;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
  * Class to represent an ASN.1 UTF8String object.
  */

public class ASN1UTF8String extends ASN1String
{
   /** Constructor for the ASN1UTF8String object. */

   public ASN1UTF8String()
   {
      super();
      setTag(ASN1.UTF8String);
   }

   /**
     * Constructor for the ASN1UTF8String object. Any text can be encoded; a null value
     * leaves the string null.
     *
     * @param value String to be encoded.
     */

   public ASN1UTF8String(String value)
   {
      this();
      // A null value leaves the string marked null instead of throwing, unlike the checked string
      // types.
      if (value != null)
      {
         // Every character is accepted; no range check applies to UTF8String.
         this.value = new String(value);
         super.context.setNull(false);
      }
   }

   public Object clone()
   {
      return copyInto(new ASN1UTF8String());
   }

   /**
     * Returns the UTF-8 bytes of the value.
     *
     * @return the UTF-8 encoding of the value.
     * @exception UnsupportedEncodingException the platform has no UTF-8 encoding.
     */

   public byte[] getUTF8Value()
   throws UnsupportedEncodingException
   {
      // "UTF8" is the JDK alias for UTF-8. A null value throws NullPointerException.
      return value.getBytes("UTF8");
   }

   /**
     * Sets the value from its UTF-8 content bytes.
     *
     * @param value the content bytes.
     * @exception ASN1Exception the byte array is null.
     */

   public void setValue(byte value[])
   throws ASN1Exception
   {
      if (value == null)
         throw new ASN1Exception("ASN1UTF8String::setValue(byte[]) - The byte array " +
                                 "representing the UTF8String value encoded is null.");
      // Malformed UTF-8 is replaced with U+FFFD rather than rejected.
      this.value = new String(value, StandardCharsets.UTF_8);
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nUTF8String\n\t").append(this.value).toString();
   }
}
