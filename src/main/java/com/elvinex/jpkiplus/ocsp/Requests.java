/*
 * Keeps an ordered list of Request objects and converts it to and from an ASN.1 SEQUENCE OF.
 * Parsing clears the list and then adds one Request per component, in component order. Encoding
 * wraps each Request's own ASN.1 form in that same order, so each request keeps its index across a
 * round trip.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.asn1.ASN1SequenceOf;
import com.elvinex.jcrypto.asn1.ASNTag;

import java.util.Vector;

public class Requests implements ASN1Interface{
		
	private Vector requests;
	
	public Requests(){
		requests = new Vector();
	}

	public void addRequest(Request request){
		requests.addElement(request);
	}
	
	/**
	 * Copies the other list's entries one by one through its public getters. A null argument adds
	 * nothing.
	 */
	public void addRequests(Requests requestsToAdd){
		if(requestsToAdd == null) return;
		
		for(int i = 0 ; i < requestsToAdd.getNumberOfRequests() ; i++){
			this.addRequest(requestsToAdd.getRequest(i));
		}
	} 

	public void fromASN1Object(ASN1Object asn1)
	throws com.elvinex.jcrypto.asn1.ASN1Exception{
		// Cleared first so that parsing again replaces the contents instead of appending. A null
		// input leaves the list empty.
		requests.removeAllElements();
	    if (asn1 != null) {
	    	ASN1Sequence asn1Requests = (ASN1Sequence)asn1;
	    	for (int i=0; i < asn1Requests.getNumberOfComponents(); i++) {
	    		addRequest(new Request(asn1Requests.getComponent(i)));
	    	}
	    }
	}

	public int getNumberOfRequests(){
		return requests.size();
	}

	/**
	 * Any index outside 0..size-1, including a negative one, returns null rather than throwing.
	 */
	public Request getRequest(int requestNumber){
		if(requestNumber >= 0 && requestNumber < requests.size())
			return (Request) requests.elementAt(requestNumber);
		else
			return null;
	}

	public ASN1Object toASN1Object()
	throws com.elvinex.jcrypto.asn1.ASN1Exception{
		// Each element is encoded in list order, so an empty list produces an empty SEQUENCE OF.
		ASN1SequenceOf asn1 = new ASN1SequenceOf(new ASNTag(48, "Request"));
	    for (int i=0; i < requests.size(); i++) {
	    	asn1.addComponent(((Request)requests.elementAt(i)).toASN1Object());
	    }
	    return asn1;  
	}
	
}
