/*
 * Models an OCSP TBSRequest: a version, a request list, an optional requestor name and extensions.
 * fromASN1Object routes each sequence component by its tag into these fields. toASN1Object writes
 * them back in a fixed order, marking each optional one with its context tag. equals first
 * compares those encodings. The request list is recreated on demand wherever it might be null, so
 * getters and encoding need no prior setup.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Assert;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.extensions.Extension;
import com.elvinex.jpkiplus.x509.utils.GeneralName;

/**
 *
 * This is a helper class that represents the TBSRequest substructure of a Request. 
 */
public class TBSRequest implements ASN1Interface {

    /**
     * Context tag marking the explicit version component.
     */
    private static final int VERSION_TAG = 0;

    /**
     * Zero is the default and is left out of the encoding.
     */
    private int version = 0;
    private Requests requests = new Requests();
    /**
     * Null means the requestor name is absent and is not encoded.
     */
    private GeneralName requestorName = null;
    private JCRYPTO_X509Extensions extensions = new JCRYPTO_X509Extensions();

    public TBSRequest() {}

    public TBSRequest (ASN1Object request) throws ASN1Exception {
	this();
	fromASN1Object(request);
    }

    /**
     * The given Requests is stored by reference, so later changes through either holder affect
     * this request.
     */
    public TBSRequest (Requests requests, int version, GeneralName name) 
    throws Exception {
	this();
	setVersion(version);
	this.requests = requests;
	setRequestorName(name);
    }

    public void addExtension (Extension extension) 
    throws Exception {
	extensions.addExtension(extension);
    }

    public void addExtensions (JCRYPTO_X509Extensions extensions) 
    throws Exception {
	if (extensions == null)
	    return;
	this.extensions.addExtensions(extensions);
    }

    public void addRequest (Request r) {
	if (r == null)	return;
	if (requests == null)
	    requests = new Requests();
	requests.addRequest(r);
    }

    /**
     * If encoding succeeds, equality is decided by comparing encodings. Otherwise version, request
     * encodings and requestor names are compared; extensions play no part in that fallback.
     */
    public boolean equals(Object obj) {
	if ((obj == null) || (!(obj instanceof TBSRequest)))
	    return false;
	TBSRequest testObj = (TBSRequest)obj;
	try {
	    return ASN1.compare(toASN1Object(), testObj.toASN1Object());
	}
	catch (ASN1Exception e) { // fall back to a field-by-field comparison
	}
	try {
	    Assert.condition(getVersion() == testObj.getVersion());
	    if (getRequests() == null)
		Assert.condition(testObj.getRequests() == null);
	    else
		Assert.condition(getRequests().toASN1Object().equals(testObj.getRequests().toASN1Object()));
	    if (getRequestorName() == null)
		Assert.condition(testObj.getRequestorName() == null);
	    else
		Assert.condition(getRequestorName().equals(testObj.getRequestorName()));
	    return true;
	}
	catch (ASN1Exception e) {
	    return false;
	}
	catch (JCRYPTOException e) {
	    return false;
	}
    }


    /**
     * A null input leaves every field unchanged. Otherwise version and requestor name are reset
     * first, so optional fields missing from the input fall back to 0 and null.
     */
    public void fromASN1Object(ASN1Object tbsRequest) throws ASN1Exception {
	if (tbsRequest == null)
	    return;
	ASN1Sequence seq = null;
	version = 0;
	requestorName = null;
	GeneralName generalName = null;
	ASN1Object value = null;
	int numComponents = 0;
	seq = (ASN1Sequence)tbsRequest;
	try {
	    numComponents = seq.getNumberOfComponents();
	    for (int i = 0; i < numComponents; i++) {
		value = seq.getComponent(i);
		// A component whose taggedContext() is 0 is taken as the request list; every other
		// component is dispatched on taggedValue(), and unknown tags are skipped.
		if (value.taggedContext() == 0) {
		    if (requests == null)
			requests = new Requests();
		    requests.fromASN1Object(value);
		}
		else
		    switch(value.taggedValue()) {
			case 0 :
			    ASN1Integer vala0 = (ASN1Integer)DERCoder.decodeExplicit(value);
			    version = vala0.getIntValue();
			    break;
			case 1 :
			    try {
				// The [1] wrapper is read as a SEQUENCE. Only inner tags 0, 4 or 5 set the name;
				// any other tag leaves it null. Any exception falls back to building the name from
				// the whole tagged value.
				ASN1Sequence seqg = (ASN1Sequence)DERCoder.decodeImplicit(value, ASN1.SEQUENCE);
				ASN1Object tempV = seqg.getComponent(0);
				switch (tempV.taggedValue()) {
				    case 0 :
				    case 4 :
				    case 5 :
					ASN1Sequence seq0 = (ASN1Sequence)DERCoder.decodeImplicit(seqg.getComponent(0), ASN1.SEQUENCE);
					generalName = new GeneralName(seq0);
					requestorName = generalName;
					break;
				}
			    }
			    catch(Exception ex) {
				requestorName = new GeneralName(value);
			    }
			    break;
			case 2:
			    extensions.fromASN1Object((ASN1Sequence)DERCoder.decodeExplicit(value));
			    break; 
		    }
	    }
	}
	catch (ASN1Exception e) {
	    // Callers always see an ASN1Exception; other exceptions are wrapped.
	    throw e;
	}
	catch (Exception e) {
	    throw new ASN1Exception(e);
	}
    }

