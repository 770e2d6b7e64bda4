package com.elvinex.jcrypto.asn1;

import java.util.Calendar;
import java.util.Date;

/**
  * Class to represent an ASN.1 GeneralizedTime, e.g. "20500101000000Z".
  */

public class ASN1GeneralizedTime extends ASN1Time
{
   /** Constructor for the ASN1GeneralizedTime object. */

   public ASN1GeneralizedTime()
   {
      super();
      setTag(ASN1.GeneralizedTime);
   }

   /**
     * Constructor for the ASN1GeneralizedTime object; the date is encoded in UTC to the
     * second.
     *
     * @param date the date.
     */

   public ASN1GeneralizedTime(Date date)
   {
      this();
      // Only the instant matters, and seconds are the finest unit. 2050-01-01 00:00:00.750 UTC
      // gives "20500101000000Z", dropping the 750 ms.
      setValue(format(date, "yyyyMMddHHmmss'Z'"));
   }

   /**
     * Constructor for the ASN1GeneralizedTime object; the time is encoded in UTC to the
     * second.
     *
     * @param calendar the time.
     */

   public ASN1GeneralizedTime(Calendar calendar)
   {
      // Only the instant of the calendar is used; its own time zone has no effect on the text.
      this(calendar.getTime());
   }

   public Object clone()
   {
      // copyInto in ASN1Time copies the text value along with the context, tag and BER bytes.
      return copyInto(new ASN1GeneralizedTime());
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nGeneralizedTime\n\t").append(this.value).toString();
   }
}
