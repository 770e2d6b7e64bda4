package com.elvinex.jpkiplus.ocsp.extensions;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1String;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;

import java.util.Date;

/**
 * CrlID ::= SEQUENCE {
 *   crlUrl [0] EXPLICIT IA5String OPTIONAL,
 *   crlNum [1] EXPLICIT INTEGER OPTIONAL,
 *   crlTime [2] EXPLICIT GeneralizedTime OPTIONAL }
 *
 */
public class CrlID extends Extension {

    private final static int URL_TAG = 0;
    private final static int NUMBER_TAG = 1;
    private final static int TIME_TAG = 2;
    /**
     * Sentinel for an absent crlNum. A number equal to -1 is never encoded, so a CRL number of -1
     * cannot be represented.
     */
    private final static int noNumber = -1;

    private String url;
    private int number = CrlID.noNumber;
    private Date time;

    /**
     * Constructor for an empty CrlID.
     */
    public CrlID() {
	super(OIDs.id_pkix_ocsp_crl);
    }

    /**
     * Constructor for a valid CrlID
     *
     * @param url 		The URL of the CRL. Can be null.
     * @param time		The time the CRL was published. Can be null.
     * @param number		The CRL number, or -1 if absent.
     */
    public CrlID(String url, Date time, int number) {
	// Each setter applies its own rule: the time is copied, -1 means no number, and null means no
	// URL.
	this();
	setNumber(number);
	setTime(time);
	setUrl(url);
    }

    /**
     * Get the value of the CrlID.
     *
     * @return The extension's value to be encoded in the extension's
     *         OCTET STRING.
     * @throws ExtensionsException If the value could not be retrieved.
     */
    public ASN1OctetString getExtensionValue() 
    throws ExtensionsException {
	// Only present fields are added, each explicitly tagged [0], [1] or [2] and marked optional,
	// always in that order. An empty CrlID encodes as an empty SEQUENCE.
	ASN1OctetString value = null;
	try {
	    ASN1Sequence seq = new ASN1Sequence();
	    if (url != null) {
		ASN1Object urlC = new ASN1IA5String(url);
		urlC.setExplicit(URL_TAG);
		urlC.setOptional(true);
		seq.addComponent(urlC);
	    }
	    if (number != CrlID.noNumber) {
		ASN1Object numberC = new ASN1Integer(number);
		numberC.setExplicit(NUMBER_TAG);
		numberC.setOptional(true);
		seq.addComponent(numberC);
	    }
	    if (time != null) {
		ASN1Object timeC = new ASN1GeneralizedTime(time);
		timeC.setExplicit(TIME_TAG);
		timeC.setOptional(true);
		seq.addComponent(timeC);
	    }
	    value = new ASN1OctetString(DERCoder.encode(seq));
	} catch (Exception ex) {
	    throw new ExtensionsException(ex);
	}
	return value;
    }

    /**
     * Get the CRL number.
     *
     * @return The CRL number. If the number is missing -1 will be returned.
     */
    public int getNumber() {
	return number;
    }

    /**
     * Get the time the CRL issuer published the CRL.
     *
     * @return The CRL time issued. If the time is missing, null is returned.
     */
    public Date getTime() {
	return time;
    }

    /**
     * Get the URL.
     *
     * @return The URL.  If the URL is missing then it returns a null.
     */
    public String getUrl() {
	return url;
    }

    /**
     * Nothing is reset first, so fields missing from the input keep their current values. Unknown
     * tags are ignored. Only ASN1Exception is converted to ExtensionsException here.
     */
    private void decodeValue(ASN1Object value) 
    throws ExtensionsException {
	if (value == null) {
	    throw new ExtensionsException("ASN1Object is null.");
	} else if (!(value instanceof ASN1Sequence)) {
	    throw new ExtensionsException("ASN1Sequence expected.");
	}
	ASN1Sequence seq = (ASN1Sequence) value;
	try {
	    for (int index = 0; index < seq.getNumberOfComponents(); index++) {
		value = seq.getComponent(index);
		// The tag value of each explicitly tagged component selects the field. The inner value is
		// that component's component 0.
		switch (value.taggedValue()) {
		case CrlID.URL_TAG:
		    ASN1String tmpU = 
			    (ASN1IA5String) value.getComponent(0);
		    url = new String(tmpU.getValue());
		    break;
		case CrlID.NUMBER_TAG:
		    number = 
			((ASN1Integer) value.getComponent(0)).getIntValue();
		    break;
		case CrlID.TIME_TAG:
		    ASN1GeneralizedTime tmpN = (ASN1GeneralizedTime) value.getComponent(0);
		    // Copies the decoded Date so the stored time does not share the ASN.1 object's
		    // instance.
		    time = new Date(tmpN.getTimeValue().getTime());
		    break;
		default: // no-op
		}
	    }
	} catch (ASN1Exception ex) {
	    throw new ExtensionsException("ASN1Sequence component invalid.");
	}
    }

    /**
     * Sets the CrlID composing necessary information. This sets
     * the CrlID value from the ASN1OctetString. This ASN1OctetString
     * is DER encoded CrlID.
     *
     * @param octets ASN1OctetString containing the DER-encoding of this
     *               object-derived class.
     * @throws ExtensionsException If sets fails.
     */
    public void setExtensionValue(ASN1OctetString octets) 
    throws ExtensionsException {
	if (octets == null) {
	    throw new ExtensionsException("ASN1OctetString is null.");
	}
	try {
	    // Only CoderException from decoding is translated here. decodeValue raises its own
	    // ExtensionsException.
	    decodeValue(DERCoder.decode(octets.getValue()));
	} catch (CoderException ex) {
	    throw new ExtensionsException("Could not decode ASN1OctetString.");
	}
    }

    /**
     * Sets the CRL number in the CrlID composing necessary information.
     * <p>
     * If the number is missing, it should be set to -1
     *
     * @param crlNumber The CRL number.
     */
    public void setNumber(int crlNumber) {
	// There is no range check: any negative value other than -1 is encoded as a number.
	number = crlNumber;
    }

    /**
     * Sets the the time the CRL issuer published the CRL in the CrlID composing necessary information.
     * <p>
     * If the time is missing, it should be set to null.
     *
     * @param time The CRL time issued.
     */
    public void setTime(Date time) {
	// Null clears the time. Otherwise a copy is stored, so later changes to the caller's Date have
	// no effect.
	if (time == null){
	    this.time = time;
	} else {
	    this.time = new Date(time.getTime());
	}
    }

    /**
     * Sets the URL in the CrlID composing necessary information.
     *
     * @param url The URL.
     */
    public void setUrl(String url) {
	this.url = url;
    }
}