    public void fromDER(byte[] inBuf) throws ASN1Exception {
	try {
	    ASN1Object tbsRequest = DERCoder.decode(inBuf);
	    fromASN1Object(tbsRequest);
	}
	catch(Exception e) {
	    throw new ASN1Exception(e);
	}
    }

    public Extension getExtension(int index) {
	return extensions.getExtension(index);
    }

    public int getNumberOfExtensions() {
	return extensions.getNumberExtensions();
    }

    /**
     * Recreating a null list here and in getRequest means a count of 0 rather than a
     * NullPointerException.
     */
    public int getNumberOfRequests() {
	if (requests == null)
	    requests = new Requests();
	return requests.getNumberOfRequests();
    }

    public Request getRequest(int index) {
	if (requests == null)
	    requests = new Requests();
	return requests.getRequest(index);
    }

    public GeneralName getRequestorName() {
	return requestorName;
    }

    /**
     * Returns the internal list, which is null only if null was passed to the constructor and no
     * lazy recreation has run yet.
     */
    public Requests getRequests () {
	return requests;
    }

    public int getVersion() {
	return version;
    }

    public boolean hasExtensions() {
	return getNumberOfExtensions() != 0;
    }

    /**
     * The name is rebuilt from its ASN.1 form, so the stored object is a separate instance from
     * the argument.
     */
    public void setRequestorName(GeneralName name) 
    throws Exception {
	if (name != null) {
	    ASN1Object object = null;
	    object = name.toASN1Object();
	    requestorName = new GeneralName(object);
	}
	else
	    requestorName = null;
    }

    public void setVersion(int version) 
    throws Exception {
	// Negative versions are rejected; for example, -1 throws, while 0 is accepted.
	if (version >= 0)
	    this.version = version;
	else
	    throw new Exception("TBSRequest Invalid Version Number : " + version + ". " +
				"Version Number must be greater than or equal to zero.");
    }

    public ASN1Object toASN1Object() throws ASN1Exception {
	ASN1Sequence seq = new ASN1Sequence();
	// optionIndex follows the index of the component just added, so tag flags land on the right
	// one. For example, with version 2, a name and extensions, the indexes are 0 ([0] version), 1
	// ([1] name), 2 (requests) and 3 ([2] extensions). With version 0 and no name, requests is at
	// 0 and extensions at 1.
	int optionIndex = 0;
	try {
	    if (version != 0) {
		ASN1Integer ver = new ASN1Integer(version);
		seq.addComponent(ver);
		seq.setComponentExplicit(optionIndex++, VERSION_TAG);
	    }
	    if (requestorName != null) {
		ASN1Object name = requestorName.toASN1Object();
		seq.addComponent(name);
		seq.setComponentExplicit(optionIndex, 1);
		seq.setComponentOptional(optionIndex++, true);
	    }
	    // The request list is mandatory, so an empty one is encoded rather than skipped.
	    if (requests == null)
		requests = new Requests();
	    seq.addComponent(requests.toASN1Object());
	    optionIndex++;
	    if (getNumberOfExtensions() > 0) {
		seq.addComponent(extensions.toASN1Object());
		seq.setComponentExplicit(optionIndex, 2);
		seq.setComponentOptional(optionIndex++, true);
	    }
	}
	catch (ASN1Exception e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new ASN1Exception(e);
	}
	return seq;
    }

    public byte[] toDER() throws Exception {
	byte[] buf = DERCoder.encode(this);
	return buf;
    }

    public String toString() {
	StringBuffer str = new StringBuffer();
	// An encoding failure yields an empty string instead of an exception.
	try {
	    if (toASN1Object() != null)
		str.append(toASN1Object().toString());
	}
	catch (ASN1Exception e) {
	}
	return str.toString();
    }

}
