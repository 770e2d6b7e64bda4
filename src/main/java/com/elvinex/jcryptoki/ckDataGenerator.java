package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckData;
import com.elvinex.jcryptoki.Templates.ckDataTemplate;

import java.io.Serializable;

/**
 * Generator for ckData.
 *
 */
public class ckDataGenerator implements Serializable
{
	private ckSession m_session;
	private NativeCryptoki m_ck;

	public ckDataGenerator( ckSession session )
	{
		m_session = session;
		m_ck = m_session.getNativeCryptoki();
	}

	/**
	 * Create a data object matching the input template.
	 * @param template Data template
	 * @return A ckData instance
	 * @throws ckException Exception
	 */
	public ckData create( ckDataTemplate template )
		throws ckException
	{
		// The object is created on the token through the session before it is wrapped.
		int objHandle = m_ck.CreateObject( m_session, template );
		return instantiateDataObject( objHandle );
	}

	/**
	 * Instantiate a new instance of a ckData.
	 * @param objHandle Object handle
	 * @return A ckData
	 */
	public ckData instantiateDataObject( int objHandle )
	{
		// Nothing here checks that the handle names a data object, so any handle is wrapped as
		// given.
		return new ckData( m_session, objHandle );
	}
}
