package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Vector;

/**
 * AcceptableResponses ::= SEQUENCE OF OBJECT IDENTIFIER
 *
 */
public class AcceptableResponses extends Extension {

    /**
     * Holds only ASN1ObjectIdentifier elements, because addResponseType skips nulls.
     */
    private Vector responseTypes = new Vector();

    /**
     * Constructor.
     */
    public AcceptableResponses() {
	super(OIDs.id_pkix_ocsp_response);
    }

    /**
     * Add an acceptable ResponseType object identifier.
     * @param responseType The object identifier.
     */
    public void addResponseType(ASN1ObjectIdentifier responseType) {
	if (responseType == null) {
	    return;
	}
	responseTypes.addElement(responseType);
    }

    /**
     * Get the value of the acceptable response types to be encoded as the
     * extension's OCTET STRING.
     *
     * @return The extension's value to be encoded in the extension's
     *         OCTET STRING.
     * @throws ExtensionsException If the value could not be retrieved.
     */
    public ASN1OctetString getExtensionValue() 
    throws ExtensionsException {
	// Encodes the OIDs in insertion order as a SEQUENCE OF OBJECT IDENTIFIER (universal tag 6).
	// With no entries, the value is an empty sequence. Any failure is wrapped in
	// ExtensionsException.
	try {
	    ASN1SequenceOf seqOfOids = new ASN1SequenceOf(
		    new ASNTag(6, "OBJECT IDENTIFIER"));
	    for (int oidIndex = 0; oidIndex < getNumberOfResponseTypes(); oidIndex++) {
		seqOfOids.addComponent(getResponseType(oidIndex));
	    }
	    return new ASN1OctetString(DERCoder.encode(seqOfOids));
	} catch (Exception ex) {
	    throw new ExtensionsException(ex);
	}
    }

    /**
     * Get the number of acceptable response types.
     *
     * @return The number of acceptable response types.
     */
    public int getNumberOfResponseTypes() {
	return responseTypes.size();
    }

    /**
     * Get a response type object identifier.
     *
     * @param index The index of the acceptable response type.  The
     *              range is 0 to n - 1 where n is the number of acceptable
     *              response types.
     * @return The response type, or null if the index is out of range.
     */
    public ASN1ObjectIdentifier getResponseType(int index) {
	// An out-of-range index gives null.
	if ((index >= 0) && (index < responseTypes.size())) {
	    return (ASN1ObjectIdentifier) responseTypes.elementAt(index);
	}
	return null;
    }

    /**
     * Sets the value of this AcceptableResponses extension
     *
     * @param octets ASN1OctetString containing the DER-encoding of this
     *               object-derived class.
     * @throws ExtensionsException If sets fails.
     */
    public void setExtensionValue(ASN1OctetString octets) 
    throws ExtensionsException {
	// The list is cleared before decoding, so a failure partway through leaves only the OIDs read
	// so far. A null argument or a non-OID component also ends in ExtensionsException.
	try {
	    responseTypes.removeAllElements();
	    ASN1Sequence seq = (ASN1Sequence) DERCoder.decode(octets.getValue());
	    for (int oidIndex = 0; oidIndex < seq.getNumberOfComponents(); oidIndex++) {
		addResponseType((ASN1ObjectIdentifier) seq.getComponent(oidIndex));
	    }
	} catch (Exception ex) {
	    throw new ExtensionsException(ex);
	}
    }
}
