package com.elvinex.jcrypto.asn1;

import com.elvinex.jcrypto.mpa.mpa_num;

import java.math.BigInteger;

/**
  * Class to represent an ASN.1 INTEGER. The value is held as an unsigned multi-precision
  * number (the DERCoder encodes it as a non-negative INTEGER).
  */

public class ASN1Integer extends ASN1Object
{
   private mpa_num value = new mpa_num(0);

   /** Constructor for the ASN1Integer object, the value is 0 until setValue. */

   public ASN1Integer()
   {
      super();
      setTag(ASN1.INTEGER);
   }

   /**
     * Constructor for the ASN1Integer object.
     *
     * @param value the value, not negative.
     * @exception ASN1Exception the value is negative.
     */

   public ASN1Integer(int value)
   throws ASN1Exception
   {
      // A negative int reaches the BigInteger check and throws, unlike the long constructor.
      this(BigInteger.valueOf(value));
   }

   /**
     * Constructor for the ASN1Integer object; a negative value is taken as its unsigned
     * 64-bit magnitude.
     *
     * @param value the value.
     */

   public ASN1Integer(long value)
   {
      // Masking gives the unsigned 64-bit value. -1L becomes 2^64-1, whose toByteArray is nine
      // bytes: 00 followed by eight ff.
      this(new mpa_num(BigInteger.valueOf(value).and(new BigInteger("ffffffffffffffff", 16)).toByteArray()));
   }

   /**
     * Constructor for the ASN1Integer object.
     *
     * @param value the value, not negative.
     * @exception ASN1Exception the value is negative.
     */

   public ASN1Integer(BigInteger value)
   throws ASN1Exception
   {
      this();
      // Checked before setValue, so a rejected value leaves nothing stored.
      if (value.signum() < 0)
         throw new ASN1Exception(new StringBuffer("ASN1Integer - negative values cannot be ").
         append("encoded: ").append(value).toString());
      // Only reached for values of zero or more.
      setValue(mpa_num.convertTompa_num(value));
   }

   /**
     * Constructor for the ASN1Integer object.
     *
     * @param value the value as unsigned big-endian bytes.
     */

   public ASN1Integer(byte value[])
   {
      this();
      setValue(value);
   }

   /**
     * Constructor for the ASN1Integer object.
     *
     * @param value the value.
     */

   public ASN1Integer(mpa_num value)
   {
      this();
      setValue(value);
   }

   public Object clone()
   {
      // The held value is passed through a new mpa_num, so the clone does not hand the same object
      // to its constructor.
      return copyInto(new ASN1Integer(new mpa_num(this.value)));
   }

   /**
     * Returns the value as a BigInteger.
     *
     * @return the value.
     */

   public BigInteger getBigIntegerValue()
   {
      return mpa_num.convertToBigInteger(value);
   }

   /**
     * Returns the value as an int: the low 32 bits of the value.
     *
     * @return the value.
     */

   public int getIntValue()
   {
      // Only the low 32 bits are kept: 2^32+5 gives 5, and 2^31 gives -2147483648.
      return getBigIntegerValue().intValue();
   }

   /**
     * Returns the value.
     *
     * @return the value.
     */

   public mpa_num getValue()
   {
      // Returns the held object itself, not a copy.
      return value;
   }

   /**
     * Sets the value from unsigned big-endian bytes.
     *
     * @param value the bytes of the value.
     */

   public void setValue(byte value[])
   {
      setValue(new mpa_num(value));
   }

   /**
     * Sets the value.
     *
     * @param value the value.
     */

   public void setValue(mpa_num value)
   {
      // Stores the given object as it is; later changes to it change this INTEGER.
      this.value = value;
      super.context.setNull(false);
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nInteger\n\t").append(toString()).toString();
   }

   public String toString()
   {
      return getBigIntegerValue().toString();
   }
}
