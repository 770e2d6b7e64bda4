package com.elvinex.jpkiplus.x509.extensions;

import com.elvinex.jcrypto.utils.OIDs;

/**
 * This class represents the X509 extension, netscapeCaPolicyUrl, when used in an
 * X509 Certificate: one URL, as an IA5String.
 *
 * @see     NetscapeURLExtension
 */
public class NetscapeCAPolicyURL extends NetscapeURLExtension
{
    /**
     * Empty extension; setExtensionValue gives it its URL.
     */
    public NetscapeCAPolicyURL()
    {
        super(OIDs.netscapeCaPolicyUrl);
    }
}
