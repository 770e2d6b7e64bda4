/*
 * Generates triple-DES secret keys on a PKCS#11 token through the provider registered as
 * JCRYPTO_PKCS11. The constructor first runs an authentication and self-integrity check on this
 * class, then binds the provider's current session. engineInit shapes or replaces a shared
 * attribute template, and engineGenerateKey passes that template to the token's key generator.
 * Keys come back wrapped in PKCS11_SecretKeySpec. The one template object is reused and changed
 * across all generations of an instance.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.ckKeyGenerator;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.exception.PKCS11RuntimeException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.InvalidAlgorithmParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class JCRYPTO_PKCS11_TripleDES_KeyGenerator extends KeyGeneratorSpi
{
	private pkcs11Session		session 	= null;
	private ckSession			nativeSession = null;
	private ckDESKeyTemplate	template = null;

	public JCRYPTO_PKCS11_TripleDES_KeyGenerator()
		throws InstantiationException
	{
		// Runs before the try block, so anything it throws is not converted into the
		// InstantiationException below.
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());

		template = new ckDESKeyTemplate(true);
		try
		{
			// Any failure here is reported as InstantiationException. That includes the
			// NullPointerException raised when no provider is installed under this name.
			session = ((JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession();
			if (session.isReconnectRequired())
				session.reconnect();
			nativeSession = session.getckSession();
		}
		catch (Exception e)
		{
			InstantiationException ie = new InstantiationException("Unable to grab a PKCS#11 session from the PKCS#11 Provider");
			throw ie;
		}
	}

	/** Generates a new SecretKey Object */
	public SecretKey engineGenerateKey()
	{
		try
		{
			ckMechanism	mechanism 	= null;
			ckDESKey		key			= null;
			ckKeyGenerator	generator	= null;

			if (session.isReconnectRequired())
				session.reconnect();

			// Token-specific settings of the sensitive flag are written into the shared template.
			// They stay set for later keys and can override what engineInit configured.
			if (session.getckToken().isLuna())
				template.addSensitive(true);
			
			if (session.getckToken().isDataKey())
				template.addSensitive(false);
						
			// triple DES key generation mechanism
			mechanism = new ckMechanism(305, null);
			generator = nativeSession.getKeyGenerator();
			key = (ckDESKey)generator.generate(mechanism, template);

			return new PKCS11_SecretKeySpec(key, 3);		
		}
		catch (ckException cke)
		{
			// Token errors are rethrown as ProviderException, while session errors are rethrown as
			// PKCS11RuntimeException.
			throw new ProviderException(cke.getMessage(), cke);
		}
		catch (PKCS11Exception pe)
		{
			PKCS11RuntimeException rtex = new PKCS11RuntimeException(pe);
			throw rtex;
		}
	}

	/** Sets up the default template; the key size is ignored */
	public void engineInit(int keysize, SecureRandom random)
	{
		// Both arguments are ignored; only the template flags are set.
		configureTemplate();
	}

	public void engineInit(SecureRandom random)
	{
		configureTemplate();
	}

	public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		try
		{
			// Only a PKCS11_DES_KeyGenerationSpec is accepted. Another spec type fails the cast
			// and surfaces as InvalidAlgorithmParameterException, and the previous template is
			// kept.
			template =  (ckDESKeyTemplate)((PKCS11_DES_KeyGenerationSpec)params).getTemplate();
		}
		catch (ClassCastException cce)
		{
			throw new InvalidAlgorithmParameterException(cce.getMessage());
		}
	}

	/**
	 * Asks for a private, non-sensitive, extractable key usable for encryption and decryption, and
	 * removes the key type and class attributes from the template.
	 */
	private void configureTemplate()
	{
		template.addPrivate(true);
		template.addSensitive(false);
		template.addEncrypt(true);
		template.addDecrypt(true);
		template.addExtractable(true);
		template.removeKeyType();
		template.removeClass();
	}
}
