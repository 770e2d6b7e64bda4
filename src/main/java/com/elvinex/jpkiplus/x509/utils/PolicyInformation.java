/*
 * Models one certificate policy entry: a policy OID plus an ordered list of PolicyQualifierInfo
 * objects. fromASN1Object reads a SEQUENCE whose first component is the OID and whose optional
 * second component is a SEQUENCE of qualifiers, each decoded by PolicyQualifierInfo. toASN1Object
 * writes the same layout back and leaves out the qualifier sequence when the list is empty.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a PolicyInformation element of the Certificate
 * Policies extension to certificates and CRLs.
 *
 */
public class PolicyInformation implements ASN1Interface {


    private ASN1ObjectIdentifier policyIdentifier;
    private List /*<PolicyQualifierInfo>*/ policyQualifiers = new ArrayList();


    public PolicyInformation(ASN1Object a1Obj)
            throws ASN1Exception {
        fromASN1Object(a1Obj);
    }


    public PolicyInformation(ASN1ObjectIdentifier policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }


    public void addPolicyQualifier(PolicyQualifierInfo policyQualifierInfo) {
        policyQualifiers.add(policyQualifierInfo);
    }


    /**
     * Equal when the policy OIDs are equal and both qualifier lists hold equal entries in the same
     * order, as List.equals requires.
     */
    public boolean equals(Object test) {
        return test != null &&
                (test instanceof PolicyInformation) &&
                policyIdentifier.equals(((PolicyInformation)test).policyIdentifier) &&
                policyQualifiers.equals(((PolicyInformation)test).policyQualifiers);
    }


    /**
     * Set the value from an ASN1Object.
     *
     * @param a1Obj ASN1Object representation of the raw value
     * @throws ASN1Exception
     */
    public void fromASN1Object(ASN1Object a1Obj)
            throws ASN1Exception {
        // Cleared first, so decoding into an existing object replaces its qualifiers instead of
        // appending to them.
        policyQualifiers.clear();
        try {
            ASN1Sequence seq = (ASN1Sequence)a1Obj;
            // The OID is rebuilt from the component's string form rather than taken from the
            // component object.
            policyIdentifier = ASN1ObjectIdentifier.getInstance(seq.getComponent(0).toString());
            // A one-component sequence has no qualifiers and leaves the list empty.
            if (seq.getNumberOfComponents() > 1) {
                ASN1Sequence quals = (ASN1Sequence)seq.getComponent(1);
                for (int i = 0; i < quals.getNumberOfComponents(); i++) {
                    policyQualifiers.add(new PolicyQualifierInfo(quals.getComponent(i)));
                }
            }
        } catch (ASN1Exception ase1) {
            throw ase1;
        } catch (Exception e) {
            // Other failures, such as a failed cast when a component is not a sequence, are
            // rethrown as ASN1Exception, so callers handle a single exception type.
            throw new ASN1Exception(e.toString());
        }
    }


    public ASN1ObjectIdentifier getPolicyIdentifier() {
        return policyIdentifier;
    }


    public List /*<PolicyQualifierInfo>*/ getPolicyQualifiers() {
        // A read-only view; qualifiers added later through addPolicyQualifier still show through
        // it.
        return Collections.unmodifiableList(policyQualifiers);
    }


    /**
     * Get the value as an ASN1Object for encoding.
     *
     * @return ASN1Object representation
     * @throws ASN1Exception
     */
    public ASN1Object toASN1Object()
            throws ASN1Exception {
        ASN1Sequence seq = new ASN1Sequence();

        seq.addComponent(policyIdentifier);
        if (!policyQualifiers.isEmpty()) {
            ASN1Sequence quals = new ASN1Sequence();
            for (Iterator i = policyQualifiers.iterator(); i.hasNext();) {
                PolicyQualifierInfo info = (PolicyQualifierInfo)i.next();
                quals.addComponent(info.toASN1Object());
            }
            seq.addComponent(quals);
        }
        return seq;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("PolicyInformation[");
        sb.append("policyIdentifier=").append(policyIdentifier.getDescription());
        if (!policyQualifiers.isEmpty()) {
            sb.append(", policyQualifiers=").append(policyQualifiers);
        }
        sb.append(']');

        return sb.toString();
    }
}
