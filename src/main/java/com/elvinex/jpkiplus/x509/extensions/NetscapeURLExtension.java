package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;

/**
 * Base of the Netscape certificate extensions whose value is one URL, encoded as an IA5String
 * (netscapeBaseUrl, netscapeCaRevocationUrl, netscapeCertRenewalUrl, netscapeCaPolicyUrl). Each
 * subclass only names its OID.
 *
 * @see     NetscapeRevocationURL
 */
public abstract class NetscapeURLExtension extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String url = null;


    /*******************************************************
     * Constructor used to create an empty extension of the
     *  given OID; setExtensionValue() sets its URL.
     *******************************************************/
    protected NetscapeURLExtension(ASN1ObjectIdentifier inOID)
    {
        super(inOID);
    }


    /*******************************************************
     * Returns the URL as a DER encoded ASN1IA5String wrapped
     *  in an ASN1 Octet String.
     *
     * @exception   ExtensionsException May be thrown if the
     *              URL is not set or cannot be encoded.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
    throws ExtensionsException
    {
        // The runtime class name shows which Netscape extension is missing its URL.
        if (url == null)
        {
            throw new ExtensionsException(getClass().getName() + "::getExtensionValue() - the URL is null.");
        }
        try
        {
            // Always encoded as an IA5String, whatever string type was decoded.
            return new ASN1OctetString(DERCoder.encode(new ASN1IA5String(url)));
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this extension by decoding the DER encoded
     *  ASN1OctetString passed.
     *
     * @exception   ExtensionsException May be thrown if the
     *              value is not an ASN.1 string.
     *******************************************************/
    public void setExtensionValue(ASN1OctetString extensionValue)
    throws ExtensionsException
    {
        try
        {
            // Any ASN.1 string type is accepted; a value of another type fails the cast and is
            // wrapped as an ExtensionsException.
            url = ((ASN1String) DERCoder.decode(extensionValue.getValue())).getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Returns a String representation of this extension.
     *******************************************************/
    public String toString()
    {
        // The simple name of the subclass; a URL not yet set prints as null.
        return getClass().getSimpleName() + ": " + url;
    }
}
