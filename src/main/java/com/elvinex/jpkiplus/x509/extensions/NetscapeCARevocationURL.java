package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeCaRevocationUrl, when used in an
 * X509 Certificate: one URL, as an IA5String.
 *
 * @see     NetscapeURLExtension
 */
public class NetscapeCARevocationURL extends NetscapeURLExtension
{
    /**
     * Empty extension; the URL comes from setExtensionValue, not here.
     */
    public NetscapeCARevocationURL()
    {
        super(OIDs.netscapeCaRevocationUrl);
    }
}
