package com.elvinex.jpkiplus.pkcs7.content;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * The Data content type: an arbitrary octet string. It is encoded as a whole ContentInfo
 * <pre>
 *   ContentInfo ::= SEQUENCE {
 *     contentType  ContentType (id-data),
 *     content      [0] EXPLICIT OCTET STRING OPTIONAL }
 * </pre>
 * When a digest or a cipher has been set (by an enclosing SignedData or EnvelopedData), the data
 * is fed through it, and the BER stream holds what the enclosing content writes out.
 */
public class Data extends Content {
    private byte[] data = null;

    /**
     * Creates an empty Data content.
     */
    public Data() {
        contentType = OIDs.data;
    }

    /**
     * Creates a Data content holding the given bytes.
     */
    public Data(byte[] data) {
        this();
        setData(data);
    }

    /**
     * Creates a Data content from a ContentInfo of type data.
     */
    public Data(ASN1Sequence contentInfo) throws ASN1Exception {
        this();
        fromASN1Object(contentInfo);
    }

    /**
     * Reads the data from a ContentInfo; without its [0] component the content is empty.
     */
    public void fromASN1Object(ASN1Object contentInfo) throws ASN1Exception {
        try {
            ASN1Sequence sequence = (ASN1Sequence) contentInfo;
            if (!OIDs.data.equals(sequence.getComponent(0)))
                throw new ASN1Exception("Data::fromASN1Object - the ContentInfo is not of type data.");
            if (sequence.getNumberOfComponents() > 1)
                setData(((ASN1OctetString) DERCoder.decodeExplicit(sequence.getComponent(1))).getValue());
            else
                setData(null);
        } catch (ASN1Exception e) {
            throw e;
        } catch (Exception e) {
            throw new ASN1Exception("Data::fromASN1Object", e);
        }
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns the BER the enclosing content writes: <code>30 80 OID</code> followed, unless the
     * content is left out, by <code>A0 80 04 len data</code>. The enclosing content writes the
     * end-of-contents octets.
     */
    public ByteArrayOutputStream getBERStream() {
        // With a cipher set, this returns the stream setData built, which holds the ciphertext.
        // Otherwise the stream is rebuilt on every call.
        if (cipher == null) {
            berStream = new ByteArrayOutputStream();
            // 30 80 opens a SEQUENCE of indefinite length; the enclosing content writes the
            // closing 00 00 octets.
            berStream.write(0x30);
            berStream.write(0x80);
            try {
                encoded = DERCoder.encode(contentType);
            } catch (CoderException e) {
                throw new IllegalStateException(e.getMessage());
            }
            berStream.write(encoded, 0, encoded.length);
            // When the content is left out, only the type OID is written.
            if (!contentNull && data != null)
                writeOctets(data);
        }
        return berStream;
    }

    /**
     * Sets the data. It is fed to the digest, if one is set; with a cipher set, the data is
     * encrypted into the BER stream as <code>A0 80 04 len ciphertext</code>, the enclosing
     * EnvelopedData writing the final block.
     */
    public void setData(byte[] data) {
        this.data = data;
        // Null clears the data and feeds nothing to the digest or cipher.
        if (data == null)
            return;
        // setData and setDigest both feed the data, so it reaches the digest once whichever of
        // them is called last.
        if (digest != null)
            digest.update(data);
        if (cipher != null) {
            // A new stream is made on each call, so it holds only the latest data's ciphertext.
            berStream = new ByteArrayOutputStream();
            // update may return null when it holds back all input, such as less than one block; an
            // empty OCTET STRING is written then.
            byte[] part = cipher.update(data);
            writeOctets((part == null) ? new byte[0] : part);
        }
    }

    /**
     * Sets the digest of the enclosing SignedData and feeds it the data already set.
     */
    public void setDigest(MessageDigest digest) {
        this.digest = digest;
        if (digest != null && data != null)
            digest.update(data);
    }

    /**
     * Returns the ContentInfo. With a cipher set, it holds the encryption of the data.
     */
    public ASN1Object toASN1Object() throws ASN1Exception {
        byte[] octets = data;
        if (cipher != null && data != null) {
            try {
                // The whole data is encrypted here in one call, apart from the update made in
                // setData.
                octets = cipher.doFinal(data);
            } catch (Exception e) {
                throw new ASN1Exception("Data::toASN1Object", e);
            }
        }
        ASN1Sequence sequence = new ASN1Sequence();
        sequence.addComponent(contentType);
        if (!contentNull && octets != null) {
            sequence.addComponent(new ASN1OctetString(octets));
            // This tags the component just added at index 1 as [0] explicit.
            sequence.setComponentExplicit(1, 0);
        }
        return sequence;
    }

    /**
     * Writes an indefinite [0] holding one OCTET STRING.
     */
    private void writeOctets(byte[] octets) {
        // The indefinite [0] is left open; the enclosing content closes it with 00 00.
        berStream.write(0xa0);
        berStream.write(0x80);
        try {
            // The OCTET STRING inside is definite-length DER. Three data bytes give A0 80 04 03
            // followed by the three bytes.
            encoded = DERCoder.encode(new ASN1OctetString(octets));
        } catch (CoderException e) {
            throw new IllegalStateException(e.getMessage());
        }
        berStream.write(encoded, 0, encoded.length);
    }
}
