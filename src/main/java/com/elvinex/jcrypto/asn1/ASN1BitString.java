package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.util.Vector;

/**
  * Class to represent an ASN.1 BitString object.
  */

public class ASN1BitString extends ASN1Object implements ASNStructured
{
   // private fields

   private byte cachedBytes[] = null;
   /**
    * setValue() keeps this in 0..7. setNumberOfInsignificantBits() stores any value without
    * checking.
    */
   private int insignificantBits = 0;
   /**
    * Holds clones of the bit strings added for constructed encoding. getValue() concatenates their
    * bytes whenever cachedBytes is null.
    */
   private Vector components = new Vector();

   /** Constructor for an ASN1BitString */

   public ASN1BitString()
   {
      super();
      setTag(ASN1.BIT_STRING);
   }

   /**
     * Constructor for an ASN1BitString
     *
     * @param value the byte[] to be encoded as a bit string.
     */

   public ASN1BitString(byte[] value)
   {
      this();
      setValue(value);
   }

   /**
     * Constructor for an ASN1BitString, takes in a byte[] and the context of that array.
     *
     * @param value the byte[] to be encoded as a bit string.
     * @param numberOfInsignificantBits the number of insignificant bits contained in the array.
     *
     */

   public ASN1BitString(byte[] value, int numberOfInsignificantBits)
   {
      this();
      setValue(value, numberOfInsignificantBits);
   }

   /**
     * Constructor for an ASN1BitString. Converts the supplied array of bits to bytes.
     *
     * @param value the array of bits to encode as an ASN.1 bit encoding.
     */

   public ASN1BitString(boolean[] value)
   {
      this();
      setValue(value);
   }

   /**
     * Constructor for an ASN1BitString. The flag tells whether the padding bits of the
     * last byte are counted as insignificant.
     */

   public ASN1BitString(boolean[] value, boolean mostSignificantBitFirst)
   {
      this();
      setValue(value, mostSignificantBitFirst);
   }

   /**
     * Adds an object to the BitString.  Provided to support structured encoding for a bit string.
     *
     * @param ai object to be added to be added to the BitString.
     * @exception ASN1Exception wraps any exceptions
     */

   public void addComponent(ASN1Interface ai)
   throws ASN1Exception
   {
      addComponent(ai.toASN1Object());
   }

    /**
     * Adds an object to the internal storage, as defined in the DER encoding rules.
     *
     * @param asn1 object to be added to be added.
     *
     * @exception ASN1Exception wraps any exceptions
     *
     */

    public void addComponent(ASN1Object asn1)
    throws ASN1Exception
    {
       // Only BIT STRING (tag 3) objects may be added as components.
       if (asn1.getTagValue() != 3)
          throw new ASN1Exception("ASN1BitString::addComponent(ASN1Object) - Can only add " +
                                  "ASN1BitStrings as components of ASN1BitString.");
       // A clone is stored, so later changes to the caller's object do not alter this one.
       this.components.addElement(asn1.clone());
       // the padding of the last added component is the padding of the whole value
       this.insignificantBits = ((ASN1BitString)asn1).getNumberOfInsignificantBits();
       // the value is rebuilt from the components on the next getValue()
       this.cachedBytes = null;
    }

   /**
     * Returns a deep copy of the BitString.  Ensures that all ASNContext and
     * BER encoding information contained within this BitString is cloned as well.
     *
     * @return returns a deep copy of the object.
     */

   public Object clone()
   {
      ASN1BitString newTemp = null;
      try
      {
         // The copy is built from getValue(), so a constructed string becomes a single flat value
         // with no components. If construction throws, null is returned.
         newTemp = new ASN1BitString(getValue(), this.insignificantBits);
         newTemp.context = new ASNContext(super.context);
         newTemp.setBERBytes(super.getBERBytes());
      }
      catch (Exception e)
      {
         System.out.println(new StringBuffer("ASN1BitString::clone() - ").
                               append(e.getMessage()).toString());
      }
      return newTemp;
   }

   /**
     * Compares this bit string with another.  Compares the contents and
     * the number of insignificant bits.  The significant contents must be
     * equivalent, and the number of insignificant bits must be equivalent.
     *
     * @param comparand the ASN1BitString to be compared.
     *
     * @return true if the significant contents and insignificant bits match.
     */

   public boolean equals(ASN1BitString comparand)
   {
      // Values are compared after components are concatenated, so constructed and flat strings
      // with the same bytes match. The insignificant bit counts must also be equal.
      boolean sameValues = Utils.cmpByteArrays(this.getValue(), comparand.getValue());
      boolean sameInsignificant = (this.insignificantBits != comparand.insignificantBits)
         ? false : true;
      return (sameValues && sameInsignificant);
   }

