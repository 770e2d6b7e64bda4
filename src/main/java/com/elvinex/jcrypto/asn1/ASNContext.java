package com.elvinex.jcrypto.asn1;

/**
  * Class to hold the context of an ASN.1 object: its tagging (none, IMPLICIT or EXPLICIT,
  * with the tag number) and the flags ANY, CHOICE, constructed, null and optional.
  * A new context is marked null until the object receives a value.
  */

public class ASNContext
{
   private boolean any = false;
   private boolean choice = false;
   private boolean constructed = false;
   /**
    * A new context reports isNull() as true until setNull(false) is called.
    */
   private boolean nullValue = true;
   private boolean optional = false;
   /** 0 no tag, 1 IMPLICIT, 2 EXPLICIT (the ASN1ContextSpecific constants). */
   private int taggedContext = ASN1ContextSpecific.NO_CONTEXT;
   /**
    * Stays 0 while taggedContext is NO_CONTEXT, because removeTag resets both fields together.
    */
   private int taggedValue = 0;

   /** Constructor for the ASNContext object. */

   public ASNContext()
   {
   }

   /**
     * Copy constructor for the ASNContext object.
     *
     * @param context the context to be copied.
     */

   public ASNContext(ASNContext context)
   {
      // Every field is copied. A field added to the class must be added here too, or copies will
      // silently lose it.
      this.any = context.any;
      this.choice = context.choice;
      this.constructed = context.constructed;
      this.nullValue = context.nullValue;
      this.optional = context.optional;
      this.taggedContext = context.taggedContext;
      this.taggedValue = context.taggedValue;
   }

   public boolean isAny()
   {
      return any;
   }

   public boolean isChoice()
   {
      return choice;
   }

   public boolean isConstructed()
   {
      return constructed;
   }

   public boolean isNull()
   {
      return nullValue;
   }

   public boolean isOptional()
   {
      return optional;
   }

   public void setAny(boolean b)
   {
      this.any = b;
   }

   public void setChoice(boolean b)
   {
      this.choice = b;
   }

   public void setConstructed(boolean b)
   {
      this.constructed = b;
   }

   public void setNull(boolean b)
   {
      this.nullValue = b;
   }

   public void setOptional(boolean b)
   {
      this.optional = b;
   }

   /**
     * Marks the object as EXPLICITly tagged with the given tag number.
     *
     * @param tagValue the tag number.
     */

   public void setExplicit(int tagValue)
   {
      // Replaces any earlier tag, so at most one IMPLICIT or EXPLICIT tag is ever kept.
      this.taggedContext = ASN1ContextSpecific.EXPLICIT;
      this.taggedValue = tagValue;
   }

   /**
     * Marks the object as IMPLICITly tagged with the given tag number.
     *
     * @param tagValue the tag number.
     */

   public void setImplicit(int tagValue)
   {
      // Same as setExplicit: the earlier tag kind and number are both overwritten.
      this.taggedContext = ASN1ContextSpecific.IMPLICIT;
      this.taggedValue = tagValue;
   }

   /** Removes any IMPLICIT or EXPLICIT tag. */

   public void removeTag()
   {
      this.taggedContext = ASN1ContextSpecific.NO_CONTEXT;
      this.taggedValue = 0;
   }

   /**
     * Returns the kind of tagging: 0 none, 1 IMPLICIT, 2 EXPLICIT.
     *
     * @return the kind of tagging.
     */

   public int taggedContext()
   {
      return taggedContext;
   }

   /**
     * Returns the tag number, 0 when the object is not tagged.
     *
     * @return the tag number.
     */

   public int taggedValue()
   {
      return taggedValue;
   }
}
