package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Utils;

/**
  * This is a helper class for JCRYPTO's software implementation of ASN.1.
  */

public class ASN1
{

  // ASN1 Universal Tag Numbers

  /** Marks an ASN.1 object as being context specific. */
  public static final ASNTag CONTEXT_SPECIFIC = new ASNTag(-2, "CONTEXT SPECIFIC");
  /** Marks an ASN.1 object as having no default tag. */
  public static final ASNTag DEFAULT = new ASNTag(-1, "DEFAULT");
  /** The ASN.1 boolean encoding tag.*/
  public static final ASNTag BOOLEAN = new ASNTag(1, "BOOLEAN");
  /** The ASN.1 integer encoding tag.*/
  public static final ASNTag INTEGER = new ASNTag(2, "INTEGER");
  /** The ASN.1 bit string encoding tag.*/
  public static final ASNTag BIT_STRING = new ASNTag(3, "BIT STRING");
  /** The ASN.1 octet string encoding tag.*/
  public static final ASNTag OCTET_STRING = new ASNTag(4, "OCTET STRING");
  /** The ASN.1 NULL encoding tag.*/
  public static final ASNTag NULL = new ASNTag(5, "NULL");
  /** The ASN.1 object identifer encoding tag.*/
  public static final ASNTag OBJECT_IDENTIFIER = new ASNTag(6, "OBJECT IDENTIFIER");
  /** The ASN.1 enumerated encoding tag.*/
  public static final ASNTag ENUMERATED = new ASNTag(10, "ENUMERATED");
  /** The ASN.1 UTF8 encoding tag.*/
  public static final ASNTag UTF8String = new ASNTag(12, "UTF8String");
  /** The ASN.1 numeric string encoding tag.*/
  public static final ASNTag NumericString = new ASNTag(18,"NumericString");
  /** The ASN.1 printable string encoding tag.*/
  public static final ASNTag PrintableString = new ASNTag(19,"PrintableString");
  /** The ASN.1 t61 string encoding tag.*/
  public static final ASNTag T61String = new ASNTag(20,"T61String");
  /** The ASN.1 IA5 string encoding tag.*/
  public static final ASNTag IA5String = new ASNTag(22,"IA5String");
  /** The ASN.1 UTC time encoding tag.*/
  public static final ASNTag UTCTime = new ASNTag(23,"UTCTime");
  /** The ASN.1 generalized time encoding tag.*/
  public static final ASNTag GeneralizedTime = new ASNTag(24,"GeneralizedTime");
  /** The ASN.1 universal string encoding tag.*/
  public static final ASNTag UniversalString = new ASNTag(28,"UniversalString");
  /** The ASN.1 visible string encoding tag.*/
  public static final ASNTag VisibleString = new ASNTag(26,"VisibleString");
  /** The ASN.1 basic multi-lingual plane string encoding tag.*/
  public static final ASNTag BMPString = new ASNTag(30,"BMPString");
  /** The ASN.1 sequence encoding tag.*/
  public static final ASNTag SEQUENCE = new ASNTag(48, "SEQUENCE");
  /** The ASN.1 set encoding tag.*/
  public static final ASNTag SET = new ASNTag(49, "SET");

   /**
     * Compares the content of two ASN1 objects.  Returns true if the contents
     * of the 2 ASN1 objects are identical, and false otherwise.
     * @param first the first of the two ASN.1 objects to be compared.
     * @param second the second of the two ASN.1 objects to be compared.
     * @return true if the contents of the two ASN.1 objects are identical
     */

