package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA public key format
 *
 */


class DSAPublicKeyHolder implements DSAPublicKey, ASN1Interface {

	private DSAParameterSpec 	params	= null;
	private mpa_num 			y		= null;
	
	
	/**
	 * Constructor for DSAPublicKeyHolder.
	 * @param nativeObj the {@link ASN1Object} 
	 * representation of the key parameters
	 * @throws InvalidKeyException
	 */
	public DSAPublicKeyHolder(ASN1Object nativeObj) throws InvalidKeyException {
		try {
			this.fromASN1Object(nativeObj);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Constructor for DSAPublicKeyHolder
	 * @param y The value of the key in the form of an {@link mpa_num} 
	 */
	public DSAPublicKeyHolder(mpa_num y) {
		this.y = y;
	}
	
	
	/**
	 * Constructor for DSAPublicKeyHolder.
	 * @param y The value of the key in the form of an {@link mpa_num} 
	 * @param dsaParams The DSA parameters
	 */
	public DSAPublicKeyHolder(mpa_num y, DSAParameterSpec dsaParams) {
		this.y 		= y;
		this.params = dsaParams;
	}
	
	/**
	 * Constructor for DSAPublicKeyHolder.
	 * @param y The value of the key in the form of a {@link BigInteger}
	 */
	public DSAPublicKeyHolder(BigInteger y) {
		try {
			this.y = mpa_num.convertTompa_num (y);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
	}
	
	/**
	 * Constructor for DSAPublicKeyHolder.
	 * @param y The value of the key in the form of a {@link BigInteger}
	 * @param dsaParams The DSA specifications (parameters)
	 */
	public DSAPublicKeyHolder(BigInteger y, DSAParameterSpec dsaParams) {
		try {
			this.y = mpa_num.convertTompa_num (y);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
		this.params = dsaParams;
	}
	
	/**
	 * Constructor for DSAPublicKeyHolder.
	 * @param fromEncoded byte array representation of the key parameters
	 * @throws InvalidKeyException
	 */
	public DSAPublicKeyHolder(byte[] fromEncoded) throws InvalidKeyException {
		try {
			ASN1Object nativeObj = DERCoder.decode(fromEncoded);
			this.fromASN1Object(nativeObj);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 * @param obj a second key to compare 
	 * @return <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (obj != null) {
			if (obj instanceof DSAPublicKey) {
				// Keys are compared by full encoding, so params take part in equality.
				result = Utils.cmpByteArrays(this.getEncoded(),
											 ((DSAPublicKey) obj).getEncoded());
			}
		}
		return result;
	}
	
	
	/**
	 * From ASN1Object method
	 * @param nativeObj
	 * @throws ASN1Exception
	 */	
	public void fromASN1Object(ASN1Object nativeObj) throws ASN1Exception {
		mpa_num yASN1;
		
		try {
			// Tag 2 is a bare INTEGER holding only y; params are left unchanged.
			if (nativeObj.getTagValue() == 2) { // bare INTEGER
				yASN1 = ((ASN1Integer) nativeObj).getValue();
			} else {
				ASN1Sequence SP = (ASN1Sequence) nativeObj;
				// SEQUENCE (48) starting with an OBJECT IDENTIFIER (6): algorithm identifier
				if ( (SP.getComponent(0).getTagValue() == 48) && (((ASN1Sequence) SP.getComponent(0)).getComponent(0).getTagValue() == 6) ) {
					// Only a SEQUENCE of p, q and g sets params; with NULL or absent parameters
					// they are left unchanged, as for the bare INTEGER.
					ASN1Sequence algId = (ASN1Sequence) SP.getComponent(0);
					if ( (algId.getNumberOfComponents() > 1) && (algId.getComponent(1).getTagValue() == 48) ) {
						ASN1Sequence algIdent = (ASN1Sequence) algId.getComponent(1);
						this.params = new DSAParameterSpec(		((ASN1Integer) algIdent.getComponent(0)).getBigIntegerValue(),
																	((ASN1Integer) algIdent.getComponent(1)).getBigIntegerValue(),
																	((ASN1Integer) algIdent.getComponent(2)).getBigIntegerValue()	);
					}
					
					// The bit string holds a DER INTEGER, which is decoded again to get y.
					yASN1 = ((ASN1Integer) DERCoder.decode(((ASN1BitString) SP.getComponent(1)).getValue())).getValue();
				} else {
					this.params = new DSAParameterSpec(	((ASN1Integer) SP.getComponent(0)).getBigIntegerValue(),
												((ASN1Integer) SP.getComponent(1)).getBigIntegerValue(),
												((ASN1Integer) SP.getComponent(2)).getBigIntegerValue()	);
			
					// In the flat form y is the fourth component, after p, q and g.
					yASN1 = ((ASN1Integer) SP.getComponent(3)).getValue();
				}
			}
			// y is only set after all parsing succeeds.
			this.y = new mpa_num (yASN1);
		} catch (Exception e) {
			throw new ASN1Exception(e);
		}
		
	}
	
	/**
	 * Returns the name of the algorithm. This is DSA
	 * @return the name of the algorithm in {@link String}
	 *  representation
	 */
	public String getAlgorithm() {
		return "DSA";
	}
	
	/**
	 * Returns the DSA key in an encoded form
	 * @return DSA key in an encoded form
	 */	
	public byte[] getEncoded() {
		byte[] result = null;
		
		try {
			AlgorithmIdentifier DSAIdentifier = null;
			
			ASN1Sequence algIdentifier = null;
			
			// Without params, a null parameter object is passed to the identifier, so the
			// parameters are absent.
			if ( this.params != null ) {
				algIdentifier = new ASN1Sequence();
				algIdentifier.addComponent(new ASN1Integer(this.params.getP()));
				algIdentifier.addComponent(new ASN1Integer(this.params.getQ()));
				algIdentifier.addComponent(new ASN1Integer(this.params.getG()));
			}
			
			DSAIdentifier = new AlgorithmIdentifier(OIDs.dsa, algIdentifier);
			
			ASN1Sequence PublicKeyInfo = new ASN1Sequence();
			PublicKeyInfo.addComponent(DSAIdentifier);
			// The bit string wraps the bare INTEGER y; 0 is passed as the second argument.
			PublicKeyInfo.addComponent(new ASN1BitString(DERCoder.encode(this),0));
			result = DERCoder.encode(PublicKeyInfo);
		} catch (Exception e) {
			System.out.println (e.getMessage());
		}
		return result;
	}
	

	/**
	 * Returns the name of the encoding format of the DSA public key
	 * @return the name of the encoding format of the DSA public key
	 */	
	public String getFormat() {
		return ("ASN.1");
	}
	
	/**
	 * Returns the DSA parameters
	 * @return the DSA specs of the public key
	 */	
	public DSAParams getParams() {
		return this.params;
	}
	
	/**
	 * Returns the value of the public key
	 * @return the value of the public key represented as a {@link BigInteger}
	 */	
	public BigInteger getY() {
		try {
			return (mpa_num.convertToBigInteger(this.y));
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
			return (null);
		}
	}
	/**
	 * Returns the value of the public key
	 * @return the value of the public key represented an {@link mpa_num}
	 */	
	public mpa_num getYMPA() {
		return this.y;
	}
	
	/**
	 * Sets the DSA specifications (parameters)
	 * @param params Sets the DSA parameters that should be used 
	 * by this public key
	 */	
	public void setParams(DSAParameterSpec params) {
		this.params = params;
	}
	
	/**
	 * To ASN1Object method
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
		return new ASN1Integer(this.y);
	}
}
