/*
 * Generates DES secret keys on a PKCS#11 token through the provider registered as JCRYPTO_PKCS11,
 * and returns each one as a PKCS11_SecretKeySpec that wraps the token object. The constructor
 * takes the provider's current session and caches its native session. engineInit either adjusts
 * the shared attribute template or replaces it with one from a PKCS11_DES_KeyGenerationSpec, and
 * engineGenerateKey passes that template to the token's key generator. One template object serves
 * every key an instance produces, so changes made by init or by generation carry over to later
 * calls.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.ckKeyGenerator;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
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

public class JCRYPTO_PKCS11_DES_KeyGenerator extends KeyGeneratorSpi
{
	private pkcs11Session		session 	= null;
	private ckSession			nativeSession = null;
	/**
	 * The attribute template sent to the token on each generation. configureTemplate and
	 * engineGenerateKey change it in place, and the spec-taking engineInit replaces it.
	 */
	private ckDESKeyTemplate	template = null;

	public JCRYPTO_PKCS11_DES_KeyGenerator()
		throws InstantiationException
	{
		template = new ckDESKeyTemplate(true);
		try
		{
			// If no provider is installed under this name, getProvider yields null and the call
			// throws NullPointerException. The catch below turns that into InstantiationException,
			// as it does any other session failure.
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

			// These token checks write the sensitive flag into the shared template. The value
			// stays set for later generations and can override what engineInit configured.
			if (session.getckToken().isLuna())
				template.addSensitive(true);
			
			if (session.getckToken().isDataKey())
				template.addSensitive(false);
						
			// DES key generation mechanism
			mechanism 	= new ckMechanism(288, null);
			generator		= nativeSession.getKeyGenerator();
			key				= (ckDESKey)generator.generate(mechanism, template);

			return new PKCS11_SecretKeySpec(key);
		}
		catch (ckException cke)
		{
			// A token error surfaces as an unchecked ProviderException.
			throw new ProviderException("Unable to generate a DES key on the PKCS#11 token", cke);
		}
		catch (PKCS11Exception pe)
		{
			throw new ProviderException("Unable to generate a DES key on the PKCS#11 token", pe);
		}
	}

	/** Sets up the default template; the key size is ignored */
	public void engineInit(int keysize, SecureRandom random)
	{
		// Neither argument is used; only the template flags change.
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
			// Only a PKCS11_DES_KeyGenerationSpec is accepted. Any other spec type fails the cast
			// and is reported as InvalidAlgorithmParameterException, and the previous template
			// stays in place.
			template =  (ckDESKeyTemplate)((PKCS11_DES_KeyGenerationSpec)params).getTemplate();
		}
		catch (ClassCastException cce)
		{
			throw new InvalidAlgorithmParameterException(cce.getMessage());
		}
	}

	/**
	 * Requests a private, non-sensitive, extractable key usable for encryption and decryption, and
	 * removes any key type and class attributes from the template.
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
