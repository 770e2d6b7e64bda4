package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

/**
  * Class to represent an ASN.1 BMPString object.
  */

public class ASN1BMPString extends ASN1String
{

   /** Constructor for the ASN1BMPString object. */

   public ASN1BMPString()
   {
      super();
      setTag(ASN1.BMPString);
   }

   /**
     * Constructor for the ASN1BMPString object.
     * @param value String to be encoded.
     * @exception ASN1Exception any exception thrown by the setValue call.
     */

   public ASN1BMPString(String value)
   throws ASN1Exception
   {
      super();
      setTag(ASN1.BMPString);
      setValue(value);
   }

   /**
     * Constructor for the ASN1BMPString object.
     *
     * @param value the byte representation of the String to be encoded.
     *
     * @exception ASN1Exception any exception thrown by the setValue call.
     *
     */

   public ASN1BMPString(byte value[])
   throws ASN1Exception
   {
      super();
      setTag(ASN1.BMPString);
      setValue(value);
   }

   /**
     * Returns a deep copy of the ASN1BMPString.  Ensures that all ASNContext and
     * BER encoding information contained within this ASN1BMPString object is
     * cloned as well.
     *
     * @return returns a deep copy of the object.
     */

   public Object clone()
   {
      ASN1BMPString newTemp = new ASN1BMPString();
      try
      {
         newTemp.context = new ASNContext(super.context);
         newTemp.tag = new ASNTag(this.tag);
         // If setValue() throws, the message is printed and the copy is returned without the BER
         // bytes.
         newTemp.setValue(this.getValue());
         newTemp.setBERBytes(super.getBERBytes());
      }
      catch (ASN1Exception e)
      {
         System.out.println(new StringBuffer("ASN1BMPString::clone() - ").
            append(e.getMessage()).toString());
      }
      return newTemp;
   }

   /**
    * A null String is rejected. A new String instance is stored.
    */
   public void setValue(String value)
   throws ASN1Exception
   {
      if (value != null)
         this.value = new String(value);
      else
         throw new ASN1Exception("ASN1BMPString::setValue(String) - The BMP String value encoded is null.");
      super.context.setNull(false);
   }

   /**
    * Bytes are turned into a String by Utils.toUnicodeString() and stored through
    * setValue(String). A null array is rejected before the conversion.
    */
   public void setValue(byte value[])
   throws ASN1Exception
   {
      if (value != null)
         setValue(Utils.toUnicodeString(value));
      else
         throw new ASN1Exception("ASN1BMPString::setValue(byte[]) - The byte array representing the BMP String value encoded is null.");
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nBMP String\n\t").append(this.value).toString();
   }

   public String toString()
   {
      return this.value;
   }
}
