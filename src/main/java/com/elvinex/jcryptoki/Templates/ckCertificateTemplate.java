package com.elvinex.jcryptoki.Templates;

import java.io.Serializable;

/**
 * Class ckCertificateTemplate. This class contains common certificate attributes.
 */
public class ckCertificateTemplate extends ckStorageTemplate implements Serializable
{
	/**
	 * The CKA_CERTIFICATE_TYPE attribute indicates what type of certificate an
	 * 	object is.<br>
	 * This function adds an attribute of type CKA_CERTIFICATE_TYPE with given
	 * 	value
	 */
	public void addCertificateType(int certificateType)
	{ m_template.add(CKA_CERTIFICATE_TYPE,certificateType); }

	/** 
	 * The CKA_CERTIFICATE_TYPE attribute indicates what type of certificate an
	 * 	object is.<br>
	 * This function returns the attribute of type CKA_CERTIFICATE_TYPE assoc.
	 * 	with this object.
	 */
	public int getCertificateType()
	{
		// Read as an integer, matching the int addCertificateType stores. No constructor here adds
		// a default certificate type, so it is present only after addCertificateType.
		return m_template.getInteger(CKA_CERTIFICATE_TYPE);
	}
	
	/**
	 * The CKA_CERTIFICATE_TYPE attribute indicates what type of certificate an
	 * 	object is.<br>
	 * This function removes the attribute of type CKA_CERTIFICATE_TYPE
	 */
	public void removeCertificateType()
	{
		m_template.remove(CKA_CERTIFICATE_TYPE);
	}
}
