/*
 * Holds an X9.42 Diffie-Hellman public value y with optional domain parameters p, g, q and j.
 * fromASN1Object accepts either a bare INTEGER or a two-part structure: an algorithm identifier
 * whose second component is the parameter sequence, followed by a bit string that wraps y as a DER
 * INTEGER. toASN1Object produces only the INTEGER y, with no parameters. getEncoded encodes the
 * holder itself, and equals compares those encodings.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.provider.interfaces.X942DHPublicKey;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

class X942DHPublicKeyHolder implements X942DHPublicKey,ASN1Interface{
    //
    //PRIVATE INSTANCE VARIABLES
    //
    private X942DHParameterSpec params=null;
    private mpa_num y=null;
    //
    //CONSTRUCTORS
    //
    public X942DHPublicKeyHolder(ASN1Object asn1Object)
    throws InvalidKeyException{
	try{
	    fromASN1Object(asn1Object);
	}
	catch(Exception ex){
	    // Decoding failures of any kind surface as InvalidKeyException with the original message.
	    throw new InvalidKeyException(ex.getMessage());
	}
    }
    public X942DHPublicKeyHolder(mpa_num pub){
	this.y=pub;
    }
    public X942DHPublicKeyHolder(mpa_num pub,X942DHParameterSpec params){
	this.y=pub;
	this.params=params;
    }
    public X942DHPublicKeyHolder(BigInteger pub){
	try{
	    // On conversion failure the error is printed and y stays null; the constructor does not
	    // throw.
	    this.y=mpa_num.convertTompa_num(pub);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
    }
    public X942DHPublicKeyHolder(BigInteger pub,X942DHParameterSpec params){
	try{
	    this.y=mpa_num.convertTompa_num(pub);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	// params is stored whether or not the conversion above succeeded.
	this.params=params;
    }
    public X942DHPublicKeyHolder(byte [] encodedBuffer)
    throws InvalidKeyException{
	try{
	    ASN1Object asn1Object=DERCoder.decode(encodedBuffer);
	    fromASN1Object(asn1Object);
	}
	catch(Exception ex){
	    throw new InvalidKeyException(ex.getMessage());
	}
    }

    public boolean equals(Object ob){
	// The comparison is byte for byte on getEncoded output, so keys are equal only if their
	// encodings match exactly.
	if((ob!=null) && (ob instanceof X942DHPublicKey))
	    return Utils.cmpByteArrays(getEncoded(),
			   ((X942DHPublicKey)ob).getEncoded());
	return false;
    }

    //
    //ASN1Interface:
    //
    public void fromASN1Object(ASN1Object asn1_DH_PublicKey)
    throws ASN1Exception{
	//tag 2 is a bare INTEGER holding the public value
	if(asn1_DH_PublicKey.getTagValue()==2)
	    y=((ASN1Integer)(asn1_DH_PublicKey)).getValue();
	else{
	    try{
		// get the algorithm parameters
		ASN1Sequence pubKeyObj=(ASN1Sequence)asn1_DH_PublicKey;
		// Component 0 is the algorithm identifier; its OID is not checked here, only its parameter
		// sequence in component 1.
		ASN1Sequence pki=(ASN1Sequence)pubKeyObj.getComponent(0);
		ASN1Sequence dhParams=(ASN1Sequence)pki.getComponent(1);
		BigInteger p=((ASN1Integer)dhParams.getComponent(0)).getBigIntegerValue();
		BigInteger g=((ASN1Integer)dhParams.getComponent(1)).getBigIntegerValue();
		// X942DHParameterSpec takes its arguments as (p, q, g, j), while the sequence stores p, g,
		// q.
		BigInteger q=((ASN1Integer)dhParams.getComponent(2)).getBigIntegerValue();
		BigInteger j=null;
		// j is optional: it is read only when a fourth INTEGER component is present and otherwise
		// stays null.
		if((dhParams.getNumberOfComponents()>3)&&(dhParams.getComponent(3) instanceof ASN1Integer))
		    j=((ASN1Integer)dhParams.getComponent(3)).getBigIntegerValue();
		params=new X942DHParameterSpec(p,q,g,j);
		//get the encoded public key as an ASN1Integer
		ASN1Object asn1ObjectY=DERCoder.decode((((ASN1BitString)pubKeyObj.getComponent(1))).getValue());
		y=((ASN1Integer)asn1ObjectY).getValue();
	    }
	    catch(ASN1Exception ex1){
		throw ex1;
	    }
	    catch(Exception eex){
		throw new ASN1Exception(eex);
	    }
	}
    }

    public ASN1Object toASN1Object() throws ASN1Exception{
	return new ASN1Integer(y);
    }

    public String getAlgorithm()
    {return "X942DH";}
    public byte [] getEncoded(){
	byte [] encodedKey=null;
	try{
	    encodedKey=DERCoder.encode(this);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	// Null when encoding fails, after the stack trace and message are printed.
	return encodedKey;
    }
    public String getFormat()
    {return "ASN.1";}
    public DHParameterSpec getParams(){
	return params;
    }
    public X942DHParameterSpec getX942Params(){
	return params;
    }
    public BigInteger getY(){
	BigInteger pub=null;
	try{
	    // Converts on every call; returns null if y is null or the conversion fails.
	    pub=mpa_num.convertToBigInteger(y);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	return pub;
    }
    public mpa_num getYMPA(){
	return y;
    }

    /**
     * Replaces params without touching y; the toASN1Object result does not depend on it.
     */
    public void setParams(X942DHParameterSpec params){
	this.params=params;
    }

}
