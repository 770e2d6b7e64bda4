/*
 * Holds one revoked-certificate entry of an X.509 CRL: a serial number, a revocation date and
 * optional entry extensions. fromASN1Object fills the fields from a decoded SEQUENCE, and
 * toASN1Object builds a SEQUENCE from them. getEncoded hands this object to DERCoder. The
 * extension queries delegate to JCRYPTO_X509Extensions and treat a null extensions field as having
 * no extensions.
 */
package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.asn1.ASN1UTCTime;
import com.elvinex.jcrypto.coders.DERCoder;

import java.math.BigInteger;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class X509CRLEntryImpl extends X509CRLEntry implements ASN1Interface {
   private BigInteger serialNumber;
   private Date revocationDate;
   /**
    * Null when the entry has no extensions; every extension query checks for null before
    * delegating.
    */
   private JCRYPTO_X509Extensions entryExtensions;

   /**
    * Leaves all fields null until fromASN1Object fills them.
    */
   public X509CRLEntryImpl() {
   }

   public X509CRLEntryImpl(BigInteger serialNumber, Date revocationDate, JCRYPTO_X509Extensions entryExtensions) {
      this.serialNumber = serialNumber;
      this.revocationDate = revocationDate;
      this.entryExtensions = entryExtensions;
   }

   public void fromASN1Object(ASN1Object object) throws ASN1Exception {
      // Expects a SEQUENCE of serial INTEGER, time, and optional extensions; any other shape fails
      // on a cast, and a ClassCastException is not an ASN1Exception.
      ASN1Sequence sequence = (ASN1Sequence)object;
      this.serialNumber = ((ASN1Integer)sequence.getComponent(0)).getValue().toBigInteger();
      ASN1Object timeComponent = sequence.getComponent(1);
      // tag 23 is UTCTime, anything else is read as GeneralizedTime
      if (timeComponent.getTagValue() == 23) {
         this.revocationDate = ((ASN1UTCTime)timeComponent).getTimeValue();
      } else {
         this.revocationDate = ((ASN1GeneralizedTime)timeComponent).getTimeValue();
      }

      // Without a third component the field is reset to null, so extensions from an earlier decode
      // into the same object do not survive.
      if (sequence.getNumberOfComponents() > 2) {
         this.entryExtensions = new JCRYPTO_X509Extensions();
         this.entryExtensions.fromASN1Object(sequence.getComponent(2));
      } else {
         this.entryExtensions = null;
      }

   }

   public Set getCriticalExtensionOIDs() {
      // Returns a new mutable set on each call, empty when there are no extensions; duplicate OIDs
      // in the Vector collapse into one.
      HashSet oids = new HashSet();
      if (this.entryExtensions != null) {
         Vector criticalOids = this.entryExtensions.getCriticalExtensionOIDs();

         for(int i = 0; i < criticalOids.size(); ++i) {
            oids.add(criticalOids.elementAt(i));
         }

         return oids;
      } else {
         return oids;
      }
   }

   public byte[] getEncoded() {
      try {
         // Any encoding failure is swallowed and reported as null, so callers must check the
         // result.
         return DERCoder.encode(this);
      } catch (Exception e) {
         return null;
      }
   }

   public JCRYPTO_X509Extensions getEntryExtensions() {
      return this.entryExtensions;
   }

   public byte[] getExtensionValue(String oid) {
      if (this.entryExtensions == null) {
         return null;
      } else {
         try {
            return this.entryExtensions.getExtensionValue(oid);
         } catch (Exception e) {
            return null;
         }
      }
   }

   public Set getNonCriticalExtensionOIDs() {
      HashSet oids = new HashSet();
      if (this.entryExtensions != null) {
         Vector nonCriticalOids = this.entryExtensions.getNonCriticalExtensionOIDs();

         for(int i = 0; i < nonCriticalOids.size(); ++i) {
            oids.add(nonCriticalOids.elementAt(i));
         }

         return oids;
      } else {
         return oids;
      }
   }

   public Date getRevocationDate() {
      return this.revocationDate;
   }

   public BigInteger getSerialNumber() {
      return this.serialNumber;
   }

   public boolean hasExtensions() {
      return this.entryExtensions != null;
   }

   public boolean hasUnsupportedCriticalExtension() {
      // An entry with no extensions has no unsupported critical ones.
      return this.entryExtensions == null ? false : this.entryExtensions.hasUnsupportedCriticalExtension();
   }

   public ASN1Object toASN1Object() throws ASN1Exception {
      ASN1Sequence sequence = new ASN1Sequence();
      sequence.addComponent(new ASN1Integer(this.serialNumber));
      // ASN1Time.getTime receives only the date, so the time tag read in fromASN1Object is not
      // carried over to the output.
      sequence.addComponent(ASN1Time.getTime(this.revocationDate));
      // An extensions object that is present but empty is left out, so decoding this output sets
      // entryExtensions to null, not to an empty object.
      if (this.entryExtensions != null && !this.entryExtensions.isEmpty()) {
         sequence.addComponent(this.entryExtensions.toASN1Object());
      }

      return sequence;
   }

   public String toString() {
      return (new StringBuffer()).append("CRLEntry[serialNumber=").append(this.serialNumber).append(",revocationDate=").append(this.revocationDate).append(",extensions=").append(this.entryExtensions).append("]").toString();
   }
}
