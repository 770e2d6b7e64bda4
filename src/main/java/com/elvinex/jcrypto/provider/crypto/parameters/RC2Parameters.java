package com.elvinex.jcrypto.provider.crypto.parameters;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

/** 
 * RC2-CBC algorithm parameters: the IV and the effective key length, which is
 * encoded as an RC2 version identifier.
 */

public class RC2Parameters extends AlgorithmParametersSpi {

    /**
     * Maps an effective key length (index) to its RC2 version identifier.
     */

    private static byte[]   EKB = {-67,86,-22,-14,-94,-15,-84,42,-80,(byte)147,-47,(byte)156,27,51,-3,-48,48,4,-74,-36,125,(byte)223,50,75,-7,(byte)203,69,(byte)155,49,(byte)187,33,90,65,(byte)159,(byte)225,(byte)217,74,77,(byte)158,(byte)218,(byte)160,104,44,(byte)195,39,95,(byte)128,54,62,(byte)238,(byte)251,(byte)149,26,(byte)254,(byte)206,(byte)168,52,(byte)169,19,(byte)240,(byte)166,63,(byte)216,12,120,36,(byte)175,35,82,(byte)193,103,23,(byte)245,102,(byte)144,(byte)231,(byte)232,7,(byte)184,96,72,(byte)230,30,83,(byte)243,(byte)146,(byte)164,114,(byte)140,8,21,110,(byte)134,0,(byte)132,(byte)250,(byte)244,(byte)127,(byte)138,66,25,(byte)246,(byte)219,(byte)205,20,(byte)141,80,18,(byte)186,60,6,78,(byte)236,(byte)179,53,17,(byte)161,(byte)136,(byte)142,43,(byte)148,(byte)153,(byte)183,113,116,(byte)211,(byte)228,(byte)191,58,(byte)222,(byte)150,14,(byte)188,10,(byte)237,119,(byte)252,55,107,3,121,(byte)137,98,(byte)198,(byte)215,(byte)192,(byte)210,124,106,(byte)139,34,(byte)163,91,5,93,2,117,(byte)213,97,(byte)227,24,(byte)143,85,81,(byte)173,31,11,94,(byte)133,(byte)229,(byte)194,87,99,(byte)202,61,108,(byte)180,(byte)197,(byte)204,112,(byte)178,(byte)145,89,13,71,32,(byte)200,79,88,(byte)224,1,(byte)226,22,56,(byte)196,111,59,15,101,70,(byte)190,126,45,123,(byte)130,(byte)249,64,(byte)181,29,115,(byte)248,(byte)235,38,(byte)199,(byte)135,(byte)151,37,84,(byte)177,40,(byte)170,(byte)152,(byte)157,(byte)165,100,109,122,(byte)212,16,(byte)129,68,(byte)239,73,(byte)214,(byte)174,46,(byte)221,118,92,47,(byte)167,28,(byte)201,9,105,(byte)154,(byte)131,(byte)207,41,57,(byte)185,(byte)233,76,(byte)255,67,(byte)171};

    /**
     *  Converts an RC2 version identifier back to the effective key length.
     **/

    private int calculateEKL(int SuppliedVersion) {
       
	// Versions above 255 carry the effective key length directly, so they are returned unchanged;
	// this mirrors calculateVersion.
	if ((SuppliedVersion) > 255)
	    return SuppliedVersion;
	else {
	    // Linear search: the index of the table entry that matches the version is the key length.
	    for (int i=0;i<255;i++) {
		if (SuppliedVersion == (EKB[i]&0xff)) 
		    return i;
	    }
	    // A version that matches none of the scanned entries decodes to an effective key length of
	    // 0.
	    return 0;
	}
    }

    /**
     *  Converts the effective key length to its RC2 version identifier.
     **/

    private int calculateVersion() {
	// Lengths below 256 are written as their table entry; larger lengths are written as
	// themselves, which calculateEKL returns unchanged.
	if (effectiveKeyLength < 256) 
	    return (EKB[effectiveKeyLength] & 0xff);
	else return effectiveKeyLength;
    }

    /**
     * The default size of the effective RC2 key length.
     **/
    
    public static final int EFFECTIVE_KEY_LENGTH_DEFAULT = 4*8;  

    /**
     * The effective length of the RC2 key (number of bits used within the key). 
     *
     * <p> The default is 4 bytes (32 bits).
     */
    
    private int effectiveKeyLength = EFFECTIVE_KEY_LENGTH_DEFAULT;
    /**
     * Set by both engineInit methods. Until then it is null, and engineGetEncoded fails with an
     * IOException.
     */
    private byte[] ivBytes;

    /**
     * The spec given to engineInit(AlgorithmParameterSpec), returned as the same reference, or the
     * one built from the decoded values by engineInit(byte[]).
     */
    private RC2ParameterSpec  rc2ParamSpec;

    /**
     * Returns the parameters for this algorithm in ASN.1 DER structure. The NegotiationParameter block contains
     * a CHOICE, with <p>
     * (a) an OCTET STRING containing the RC2 CBC IV bytes, if the effective RC2 key length is the default; and <p>
     * (b) a Sequence containing first the Isc2Version INTEGER value to work out the real effective key length, and 
     * secondly, the the RC2 IV bytes contained in an OCTET STRING.
     *
     * @return the parameters encoded using the ASN.1 DER rules. 
     * @exception IOException on encoding errors
     */
    
