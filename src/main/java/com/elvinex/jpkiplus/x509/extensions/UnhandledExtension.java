package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;

/**
 * An extension whose type has no class of its own: its value is kept as received, so that it is
 * encoded again unchanged.
 *
 * @see Extension#fromASN1Object
 */
public class UnhandledExtension extends Extension
{
    private ASN1OctetString extensionValue = null;


    /**
     * Creates an extension of the given type, whose value is set by setExtensionValue().
     */
    public UnhandledExtension(ASN1ObjectIdentifier extensionOID)
    {
        super(extensionOID);
    }


    /**
     * Returns the value as received.
     */
    public ASN1OctetString getExtensionValue()
        throws ExtensionsException
    {
        // Null until setExtensionValue is called; unlike the typed extensions, this does not
        // throw.
        return extensionValue;
    }


    /**
     * Keeps the value as it is.
     */
    public void setExtensionValue(ASN1OctetString extensionValue)
        throws ExtensionsException
    {
        // The object is kept as passed, with no decoding and no checks.
        this.extensionValue = extensionValue;
    }


    public String toString()
    {
        return "UnhandledExtension: " + getExtensionOID();
    }
}
