/*
 * Generates RSA key pairs on a PKCS#11 token and returns them as a KeyPair. The public half is
 * rebuilt from the modulus and exponent read back from the token, and the private half is a
 * reference to the token object. Construction binds a session, either the provider's current one
 * or a given one, and fails if the token does not report the generation mechanism as supported.
 * initialize turns a key size or a PKCS11_RSA_KeyPairGenerationSpec into attributes collected on
 * the two field templates, which generateKeyPair then sends to the token. When no ID was supplied,
 * a SHA-1 ID is written to both token objects after generation.
 */
package com.elvinex.pkcs11.provider.keygen;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckKeyPair;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckKeyGenerator;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jcryptoki.ckTokenMechanisms;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.exception.PKCS11RuntimeException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import com.elvinex.pkcs11.util.PKCS11Attribute;
import com.elvinex.pkcs11.util.PKCS11RSAPrivateKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11RSAPublicKeyTemplate;
import com.elvinex.pkcs11.util.PKCS11Template;
import com.elvinex.pkcs11.util.PKCS11Utils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class JCRYPTO_PKCS11_RSA_KeyPairGenerator extends KeyPairGeneratorSpi
{
	private pkcs11Session			session				= null;
	private ckSession				nativeSession		= null;
	/**
	 * Attribute templates for the two halves, created fresh by setUp and filled by initialize.
	 * They are never reset, so attributes from several initialize calls accumulate.
	 */
	private ckRSAPrivateKeyTemplate	privateTemplate		= null;
	private ckRSAPublicKeyTemplate	publicTemplate		= null;
	// RSA PKCS key pair generation mechanism
	private static ckMechanism		mechanism 			= new ckMechanism(0, null);
	/**
	 * The mechanism list of the session's token, loaded by setUp and read by initialize(int,
	 * SecureRandom) to decide which key usages to enable.
	 */
	private ckTokenMechanisms		mechanisms 			= null;


	public JCRYPTO_PKCS11_RSA_KeyPairGenerator()
		throws InstantiationException
	{
		// Only a failed reconnect is turned into InstantiationException; failures in these lookups
		// propagate unchanged.
		session = ((JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession();
		try
		{
			if (session.isReconnectRequired())
				session.reconnect();
		}
		catch (PKCS11Exception ex)
		{
			InstantiationException ie = new InstantiationException("Failed to reconnect");
			throw ie;
		}
		setUp();
	}

	/**
	 * Uses the given session as it is, without the reconnect check that the no-argument
	 * constructor performs.
	 */
	public JCRYPTO_PKCS11_RSA_KeyPairGenerator(pkcs11Session session)
		throws InstantiationException
	{
		this.session = session;
		setUp();
	}

	public KeyPair generateKeyPair()
	{
		ckKeyPair					key					= null;
		ckKeyGenerator				generator			= null;
		ckRSAPublicKeyTemplate		pubTemplate			= null;
		ckRSAPrivateKeyTemplate		privTemplate		= null;
		
		try
		{
			if (session.isReconnectRequired())
				session.reconnect();
		}
		catch (PKCS11Exception ex)
		{
			PKCS11RuntimeException rtex = new PKCS11RuntimeException(ex);
			throw rtex;
		}
		// Fetched after the reconnect check, so the generator comes from the session in use now
		// rather than the one cached by setUp.
		nativeSession		= session.getckSession();
		generator			= nativeSession.getKeyGenerator();
		// These locals are the field templates themselves, not copies, until the ID step below may
		// replace them with fresh ones.
		privTemplate		= privateTemplate;
		pubTemplate		= publicTemplate;
		try
		{
			key = generator.generateKeyPair(mechanism, pubTemplate, privTemplate);
		}
		catch (ckException cke)
		{
			PKCS11RuntimeException rtex = new PKCS11RuntimeException("Call to C_GenerateKeyPair() failed",cke);
			throw rtex;
		}

		//
		//	Now we've created the crypto Object on the token, we need to get
		//	the modulus and the public exponent in order to create
		//	PKCS11RSAPublicKeyHolders and get the ID.
		//
		byte[]							modBA			= {};
		byte[]							exp				= {};
		// The empty arrays name the two attributes to read. getAttributes fills them with the
		// token's values, which are read back below.
		ckRSAPublicKeyTemplate			template		= new ckRSAPublicKeyTemplate(false);
		PKCS11_RSA_PublicKeyHolder		pubKey;

		template.addModulus(modBA);
		template.addPublicExponent(exp);

		// Binds the returned public key object to the current session before the attribute read
		// that follows.
		key.publicKey.setSession(nativeSession);
		try
		{
			key.publicKey.getAttributes(template);
		}
		catch (ckException cke)
		{
			throw new PKCS11RuntimeException("Call to C_GetAttributeValue() failed", cke);
		}

		modBA = template.getModulus();
		exp = template.getPublicExponent();
		try
		{
			if (modBA != null && exp != null)
			{
				// BigInteger(1, bytes) reads the big-endian bytes as an unsigned magnitude. So
				// bytes 0x01 0x00 0x01 give 65537, and a modulus whose top bit is set still comes
				// out positive.
				pubKey = new PKCS11_RSA_PublicKeyHolder(new BigInteger(1, modBA), new BigInteger(1, exp));
			}
			else
				throw new PKCS11RuntimeException("Returned value from C_GetAttributeValue() was null.");

			//	Check whether the private template already carries an ID
			byte[]		id 			= {};
			boolean		generateID 	= true;

			try
			{
				// A non-empty ID on the private template turns off ID generation. A null or empty
				// ID, or any exception while reading it, leaves generateID true.
				id = privTemplate.getID();
				pubTemplate.getID();
				if (id != null)
				{
					if (id.length > 0)
					{
						byte[] ID = id.clone();
						generateID = false;
					}
				}
			}
			catch (Exception ex)
			{
				/*
				 * Treated as no ID
				 */
			}

			//	No ID given, so use the SHA1 hash of the encoded public key
			if (generateID)
			{
				byte[] encoded = pubKey.getEncoded();
				// SHA-1 gives a 20-byte ID derived from the encoded public key, so the same key
				// material always yields the same ID.
				MessageDigest	digest 	= MessageDigest.getInstance("SHA1");
				digest.update(encoded);
				byte[]			idByte	= digest.digest();
				pubKey.setID(idByte);
				// The fresh templates carry only the ID, so the setAttributes calls below set
				// nothing else on the token objects. Putting the same ID on both halves ties them
				// together as a pair.
				privTemplate 		= new ckRSAPrivateKeyTemplate(false);
				pubTemplate		= new ckRSAPublicKeyTemplate(false);
				ckKeyTemplate	keyTemplate = (ckKeyTemplate)pubTemplate;
				ckObject		obj;
				obj = (ckObject) key.privateKey;
				obj.setSession(nativeSession);
				privTemplate.addID(idByte);
				keyTemplate.addID(idByte);
				try
				{
					//	So we can now set the ID for both the public and the private components
					obj.setAttributes(privTemplate);
					obj = (ckObject)key.publicKey;
					obj.setAttributes(keyTemplate);
					obj = null;
				}
				catch (ckException cke)
				{
					throw new PKCS11RuntimeException("Call to C_SetAttributeValue() failed", cke);
				}
			}
			// When an ID was generated, privTemplate is now the ID-only template rather than the
			// one used for generation, and that is what the key reference receives.
			PrivateKey privKey = PKCS11_RSA_PrivateKeyHolder.generateKeyReference((ckRSAPrivateKey) key.privateKey, privTemplate);			
			KeyPair retKey = new KeyPair(pubKey,privKey);
			return retKey;

		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new PKCS11RuntimeException("Failed to get Algorithm",nsae);
		}
		catch (Exception ex)
		{
			// Catches every other failure in the block, including the PKCS11RuntimeExceptions
			// thrown above, and wraps it again in a new PKCS11RuntimeException.
			throw new PKCS11RuntimeException("Failed to get Algorithm",ex);
		}
	}

	public void initialize(int keySize, SecureRandom rand)
	{
		PKCS11RSAPrivateKeyTemplate		privTemplate;
		PKCS11RSAPublicKeyTemplate		pubTemplate;
		PKCS11_RSA_KeyPairGenerationSpec	spec;

		// GenericProfile supplies the starting templates for the given key size, and the usage and
		// storage flags below are added on top of them.
		spec = new GenericProfile(keySize);
		ckMechanismInfo	mechInfo;

		//
		//	Enable the key usages that the RSA PKCS mechanism reports
		//	as supported by the token.
		//
		mechInfo = mechanisms.getMechanismByType(1);
		boolean		encrypt, decrypt, wrap, unwrap, derive, verify, sign;

		encrypt 	= mechInfo.flags().isFlag(0x00000100);
		decrypt 	= mechInfo.flags().isFlag(0x00000200);
		wrap 		= mechInfo.flags().isFlag(0x00020000);
		unwrap 	= mechInfo.flags().isFlag(0x00040000);
		derive 	= mechInfo.flags().isFlag(0x00080000);
		verify 	= mechInfo.flags().isFlag(0x00002000);
		sign 		= mechInfo.flags().isFlag(0x00000800);
		privTemplate		= spec.getPrivateTemplate();
		pubTemplate		= spec.getPublicTemplate();
		// Each usage the token reports for this mechanism enables the matching attribute. Verify,
		// wrap and encrypt go on the public template; decrypt, unwrap and sign go on the private
		// one.
		if (verify)
			pubTemplate.addVerify(true);
		if (wrap)
			pubTemplate.addWrap(true);
		if (encrypt)
			pubTemplate.addEncrypt(true);
			
		if (decrypt)
			privTemplate.addDecrypt(true);
		if (unwrap)
			privTemplate.addUnwrap(true);
		if (sign)
			privTemplate.addSign(true);

		// Both halves are token objects, and only the private half is marked private and
		// sensitive.
		pubTemplate.addPrivate(false);
		pubTemplate.addToken(true);
		
		privTemplate.addSensitive(true);
		privTemplate.addToken(true);
		privTemplate.addPrivate(true);
		try
		{
			// On a token reporting isDataKey, the modifiable attribute is removed from both
			// templates. A ckException from the token query is ignored and leaves them unchanged.
			if (session.getckToken().isDataKey())
			{
				privTemplate.removeModifiable();
				pubTemplate.removeModifiable();
			}
		}
		catch (ckException cke)
		{
			// suppressed
		}

		spec.setTemplates(pubTemplate, privTemplate);
		try
		{
			// Hands the finished spec to initialize(AlgorithmParameterSpec, SecureRandom), which
			// copies it into the field templates; its checked exception is rethrown unchecked.
			initialize(spec, null);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			RuntimeException rte = new PKCS11RuntimeException(e);
			throw rte;
		}
	}

	/**
	 * params must be a PKCS11_RSA_KeyPairGenerationSpec, and the random source is unused.
	 */
	public void initialize(AlgorithmParameterSpec params, SecureRandom rand)
		throws InvalidAlgorithmParameterException
	{
		PKCS11_RSA_KeyPairGenerationSpec	spec;
		PKCS11Template 						priv,pub;
		PKCS11Attribute						attr;

		// Each attribute present in the spec is copied into the matching field template, and an
		// absent one is skipped. Values set by earlier calls therefore stay wherever the spec has
		// none.
		spec = (PKCS11_RSA_KeyPairGenerationSpec)params;
		priv = spec.getPrivateTemplate();
		pub = spec.getPublicTemplate();
		// class
		attr = priv.getAttribute(0);
		if (attr != null)
			privateTemplate.addClass(PKCS11Utils.intValue(attr));
		// token
		attr  = priv.getAttribute(1);
		if (attr != null)
			privateTemplate.addToken(PKCS11Utils.booleanValue(attr));
		// private
		attr   = priv.getAttribute(2);
		if (attr != null)
			privateTemplate.addPrivate(PKCS11Utils.booleanValue(attr));
		// label
		attr    = priv.getAttribute(3);
		if (attr != null)
			privateTemplate.addLabel(PKCS11Utils.stringValue(attr));
		// modifiable
		attr    = priv.getAttribute(368);
		if (attr != null)
			privateTemplate.addModifiable(PKCS11Utils.booleanValue(attr));
		// key type
		attr   = priv.getAttribute(256);
		if (attr != null)
			privateTemplate.addKeyType(PKCS11Utils.intValue(attr));
		attr   = priv.getAttribute(256);
		if (attr != null)
			privateTemplate.addKeyType(PKCS11Utils.intValue(attr));
		attr   = priv.getAttribute(256);
		if (attr != null)
			privateTemplate.addKeyType(PKCS11Utils.intValue(attr));
		attr    = pub.getAttribute(0);
		if (attr != null)
			publicTemplate.addClass(PKCS11Utils.intValue(attr));
		attr    = pub.getAttribute(1);
		
		if (attr != null)
			publicTemplate.addToken(PKCS11Utils.booleanValue(attr));
		attr    = pub.getAttribute(2);
		if (attr != null)
			publicTemplate.addPrivate(PKCS11Utils.booleanValue(attr));
		attr    = pub.getAttribute(3);
		if (attr != null)
			publicTemplate.addLabel(PKCS11Utils.stringValue(attr));
		attr    = pub.getAttribute(368);
		if (attr != null)
			publicTemplate.addModifiable(PKCS11Utils.booleanValue(attr));
		attr   = pub.getAttribute(256);
		if (attr != null)
			publicTemplate.addKeyType(PKCS11Utils.intValue(attr));
		attr   = pub.getAttribute(256);
		if (attr != null)
			publicTemplate.addKeyType(PKCS11Utils.intValue(attr));
		attr   = pub.getAttribute(256);
		if (attr != null)
			publicTemplate.addKeyType(PKCS11Utils.intValue(attr));
		// encrypt
		attr    = pub.getAttribute(260);
		if (attr != null)
			publicTemplate.addEncrypt(PKCS11Utils.booleanValue(attr));
		// verify
		attr    = pub.getAttribute(266);
		if (attr != null)
			publicTemplate.addVerify(PKCS11Utils.booleanValue(attr));
		// wrap
		attr    = pub.getAttribute(262);
		if (attr != null)
			publicTemplate.addWrap(PKCS11Utils.booleanValue(attr));
		// subject
		attr    = pub.getAttribute(257);
		if (attr != null)
			publicTemplate.addSubject(PKCS11Utils.bytearrayValue(attr));
		// public exponent
		attr    = pub.getAttribute(290);
		if (attr != null)
			publicTemplate.addPublicExponent(PKCS11Utils.bytearrayValue(attr));
		// modulus bits
		attr    = pub.getAttribute(289);
		if (attr != null)
			publicTemplate.addModulusBits(PKCS11Utils.intValue(attr));
		// id
		attr    = pub.getAttribute(258);
		if (attr != null)
			publicTemplate.addID(PKCS11Utils.bytearrayValue(attr));
		attr   = priv.getAttribute(257);
		if (attr != null)
			privateTemplate.addSubject(PKCS11Utils.bytearrayValue(attr));
		// decrypt
		attr   = priv.getAttribute(261);
		if (attr != null)
			privateTemplate.addDecrypt(PKCS11Utils.booleanValue(attr));
		// sign
		attr    = priv.getAttribute(264);
		if (attr != null)
			privateTemplate.addSign(PKCS11Utils.booleanValue(attr));
		// unwrap
		attr    = priv.getAttribute(263);
		if (attr != null)
			privateTemplate.addUnwrap(PKCS11Utils.booleanValue(attr));		
		// sensitive
		attr    = priv.getAttribute(259);
		if (attr != null)
			privateTemplate.addSensitive(PKCS11Utils.booleanValue(attr));
		// extractable
		attr = priv.getAttribute(354);
		if (attr != null)
			privateTemplate.addExtractable(PKCS11Utils.booleanValue(attr));
		// id
		attr    = priv.getAttribute(258);
		if (attr != null)
			privateTemplate.addID(PKCS11Utils.bytearrayValue(attr));
		return;
	}

	/**
	 * Shared by both constructors. It caches the native session and the token's mechanism list,
	 * and fails construction when the token does not support the mechanism.
	 */
	private void setUp()
		throws InstantiationException
	{
		nativeSession = session.getckSession();
		mechanisms = session.getckToken().getMechanisms();
		if (!mechanisms.isSupported(0))
		{
			// This ckMechanismInfo exists only to render the mechanism's name for the error
			// message.
			ckMechanismInfo mechInfo = new ckMechanismInfo(0);
			StringBuffer	buffer = new StringBuffer("Algorithm ");
			buffer.append(mechInfo.mechanismToString());
			buffer.append(" is not Supported by the Device");
			InstantiationException ie = new InstantiationException(buffer.toString());
			throw ie;
		}
		// Created fresh here, so a new generator sends none of the attributes that initialize sets
		// until initialize is called.
		privateTemplate = new ckRSAPrivateKeyTemplate(false);
		publicTemplate	= new ckRSAPublicKeyTemplate(false);
	}
}
