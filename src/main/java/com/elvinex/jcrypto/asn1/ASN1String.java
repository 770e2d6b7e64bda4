package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

/**
  * The abstract base of the ASN.1 character string types.
  *
  * @see ASN1PrintableString
  * @see ASN1UTF8String
  */

public abstract class ASN1String extends ASN1Object
{
   /** The value of the string. */
   protected String value = null;

   /**
     * Returns a DirectoryString for the given text: a PrintableString when every character
     * is printable, otherwise a UTF8String.
     *
     * @param value the text.
     * @return the ASN.1 string.
     * @exception ASN1Exception the text is null.
     */

   public static ASN1String getDirectoryString(String value)
   throws ASN1Exception
   {
      try
      {
         // Throws for null or for characters outside PrintableString; both cases land in the catch
         // below.
         return new ASN1PrintableString(value);
      }
      catch (ASN1Exception e)
      {
         // not printable: fall back to UTF8String, which takes any text
         if (value == null)
            throw e;
         // Null text is rethrown above, because the UTF8String constructor would silently return a
         // null string.
         return new ASN1UTF8String(value);
      }
   }

   /**
     * Returns an IA5String for the given text when it is all ASCII, otherwise a UTF8String.
     *
     * @param value the text.
     * @return the ASN.1 string.
     * @exception ASN1Exception the text is null.
     */

   public static ASN1String getAppropriateASN1String(String value)
   throws ASN1Exception
   {
      try
      {
         // Throws for null or for characters above 0x7F; a null value must not fall through to
         // UTF8String.
         return new ASN1IA5String(value);
      }
      catch (ASN1Exception e)
      {
         if (value == null)
            throw e;
         return new ASN1UTF8String(value);
      }
   }

   /**
     * Returns the value of the string.
     *
     * @return the value of the string.
     */

   public String getValue()
   {
      return value;
   }

   /**
     * Sets the value from its encoded content bytes. Here one character a byte, as the IA5,
     * Numeric, T61 and Visible strings are read; the other string types override this.
     *
     * @param value the content bytes.
     * @exception ASN1Exception the bytes are null or not valid for this string type.
     */

   public void setValue(byte value[])
   throws ASN1Exception
   {
      if (value == null)
         throw new ASN1Exception(getClass().getSimpleName() + "::setValue(byte[]) - The byte array " +
                                 "representing the value encoded is null.");
      // The stored encoding is left alone; only the text value changes.
      this.value = Utils.toString(value);
      context.setNull(false);
   }

   /**
     * Checks that every character of the text lies between low and high and stores it.
     * The subclasses use this for their setValue(String).
     */

   void setCheckedValue(String text, int low, int high, String name)
   throws ASN1Exception
   {
      if (text == null)
         throw new ASN1Exception(new StringBuffer(name).append("::setValue(String) - The ").
         append("value encoded is null.").toString());
      // Each UTF-16 unit is checked on its own, so a supplementary character shows up as two
      // surrogates, both above 0x7F and 0xFF. The empty string passes and is stored.
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         if (c < low || c > high)
            throw new ASN1Exception(new StringBuffer(name).append("::setValue - Invalid ").
            append("character: ").append(c).append(" at index ").append(i).toString());
      }
      // The value is stored only after every character has passed, so a rejected text leaves the
      // old value.
      this.value = new String(text);
      context.setNull(false);
   }

   /**
     * Copies the value of this string and, through ASN1Object.copyInto, its context, tag and BER
     * bytes into the given new instance.
     */

   Object copyInto(ASN1String copy)
   {
      // Sharing the String is enough, since Strings are immutable.
      copy.value = this.value;
      return super.copyInto(copy);
   }

   public String toString()
   {
      return value;
   }
}
