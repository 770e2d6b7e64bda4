package com.elvinex.jcryptoki;

import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckBATONKey;
import com.elvinex.jcryptoki.Objects.ckCASTKey;
import com.elvinex.jcryptoki.Objects.ckCDMFKey;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckDSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckDSAPublicKey;
import com.elvinex.jcryptoki.Objects.ckGenericSecretKey;
import com.elvinex.jcryptoki.Objects.ckIDEAKey;
import com.elvinex.jcryptoki.Objects.ckJUNIPERKey;
import com.elvinex.jcryptoki.Objects.ckKey;
import com.elvinex.jcryptoki.Objects.ckKeyPair;
import com.elvinex.jcryptoki.Objects.ckPrivateKey;
import com.elvinex.jcryptoki.Objects.ckPublicKey;
import com.elvinex.jcryptoki.Objects.ckRCKey;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckRSAPublicKey;
import com.elvinex.jcryptoki.Objects.ckSecretKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckPublicKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckSecretKeyTemplate;

import java.io.Serializable;

/**
 * ckKeyGenerator generates keys and key pairs.
 *
 */
public class ckKeyGenerator implements Serializable
{
	private ckSession m_session;
	private NativeCryptoki m_ck;

	public ckKeyGenerator(ckSession session)
	{
		m_session = session;
		m_ck = session.getNativeCryptoki();
	}

	/**
	 * Intantiates a new instance of the key class described by a key template.
	 *
	 * @param template A key template
	 * @return The ckKey instance
	 * @throws ckException Exception
	 */
	public ckKey create(ckKeyTemplate template)
		throws ckException
	{
		// The object is created on the token before the wrapper class is chosen, so if
		// instantiateKey throws, the object already exists on the token.
		int objHandle = m_ck.CreateObject(
			m_session, template );
		// Class and key type come from the template, not from the token. The template must carry
		// both, or instantiateKey throws.
		int classType = template.getClassType();
		int keyType = template.getKeyType();
		ckKey kObject = instantiateKey(classType, keyType, objHandle);
		return kObject;
	}

	/**
	 * Generates a secret key using the given mechanism. Refer to the
	 * PKCS #11 plug-in doucmentation for details about the mechanism.
	 * 
	 * @param mech The mechanism for generating the key
	 * @param templ The key template
	 * @return A secret key
	 * @throws ckException Exception
	 */
	public ckSecretKey generate(ckMechanism mech, ckSecretKeyTemplate templ)
		throws ckException
	{
		int secKeyHandle = m_ck.GenerateKey(m_session,mech, templ);
		// Class 4 is the secret-key branch of instantiateKey.
		int secKeyClass = 4;
		// The key type is inferred from the mechanism alone, not from templ. A mechanism unknown
		// to getKeyType gives -1, so instantiateKey throws after the key was already generated.
		int secKeyType = getKeyType(mech);
		ckSecretKey secretKey = (ckSecretKey)instantiateKey(secKeyClass, secKeyType, secKeyHandle);
		return secretKey;
	}

	/**
	 * Generate a public-private key pair of a given type.
	 * @param mech Key pair type
	 * @param publicKeyTemplate Public key template
	 * @param privateKeyTemplate Private key template
	 * @return The key pair generated
	 * @throws ckException Exception
	 */
	public ckKeyPair generateKeyPair(
		ckMechanism mech, ckPublicKeyTemplate publicKeyTemplate,
		ckPrivateKeyTemplate privateKeyTemplate )
		throws ckException
	{
		// GenerateKeyPair returns the public handle at index 0 and the private handle at index 1.
		// The two instantiateKey calls below rely on that order.
		int b[] = m_ck.GenerateKeyPair(m_session, mech,
				publicKeyTemplate, privateKeyTemplate );
		ckPublicKey pubKey = null;
		ckPrivateKey priKey = null;

		// Both halves share the key type inferred from the mechanism. Only types 0 and 1 have
		// public and private wrappers.
		int type = getKeyType( mech );
		// class 2 is a public key, class 3 a private key
		pubKey = (ckPublicKey) instantiateKey(2, type, b[0]);
		priKey = (ckPrivateKey) instantiateKey(3, type, b[1]);
		ckKeyPair kPair = new ckKeyPair(pubKey, priKey);
		return kPair;
	}

