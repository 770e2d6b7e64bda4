/*
 * Holds a certificate's revocation time and an optional reason code, mapped to a SEQUENCE. The
 * first element is a GeneralizedTime, and the optional second element is an ENUMERATED under
 * explicit tag [0]. Parsing reads the time, and reads the reason only when exactly two components
 * exist and the second has tag number 0. Encoding adds the reason only when one is set. equals
 * compares encodings and falls back to comparing the reason value and the time.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Enumerated;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1GeneralizedTime;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.Assert;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jpkiplus.x509.extensions.ExtensionsException;
import com.elvinex.jpkiplus.x509.extensions.ReasonCode;

import java.util.Date;

public class RevokedInfo implements ASN1Interface {

	private Date revocationTime;
	private ReasonCode reasonCode;
	
	/**
	 * A null reasonCode means no reason is given. revocationTime stays null until it is set or
	 * parsed.
	 */
	public RevokedInfo(){
		super();
		this.reasonCode = null;
	}	

	public RevokedInfo(ASN1Object asn1) 
		throws com.elvinex.jcrypto.asn1.ASN1Exception{
		this();
		this.reasonCode = null;
		fromASN1Object(asn1);
	}

	/**
	 * An ExtensionsException raised while building the ReasonCode reaches the caller, and no
	 * object is created.
	 */
	public RevokedInfo(Date revocationTime, int revocationReason) 
	throws ExtensionsException{
		super();
		this.revocationTime = revocationTime;
		this.reasonCode = new ReasonCode(revocationReason);
	}
	
	public boolean equals(Object obj) {
		RevokedInfo revokedInfo;
		ASN1Object thisASN1, objASN1;
		boolean b;
		
		if (obj == null) return(false);
		if (!(obj instanceof RevokedInfo)) return(false);
		revokedInfo = (RevokedInfo)obj;
		
		// Start with the brute-force approach.
		b = true;    
		try {     
			// Compare the ASN.1 for exact equivalence, or...
			thisASN1 = this.toASN1Object();
			objASN1 = revokedInfo.toASN1Object();
			b = ASN1.compare(thisASN1, objASN1);
		} catch (ASN1Exception e) {
			// ...if we get field-by-field equivalence. 
			b = this.matchesRevokedInfo(revokedInfo);
		} 
		
		return(b); 
	}
	
	public void fromASN1Object(ASN1Object asn1)
	throws ASN1Exception{
	
		try {
			// A null input returns without touching the existing fields.
			if (asn1 == null) {
				return;
			}
		    
			int i = 0;
			ASN1Sequence asn1RevokedInfo = (ASN1Sequence)asn1;
		    
			this.revocationTime = ((ASN1GeneralizedTime)(asn1RevokedInfo.getComponent(i++))).getTimeValue();
	
			// Any component count other than 2 skips the reason, leaving reasonCode as it was. For
			// example, a one-element sequence parsed into a new object keeps it null.
			if (asn1RevokedInfo.getNumberOfComponents() == 2) {
	        	ASN1Object asn1TBS = asn1RevokedInfo.getComponent(i++);
	        	// A component with tag class 0 is not an explicit tag, so it is not read as a
	        	// reason.
	        	if (asn1TBS.taggedContext() == 0) { return; }
	
				switch (asn1TBS.taggedValue()) {
					case 0 : {
						// Unwraps the explicit [0] to reach the ENUMERATED value, then wraps that
						// number in a ReasonCode.
						this.reasonCode = new ReasonCode(((ASN1Enumerated)DERCoder.decodeExplicit(asn1TBS)).getValue());
						break;
					}
				}
			}
		}
		catch(Exception e){
			// Every failure, including a failed cast on an unexpected component type, is rethrown
			// as an ASN1Exception.
			throw new ASN1Exception(e);
		}
	}

	public ReasonCode getReasonCode(){return this.reasonCode;}
	public Date getRevocationTime(){ return this.revocationTime;}
	public void setReasonCode(int reason) throws ExtensionsException{this.reasonCode = new ReasonCode(reason);}
	public void setRevocationTime(Date revocationDate){this.revocationTime = revocationDate;}

	/**
	 * Reason codes are compared by their getValue numbers and times by Date.equals. Any of the
	 * three caught exceptions means a mismatch.
	 */
	private boolean matchesRevokedInfo (RevokedInfo revokedInfo){
		try{
			if (revokedInfo == null) return(false);
	
			// reason code
			if (this.getReasonCode() == null) {
				Assert.condition(revokedInfo.getReasonCode() == null);  
			} else {
				Assert.condition(this.getReasonCode().getValue() == (revokedInfo.getReasonCode()).getValue());  
			}
	
			// revocation time
			if (this.getRevocationTime() == null) {
				Assert.condition(revokedInfo.getRevocationTime() == null);  
			} else {
				Assert.condition(this.getRevocationTime().equals(revokedInfo.getRevocationTime()));  
			}
			
			return(true);	
		}
		catch (ExtensionsException e1) { return(false);}
		catch (ASN1Exception e2) { return(false);}
		catch (JCRYPTOException jcryptoe) { return(false);}
	}
	
	public ASN1Object toASN1Object()
	throws ASN1Exception{
		try{
			ASN1Sequence asn1RI = new ASN1Sequence();       
		    asn1RI.addComponent(new ASN1GeneralizedTime(this.revocationTime));
	
		    if (this.reasonCode != null) {
		    	asn1RI.addComponent(new ASN1Enumerated(this.reasonCode.getValue()));
		        // Index 1 is used because the time is always component 0.
		        asn1RI.setComponentExplicit(1, 0);
		    }        
		    return asn1RI;
		}
		catch(Exception e){
			throw new ASN1Exception(e);
		}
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
