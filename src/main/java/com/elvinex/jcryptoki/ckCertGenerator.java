package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckCertificate;
import com.elvinex.jcryptoki.Objects.ckX509Cert;
import com.elvinex.jcryptoki.Templates.ckX509CertificateTemplate;

import java.io.Serializable;

/**
 * Generator for ckCertificate.
 *
 */
public class ckCertGenerator implements Serializable
{
	private ckSession m_session;
	private NativeCryptoki m_ck;

	public ckCertGenerator( ckSession session )
	{
		m_session = session;
		// The NativeCryptoki is taken from the session once, at construction.
		m_ck = m_session.getNativeCryptoki();
	}

	/**
	 * Create an X.509 certificate object matching the input template.
	 * @param template Certificate template
	 * @return A ckCertificate instance
	 * @throws ckException Exception
	 */
	public ckCertificate create( ckX509CertificateTemplate template )
		throws ckException
	{
		int objHandle = m_ck.CreateObject( m_session, template );
		// Type 0 is the X.509 case, so this call never throws and the new object always gets a
		// ckX509Cert wrapper.
		return instantiateCertificate( 0, objHandle );
	}

	/**
	 * Instantiate a new instance of a ckCertificate.
	 * @param certType Certificate type (attribute 128)
	 * @param objHandle Object handle
	 * @return A ckCertificate
	 * @throws ckException If the certificate type is not X.509
	 */
	public ckCertificate instantiateCertificate( int certType, int objHandle )
		throws ckException
	{
		switch( certType ) {
			case 0: // X.509
				return new ckX509Cert( m_session, objHandle );
			default:
				// Any other type is refused before a wrapper is made, and getErrorCode() gives 99.
				throw new ckException(99, "Unable to instantiate" +
					" a certificate.");
		}
	}
}
