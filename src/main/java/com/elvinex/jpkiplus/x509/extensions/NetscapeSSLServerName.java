package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeSSLServerName, when used in an
 * X509 Certificate.
 *
 * @see     Extension
 */
public class NetscapeSSLServerName extends Extension
{
    /**
     * Stays null until set; getExtensionValue refuses to encode while it is null.
     */
    private String serverName = null;


    /*******************************************************
     * Constructor used to create an empty netscapeSSLServerName
     *  extension - will need to explicitly call setSSLServerName()
     *  to set it (or setExtensionValue()).
     *******************************************************/
    public NetscapeSSLServerName()
    {
        super(OIDs.netscapeSslServerName);
        // Parameters are set by calling setExtensionValue().
    }


    /*******************************************************
     * Constructor used to create netscapeSSLServerName
     *  extension.
     *
     * @param   inNetscapeSSLServerName The String with which to set
     *                                  this extension.
     *
     * @exception   Exception May be thrown if the
     *              extension cannot be constructed.
     *******************************************************/
    public NetscapeSSLServerName(String inNetscapeSSLServerName)
    throws Exception
    {
        super(OIDs.netscapeSslServerName);
        // Stored as given; null is accepted here and only rejected at encoding time.
        serverName = inNetscapeSSLServerName;
    }


    /*******************************************************
     * Returns the value of the netcapeSSLServerName
     *  extension as a DER encoded ASN1 Octet String. Since
     *  the netscapeSslServerName extension is a wrapper, this
     *  call will encode an ASN1IA5String with the
     *  value of this extension's serverName.
     *
     * @return An ASN1OctetString containing the value of
     *         the extension set.
     *
     * @exception   ExtensionsException May be thrown if an
     *              attempt was made to encode an illegal
     *              netscapeSslServerName extension.
     *******************************************************/
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        // A null name is rejected before encoding so the error names the missing value.
        if (serverName == null)
        {
            throw new ExtensionsException("NetscapeSSLServerName::getExtensionValue()"+
                " - netscapeSslServerName is null.");
        }
        byte[] dnEncoding = null;
        try
        {
            // The server name is encoded as an IA5String; encoding errors surface as
            // ExtensionsException.
            ASN1IA5String dn = new ASN1IA5String(serverName);
            dnEncoding = DERCoder.encode(dn);
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
        return new ASN1OctetString(dnEncoding);
    }


    /*******************************************************
     * Returns the value of the netscapeSSLServerName
     *  extension.
     *
     * @return  The value of the netscapeSSLServerName extension.
     *******************************************************/
    public String getSSLServerName()
    {
        return serverName;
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
            serverName = dn.getValue();
        }
        catch (Exception e)
        {
            throw new ExtensionsException(e);
        }
    }


    /*******************************************************
     * Sets this netscapeSSLServerName extension to the
     *       given String value.
     *
     * @param   inNetscapeSSLServerName The value with which to set
     *                                  this extension.
     *******************************************************/
    public void setSSLServerName(String inNetscapeSSLServerName)
    {
        this.serverName = inNetscapeSSLServerName;
    }


    /*******************************************************
     * Returns a String representation of this extension.
     *
     * @return  String representation of this extension.
     *******************************************************/
    public String toString()
    {
        String x = new String();
        // Prints "null" when no server name has been set.
        x = x + "NetscapeSSLServerName: " + this.serverName;
        return x;
    }
}
