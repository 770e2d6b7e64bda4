package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeCARevocationURL, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeCARevocationURL extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String caRevocationURL = null;


    /*******************************************************
     * Constructor used to create an empty netscapeCARevocationURL
     *  extension - will need to explicitly call setCARevocationURL()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeCARevocationURL()
    {
        super(OIDs.netscapeCaRevocationUrl);
        // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructor used to create netscapeCARevocationURL
     *  extension.
     *
     * @param   inCARevocationURL   The String with which to set
     *                            this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeCARevocationURL(String inCARevocationURL) throws Exception
    {
        super(OIDs.netscapeCaRevocationUrl);
        // Stored as given; null is accepted here and only rejected at encoding time.
        caRevocationURL = inCARevocationURL;
    }


    /*******************************************************
     * Returns the value of the netscapeCARevocationURL
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeCARevocationURL extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's caRevocationURL.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeCARevocationURL extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        // A null URL is rejected before encoding so the error names the missing value.
        if (caRevocationURL == null)
        {
            throw new ExtensionsException("NetscapeCARevocationURL::getExtensionValue()"+
                " - netscapeCARevocationURL is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The URL is encoded as an IA5String; encoding errors surface as ExtensionsException.
            ASN1IA5String  dn = new ASN1IA5String(caRevocationURL);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Returns the value of the netscapeCARevocationURL
     *  extension.
     *
     * @return  The value of the netscapeCARevocationURL extension.
     *******************************************************/
    public String getCARevocationURL()
    {
        return caRevocationURL;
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
            caRevocationURL = dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this netscapeCARevocationURL extension to the
     *       given String value.
     *
     * @param   inCARevocationURL   The value with which to set this
     *          extension's caRevocationURL.
     *******************************************************/
    public void setCARevocationURL(String inCARevocationURL)
    {
        this.caRevocationURL = inCARevocationURL;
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
        x = x + "NetscapeCARevocationURL: " + this.caRevocationURL;
        return x;
    }
}
