package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an Choice object, actually just stores the chosen value as an ASN1Object.
  */

public class ASN1Choice extends ASN1Object
{
   private ASN1Object value = null;

   /**
     * Constructor for the ASN1Choice object.
     */

   public ASN1Choice()
   {
      super();
      this.value = null;
      // A new Choice holds no value. clone() and toDetailedString() need one set first.
      super.context.setChoice(true);
   }

   /**
     * Returns a deep copy of the ASN1Choice.  Ensures that all ASNContext and
     * BER encoding information contained within this ASN1Choice object is
     * cloned as well.
     *
     * @return returns a deep copy of the object.
     */

   public Object clone()
   {
      ASN1Choice newTemp = new ASN1Choice();
      try
      {
         newTemp.context = new ASNContext(super.context);
         newTemp.tag = new ASNTag(super.tag);
         // The chosen value is cloned too, so the copy does not share it with the original.
         newTemp.setValue((ASN1Object)getValue().clone());
         newTemp.setBERBytes(super.getBERBytes());
      }
      catch (ASN1Exception e)
      {}
      return newTemp;
   }

   /**
     * Returns the encoded ASN1Object associated with this Choice
     *
     * @return the ASN.1 object encoded in this Choice.
     */

   public ASN1Object getValue()
   {
      return this.value;
   }

   /**
     * Sets up IMPLICIT ASN.1 encoding for this choice. Since Choices can't be
     * encoded implicitly, this will throw an exception.
     *
     * @param value the tag value of the choice
     *
     * @exception ASN1Exception a choice cannot be implicitly encoded
     */

   public void setImplicit(int value)
   throws ASN1Exception
   {
      // Always throws. Use setValueImplicit() to tag the chosen value instead.
      throw new ASN1Exception("ASN1Choice::setImplicit(int) - an ASN1Choice " +
      "cannot be tagged Implicitly");
   }

     /**
      * Sets the value of this choice.
      * @param value value to be encoded as the contained ASN.1 object.
      */

   public void setValue(ASN1Object value)
   throws ASN1Exception
   {
      // Null is accepted and still clears the null flag.
      this.value = value;
      super.context.setNull(false);
   }

    /**
      * Sets up EXPLICIT ASN.1 encoding for the object returned by the choice.
      * This passes the explicit tag request to the underlying object
      * @param value the tag value of the object returned by the choice.
      */

   public void setValueExplicit(int value)
   throws ASN1Exception
   {
      // Tagging is applied to the current value, so it must follow setValue(). A later setValue()
      // replaces the tagged object.
      if (this.value != null)
         this.value.setExplicit(value);
      else
         throw new ASN1Exception("ASN1Choice::setValueExplicit(int tag) - the value " +
                                 "of the ASN1Choice object is null");
   }

   /**
     * Sets up IMPLICIT ASN.1 encoding for the object returned by the choice.
     * This passes the implicit tag request to the underlying object.
     * @param value the tag value of the Object returned by the choice.
     */

   public void setValueImplicit(int value)
   throws ASN1Exception
   {
      if (this.value != null)
         this.value.setImplicit(value);
      else
         throw new ASN1Exception("ASN1Choice::setValueImplicit(int tag) - the value " +
                                 "of the ASN1Choice object is null");
   }

   /**
     * Returns a verbose String representation of the ASN1Choice
     */

   public String toDetailedString()
   {
      return new StringBuffer("Choice\n").append(this.value.toString()).toString();
   }

   /**
     * Returns a String representation of the contents of the Choice.
     */

   public String toString()
   {
      // Gives an empty string when no value is set.
      if (value != null)
         return this.value.toString();
      else
         return new String();
   }
}
