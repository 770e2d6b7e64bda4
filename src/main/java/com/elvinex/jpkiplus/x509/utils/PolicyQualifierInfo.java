/*
 * Models one policy qualifier: its qualifier OID and an optional decoded Qualifier value.
 * fromASN1Object reads a SEQUENCE of the OID and an optional value, then picks the Qualifier
 * subclass by OID: CPSPointer for the CPS ids, UserNotice for the user notice ids and
 * UnknownQualifier for any other id. toASN1Object writes the OID and, when present, the
 * qualifier's own encoding.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents a PolicyQualifierInfo element of the Certificate
 * Policies extension to certificates and CRLs.
 *
 */
public class PolicyQualifierInfo implements ASN1Interface {


    /** The id of the 'bad' CPS qualifier. */
    private final static ASN1ObjectIdentifier badCpsPointerId =
            new ASN1ObjectIdentifier("1.3.6.1.5.5.7.4", "badCPSPointer");
    /** The id of the 'bad' User Notice qualifier. */
    private final static ASN1ObjectIdentifier badUserNoticeId =
            new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5", "badUserNotice");

    private ASN1ObjectIdentifier policyQualifierId;
    private Qualifier qualifier;


    public PolicyQualifierInfo(ASN1Object a1Obj)
            throws ASN1Exception {
        fromASN1Object(a1Obj);
    }


    public PolicyQualifierInfo(ASN1ObjectIdentifier policyQualifierId) {
        this.policyQualifierId = policyQualifierId;
    }


    /**
     * The OID is taken from the qualifier itself, so the two cannot disagree when built this way.
     */
    public PolicyQualifierInfo(Qualifier qualifier) {
        this(qualifier.getId());
        this.qualifier = qualifier;
    }


    public boolean equals(Object test) {
        return test != null &&
                (test instanceof PolicyQualifierInfo) &&
                policyQualifierId.equals(((PolicyQualifierInfo)test).policyQualifierId) &&
                nullSafeEquals(qualifier, ((PolicyQualifierInfo)test).qualifier);
    }


    /**
     * Two nulls are equal, and a single null is unequal to anything; otherwise the first object's
     * equals decides.
     */
    private static boolean nullSafeEquals(Object a, Object b) {
        return a == null || b == null
                ? a == b
                : a.equals(b);
    }


    /**
     * Set the value from an ASN1Object.
     *
     * @param a1Obj ASN1Object representation of the raw value
     * @throws ASN1Exception
     */
    public void fromASN1Object(ASN1Object a1Obj)
            throws ASN1Exception {
        // Reset first, so an input that holds only the OID leaves no value behind from an earlier
        // decode.
        qualifier = null;
        try {
            ASN1Sequence seq = (ASN1Sequence)a1Obj;
            policyQualifierId = ASN1ObjectIdentifier.getInstance(seq.getComponent(0).toString());
            if (seq.getNumberOfComponents() > 1) {
                // The OIDs named badCPSPointer and badUserNotice are accepted as aliases of the
                // CPS and user notice ids. The id read from the input is kept as it is, so
                // re-encoding writes that same id back.
                if (policyQualifierId.equals(OIDs.id_qt_cps) || policyQualifierId.equals(badCpsPointerId)) {
                    qualifier = new CPSPointer(seq.getComponent(1));
                } else if (policyQualifierId.equals(OIDs.id_qt_unotice) || policyQualifierId.equals(badUserNoticeId)) {
                    qualifier = new UserNotice(seq.getComponent(1));
                } else {
                    // Any other id is passed with its value component to UnknownQualifier, so an
                    // unrecognised id is not rejected here.
                    qualifier = new UnknownQualifier(policyQualifierId, seq.getComponent(1));
                }
            }
        } catch (ASN1Exception ase1) {
            throw ase1;
        } catch (Exception e) {
            throw new ASN1Exception(e.toString());
        }
    }


    public ASN1ObjectIdentifier getPolicyQualifierId() {
        return policyQualifierId;
    }


    public Qualifier getQualifier() {
        return qualifier;
    }


    /**
     * Get the value as an ASN1Object for encoding.
     *
     * @return ASN1Object representation
     * @throws ASN1Exception
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence seq = new ASN1Sequence();

        seq.addComponent(policyQualifierId);
        if (qualifier != null) {
            seq.addComponent(qualifier.toASN1Object());
        }
        return seq;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("PolicyQualifierInfo[");
        // Shows the qualifier when one is present, otherwise the description of the qualifier OID.
        if (qualifier == null) {
            sb.append("policyQualifierId=").append(policyQualifierId.getDescription());
        } else {
            sb.append("qualifier=").append(qualifier);
        }
        sb.append(']');

        return sb.toString();
    }
}
