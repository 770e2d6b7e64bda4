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
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman private key holder class.<br>
 * <br>
 * This class holds a Diffie-Hellman private key.
 */
class DHPrivateKeyHolder implements DHPrivateKey, ASN1Interface {

	private DHParameterSpec	params	= null;
	private mpa_num x			= null;
	
	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder (ASN1Object asn1obj) throws InvalidKeyException {
		try {
			this.fromASN1Object (asn1obj);
		} catch (Exception e) {
			throw new InvalidKeyException (e.getMessage());
		}
	}
	
	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder(mpa_num x) {
		this.x = x;
	}
	
	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder(mpa_num x, DHParameterSpec dhParams) {
		this.x 		= x;
		this.params = dhParams;
	}
	
	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder (BigInteger x) {
		try {
			// If conversion fails, the error is only printed and x stays null.
			this.x = mpa_num.convertTompa_num (x);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
	}
	
	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder (BigInteger x, DHParameterSpec dhParams) {
		try {
			this.x = mpa_num.convertTompa_num (x);
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
		}
		this.params = dhParams;
	}

	/**
	 * Constructor DHPrivateKeyHolder 
	 *
	 */
	public DHPrivateKeyHolder(byte[] fromEncoded) throws InvalidKeyException {
		try {
			ASN1Object asn1obj = DERCoder.decode(fromEncoded);
			this.fromASN1Object(asn1obj);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}
	
	/**
	 * Returns <code>true</code> if the keys are equal,
	 * <code>false</code> otherwise.
	 */
	public boolean equals (Object key2) {
		// Keys are compared by their full encoding, so equal x with different params is not equal;
		// a key whose encoding fails yields a null array here.
		boolean result = false;
		if (key2 != null) {
			if (key2 instanceof DHPrivateKey) {
				result = Utils.cmpByteArrays(this.getEncoded(), ((DHPrivateKey) key2).getEncoded());
			}
		} 
		return result;
	}
	
	/**
	 * From ASN1Object method
	 */
	public void fromASN1Object (ASN1Object nativeObj) throws ASN1Exception {
		// Tag 2 is a bare INTEGER holding only x, the form toASN1Object writes; params are left
		// unchanged.
		if (nativeObj.getTagValue() == 2) { // INTEGER: from Encoded
			this.x = ((ASN1Integer) nativeObj).getValue();
		} else {
			try {
				// A wrapped key is read as version, algorithm identifier, octet string; the
				// identifier's second part holds p, g and optionally l.
				ASN1Sequence algIdent = (ASN1Sequence) ((ASN1Sequence) nativeObj
					.getComponent(1)).getComponent(1);
				// Two components mean p and g only; otherwise a third gives the private value
				// length l.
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
				// The octet string holds a DER INTEGER, which is decoded again to get x.
				this.x = ((ASN1Integer) DERCoder.decode (((ASN1OctetString) nativeObj
					.getComponent(2)).getValue())).getValue();
			} catch (ASN1Exception e) {
				// ASN1Exception is rethrown as is; every other failure, such as a bad cast or a
				// short sequence, is wrapped.
				throw e;
			} catch (Exception e) {
				throw new ASN1Exception(e);
			}
		}
	}

	/**
	 * Returns the name of the algorithm, in this case, DH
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
		try {
			ASN1Sequence	PrivateKeyInfo = new ASN1Sequence();
				// Add the version which ( =0 )	to the Sequence
			PrivateKeyInfo.addComponent (new ASN1Integer(0));
				// Create ASN1 Sequence of P ; G (; L)
			ASN1Sequence	dhP = new ASN1Sequence();
			// The params must be set, or this throws and getEncoded returns null.
			dhP.addComponent(new ASN1Integer(this.params.getP()));
			dhP.addComponent(new ASN1Integer(this.params.getG()));
			// l is written only when positive, matching the two- or three-part form read by
			// fromASN1Object.
			if (this.params.getL() > 0) {
				dhP.addComponent(new ASN1Integer(this.params.getL()));
			}					
			
				// Create OID for DH Key Agreement
			AlgorithmIdentifier privateKeyAlgId =
				new AlgorithmIdentifier (OIDs.dhKeyAgreement, dhP);
			
				// Add the OID to the Sequence
			PrivateKeyInfo.addComponent (privateKeyAlgId);
			
			// The inner octet string is the bare INTEGER form of x from toASN1Object.
			PrivateKeyInfo.addComponent (new ASN1OctetString(DERCoder.encode(this)));
			
				// Done! Return the encoded bytes
			return (DERCoder.encode(PrivateKeyInfo));
		} catch (Exception e) {
			System.out.println (e.getMessage());
			// Any encoding failure yields null rather than an exception.
			return (null);
		}
	}

	/**
	 * Returns the name of the encoding format of the DH private key
	 * @return the name of the encoding format of the DH private key
	 */
	public String getFormat() {
		return ("ASN.1");
	}

	/**
	 * Returns the DH parameters
	 * @return the DH specs of the private key
	 */
	public DHParameterSpec getParams() {
		return this.params;
	}

	/**
	 * Returns the value of the private key as a regular big interger.
	 * @return the value of this DH private key as a {@link BigInteger}
	 */
	public BigInteger getX() {
		try {
			return(mpa_num.convertToBigInteger(this.x));
		} catch (Exception e) {
			e.printStackTrace ();
			System.out.println (e.getMessage());
			return (null);
		}
	}

	/**
	 * Returns the key value in the form of an mpa_num object
	 * @return the value of the key as an {@link mpa_num}
	 */
	public mpa_num getXMPA() {
		return this.x;
	}

	/**
	 * Sets the DH specifications (parameters)
	 * @param params the specifications of the DH private key
	 */
	public void setParams(DHParameterSpec params) {
		this.params = params;
	}

	/**
	 * To ASN1Object method
	 * @return the value of the private key as an ASN1Object
	 */
	public ASN1Object toASN1Object() throws ASN1Exception {
			// Only x is written; params are carried by getEncoded's outer structure.
			return new ASN1Integer(this.x);
	}
}
