package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeRevocationURL, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeRevocationURL extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String revocationURL = null;


    /*******************************************************
     * Constructor used to create an empty netscapeRevocationURL
     *  extension - will need to explicitly call setRevocationURL()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeRevocationURL()
    {
        super(OIDs.netscapeRevocationUrl);
        // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructor used to create netscapeRevocationURL
     *  extension.
     *
     * @param   inRevocationURL   The String with which to set
     *                            this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeRevocationURL(String inRevocationURL) throws Exception
    {
        super(OIDs.netscapeRevocationUrl);
        // Stored as given; null is accepted here and only rejected at encoding time.
        revocationURL = inRevocationURL;
    }


    /*******************************************************
     * Returns the value of the netcapeRevocationURL
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeRevocationURL extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's revocationURL.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeRevocationURL extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        // A null URL is rejected before encoding so the error names the missing value.
        if (revocationURL == null)
        {
            throw new ExtensionsException("NetscapeRevocationURL::getExtensionValue()"+
                " - netscapeRevocationUrl is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The URL is encoded as an IA5String; encoding errors surface as ExtensionsException.
            ASN1IA5String  dn = new ASN1IA5String(revocationURL);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Returns the value of the netscapeRevocationURL
     *  extension.
     *
     * @return  The value of the netscapeRevocationURL extension.
     *******************************************************/
    public String getRevocationURL()
    {
        return revocationURL;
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
            // Accepts any ASN1String subtype; a value of any other kind fails the cast and is
            // wrapped in ExtensionsException.
            dn = (ASN1String)DERCoder.decode(value);
            revocationURL = dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this netscapeRevocationURL extension to the
     *       given String value.
     *
     * @param   inRevocationURL   The value with which to set this
     *          extension's revocationURL.
     *******************************************************/
    public void setRevocationURL(String inRevocationURL)
    {
        this.revocationURL = inRevocationURL;
    }


    /*******************************************************
     * Returns a String representation of this extension.
     *
     * @return  String representation of this extension.
     *******************************************************/
    public String toString()
    {
        String x = new String();
        // Prints "null" when no URL has been set.
        x = x + "NetscapeRevocationURL: " + this.revocationURL;
        return x;
    }
}
