package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 ENUMERATED value.
  */

public class ASN1Enumerated extends ASN1Object
{
   private int value = 0;

   /** Constructor for the ASN1Enumerated object, the value is null until setValue. */

   public ASN1Enumerated()
   {
      super();
      // The context stays marked null until setValue runs, so a bare instance reads as absent.
      setTag(ASN1.ENUMERATED);
   }

   /**
     * Constructor for the ASN1Enumerated object.
     *
     * @param value the value.
     */

   public ASN1Enumerated(int value)
   {
      this();
      setValue(value);
   }

   public Object clone()
   {
      // copyInto replaces the context with a copy of this one, so the null flag of the original
      // carries over.
      return copyInto(new ASN1Enumerated(this.value));
   }

   public int getValue()
   {
      return value;
   }

   public void setValue(int value)
   {
      this.value = value;
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nEnumerated\n\t").append(value).toString();
   }

   public String toString()
   {
      return String.valueOf(value);
   }
}
