package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jcryptoki.ckTokenMechanisms;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Key factory SPI for RSA against the provider's current PKCS#11 session. Only translation of CRT
 * private keys touches the token.
 */
public class PKCS11RSAKeyFactory extends KeyFactorySpi
{
	private JCRYPTO_PKCS11			provider		  	= null;
	private pkcs11Session			session				= null;
	private ckSession				nativeSession		= null;
	// RSA PKCS key pair generation mechanism
	private static ckMechanism		mechanism 			= new ckMechanism(0, null);
	private ckTokenMechanisms		mechanisms 			= null;

	/**
	 * A failed reconnect becomes InstantiationException carrying the same message.
	 */
	public PKCS11RSAKeyFactory()
		throws InstantiationException
	{
		provider = ((JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11"));
		session = provider.getCurrentSession();
		try
		{
			if (session.isReconnectRequired())
				session.reconnect();
		}
		catch (PKCS11Exception pe)
		{
			InstantiationException ie = new InstantiationException(pe.getMessage());
			throw ie;
		}
		nativeSession = session.getckSession();
	}
	
	/**
	 * Always returns null whatever the spec.
	 */
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		return null;
	}

	/**
	 * Always returns null whatever the spec.
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		return null;
	}
	
	/**
	 * Always returns null whatever the key or spec class.
	 */
	protected KeySpec engineGetKeySpec(Key key, Class keySpec)
		throws InvalidKeySpecException
	{
		return null;
	}
	
	/**
	 * A CRT private key is written to the token as a new object, and a reference to that object is
	 * returned. Keys of any other type are refused.
	 */
	protected Key engineTranslateKey(Key key)
		throws InvalidKeyException
	{
		try
		{
			if (key instanceof RSAPrivateCrtKey)
			{
				RSAPrivateCrtKey		crtKey = (RSAPrivateCrtKey)key;
				ckRSAPrivateKeyTemplate template = new ckRSAPrivateKeyTemplate(true);
				// toByteArray gives two's-complement bytes, so a value whose top bit is set gets a
				// leading zero byte.
				template.addCoefficient(crtKey.getCrtCoefficient().toByteArray());
				template.addModulus(crtKey.getModulus().toByteArray());
				template.addExponent1(crtKey.getPrimeExponentP().toByteArray());
				template.addExponent2(crtKey.getPrimeExponentQ().toByteArray());
				template.addPrime1(crtKey.getPrimeP().toByteArray());
				template.addPrime2(crtKey.getPrimeQ().toByteArray());
				template.addPublicExponent(crtKey.getPublicExponent().toByteArray());
				template.addPrivateExponent(crtKey.getPrivateExponent().toByteArray());
				template.addSign(true);
				// Every translated key gets this same fixed label. Its ID is the SHA-1 digest of its
				// encoded public key, as for a generated key pair, so each key has its own.
				template.addLabel("A Label");
				template.addID(MessageDigest.getInstance("SHA1").digest(new PKCS11_RSA_PublicKeyHolder(
					crtKey.getModulus(), crtKey.getPublicExponent()).getEncoded()));
				return PKCS11_RSA_PrivateKeyHolder.generateKeyReference(
					(ckRSAPrivateKey)nativeSession.getKeyGenerator().create(template), template);
			}
		}
		catch (ckException cke)
		{
			// A token failure is reported to the caller as an invalid key.
			InvalidKeyException ike = new InvalidKeyException(cke.getMessage());
			ike.initCause(cke);
			throw ike;
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new InvalidKeyException(nsae.getMessage(), nsae);
		}
		throw new InvalidKeyException("Only RSA CRT private keys can be translated");
	}
}
