/*
 * Holds an X9.42 Diffie-Hellman private value x with optional domain parameters p, g, q and j.
 * fromASN1Object accepts either a bare INTEGER or a structure whose second component is an
 * algorithm identifier carrying the parameter sequence and whose third is an octet string wrapping
 * x as a DER INTEGER. getEncoded writes that structure back with version 0 and the dhPublicNumber
 * OID, using toASN1Object's bare INTEGER as the octet string content. params must therefore be set
 * before encoding; otherwise the null dereference is caught and getEncoded returns null.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.provider.interfaces.X942DHPrivateKey;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

class X942DHPrivateKeyHolder implements X942DHPrivateKey,ASN1Interface{
    //
    //PRIVATE INSTANCE VARIABLES
    //
    private X942DHParameterSpec params=null;
    private mpa_num x=null;
    //
    //CONSTRUCTORS
    //
    public X942DHPrivateKeyHolder(ASN1Object asn1Object)
    throws InvalidKeyException{
	try{
	    fromASN1Object(asn1Object);
	}
	catch(Exception ex){
	    // Any decoding failure, including a cast error, reaches the caller as InvalidKeyException
	    // carrying only the message.
	    throw new InvalidKeyException(ex.getMessage());
	}
    }
    /**
     * Leaves params null, so setParams must be called before getEncoded can produce bytes.
     */
    public X942DHPrivateKeyHolder(mpa_num priv){
	this.x=priv;
    }
    public X942DHPrivateKeyHolder(mpa_num priv,X942DHParameterSpec params){
	this.x=priv;
	this.params=params;
    }
    public X942DHPrivateKeyHolder(BigInteger priv){
	try{
	    this.x=mpa_num.convertTompa_num(priv);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
    }
    public X942DHPrivateKeyHolder(BigInteger priv,X942DHParameterSpec params){
	try{
	    this.x=mpa_num.convertTompa_num(priv);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	// params is stored even when the conversion above failed and x stayed null.
	this.params=params;
    }
    public X942DHPrivateKeyHolder(byte [] encodedBuffer)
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
	if((ob!=null) && (ob instanceof X942DHPrivateKey))
	    return Utils.cmpByteArrays(getEncoded(),
			   ((X942DHPrivateKey)ob).getEncoded());
	return false;
    }

    //
    //ASN1Interface:
    //
    public void fromASN1Object(ASN1Object asn1_DH_PrivateKey)
    throws ASN1Exception{
	//tag 2 is a bare INTEGER holding the private value
	if(asn1_DH_PrivateKey.getTagValue()==2)
		x=((ASN1Integer)(asn1_DH_PrivateKey)).getValue();
	else{
	    ASN1Sequence privateKeySequence;
	    try{
		// Component 1 is the algorithm identifier, and its component 1 is the parameter sequence;
		// the version in component 0 is never read.
		privateKeySequence=(ASN1Sequence)(asn1_DH_PrivateKey.getComponent(1));
		privateKeySequence=(ASN1Sequence)(privateKeySequence.getComponent(1));
		// The encoded order is p, g, q, but X942DHParameterSpec takes (p, q, g, j), which is why
		// the arguments below are reordered.
		BigInteger p=((ASN1Integer)privateKeySequence.getComponent(0)).getBigIntegerValue();
		BigInteger g=((ASN1Integer)privateKeySequence.getComponent(1)).getBigIntegerValue();
		BigInteger q=((ASN1Integer)privateKeySequence.getComponent(2)).getBigIntegerValue();
		BigInteger j=null;
		// j is read only when a fourth component exists and is an INTEGER; any other trailing
		// element is ignored and j stays null.
		if((privateKeySequence.getNumberOfComponents()>3)&&(privateKeySequence.getComponent(3) instanceof ASN1Integer))
		    j=((ASN1Integer)privateKeySequence.getComponent(3)).getBigIntegerValue();
		this.params=new X942DHParameterSpec(p,q,g,j);
		// Component 2 is an octet string whose content is DER again, decoded to the INTEGER x.
		ASN1Object asn1ObjectX=DERCoder.decode(((ASN1OctetString)asn1_DH_PrivateKey.getComponent(2)).getValue());
		this.x=((ASN1Integer)asn1ObjectX).getValue();
	    }
	    catch(ASN1Exception ex1){
		throw ex1;
	    }
	    catch(Exception eex){
		throw new ASN1Exception(eex);
	    }
	}
    }

    public ASN1Object toASN1Object()
	throws ASN1Exception{
	// Only x is produced here; the parameters appear only in getEncoded's outer structure.
	return new ASN1Integer(x);
    }

    public String getAlgorithm()
    {return "X942DH";}
    public byte [] getEncoded(){
	byte [] encodedKey=null;
	try{
	    ASN1Sequence pki=new ASN1Sequence();
	    // Version 0, which fromASN1Object skips when reading.
	    pki.addComponent(new ASN1Integer(0));
	    ASN1Sequence dhParams=new ASN1Sequence();
	    // The order p, g, q matches what fromASN1Object reads back by index, so changing it breaks
	    // round-tripping.
	    dhParams.addComponent(new ASN1Integer(params.getP()));//p
	    dhParams.addComponent(new ASN1Integer(params.getG()));//g
	    dhParams.addComponent(new ASN1Integer(params.getQ()));//q
	    if(params.getJ()!=null)
		dhParams.addComponent(new ASN1Integer(params.getJ()));//j
	    pki.addComponent(new AlgorithmIdentifier(OIDs.dhPublicNumber,dhParams));
	    // Encoding the holder itself yields the bare INTEGER x, which becomes the octet string
	    // content.
	    pki.addComponent(new ASN1OctetString(DERCoder.encode(this)));
	    encodedKey=DERCoder.encode(pki);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	return encodedKey;
    }

    public String getFormat()
    {return "ASN.1";}
    public DHParameterSpec getParams(){
	// The X942DHParameterSpec is returned as its DHParameterSpec supertype; it is the same object
	// that getX942Params returns.
	return params;
    }
    public BigInteger getX(){
	BigInteger priv =null;
	try{
	    priv=mpa_num.convertToBigInteger(x);
	}
	catch(Exception ex){
	    ex.printStackTrace();
	    System.out.println(ex.getMessage());
	}
	return priv;
    }
    public mpa_num getXMPA(){
	return x;
    }
    public X942DHParameterSpec getX942Params(){
	return params;
    }
    /**
     * Replaces the parameters, which changes what getEncoded writes and therefore what equals
     * compares.
     */
    public void setParams(X942DHParameterSpec params){
	this.params=params;
    }
}