	/**
	 * Resolve the key type of a given mechanism type.
	 *
	 * @param mech The mechanism type
	 * @return An integer indicating the key type
	 */
	public int getKeyType( ckMechanism mech )
	{
		int keyType = -1;
		// Maps a mechanism type to the key type that instantiateKey switches on. For example,
		// mechanism 0x120 gives 0x13 (19), which the secret-key branch wraps as ckDESKey. Any
		// mechanism not listed returns -1.
		switch ( mech.type() )
		{
		case 0x0:
			keyType = 0x0;
			break;
		case 0x10:
			keyType = 0x1;
			break;
		case 0x20:
			keyType = 0x2;
			break;
		case 0x100:
			keyType = 0x11;
			break;
		case 0x110:
			keyType = 0x12;
			break;
		case 0x120:
			keyType = 0x13;
			break;
		case 0x130:
			keyType = 0x14;
			break;
		case 0x131:
			keyType = 0x15;
			break;
		case 0x140:
			keyType = 0x1e;
			break;
		case 0x300:
			keyType = 0x16;
			break;
		case 0x310:
			keyType = 0x17;
			break;
		case 0x320:
			keyType = 0x18;
			break;
		case 0x330:
			keyType = 0x19;
			break;
		case 0x340:
			keyType = 0x1a;
			break;
		// Two mechanisms share key type 0x10 (16), which instantiateKey wraps as
		// ckGenericSecretKey.
		case 0x350:
		case 0x370:
			keyType = 0x10;
			break;
		// This maps to the same key type as 0x131 (0x15, i.e. 21).
		case 0x3A8:
			keyType = 0x15;
			break;
		case 0x1000:
			keyType = 0x1b;
			break;
		case 0x1010:
			keyType = 0x5;
			break;
		case 0x1030:
			keyType = 0x1c;
			break;
		case 0x1040:
			keyType = 0x3;
			break;
		case 0x1060:
			keyType = 0x1d;
			break;
		default:
			keyType = -1;
		}
		return keyType;
	}	

	/**
	 * Instantiate a new instance of a ckKey.
	 * @return A ckKey
	 */
	public ckKey instantiateKey( int classType, int keyType, int hSession )
		throws ckException
	{
		// The third argument is named hSession, but every caller shown passes an object handle,
		// and it is handed to the key constructors as such. Each inner switch either returns or
		// throws, so there is no fall-through between classes. A class other than 2, 3 or 4
		// reaches the final throw.
		switch( classType ) {
			case 2: // public key
				switch( keyType ) {
					case 0: // RSA
						return new ckRSAPublicKey(m_session, hSession);
					case 1: // DSA
						return new ckDSAPublicKey(m_session, hSession);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a public key.");
				}
			case 3: // private key
				switch( keyType ) {
					case 0: // RSA
						return new ckRSAPrivateKey(m_session, hSession);
					case 1: // DSA
						return new ckDSAPrivateKey(m_session, hSession);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a private key.");
				}
			case 4: // secret key
				// Key types with no case here, such as 2, 3, 5 or 27 from getKeyType, throw error
				// 99.
				switch( keyType ) {
					case 16: return
						new ckGenericSecretKey(m_session, hSession, keyType );
					case 19:
					case 20: 
					case 21: return new ckDESKey(m_session, hSession,	keyType);
					case 22:
					case 23: 
					case 24: return new ckCASTKey(m_session, hSession, keyType);
					case 17:
					case 18:
					case 25: return new ckRCKey(m_session, hSession, keyType);
					case 26: return new ckIDEAKey(m_session, hSession, keyType);
					case 29: return new ckJUNIPERKey(m_session, hSession, keyType);
					case 30: return new ckCDMFKey(m_session, hSession, keyType);
					case 28: return new ckBATONKey(m_session, hSession, keyType);
					default:
						throw new ckException(99, "Unable to instantiate" +
							" a secret key.");
				}
		}
		throw new ckException(99, "Unable to create a key of current class.");
	}

}