   public static boolean compare(ASN1Object first, ASN1Object second)
   {
      // Any exception thrown while comparing, such as a cast failing because an object's class
      // does not match its tag, makes the result false instead of propagating.
      try
      {
         if (first == null || second == null)
            return false;

         // Any and Choice wrappers are peeled off first, so a wrapped value compares equal to the
         // same unwrapped value.
         ASN1Object firstSpecial = extractSpecial(first);
         ASN1Object secondSpecial = extractSpecial(second);

         // Objects with different tag values never match, even if their contents would.
         int tag = firstSpecial.getTagValue();
         if (tag != secondSpecial.getTagValue())
            return false;

         // Cases use the universal tag numbers of the constants above, e.g. 48 for SEQUENCE and 49
         // for SET.
         switch (tag)
         {
           case 1:
              return ((ASN1Boolean)firstSpecial).getValue() ==
                     ((ASN1Boolean)secondSpecial).getValue();

           case 3:
              return ((ASN1BitString)firstSpecial).equals
                     ((ASN1BitString)secondSpecial);

           case 10:
              return ((ASN1Enumerated)firstSpecial).getValue() ==
                     ((ASN1Enumerated)secondSpecial).getValue();

           case 2:
              return ((ASN1Integer)firstSpecial).getValue().mpa_equal
                     (((ASN1Integer)secondSpecial).getValue());

           case 4:
              return ((ASN1OctetString)firstSpecial).equals
                     ((ASN1OctetString)secondSpecial);

           // NULL carries no content, so two NULLs always match.
           case 5:
              return true;

           case 6:
              return ((ASN1ObjectIdentifier)firstSpecial).equals
                     ((ASN1ObjectIdentifier)secondSpecial);

           // All string types compare by their Java String value, exactly and case-sensitively.
           case 12:
           case 26:
           case 19:
           case 18:
           case 22:
           case 30:
           case 20:
           case 28:
              return ((ASN1String)firstSpecial).getValue().compareTo
                     (((ASN1String)secondSpecial).getValue()) == 0;

           // A null time matches only another null time. Otherwise the two values are compared
           // with compareTo().
           case 23:
           case 24:
              if (((ASN1Time)firstSpecial).getValue() == null)
              {
                 if (((ASN1Time)secondSpecial).getValue() == null)
                    return true;
                 else
                    return false;
              }
              else
                 return ((ASN1Time)firstSpecial).getValue().compareTo
                        (((ASN1Time)secondSpecial).getValue()) == 0;

           // A SEQUENCE needs equal component counts, and components are then compared pairwise in
           // order.
           case 48:
           {
              int firstCount = ((ASNStructured)firstSpecial).getNumberOfComponents();
              if (firstCount != ((ASNStructured)secondSpecial).getNumberOfComponents())
                 return false;

              boolean breakOut = false;
              // The loop stops at the first pair that does not match.
              for (int i = 0; i < firstCount && !breakOut; i++)
              {
                 // components without BER bytes on either side are not compared.
                 if (((ASNStructured)firstSpecial).getComponent(i).getBERBytes() != null &&
                     ((ASNStructured)secondSpecial).getComponent(i).getBERBytes() != null &&
                     !compare(((ASNStructured)firstSpecial).getComponent(i),
                              ((ASNStructured)secondSpecial).getComponent(i)))
                    breakOut = true;
              }
              if (breakOut)
                 return false;
              else
                 return true;
           }

           // A SET is also compared position by position, so the same members in a different order
           // do not match. Unlike SEQUENCE, every component is compared here.
           case 49:
           {
              int firstCount = ((ASNStructured)firstSpecial).getNumberOfComponents();
              if (firstCount != ((ASNStructured)secondSpecial).getNumberOfComponents())
                 return false;

              boolean breakOut = false;
              for (int i = 0; i < firstCount && !breakOut; i++)
              {
                 if (!compare(((ASNStructured)firstSpecial).getComponent(i),
                              ((ASNStructured)secondSpecial).getComponent(i)))
                    breakOut = true;
              }
              if (breakOut)
                 return false;
              else
                 return true;
           }

           // Any other tag, including the context-specific and default marker values, compares as
           // not equal.
           default:
              return false;
         }
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
     * Returns the "actual" contained ASN1 object, this extracts the value of a
     * contained ASN1Any and/or ASN1Choice for comparison purposes.
     * @param value the ASN1Object that will be "unwrapped/unchoiced"
     * @return the underlying ASN.1 object.
     */

   public static ASN1Object extractSpecial(ASN1Object value)
   {
      // An Any or Choice holding null unwraps to null. compare() then fails on it and returns
      // false.
      if (value == null)
         return value;
      // Any is peeled before Choice, and each step recurses, so wrappers nested in any order are
      // removed down to the first plain object.
      if (value.isAny())
         value = extractSpecial(((ASN1Any)value).getValue());
      if (value.isChoice())
         value = extractSpecial(((ASN1Choice)value).getValue());
      return value;
   }

   /**
     * Returns an ASN1Object generated from a DER encoded input.
     * @param bytes the input format encoded as an array of bytes.
     * @return an ASN.1 object.
     */

   public static ASN1Object fromDER(byte bytes[])
   throws CoderException
   {
      return DERCoder.decode(bytes);
   }

   /**
     * Returns an ASN1Object generated from a base64 encoded PEM input.
     * @param bytes the input format encoded as an array of bytes.
     * @return an ASN.1 object.
     */

   public static ASN1Object fromPEM(byte bytes[])
   throws CoderException
   {
      // This is the reverse of toPEM(): base64 is decoded first, then DER.
      return DERCoder.decode(Base64Coder.decode(bytes));
   }

   /**
     * Loads a DER encoded ASN.1 object from the file with the provided filename.
     * @param fileName the name of the file that contains the ASN.1 object to be loaded
     * @return the ASN1Object resulting from the load action
     * @exception ASN1Exception wraps any exceptions thrown retrieving the ASN.1 object
     */

   public static ASN1Object load(String fileName)
   throws ASN1Exception
   {
      try
      {
         // Any failure while reading or decoding is rethrown as ASN1Exception, so callers handle a
         // single exception type.
         return DERCoder.decode(Utils.loadMessage(fileName));
      }
      catch (Exception e)
      {
         throw new ASN1Exception(e);
      }
   }

   /**
     * Saves a DER encoded ASN.1 object to the file with the provided filename.
     *
     * @param fileName the name of the file to which the ASN.1 object is to be saved
     *
     * @exception ASN1Exception wraps any exceptions thrown while saving the ASN.1 object
     */

   public static void save(ASN1Object obj, String fileName)
   throws ASN1Exception
   {
      try
      {
         // The object is encoded before the file is touched, so an encoding failure never reaches
         // saveMessage().
         Utils.saveMessage(DERCoder.encode(obj), fileName);
      }
      catch (Exception e)
      {
         throw new ASN1Exception(e);
      }
   }

   /**
     * Returns the ASN.1 tag associated with the ASN.1 encoded tag byte value.
     * Throws an ASN1Exception if the specified tag is not supported by
     * this implementation.
     * @param tagValue a byte identifying the ASN.1 tag value requested.
     * @return an ASN.1 tag.
     */

   public static ASNTag tag(byte tagValue)
   throws ASN1Exception
   {
      // SEQUENCE and SET appear as 48 (0x30) and 49 (0x31): universal tags 16 and 17 with the
      // constructed bit 0x20 set.
      switch (tagValue)
      {
         case 1:
            return BOOLEAN;
         case 2:
            return INTEGER;
         case 3:
            return BIT_STRING;
         case 4:
            return OCTET_STRING;
         case 5:
            return NULL;
         case 6:
            return OBJECT_IDENTIFIER;
         case 20:
            return T61String;
         case 22:
            return IA5String;
         case 23:
            return UTCTime;
         case 24:
            return GeneralizedTime;
         case 19:
            return PrintableString;
         case 26:
            return VisibleString;
         case 28:
            return UniversalString;
         case 30:
            return BMPString;
         case 18:
            return NumericString;
         case 48:
            return SEQUENCE;
         case 49:
            return SET;
         // ENUMERATED and UTF8String have constants but no case here, so their values throw like
         // any unknown tag.
         default:
            throw new ASN1Exception(new StringBuffer("ASN1::tag(byte) - This tag ").
            append(tagValue).append(" is not one of the standard ASN.1 tags ").
            append("supported by J/CRYPTO.").toString());
      }
   }

   /**
     * Helper function to generate a DER encoding of the ASN1Object with this method.
     *
     * @param obj the ASN1Object to DER encode
     *
     * @return the DER encoding as a array of bytes
     *
     * @exception CoderException if the encoding fails
     */

   public static byte[] toDER(ASN1Object obj)
   throws CoderException
   {
      return DERCoder.encode(obj);
   }

   /**
     * Helper function to generate a PEM encoding (i.e., base64) of the ASN1Object with this method.
     *
     * @param obj the ASN1Object to base64 encode
     *
     * @return the PEM encoding as a array of bytes
     *
     * @exception CoderException if the encoding fails
     */

   public static byte[] toPEM(ASN1Object obj)
   throws CoderException
   {
      // DER-encode first, then base64. fromPEM() undoes the steps in the reverse order.
      return Base64Coder.encode(DERCoder.encode(obj));
   }
}
