/*
 * Holds the signed body of a PKCS #10 request and converts it to and from ASN.1. fromASN1Object
 * reads the SEQUENCE components by position into the four fields. toASN1Object rebuilds the
 * SEQUENCE from those fields and retags the attributes as [0] IMPLICIT. Both constructors leave
 * attributes non-null, so callers can add attributes through getAttributes before encoding.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jpkiplus.x509.Name;

/**
 * The to-be-signed part of a PKCS #10 certification request.
 *
 * <pre>
 *   CertificationRequestInfo ::= SEQUENCE {
 *     version        INTEGER,
 *     subject        Name,
 *     subjectPKInfo  SubjectPublicKeyInfo,
 *     attributes     [0] IMPLICIT Attributes }
 * </pre>
 */
public class CertificationRequestInfo implements ASN1Interface {
    private int version;
    private Name subject;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    private Attributes attributes;

    /**
     * Creates a CertificationRequestInfo from its ASN.1 form.
     *
     * @exception ASN1Exception if the object is not a CertificationRequestInfo
     */
    public CertificationRequestInfo(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    /**
     * Creates a CertificationRequestInfo; null attributes are taken as none, so that attributes
     * can still be added through getAttributes().
     */
    public CertificationRequestInfo(int version, Name subject,
            SubjectPublicKeyInfo subjectPublicKeyInfo, Attributes attributes) {
        this.version = version;
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.attributes = (attributes == null) ? new Attributes() : attributes;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            // getIntValue turns the INTEGER into an int. A first component of another type fails
            // the cast and is rethrown below as an ASN1Exception.
            version = ((ASN1Integer) sequence.getComponent(0)).getIntValue();
            subject = new Name(sequence.getComponent(1));
            subjectPublicKeyInfo = new SubjectPublicKeyInfo(sequence.getComponent(2));
            // When decoding, the attributes component is optional: a three-component SEQUENCE
            // gives an empty Attributes. toASN1Object then still writes it as a [0] component.
            if (sequence.getNumberOfComponents() > 3)
                attributes = new Attributes(DERCoder.decodeImplicit(sequence.getComponent(3), ASN1.SET));
            else
                attributes = new Attributes();
        } catch (ASN1Exception e) {
            // ASN1Exceptions pass through unchanged. Any other failure, such as a
            // ClassCastException from a wrong component type, becomes an ASN1Exception naming this
            // method.
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("CertificationRequestInfo::fromASN1Object()", e);
        }
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Name getSubject() {
        return subject;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(new ASN1Integer(version));
        sequence.addComponent(subject);
        sequence.addComponent(subjectPublicKeyInfo);
        sequence.addComponent(attributes);
        // Index 3 is the attributes just added. setComponentImplicit gives them tag [0] in place
        // of their SET tag, which matches the decodeImplicit(..., ASN1.SET) call in
        // fromASN1Object.
        sequence.setComponentImplicit(3, 0);
        return sequence;
    }
}
