/*
 * Wraps and unwraps DES and triple-DES secret keys with RSA keys held on a PKCS#11 token, using
 * the current session of the registered "JCRYPTO_PKCS11" provider. The constructor fetches that
 * session once, and all later calls share it. wrapKey finds the token's RSA public key by an ID
 * taken from a SHA-1 digest of the key's encoding, uploading the key first if no match is found,
 * then wraps with CKM_RSA_PKCS. unWrapKey searches for a matching RSA private key and then uses
 * token unwrap or raw decrypt, depending on the mechanism flags the token reports.
 */
package com.elvinex.pkcs11.provider.cipher;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckDESKey;
import com.elvinex.jcryptoki.Objects.ckObject;
import com.elvinex.jcryptoki.Objects.ckPublicKey;
import com.elvinex.jcryptoki.Objects.ckRSAPrivateKey;
import com.elvinex.jcryptoki.Objects.ckRSAPublicKey;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Templates.ckDESKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPrivateKeyTemplate;
import com.elvinex.jcryptoki.Templates.ckRSAPublicKeyTemplate;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PublicKeyHolder;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.capability.MechanismInfo;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class JCRYPTO_PKCS11_RSAKeyWrapper
{
	/**
	 * Stays null if the constructor's lookup failed, because that exception is swallowed; both
	 * public instance methods then fail on their first use of it.
	 */
	private pkcs11Session 		session = null;
	private ckSession			tokenSession = null;
	// 1 = CKM_RSA_PKCS
	private ckMechanism			wrapMechanism = new ckMechanism(1, null);

	public JCRYPTO_PKCS11_RSAKeyWrapper()
	{
		try {
			// The cast requires the registered provider to be a JCRYPTO_PKCS11; a missing provider
			// also ends up in the silent catch.
			session = ((JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession();
			if (session.isReconnectRequired())
				session.reconnect();
			tokenSession = session.getckSession();
		} catch (Exception e) {
			//Do nothing for now
		}
	}

	/**
	 * Builds a wrap-enabled RSA public key object from the key's modulus and exponent, with the
	 * caller's token flag and ID, and creates it on the token; a ckException is rethrown as
	 * PKCS11Exception.
	 */
	public static ckPublicKey doDownloadRSA(pkcs11Session session, PublicKey key, boolean isToken, byte[] id) throws PKCS11Exception {
		try {
			ckSession tokenSession = session.getckSession();
	
			ckRSAPublicKeyTemplate rsaTemplate = new ckRSAPublicKeyTemplate(false);
	
			RSAPublicKey			jpubKey = (RSAPublicKey)key;
			byte[]					target = null;
			byte[]					cleanModulus = jpubKey.getModulus().toByteArray();
			byte[]					modulus = null;
			// The public exponent is taken from the supplied key
			byte[]					exponent = jpubKey.getPublicExponent().toByteArray();
	
			// BigInteger.toByteArray prepends a zero sign byte when the top bit is set, so a
			// 1024-bit modulus comes out as 129 bytes starting with 0 and is trimmed to 128; only
			// 512-, 1024- and 2048-bit sizes are trimmed, and the exponent is never trimmed.
			if ((cleanModulus[0] == 0) &&
				((cleanModulus.length == 65) ||
				 (cleanModulus.length == 129) ||
				 (cleanModulus.length == 257))) {
				target = new byte[cleanModulus.length - 1];
				System.arraycopy(cleanModulus, 1, target, 0, target.length);
			}
	
			rsaTemplate.addClass();
			rsaTemplate.addKeyType();
			if (target == null)
				rsaTemplate.addModulus(cleanModulus);
			else
				rsaTemplate.addModulus(target);
	
			rsaTemplate.addPublicExponent(exponent);
			rsaTemplate.addToken(isToken);
			rsaTemplate.addWrap(true);
			rsaTemplate.addID(id);
	
			ckPublicKey	genKey = (ckPublicKey)tokenSession.getKeyGenerator().create(rsaTemplate);
	
			return(genKey);
		} catch (ckException e) {
			throw new PKCS11Exception("Failed to download public key :" + e.getMessage());
		}
	}

	public SecretKey unWrapKey(PrivateKey key,
					 		   byte[] wrappedKey,
					           ASN1ObjectIdentifier algorithmOID) throws Exception {
		// Check to see if the session is still connected
		if (session.isReconnectRequired())
			session.reconnect();

		// An empty template matches every object, so each object is examined and filtered by class
		// below.
		ckObjectTemplate    searchTemplate = new ckObjectTemplate();
		ckObject            foundKey;
		ckRSAPrivateKey     unWrapKey = null;

		tokenSession.findInit(searchTemplate);
		ckRSAPrivateKeyTemplate template = null;

		try	{
			// The scan does not stop at a hit, so if several keys match, the last one found wins;
			// a ckException ends the scan quietly and findFinal still runs.
			while ((foundKey = tokenSession.findNext()) != null) {
				if (foundKey instanceof ckRSAPrivateKey) {
					template = new ckRSAPrivateKeyTemplate(false);
					// The empty ID and unwrap entries are placeholders that getAttributes fills
					// with the object's real values.
					template.addID(new byte[0]);
					template.addUnwrap(true);
					foundKey.getAttributes(template);
	
					// The token ID is compared byte for byte against the private key's own
					// encoding.
					if (Utils.cmpByteArrays(template.getID(), key.getEncoded()) &&
						template.getUnwrap()) {
							unWrapKey = (ckRSAPrivateKey)foundKey;
					}
				}
			}
		} catch (ckException e) {
		}

		tokenSession.findFinal();

		if (unWrapKey == null)
			throw new InvalidKeyException("Does not match any on the device");

		/****
		  * Now, we must establish what methods of unwrapping are allowed for
		  * an RSA private key.
		  ****/
		MechanismInfo[] list = session.getTokenCapabilities().getMechanismList().getMechanisms();
		int				i, iInner;
		boolean			canUnwrap = false, canDecrypt = false;
		MechanismInfo	curMech;


		// Only the CKM_RSA_PKCS entry is consulted; its flags decide which of the two paths below
		// can be used.
		for (i = 0 ; i < list.length ; i++) {
			curMech = list[i];

			if (curMech.getName().equals("CKM_RSA_PKCS")) {
				String[] flags = curMech.getFlags();
				for (iInner = 0 ; iInner < flags.length; iInner++) {
					String curFlag = flags[iInner];
					if (curFlag.compareTo("CKF_UNWRAP") == 0)
						canUnwrap = true;
					if (curFlag.compareTo("CKF_DECRYPT") == 0)
						canDecrypt = true;
				}
			}
		}

		// Token unwrap is preferred; the decrypt fallback returns the raw key bytes, with the
		// OID's string form as the algorithm name.
		if (canUnwrap)
			return(unwrapDesKey(algorithmOID, unWrapKey, wrappedKey));
		else if (canDecrypt) {
			byte[] decryptedKey  = null;
			decryptedKey = unWrapKey.decrypt(new ckMechanism(
											1, // CKM_RSA_PKCS
											null),
										wrappedKey);
			return(new SecretKeySpec(decryptedKey, algorithmOID.toString()));
		} else {
			throw new PKCS11Exception("No method to unwrap is available");
		}
	}

	/**
	 * returnKeyType is 1 for DES and 3 for triple-DES and is passed to PKCS11_SecretKeySpec
	 * alongside the unwrapped token key.
	 */
	private SecretKey 		unwrapDesKey(ASN1ObjectIdentifier algorithmOID,
										  	  ckRSAPrivateKey unwrapKey,
										  	  byte[] wrappedKey) throws ckException {
		ckDESKey			retVal;
		ckDESKeyTemplate	template = null;
		int					returnKeyType = 1;

		if (algorithmOID.equals( OIDs.desCBC ) ||
			algorithmOID.equals( OIDs.desCBCPad ) ||
			algorithmOID.equals( OIDs.desECBPad )) {
			/***
			  * We are using a DES key for decipher
			  ***/
			template = new ckDESKeyTemplate(false);
			template.addKeyType(19); // CKK_DES
		} else if (algorithmOID.equals( OIDs.des3CBC ) ||
				   algorithmOID.equals( OIDs.des_3ECBPad ) ||
				   algorithmOID.equals( OIDs.DES_EDE3_CBC ) ||
				   algorithmOID.equals( OIDs.DES_EDE3_CBC_x942 ) ||
				   algorithmOID.equals( OIDs.DES3_EDE3_CBC_x942 )) {
			/***
			  * We are using a 3DES key for decipher
			  ***/
			template = new ckDESKeyTemplate(false);
			template.addKeyType(21); // CKK_DES3
			returnKeyType = 3;
		} else {
			// An OID outside both lists is rejected with a NullPointerException rather than an
			// invalid-key error.
			throw new NullPointerException("The OID passed in to unWrapKey() was not a known OID.  The OID is: " +
										algorithmOID.getDescription() + " " + algorithmOID.toString());
		}

		// The unwrapped key becomes a private, sensitive token object that stays extractable, so
		// it can later be wrapped again.
		template.addClass();
		template.addToken(true);
		template.addPrivate(true);
		template.addEncrypt(true);
		template.addDecrypt(true);
		template.addExtractable(true);
		template.addModifiable(true);
		template.addSensitive(true);

		retVal = (ckDESKey)unwrapKey.unwrap(wrapMechanism, wrappedKey, template);

		return(new PKCS11_SecretKeySpec(retVal, returnKeyType));
	}

	public byte[] wrapKey(PublicKey key,
					      SecretKey wrapMe)
						  throws Exception {
		// Check to see if the session is still connected
		if (session.isReconnectRequired())
			session.reconnect();

		RSAPublicKey    jcPubKey = (RSAPublicKey) key;
		ckRSAPublicKey  pubKey = null;
		byte[]          pubModulus = null;
		byte[]          pubExponent = null;
	
		ckRSAPublicKeyTemplate template = new ckRSAPublicKeyTemplate(false);
		template.addClass();
		template.addKeyType();
	
		pubModulus = jcPubKey.getModulus().toByteArray();
		pubExponent = jcPubKey.getPublicExponent().toByteArray();
	
		byte[] encoded = key.getEncoded();
		byte[] id = null;
		boolean useDigest = true;


		if (key instanceof PKCS11_RSA_PublicKeyHolder) {
			id = ((PKCS11_RSA_PublicKeyHolder)key).getID();
			if (id == null)
				useDigest = true;
		}

		if (useDigest == true) {
			// The digest replaces any ID already set, so the search and any upload both use SHA-1
			// of the encoded public key.
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			sha1.update(encoded);
			id = sha1.digest();
		}

		template.addID(id);
		tokenSession.findInit(template);

		// Only the first object with that ID is used.
		ckObject foundKey = tokenSession.findNext();

		tokenSession.findFinal();

		pubKey = null;

		if (foundKey != null) {
			pubKey = (ckRSAPublicKey)foundKey;
			pubKey.setSession(tokenSession);
		} else
			pubKey = (ckRSAPublicKey)doDownloadRSA(session, key, false, id);

		if (pubKey == null)
			throw new InvalidKeyException("PubKey Could not be found on the device");

		// wrapMe must be a PKCS11_SecretKeySpec, or the cast throws; the key is rebound to this
		// session before wrapping.
		ckDESKey wrapThis = ((PKCS11_SecretKeySpec)wrapMe).getKey();
		wrapThis.setSession(tokenSession);

		return(pubKey.wrap(wrapMechanism, wrapThis));
	}
}
