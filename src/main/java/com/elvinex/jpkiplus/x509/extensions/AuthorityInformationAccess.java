/*
 * Models the authority information access extension as an ordered Vector of AccessDescription
 * objects. setExtensionValue decodes the DER octet string as a SEQUENCE and appends one
 * description per component. getExtensionValue and getASN1Value encode the descriptions back as a
 * SEQUENCE in insertion order. Criticality can only ever be set to false.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.AccessDescription;

import java.util.Vector;

public class AuthorityInformationAccess extends Extension {
   /**
    * Insertion order is encoding order. getAccessDescriptions returns this same Vector, so changes
    * made through it show up in later encodings.
    */
   private Vector accessDescriptions = new Vector();

   public AuthorityInformationAccess() {
      super(OIDs.kpAuthorityInfoAccess);
   }

   public void addAccessDescription(AccessDescription description) {
      this.accessDescriptions.addElement(description);
   }

   public ASN1Object getASN1Value() throws ASN1Exception {
      ASN1Sequence sequence = new ASN1Sequence();

      // Builds the same SEQUENCE as getExtensionValue but returns it without DER-encoding or
      // wrapping.
      for(int i = 0; i != this.accessDescriptions.size(); ++i) {
         sequence.addComponent(((AccessDescription)this.accessDescriptions.elementAt(i)).toASN1Object());
      }

      return sequence;
   }

   public Vector getAccessDescriptions() {
      return this.accessDescriptions;
   }

   public ASN1OctetString getExtensionValue() throws ExtensionsException {
      try {
         ASN1Sequence sequence = new ASN1Sequence();

         for(int i = 0; i != this.accessDescriptions.size(); ++i) {
            sequence.addComponent(((AccessDescription)this.accessDescriptions.elementAt(i)).toASN1Object());
         }

         // An empty list encodes as an empty SEQUENCE instead of failing.
         return new ASN1OctetString(DERCoder.encode(sequence));
      } catch (Exception e) {
         throw new ExtensionsException("AuthorityInformationAccess::getExtensionValue", e);
      }
   }

   public int getNumberAccessDescription() {
      return this.accessDescriptions.size();
   }

   public void setCritical(boolean critical) throws ExtensionsException {
      // True is rejected; false returns without touching any state.
      if (critical) {
         throw new ExtensionsException("AuthorityInformationAccess::setCritical(boolean) should never be set true");
      }
   }

   public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {
      try {
         // Decoded descriptions are appended to any already held, so a second call keeps the
         // earlier ones. A failure part-way leaves the descriptions added before it.
         ASN1Sequence sequence = (ASN1Sequence)DERCoder.decode(value.getValue());
         int componentCount = sequence.getNumberOfComponents();

         for(int i = 0; i < componentCount; ++i) {
            AccessDescription description = new AccessDescription();
            description.fromASN1Object(sequence.getComponent(i));
            this.addAccessDescription(description);
         }

      } catch (Exception e) {
         throw new ExtensionsException("AuthorityInformationAccess:setExtensionValue(ASN1OctetString)", e);
      }
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("AuthorityInformationAccess[");

      for(int i = 0; i < this.accessDescriptions.size(); ++i) {
         // Entries are joined with commas, so one description prints as
         // AuthorityInformationAccess[x].
         if (i > 0) {
            buffer.append(",");
         }

         buffer.append(this.accessDescriptions.elementAt(i));
      }

      buffer.append(']');
      return buffer.toString();
   }
}
