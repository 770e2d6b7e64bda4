/*
 * Represents one certificate's status inside an OCSP response: cert ID, status, thisUpdate, an
 * optional nextUpdate under [0] and optional extensions under [1]. fromASN1Object parses into the
 * existing certID, certStatus and extensions objects rather than replacing them. It reads the
 * first three fields by position and then scans the rest for tagged optional fields. Encoding
 * writes the three required fields, then each optional one that is present, marking each explicit
 * and optional.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.extensions.Extension;

import java.util.Date;

public class SingleResponse implements ASN1Interface {
	
	private CertID certID;
	private CertStatus certStatus;
	private Date thisUpdate;
	private Date nextUpdate;
	private JCRYPTO_X509Extensions extensions;

    /**
     * Private, and used only by the ASN1Object constructor, to provide objects for fromASN1Object
     * to fill.
     */
    private SingleResponse(){
		certID = new CertID();
		certStatus = new CertStatus();
		thisUpdate = null;
		nextUpdate = null;
		extensions = new JCRYPTO_X509Extensions();
	}

	public SingleResponse(ASN1Object asn1) throws ASN1Exception{
		this();
		fromASN1Object(asn1);
	}

	public SingleResponse(CertID id, CertStatus status, Date thisUpdate, Date nextUpdate){
		this.certID = id;
		this.certStatus = status;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
		extensions = new JCRYPTO_X509Extensions();
	}

	public void addExtension(Extension extension) throws Exception {
		this.extensions.addExtension(extension);
	}

	public void addExtensions(JCRYPTO_X509Extensions x509Extensions) throws Exception {
		if(x509Extensions == null) return;
	    
		// Adds the extensions one at a time by index, keeping their order and appending them after
		// any existing ones.
		for(int i = 0 ; i < x509Extensions.getNumberExtensions() ; i++){
			this.extensions.addExtension(x509Extensions.getExtension(i));
		}
	} 

	public void fromASN1Object(ASN1Object asn1) throws ASN1Exception {
		int i = 0;
		
	    if (asn1 != null) {
	    	// Reset so that input without a [0] field clears any earlier nextUpdate.
	    	nextUpdate = null;
	    	ASN1Sequence asn1SingleResponse = (ASN1Sequence)asn1;
	        
	        certID.fromASN1Object(asn1SingleResponse.getComponent(i++));
	        certStatus.fromASN1Object(asn1SingleResponse.getComponent(i++));
	        thisUpdate = ((ASN1GeneralizedTime)asn1SingleResponse.getComponent(i++)).getTimeValue();
	                
	        // Scans the remaining components and skips untagged ones and unknown tag numbers, so
	        // the optional fields are recognised by tag, not by position.
	        while (i < asn1SingleResponse.getNumberOfComponents()) {
	        	ASN1Object asn1TBS = asn1SingleResponse.getComponent(i++);
	        	if (asn1TBS.taggedContext() == 0) { continue; }
		    
	        	switch (asn1TBS.taggedValue()) {
					case 0 : {
						try{
							// Unwraps the explicit [0] to reach the GeneralizedTime. A decoding
							// failure is rethrown as an ASN1Exception.
							nextUpdate = ((ASN1GeneralizedTime)DERCoder.decodeExplicit(asn1TBS)).getTimeValue();
						}
						catch(CoderException e){
							throw new ASN1Exception(e);
						}
						break;
					}
		    	
					case 1 : {
						// The component is passed as it is, with its tag, to the extensions
						// parser.
						extensions.fromASN1Object(asn1TBS);
						break;
					}
	        	}
	        }
	    }
	}

	public CertID getCertID(){return this.certID;}
	public CertStatus getCertStatus(){return this.certStatus;}
	public Date getNextUpdate(){return this.nextUpdate;}
	public Date getThisUpdate(){ return this.thisUpdate;}
	public Extension getExtension(int index){return this.extensions.getExtension(index);}
	public int getNumberOfExtensions(){return this.extensions.getNumberExtensions();}
	public boolean hasExtensions(){return !(extensions.getNumberExtensions() == 0);}
	public void setCertID(CertID certID){this.certID = certID;}
	public void setCertStatus(CertStatus certStatus){this.certStatus = certStatus;}
	public void setNextUpdate(Date nextUpdateDate){
		if(this.nextUpdate != null)
			this.nextUpdate = null;
		// Stores a new Date with the same time, so later changes to the caller's Date do not
		// affect this response. A null argument throws a NullPointerException at getTime.
		this.nextUpdate = new Date(nextUpdateDate.getTime());
	}
	public void setThisUpdate(Date thisUpdateDate){this.thisUpdate = thisUpdateDate;}

	public ASN1Object toASN1Object()
	throws ASN1Exception{
		ASN1Sequence asn1SR = new ASN1Sequence();
		int i = 0;
	   	    
	    asn1SR.addComponent(certID.toASN1Object());
	    i++;
	    asn1SR.addComponent(certStatus.toASN1Object());
	    i++;
	    asn1SR.addComponent(new ASN1GeneralizedTime(this.thisUpdate));
	    i++;

	    if(this.nextUpdate != null){
	    	asn1SR.addComponent(new ASN1GeneralizedTime(this.nextUpdate));
	    	// i counts the components added so far. With both optional fields, nextUpdate lands at
	    	// index 3 and the extensions at 4; without nextUpdate, the extensions land at 3.
	    	asn1SR.setComponentExplicit(i, 0);
	    	asn1SR.setComponentOptional(i++, true);
	    }
	
	    // An empty extension list is omitted rather than encoded as an empty [1].
	    if (extensions.getNumberExtensions() != 0) {
	    	asn1SR.addComponent(extensions.toASN1Object());
	    	asn1SR.setComponentExplicit(i, 1);
	    	asn1SR.setComponentOptional(i++, true);
	    }
	    return asn1SR;
	}

}
