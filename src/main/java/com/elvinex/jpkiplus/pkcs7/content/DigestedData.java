/*
 * Parses a DigestedData from its ContentInfo into the digest algorithm, the inner ContentInfo and
 * the digest value. It keeps the parsed outer sequence, and toASN1Object returns that sequence.
 * Encoding therefore works only after fromASN1Object has succeeded; a newly built DigestedData
 * throws instead.
 */
package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.ContentInfo;

/**
 * The DigestedData content type, read from its ContentInfo.
 * <pre>
 *   DigestedData ::= SEQUENCE {
 *     version          Version,
 *     digestAlgorithm  DigestAlgorithmIdentifier,
 *     contentInfo      ContentInfo,
 *     digest           Digest }
 * </pre>
 */
public class DigestedData extends Content {
    /**
     * The outer ContentInfo sequence. It is set only at the end of a successful parse, and
     * toASN1Object checks it.
     */
    private ASN1Sequence contentInfo = null;
    private AlgorithmIdentifier digestAlgorithm = null;
    private ContentInfo content = null;
    private byte[] digestValue = null;

    /**
     * DigestedData Constructor.
     */
    public DigestedData() {
        contentType = OIDs.digestedData;
    }

    /**
     * Parses the DigestedData from its ContentInfo.
     */
    public void fromASN1Object(ASN1Object object) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) object;
            if (!OIDs.digestedData.equals(sequence.getComponent(0)))
                throw new ASN1Exception("DigestedData::fromASN1Object - the ASN.1 object is not a DigestedData.");
            // Component 1 is the [0] EXPLICIT content, which decodeExplicit unwraps. The version,
            // component 0 of the inner sequence, is skipped and not checked.
            ASN1Sequence digestedData = (ASN1Sequence) DERCoder.decodeExplicit(sequence.getComponent(1));
            digestAlgorithm = new AlgorithmIdentifier(digestedData.getComponent(1));
            content = new ContentInfo(digestedData.getComponent(2));
            digestValue = ((ASN1OctetString) digestedData.getComponent(3)).getValue();
            // Stored last, so a parse that throws earlier leaves the previous sequence in place,
            // although the fields above may already hold new values.
            contentInfo = sequence;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            // A failed cast or a missing component lands here and is wrapped as an ASN1Exception.
            throw new ASN1Exception("DigestedData::fromASN1Object", e);
        }
    }

    /**
     * Returns the ContentInfo that was digested.
     */
    public ContentInfo getContentInfo() {
        return content;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Returns the digest of the content.
     */
    public byte[] getDigestValue() {
        return digestValue;
    }

    /**
     * Returns the ContentInfo this DigestedData was read from.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        if (contentInfo == null)
            throw new ASN1Exception("DigestedData::toASN1Object - only a parsed DigestedData can be encoded.");
        // This is the stored sequence itself, so the caller gets the same object on every call.
        return contentInfo;
    }
}
