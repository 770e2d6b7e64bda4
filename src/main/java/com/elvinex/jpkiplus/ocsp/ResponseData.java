/*
 * Models the body of an OCSP basic response: an optional version, a responder identity, a
 * production time, the list of single responses and optional extensions. fromASN1Object walks the
 * SEQUENCE with a running index. It consumes the version and responder slots only when their tags
 * match, then reads the time and responses by position and the extensions last. toASN1Object
 * writes the same order, leaving out the version when it is 0 and the extensions when none exist.
 * toDER caches its bytes in encodedDer, and fromDER and setDER fill that cache.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Assert;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.extensions.Extension;

import java.util.Date;

public class ResponseData implements ASN1Interface {
		
	private static final int DEFAULT_VERSION = 0;

	private int version;
	private ResponderID responderID;
	private Date producedAt;
	private SingleResponses responses;
	private JCRYPTO_X509Extensions extensions;
	/**
	 * Holds the cached DER. While it is null, the next toDER call encodes from the fields.
	 */
	private byte[] encodedDer;
		
	public ResponseData(){
		super ();
		this.responderID = new ResponderID();
		this.producedAt = null;
		this.responses = new SingleResponses();
		this.extensions = new JCRYPTO_X509Extensions();
		this.encodedDer = null;
		this.version = DEFAULT_VERSION;
	}

	public ResponseData(ASN1Object asn1) throws com.elvinex.jcrypto.asn1.ASN1Exception{
		this();
		fromASN1Object(asn1);
	}

	/**
	 * A negative version makes setVersion throw here, so the object is never created.
	 */
	public ResponseData(ResponderID responderID, Date producedAt, SingleResponses responses, int version) throws Exception{
		this.responderID = responderID;
		this.responses = responses;
		this.producedAt = producedAt;
		this.setVersion(version);
		this.encodedDer = null;
		this.extensions = new JCRYPTO_X509Extensions();
	}
	
	public void addExtension(Extension extension) throws Exception{
		this.extensions.addExtension(extension);
	}

	public void addExtensions(JCRYPTO_X509Extensions x509Extensions) throws Exception {
		if(x509Extensions == null) return;
	    
		this.extensions.addExtensions(x509Extensions);
	}	

	public void addResponse(SingleResponse response) {
		this.responses.addResponse(response);
	}

	public boolean equals(Object obj) {
		ResponseData responseData;
		ASN1Object thisASN1, objASN1;
		boolean b;
		
		if (obj == null) return(false);
		if (!(obj instanceof ResponseData)) return(false); 

		responseData = (ResponseData)obj;
		
		// Start with the brute-force approach.
		b = true;    
		try {     
			// Compare the ASN.1 for exact equivalence, or...
			thisASN1 = this.toASN1Object();
			objASN1 = responseData.toASN1Object();
			// The result of ASN1.compare is final. The field-by-field branch runs only when
			// encoding either side throws.
			b = ASN1.compare(thisASN1, objASN1);
		} catch (ASN1Exception e1) {
			// ...if we get field-by-field equivalence. 
			try {
				// version
				Assert.condition(this.getVersion() == responseData.getVersion());  
				
				// responderId
				if (this.getResponderID() == null) {
					Assert.condition(responseData.getResponderID() == null);  
				} else {
					Assert.condition(this.getResponderID().equals(responseData.getResponderID()));  
				}

				// producedAt
				if (this.getProducedAt() == null) {
					Assert.condition(responseData.getProducedAt() == null);  
				} else {
					Assert.condition(this.getProducedAt() .equals(responseData.getProducedAt()));  
				}
				
				// extensions
				
				if (this.getExtensions() == null) {
					Assert.condition(responseData.getExtensions() == null);  
				} else {
					// Extensions and responses are compared through equals on their ASN.1 forms,
					// not entry by entry.
					Assert.condition(this.getExtensions().toASN1Object().equals(responseData.getExtensions().toASN1Object()));  
				}
								
				// responses
				if (this.getResponses() == null) {
					Assert.condition(responseData.getResponses() == null);  
				} else {
					Assert.condition(this.getResponses().toASN1Object().equals(responseData.getResponses().toASN1Object()));  
				}
											
			} catch (ASN1Exception e) { 
				// Prints the stack trace and then reports the objects as unequal.
				e.printStackTrace(); 
				b = false;
			} catch (JCRYPTOException jcryptoe) {
				jcryptoe.printStackTrace();
				b = false;
			}
		}
		
		return(b); 
	}
	
	public void fromASN1Object(ASN1Object asn1) throws com.elvinex.jcrypto.asn1.ASN1Exception {
		int i = 0;
		
	    if (asn1 != null) {
	    	// Reset so that a body without a [0] field ends up with version 0.
	    	this.version = DEFAULT_VERSION;
	    	ASN1Sequence asn1ResponseData = (ASN1Sequence)asn1;
	    	
	    	int tag = 0;
	    	ASN1Object asn1TBS = null;
	    	try {
	    		// The outer tag number is read before unwrapping and put back on the decoded
	    		// object, because the switch below tests the tag of the unwrapped value.
	    		tag = asn1ResponseData.getComponent(i).taggedValue();
				asn1TBS = (DERCoder.decodeExplicit(asn1ResponseData.getComponent(i)));
	    	} catch (CoderException ce) {
	    		throw new ASN1Exception(ce);	
	    	}
			asn1TBS.setExplicit(tag);
			
			if (asn1TBS.taggedContext() == 2) {
				switch (asn1TBS.taggedValue()) {
					case 0 : {
						try {
							setVersion(((ASN1Integer)asn1TBS).getIntValue());
							// i advances only when a version was found. Otherwise the same
							// component is examined again as the responder ID. For example, a body
							// with no version has its responder at index 0, so i stays 0.
							i++;
						} catch (Exception e) {
							throw new ASN1Exception(e);	
						}
						
						break;
					}
				}
			}

        	asn1TBS = null;
			try {
				tag = asn1ResponseData.getComponent(i).taggedValue();
				asn1TBS = (DERCoder.decodeExplicit(asn1ResponseData.getComponent(i)));
			} catch (CoderException ce) {
				throw new ASN1Exception(ce.getMessage(), ce);	
			}
			asn1TBS.setExplicit(tag);

			// Tags [1] and [2] both go to ResponderID, which reads the tag again to choose name or
			// key hash.
			if (asn1TBS.taggedContext() == 2) {
				switch (asn1TBS.taggedValue()) {
					case 1 :
					case 2 : {
						responderID.fromASN1Object(asn1TBS);
						i++;
						break;
					}
				}
			}
			
			// The production time and the responses are read by position, and each read advances
			// i.
			this.producedAt = ((ASN1GeneralizedTime)asn1ResponseData.getComponent(i++)).getTimeValue();
			this.responses.fromASN1Object(asn1ResponseData.getComponent(i++));
		    
			// Stops when the components run out or the next one has tag class 0. For example, with
			// no version and no extensions, i reaches 3, which equals the component count, so the
			// method returns.
			if (i < asn1ResponseData.getNumberOfComponents()) {
				if (asn1ResponseData.getComponent(i).taggedContext() == 0) {
					return;
				}
			} else {
				return;
			}

			// extensions
			if (!(asn1ResponseData.getComponent(i).taggedValue() == 1)) {
				return;
			}
			
			try {
				extensions.fromASN1Object((ASN1Sequence)DERCoder.decodeExplicit(asn1ResponseData.getComponent(i)));
			} catch (CoderException ce1) {
	    		throw new ASN1Exception(ce1.getMessage());	
	    	}
				
		}

	}

	public void fromDER(byte[] der) throws com.elvinex.jcrypto.asn1.ASN1Exception {
  		
		// Cached before decoding, so toDER returns exactly these bytes even when parsing throws.
		encodedDer = der;
	 
	    try {
	    	fromASN1Object(DERCoder.decode(der));
		} catch (Exception e) {
		    throw new ASN1Exception(e);
		} 

	}
				
	public Extension getExtension(int index){
		return this.extensions.getExtension(index);
	}

	public JCRYPTO_X509Extensions getExtensions() {
		return this.extensions;
	}
	
	public int getNumberOfExtensions(){
		return this.extensions.getNumberExtensions();
	}
	public int getNumberOfResponses() {
		return this.responses.getNumberOfResponses();
	}
	
	public Date getProducedAt(){
		return this.producedAt;
	}

	public ResponderID getResponderID(){
		return this.responderID;
	}

	public SingleResponse getResponse(int index) {
		return this.responses.getResponse(index);
	}

	public SingleResponses getResponses() {
		return this.responses;
	}

	public int getVersion() {
		return this.version;
	}
	
	public boolean hasExtensions(){
		return !(extensions.getNumberExtensions() == 0);
	}

	/**
	 * Replaces only the cache. The fields are not parsed from it.
	 */
	public void setDER(byte[] der) throws com.elvinex.jcrypto.asn1.ASN1Exception{
		this.encodedDer = der;
	}

	public void setProducedAt(Date producedAt) {
		this.producedAt = producedAt;
	}
	
	public void setResponderID(ResponderID responderID) {
		this.responderID = responderID;
	}

	public void setVersion(int version) throws Exception{
		if(version < 0)
			throw new Exception("ResponseData Invalid Version Number : " + version + ". Version Number must be greater than or equal to zero.");
		else			
			this.version = version;
	}

	public ASN1Object toASN1Object()
	throws com.elvinex.jcrypto.asn1.ASN1Exception{
		ASN1Sequence asn1RS = new ASN1Sequence();
		int i = 0;
				
		// if (version == DEFAULT_VERSION) then field omitted from ASN1 object.
		if (version != DEFAULT_VERSION) {
			asn1RS.addComponent(new ASN1Integer(version));
			// i tracks the index of the next component so that explicit tags land on the right
			// slot. With a version, the extensions sit at index 4; without one, they sit at index
			// 3.
			asn1RS.setComponentExplicit(i++, 0);
		}
		
		// Can be null when the responder identity is unset.
		asn1RS.addComponent(responderID.toASN1Object());
		i++;
		
	    asn1RS.addComponent(new ASN1GeneralizedTime(this.producedAt));
	    i++;
	    
	    asn1RS.addComponent(responses.toASN1Object());
	    i++;
	    
	    // if (extensions non-existent) then field omitted from ASN1 object.
		if (extensions != null) {
			// An empty extension list is omitted entirely, matching the check in fromASN1Object
			// that stops when nothing follows.
			if (extensions.getNumberExtensions() != 0) {
				asn1RS.addComponent(extensions.toASN1Object());
				asn1RS.setComponentExplicit(i, 1);
				asn1RS.setComponentOptional(i++, true);
			}
		}
	    
	    return asn1RS;
	}

	/**
	 * Once encodedDer is set, it is returned unchanged. No setter here clears it, so later field
	 * changes do not reach the returned bytes.
	 */
	public byte[] toDER() throws java.lang.Exception {
		if(encodedDer == null){
			try{
				encodedDer = DERCoder.encode(this);
			}
			catch(Exception e){
				throw e;
			}
			
		}
		return encodedDer;
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		try{
			if(this.toASN1Object() != null)
				buf.append(this.toASN1Object().toString());
		}
		catch(ASN1Exception e){}
		return buf.toString();
	}
	
}
