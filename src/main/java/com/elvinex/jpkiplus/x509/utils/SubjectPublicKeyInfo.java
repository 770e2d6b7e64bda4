/*
 * Ties a java.security PublicKey to its AlgorithmIdentifier and raw key bits for the X.509
 * SubjectPublicKeyInfo SEQUENCE. Built from a key, it picks the OID from the key's algorithm name
 * and encodes the domain parameters as NULL for RSA, or as a SEQUENCE of INTEGERs for DSA and both
 * Diffie-Hellman kinds. Built from ASN.1, it keeps the bit string contents and rebuilds a
 * PublicKey with a KeyFactory chosen by OID. toASN1Object prefers the key's own encoding and
 * otherwise assembles one from the algorithm identifier and the key bytes. Three static Class
 * fields are filled lazily through classForName.
 */
package com.elvinex.jpkiplus.x509.utils;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.provider.interfaces.X942DHKey;
import com.elvinex.jcrypto.provider.interfaces.X942DHPublicKey;
import com.elvinex.jcrypto.provider.spec.GOSTR3410ELPublicKeySpec;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;
import com.elvinex.jcrypto.provider.spec.X942DHPublicKeySpec;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

public class SubjectPublicKeyInfo implements ASN1Interface {
	protected PublicKey subjectPublicKey = null;

	protected AlgorithmIdentifier algorithmIdentifier = null;

	// Raw subject public key bits as decoded from the ASN.1 structure
	protected byte[] publicKeyBytes = null;

	public SubjectPublicKeyInfo(ASN1Object obj) throws ASN1Exception {
		this.fromASN1Object(obj);
	}

	public SubjectPublicKeyInfo(PublicKey key) throws JCRYPTOException {
		this(key, oidForKey(key));
	}

	/**
	 * The key's algorithm name, not algAndOid, decides the parameter layout; algAndOid only
	 * becomes the identifier's OID. publicKeyBytes stays null here, so byte access goes through
	 * the key's encoding.
	 */
	public SubjectPublicKeyInfo(PublicKey key, ASN1ObjectIdentifier algAndOid)
			throws JCRYPTOException {
		subjectPublicKey = key;
		String keyType = key.getAlgorithm();
		if (keyType.equals("RSA")) {
			algorithmIdentifier = new AlgorithmIdentifier(algAndOid,
					new ASN1Null());
		} else if (keyType.equals("DSA")) {
			// DSA parameters are written in the order p, q, g.
			DSAParams params = ((DSAKey) key).getParams();
			ASN1Sequence dsaSparams = new ASN1Sequence();
			dsaSparams.addComponent(new ASN1Integer(params.getP()));
			dsaSparams.addComponent(new ASN1Integer(params.getQ()));
			dsaSparams.addComponent(new ASN1Integer(params.getG()));
			algorithmIdentifier = new AlgorithmIdentifier(algAndOid,
					dsaSparams);
		} else if (keyType.equals("DH")) {
			DHParameterSpec spec = ((DHKey) key).getParams();
			if (spec == null) {
				throw new JCRYPTOException("Unknown DH parameters");
			}
			if ((spec.getP() == null) || (spec.getG() == null)) {
				throw new JCRYPTOException("Incomplete DH parameters");
			}
			ASN1Sequence dhSparams = new ASN1Sequence();
			dhSparams.addComponent(new ASN1Integer(spec.getP()));
			dhSparams.addComponent(new ASN1Integer(spec.getG()));
			// The private-value length is written only when it is positive. For example, L = 0
			// gives SEQUENCE {p, g}, and L = 160 gives SEQUENCE {p, g, 160}.
			if (spec.getL() > 0) {
				dhSparams.addComponent(new ASN1Integer(spec.getL()));
			}
			algorithmIdentifier = new AlgorithmIdentifier(algAndOid,
					dhSparams);
		} else if (keyType.equals("X942DH")) {
			X942DHParameterSpec spec = ((X942DHKey) key).getX942Params();
			if (spec == null) {
				throw new JCRYPTOException("Unknown X.942 DH parameters");
			}
			if ((spec.getP() == null) || (spec.getG() == null)
					|| (spec.getQ() == null)) {
				throw new JCRYPTOException("Incomplete X.942 DH parameters");
			}
			// X.942 parameters are written as p, g, q, which differs from the DSA order, with j
			// appended only when present.
			ASN1Sequence dhSparams = new ASN1Sequence();
			dhSparams.addComponent(new ASN1Integer(spec.getP()));
			dhSparams.addComponent(new ASN1Integer(spec.getG()));
			dhSparams.addComponent(new ASN1Integer(spec.getQ()));
			if (spec.getJ() != null) {
				dhSparams.addComponent(new ASN1Integer(spec.getJ()));
			}
			algorithmIdentifier = new AlgorithmIdentifier(algAndOid,
					dhSparams);
		} else {
			throw new JCRYPTOException("Unknown subject public key algorithm: "
					+ keyType);
		}
	}

