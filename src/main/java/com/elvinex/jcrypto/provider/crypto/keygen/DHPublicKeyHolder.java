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

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman public key holder class.
 * 
*/
class DHPublicKeyHolder implements DHPublicKey, ASN1Interface {

	private DHParameterSpec	params	= null;
	private mpa_num y			= null;
	
	/**
	 * Constructor DHPublicKeyHolder 
	 *
	 */
	public DHPublicKeyHolder (ASN1Object asn1obj) throws InvalidKeyException {
		try {
			this.fromASN1Object(asn1obj);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Constructor DHPublicKeyHolder 
	 *
	 */
	public DHPublicKeyHolder(mpa_num y) {
		this.y = y;
	}
	
	/**
	 * Constructor DHPublicKeyHolder 
	 *
	 */
	public DHPublicKeyHolder(mpa_num y, DHParameterSpec dhParams) {
		this.y 		= y;
		this.params = dhParams;
	}
	
	/**
	 * Constructor DHPublicKeyHolder 
	 *
	 */
	public DHPublicKeyHolder (BigInteger y) {
		try {
			// If conversion fails, the error is only printed and y stays null.
			this.y = mpa_num.convertTompa_num (y);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
	}
	
	/**
	 * Constructor DHPublicKeyHolder 
	 *
	 */
	public DHPublicKeyHolder (BigInteger y, DHParameterSpec dhParams) {
		try {
			this.y = mpa_num.convertTompa_num (y);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
		this.params = dhParams;
	}

	/**
	 * Constructor DHPublicKeyHolder
	 */
	public DHPublicKeyHolder(byte[] fromEncoded) throws InvalidKeyException {
		try {
			ASN1Object asn1obj = DERCoder.decode (fromEncoded);
			this.fromASN1Object (asn1obj);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 * @param key2 the second key to compare
	 * @return <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 */
	public boolean equals (Object key2) {
		boolean result = false;
			if (key2 != null) {
				if (key2 instanceof DHPublicKey) {
						// getEncoded holds the params too, so two keys with the same y and
						// different params differ.
						result = Utils.cmpByteArrays (this.getEncoded(),
							((DHPublicKey) key2).getEncoded());
				}
			} 
			return result;
	}	
	/**
	 * From ASN1Object method.
	 * @param nativeObj
	 * @throws ASN1Exception
	 */
	public void fromASN1Object (ASN1Object nativeObj) throws ASN1Exception {
		// Tag 2 is a bare INTEGER holding only y; params are left unchanged.
		if (nativeObj.getTagValue() == 2) { // INTEGER: from Encoded
			this.y = ((ASN1Integer) nativeObj).getValue();
		} else {
			try {
				ASN1Sequence SP = (ASN1Sequence) nativeObj;
				// The structure is read as algorithm identifier then bit string; the identifier's
				// second part holds p, g and optionally l.
				ASN1Sequence algIdent = (ASN1Sequence) ((ASN1Sequence) SP
						.getComponent(0)).getComponent(1);
				// Two components mean p and g only; otherwise a third gives l.
				if (algIdent.getNumberOfComponents() == 2) {
					this.params = new DHParameterSpec(
									((ASN1Integer) algIdent.getComponent(0)).getBigIntegerValue(),
									((ASN1Integer) algIdent.getComponent(1)).getBigIntegerValue()
								);
				} else {
						this.params = new DHParameterSpec(
											((ASN1Integer) algIdent.getComponent(0)).getBigIntegerValue(),
											((ASN1Integer) algIdent.getComponent(1)).getBigIntegerValue(),
											((ASN1Integer) algIdent.getComponent(2)).getIntValue()
										);
				}
				// The bit string holds a DER INTEGER, which is decoded again to get y.
				this.y = ((ASN1Integer) DERCoder.decode(((ASN1BitString) SP
						.getComponent(1)).getValue())).getValue();
			} catch (ASN1Exception e) {
				throw e;
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}
		}
	}
	/**
	 * Returns the name of the algorithm. This is DH.
	 * @return the name of the algorithm in {@link String}
	 *  representation
	 */
	public String getAlgorithm() {
		return "DH";
	}
	/**
	 * Returns the DH key in an encoded form
	 * @return DH key in an encoded form
	 */
	public byte[] getEncoded() {
		byte[] result = null;
			try {
				// With params this is the wrapped form fromASN1Object also reads: algorithm
				// identifier with p, g and a nonzero l, then y in a bit string. Without params
				// it is the bare INTEGER y.
				if (this.params != null) {
					ASN1Sequence dhParams = new ASN1Sequence();
					dhParams.addComponent(new ASN1Integer(this.params.getP()));
					dhParams.addComponent(new ASN1Integer(this.params.getG()));
					if (this.params.getL() != 0)
						dhParams.addComponent(new ASN1Integer(this.params.getL()));
					ASN1Sequence publicKeyInfo = new ASN1Sequence();
					publicKeyInfo.addComponent(new AlgorithmIdentifier(OIDs.dhKeyAgreement, dhParams));
					publicKeyInfo.addComponent(new ASN1BitString(DERCoder.encode(this), 0));
					result = DERCoder.encode(publicKeyInfo);
				} else
					result = DERCoder.encode(this);
			} catch (Exception e) {
				e.printStackTrace ();
				System.out.println (e.getMessage());
			}
		return result;
	}
	/**
	 * Returns the name of the encoding format of the DH public key
	 * @return the name of the encoding format of the DH public key
	 */
	public String getFormat() {
		return ("ASN.1");
	}
	/**
	 * Returns the DH specifications of the public key (P, G, etc)
	 * @return the specificaitons of the DH Public key
	 */
	public DHParameterSpec getParams() {
		return this.params;
	}
	/**
	 * Returns the DH public key value (Y)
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
	 * Returns the DH public key value (Y)
	 * @return The value of the public key represented as an {@link mpa_num}
	 */	
	public mpa_num getYMPA() {
		return this.y;
	}
	/**
	 * Sets the DH specificaitons (parameters)
	 * @param params Sets the DH parameters intended to be used 
	 * by this public key
	 */
	public void setParams(DHParameterSpec params) {
		this.params = params;
	}
	
	/**
	 * To ASN1Object method
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
		return new ASN1Integer(this.y);
	}
}
