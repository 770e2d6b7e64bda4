package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an Any object
  */

public class ASN1Any extends ASN1Object
{
   /**
    * Stays null after the no-arg constructor until setValue(). setConstructed(), setExplicit() and
    * setImplicit() require it to be set.
    */
   private ASN1Object value = null;

   /** ASN1Any constructor */

   public ASN1Any()
   {
      super();
      super.context.setAny(true);
      this.value = null;
   }

   /** Constructor that takes an ASN1Object, can NOT set a null value! */

   public ASN1Any(ASN1Object value)
   {
      super();
      // The wrapper copies the value's constructed flag and tag, so it reports the same identifier
      // as the object it holds.
      super.context.setConstructed(value.isConstructed());
      super.context.setAny(true);
      setTag(value.getTag());
      this.value = value;
   }

   /**
     * Returns a deep copy of the ASN1Any.  Ensures that all ASNContext and
     * BER encoding information contained within this ASN1Any object is
     * cloned as well.
     *
     * @return returns a deep copy of the object.
     */

   public Object clone()
   {
      ASN1Any newTemp = new ASN1Any();
      try
      {
         newTemp.context = new ASNContext(super.context);
         newTemp.tag = new ASNTag(super.tag);
         newTemp.setBERBytes(super.getBERBytes());
         // The wrapped value is cloned as well, so changing the copy's value does not affect the
         // original.
         if (this.value != null)
            newTemp.setValue((ASN1Object)(this.value.clone()));
      }
      catch (Exception e)
      {
         // Failures are printed, and the copy is returned as far as it was filled rather than
         // throwing.
         System.out.println(new StringBuffer("ASN1Any::clone() - ").
                            append(e.getMessage()).toString());
      }
      return newTemp;
   }

    /**
      * Returns the encoded ASN1Object associated with this Any
      */

   public ASN1Object getValue()
   {
      return (value);
   }

   public void setConstructed(boolean b)
   {
      value.setConstructed(b);
   }

   /**
     * Sets up EXPLICIT ASN.1 encoding for this ASN1Any object, this calls
     * the corresponding setExplicit() on the actual encoded object.
     *
     * @param tagValue the tag to be used in the calculation.
     */

   public void setExplicit(int tagValue)
   throws ASN1Exception
   {
      // Explicit tags must be 0..30. The tag is applied to the wrapped value and also recorded in
      // this wrapper's context.
      if ( (tagValue <= 30) && (tagValue >= 0) )
      {
         value.setExplicit(tagValue);
         super.context.setExplicit(tagValue);
      }
      else
         throw new ASN1Exception(new StringBuffer("ASN1Object::setExplicit(int tag) - tag: ").
         append(tagValue).append("  is out of bounds for this implementation.").toString());
   }

   /**
     * Sets up IMPLICIT ASN.1 encoding for this ASN1Any object, this calls
     * the corresponding setImplicit() on the actual encoded object.
     *
     * @param tagValue the tag to be used in the calculation.
     */

   public void setImplicit(int tagValue)
   throws ASN1Exception
   {
      // Implicit tags accept 0..48, a wider range than setExplicit() allows.
      if ( (tagValue <= 48) && (tagValue >= 0) )
      {
         value.setImplicit(tagValue);
         super.context.setImplicit(tagValue);
      }
      else
         throw new ASN1Exception(new StringBuffer("ASN1Object::setExplicit(int tag) - tag: ").
         append(tagValue).append("  is out of bounds").toString());
   }

   /**
     * Associates the provided ASN1Object with this ASN1Any
     */

   public void setValue(ASN1Object value)
   {
      // The wrapper takes on the new value's tag. Passing null throws NullPointerException from
      // getTag().
      setTag(value.getTag());
      this.value = value;
      super.context.setNull(false);
   }

   /**
     * Returns a verbose String representation of the ASN1Any
     */

   public String toDetailedString()
   {
      if (value == null)
         return new String("Any\nnull");
      else
         return new StringBuffer("Any\n").append(value.toString()).toString();
   }

   /**
     * Returns a String representation of the ASN1Any, actually just returns
     * a String representation of the underlying ASN1Object.
     */

   public String toString()
   {
      if (value == null)
         return new String("null");
      else
         return value.toString();
   }
}
