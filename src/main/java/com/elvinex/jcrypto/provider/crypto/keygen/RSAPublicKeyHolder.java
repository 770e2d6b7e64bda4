/*
 * Holds an RSA public key as a modulus and public exponent and converts it to and from DER. Both
 * the byte-array and ASN.1 constructors go through fromASN1Object, which first tries a bare
 * two-INTEGER sequence. If that fails, it tries an rsaEncryption algorithm identifier followed by
 * a bit string that wraps that same sequence. toASN1Object always builds the bare two-INTEGER
 * sequence, reusing the ASN.1 integers kept from the wrapped form, and getEncoded and equals work
 * from that encoding.
 */
package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class RSAPublicKeyHolder implements RSAPublicKey,ASN1Interface{
    //
    //INSTANCE VARIABLES
    //
    mpa_num               modulus=null;
    mpa_num               publicExponent=null;
    //Retain the asn1 objects inside the key
    ASN1Integer           asn1modulus=null;
    /**
     * Set only by the wrapped-form path of fromASN1Object; while non-null, toASN1Object adds these
     * objects instead of building new INTEGERs from modulus and publicExponent.
     */
    ASN1Integer           asn1publicExponent=null;


    //
    //CONSTRUCTORS
    //
    public RSAPublicKeyHolder(ASN1Object asn1Key)
    throws JCRYPTOException{
	fromASN1Object(asn1Key);
    }
    public RSAPublicKeyHolder(mpa_num modulus,mpa_num publicExponent){
	this.modulus=modulus;
	this.publicExponent=publicExponent;
    }
    public RSAPublicKeyHolder(BigInteger m,BigInteger e){
	try{
	    // If either conversion throws, only the message is printed and the affected field stays
	    // null, so no exception reaches the caller.
	    modulus=mpa_num.convertTompa_num(m);
	    publicExponent=mpa_num.convertTompa_num(e);
	}
	catch(Exception ex){
	    System.out.println(ex.getMessage());
	}
    }
    public RSAPublicKeyHolder(byte [] encodedBuffer)throws JCRYPTOException{
	setEncoded(encodedBuffer);
    }

    public boolean equals(Object ob){
	// The comparison is byte for byte on getEncoded output, so another RSAPublicKey is equal only
	// if its own encoding matches this bare sequence exactly.
	if((ob!=null) && (ob instanceof RSAPublicKey))
	    return Utils.cmpByteArrays(getEncoded(),
			   ((RSAPublicKey)ob).getEncoded());
	return false;
    }

    //
    //ASN1Interface:
    //
    //we accept two kinds of asn1 key objects:
    //a plain sequence of modulus and exponent, and
    //an algorithm identifier followed by the encoded key in a bit string
    //
    public void fromASN1Object(ASN1Object asn1Object) throws ASN1Exception{
	ASN1Sequence asn1Sequence;
	ASN1ObjectIdentifier asn1ObjectIdentifier=null;

	// The cast is outside both try blocks, so a non-sequence argument throws ClassCastException
	// rather than ASN1Exception.
	asn1Sequence=(ASN1Sequence)asn1Object;
	try{
	    //try to decode the public key as a plain
	    //sequence of modulus and public exponent
	    modulus=getObfuscatedCopy(((ASN1Integer)asn1Sequence.getComponent(0)).getValue());
	    publicExponent=getObfuscatedCopy(((ASN1Integer)asn1Sequence.getComponent(1)).getValue());
	    // On success the retained ASN.1 objects are cleared, so the key encodes from the new values.
	    asn1modulus=null;
	    asn1publicExponent=null;
	    return;
	}
	catch(Exception ex){
	    //try to decode the public key as an algorithm
	    //identifier followed by the encoded key
	    try{
		asn1ObjectIdentifier=(ASN1ObjectIdentifier)asn1Sequence.getComponent(0).getComponent(0);
		// The identifier is rebuilt with NULL parameters, so the check against rsaEncryption looks
		// only at the OID; any parameters in the input are never read.
		AlgorithmIdentifier algorithmIdentifier=new AlgorithmIdentifier(asn1ObjectIdentifier,new ASN1Null());
		//check if the algorithm identifer matches
		if(!algorithmIdentifier.equals(AlgorithmIdentifier.rsaEncryption)){
		    // This plain Exception is caught below and rethrown wrapped in an ASN1Exception.
		    throw new Exception("The algorithm identifer inside the key object - "+(new AlgorithmIdentifier(asn1Sequence.getComponent(0))).getAlgorithm()+" does not define an RSA key.");
		}
		// The bit string's content is itself DER, holding the same modulus-then-exponent sequence
		// as the plain form, so it is decoded a second time.
		ASN1Sequence encodedSequence=(ASN1Sequence)DERCoder.decode(((ASN1BitString)asn1Sequence.getComponent(1)).getValue());
		//get the modulus
		asn1modulus=(ASN1Integer)encodedSequence.getComponent(0);
		modulus=getObfuscatedCopy(asn1modulus.getValue());
		//get the public exponent
		asn1publicExponent=(ASN1Integer)encodedSequence.getComponent(1);
		publicExponent=getObfuscatedCopy(asn1publicExponent.getValue());
	    }
	    catch(ASN1Exception ex1){
		// ASN1Exception passes through unchanged; every other failure, including cast errors, is
		// wrapped.
		throw ex1;
	    }
	    catch(Exception eex){
		throw new ASN1Exception(eex);
	    }
	}
    }

    //
    // Interface java.security.Key
    //
    public java.lang.String getAlgorithm()
    {return "RSA";}
    public byte[] getEncoded(){
	try{
	    // Any encoding failure is printed and turned into a null result, so equals compares
	    // against null.
	    return DERCoder.encode(this);
	}
	catch(Exception ex){
	    System.out.println(ex.getMessage());
	    return null;
	}
    }
    public java.lang.String getFormat()
    {return "PKCS#1";}

    //
    // Interface java.security.interfaces.RSAPublicKey
    //
    public java.math.BigInteger getModulus(){
	try{
	    return mpa_num.convertToBigInteger(modulus);
	}   catch(Exception ex){
	    System.out.println(ex.getMessage());
	    return null;
	}
    }

    private mpa_num getObfuscatedCopy(mpa_num mpanum)
    throws JCRYPTOException{
	// Builds a fresh mpa_num from the decoded value, so the fields never reference the object held
	// inside the ASN1Integer.
	mpa_num obfuscatedNum=new mpa_num(mpanum);
	return obfuscatedNum;
    }

    public java.math.BigInteger getPublicExponent(){
	try{
	    return mpa_num.convertToBigInteger(publicExponent);
	}   catch(Exception ex){
	    System.out.println(ex.getMessage());
	    return null;
	}
    }

    public mpa_num 	getPublicExponentMPA(){
	// Returns the internal mpa_num itself, unlike the BigInteger getters, which convert on every
	// call.
	return publicExponent;
    }
    public mpa_num	getPublicModulusMPA(){
	return modulus;
    }

    public void setEncoded(byte[] encodedBuffer)
    throws JCRYPTOException{
	ASN1Object asn1Object=DERCoder.decode(encodedBuffer);
	fromASN1Object(asn1Object);
    }


    //
    // Interface ASN1Interface
    // toASN1Object (from ASN1Interface)
    //
    public ASN1Object toASN1Object() throws ASN1Exception{
	ASN1Sequence returnSequence=new ASN1Sequence();
	if(asn1modulus==null)
	    returnSequence.addComponent(new ASN1Integer(modulus));
	else
	    returnSequence.addComponent(asn1modulus);

	if(asn1publicExponent==null)
	    returnSequence.addComponent(new ASN1Integer(publicExponent));
	else
	    returnSequence.addComponent(asn1publicExponent);

	return returnSequence;
    }
    public String toString(){
	String modulusS,publicExponentS;
	try{
	    // Both values are printed in hexadecimal; if either conversion fails, only the header text
	    // is returned.
	    modulusS=mpa_num.convertToBigInteger(modulus).toString(16);
	    publicExponentS=mpa_num.convertToBigInteger(publicExponent).toString(16);
	    return "RSA Public Key :"+"\n"+
		"  Modulus         : "+modulusS+"\n"+
		"  Public Exponent : "+publicExponentS;
	}
	catch(Exception e){
	    return "RSA Public Key";
	}
    }

}
