package com.elvinex.jcryptoki;

import java.io.Serializable;

/**
 * Digestor bound to a session.
 *
 */
public class ckDigestor implements Serializable
{
	public ckDigestor( ckSession session )
	{
	}
}
