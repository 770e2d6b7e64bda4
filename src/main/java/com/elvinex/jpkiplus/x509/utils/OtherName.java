package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

/**
 * The otherName form of a GeneralName.
 *
 * <pre>
 *   OtherName ::= SEQUENCE {
 *     type-id    OBJECT IDENTIFIER,
 *     value      [0] EXPLICIT ANY DEFINED BY type-id }
 * </pre>
 */
public class OtherName implements ASN1Interface {
    private ASN1ObjectIdentifier typeID;
    private ASN1Object value;

    /**
     * Creates an OtherName from its ASN.1 form.
     *
     * @exception ASN1Exception if the object is not an OtherName
     */
    public OtherName(ASN1Object obj) throws ASN1Exception {
        fromASN1Object(obj);
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            typeID = (ASN1ObjectIdentifier) sequence.getComponent(0);
            // Component 1 is the [0] EXPLICIT wrapper. decodeExplicit returns what is inside it,
            // so value carries no tag.
            value = DERCoder.decodeExplicit(sequence.getComponent(1));
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            // ASN1Exception passes through above. Cast and index failures on a malformed sequence
            // become ASN1Exception here.
            throw new ASN1Exception("OtherName::fromASN1Object()", e);
        }
    }

    public ASN1ObjectIdentifier getTypeID() {
        return typeID;
    }

    /**
     * Returns the value without its [0] tag.
     */
    public ASN1Object getValue() {
        return value;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(typeID);
        sequence.addComponent(value);
        // This re-wraps the value in [0] EXPLICIT. Index 1 is the value added just above, so the
        // order of the adds matters.
        sequence.setComponentExplicit(1, 0);
        return sequence;
    }
}
