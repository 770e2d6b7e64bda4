package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;

/**
 * Identifies a certificate by the name of its issuer and its serial number.
 *
 * <pre>
 *   IssuerAndSerialNumber ::= SEQUENCE {
 *     issuer        Name,
 *     serialNumber  CertificateSerialNumber }
 * </pre>
 */
public class IssuerAndSerialNumber implements ASN1Interface {
    private Name issuer;
    private mpa_num serialNumber;

    /**
     * Creates an IssuerAndSerialNumber from its ASN.1 form.
     *
     * @exception ASN1Exception if the object is not an IssuerAndSerialNumber
     */
    public IssuerAndSerialNumber(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    /**
     * Creates the IssuerAndSerialNumber of a certificate.
     */
    public IssuerAndSerialNumber(JCRYPTO_X509Certificate certificate) {
        // The issuer comes from the certificate's issuer DN, and the serial number comes in
        // mpa_num form.
        this(new Name(certificate.getIssuerDN()), certificate.getSerialNumberMPA());
    }

    public IssuerAndSerialNumber(Name issuer, mpa_num serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    /**
     * Equal when both the issuers and the serial numbers are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IssuerAndSerialNumber))
            return false;
        IssuerAndSerialNumber other = (IssuerAndSerialNumber) obj;
        // Serial numbers are compared by value through mpa_equal. A null issuer or serial number
        // here throws NullPointerException.
        return issuer.equals(other.issuer)
                && serialNumber.mpa_equal(other.serialNumber);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            issuer = new Name(sequence.getComponent(0));
            // The serial is kept as mpa_num rather than read with getIntValue, since serial
            // numbers can exceed the int range.
            serialNumber = ((ASN1Integer) sequence.getComponent(1)).getValue();
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("IssuerAndSerialNumber::fromASN1Object()", e);
        }
    }

    public Name getIssuer() {
        return issuer;
    }

    public mpa_num getSerialNumber() {
        return serialNumber;
    }

    public int hashCode() {
        // This combines the same two fields that equals compares, so any change to equals must be
        // matched here.
        return issuer.hashCode() ^ serialNumber.hashCode();
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(issuer);
        sequence.addComponent(new ASN1Integer(serialNumber));
        return sequence;
    }

    public String toString() {
        return "IssuerAndSerialNumber[issuer=" + issuer + ", serialNumber="
                + mpa_num.convertToBigInteger(serialNumber).toString(16) + "]";
    }
}
