package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;

/**
 * This is an extension to put a nonce in an OCSP request or response.
 */

public class Nonce extends Extension {

    /**
     * Kept by reference, not copied, both in the constructor and in setExtensionValue.
     */
    private byte[] nonce;

    /**
     * Constructor for an empty nonce.
     */
    public Nonce() {
	super(OIDs.id_pkix_ocsp_nonce);
    }

    /**
     * Constructor for a nonce with a value.
     *
     * @param nonce The nonce you wish to set in the extension.
     */
    public Nonce(byte[] nonce) {
	super(OIDs.id_pkix_ocsp_nonce);
	this.nonce = nonce;
    }

    /**
     * Get the nonce value as an ASN.1 object which will be encoded in the extension's
     * OCTET STRING to be returned to the caller.
     * 
     * @return The extension's nonce value.
     */
    public ASN1OctetString getExtensionValue() {
	// The nonce bytes form the OCTET STRING content directly, with no further DER wrapping.
	return new ASN1OctetString(nonce);
    }

    /**
     * Sets an extension's nonce value from an ASN1OctetString object.
     *
     * @param octets ASN1OctetString containing the DER-encoding of this
     *               object-derived class.
     */
    public void setExtensionValue(ASN1OctetString octets) {
	// Null clears the nonce instead of throwing.
	if (octets == null) {
	    nonce = null;
	} else {
	    nonce = octets.getValue();
	}
    }

}
