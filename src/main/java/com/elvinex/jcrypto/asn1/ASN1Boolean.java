/*
 * Wraps a single ASN.1 BOOLEAN value carrying the BOOLEAN tag. Every setValue call clears the
 * context's null flag, so any instance counts as holding a value, including one from the
 * no-argument constructor. clone builds a fresh context and tag from this object's and carries
 * over the value and the stored BER bytes.
 */
package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 boolean
  */

public class ASN1Boolean extends ASN1Object
{
   private boolean value = false;

   public ASN1Boolean()
   {
      this(false);
   }

   public ASN1Boolean(boolean b)
   {
      super();
      setTag(ASN1.BOOLEAN);
      setValue(b);
   }

   public Object clone()
   {
      ASN1Boolean newTemp = new ASN1Boolean();
      newTemp.context = new ASNContext(super.context);
      newTemp.tag = new ASNTag(super.tag);
      newTemp.setValue(getValue());
      newTemp.setBERBytes(super.getBERBytes());
      return newTemp;
   }

   public boolean getValue()
   {
      return (value);
   }

   public void setValue(boolean b)
   {
      this.value = b;
      super.context.setNull(false);
   }

   public String toDetailedString() {
      return new StringBuffer("\nBoolean\n\t").append((new Boolean(value)).toString()).toString();
   }

   public String toString() {
      return (new Boolean(value)).toString();
   }

}