   /**
     * Gets the value as an array of booleans.
     *
     * @return the encoded bit string value as a boolean array.
     *
     * @exception ASN1Exception wraps JCRYPTOException
     */

   public boolean[] getBooleanValue()
   throws ASN1Exception
   {
      try
      {
          return Utils.toBooleans( getValue(), this.insignificantBits);
      }
      catch (JCRYPTOException e)
      {
         throw new ASN1Exception("ASN1BitString::getBooleanValue()", e);
      }
   }

    /**
     * Gets the component corresponding to the supplied index, as defined by DER ordering.
     *
     * @param index the component to retrieve as an ASN1Object.
     *
     * @return the ASN1Object corresponding to the specified encoded index.
     *
     * @exception ASN1Exception wraps exceptions thrown when getting the component
     */

   public ASN1Object getComponent(int index)
   throws ASN1Exception
   {
      // A negative index passes this check and fails in Vector.elementAt() with
      // ArrayIndexOutOfBoundsException instead.
      if (index >= this.components.size())
         throw new ASN1Exception(new StringBuffer("ASN1BitString::getComponent(int index) - the " +
         "index ").append(index).append(" is greater than the ASN1BitString size ").
         append(this.components.size()).toString());
      return (ASN1Object)this.components.elementAt(index);
   }

   /**
     * Retrieves the byte array bit string value encoded using DER rules.
     * The array's first byte contains the number of insignificant bits followed by the
     * bytes of the significant bits.
     *
     * @return the value of the bit string as a byte array with the first byte set as the insignificant bit bytes
     */

   public byte[] getDERByteValue()
   {
      // Example: 3 value bytes with 4 insignificant bits give a 4-byte array whose first byte is
      // 0x04.
      byte[] bytes = getValue();
      byte[] derBytes = new byte [bytes.length + 1];
      derBytes[0] = (byte)insignificantBits;
      System.arraycopy(bytes, 0, derBytes, 1, bytes.length);
      return derBytes;
   }

   /**
     * Retrieves the number of significant bits encoded by this BitString.
     * @return the number of bit contains in this string.
     */

   public int getNumberOfBits()
   {
      // Example: 2 bytes with 3 insignificant bits give 16 - 3 = 13 bits.
      return (getValue().length << 3) - insignificantBits;
   }

    /**
     * Gets the number of ASN1 components stored internally.
     *
     * @return number of internal ASN1 objects/components (i.e., the size).
     */

   public int getNumberOfComponents()
   {
      return this.components.size();
   }

   /**
     * Returns the number of insignificant bits encoded by this BitString.
     *
     * @return the number of insignificant bits in the bit string.
     */

   public int getNumberOfInsignificantBits()
   {
      return this.insignificantBits;
   }

   /**
     * Returns the byte array value of the BitString.
     *
     * @return the significant bits encoded by this ASN1BitString as an array of bytes.
     */

   public byte[] getValue()
   {
      // Once built, the result is cached until addComponent() clears it. A value set with
      // setValue() is returned as-is, and components are ignored until then.
      if (this.cachedBytes == null)
      {
         // With no components the result is an empty array, never null.
         this.cachedBytes = new byte[0];
         for (int i = 0; i < components.size(); i++)
         {
            byte[] temp = ((ASN1BitString)components.elementAt(i)).getValue();
            byte[] newTemp = new byte[this.cachedBytes.length + temp.length];
            System.arraycopy(this.cachedBytes, 0, newTemp, 0, cachedBytes.length);
            System.arraycopy(temp, 0, newTemp, cachedBytes.length, temp.length);
            this.cachedBytes = newTemp;
         }
      }
      return this.cachedBytes;
   }

   /**
     * Set the number of insignificant bits.
     *
     * @param n the number of insignificant bits in the bit string.
     */

   public void setNumberOfInsignificantBits(int n)
   {
      this.insignificantBits = n;
   }

   /**
     * Sets the value when provided with a set of bytes.
     *
     * @param value the value of the ASN1BitString encode.
     *
     * @exception NullPointerException the value byte array is null
     */

   public void setValue(byte[] value)
   {
      setValue(value, 0);
   }

   /**
     * Sets the value when provided with a set of bytes.
     *
     * @param value the byte value of the bit string to encode
     * @param numberOfInsignificantBits the number of insignificant bits in the bit string
     *
     * @exception NullPointerException when the number of insignificant bits is outside the range [0..7]
     */

