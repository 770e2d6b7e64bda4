package com.elvinex.jcryptoki.Objects;

import com.elvinex.jcryptoki.ckSession;

import java.io.Serializable;

/**
 * Certificate object reached through an existing token handle.
 */
public class ckX509Cert extends ckCertificate implements Serializable
{

	// Constructor used with an existing object handle;
	// certificate type 0 is CKC_X_509
	// 
	public ckX509Cert(ckSession p_Session, int p_iHandle) 
	{ 
		super(p_Session, p_iHandle, 0); 
	}
}
