package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

/**
 * One entry of the authority and subject information access extensions.
 *
 * <pre>
 *   AccessDescription ::= SEQUENCE {
 *     accessMethod    OBJECT IDENTIFIER,
 *     accessLocation  GeneralName }
 * </pre>
 */
public class AccessDescription implements ASN1Interface {
    private ASN1ObjectIdentifier accessMethod;
    private GeneralName accessLocation;

    /**
     * Creates an empty AccessDescription, to be filled by fromASN1Object.
     */
    public AccessDescription() {
    }

    /**
     * Creates an AccessDescription, e.g. OIDs.id_ad_ocsp with the URI of a responder.
     */
    public AccessDescription(ASN1ObjectIdentifier accessMethod, GeneralName accessLocation) {
        this.accessMethod = accessMethod;
        this.accessLocation = accessLocation;
    }

    public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) obj;
            // The OID comes first; a component of another type fails the cast and is wrapped
            // below.
            accessMethod = (ASN1ObjectIdentifier) sequence.getComponent(0);
            accessLocation = new GeneralName(sequence.getComponent(1));
        } catch (ASN1Exception e) {
            // Rethrown as is, so that an ASN1Exception is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("AccessDescription::fromASN1Object()", e);
        }
    }

    public GeneralName getAccessLocation() {
        return accessLocation;
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(accessMethod);
        sequence.addComponent(accessLocation);
        return sequence;
    }

    public String toString() {
        // Expects accessMethod to be set, as it is after fromASN1Object or the two-argument
        // constructor.
        return "AccessDescription[accessMethod=" + accessMethod.getDescription()
                + ", accessLocation=" + accessLocation + "]";
    }
}
