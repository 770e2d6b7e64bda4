package com.elvinex.jcrypto.asn1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
  * The abstract base of the ASN.1 time types UTCTime and GeneralizedTime. The value is kept
  * as the text of the encoding, e.g. "491231235959Z" or "20500101000000Z".
  *
  * @see ASN1UTCTime
  * @see ASN1GeneralizedTime
  */

public abstract class ASN1Time extends ASN1Object
{
   private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

   /** The text of the time value. */
   protected String value = null;

   /**
     * Returns the time type for a date: a UTCTime for the years 1950 to 2049, otherwise
     * a GeneralizedTime (the rule of RFC 5280).
     *
     * @param date the date.
     * @return the ASN.1 time.
     * @exception ASN1Exception the date is null.
     */

   public static ASN1Time getTime(Date date)
   throws ASN1Exception
   {
      if (date == null)
         throw new ASN1Exception("ASN1Time::getTime(Date) - the date is null.");
      // The year is taken in UTC. 2049-12-31 23:00 at UTC-5 is 2050 in UTC, so it becomes a
      // GeneralizedTime.
      Calendar cal = new GregorianCalendar(UTC);
      cal.setTime(date);
      int year = cal.get(Calendar.YEAR);
      if (year >= 1950 && year <= 2049)
      {
         ASN1UTCTime utc = new ASN1UTCTime();
         // Two-digit year: 1999 gives "99", which getTimeValueCalendar reads back as 1999.
         utc.setValue(format(date, "yyMMddHHmmss'Z'"));
         return utc;
      }
      return new ASN1GeneralizedTime(date);
   }

   /**
     * Returns the date in UTC in the given SimpleDateFormat pattern.
     */

   static String format(Date date, String pattern)
   {
      // A new formatter each call, since SimpleDateFormat keeps mutable state.
      SimpleDateFormat f = new SimpleDateFormat(pattern);
      f.setTimeZone(UTC);
      // Forces the Gregorian calendar even where the default locale uses another one; the new
      // calendar also carries the UTC zone.
      f.setCalendar(new GregorianCalendar(UTC));
      return f.format(date);
   }

   /**
     * Returns the text of the time value.
     *
     * @return the text, e.g. "491231235959Z".
     */

   public String getValue()
   {
      return value;
   }

   /**
     * Sets the text of the time value, as it is encoded.
     *
     * @param value the text.
     */

   public void setValue(String value)
   {
      this.value = value;
      super.context.setNull(false);
   }

   /**
     * Returns the time value as a Date.
     *
     * @return the time value.
     * @exception ASN1Exception the text is not a valid time.
     */

   public Date getTimeValue()
   throws ASN1Exception
   {
      return getTimeValueCalendar().getTime();
   }

   /**
     * Returns the time value as a Calendar.
     *
     * @return the time value.
     * @exception ASN1Exception the text is not a valid time.
     */

   public Calendar getTimeValueCalendar()
   throws ASN1Exception
   {
      // The tag alone decides between two- and four-digit years.
      boolean utc = getTagValue() == ASN1.UTCTime.getTagValue();
      String text = value;
      try
      {
         int pos;
         int year;
         if (utc)
         {
            year = Integer.parseInt(text.substring(0, 2));
            // The pivot of 50: "49" gives 2049 and "50" gives 1950.
            year += (year >= 50) ? 1900 : 2000;
            pos = 2;
         }
         else
         {
            year = Integer.parseInt(text.substring(0, 4));
            pos = 4;
         }
         int month = Integer.parseInt(text.substring(pos, pos + 2));
         int day = Integer.parseInt(text.substring(pos + 2, pos + 4));
         int hour = Integer.parseInt(text.substring(pos + 4, pos + 6));
         pos += 6;
         // Minutes and seconds each need two digits; otherwise they stay 0 and the rest is read as
         // the zone.
         int minute = 0, second = 0, millis = 0;
         // minutes and seconds may be left out; fractions of seconds follow a '.' or ','
         if (pos + 2 <= text.length() && Character.isDigit(text.charAt(pos)))
         {
            minute = Integer.parseInt(text.substring(pos, pos + 2));
            pos += 2;
            if (pos + 2 <= text.length() && Character.isDigit(text.charAt(pos)))
            {
               second = Integer.parseInt(text.substring(pos, pos + 2));
               pos += 2;
               if (pos < text.length() && (text.charAt(pos) == '.' || text.charAt(pos) == ','))
               {
                  int start = ++pos;
                  while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                     pos++;
                  // Padded or cut to milliseconds: ".5" gives 500, ".12345" gives 123, and a bare
                  // "." gives 0.
                  String fraction = (text.substring(start, pos) + "000").substring(0, 3);
                  millis = Integer.parseInt(fraction);
               }
            }
         }
         TimeZone zone;
         // With no zone given, UTCTime is read as UTC and GeneralizedTime as the default local
         // zone.
         if (pos == text.length())
            zone = utc ? UTC : TimeZone.getDefault();
         else if (text.charAt(pos) == 'Z' && pos + 1 == text.length())
            zone = UTC;
         else if ((text.charAt(pos) == '+' || text.charAt(pos) == '-') && pos + 5 == text.length())
         {
            // Makes a non-numeric offset throw, since TimeZone.getTimeZone would otherwise fall
            // back to GMT without error.
            Integer.parseInt(text.substring(pos + 1));
            // "+0530" becomes "GMT+05:30".
            zone = TimeZone.getTimeZone("GMT" + text.substring(pos, pos + 3) + ":" +
                                        text.substring(pos + 3));
         }
         else
            throw new NumberFormatException(text.substring(pos));
         Calendar cal = new GregorianCalendar(zone);
         // Clears all fields so that nothing from the current time is left behind.
         cal.clear();
         cal.setLenient(false);
         // Calendar months start at 0.
         cal.set(year, month - 1, day, hour, minute, second);
         cal.set(Calendar.MILLISECOND, millis);
         // With lenient mode off, this call does the validation: month 13 or February 30 throws
         // IllegalArgumentException here.
         cal.getTimeInMillis();
         return cal;
      }
      catch (RuntimeException e)
      {
         // Bad lengths, digits and fields, and a null value, all come out as ASN1Exception.
         throw new ASN1Exception(new StringBuffer("ASN1Time::getTimeValue() - invalid time ").
         append(text).toString(), e);
      }
   }

   /**
     * Copies the value of this time and, through ASN1Object.copyInto, its context, tag and BER
     * bytes into the given new instance.
     */

   Object copyInto(ASN1Time copy)
   {
      copy.value = this.value;
      return super.copyInto(copy);
   }

   public String toString()
   {
      return value;
   }
}
