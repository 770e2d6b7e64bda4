package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Date;

/**
 * ArchiveCutoff
 *
 */
public class ArchiveCutoff extends Extension {

    /**
     * Null until set. The setters store a copy, so later changes to a caller's Date do not affect
     * it.
     */
    private Date cutoffTime;

    /**
     * Constructor for an empty ArchiveCutoff extension.
     */
    public ArchiveCutoff() {
	super(OIDs.id_pkix_ocsp_archive_cutoff);
    }

    /**
     * Constructor for an ArchiveCutoff extension containing a cutoff time.
     *
     * @param cutoffTime  The time before which the Server maintains certificate status.
     */
    public ArchiveCutoff(Date cutoffTime) {
	this();
	// A null time leaves the extension without a cutoff.
	if (cutoffTime != null) {
	    this.cutoffTime = new Date(cutoffTime.getTime());
	}
    }

    /**
     * Get the ArchiveCutoff value.
     *
     * @return The archive cutoff time.
     */
    public Date getArchiveCutoff() {
	return cutoffTime;
    }

    /**
     * Get the value of the ArchiveCutoff to be encoded as the
     * extension's OCTET STRING.
     *
     * @return The extension's value to be encoded in the extension's
     *         OCTET STRING.
     * @throws ExtensionsException If the value could not be retrieved.
     */
    public ASN1OctetString getExtensionValue() 
    throws ExtensionsException {
	try {
	    // Encoded as a single GeneralizedTime inside the OCTET STRING. Any error from building or
	    // encoding the time is wrapped in ExtensionsException.
	    return new ASN1OctetString(DERCoder.encode(new ASN1GeneralizedTime(cutoffTime)));
	} catch (Exception ex) {
	    throw new ExtensionsException(
		    "ArchiveCutoff::getExtensionValue()", ex);
	}
    }

    /**
     * Set the ArchiveCutoff.
     *
     * @param cutoffTime The time before which the server maintains the status
     *                   of a certificate. If this value is null, the current
     *                   value is kept.
     */
    public void setArchiveCutoff(Date cutoffTime) {
	if (cutoffTime != null) {
	    this.cutoffTime = new Date(cutoffTime.getTime());
	}
    }

    /**
     * Sets the value of this ArchiveCutoff extension.
     *
     * @param octets ASN1OctetString containing the DER-encoding of this
     *               object-derived class.
     * @throws ExtensionsException If sets fails.
     */
    public void setExtensionValue(ASN1OctetString octets) 
    throws ExtensionsException {
	// Null octets are rejected here, before decoding is attempted.
	if (octets == null) {
	    throw new ExtensionsException(
		    "ArchiveCutoff::setExtensionValue() octets are null.");
	}

	try {
	    ASN1GeneralizedTime gt = (ASN1GeneralizedTime) DERCoder.decode(
		    octets.getValue());
	    // The decoded Date is stored as returned, without the copy the setters make.
	    this.cutoffTime = gt.getTimeValue();
	} catch (Exception ex) {
	    throw new ExtensionsException(
		    "ArchiveCutoff::setExtensionValue()", ex);
	}
    }
}
