package com.elvinex.pkcs11.util;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.SecureRandom;

/**
 * SureWare key pairs for key encipherment only cannot sign. Before such a key signs its own
 * certificate, createSignatureCopy gives it a copy that can.
 */
public class skp
{
	private skp()
	{
	}

	/**
	 * Copies the token key behind the holder into a session object of the given session, with
	 * CKA_SIGN set. The copy keeps the key's CKA_ID, so the signature engines find it; it goes away
	 * with the session. The SecureRandom is not used.
	 */
	public static ckRSAPrivateKey createSignatureCopy(pkcs11Session session, PKCS11_RSA_PrivateKeyHolder key, SecureRandom random)
		throws PKCS11Exception
	{
		// This asks for a session object (CKA_TOKEN false) with CKA_SIGN true. Other attributes
		// come from the key being copied.
		ckRSAPrivateKeyTemplate template = new ckRSAPrivateKeyTemplate(false);
		template.addToken(false);
		template.addSign(true);
		try
		{
			ckRSAPrivateKey ckKey = key.getCKKey();
			// The key is rebound to the given session before copying, so the copy lives in that
			// session. The holder's key stays bound to it afterwards.
			ckKey.setSession(session.getckSession());
			return (ckRSAPrivateKey) ckKey.copy(template);
		}
		catch (ckException ckE)
		{
			throw PKCS11Exception.getTypedException(ckE);
		}
	}
}
