package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.Utils;

import java.util.Vector;

/**
  * Class to represent an context specific tagged ASN.1 objects.  These objects contain
  * exactly 1 tag, either EXPLICIT or IMPLICIT, so these objects actually "wrap" exactly
  * one underlying ASN.1 object.
  */

public class ASN1ContextSpecific extends ASN1Object
{

   /** IMPLICIT tagging of the underlying ASN.1 object. */
   public static final int IMPLICIT = 1;
   /** EXPLICIT tagging of the underlying ASN.1 object. */
   public static final int EXPLICIT = 2;
   /** Default tagging of the ASN.1 object. */
   public static final int NO_CONTEXT = 0;

   /**
    * value and components are separate. setValue() sets value and addComponent() appends to
    * components. toString() reads value, while toDetailedString() reads components.
    */
   private ASN1Object value = null;
   protected Vector components = null;
   private int contextTag = NO_CONTEXT;

   /**
    * Only clone() uses this constructor, and it then copies every field.
    */
   private ASN1ContextSpecific()
   {
      super.setTag(ASN1.CONTEXT_SPECIFIC);
      components = new Vector();
   }

    /**
     * Creates a ASN1ContextSpecific tag having the supplied value with IMPLICIT tagging.
     * @param tagValue the tag value of the underlying object.
     */

   public ASN1ContextSpecific(int tagValue)
   throws ASN1Exception
   {
      // The number is kept as contextTag and passed to setImplicit(). The object's own tag is the
      // CONTEXT SPECIFIC marker (-2).
      setTagValue(tagValue);
      super.setTag(ASN1.CONTEXT_SPECIFIC);
      components = new Vector();
      setImplicit(tagValue);
   }

   /**
     * Adds an object to the ContextSpecific.  Provided to support structured encoding.
     *
     * @param ai object to be added to be added to the ContextSpecific.
     * @exception ASN1Exception wraps any exceptions
     */

   public void addComponent(ASN1Interface ai)
   throws ASN1Exception
   {
      addComponent(ai.toASN1Object());
      super.context.setNull(false);
   }

   /**
     * Appends the ASN1Object to any internal storage, as defined in the DER encoding rules.
     *
     * @param ao object to be added to be added.
     *
     * @exception ASN1Exception an error occurred storing the object
     */

   public void addComponent(ASN1Object ao)
   throws ASN1Exception
   {
      // A clone is stored, so later changes to the argument do not reach this object.
      components.addElement(ao.clone());
      super.context.setNull(false);
   }

   /**
     * Returns a deep copy of the ASN1ContextSpecific object. Ensures that all ASNContext and
     * BER encoding information contained within this ASN1ContextSpecific object is cloned as
     * well.
     *
     * @return returns a deep copy of the object.
     */

   public Object clone()
   {
      ASN1ContextSpecific newTemp = new ASN1ContextSpecific();
      newTemp.context = new ASNContext(super.context);
      newTemp.tag = new ASNTag(super.tag);
      // value is shared with the original, not cloned.
      newTemp.setValue(getValue());
      newTemp.setBERBytes(super.getBERBytes());
      // Vector.clone() copies only the list, so both objects share the same component objects.
      newTemp.components = (Vector)this.components.clone();
      newTemp.contextTag = this.contextTag;
      return newTemp;
   }

    /**
     * Retrieves the ASN1 object corresponding to the specified encoded index.
     *
     * @param index the index of the component to retrieve
     *
     * @exception ASN1Exception an error occurred retrieving the object
     */

   public ASN1Object getComponent(int index)
   throws ASN1Exception
   {
      // Negative and too-large indexes both throw ASN1Exception.
      if ( (index < 0) || (index >= components.size() ) )
         throw new ASN1Exception(new StringBuffer("ASN1ContextSpecific::getComponent(int index) -" +
         " the index ").append(index).append(" is greater than the ASN1Sequence size ").
         append(components.size()).toString());
      return (ASN1Object)this.components.elementAt(index);
   }

   /**
     * Returns the number of ASN.1 objects stored within the ASN1ContextSpecific structure.
     *
     * @return number of internal ASN1 objects/components (i.e., the size).
     */

   public int getNumberOfComponents()
   {
      return components.size();
   }

   /**
     * Retrieves the ASN1Object value contained within the CONTEXT SPECIFIC wrapper
     */

   public ASN1Object getValue()
   {
      return (value);
   }

   /**
     * Set the value of the CONTEXT SPECIFIC tag.
     *
     * @param tagValue the value of the CONTEXT SPECIFIC tag
     */

   public void setTagValue(int tagValue)
   {
      this.contextTag = tagValue;
   }

   /**
     * Associates the provided ASN1Object with this CONTEXT SPECIFIC wrapper
     */

   public void setValue(ASN1Object value)
   {
      this.value = value;
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      // With no components this returns an empty string, even if a value is set.
      if (components.size() == 0)
         return new String("");
      else
      {
         String newTemp = new StringBuffer("Context Specific\t").append(contextTag).append("\n").toString();
         for (int i = 0; i < components.size(); i++)
            newTemp += ((ASN1Object)components.elementAt(i)).toDetailedString();
         newTemp = Utils.trimString(newTemp);
         return new StringBuffer(newTemp).append("\n").toString();
      }
   }

   public String toString()
   {
      if (value != null)
         return value.toString();
      else
         return new String("");
   }
}
