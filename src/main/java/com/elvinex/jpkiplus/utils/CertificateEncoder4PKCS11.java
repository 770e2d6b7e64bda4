package com.elvinex.jpkiplus.utils;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jpkiplus.x509.Name;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

/** Support class to generate parts of a certificate */
public class CertificateEncoder4PKCS11 {
	/**
	 * Stored without checks; a null certificate makes every getter fail. getIssuerDN wraps that in
	 * CoderException, the other getters let the NullPointerException escape.
	 */
	X509Certificate certificate = null;

	/** Constructor */
	public CertificateEncoder4PKCS11(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Retrieves the ID for an X509Certificate
	 * 
	 * @return the ID of the X509Certificate
	 */
	public byte[] getIDForCertificate() throws CoderException {
		try {
			Key publicKey = certificate.getPublicKey();
			// The ID is the 20-byte SHA-1 of the public key's encoded form, so certificates with
			// the same public key get the same ID.
			return MessageDigest.getInstance("SHA1").digest(publicKey.getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new CoderException("Failed to encode Certificate ID");
		}
	}

	/**
	 * Retrieves the Issuer DN for an X509Certificate
	 * 
	 * @return DER encoded DistinguishedName
	 */
	public byte[] getIssuerDN() throws CoderException {
		try {
			Name issuerName = new Name(certificate.getIssuerDN());
			return DERCoder.encode(issuerName);
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		} catch (Exception e) {
			throw new CoderException(e);
		}
	}

	/**
	 * Retrieves the Serial Number for an X509Certificate
	 * 
	 * @return DER encoded ASN1Integer containing the serial number
	 */
	public byte[] getSerialNumber() throws CoderException {
		try {
			BigInteger serialNumber = certificate.getSerialNumber();
			// The serial is returned as a complete DER INTEGER, tag and length included.
			return DERCoder.encode(new ASN1Integer(serialNumber));
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}
	
	/**
	 * Retrieves the Subject DN for an X509Certificate
	 * 
	 * @return DER encoded DistinguishedName
	 */
	public byte[] getSubjectDN() throws CoderException {
		try {
			Name subjectName = new Name(certificate.getSubjectDN());
			return DERCoder.encode(subjectName);		
		} catch (ASN1Exception e) {
			throw new CoderException(e);
		}
	}
}
