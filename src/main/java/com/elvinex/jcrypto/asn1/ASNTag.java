package com.elvinex.jcrypto.asn1;

/**
  * Class to represent the tag of an ASN.1 object: the identifier byte of its universal type
  * (with the constructed bit set for SEQUENCE and SET) and a readable name. Tags compare by
  * value, so a copy made by clone() equals the constant it was copied from.
  *
  * @see ASN1
  */

public class ASNTag
{
   private int value;
   private String name;

   /**
     * Constructor for the ASNTag object.
     *
     * @param value the tag value, e.g. 2 for INTEGER or 48 for SEQUENCE.
     * @param name the name of the tag, e.g. "INTEGER".
     */

   public ASNTag(int value, String name)
   {
      this.value = value;
      this.name = name;
   }

   /**
     * Copy constructor for the ASNTag object.
     *
     * @param tag the tag to be copied.
     */

   public ASNTag(ASNTag tag)
   {
      this(tag.value, tag.name);
   }

   /**
     * Returns the name of the tag.
     *
     * @return the name of the tag.
     */

   public String getName()
   {
      return name;
   }

   /**
     * Returns the value of the tag.
     *
     * @return the tag value.
     */

   public int getTagValue()
   {
      return value;
   }

   /**
     * Two tags are equal when their values are equal.
     *
     * @param obj the object to compare with.
     * @return true if obj is an ASNTag with the same value.
     */

   public boolean equals(Object obj)
   {
      // The name is ignored, so two tags with the same value but different names are equal.
      return (obj instanceof ASNTag) && ((ASNTag)obj).value == value;
   }

   public int hashCode()
   {
      // The value itself is the hash, which keeps hashCode consistent with equals.
      return value;
   }

   public String toString()
   {
      return name;
   }
}