	/**
	 * Takes the identifier as given, with no check that it matches the key.
	 */
	public SubjectPublicKeyInfo(PublicKey key, AlgorithmIdentifier ai)
			throws JCRYPTOException {
		subjectPublicKey = key;
		algorithmIdentifier = ai;
	}

	/**
	 * Input must be a SEQUENCE of an AlgorithmIdentifier and a BIT STRING. Both fields are
	 * assigned before the key is rebuilt, so they stay updated even if rebuilding fails.
	 */
	public void fromASN1Object(ASN1Object obj) throws ASN1Exception {
		ASN1Object temp = null;
		ASN1Sequence subjectPublicKeyInfo = (ASN1Sequence) obj;
		algorithmIdentifier = new AlgorithmIdentifier(subjectPublicKeyInfo
				.getComponent(0));
		ASN1BitString subjectPublicKeyBytes = (ASN1BitString) subjectPublicKeyInfo
				.getComponent(1);
		publicKeyBytes = subjectPublicKeyBytes.getValue();

		try {
			temp = algorithmIdentifier.getAlgorithm();
			if (temp.equals(OIDs.rsaEncryption) || temp.equals(OIDs.rsa)) {
				KeyFactory factory = KeyFactory.getInstance("RSA");
				// The whole structure is re-encoded and handed to the provider as an X.509 key
				// spec.
				X509EncodedKeySpec keyTemplate = new X509EncodedKeySpec(DERCoder
						.encode(subjectPublicKeyInfo));
				this.subjectPublicKey = factory.generatePublic(keyTemplate);
			} else if (temp.equals(OIDs.dsa) || temp.equals(OIDs.dsaANSI)) {
				KeyFactory factory = KeyFactory.getInstance("DSA");
				X509EncodedKeySpec keyTemplate = new X509EncodedKeySpec(DERCoder
						.encode(subjectPublicKeyInfo));
				this.subjectPublicKey = factory.generatePublic(keyTemplate);
				// After the first parse, the key is rebuilt from y together with p, q and g
				// decoded from the identifier's parameters, so the final key carries those domain
				// parameters.
				byte[] parms = DERCoder.encode(algorithmIdentifier
						.getParameters());
				AlgorithmParameters params = AlgorithmParameters
						.getInstance("DSA");
				params.init(parms);

				DSAParameterSpec spec = (DSAParameterSpec) params
						.getParameterSpec(dsaParameterSpecClass != null ? dsaParameterSpecClass
								: (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));
				subjectPublicKey = factory
						.generatePublic(new DSAPublicKeySpec(
								((DSAPublicKey) this.subjectPublicKey).getY(),
								spec.getP(), spec.getQ(), spec.getG()));
			} else if (temp.equals(OIDs.dhKeyAgreement)) {
				KeyFactory factory = KeyFactory.getInstance("DH");
				X509EncodedKeySpec keyTemplate = new X509EncodedKeySpec(DERCoder
						.encode(subjectPublicKeyInfo));
				this.subjectPublicKey = factory.generatePublic(keyTemplate);

				byte[] parms = DERCoder.encode(algorithmIdentifier
						.getParameters());
				AlgorithmParameters params = AlgorithmParameters.getInstance("DH");
				params.init(parms);
				DHParameterSpec spec = (DHParameterSpec) params.getParameterSpec(
						(dhParameterSpecClass != null) ? dhParameterSpecClass : (dhParameterSpecClass =
			                        classForName("javax.crypto.spec.DHParameterSpec")));
				// Only y, p and g are passed on, so any private-value length in the parameters is
				// not carried into the key.
				subjectPublicKey = factory.generatePublic(new DHPublicKeySpec(
						((DHPublicKey) this.subjectPublicKey).getY(), spec.getP(),
						spec.getG()));
			} else if (temp.equals(OIDs.dhPublicNumber)) {
				KeyFactory factory = KeyFactory.getInstance("X942DH");
				X509EncodedKeySpec keyTemplate = new X509EncodedKeySpec(DERCoder
						.encode(subjectPublicKeyInfo));
				this.subjectPublicKey = factory.generatePublic(keyTemplate);

				byte[] parms = DERCoder.encode(algorithmIdentifier
						.getParameters());
				AlgorithmParameters params = AlgorithmParameters.getInstance("X942DH");
				params.init(parms);
				X942DHParameterSpec spec = (X942DHParameterSpec) params
						.getParameterSpec((x942DHParameterSpecClass != null) ? x942DHParameterSpecClass : (x942DHParameterSpecClass = 
	                    				classForName("com.elvinex.jcrypto.provider.spec.X942DHParameterSpec")));
				// The X.942 key is rebuilt from y plus p, q, g and j taken from the decoded
				// parameters, with j passed through even when it is null.
				subjectPublicKey = factory
						.generatePublic(new X942DHPublicKeySpec(
								((X942DHPublicKey) this.subjectPublicKey).getY(),
								spec.getP(), spec.getQ(), spec.getG(), spec
										.getJ()));
			} else if (temp.equals(OIDs.ecdsa)) {
				// ECDSA keys are not rebuilt. The key stays null while the identifier and raw bits
				// remain set, and toASN1Object then falls back to those two.
				this.subjectPublicKey = null;
			} else if (temp.equals(OIDs.cryptoPro_GOST_R3410EL)) {
				// The GOST key is built from the raw bit string contents, using a KeyFactory
				// looked up by the OID's string form.
				GOSTR3410ELPublicKeySpec keyTemplate = new GOSTR3410ELPublicKeySpec(publicKeyBytes);
				this.subjectPublicKey = KeyFactory.getInstance(temp.toString()).generatePublic(keyTemplate);
			} else{
				throw new ASN1Exception("SubjectPublicKeyInfo::fromASN1Object - do not understand the oid "+temp);
			}
		} catch (ASN1Exception ex) {
			throw ex;
		} catch (Exception ex2) {
			// ASN1Exceptions, including the unknown-OID one, pass through unchanged, while any
			// other provider failure is wrapped with its cause kept.
			throw new ASN1Exception("SubjectPublicKeyInfo::fromASN1Object", ex2);
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, which is unchecked, so the lazy cache
	 * assignments in fromASN1Object need no extra handling.
	 */
	static Class classForName(String clname) {
		try {
			return Class.forName(clname);
		} catch (ClassNotFoundException cneName) {
			throw new NoClassDefFoundError(cneName.getMessage());
		}
	}
	/**
	 * These caches stay null until the matching branch of fromASN1Object first runs, then hold the
	 * looked-up parameter-spec class.
	 */
	static Class dsaParameterSpecClass;
	static Class dhParameterSpecClass;
	static Class x942DHParameterSpecClass;
	
	
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return this.algorithmIdentifier;
	}

	public String getAlgorithmIdentifierString() {
		return this.algorithmIdentifier.getAlgorithm().getDescription();

	}

	/**
	 * @throws JCRYPTOException
	 * @parm key PublicKey for which to find an OID
	 */

	private static ASN1ObjectIdentifier oidForKey(PublicKey key)
			throws JCRYPTOException {
		// Maps the key's algorithm name to a default OID: "DH" maps to dhKeyAgreement and "X942DH"
		// to dhPublicNumber, matching the decoding branches in fromASN1Object.
		String keyType = key.getAlgorithm();
		if (keyType.equals("RSA")) {
			return OIDs.rsaEncryption;
		} else if (keyType.equals("DSA")) {
			return OIDs.dsa;
		} else if (keyType.equals("DH")) {
			return OIDs.dhKeyAgreement;
		} else if (keyType.equals("X942DH")) {
			return OIDs.dhPublicNumber;
		} else {
			throw new JCRYPTOException("Unknown subject public key algorithm: "
					+ keyType);
		}

	}

	public PublicKey getSubjectPublicKey() {
		return this.subjectPublicKey;
	}

	// Decoded raw key bits if present, otherwise the encoded public key
	public byte[] getSubjectPublicKeyByte() {
		// Returns the stored array itself, not a copy, and falls back to whatever the key's
		// getEncoded returns when no bits were decoded.
		if (publicKeyBytes != null) {
			return publicKeyBytes;
		} else {
			return subjectPublicKey.getEncoded();
		}
	}

	public ASN1Object toASN1Object() throws ASN1Exception {
		try {
			// Uses the key's own encoding when it parses as a SEQUENCE of a SEQUENCE and a BIT
			// STRING. Any exception here, such as a null key after an ECDSA decode, falls through
			// to the manual build.
			ASN1Object returnValue = DERCoder
					.decode(subjectPublicKey.getEncoded());
			if ((returnValue.getComponent(0) instanceof ASN1Sequence)
					&& (returnValue.getComponent(1) instanceof ASN1BitString)) {
				return returnValue;
			}
		} catch (Exception ignored) {
		}

		ASN1Sequence subjectPublicKeyInfo = new ASN1Sequence();
		subjectPublicKeyInfo.addComponent(algorithmIdentifier);
		// The key bytes go into a BIT STRING with zero unused bits.
		subjectPublicKeyInfo.addComponent(new ASN1BitString(
				getSubjectPublicKeyByte(), /* iUnusedBits */0));

		return subjectPublicKeyInfo;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		ASN1ObjectIdentifier keyType = algorithmIdentifier.getAlgorithm();
		buff.append("Key type: ").append(keyType.getDescription()).append("\n");
		// Key size is the bit length of the RSA modulus, or of p for DSA and both DH kinds,
		// written directly before "bits"; a 2048-bit modulus gives "Key size: 2048bits". GOST
		// reports a fixed "512 bits".
		String keySize = null;
		if (keyType.equals(OIDs.rsaEncryption) || keyType.equals(OIDs.rsa)) {
			keySize = new StringBuffer().append(
					((RSAPublicKey) getSubjectPublicKey()).getModulus()
							.bitLength()).append("bits").toString();
		} else if (keyType.equals(OIDs.dsa) || keyType.equals(OIDs.dsaANSI)) {
			keySize = new StringBuffer().append(
					((DSAKey) getSubjectPublicKey()).getParams().getP()
							.bitLength()).append("bits").toString();
		} else if (keyType.equals(OIDs.dhKeyAgreement)) {
			keySize = new StringBuffer().append(
					((DHKey) getSubjectPublicKey()).getParams().getP().bitLength()).append("bits").toString();
		} else if (keyType.equals(OIDs.dhPublicNumber)) {
			keySize = new StringBuffer().append(
					((X942DHParameterSpec)((X942DHKey)getSubjectPublicKey()).getParams()).getP().bitLength()).append("bits").toString();
		} else if (keyType.equals(OIDs.cryptoPro_GOST_R3410EL)) {
			keySize = "512 bits";
		} else {
			// ECDSA, whose key is never rebuilt, and every other OID without a branch above end up
			// here.
			keySize = "Unknown";
		}
		buff.append("Key size: ").append(keySize).append("\n");
		return buff.toString();
	}
}
