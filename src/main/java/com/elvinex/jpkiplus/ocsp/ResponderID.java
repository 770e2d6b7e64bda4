/*
 * Represents an OCSP responder identity held either as a Name or as a key hash, with idType
 * recording which one is active. Parsing reads the incoming tag number ([1] for a name, [2] for a
 * key hash), and encoding writes that number back as an explicit tag. An unset identity encodes to
 * null. equals first compares the encodings and falls back to a field-by-field check when encoding
 * throws or both sides encode to null.
 */
package com.elvinex.jpkiplus.ocsp;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.utils.Assert;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.x509.Name;

public class ResponderID implements ASN1Interface {
	/**
	 * With NOT_SET, toASN1Object matches no case and returns null.
	 */
	public static final int NOT_SET = -1;
	public static final int BY_NAME = 1;
	public static final int BY_KEY = 2;

	private Name responderName;
	private byte responderKeyHash[];
	private int idType;

	public ResponderID() {
		idType = NOT_SET;
		responderName = new Name();
	}

	public ResponderID(ASN1Object asn1) throws ASN1Exception {
	    this();
		fromASN1Object(asn1);
	}

	/**
	 * The key hash stays null. A null name makes toASN1Object throw later.
	 */
	public ResponderID(Name name)
	{
		this.responderName = name;
		this.idType = ResponderID.BY_NAME;
	}

	public ResponderID(byte keyhash[])
	{
		this.responderKeyHash = keyhash;
		this.idType = ResponderID.BY_KEY;
		this.responderName = new Name();
	}

	
	/**
	 * Given another object compare it to this object.
	 *
	 * @param obj The second object to compare to.
	 * @return True if the objects are the same, false otherwise.
	 */
	public boolean equals(Object obj) {
		ASN1Object thisASN1, objASN1;
		boolean b;
		
		if (obj == null) {return(false);}
		if (!(obj instanceof ResponderID)) {return(false);}
		ResponderID objResponder = (ResponderID)obj;
		
		try {
			thisASN1 = (this.toASN1Object());
			objASN1 = (objResponder.toASN1Object());
	
			// When this side encodes to null, the result is true only if the other side also
			// encodes to null and all of its fields match.
			if (thisASN1 == null) 
				b = (objASN1 == null) ? this.matchesResponder(objResponder):false;
			else
				b = ASN1.compare(thisASN1, objASN1);
		} catch (ASN1Exception e) {
			b = this.matchesResponder(objResponder);
		}
		
		return(b); 
	}
	
	public void fromASN1Object(ASN1Object asn1) throws ASN1Exception {
		// Reset first, so input that is null or has a tag class other than 2 leaves the identity
		// unset while the old field values stay in place.
		idType = NOT_SET;
		if (asn1 == null) {return;}
		if (asn1.taggedContext() != 2) {return;}

		// Any tag number other than 1 or 2 leaves idType NOT_SET.
		switch (asn1.taggedValue()){  
			case 1:
					idType = BY_NAME;
					// Needed because setResponderName or the Name constructor can leave the field
					// null.
					if(responderName == null) responderName = new Name();
				    responderName.fromASN1Object((ASN1Sequence)asn1);
					break;
			case 2:
					idType = BY_KEY;
				    responderKeyHash = ( (ASN1OctetString)asn1 ).getValue();		   
		}	
	}

	public int getIDType(){
		return idType;
	}
	
	public byte[] getResponderKeyHash() {
		return responderKeyHash;
	}
	
	public Name getResponderName() {
		return responderName;
	}
	
	/**
	 * The setters switch idType but leave the other field as it was, so matchesResponder still
	 * compares both fields.
	 */
	public void setResponderKeyHash(byte[] responderKeyHash) {
		this.responderKeyHash = responderKeyHash;
		this.idType = ResponderID.BY_KEY;
	}
	
	public void setResponderName(Name responderName){
		this.responderName = responderName;
		
		this.idType = ResponderID.BY_NAME;
	}
	
	/**
	 * Checks type, key hash contents (through Utils.cmpByteArrays) and name, in that order. A
	 * failed check or any ASN1Exception or JCRYPTOException gives false.
	 */
	private boolean matchesResponder (ResponderID responder){
		try{
			if (responder == null) return(false);

			//idType
			Assert.condition(this.getIDType() == responder.getIDType());
			
			// responderKeyHash
			if (this.getResponderKeyHash() == null) {
				Assert.condition(responder.getResponderKeyHash() == null);  
			} else {
				Assert.condition(Utils.cmpByteArrays(this.getResponderKeyHash(), responder.getResponderKeyHash()));  
			}

			// responderName
			if (this.getResponderName() == null) {
				Assert.condition(responder.getResponderName() == null);  
			} else {
				Assert.condition( this.getResponderName().equals(responder.getResponderName()) );
			}
						
			return(true);	
		}
		catch (ASN1Exception e) { return(false);}
		catch (JCRYPTOException jcryptoe) { return(false);}
	}
	
	public ASN1Object toASN1Object() throws ASN1Exception {
	
		ASN1Object result = null;
		
		switch(idType){
			case BY_NAME:
				if(responderName == null) throw new ASN1Exception("ResponderID Name is not set correctly.");
				result = responderName.toASN1Object();
				// The explicit tag number equals idType, which lets fromASN1Object recover the
				// type from the tag.
				result.setExplicit(1);
				break;
			case BY_KEY:
				result = new ASN1OctetString(responderKeyHash);
				result.setExplicit(2);
				break;
		}
		
		return(result);
	}
	
	public String toString() {
    	StringBuffer output = new StringBuffer();    
	    try {
	    	// Encodes twice. A null encoding or an ASN1Exception yields an empty string.
	    	if (toASN1Object() != null) output.append(toASN1Object().toString());
	    } catch (ASN1Exception e) { }

	    return(output.toString());
	}
		
}
