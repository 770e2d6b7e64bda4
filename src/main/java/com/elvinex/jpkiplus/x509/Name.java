package com.elvinex.jpkiplus.x509;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SetOf;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.asn1.ASNStructured;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

/**
 * An X.501 Name, as used for the issuer and subject of certificates, CRLs and requests.
 *
 * <pre>
 *   Name ::= CHOICE { RDNSequence }
 *   RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 *   RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
 *   AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }
 * </pre>
 *
 * The attributes are held in a {@link DistinguishedName}, whose text form follows RFC 2253: the
 * last RDN of the encoding comes first, e.g. <code>CN=Sample User,O=Example,C=XX</code>. A Name
 * decoded from DER keeps the encoding of each RDN, and of the whole Name when built from bytes,
 * and hands them back unchanged, so that a re-encoded TBSCertificate still verifies.
 */
public class Name implements Principal, ASN1Interface {
    /** The attributes, in the order of the text form. */
    private DistinguishedName dname = new DistinguishedName();

    /** DER of each RDN in encoding order, or null for a Name built from text. */
    private byte[][] rdnEncodings = null;

    /** DER of the whole Name when it was built from bytes, otherwise null. */
    private byte[] derBytes = null;

    /**
     * Creates an empty Name, to be filled by fromASN1Object.
     */
    public Name() {
    }

