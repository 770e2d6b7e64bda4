/*
 * Pairs an identifier byte array with an object byte array and maps them to and from a two-element
 * SEQUENCE of OCTET STRINGs, id first. PSE uses it for both its symmetric-key list and its misc
 * list.
 */
package com.elvinex.jpkiplus.pse.v3;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;

public class PSEIDObject implements ASN1Interface
{
	private byte[] id=null, object=null;
	
	public PSEIDObject(ASN1Object der) throws ASN1Exception
	{
		this.fromASN1Object(der);
	}
	
	/**
	 * Stores the given arrays by reference, without copying.
	 */
	public PSEIDObject(byte[] id, byte[] object)
	{
		this.id = id;
		this.object = object;
	}
	
	/**
	 * Expects at least two OCTET STRING components; extra components are ignored, and other types
	 * fail the casts with ClassCastException.
	 */
	public void fromASN1Object(ASN1Object der) throws ASN1Exception
	{
		ASN1Sequence derSequence = (ASN1Sequence)der;
		this.id = ((ASN1OctetString)derSequence.getComponent(0)).getValue();
		this.object = ((ASN1OctetString)derSequence.getComponent(1)).getValue();		
	}
	
	public byte[] getID()
	{ return this.id; }
	
	public byte[] getObject()
	{ return this.object; }

	public void setID()
	{ this.id = id; }
	
	public void setObject()
	{ this.object = object; }
	
	public ASN1Object toASN1Object() throws ASN1Exception
	{
		ASN1Sequence derSequence = new ASN1Sequence();
		
		//OCTET STRING ID
		derSequence.addComponent(new ASN1OctetString(this.id));

		//OCTET STRING Object
		derSequence.addComponent(new ASN1OctetString(this.object));
		
		return derSequence;
	}
}
