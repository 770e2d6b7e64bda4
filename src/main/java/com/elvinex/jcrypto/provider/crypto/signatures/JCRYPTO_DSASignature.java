package com.elvinex.jcrypto.provider.crypto.signatures;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

 /* SHA-1 with DSA signature implementation.
  *
  * Signatures are produced as a DER SEQUENCE of the INTEGERs r and s.
  **/

public class JCRYPTO_DSASignature extends SignatureSpi {
    
    /**
     * This is the length of the byte array for a DSA signature (R+S)
     */

    private final int DSA_SIGNATURE_LENGTH = 40;

    /**
     * This is the length of half the above byte array. 
     */

    private final int HALF_DSA_SIGNATURE_LENGTH = 20;
    
    /**
     * This is the length of the prime Q in bits (always 160)
     */

    public final static int QLENGTH = 160;

    /**
     * publicKey and privateKey are never set together: each init clears the other one. params
     * survives across inits whenever the new key has no parameters of its own.
     */
    private DSAPublicKey publicKey             = null;
    private DSAPrivateKey privateKey           = null;
    private DSAParams     params               = null;
    private MessageDigest hash                 = null;
    private SecureRandom  random;

    /**
     * Values derived from the per-signature random k, precomputed for signing.
     */

    private mpa_num kInverse,r,s1;

    // Constructor

    public JCRYPTO_DSASignature() throws NoSuchAlgorithmException {
	hash = MessageDigest.getInstance("SHA1");
    }
    
    /**
     * Supports method defined for compatibility with JDK 1.1, where this method
     * has been deprecated in favour of AlgorithmParameters. All calls to
     * this method fail.
     *
     * @param param this method will fail
     * @exception InvalidParameterException always called.
     */

    protected Object engineGetParameter(String param) throws InvalidParameterException {
	throw new InvalidParameterException("Method deprecated.");
    }

