package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeCertRenewalURL, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeCertRenewalURL extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String certRenewalURL = null;


    /*******************************************************
     * Constructor used to create an empty netscapeCertRenewalURL
     *  extension - will need to explicitly call setCertRenewalURL()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeCertRenewalURL()
    {
        super(OIDs.netscapeCertRenewalUrl);
        // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructor used to create netscapeCertRenewalURL
     *  extension.
     *
     * @param   inCertRenewalURL   The String with which to set
     *                            this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeCertRenewalURL(String inCertRenewalURL) throws Exception
    {
        super(OIDs.netscapeCertRenewalUrl);
        // Stored as given; null is accepted here and only rejected at encoding time.
        certRenewalURL = inCertRenewalURL;
    }


    /*******************************************************
     * Returns the value of the netscapeCertRenewalURL
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeCertRenewalURL extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's certRenewalURL.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeCertRenewalURL extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        // A null URL is rejected before encoding so the error names the missing value.
        if (certRenewalURL == null)
        {
            throw new ExtensionsException("NetscapeCertRenewalURL::getExtensionValue()"+
                " - netscapeCertRenewalURL is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The URL is encoded as an IA5String; encoding errors surface as ExtensionsException.
            ASN1IA5String  dn = new ASN1IA5String(certRenewalURL);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Returns the value of the netscapeCertRenewalURL
     *  extension.
     *
     * @return  The value of the netscapeCertRenewalURL extension.
     *******************************************************/
    public String getCertRenewalURL()
    {
        return certRenewalURL;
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
            certRenewalURL = dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this netscapeCertRenewalURL extension to the
     *       given String value.
     *
     * @param   inCertRenewalURL   The value with which to set this
     *          extension's certRenewalURL.
     *******************************************************/
    public void setCertRenewalURL(String inCertRenewalURL)
    {
        this.certRenewalURL = inCertRenewalURL;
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
        x = x + "NetscapeCertRenewalURL: " + this.certRenewalURL;
        return x;
    }
}
