package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeComment, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 * @see     ASN1IA5String
 */
public class NetscapeComment extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String comment = null;


    /*******************************************************
     * Constructor used to create an empty netscapeComment
     *  extension - will need to explicitly call setComment()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeComment()
    {
        super(OIDs.netscapeComment);
        // Parameters are set by calling setExtensionValue().
    }

    
    /*******************************************************
     * Constructor used to create netscapeComment
     *  extension.
     *
     * @param   inComment   The String with which to set
     *                      this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeComment(String inComment) throws Exception
    {
        super(OIDs.netscapeComment);
        // Stored as given; null is accepted here and only rejected at encoding time.
        comment = inComment;
    }


    /*******************************************************
     * Returns the value of the netscapeComment
     *  extension.
     *
     * @return  The value of the netscapeComment extension.
     *******************************************************/
    public String getComment()
    {
        return comment;
    }

    
    /*******************************************************
     * Returns the value of the netcapeComment
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeComment extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's comment.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeComment extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        // Without this check a null comment would reach the IA5String constructor; the explicit
        // message makes the cause clear.
        if(comment == null)
        {
            throw new ExtensionsException("NetscapeComment::getExtensionValue()"+
                " - netscapeComment is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The comment is encoded as an IA5String; any failure building or encoding it is
            // rethrown as ExtensionsException.
            ASN1IA5String  dn = new ASN1IA5String(comment);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Sets this extension to the comment value - such as
     *  setting it to "Netscape Certificate" ( with out the
     *  quotes ). Note that this is a string encoding which
     *  will be converted into an ASN.1 IA5String when calling
     *  getExtensionValue().
     *
     * @param   inComment   The value with which to set this
     *          extension's comment.
     *******************************************************/
    public void setComment(String inComment)
    {
        this.comment = inComment;
    }


    /*******************************************************
     * Sets this extension by decoding the
     * DER encoded ASN1OctetString passed.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to set this extension
     *              to a value which is illegal.
     *
     *******************************************************/
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        ASN1String dn = null;
        try
        {
            byte[] value = extensionValue.getValue();
            // Decodes to any ASN1String type, not only IA5String, so a value in another string
            // type is also read; a non-string value fails the cast and is wrapped.
            dn = (ASN1String) DERCoder.decode(value);
            comment =dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Returns a String representation of this extension.
     *
     * @return  String representation of this extension.
     *******************************************************/
    public String toString()
    {
        String x = new String();
        // Prints "null" when no comment has been set.
        x = x + "NetscapeComment: " + this.comment;
        return x;
    }
}
