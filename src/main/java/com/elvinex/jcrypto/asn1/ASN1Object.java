package com.elvinex.jcrypto.asn1;

/**
  * The abstract base of all ASN.1 objects of JCRYPTO's software implementation of ASN.1.
  * An object has a tag (its universal type, see ASN1), a context (IMPLICIT or EXPLICIT tagging
  * and the ANY, CHOICE, constructed, null and optional flags) and may hold the BER bytes it was
  * received in; the DERCoder writes those bytes back unchanged.
  *
  * @see ASN1
  * @see ASNContext
  */

public abstract class ASN1Object
{
   /** The context of this object; a new context is marked null until a value is set. */
   protected ASNContext context = new ASNContext();
   /** The tag of this object, never null. */
   protected ASNTag tag = ASN1.DEFAULT;
   /**
    * Shared, not copied: setBERBytes and copyInto store the given array reference.
    */
   private byte berBytes[] = null;

   /**
     * Returns a deep copy of this ASN.1 object, including its context and BER bytes.
     *
     * @return a copy of this object.
     */

   public abstract Object clone();

   /**
     * Returns a verbose String representation of this ASN.1 object.
     *
     * @return a verbose String representation.
     */

   public abstract String toDetailedString();

   /**
     * Copies context, tag and BER bytes of this object into the given new instance, for the
     * clone() methods.
     *
     * @param copy the new instance.
     * @return the copy.
     */

   Object copyInto(ASN1Object copy)
   {
      // The context and tag get new instances, but the BER byte array is shared with the original.
      copy.context = new ASNContext(context);
      copy.tag = new ASNTag(tag);
      copy.setBERBytes(berBytes);
      return copy;
   }

   /**
     * Returns the BER bytes this object was received in, or null.
     *
     * @return the stored encoding or null.
     */

   public byte[] getBERBytes()
   {
      return berBytes;
   }

   /**
     * Stores the encoding of this object; the DERCoder writes it back as it is. Storing bytes
     * marks the object as not null, since a decoded tagged element may have no other value.
     *
     * @param bytes the encoding, or null to have the object encoded from its value.
     */

   public void setBERBytes(byte bytes[])
   {
      this.berBytes = bytes;
      // Storing null does not mark the object null again; it only drops the stored encoding.
      if (bytes != null)
         context.setNull(false);
   }

   /**
     * Returns the component at the given index. Only structured objects have components.
     *
     * @param index the index of the component.
     * @exception ASN1Exception this object has no components.
     */

   public ASN1Object getComponent(int index)
   throws ASN1Exception
   {
      // The default for primitive types; structured subclasses override it.
      throw new ASN1Exception(new StringBuffer("ASN1Object::getComponent(int index) - ").
      append(tag.getName()).append(" has no components.").toString());
   }

   public ASNTag getTag()
   {
      return tag;
   }

   public void setTag(ASNTag tag)
   {
      this.tag = tag;
   }

   /**
     * Returns the value of the tag of this object.
     *
     * @return the tag value.
     */

   public int getTagValue()
   {
      return tag.getTagValue();
   }

   public boolean isAny()
   {
      return context.isAny();
   }

   public boolean isChoice()
   {
      return context.isChoice();
   }

   /**
     * Returns true when this object is constructed: its context says so, or the stored BER
     * bytes carry the constructed bit.
     */

   public boolean isConstructed()
   {
      if (context.isConstructed())
         return true;
      // 0x20 is the constructed bit of the BER identifier octet: 0x30 (SEQUENCE) is constructed,
      // 0x04 is primitive.
      return berBytes != null && berBytes.length > 0 && (berBytes[0] & 0x20) == 0x20;
   }

   public boolean isNull()
   {
      return context.isNull();
   }

   public boolean isOptional()
   {
      return context.isOptional();
   }

   public void setConstructed(boolean b)
   {
      context.setConstructed(b);
   }

   public void setOptional(boolean b)
   {
      context.setOptional(b);
   }

   /**
     * Sets up EXPLICIT ASN.1 encoding for this object.
     *
     * @param tagValue the tag number.
     * @exception ASN1Exception the tag number is out of bounds.
     */

   public void setExplicit(int tagValue)
   throws ASN1Exception
   {
      // Explicit tags must be 0..30, as in ASN1Any.
      if ( (tagValue <= 30) && (tagValue >= 0) )
         context.setExplicit(tagValue);
      else
         throw new ASN1Exception(new StringBuffer("ASN1Object::setExplicit(int tag) - tag: ").
         append(tagValue).append("  is out of bounds for this implementation.").toString());
   }

   /**
     * Sets up IMPLICIT ASN.1 encoding for this object.
     *
     * @param tagValue the tag number.
     * @exception ASN1Exception the tag number is out of bounds.
     */

   public void setImplicit(int tagValue)
   throws ASN1Exception
   {
      // IMPLICIT accepts 0..48, a wider range than the 0..30 that setExplicit allows.
      if ( (tagValue <= 48) && (tagValue >= 0) )
         context.setImplicit(tagValue);
      else
         throw new ASN1Exception(new StringBuffer("ASN1Object::setImplicit(int tag) - tag: ").
         append(tagValue).append("  is out of bounds").toString());
   }

   /** Removes the IMPLICIT or EXPLICIT tag of this object. */

   public void removeTag()
   {
      context.removeTag();
   }

   /**
     * Returns the kind of tagging: 0 none, 1 IMPLICIT, 2 EXPLICIT.
     *
     * @return the kind of tagging.
     */

   public int taggedContext()
   {
      return context.taggedContext();
   }

   /**
     * Returns the tag number of an IMPLICIT or EXPLICIT tag, 0 when untagged.
     *
     * @return the tag number.
     */

   public int taggedValue()
   throws ASN1Exception
   {
      return context.taggedValue();
   }
}