   public void setValue(byte[] value, int numberOfInsignificantBits)
   {
      if (value == null)
        throw new NullPointerException("Supplied bytes are null.");
      else if (numberOfInsignificantBits < 0 || numberOfInsignificantBits > 7)
        throw new NullPointerException(new StringBuffer("Number of insignificant bits out of range [0-7]: ").
        append(numberOfInsignificantBits).toString());
      else
      {
        super.context.setNull(false);
        // The array is copied, so later changes to the caller's array do not change this value.
        this.cachedBytes = new byte[value.length];
        System.arraycopy(value, 0, this.cachedBytes, 0, value.length);
        this.insignificantBits = numberOfInsignificantBits;
      }
   }

   /**
     * Sets the value when provided with an array of booleans.
     *
     * @param value the boolean array to be converted into a bit string.
     */

   public void setValue(boolean[] value)
   {
      setValue(value, true);
   }

   /**
     * Sets the value when provided with an array of booleans. Trailing false bits are dropped.
     *
     * @param value the boolean array to be converted into a bit string.
     * @param bigEndian true to count the padding bits of the last byte as insignificant.
     */

   public void setValue(boolean[] value, boolean bigEndian)
   {
      int startValue = 0;
      int numberOfInsignificantBits = 0;
      // Scans back from the end past false entries, but stops at index 0, so a non-empty input
      // keeps at least one entry. Example: {true,false,true,false,false} keeps 3 entries. An empty
      // input gives an empty array.
      for (startValue = value.length - 1; startValue > 0 && !value[startValue]; startValue--) ;
      boolean [] theNewBooleans = new boolean[startValue + 1];
      System.arraycopy(value, 0, theNewBooleans, 0, theNewBooleans.length);
      if (bigEndian)
         numberOfInsignificantBits = (8 -  (theNewBooleans.length % 8)) % 8;
      setValue(Utils.toBytes(theNewBooleans), numberOfInsignificantBits);
   }

   /**
     * Returns a verbose String representation of the BitString
     */

   public String toDetailedString()
   {
      String newline = "";
      String hex;
      String newTemp = "";
      try
      {
         boolean[] cached_bits = this.getBooleanValue();
         for (int i = 0; i < cached_bits.length; i++)
         {
            if (cached_bits[i])
               newline += "1";
            else
               newline += "0";
            // After every 8th bit the last eight characters become a two-digit hex byte. A
            // trailing partial byte is not included in the hex.
            if ((i+1)%8 == 0 && i > 0)
            {
               String b = newline.substring(i-7, i+1);
               hex = new BigInteger(b, 2).toString(16);
               if (hex.length() == 1)
                  hex = new StringBuffer("0").append(hex).toString();
               newTemp = new StringBuffer(newTemp).append(hex).toString();
            }
         }
      }
      catch(Exception bitException) {}
      // newline is reused here to build the formatted output.
      newline = "";
      try
      {
         int sizeOfHex = newTemp.length();
         // 32 or more hex digits (16 or more bytes) are printed in rows of 16 bytes, each row
         // starting with a hex byte offset.
         if ( sizeOfHex > 31)
         {
            int i;
            int displaylen = 32;
            // numberSpaces is 1 plus the number of hex digits in the row count. Example: 64 hex
            // digits give test 2, numberSpaces 2, and row 1 is labelled "00010\t".
            int test = (sizeOfHex / displaylen);
            int numberSpaces = 1;
            while (test > 0)
            {
               numberSpaces++;
               test /= 16;
            }
            for (i = 0; i < sizeOfHex; i += displaylen)
            {
               String com = new StringBuffer(Integer.toHexString(i/displaylen)).append("0\t").toString();
               while (com.length() < numberSpaces+4)
                  com = new StringBuffer("0").append(com).toString();
               // Adds up to 16 byte pairs per row and stops at the end of the hex string.
               for (int x = i; x < i+(displaylen-1); x += 2)
                  if (x < (sizeOfHex-1) )
                     com = new StringBuffer(com).append(" ").append(newTemp.substring(x, x+2)).toString();
               newline += new StringBuffer("\t").append(com).append("\n").toString();
            }
         }
         else
            newline += new StringBuffer("\t").append(this.cachedBytes).append("\n").toString();
         return new StringBuffer("BitString\n").append(newline).toString();
      }
      catch (Exception e) {}
      return new String("");
   }

   /**
     * Returns an abbreviated String representation of the BitString.  This is simply a boolean
     * "1" or "0" for each bit.
     */

   public String toString()
   {
      // Returns an empty string if the bits cannot be obtained.
      try
      {
         String bits = new String("");
         boolean[] binary = this.getBooleanValue();
         for (int i = 0; i < binary.length; i++)
            if (binary[i])
               bits += "1";
            else
               bits += "0";
         return bits;
      }
      catch (Exception bitException) {}
      return new String("");
   }
}
