package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1ContextSpecific;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1Time;
import com.elvinex.jcrypto.asn1.ASN1UTCTime;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.X509CRLEntryImpl;

import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Information about a CRL.
 *
 */
public class TBSCertList 
    implements ASN1Interface {   
    /** Version of the TBSCertList.
     */
    int version = 0;
    
    /** Signature's AlgorithmIdentifier.
     */
    AlgorithmIdentifier signatureAlgorithm;
    /** Issuer's name.
     */
    Name issuerDN = null; // Empty Issuer DN for an empty CRL
    /** When this CRL was issued.
     */
    Date thisUpdate;
    /** When the next CRL will be issued.
     */
    Date nextUpdate;
    /** Certificates who are revoked.
     */
    private Map revokedCertificates = new HashMap();
    /** Any extensions for this CRL.
     */
    JCRYPTO_X509Extensions crlExtensions;

    /** Index of the issuerDN structure in the original data. 
     * Used during DER signature verification.
     */
    int issuerIndex = 2;

    /** Creates a new TBSCertList
     */
    public TBSCertList() {
    }
    
    /** Creates a new TBSCertList
     */
    public TBSCertList(int version, AlgorithmIdentifier signatureAlgorithm,
        Name issuerDN, Date thisUpdate, Date nextUpdate,
        Collection crlEntries, JCRYPTO_X509Extensions crlExtensions) 
        throws CRLException {

        // Any CRL extensions force the stored version to 1, which getVersion reports as 2. Without
        // extensions the current version is kept.
        int form = 0;
        // If there are any crlExtensions present, then this is a v2 CRL.
        if (crlExtensions != null)
            form = 1;
        else 
            form = version;
        
        this.version = form;
        this.signatureAlgorithm = signatureAlgorithm;

        this.issuerDN = issuerDN;

        this.thisUpdate = thisUpdate;
        this.nextUpdate = nextUpdate;
        // Entries are keyed by serial number, so of two entries with the same serial only the last
        // one stays.
        if (crlEntries != null) {
          Iterator it = crlEntries.iterator();
          while (it.hasNext()) {
            X509CRLEntry x509CRL = (X509CRLEntry)(it.next());
            revokedCertificates.put(x509CRL.getSerialNumber(), x509CRL);
            if (x509CRL.hasExtensions())
              this.version = 1;
          }
        }

        this.crlExtensions = crlExtensions;
    }

    /** Creates a new TBSCertList
     * @param obj ASN.1 sequence with the TBSCertList data.
     */
    public TBSCertList(ASN1Object obj) 
        throws Exception {
            this();
            fromASN1Object(obj);
    }

    /** Creates a new TBSCertList from the udnerlying bytes
     * @param crl_data encoded bytes that contain the TBSCertList.
     */
    public TBSCertList(byte[] crl_data)
        throws Exception {
            this();
            // The decode has to run first because it sets issuerIndex, which the raw extraction
            // below depends on.
            fromASN1Object(DERCoder.decode(crl_data));
            
            // The issuer is rebuilt from the exact bytes of its component so that its original
            // encoding is kept for signature checks. issuerIndex is 1 without a version field and
            // 2 with one.
            byte[] b = DERCoder.getComponent(crl_data, issuerIndex);
            issuerDN = new Name(b);    
    }
    
    /** Adds a revoked certificate to this TBSCertList
     * @param serialNum serial number of the revoked certificate.
     * @param revocationDate when the certificate was revoked.
     * @param extensions Any extensions for this certificate.
     */
    public void addRevokedCertificate(BigInteger serialNum, 
        java.util.Date revocationDate, 
        JCRYPTO_X509Extensions extensions) {
              
            int form = 0;
            // If there are any crlExtensions present, then this is a v2 CRL.
            if (extensions != null)
                form = 1;
            else 
                form = version;
            
            this.version = form;
              
            revokedCertificates.put(serialNum, 
                new X509CRLEntryImpl(serialNum, revocationDate, extensions));
    }
    
    /** Decodes this TBSCertList from ASN.1 data.
     * @param obj ASN.1 sequence with the TBSCertList data.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public void fromASN1Object(ASN1Object obj)
        throws ASN1Exception {
            
        // Field order is: optional version, signature, issuer, thisUpdate, optional nextUpdate,
        // optional revoked list, optional extensions. count always points at the last component
        // consumed.
        ASN1Sequence temp = (ASN1Sequence) obj;
        ASN1Object component;
        
        int numComponents = temp.getNumberOfComponents();
        int count = 0;
        
        component = temp.getComponent(count);
        
        // INTEGER tag: the optional version is present
        if (component.getTagValue() == 2) {
            // Tag 2 is INTEGER. Only the version can carry it here, so its presence shifts every
            // later field by one.
            version = ((ASN1Integer)component).getIntValue();
            count++;
            component = temp.getComponent(count);
        }
        
        this.signatureAlgorithm = new AlgorithmIdentifier(component);
        count++;
        this.issuerDN = new Name(temp.getComponent(count));
        // The issuer's position is recorded so the byte-array constructor can pull out its raw
        // encoding.
        this.issuerIndex = count;
        
        count++;
        
        component = temp.getComponent(count);
        // 23 is the UTCTime tag, otherwise GeneralizedTime
        if (component.getTagValue() == 23)
            this.thisUpdate = ((ASN1UTCTime)component).getTimeValue();
        else 
            this.thisUpdate = ((ASN1GeneralizedTime)component).getTimeValue();
        
        // The map is cleared so that decoding into a reused object does not keep entries from
        // earlier data.
        revokedCertificates.clear();
        
        // The nextUpdate field is optional. So if there are more than 1
        // fields left, then nextUpdate has been set.
        if ((numComponents - count) > 1) {
            // The test above means at least one component follows index count. For example, with
            // no version and 4 components, thisUpdate is at 2 and 4 - 2 = 2, so index 3 exists.
            count++;
            component = temp.getComponent(count);
            if (component.getTagValue() == 23)
                this.nextUpdate = ((ASN1UTCTime)component).getTimeValue();
            else if (component.getTagValue() == 24)
                this.nextUpdate = ((ASN1GeneralizedTime)component).getTimeValue();
            else {
                // A component tagged [0] or context-specific holds the extensions. Any other
                // component is taken as the sequence of revoked entries.
                if ((component.taggedContext() == 2) || 
                    (component instanceof ASN1ContextSpecific)) {
                  try {
                    JCRYPTO_X509Extensions crlExt = new JCRYPTO_X509Extensions();
                    crlExt.fromASN1Object(component);
                    crlExtensions = crlExt;
                  }
                  catch (Exception e) {
                    throw new ASN1Exception(e) ;
                  }
                }
                else {
                  // more than one component must mean there is data
                    ASN1Sequence crlSequence = (ASN1Sequence) component;
                    for (int i=0; i < crlSequence.getNumberOfComponents(); i++) {
                      X509CRLEntryImpl x509CRL = new X509CRLEntryImpl();
                      x509CRL.fromASN1Object(crlSequence.getComponent(i));
                      revokedCertificates.put(x509CRL.getSerialNumber(), x509CRL);
                    }
                }
            }
        }
        // Second optional slot. After nextUpdate this may be either the revoked list or the
        // extensions, so both are tested again.
        if ((numComponents - count) > 1) {
            count++;
            component = temp.getComponent(count);
                if ((component.taggedContext() == 2) || 
              (component instanceof ASN1ContextSpecific)) {
              try {
                JCRYPTO_X509Extensions crlExt = new JCRYPTO_X509Extensions();
                crlExt.fromASN1Object(component);
                crlExtensions = crlExt;
              }
              catch (Exception e) {
                throw new ASN1Exception(e);
              }
            }
            else {
              // more than one component must mean there is data
              ASN1Sequence crlSequence = (ASN1Sequence) component;
              for (int i=0; i < crlSequence.getNumberOfComponents(); i++) {
                X509CRLEntryImpl x509CRL = new X509CRLEntryImpl();
                x509CRL.fromASN1Object(crlSequence.getComponent(i));
                revokedCertificates.put(x509CRL.getSerialNumber(), x509CRL);
              } // end for
        } // end else
      }
      // The third optional slot can only be the extensions.
      if ((numComponents - count) > 1) {
        count++;
        component = temp.getComponent(count);
        JCRYPTO_X509Extensions crlExt;
        try {
          crlExt = new JCRYPTO_X509Extensions();
          crlExt.fromASN1Object(component);
          crlExtensions = crlExt;
        }
        catch (Exception e) {
          throw new ASN1Exception(e);
        }
      }
    }
    
    /** Gets the crlExtensions
     * @return JCRYPTO_X509Extensions - crlExtensions
     */
    public JCRYPTO_X509Extensions getCRLExtensions() {
        return crlExtensions;
    }
    
    /** Gets the issuerDN
     * @return Name - issuerDN
     */
    public Name getIssuerDN() {
        return issuerDN;
    }
    
    /** Gets the nextUpdate
     * @return Date - nextUpdate
     */
    public Date getNextUpdate() {
        return nextUpdate;
    }
    
    /** Gets the revokedCertificates
     * @return Map - revokedCertificates
     */
    public Map getRevokedCertificates() {
      return revokedCertificates;
    }
    
    /** Gets the signatureAlgorithm
     * @return AlgorithmIdentifier - signatureAlgorithm
     */
    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
    
    /** Gets the thisUpdate
     * @return Date - thisUpdate
     */
    public java.util.Date getThisUpdate() {
        return thisUpdate;
    }
    
    /** Gets the version
     * @return int - version
     */
    public int getVersion() {
        // The version number is increased by one for human use.
        return version + 1;
    }
    
    /** Tells whether a certain serial number is revoked
     * @param serialNum serial number to search for.
     * @return true if the certificate is revoked, false otherwise.
     */
    public boolean isRevoked(BigInteger serialNum) {
        // The lookup works only if the key equals the stored keys, which are the serial numbers of
        // the entries.
        return revokedCertificates.containsKey(serialNum);
    }
    
    /** Sets the crlExtensions
     * @param _crlExtensions new crlExtensions
     */
    public void setCRLExtensions(JCRYPTO_X509Extensions _crlExtensions) {
        // A non-null value forces version 1 (v2). Setting null leaves the version as it was.
        int form = 0;
        // If there are any crlExtensions present, then this is a v2 CRL.
        if (_crlExtensions != null)
            form = 1;
        else 
            form = version;
        
        this.version = form;
        crlExtensions = _crlExtensions;
    }
    
    /** Sets the issuerDN
     * @param _issuer new issuerDN
     * @throws CertificateException if there is an error with the data in the certificate.
     */
    public void setIssuerDN(Principal _issuer) 
        throws CertificateException {
        // A Principal that is not a Name is rebuilt from its getName string.
        issuerDN = (_issuer instanceof Name)
          ? (Name)_issuer
          : new Name(_issuer.getName());
    }
    
    /** Sets the nextUpdate
     * @param _nextUpdate new nextUpdate
     */
    public void setNextUpdate(Date _nextUpdate) {
        nextUpdate = _nextUpdate;
    }
    
    /** Sets the signatureAlgorithm
     * @param _signatureAlgorithm new signatureAlgorithm
     */
    public void setSignatureAlgorithm(AlgorithmIdentifier _signatureAlgorithm) {
        signatureAlgorithm = _signatureAlgorithm;
    }
    
    /** Sets the thisUpdate
     * @param _thisUpdate new thisUpdate
     */
    public void setThisUpdate(Date _thisUpdate) {
        thisUpdate = _thisUpdate;
    }
    
    /** Get ASN.1 data of the object 
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     * @return an ASN.1 representation of the TBSCertList
     */
    public ASN1Object toASN1Object()
        throws ASN1Exception {
        ASN1Sequence temp = new ASN1Sequence();
        ASN1Sequence crlTemps;
    
        // Version one is default and is never actually put on the wire.
        if (version != 0) {
          // The version INTEGER is written without a tag.
          temp.addComponent(new ASN1Integer(version));
        }
        
        temp.addComponent(signatureAlgorithm);
        // The issuer is required; encoding fails instead of leaving it out.
        if (issuerDN != null)
            temp.addComponent(issuerDN);
        else
            throw new ASN1Exception(
              "TBSCertList::toASN1Object() - the issuer has not been set");
            
        if (thisUpdate == null) {
          // A missing thisUpdate becomes the current time and is stored, so later encodings reuse
          // the same value.
          thisUpdate = new Date();
        }
        temp.addComponent(ASN1Time.getTime(thisUpdate));
        
        if (nextUpdate != null) {
            temp.addComponent(ASN1Time.getTime(nextUpdate));
        }
        // An empty revoked list is left out entirely rather than encoded as an empty sequence.
        if (!revokedCertificates.isEmpty()) {
          crlTemps = new ASN1Sequence();
          Iterator it = revokedCertificates.values().iterator();
          while (it.hasNext()) {
            // Every value in the map must be an X509CRLEntryImpl for this cast to succeed.
            X509CRLEntryImpl x509CRL = (X509CRLEntryImpl)(it.next());
            crlTemps.addComponent(x509CRL);
          }
          temp.addComponent(crlTemps);
        }
        
        if (crlExtensions != null) {
          // Empty extensions are left out, just like null ones.
          if (!crlExtensions.isEmpty()) {
            ASN1Object ext = null;
            try {
              ext = crlExtensions.toASN1Object();
            }
            catch (Exception e) {
              throw new ASN1Exception(e);
            }

            // The extensions are wrapped in explicit tag [0].
            ext.setExplicit(0);
            temp.addComponent(ext);
          }
        }
        
        return temp;
    }
}
