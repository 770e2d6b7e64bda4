/*
 * Models the authority key identifier extension, which names a key identifier, an issuer
 * GeneralNames with a serial number, or both. Each constructor clears the three fields and then
 * calls one setKeyIdentifier overload. The certificate form prefers the certificate's subject key
 * identifier and falls back to its issuer and serial number. getExtensionValue checks that a key
 * identifier or the full issuer-and-serial pair is present, then writes implicitly tagged [0], [1]
 * and [2] fields. setExtensionValue reads the same tags and applies the same checks. equals and
 * hashCode look only at the key identifier.
 */
package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.utils.GeneralNames;
import com.elvinex.jpkiplus.x509.utils.IssuerAndSerialNumber;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AuthorityKeyIdentifier extends Extension {
   /**
    * Every field may be null. A valid state has a key identifier, both certIssuer and
    * certSerialNumber, or all three.
    */
   private byte[] keyIdentifier;
   private GeneralNames certIssuer;
   private mpa_num certSerialNumber;

   public AuthorityKeyIdentifier() {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
   }

   public AuthorityKeyIdentifier(SubjectKeyIdentifier identifier) {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
      this.setKeyIdentifier(identifier);
   }

   public AuthorityKeyIdentifier(GeneralNames issuer, mpa_num serialNumber) {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
      this.setKeyIdentifier(issuer, serialNumber);
   }

   public AuthorityKeyIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
      this.setKeyIdentifier(issuerAndSerialNumber);
   }

   public AuthorityKeyIdentifier(X509Certificate certificate) throws CertificateException {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
      this.setKeyIdentifier(certificate);
   }

   public AuthorityKeyIdentifier(byte[] keyIdentifier) {
      super(OIDs.authorityKeyIdentifier);
      this.keyIdentifier = null;
      this.certIssuer = null;
      this.certSerialNumber = null;
      this.setKeyIdentifier(keyIdentifier);
   }

   public boolean compare(SubjectKeyIdentifier identifier) {
      // Compares this key identifier with the subject key identifier's bytes, as when matching an
      // issuing certificate's SKI.
      return Utils.cmpByteArrays(this.getKeyIdentifier(), identifier.getKeyIdentifier());
   }

   /**
    * Returns false for any argument that is not an AuthorityKeyIdentifier; equality looks at the
    * key identifier only, and hashCode is derived from it to match.
    */
   public boolean equals(Object other) {
      if (!(other instanceof AuthorityKeyIdentifier)) {
         return false;
      }
      AuthorityKeyIdentifier otherIdentifier = (AuthorityKeyIdentifier)other;
      return Utils.cmpByteArrays(otherIdentifier.getKeyIdentifier(), this.getKeyIdentifier());
   }

   public int hashCode() {
      // Arrays.hashCode gives 0 for null, so every instance built only from issuer and serial
      // number has the same hash.
      return Arrays.hashCode(this.getKeyIdentifier());
   }

   public GeneralNames getCertIssuer() {
      return this.certIssuer;
   }

   public mpa_num getCertSerialNumber() {
      return this.certSerialNumber;
   }

   public ASN1OctetString getExtensionValue() throws ExtensionsException {
      // Fails when neither form is complete. For example, a null key identifier with an issuer but
      // no serial number fails here, not in the second check.
      if (this.keyIdentifier == null && (this.certIssuer == null || this.certSerialNumber == null)) {
         throw new ExtensionsException("AuthorityKeyIdentifier::getExtensionValue() - the authorityKeyIdentifier may have keyIdentifier (OR/AND) (authorityCertIssuer AND authorityCertSerialNumber) set.");
      } else if (this.certIssuer != null && this.certSerialNumber == null || this.certIssuer == null && this.certSerialNumber != null) {
         throw new ExtensionsException("AuthorityKeyIdentifier::getExtensionValue() - both authorityCertIssuer AND authorityCertSerialNumber must be set to identify a certificate.");
      } else {
         try {
            ASN1Sequence sequence = new ASN1Sequence();
            if (this.keyIdentifier != null) {
               ASN1OctetString keyIdentifierObject = new ASN1OctetString(this.keyIdentifier);
               // The key identifier is the optional [0] IMPLICIT OCTET STRING of the
               // AuthorityKeyIdentifier SEQUENCE.
               keyIdentifierObject.setOptional(true);
               keyIdentifierObject.setImplicit(0);
               sequence.addComponent(keyIdentifierObject);
            }

            if (this.certIssuer != null) {
               ASN1Object component = this.certIssuer.toASN1Object();
               component.setBERBytes(null);
               component.setOptional(true);
               component.setImplicit(1);
               sequence.addComponent(component);
               // The serial number is added only inside the issuer branch; the check above
               // guarantees both are set together, as [1] and [2].
               component = new ASN1Integer(this.certSerialNumber);
               component.setOptional(true);
               component.setImplicit(2);
               sequence.addComponent(component);
            }

            return new ASN1OctetString(DERCoder.encode(sequence));
         } catch (Exception e) {
            throw new ExtensionsException(e);
         }
      }
   }

   public byte[] getKeyIdentifier() {
      return this.keyIdentifier;
   }

   public void setExtensionValue(ASN1OctetString value) throws ExtensionsException {
      try {
         ASN1Sequence sequence = (ASN1Sequence)DERCoder.decode(value.getValue());
         int componentCount = sequence.getNumberOfComponents();

         ASN1Sequence issuerSequence;
         ASN1Object component;
         // components are read from the last one to the first
         while (componentCount != 0) {
            --componentCount;
            component = sequence.getComponent(componentCount);
            if (component.taggedContext() != 1) {
               throw new ExtensionsException("AuthorityKeyIdentifier::setExtensionValue() - AuthorityKeyIdentifier fields must all be Implicit.");
            }

            if (component.taggedValue() == 0) {
               // decodeImplicit reads the tagged content as the universal type that the [0], [1]
               // or [2] tag replaced.
               this.keyIdentifier = ((ASN1OctetString)DERCoder.decodeImplicit(component, ASN1.OCTET_STRING)).getValue();
            } else if (component.taggedValue() == 1) {
               issuerSequence = (ASN1Sequence)DERCoder.decodeImplicit(component, ASN1.SEQUENCE);
               this.certIssuer = new GeneralNames(issuerSequence);
            } else if (component.taggedValue() == 2) {
               this.certSerialNumber = ((ASN1Integer)DERCoder.decodeImplicit(component, ASN1.INTEGER)).getValue();
            } else {
               throw new ExtensionsException((new StringBuffer()).append("AuthorityKeyIdentifier::setExtensionValue() - Implicit Tag '").append(component.taggedValue()).append("' not valid.").toString());
            }
         }

         // Fields are not cleared before decoding, so values set earlier survive when the encoding
         // omits them, and these checks run on the merged state.
         if (this.keyIdentifier == null && (this.certIssuer == null || this.certSerialNumber == null)) {
            throw new ExtensionsException("AuthorityKeyIdentifier::setExtensionValue() - the authorityKeyIdentifier may have keyIdentifier (OR/AND) (authorityCertIssuer AND authorityCertSerialNumber) set.");
         } else if (this.certIssuer != null && this.certSerialNumber == null || this.certIssuer == null && this.certSerialNumber != null) {
            throw new ExtensionsException("AuthorityKeyIdentifier::setExtensionValue() - both authorityCertIssuer AND authorityCertSerialNumber must be set to identify a certificate.");
         }
      } catch (Exception e) {
         throw new ExtensionsException(e);
      }
   }

   public void setKeyIdentifier(SubjectKeyIdentifier identifier) {
      this.setKeyIdentifier(identifier.getKeyIdentifier());
   }

   /**
    * Sets only the issuer-and-serial pair and leaves any key identifier in place, so both forms
    * can be held at once.
    */
   public void setKeyIdentifier(GeneralNames issuer, mpa_num serialNumber) {
      this.certIssuer = issuer;
      this.certSerialNumber = serialNumber;
   }

   public void setKeyIdentifier(IssuerAndSerialNumber issuerAndSerialNumber) {
      // Wraps the issuer's distinguished name as the single directoryName entry of a new
      // GeneralNames.
      GeneralNames names = new GeneralNames();
      names.addDirectoryName(issuerAndSerialNumber.getIssuer());
      this.setKeyIdentifier(names, issuerAndSerialNumber.getSerialNumber());
   }

   public void setKeyIdentifier(X509Certificate certificate) throws CertificateException {
      JCRYPTO_X509Certificate jcryptoCertificate = JCRYPTO_X509Certificate.cast(certificate);
      SubjectKeyIdentifier subjectKeyIdentifier = jcryptoCertificate.getSubjectKeyIdentifier();
      // Uses the certificate's subject key identifier when it has one, otherwise its issuer and
      // serial number.
      if (subjectKeyIdentifier != null) {
         this.setKeyIdentifier(subjectKeyIdentifier);
      } else {
         this.setKeyIdentifier(jcryptoCertificate.getIssuerAndSerialNumber());
      }

   }

   public void setKeyIdentifier(byte[] keyIdentifier) {
      // The array is stored as given, so later changes to the caller's array affect encoding,
      // equals and hashCode.
      this.keyIdentifier = keyIdentifier;
   }

   public String toString() {
      String emptyText = "";
      String text = "AuthorityKeyIdentifier: ";
      // Each part that is present is appended on its own CRLF-separated line after the heading.
      if (this.keyIdentifier != null) {
         text = (new StringBuffer()).append(text).append("\r\nKeyIdentifier:  ").append(Utils.toByteString(this.keyIdentifier)).toString();
      }

      if (this.certIssuer != null) {
         text = (new StringBuffer()).append(text).append("\r\nAuthorityCertIssuer:  ").append(this.certIssuer.toString()).toString();
      }

      if (this.certSerialNumber != null) {
         text = (new StringBuffer()).append(text).append("\r\nAuthorityCertSerialNumber:  ").append(this.certSerialNumber.toString()).toString();
      }

      return text;
   }
}
