package com.elvinex.pkcs11.provider;

import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Templates.ckCertificateTemplate;
import com.elvinex.jcryptoki.Templates.ckX509CertificateTemplate;

public class PKCS11X509Certificate 
{

	ckX509CertificateTemplate template = null;

	String label = null;
	byte[] id = null;
	byte[] subject = null;
	byte[] issuer = null;
	byte[] serialNumber = null;
	byte[] encodedCertificate = null;

	/**
	 * Constructs a new PKCS11X509Certificate Object from the
	 * given ckCertificateTemplate. Assumes that the ckCertificateTemplate
	 * contains an ckX509CertificateTemplate. 
	 * @param template - ckCertificateTemplate containing certificate information
	 */

	public PKCS11X509Certificate(ckCertificateTemplate template) {
		// Only an X509 template is accepted. A null or other template fails instanceof and raises
		// ClassCastException before any field is read.
		if (template instanceof ckX509CertificateTemplate) {
			this.template = (ckX509CertificateTemplate)template;
		} else {
			throw new ClassCastException("ckTemplate does not contain certificate information");
		}

		// The getters return these references directly, so callers share the arrays rather than
		// getting copies.
		encodedCertificate = this.template.getValue();
		issuer = this.template.getIssuer();
		subject = this.template.getSubject();
		serialNumber = this.template.getSerialNumber();
		id = this.template.getID();
		label = this.template.getLabel();
	}

	/** 
	 * Returns the encoded certificate
	 * @return encoded certificate
	 */

	public byte[] getEncoded() {
		return encodedCertificate;
	}

	/** 
	 * Returns the certificate id
	 * @return certificate id
	 */

	public byte[] getID() {
		return id;
	}

	/** 
	 * Returns the certificate issuer
	 * @return certificate issuer
	 */

	public byte[] getIssuer() {
		return issuer;
	}

	/** 
	 * Returns the certificate label
	 * @return certificate label
	 */

	public String getLabel() {
		return label;
	}
	/** 
	 * Returns the certificate serialNumber
	 * @return certificate serialNumber
	 */

	public byte[] getSerialNumber() {
		return serialNumber;
	}

	/** 
	 * Returns the certificate subject
	 * @return certificate subject
	 */

	public byte[] getSubject() {
		return subject;
	}

	/**
	 * Converts this certificate to a String
	 * @return String
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("[X509 Certificate \n");
		// A null label is appended as "null".
		b.append("Label     = ").append(label).append("\n");
		b.append("ID        = ").append(Utils.toByteString(id)).append("\n");
		b.append("Subject   = ").append(Utils.toByteString(subject)).append("\n");
		b.append("Issuer    = ").append(Utils.toByteString(issuer)).append("\n");
		b.append("Serial    = ").append(Utils.toByteString(serialNumber)).append("\n");
		b.append("CertBytes = ").append(Utils.toByteString(encodedCertificate)).append("]");

		return b.toString();
	}

}