    /**
     * Creates a Name from its ASN.1 form, a SEQUENCE OF SET OF AttributeTypeAndValue.
     *
     * @exception ASN1Exception if the object is not a Name
     */
    public Name(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    /**
     * Creates a Name from its DER encoding; toASN1Object gives these bytes back.
     *
     * @exception CoderException if the bytes cannot be decoded
     * @exception ASN1Exception if they do not hold a Name
     */
    public Name(byte[] der) throws CoderException, ASN1Exception {
        // derBytes is set after fromASN1Object because that call clears it; swapping the lines
        // would lose the bytes. The clone keeps later changes to the caller's array out.
        fromASN1Object(DERCoder.decode(der));
        derBytes = der.clone();
    }

    /**
     * Creates a Name from its RFC 2253 text form, e.g. <code>CN=Sample User,O=Example,C=XX</code>.
     *
     * @exception CertificateException if the text cannot be parsed
     */
    public Name(String dn) throws CertificateException {
        // A Name built from text has no kept encodings, so toASN1Object encodes every attribute
        // afresh.
        dname = new DistinguishedName(dn);
    }

    /**
     * Creates a copy of a Principal. A Name is copied with its encoding; any other Principal is
     * parsed from its getName().
     *
     * @exception IllegalArgumentException if the name of the Principal cannot be parsed
     */
    public Name(Principal p) {
        // The fields are assigned, so both Names share one DistinguishedName and the same encoding
        // arrays.
        if (p instanceof Name) {
            Name other = (Name) p;
            dname = other.dname;
            rdnEncodings = other.rdnEncodings;
            derBytes = other.derBytes;
        } else {
            try {
                dname = new DistinguishedName(p.getName());
            } catch (CertificateException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Two Names are equal when they hold the same RDNs with the same attributes in the same order.
     */
    public boolean equals(Object obj) {
        // Only the attributes count, so two Names with different kept encodings can be equal.
        return (obj instanceof Name) && dname.equals(((Name) obj).dname);
    }

    /**
     * Fills this Name from its ASN.1 form; an explicit tag around it is taken off first.
     *
     * @exception ASN1Exception if the object is not a Name
     */
    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            // A wrong shape, such as a non-sequence or a set member that is not a SEQUENCE,
            // surfaces as ClassCastException and is wrapped below.
            ASN1Sequence rdnSequence = (ASN1Sequence) DERCoder.decodeExplicit(obj);
            int count = rdnSequence.getNumberOfComponents();
            DistinguishedName parsed = new DistinguishedName();
            byte[][] encodings = new byte[count][];
            // The text form lists the RDNs in reverse order of the encoding, and DistinguishedName
            // takes them in order, so the encoding is read from its last RDN back.
            for (int k = 0; k < count; k++) {
                // k is the text position and i the encoding position. For example, with encoding
                // C, O, CN (count 3), k=0 reads i=2, so the text starts with CN.
                int i = count - 1 - k;
                ASN1Object rdn = rdnSequence.getComponent(i);
                // Each RDN's DER is kept at its encoding index, the order in which toASN1Object
                // walks.
                encodings[i] = DERCoder.encode(rdn);
                ASNStructured rdnSet = (ASNStructured) rdn;
                for (int j = 0; j < rdnSet.getNumberOfComponents(); j++) {
                    ASN1Sequence ava = (ASN1Sequence) rdnSet.getComponent(j);
                    String oid = ((ASN1ObjectIdentifier) ava.getComponent(0)).toString();
                    ASN1Object value = ava.getComponent(1);
                    // Values that are not strings are kept as their DER.
                    if (value instanceof ASN1String)
                        parsed.addAV(k, oid, ((ASN1String) value).getValue());
                    else
                        parsed.addAV(k, oid, DERCoder.encode(value));
                }
            }
            // The fields are replaced only after the whole object has parsed, so a failure leaves
            // this Name unchanged.
            dname = parsed;
            rdnEncodings = encodings;
            // Whole-Name bytes from before no longer match the new content and are cleared.
            derBytes = null;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("Name::fromASN1Object() - not a Name: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the attributes of this Name.
     */
    public DistinguishedName getDname() {
        return dname;
    }

    /**
     * Returns the RFC 2253 text form of this Name, with the long attribute names.
     */
    public String getName() {
        return dname.getName();
    }

    /**
     * Returns the first value of an attribute, or null if this Name does not hold it.
     *
     * @param oid the attribute type, e.g. OIDs.commonNameOID
     */
    public String getValueString(ASN1ObjectIdentifier oid) {
        String type = oid.toString();
        for (Iterator rdns = dname.getRDNs().iterator(); rdns.hasNext();) {
            for (Iterator avas = ((List) rdns.next()).iterator(); avas.hasNext();) {
                DistinguishedName.AVA ava = (DistinguishedName.AVA) avas.next();
                // Attributes kept as DER have no string and are passed over. In text order, the
                // first match comes from the last RDN of the encoding.
                if (type.equals(ava.getOID()) && ava.getString() != null)
                    return ava.getString();
            }
        }
        return null;
    }

    public int hashCode() {
        // Consistent with equals: both use only dname.
        return dname.hashCode();
    }

    /**
     * Returns this Name as a SEQUENCE OF SET OF AttributeTypeAndValue. A decoded RDN keeps its
     * encoding; the attributes of a Name built from text are encoded as PrintableString where
     * possible and UTF8String otherwise, e-mail addresses and domain components as IA5String.
     *
     * @exception ASN1Exception if an attribute cannot be encoded
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence rdnSequence = new ASN1Sequence();
        List rdns = dname.getRDNs();
        int count = rdns.size();
        try {
            for (int i = 0; i < count; i++) {
                ASN1SetOf rdnSet = new ASN1SetOf(ASN1.SEQUENCE);
                // count - 1 - i turns text order back into encoding order, matching
                // rdnEncodings[i].
                for (Iterator avas = ((List) rdns.get(count - 1 - i)).iterator(); avas.hasNext();) {
                    DistinguishedName.AVA ava = (DistinguishedName.AVA) avas.next();
                    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(ava.getOID());
                    ASN1Object value;
                    // Values that were decoded from non-string DER are rebuilt from that DER.
                    if (ava.getString() == null)
                        value = DERCoder.decode(ava.getData());
                    else if (oid.equals(OIDs.emailAddressOID) || oid.equals(OIDs.domainComponentOID))
                        value = ASN1String.getAppropriateASN1String(ava.getString());
                    else
                        value = ASN1String.getDirectoryString(ava.getString());
                    ASN1Sequence atv = new ASN1Sequence();
                    atv.addComponent(oid);
                    atv.addComponent(value);
                    rdnSet.addComponent(atv);
                }
                // Kept RDN bytes are used only while their number still matches the RDNs held.
                if (rdnEncodings != null && rdnEncodings.length == count)
                    rdnSet.setBERBytes(rdnEncodings[i]);
                rdnSequence.addComponent(rdnSet);
            }
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("Name::toASN1Object()", e);
        }
        // derBytes is null unless the Name was built from bytes and not refilled since.
        rdnSequence.setBERBytes(derBytes);
        return rdnSequence;
    }

    /**
     * Returns the RFC 2253 text form of this Name, with the short attribute names
     * (<code>CN=Sample User,O=Example,C=XX</code>).
     */
    public String toString() {
        return dname.toString();
    }
}
