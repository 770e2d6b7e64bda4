package com.elvinex.jcrypto.asn1;

/**
  * Class to represent an ASN.1 UTCTime, e.g. "491231235959Z"; two-digit years from 50 on
  * are 19xx, the others 20xx.
  */

public class ASN1UTCTime extends ASN1Time
{
   /** Constructor for the ASN1UTCTime object. */

   public ASN1UTCTime()
   {
      super();
      // A two-digit year from 50 on is read as 19xx, and below 50 as 20xx.
      setTag(ASN1.UTCTime);
   }

   public Object clone()
   {
      return copyInto(new ASN1UTCTime());
   }

   public String toDetailedString()
   {
      return new StringBuffer("\nUTCTime\n\t").append(this.value).toString();
   }
}
