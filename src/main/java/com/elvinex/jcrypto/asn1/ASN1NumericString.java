package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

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
      return copyInto(new ASN1NumericString());
   }

   /**
     * Sets the value from its content bytes, one character per byte.
     *
     * @param value the content bytes.
     * @exception ASN1Exception the byte array is null.
     */

   public void setValue(byte value[])
   throws ASN1Exception
   {
      if (value == null)
         throw new ASN1Exception("ASN1NumericString::setValue(byte[]) - The byte array " +
                                 "representing the value encoded is null.");
      this.value = Utils.toString(value);
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nNumericString\n\t").append(this.value).toString();
   }
}
