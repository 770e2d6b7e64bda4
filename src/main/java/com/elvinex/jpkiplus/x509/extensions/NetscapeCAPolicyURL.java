package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeCAPolicyURL, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeCAPolicyURL extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String caPolicyURL = null;


    /*******************************************************
     * Constructor used to create an empty netscapeCAPolicyURL
     *  extension - will need to explicitly call setCAPolicyURL()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeCAPolicyURL()
    {
        super(OIDs.netscapeCaPolicyUrl);
        // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructor used to create netscapeCAPolicyURL
     *  extension.
     *
     * @param   inCAPolicyURL   The String with which to set
     *                            this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeCAPolicyURL(String inCAPolicyURL) throws Exception
    {
        super(OIDs.netscapeCaPolicyUrl);
        // Stored as given; null is accepted here and only rejected at encoding time.
        caPolicyURL = inCAPolicyURL;
    }


    /*******************************************************
     * Returns the value of the netscapeCAPolicyURL
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeCAPolicyURL extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's caPolicyURL.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeCAPolicyURL extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        // A null URL is rejected before encoding so the error names the missing value.
        if (caPolicyURL == null)
        {
            throw new ExtensionsException("NetscapeCAPolicyURL::getExtensionValue()"+
                " - netscapeCAPolicyURL is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The URL is encoded as an IA5String; encoding errors surface as ExtensionsException.
            ASN1IA5String  dn = new ASN1IA5String(caPolicyURL);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Returns the value of the netscapeCAPolicyURL
     *  extension.
     *
     * @return  The value of the netscapeCAPolicyURL extension.
     *******************************************************/
    public String getCAPolicyURL()
    {
        return caPolicyURL;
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
            caPolicyURL = dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this netscapeCAPolicyURL extension to the
     *       given String value.
     *
     * @param   inCAPolicyURL   The value with which to set this
     *          extension's caPolicyURL.
     *******************************************************/
    public void setCAPolicyURL(String inCAPolicyURL)
    {
        this.caPolicyURL = inCAPolicyURL;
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
        x = x + "NetscapeCAPolicyURL: " + this.caPolicyURL;
        return x;
    }
}
