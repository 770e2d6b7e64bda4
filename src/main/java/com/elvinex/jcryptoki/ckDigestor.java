package com.elvinex.jcryptoki;

import java.io.Serializable;

/**
 * Digestor bound to a session.
 *
 */
public class ckDigestor implements Serializable
{
	private ckSession m_session;

	public ckDigestor( ckSession session )
	{
		m_session = session;
	}
}
