package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA Private key format
 *
 */
class DSAPrivateKeyHolder implements DSAPrivateKey, ASN1Interface {

	private DSAParameterSpec params = null;
	private mpa_num x		= null;
	
	
	
	/**
	 * Constructor for DSAPrivateKeyHolder.
	 * @param nativeObj the {@link ASN1Object} 
	 * representation of the key parameters
	 * @throws InvalidKeyException
	 */
	public DSAPrivateKeyHolder(ASN1Object nativeObj) throws InvalidKeyException {
		try {
			this.fromASN1Object(nativeObj);
		} catch (ASN1Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Constructor for DSAPrivateKeyHolder
	 * @param x The value of the key in the form of an {@link mpa_num} 
	 */
	public DSAPrivateKeyHolder(mpa_num x) {
		this.x = x;
	}
	
	
	/**
	 * Constructor for DSAPrivateKeyHolder.
	 * @param x The key value in the form of an {@link mpa_num}
	 * @param dsaParams The DSA specifications (parameters)
	 */
	public DSAPrivateKeyHolder(mpa_num x, DSAParameterSpec dsaParams) {
		this.x 		= x;
		this.params = dsaParams;
	}
	
	/**
	 * Constructor for DSAPrivateKeyHolder.
	 * @param x The value of the key in the form of a {@link BigInteger}
	 */
	public DSAPrivateKeyHolder(BigInteger x) {
		try {
			this.x = mpa_num.convertTompa_num (x);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
	}
	
	
	/**
	 * Constructor for DSAPrivateKeyHolder.
	 * @param x The value of the key in the form of a {@link BigInteger}
	 * @param dsaParams The DSA specifications (parameters)
	 */
	public DSAPrivateKeyHolder(BigInteger x, DSAParameterSpec dsaParams) {
		try {
			this.x = mpa_num.convertTompa_num (x);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
		this.params = dsaParams;
	}
	
	/**
	 * Constructor for DSAPrivateKeyHolder.
	 * @param fromEncoded byte array representation of the key
	 * @throws InvalidKeyException
	 */
	public DSAPrivateKeyHolder(byte[] fromEncoded) throws InvalidKeyException {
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
	 * @param key2 a second key to compare 
	 * @return <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 */	
	
	public boolean equals(Object key2) {
		boolean result = false;
		
		if (key2 != null) {
			if (key2 instanceof DSAPrivateKey) {
				// Keys are compared by full encoding, so params take part in equality.
				result = Utils.cmpByteArrays(this.getEncoded(),
											 ((DSAPrivateKey) key2).getEncoded());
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
		mpa_num xASN1;
		
		try {
			// Tag 2 is a bare INTEGER holding only x; params are left unchanged.
			if (nativeObj.getTagValue() == 2) { // bare INTEGER
				xASN1 = ((ASN1Integer) nativeObj).getValue();
			} else {
				ASN1Sequence PKCS8 = (ASN1Sequence) nativeObj;
				int i = 0;
				// Three components are read as version, algorithm identifier, octet string.
				if (PKCS8.getNumberOfComponents() == 3) { // version, algorithm identifier, wrapped key
					// Params are taken only when the identifier carries a parameter sequence; a
					// NULL or absent one leaves params as they were.
					if ((((ASN1Sequence) PKCS8.getComponent(1)).getNumberOfComponents()) > 1) {
						if (PKCS8.getComponent(1).getComponent(1) instanceof ASN1Sequence) {
							ASN1Sequence algIdent = (ASN1Sequence) ((ASN1Sequence) PKCS8.getComponent(1)).getComponent(1);
							this.params = new DSAParameterSpec(		((ASN1Integer) algIdent.getComponent(0)).getBigIntegerValue(),
																	((ASN1Integer) algIdent.getComponent(1)).getBigIntegerValue(),
																	((ASN1Integer) algIdent.getComponent(2)).getBigIntegerValue()	);
						}
					}
					// The octet string holds a DER INTEGER, which is decoded again to get x.
					xASN1 = ((ASN1Integer) DERCoder.decode(((ASN1OctetString) PKCS8.getComponent(2)).getValue())).getValue();
				} else { // flat sequence of p, q, g and the key value
					
					// With six components the first is skipped, so p, q, g come from components 1
					// to 3 and x from component 5.
					if (PKCS8.getNumberOfComponents() == 6) {
						i++;
					}
					this.params = new DSAParameterSpec( ((ASN1Integer) PKCS8.getComponent(i++)).getBigIntegerValue(),
														((ASN1Integer) PKCS8.getComponent(i++)).getBigIntegerValue(),
														((ASN1Integer) PKCS8.getComponent(i++)).getBigIntegerValue()	);
					// With four components x follows p, q, g at component 3; any other count reads
					// component 5.
					if (PKCS8.getNumberOfComponents() == 4) {
						xASN1 = ((ASN1Integer) PKCS8.getComponent(3)).getValue();
					} else {
						xASN1 = ((ASN1Integer) PKCS8.getComponent(5)).getValue();
					}
				}
			}
			
			// x is only set after all parsing succeeds, so a failure leaves the old value.
			this.x = new mpa_num((xASN1));
			
		} catch (Exception e) {
			// Every failure, including ASN1Exception, is wrapped in a new ASN1Exception.
			throw new ASN1Exception(e);
		}
		
	}
	
	
	/**
	 * Returns the name of the algorithm, in this case, DSA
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
			
			ASN1Sequence PrivateKeyInfo = new ASN1Sequence();
			// Version
			PrivateKeyInfo.addComponent(new ASN1Integer(0));
			
			ASN1Sequence algIdentifier = new ASN1Sequence();
			// Without params the identifier carries NULL, which fromASN1Object skips when reading
			// it back.
			if ( (this.params == null)  ) {
				DSAIdentifier = new AlgorithmIdentifier(OIDs.dsa, new ASN1Null());
			} else {
				algIdentifier.addComponent(new ASN1Integer(this.params.getP()));
				algIdentifier.addComponent(new ASN1Integer(this.params.getQ()));
				algIdentifier.addComponent(new ASN1Integer(this.params.getG()));
				DSAIdentifier = new AlgorithmIdentifier(OIDs.dsa, algIdentifier);
			}
			// Alg ID
			PrivateKeyInfo.addComponent(DSAIdentifier);
			// The inner octet string is the bare INTEGER form of x from toASN1Object.
			PrivateKeyInfo.addComponent(new ASN1OctetString(DERCoder.encode(this)));
			result = DERCoder.encode(PrivateKeyInfo);
			
		} catch (Exception e) {
			// On failure the message is printed and null is returned.
			System.out.println (e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Returns the name of the encoding format of the DSA private key
	 * @return the name of the encoding format of the DSA private key
	 */	
	public String getFormat() {
		return ("ASN.1");
	}	
	/**
	 * Returns the DSA parameters
	 * @return the DSA specs of the private key
	 */	
	public DSAParams getParams() {
		return this.params;
	}
	
	/**
	 * Returns the value of the private key
	 * @return the value of the private key represented as a {@link BigInteger}
	 */	
	public BigInteger getX() {
		try {
			return (mpa_num.convertToBigInteger(this.x));
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
			return (null);
		}
	}
	/**
	 * Returns the value of the private key
	 * @return the value of the private key represented an {@link mpa_num}
	 */	
	public mpa_num getXMPA() {
		return this.x;
	}
	
	/**
	 * Sets the DSA specificaitons (parameters)
	 * @param params Sets the DSA parameters that should be used 
	 * by this private key
	 */	
	public void setParams(DSAParameterSpec params) {
		this.params = params;
	}
	/**
	 * To ASN1Object method
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
			return new ASN1Integer(this.x);
	}
}