    /**
     * Initialize this signature object with the specified key. This method uses
     * prng.DefaultRandom as the randomness source.
     *
     * @param privateKey the private key of the identity whose signature will be generated
     */

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
	engineInitSign(privateKey,prng.DefaultRandom);
    }

    /**
     * Initialize this signature object with the specified key. This method uses the
     * specified randomness source
     *
     * @param privateKey the private key of the identity whose signature will be generated
     * @param random the randomness source which will be used to generate the signature.
     */

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
	this.random = random;
	if (privateKey == null) throw new InvalidKeyException("PrivateKey for JCRYPTO_DSASignature.InitSign() is null.");
	publicKey = null;
	this.privateKey = (DSAPrivateKey)privateKey;
	// Discards any data hashed for a previous sign or verify.
	hash.reset(); 
	DSAParams pp = this.privateKey.getParams();
	// A key without parameters keeps the earlier params, from which the k-derived values are then
	// computed. With no params at all they stay unset until engineSetParameter computes them.
	if (pp != null) params = pp;
	if (params != null) { 
	    // Precompute the values needed for signing
	    try {
		// Precomputes the k-derived values now so that the first engineSign only needs the digest.
		generateSignValues((DSAPrivateKey)privateKey,params);
	    } catch (Exception e) {
		throw new InvalidKeyException(e.getMessage());
	    }
	}
    }

    /**
     * Initialize this signature object with the specified key.
     *
     * @param publicKey the public key whose signature is to be verified
     */

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
	if (publicKey == null) throw new InvalidKeyException("PublicKey for JCRYPTO_DSASignature.InitVerify() is null.");
	this.publicKey = (DSAPublicKey)publicKey;
	privateKey = null;
	hash.reset(); 
	DSAParams pp = this.publicKey.getParams();
	if (pp != null) params = pp;
    }
    
    /**
     * Deprecated way of setting an algorithm parameter. All calls to this method fail.
     *
     * @param param the name of the parameter
     * @param value the new value of the parameter.
     * @exception InvalidParameterException always thrown.
     */

    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
	throw new InvalidParameterException("Method deprecated. Use setParameter(AlgorithmParameterSpec).");
    }

    /**
     * Set the parameters for this signature algorithm. For DSA, only parameters implementing
     * DSAParameterSpec will be recognised by this class. An exception will be thrown for all other
     * parameter specifications.
     *
     * @param params The JCRYPTO_DSASignature implementation expects this parameter to implement DSAParameterSpec.
     * If any other spec is passed in, an exception will be returned.
     */

    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
	if (params instanceof DSAParameterSpec) {
	    // DSAParameterSpec implements DSAParams, so this cast always succeeds.
	    this.params = (DSAParams)params;
	    // r and s1 depend on p, q and g, so they are recomputed when a signing key is present.
	    if (this.privateKey != null) {
		try {
		    generateSignValues(privateKey,(DSAParams)params);
		} catch (Exception e) {
		    throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	    }
	} else {
	    throw new InvalidAlgorithmParameterException("JCRYPTO_DSASignature::engineSetParameters - only  parameters of type DSAParameterSpec supported.");
	}
    }

    /**
     * Return the signature bytes for all the data updated. The format of the signature
     * depends on the underlying signature scheme.
     *
     * @return the signature
     * @exception SignatureException on signature errors
     */

    protected byte[] engineSign() throws SignatureException {
	if (hash == null) 
	    throw new SignatureException("Hash function not initialised within JCRYPTO_DSASignature.");
	// The values prepared before this call are used for this signature, and then replaced so that
	// the next signature gets a fresh k. If regeneration fails, this signature is discarded.
	byte[] signature = rawSign(hash.digest());
	// A fresh k is needed for every signature
	try {
	    generateSignValues(privateKey,params);
	} catch (Exception e) {
	    throw new SignatureException(e.getMessage());
	}
	return signature;
    }

    /**
     * Update the data to be signed with the specified byte.
     *
     * @param b the byte to use for the update.
     * @exception SignatureException on signature errors
     */

    protected void engineUpdate(byte b) throws SignatureException {
	if (hash == null) 
	    throw new SignatureException("Hash function not initialised within JCRYPTO_DSASignature.");
	hash.update(b);
    }

    /**
     * Update the buffer with the data to be signed or verified. Starting at the specified offset,
     * the data will be used to update the buffer.
     *
     * @param b the buffer from which the input data will be read. This variable should not be modified.
     * @param offset the offset of the array from which the data is taken.
     * @param len the length of input data.
     * @exception SignatureException e
     */

    protected void engineUpdate(byte[] b, int offset, int len) throws SignatureException {
	if (hash == null) 
	    throw new SignatureException("Hash function not initialised within JCRYPTO_DSASignature.");
	hash.update(b,offset,len);
    }

    /**
     * Verify the passed-in signature with the data updated is genuine. The signature may be
     * the plain 40 bytes of r and s, or a DER SEQUENCE (optionally wrapped in a BIT STRING).
     *
     * @param sigBytes the signature bytes to be verified
     * @return true if the signature was verified, false if not
     * @exception SignatureException on signature verification errors
     */

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
	boolean result = false;
	if (hash == null) 
	    throw new SignatureException("Hash function not initialised within JCRYPTO_DSASignature.");
	byte[] hashed = hash.digest();
	// digest() also resets the hash for the next message.
	result = rawVerify(sigBytes,0,sigBytes.length,hashed);
	return(result);
    }

    /**
     * This function generates a random k and the values derived from it used when performing the signature. 
     */

    private void generateSignValues(DSAPrivateKey privateKey,DSAParams params) throws JCRYPTOException {

	mpa_num cInverse = new mpa_num(0);

	//  Get the private value x and the prime q

	mpa_num param    = mpa_num.convertTompa_num(privateKey.getX());
	BigInteger qint = params.getQ();
	// The buffer holds twice as many random bytes as q so that reducing modulo q gives an almost
	// uniform k. Example: a 160-bit q has toByteArray length 21 (one sign byte), so 40 random
	// bytes are drawn.
	byte[] b = new byte[(qint.toByteArray().length-1)*2];

	// Now generate a new k and the values kInverse, r, and s1.

	random.nextBytes(b);
	// k lies in the range 0 <= k < q.
	mpa_num k       = mpa_num.mpa_mod(new mpa_num(b),mpa_num.convertTompa_num(qint));
	kInverse = mpa_num.mpa_mulinv(k,mpa_num.convertTompa_num(params.getQ()));
	// r = (g^k mod p) mod q.
	r        = mpa_num.mpa_mod(mpa_num.mpa_expm(mpa_num.convertTompa_num(params.getG()),k,mpa_num.convertTompa_num(params.getP())),mpa_num.convertTompa_num(params.getQ()));
	// s1 = k^-1 * x * r mod q, so signing needs only one multiply and one add per digest.
	s1       = mpa_num.mpa_mod( mpa_num.mpa_mul(param,r),mpa_num.convertTompa_num(params.getQ()));
	s1       = mpa_num.mpa_mod( mpa_num.mpa_mul(kInverse,s1),mpa_num.convertTompa_num(params.getQ()));
    }

    /**
     * This is a raw sign operation on the digest passed in.
     */

    private byte[] rawSign(byte[] digest) throws SignatureException {
	byte[] s = null;

	if (hash == null) throw new SignatureException("Hash function not initialised within JCRYPTO_DSASignature.");
	if (privateKey == null) throw new SignatureException("Error - DSASignature was not initialised to sign with a PrivateKey.");
	
	try {

		//Q is the upper limit of the values examined to form k

	    mpa_num Q  = mpa_num.convertTompa_num(params.getQ());
	    mpa_num mD = new mpa_num(digest);
	    mpa_num In = mpa_num.mpa_mul(kInverse,mD);
	    mpa_num.mpa_add(In,s1,In);
	    // s = (kInverse * H + s1) mod q, which is k^-1 (H + x r) mod q.
	    mpa_num Out = mpa_num.mpa_mod(In,Q);
	    
	    // The signature is a DER SEQUENCE of the INTEGERs r and s, in that order.
	    ASN1Sequence asnSeq = new ASN1Sequence();
	    ASN1Integer asnI1 =  new ASN1Integer(r);
	    ASN1Integer asnI2 =  new ASN1Integer(Out);
	    asnSeq.addComponent(asnI1);
	    asnSeq.addComponent(asnI2);
	    s = DERCoder.encode(asnSeq);				
	} catch (Exception ce) {
	    throw new SignatureException("CoderException - " +ce.getMessage());
	}
	return s;
    }

    private boolean rawVerify(byte[] buffer,int offset,int len,byte[]digest) throws SignatureException {

	mpa_num sig = null;
	try {
	    // Extract p,q,g and y from the public key.

	    mpa_num p = mpa_num.convertTompa_num(params.getP());
	    mpa_num Q = mpa_num.convertTompa_num(params.getQ());
	    mpa_num g = mpa_num.convertTompa_num(params.getG());
	    mpa_num y = mpa_num.convertTompa_num(publicKey.getY());
	    
	    // Extract s and r from the signature

	    mpa_num R = null,S = null;
	    byte[] b1 = new byte[HALF_DSA_SIGNATURE_LENGTH],b2 = new byte[HALF_DSA_SIGNATURE_LENGTH];
	    byte b[]  = new byte[DSA_SIGNATURE_LENGTH];

	    // A plain signature is r followed by s

	    if (len == DSA_SIGNATURE_LENGTH) {
		System.arraycopy(buffer,offset,b1,0,HALF_DSA_SIGNATURE_LENGTH);	
		System.arraycopy(buffer,offset+HALF_DSA_SIGNATURE_LENGTH,b2,0,HALF_DSA_SIGNATURE_LENGTH);
		R = new mpa_num(b1);
		S = new mpa_num(b2);
	    } else {			
		ASN1Object aSN1Object;		
		ASN1Sequence asnSeq;
		// The whole buffer is decoded. engineVerify always passes offset 0 and the full length, so
		// this covers the same bytes.
		aSN1Object = DERCoder.decode(buffer);
		int tag = aSN1Object.getTagValue();
		// Universal tag 3 is a BIT STRING whose contents are the DER SEQUENCE.
		if (tag == 3) {
		    aSN1Object = DERCoder.decode(((ASN1BitString)aSN1Object).getValue());
		    asnSeq = (ASN1Sequence)aSN1Object;				
		} else {
		    asnSeq = (ASN1Sequence)aSN1Object;
		}
		// The one-component form is an OCTET STRING holding the 40 raw bytes. A shorter string
		// throws and surfaces as a SignatureException.
		if (asnSeq.getNumberOfComponents() == 1) {
		    byte[] toCast = ((ASN1OctetString)asnSeq.getComponent(0)).getValue();
		    System.arraycopy(toCast,0,b1,0,HALF_DSA_SIGNATURE_LENGTH);
		    System.arraycopy(toCast,HALF_DSA_SIGNATURE_LENGTH,b2,
				     0,HALF_DSA_SIGNATURE_LENGTH);
		    R = new mpa_num(b1);
		    S = new mpa_num(b2);
		} else {
		    R = ((ASN1Integer)asnSeq.getComponent(0)).getValue();
		    S = ((ASN1Integer)asnSeq.getComponent(1)).getValue();
		} 
	    }
	    // r and s must both lie in the range 0 < value < q
	    mpa_num zero = new mpa_num(0);
	    // For non-negative values, R mod Q == R exactly when R < Q. Out-of-range values give false
	    // rather than an exception.
	    if (R.mpa_equal(zero) || S.mpa_equal(zero)
		|| !mpa_num.mpa_mod(R,Q).mpa_equal(R)
		|| !mpa_num.mpa_mod(S,Q).mpa_equal(S))
		return false;
	    // Now verify that the digest is correct
	    mpa_num Digest = new mpa_num(digest);
	    // w = s^-1 mod q, u1 = H*w mod q, u2 = r*w mod q, and v = ((g^u1 * y^u2) mod p) mod q. The
	    // signature is valid only if v == r.
	    mpa_num w = mpa_num.mpa_mod(mpa_num.mpa_mulinv(S,Q),Q);			    
	    mpa_num u1 = mpa_num.mpa_mod(mpa_num.mpa_mul(Digest,w),Q);
	    mpa_num u2 = mpa_num.mpa_mod(mpa_num.mpa_mul(R,w),Q);
	    mpa_num In = mpa_num.mpa_mul(mpa_num.mpa_expm(g,u1,p),mpa_num.mpa_expm(y,u2,p));
	    In = mpa_num.mpa_mod(In,p);
	    In = mpa_num.mpa_mod(In,Q);
	    if (In.mpa_equal(R) == true)
	        return true;
	    else 
		return false;
	} catch (Exception e) {
	    // Malformed signature encodings raise a SignatureException instead of returning false.
	    throw new SignatureException(e.getMessage());
	}
    }

}
