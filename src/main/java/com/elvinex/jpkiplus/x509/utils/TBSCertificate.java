package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;

/** TBSCertificate class represents some of the most important
 * information regarding the issuer and subject of the certificate.
 * It is to contain these fields: version, serialnumber, signature,
 * issuer, valid, subject, subjectpublickeyinfo, issueruniqueid, 
 * subjectuniqueid, and extensions.
 * 
 */
public class TBSCertificate 
    implements ASN1Interface {

    /** This variable will store the version of the certificate.
     */
    private int version = 0;
    /** This variable stored the serial number of the certificate.
     */
    private mpa_num serialNumber;
    /** This variable stores the AlgorithmIdentifier of the signing
     * algorithm of the certificate.
     */
    private AlgorithmIdentifier signature;
    /** This variable stored the issuer's Name.
     */
    private Name issuer;
    /** This variable stores the validity period of the certificate.
     */
    private Validity validity;
    /** This variable stores the information about the subject of the certificate.
     */
    private Name subject;
    /** This variable stores the public key and its AlgorithmIdentifier for the certificate.
     */
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    /** This variable stores a boolean array that represents a unique identifier for the issuer.
     */
    private boolean[] issuerUniqueId = null;
    /** This variable stores a boolean array that represents a unique identifier for the certificates subject.
     */
    private boolean[] subjectUniqueId = null;
    /** This variable stores an X.509Extensions that is associated with the certificate.
     */
    private JCRYPTO_X509Extensions extensions;
    /** This variable stores a count of the components left after decoding this TBSCertificate.
     */
    private int componentCount;
    
    /** Creates a blank TBSCertificate
     */
    public TBSCertificate() {
    }
    
    /** Creates a TBSCertificate from components. (Low level)
     * @param _version what version is this certificates.
     * @param _serialNumber serial number of this certficate.
     * @param _signature contains the AlgorithmIdentifier of the signature.
     * @param _issuer Who isuse this certificate. 
     * @param _validity Valid date range for this certificate.
     * @param _subject Who is the subject of this certificate.
     * @param _subjectPublicKeyInfo public key of the subject and the AlgorithmIdentifier.
     * @param _issuerUniqueId ID of the issuers certificate
     * @param _subjectUniqueId ID of the subjects certificate
     * @param _extensions Extensions to this certificate
     */
    public TBSCertificate(int _version, 
        mpa_num _serialNumber, 
        AlgorithmIdentifier _signature, 
        Name _issuer, 
        Validity _validity,
        Name _subject, 
        SubjectPublicKeyInfo _subjectPublicKeyInfo, 
        boolean[] _issuerUniqueId, 
        boolean[] _subjectUniqueId, 
        JCRYPTO_X509Extensions _extensions) {
        
        // setVersion runs first because the later setters may raise the version. Calling it last
        // would overwrite that raise.
        setVersion(_version);
        setSerialNumber(_serialNumber);
        setSignature(_signature);
        setIssuer(_issuer);
        setValidity(_validity);
        setSubject(_subject);
        setSubjectPublicKeyInfo(_subjectPublicKeyInfo);
        setIssuerUniqueId(_issuerUniqueId);
        setSubjectUniqueId(_subjectUniqueId);
        setExtensions(_extensions);
    }
    
    /** Creates a TBSCertificate from components. (Low level)
     * @param obj ASN.1 object to decode.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public TBSCertificate(ASN1Object obj) 
        throws ASN1Exception {
            fromASN1Object(obj);
    }
    
    /** Creates a TBSCertificate from components. (Low level)
     * @param data DER encoding of the object
     * @throws CoderException if there is an error with the DER data.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public TBSCertificate(byte[] data) 
        throws CoderException, ASN1Exception {
        fromDER(data);
    }
    
    /** Decodes from ASN.1
     * @param obj ASN.1 object to decode.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public void fromASN1Object(ASN1Object obj) 
        throws ASN1Exception {
        // Decoding runs from the last component backwards. The leading version and the trailing
        // optional fields vary, but the six middle fields are fixed.
        ASN1Sequence values = (ASN1Sequence)obj;
        
        // the loop will decrement this, so initialize it to the number
        // of components.
        componentCount = values.getNumberOfComponents();
        
        ASN1Object component = null;
        
        if (componentCount > 0) {
            // componentCount is used as the index of the component currently being read.
            component = values.getComponent(--componentCount);
            // Trailing context-tagged components are [3] extensions, [2] subject unique id and [1]
            // issuer unique id, in any order. The loop ends at the first untagged component.
            while (component.taggedContext() != 0) {
                byte[] uId = null;
                int uIdInsignificant = 0;
                
                if (component.taggedValue() == 3) {
                    JCRYPTO_X509Extensions temp;
                    try {
                      temp = new JCRYPTO_X509Extensions();
                      temp.fromASN1Object(component);
                      extensions = temp;
                    }
                    catch (Exception e) {
                      throw new ASN1Exception(e);
                    }
                }
                
                if ((component.taggedValue() == 2) || (component.taggedValue() == 1)) {
                    ASN1BitString bit;
                    try {
                        // Unique ids are implicitly tagged BIT STRINGs and are decoded under that
                        // tag.
                        bit = (ASN1BitString)DERCoder.decodeImplicit(component, ASN1.BIT_STRING);
                    }
                    catch (Exception e) {
                        throw new ASN1Exception(e);
                    }
                    uId = bit.getValue();
                    uIdInsignificant = bit.getNumberOfInsignificantBits();
                }
                
                {
                    // uId is still null here for the [3] case, but neither branch runs for that
                    // tag.
                    try {
                        if (component.taggedValue() == 2)
                            subjectUniqueId = Utils.toBooleans(uId, uIdInsignificant);
                        if (component.taggedValue() == 1)
                            issuerUniqueId = Utils.toBooleans(uId, uIdInsignificant);
                    }
                    catch (Exception e) {
                        throw new ASN1Exception(e);
                    }
                }
                
                // Next component. The loop ends at the first component
                // that is not context tagged.
                component = values.getComponent(--componentCount);
            }
            // The first untagged component from the end is the public key info. The five fields
            // before it follow in fixed order.
            subjectPublicKeyInfo = new SubjectPublicKeyInfo(component);
            subject = new Name(values.getComponent(--componentCount));
            validity = new Validity(values.getComponent(--componentCount));
            issuer = new Name(values.getComponent(--componentCount));            
            signature = new AlgorithmIdentifier(values.getComponent(--componentCount));
            // After the serial number, componentCount is 1 if a version precedes it and 0
            // otherwise.
            serialNumber = ((ASN1Integer)(values.getComponent(--componentCount))).getValue();
            {
                // remaining component - version.
                if (componentCount == 1) {
                    try {
                        ASN1Integer temp = (ASN1Integer)DERCoder.decodeExplicit(values.getComponent(0));
                        version = temp.getIntValue();
                    }
                    catch (Exception e) {
                        throw new ASN1Exception(e);
                    }
                }
                else {
                    version = 0;
                }
                
                // Unique ids need a stored version other than 0, i.e. v2 or later.
                if (((issuerUniqueId != null) || (subjectUniqueId != null)) &&
                    (version == 0)) {
                  throw new ASN1Exception("TBSCertificate::fromASN1Object() - "+
                    "Version must be 2 to support IssuerUniqueId or "+
                    "SubjectUniqueId.");
                }
                // Extensions need a stored version of exactly 2, i.e. v3.
                if ((extensions != null) &&
                    (version != 2)) {
                    throw new ASN1Exception("TBSCertificate::fromASN1Object() - "+
                      "Version must be 2 or higher to support Extensions.");
                }
            }
        }
        else {
          // An empty sequence is rejected rather than leaving all fields unset.
          throw new ASN1Exception("No components in the TBSCertificate");
        }
    }
    
    /** Decodes from DER
     * @param data DER encoding of the object.
     * @throws CoderException if there is an error with the DER data.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public void fromDER(byte[] data) 
        throws CoderException, ASN1Exception {
        try {
            // Any decode failure is rethrown as a CoderException.
            fromASN1Object(DERCoder.decode(data));
        }
        catch (Exception e) {
            throw new CoderException(e);
        }
        
        byte[] b;
        // componentCount 1 means an explicit version is present. It moves the issuer from index 2
        // to 3 and the subject from 4 to 5. Both names are rebuilt from raw bytes to keep their
        // original encoding.
        if (componentCount == 1)
            b = DERCoder.getComponent(data, 3);
        else
            b = DERCoder.getComponent(data, 2);
        issuer = new Name(b);
        
        // Lots of hard coded values, so if structure changes, this changes too.
        if (componentCount == 1)
          b = DERCoder.getComponent(data, 5);
        else
          b = DERCoder.getComponent(data, 4);
        subject = new Name(b);
    }
    
    /** Get the extensions.
     * @return extensions associated with this certificate. null if no extensions.
     */
    public JCRYPTO_X509Extensions getExtensions() {
        return extensions;
    }
    
    /** Gets the issuer UID.
     * @return result this certificate's issuer UID. null if no such value.
     */
    public boolean[] getIssuerUniqueId() {
        return issuerUniqueId;
    }
    
    /** Get the subject public key info.
     * @return result the certificates public key and algorithm identifier.
     */
    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }
    
    /** Gets the subject UID.
     * @return result this certificate's subject UID. null if no such value.
     */
    public boolean[] getSubjectUniqueId() {
        return subjectUniqueId;
    }
    
    /** Gets the certificates issuer.
     * @return result this certificate's issuer. null if no such value.
     */
    public Name issuer() {
        return issuer;
    }
    
    /** Gets the certificates serial number.
     * @return result this certificate's serial number. null if no such value.
     */
    public mpa_num serialNumber() {
        return serialNumber;
    }
    
    /** Sets the extensions.
     * @param newExtension Extensions to associate with this certificate.
     */
    public void setExtensions(JCRYPTO_X509Extensions newExtension) {
        extensions = newExtension;
        // Non-null extensions force version 2 (v3). Setting null leaves the version unchanged.
        if (extensions != null)
            version = 2;
    }
    
    /** Sets the issuer name.
     * @param newIssuer certificates issuer Name to set.
     */
    public void setIssuer(Name newIssuer) {
        issuer = newIssuer;
    }
    
    /** Sets the issuers UID.
     * @param newIssuerUID issuers unique ID.
     */
    public void setIssuerUniqueId(boolean[] newIssuerUID) {
        issuerUniqueId = newIssuerUID;
        // A unique id raises only version 0 to 1; a higher version is kept.
        if ((issuerUniqueId != null) && (version == 0))
            version = 1;
    }
    
    /** Sets the certificates serial number.
     * @param newSerial serial number to set.
     */
    public void setSerialNumber(mpa_num newSerial) {
        serialNumber = newSerial;
    }
    
    /** Sets the signature Algorithm Identifier.
     * @param newSig signature Algorithm Identifier to set.
     */
    public void setSignature(AlgorithmIdentifier newSig) {
        signature = newSig;
    }
    
    /** Sets the certificates subject name.
     * @param newSubject certificates subject name to set.
     */
    public void setSubject(Name newSubject) {
        subject = newSubject;
    }
    
    /** Sets the certificates subject public key.
     * @param newSubjectsPKI certificates public key
     * Algorithm Identifier to set.
     */
    public void setSubjectPublicKeyInfo(SubjectPublicKeyInfo newSubjectsPKI) {
        subjectPublicKeyInfo = newSubjectsPKI;
    }
    
    /** Sets the subject UID.
     * @param newSubjectUID subject unique ID.
     */
    public void setSubjectUniqueId(boolean[] newSubjectUID) {
        subjectUniqueId = newSubjectUID;
        if ((subjectUniqueId != null) && (version == 0))
            version = 1;
    }
    
    /** Sets the certificates validity.
     * @param newValidity certificates validity period to set.
     */
    public void setValidity(Validity newValidity) {
        validity = newValidity;
    }
    
    /** Sets the certificates version.
     * @param newVersion version of the certificate to set.
     */
    public void setVersion(int newVersion) {
        version = newVersion;
    }
    
    /** Gets the certificates signature algorithm.
     * @return result signature algorithm Algorithm Identifier.
     */
    public AlgorithmIdentifier signature() {
        return signature;
    }
    
    /** Gets the certificates subject.
     * @return result subject of the certificate.
     */
    public Name subject() {
        return subject;
    }
    
    /** Gets the certificates TBSCertificate ASN.1 encoding.
     * @return result ASN.1 object with all of the TBSCertificate information.
     * @throws ASN1Exception if there is an error with the ASN.1 data.
     */
    public ASN1Object toASN1Object()
        throws ASN1Exception {
        ASN1Sequence rv = new ASN1Sequence();
                
        // Version 0 is not written. Any other version is wrapped in explicit tag [0].
        if (version != 0) {
            ASN1Integer v = new ASN1Integer(version);
            v.setExplicit(0);
            rv.addComponent(v);
        }
        
        rv.addComponent(new ASN1Integer(serialNumber));
        rv.addComponent(signature);
        rv.addComponent(issuer);
        // A null validity is simply left out of the sequence.
        if (validity != null)
          rv.addComponent(validity);
        rv.addComponent(subject);
        rv.addComponent(subjectPublicKeyInfo);
        
        if (issuerUniqueId != null) {
            // The second argument is the number of unused bits. For example, 12 id bits take 2
            // bytes and leave (8 - 12 % 8) % 8 = 4 unused; 16 bits leave none.
            ASN1BitString uid = new ASN1BitString(Utils.toBytes(issuerUniqueId), (8 - issuerUniqueId.length % 8) % 8);
            uid.setOptional(true);
            uid.setImplicit(1);
            rv.addComponent(uid);
        }
        
        if (subjectUniqueId != null) {
            ASN1BitString uid = new ASN1BitString(Utils.toBytes(subjectUniqueId), (8 - subjectUniqueId.length % 8) % 8);
            uid.setOptional(true);
            uid.setImplicit(2);
            rv.addComponent(uid);
        }
        
        if (extensions != null) {
          if (!extensions.isEmpty()) {
            ASN1Sequence extensionsObjectTemp = null;
            try {
              extensionsObjectTemp = (ASN1Sequence) extensions.toASN1Object();
              // The extensions are wrapped in explicit tag [3].
              extensionsObjectTemp.setExplicit(3);
              rv.addComponent(extensionsObjectTemp);
            }
            catch (ASN1Exception e) {
              throw e;
            }
            catch (Exception e) {
              throw new ASN1Exception("TBSCertficateionRequestInfo::toASN1Oject",e); 
            }
          }
        }
        
        return rv;
    }
    
    /** Gets the TBSCertificate validity period.
     * @return result validity period object for this certificate.
     */
    public Validity valid() {
        return validity;
    }
    
    /** Gets the version of this certificate.
     * @return result version of this certificate.
     */
    public int version() {
        return version;
    }
}
