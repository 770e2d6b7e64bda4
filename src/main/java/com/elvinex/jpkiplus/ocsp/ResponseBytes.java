/*
 * Pairs a response-type OID with the raw bytes of the encoded response, and maps the pair to a
 * two-element SEQUENCE: first the OID, then an OCTET STRING. Parsing reads the two components by
 * position and casts them without checking the component count. Encoding writes them in that same
 * order.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

public class ResponseBytes implements ASN1Interface {
	
	private ASN1ObjectIdentifier responseType;
	private byte[] response;

	/**
	 * Starts with an empty array so that hasData reports false and encoding never meets a null
	 * array from this constructor.
	 */
	public ResponseBytes(){
		responseType = new ASN1ObjectIdentifier();
		response = new byte[0];
	}
	
	public ResponseBytes(ASN1Object asn1) throws com.elvinex.jcrypto.asn1.ASN1Exception{
		this();
		fromASN1Object(asn1);
	}

	public ResponseBytes(ASN1ObjectIdentifier responseTypeASN1OI, byte[] responseData){
		responseType = responseTypeASN1OI;
		response = responseData;
	} 

	public void fromASN1Object(ASN1Object asn1)
	throws com.elvinex.jcrypto.asn1.ASN1Exception {
		// Unlike most parsers in this package, a null input is an error here rather than a no-op.
		if(asn1 == null)
			throw new ASN1Exception("ASN1Object asn1 is null.");
		
		ASN1Sequence asn1RS = (ASN1Sequence)asn1;
		responseType = (ASN1ObjectIdentifier)asn1RS.getComponent(0);
		response = ((ASN1OctetString)asn1RS.getComponent(1)).getValue();
	}

	public byte[] getResponse(){
		return this.response;
	}

	public ASN1ObjectIdentifier getResponseType(){
		return this.responseType;
	}
	
	/**
	 * Both a null array and a zero-length array count as having no data.
	 */
	public boolean hasData(){
		if(response == null)
			return false;
		if(response.length == 0)
			return false;
		return true;
	}

	public void setResponse(byte[] responseData){
		this.response = responseData;
	}

	public void setResponseType(ASN1ObjectIdentifier responseTypeASN1OI){
		this.responseType = responseTypeASN1OI;
	}

	public ASN1Object toASN1Object()
	throws com.elvinex.jcrypto.asn1.ASN1Exception{
		ASN1Sequence asn1RS = new ASN1Sequence();
	    asn1RS.addComponent(responseType);
	    asn1RS.addComponent(new ASN1OctetString(response));
	    return asn1RS;
	}

}
