package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.coders.DERInterface;
import com.elvinex.jcrypto.utils.OIDException;
import com.elvinex.jpkiplus.pkcs7.content.Content;
import com.elvinex.jpkiplus.x509.utils.PKIOIDs;

/**
 * A ContentInfo pairs a content type OID with optional content. The content is tagged explicit [0]
 * when encoded.
 */
public class ContentInfo implements ASN1Interface, DERInterface
{
    ASN1ObjectIdentifier contentType    = null;
    Content              content          = null;
    byte[]               der              = null;

    /**
     *  Constructs a ContentInfo object.
     */

    public ContentInfo()
    {
    }

    /**
     * Constructs a ContentInfo object by extracting data from a previously generated ASN.1 encoding of a ContentInfo.
     * @param asn1               A previously generated ASN.1 encoding of a ContentInfo.
     * @exception Exception      If a problem occurs extracting content from the ASN.1 encoding of the ContentInfo.
     */

    public ContentInfo(ASN1Object asn1)
        throws Exception
    {
        // Throws ClassCastException if asn1 is not a SEQUENCE whose first component is an OID.
        fromASN1Object(asn1);
    }

    /**
     * Constructs a ContentInfo object of type, "contentType".
     * @param contentType       The type of the ContentInfo.
     */

    public ContentInfo(ASN1ObjectIdentifier contentType)
    {
        setContentType(contentType);
    }

    /**
     *  Construct a ContentInfo object of the type of "content", and containing the content indicated by "content".
     *  @param content           The actual content.
     */

    public ContentInfo(Content content)
    {
        // The type is taken from the content, so the two cannot disagree when built this way.
        setContentType(content.getContentType());
        setContent(content);
    }

    /**
     * Construct a ContentInfo object by extracting data from a previously generated DER list encoding of a ContentInfo.
     * @param der                A previously generated DER list encoding of a ContentInfo.
     * @exception Exception      If a problem occurs extracting content from the DER encoding.
     */

    public ContentInfo(byte[] der)
        throws Exception
    {
        fromDER(der);
    }

    /**
     * Construct a ContentInfo object by extracting data from an ASN.1 object.
     * @param asn1               An ASN1Object object.
     * @exception ASN1Exception
     */

    public void fromASN1Object(ASN1Object asn1)
        throws ASN1Exception
    {
        ASN1Sequence sequence = null;
        // The cached DER is dropped first, so a failed parse does not leave stale bytes attached.
        der = null;

        sequence = (ASN1Sequence) asn1;
        contentType = (ASN1ObjectIdentifier) sequence.getComponent(0);

        // The content is optional. With only one component, content keeps whatever value it had
        // before.
        if (sequence.getNumberOfComponents() == 2)
        {
            ASN1Object s = null;
            try
            {
                s = DERCoder.decodeExplicit(sequence.getComponent(1));
                // The Content class is looked up from the OID, so an unregistered content type
                // fails with an ASN1Exception.
                content = (Content) PKIOIDs.getInstance(contentType, "Content");
            }
            catch (OIDException exc)
            {
                throw new ASN1Exception(exc);
            }
            catch (CoderException exc)
            {
                throw new ASN1Exception(exc);
            }
            content.fromASN1Object(asn1);
        }
    }

    /**
     * Construct a ContentInfo object by extracting data from a previously generated DER list encoding of a ContentInfo.
     * @param der                A previously generated DER list encoding of a ContentInfo.
     * @exception CoderException If a problem occurs extracting content from the DER data or the ASN.1 encoding.
     * @exception ASN1Exception
     */

    public void fromDER(byte[] der)
        throws ASN1Exception, CoderException
    {
        try
        {
            // BER is accepted on input, not only DER. Every failure, including a
            // ClassCastException, is reported as a CoderException.
            fromASN1Object(BERCoder.decode(der));
        }
        catch (Exception exc)
        {
            throw new CoderException(exc);
        }
        // Stored only after a successful parse. toASN1Object then reuses these bytes.
        this.der = der;
    }

    /**
     * Get the content of the ContentInfo.
     * @return The content.
     */

    public Content getContent()
    {
        return content;
    }

    /**
     * Get the type of the data contained in the ContentInfo.
     * @return The type.
     */

    public ASN1ObjectIdentifier getContentType()
    {
        return contentType;
    }

    /**
     * Sets the ContentInfo content.
     * @param content The contents of the ContentInfo.
     */

    public void setContent(Content content)
    {
        this.content = content;
        this.der = null;
    }

    /**
     * Set the type of the data held by the ContentInfo.
     * @param contentType       The type of the data held by the object.
     */

    public void setContentType(ASN1ObjectIdentifier contentType)
    {
        this.contentType = contentType;
        this.der = null;
    }

    /**
     * Generate an ASN.1 object representing this object.
     * @return The ASN.1 object representing this object.
     * @exception ASN1Exception
     */

    public ASN1Object toASN1Object()
        throws ASN1Exception
    {
        ASN1Sequence  sequence       = new ASN1Sequence();

        sequence.addComponent(contentType);

        if (content != null)
        {
            sequence.addComponent(content);
            // Component 1 is marked explicit with tag [0].
            sequence.setComponentExplicit(1, 0);

        }
        // When parsed bytes exist, they are attached so that encoding can reuse them. A
        // ContentInfo built in code has null here.
        sequence.setBERBytes(der);

        return sequence;
    }
}
