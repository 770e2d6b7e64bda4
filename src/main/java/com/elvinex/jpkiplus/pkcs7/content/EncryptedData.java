package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * The EncryptedData content type, read from its ContentInfo. The content is encrypted with a key
 * that is not carried in the message, so it is handed out still encrypted.
 * <pre>
 *   EncryptedData ::= SEQUENCE {
 *     version               Version,
 *     encryptedContentInfo  EncryptedContentInfo }
 *
 *   EncryptedContentInfo ::= SEQUENCE {
 *     contentType                 ContentType,
 *     contentEncryptionAlgorithm  ContentEncryptionAlgorithmIdentifier,
 *     encryptedContent            [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 */
public class EncryptedData extends Content {
    /**
     * The whole outer ContentInfo sequence. It stays null until a parse has read every required
     * field.
     */
    private ASN1Sequence contentInfo = null;
    private ASN1ObjectIdentifier encryptedContentType = null;
    private AlgorithmIdentifier contentEncryptionAlgorithm = null;
    private byte[] encryptedContent = null;

    /**
     * EncryptedData Constructor.
     */
    public EncryptedData() {
        contentType = OIDs.encryptedData;
    }

    /**
     * Parses the EncryptedData from its ContentInfo.
     */
    public void fromASN1Object(ASN1Object object) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) object;
            if (!OIDs.encryptedData.equals(sequence.getComponent(0)))
                throw new ASN1Exception("EncryptedData::fromASN1Object - the ASN.1 object is not an EncryptedData.");
            ASN1Sequence encryptedData = (ASN1Sequence) DERCoder.decodeExplicit(sequence.getComponent(1));
            // Component 0 of EncryptedData is the version and is skipped. Component 1 is the
            // EncryptedContentInfo.
            ASN1Sequence eci = (ASN1Sequence) encryptedData.getComponent(1);
            encryptedContentType = (ASN1ObjectIdentifier) eci.getComponent(0);
            contentEncryptionAlgorithm = new AlgorithmIdentifier(eci.getComponent(1));
            // This is reset before the optional field is read, so a reparse of a message without
            // content does not keep the previous message's bytes.
            encryptedContent = null;
            // The encrypted content is optional and can only be the third component. Its [0]
            // IMPLICIT tag replaces the OCTET STRING tag, so it is decoded back as an OCTET
            // STRING.
            if (eci.getNumberOfComponents() > 2)
                encryptedContent = ((ASN1OctetString) DERCoder.decodeImplicit(eci.getComponent(2),
                        ASN1.OCTET_STRING)).getValue();
            // This is assigned last, so toASN1Object keeps refusing after a parse that threw
            // partway.
            contentInfo = sequence;
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("EncryptedData::fromASN1Object", e);
        }
    }

    public AlgorithmIdentifier getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    /**
     * Returns the encrypted content, or null when it is absent.
     */
    public byte[] getEncryptedContent() {
        return encryptedContent;
    }

    /**
     * Returns the type of the content that was encrypted.
     */
    public ASN1ObjectIdentifier getEncryptedContentType() {
        return encryptedContentType;
    }

    /**
     * Returns the ContentInfo this EncryptedData was read from.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        // There is no encoder. The sequence that was parsed is handed back as it was read.
        if (contentInfo == null)
            throw new ASN1Exception("EncryptedData::toASN1Object - only a parsed EncryptedData can be encoded.");
        return contentInfo;
    }
}