    protected byte[] engineGetEncoded() throws java.io.IOException {
	try {
	    // Only the first 8 bytes are copied. An IV shorter than 8 bytes throws here, and the error
	    // is rethrown as an IOException.
	    byte[] toEncode = new byte[ivBytes.length];
	    System.arraycopy(ivBytes,0,toEncode,0,8);
	    // The default length of 32 bits is encoded as a bare OCTET STRING with no version.
	    // engineInit maps that form back to the default, so the two methods must agree on which
	    // length is the default.
	    if (effectiveKeyLength == EFFECTIVE_KEY_LENGTH_DEFAULT) { // Don't use sequence
		ASN1OctetString val = new ASN1OctetString(toEncode);
		return DERCoder.encode(val);
	    } else {
		ASN1Sequence seq = new ASN1Sequence();
		// The version comes before the IV because engineInit reads component 0 as the INTEGER and
		// component 1 as the OCTET STRING.
		seq.addComponent(new ASN1Integer(calculateVersion()));
		seq.addComponent(new ASN1OctetString(toEncode));
		return DERCoder.encode(seq);
	    }
	} catch (Exception e) {
	    // Any failure, including a null IV, reaches the caller only as an IOException carrying the
	    // message.
	    throw new java.io.IOException(e.getMessage());
	}
    }

    /**
     * Returns the parameters, encoded using the specified scheme, for this parameters object. 
     *
     * @param type this parameter is ignored.
     * @return This method calls EngineGetEncoded() and returns the result.
     * @exception IOException on encoding errors
     */
    
    protected byte[] engineGetEncoded(String type) throws java.io.IOException {
	return engineGetEncoded();
    }

    /**
     * Returns a (transparent) specification of this parameters object. <p>
     *
     * This method expects the Class to be RC2ParameterSpec.
     *
     * @return the parameter specification
     * @exception InvalidParameterSpecException occurs if the specified parameter spec class is not supported.
     */

    protected AlgorithmParameterSpec engineGetParameterSpec (Class paramSpec)
	throws InvalidParameterSpecException {
	// The check compares class names, so only RC2ParameterSpec itself is accepted, not a subclass.
	// The result is null before either engineInit has run.
	if (!(paramSpec.getName().equals("javax.crypto.spec.RC2ParameterSpec")))
	    throw new InvalidParameterSpecException("The AlgorithmParameterSpec class " + paramSpec.getName() + " is not supported.");
	return (AlgorithmParameterSpec)rc2ParamSpec;
    }
    
    /**
     * Initialise this parameter object with the key generation parameters. Parameters are checked to see whether they are
     * of type RC2ParameterSpec; if so, the this engineInit stores the paramaters for later use.
     *
     * @param paramSpec the parameter specification
     * @exception InvalidParameterSpecException if the parameters are not of type RC2ParameterSpec
     */

    protected void engineInit (AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
	// A null spec fails this check and is rejected with an exception.
	if (!(paramSpec instanceof RC2ParameterSpec))
	    throw new InvalidParameterSpecException("The AlgorithmParameterSpec parameter is not an instance of RC2ParameterSpec.");
	rc2ParamSpec = (RC2ParameterSpec)paramSpec;
	ivBytes = rc2ParamSpec.getIV();
	effectiveKeyLength = rc2ParamSpec.getEffectiveKeyBits();
    }

    /**
     * Import the specified ASN.1 DER encoded parameters and initialize this parameters object with them. Parameters
     * are expected to be structured as specified in engineGetEncoded().
     *
     * @param toBeDecoded the ASN.1 DER encoded parameters
     * @exception IOException on decoding errors
     */
    
    protected void engineInit(byte[] toBeDecoded) throws java.io.IOException {
	try {
	    ASN1Object aSN1Object;
	    byte[] effectiveIVBytes;
	    aSN1Object = DERCoder.decode(toBeDecoded);
	    int tag = aSN1Object.getTagValue();
	    // Universal tag 4 is an OCTET STRING holding only the IV, which implies the default
	    // effective key length. Any tag other than these two is rejected.
	    if (tag == 0x04) {
		effectiveIVBytes = ((ASN1OctetString)aSN1Object).getValue();
		effectiveKeyLength = EFFECTIVE_KEY_LENGTH_DEFAULT;
	    } else if (tag == 0x30) {
		ASN1Sequence asn1Sequence = (ASN1Sequence)aSN1Object;
		// The encoded value is an RC2 version, not a length, so it is mapped back through
		// calculateEKL.
		effectiveKeyLength = calculateEKL(((ASN1Integer)asn1Sequence.getComponent(0)).getIntValue());
		effectiveIVBytes = ((ASN1OctetString)asn1Sequence.getComponent(1)).getValue();
	    } else throw new java.io.IOException("RC2Parameters::engineInit(ASN1Object asnObj) - The RC2-CBC parameters do not conform to the ASN.1 structure from the RC2 rfc. In particular the tag is " + tag);
	    
	    //Now install the IVBytes.

	    ivBytes = new byte[8];
	    // Only the first 8 bytes of the IV are kept and the rest is ignored. A shorter IV throws,
	    // and the error is rethrown as an IOException.
	    System.arraycopy(effectiveIVBytes,0,ivBytes,0,8);
	    rc2ParamSpec = new RC2ParameterSpec(effectiveKeyLength, ivBytes);
	} catch (Exception e) {
	    throw new java.io.IOException(e.getMessage());
	}
    }

    /**
     * Imports the parameters from <code>toBeDecoded</code> and decodes them according to the
     * specified decoding scheme. This simple passes the function over to EngineInit(byte[] toBeDecoded).
     *
     * @param toBeDecoded the encoded parameters
     * @param decodingFormat this parameter is ignored.
     */
    
    protected void engineInit(byte[] toBeDecoded, String decodingFormat) throws java.io.IOException {
	// The format name is ignored; only the DER form is understood.
	engineInit(toBeDecoded);
    }

    /**
     * Return a string representation of this AlgorithmParameters object.
     *
     * @return a string version of this AlgorithmParameters object          
     */

    protected String engineToString(){
	return "RC2 Parameters.";
    }
}
