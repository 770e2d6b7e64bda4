package com.elvinex.jcrypto.asn1;

import java.nio.charset.Charset;

/**
  * Class to represent an ASN.1 UniversalString object: four bytes (UTF-32BE) per character.
  */

public class ASN1UniversalString extends ASN1String
{
   /** The encoding of the content of a UniversalString. */
   static final Charset UTF_32BE = Charset.forName("UTF-32BE");

   /** Constructor for the ASN1UniversalString object. */

   public ASN1UniversalString()
   {
      super();
      // Each character is four bytes on the wire, so "A" is 00 00 00 41.
      setTag(ASN1.UniversalString);
   }

   public Object clone()
   {
      return copyInto(new ASN1UniversalString());
   }

   /**
     * Sets the value from its content bytes, four bytes per character.
     *
     * @param value the content bytes.
     * @exception ASN1Exception the byte array is null or its length is no multiple of 4.
     */

   public void setValue(byte value[])
   throws ASN1Exception
   {
      // Length must be a multiple of 4. Eight bytes give two characters, and an empty array gives
      // the empty string.
      if (value == null || value.length % 4 != 0)
         throw new ASN1Exception("ASN1UniversalString::setValue(byte[]) - The byte array " +
                                 "representing the value encoded is null or not 4 bytes per character.");
      // Invalid code points are replaced with U+FFFD by the String constructor.
      this.value = new String(value, UTF_32BE);
      super.context.setNull(false);
   }

   /**
     * Returns the content bytes of the value, four bytes per character.
     *
     * @return the UTF-32BE bytes of the value.
     */

   public byte[] getUniversalValue()
   {
      // A supplementary character becomes one 4-byte unit, not two surrogates. A null value throws
      // NullPointerException.
      return value.getBytes(UTF_32BE);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nUniversalString\n\t").append(this.value).toString();
   }
}
