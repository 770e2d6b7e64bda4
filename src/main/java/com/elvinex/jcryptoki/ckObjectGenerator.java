package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckDSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckDSAPublicKey;
import com.elvinex.jcryptoki.Objects.ckData;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckRSAPublicKey;
import com.elvinex.jcryptoki.Objects.ckX509Cert;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;

import java.io.Serializable;

/**
 * Generator for ckObject.
 *
 */
public class ckObjectGenerator implements Serializable
{
	private ckSession m_session;
	private NativeCryptoki m_ck;
	
	public ckObjectGenerator( ckSession session )
	{
		m_session = session;
		m_ck = m_session.getNativeCryptoki();
	}
	
	/**
	 * Create an object matching the input template.
	 * @param template Object template
	 * @return A ckObject instance
	 * @throws ckException Exception
	 */
	public ckObject create( ckObjectTemplate template )
		throws ckException
	{
		// The object exists on the token before instantiateObject runs, so a template that
		// instantiateObject cannot map still leaves the object created.
		int objHandle = m_ck.CreateObject( m_session, template );
		return instantiateObject(template, objHandle);
	}
	
	/**
	 * Instantiate a new instance of a ckObject.
	 * @param template The filled in template
	 * @param objHandle Object handle
	 * @return A ckObject
	 * @throws ckException Exception
	 */
	public ckObject instantiateObject(
		ckObjectTemplate template,
		int objHandle )
		throws ckException
	{
		// attribute 128 is the certificate type, attribute 256 the key type
		switch( template.getClassType() ) {
			case 0: // data
				return new ckData( m_session, objHandle );
			case 1: // certificate
				switch( template.getTemplate().getInteger(128) ) {
					case 0: // X.509
						return new ckX509Cert( m_session, objHandle );
					default:
						// Unlike the other branches, this exception is built without code 99.
						throw new ckException("Unable to instantiate" +
							" a certificate.");
				}
			case 2: // public key
				switch( template.getTemplate().getInteger(256) ) {
					case 0: // RSA
						return new ckRSAPublicKey(m_session, objHandle);
					case 1: // DSA
						return new ckDSAPublicKey(m_session, objHandle);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a public key.");
				}
			case 3: // private key
				switch( template.getTemplate().getInteger(256) ) {
					case 0: // RSA
						return new ckRSAPrivateKey(m_session, objHandle);
					case 1: // DSA
						return new ckDSAPrivateKey(m_session, objHandle);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a private key.");
				}
			case 4: // secret key
				// Only key types 19 to 21 are wrapped here (as ckDESKey).
				// ckKeyGenerator.instantiateKey accepts more secret-key types.
				int keyType = template.getTemplate().getInteger(256);
				switch( keyType ) {
					case 19:
					case 20: 
					case 21: return new ckDESKey(m_session, objHandle,	keyType);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a secret key.");
				}
		}
		throw new ckException(99, "Unable to create a key of current class.");
	}
}
