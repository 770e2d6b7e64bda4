package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.prng.prng;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcrypto.utils.Utils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract Syntax:
 * 
 * AlgorithmIdentifier::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters
 * ANY DEFINED BY algorithm OPTIONAL }
 * 
 * EncryptedPrivateKeyInfo::= SEQUENCE { encryptionAlgorithm
 * AlgorithmIdentifier, encryptedData OCTET STRING }
 * <p>
 * Uses the algorithms as described in <blockquote><i>PKCS&nbsp;#5: Password Based Cryptography Standard</i>
 * </blockquote> This class supports various algorithms of encoding:
 * <ul>
 * <li> pbeWithSHA1And3-KeyTripleDES-CBC
 * <li> pbeWithSHA1And2 - KeyTripleDES-CBC
 * <li> pbeWithSHA1And128BitRC4
 * <li> pbeWithSHA1And40BitRC4
 * <li> pbeWithSHA1And128BitRC2-CBC
 * <li> pbeWithSHA1And40BitRC2-CBC
 * <li> pbeWithMD2andDES-CBC
 * <li> pbeWithMD5andDES-CBC
 * </ul>
 */

public class PassPhraseProtect {
	
	// Derivation Modes

	private static int pkcs5Mode = 5;
	/**
	 * Instances keep per-operation state (cipher, digest, key, iv, salt, iterations). Each call
	 * overwrites it, so one instance serves one operation at a time.
	 */
	private static int pkcs12Mode = 12;

	// Cipher Modes

	private static int desMode = 1;
	private static int rc4Mode = 2;
	private static int rc2Mode128 = 3;
	private static int rc2Mode40 = 4;
	private static int desedeMode = 5;

	private static int minPassPhraseLength = 8;


	private MessageDigest digest = null;
	private Cipher cipher = null;
	private int keyLength = 0;
	private int derivationMode = pkcs12Mode;
	private int cipherType = desMode;
	/**
	 * Output size of SHA-1 in bits. The PKCS#12 derivation assumes digests of this size.
	 */
	private int hashBits = 160;
	/**
	 * PKCS#12 uses a 64 byte block size for every hash.
	 */
	private int blockBits = 512; // 64 Bytes - 512 Bits
	Buffer salt;
	Buffer key;
	Buffer iv;
	int iterations = 0;

	/**
	 * KEY_SIZE and IV_SIZE are byte counts for the PKCS#5 modes. Together they take the first 16
	 * bytes of the digest.
	 */
	public final static int IV_SIZE = 8;
	public final static int SALT_SIZE = 8;
	public static final int KEY_SIZE = 8;

	// Pass Phrase Strengths

	public final static int LOW = 1;
	public final static int MEDIUM = 2;
	public final static int HIGH = 3;

	public PassPhraseProtect() throws NoSuchAlgorithmException {
		/*
		 * Instantiate the default of the PassPhrase class with the SHA1
		 * hashing algorithm
		 */

		digest = MessageDigest.getInstance("SHA1");

	}

	public PassPhraseProtect(String algorithm) throws NoSuchAlgorithmException {
		/*
		 * Instantiate the non default version of passphrase protect with a
		 * different hashing algorithm
		 */

		digest = MessageDigest.getInstance(algorithm);

	}

	/**
	 * A null pass throws a NullPointerException. Any length below 8 fails. LOW checks length only.
	 * MEDIUM also needs upper and lower case and a digit. HIGH, or any other value, needs both
	 * cases, a digit and a character that is neither an ASCII letter nor a digit. For example,
	 * "Abcdefg1" meets MEDIUM and "Abcdef1!" meets HIGH.
	 */
	public static boolean checkPassPhrase(String pass, int required) {
		/*
		 * This checks a pass phrase for minimum length and compliance with a
		 * required strength
		 */

		boolean retCode = false, symbolFound = false, digitFound = false;
		char c;


		if (pass.length() >= minPassPhraseLength) {
			if (required == LOW)
				return (true);
			// A string equal to both of its case-mapped forms has no cased letter, so a string of
			// only digits and symbols fails here.
			if (pass.equals(pass.toLowerCase())
				|| pass.equals(pass.toUpperCase()))
				return (retCode);

			for (int i = 0; i < pass.length(); i++) {
				c = pass.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
					continue;
				// Letters outside a-z and A-Z, and spaces, count as symbols.
				if (c >= '0' && c <= '9')
					digitFound = true;
				else
					symbolFound = true;

				if ((required == MEDIUM) && digitFound)
					return (true);

				if (digitFound && symbolFound)
					return (true);
			}
		}
		return (retCode);
	}

	/**
	 * bits must be a multiple of 8, and inBlock must be non-empty or the division throws
	 * ArithmeticException.
	 */
	private byte[] repeatToLength(byte[] inBlock, int bits) {
		/*
		 * This is a private routine that is designed to create a block of
		 * length bits, from inBlock repeated possibly partially to get to that
		 * length. Eg inBlock = 0x0102030405, bits = 128, outBlock =
		 * 0x01020304050102030405010203040501
		 * 
		 */

		int actualBytes = bits / 8;
		byte[] outBlock = new byte[actualBytes];

		int n = actualBytes / inBlock.length;

		for (int i = 0; i < n; i++)
			System.arraycopy(inBlock, 0, outBlock, i * inBlock.length,
				inBlock.length);

		// Copies the leftover partial block. The copy length is zero when inBlock divides the
		// length exactly.
		System.arraycopy(inBlock, 0, outBlock, n * inBlock.length, actualBytes
			- (n * inBlock.length));

		return (outBlock);
	}

	public byte[] decode(byte[] key, ASN1Object encryptedData)
		throws PKCSException
		/*
		 * This is the standard entry point to decoding an EncryptedPrivateKey
		 * object using the PBE routines
		 */
	{
		ASN1Sequence s = null;
		ASN1ObjectIdentifier obj = null;
		int i = 0;
		int iterations = -1;
		AlgorithmIdentifier ai = null;
		ASN1Sequence pars;
		ASN1OctetString salt;
		ASN1Integer it;
		ASN1OctetString encData;
		byte[] bytesData;

		try {
			s = (ASN1Sequence) encryptedData;

			/*
			 * Get the algorithm identifier. This may or may not have the
			 * header sequence
			 */

			i = s.getNumberOfComponents() == 3 ? 1 : 0;

			// A three-component sequence has a leading element, for example the data OID that
			// encodePKCS12 writes. It is skipped.
			ai = new AlgorithmIdentifier(s.getComponent(i++));

			obj = ai.getAlgorithm();
			pars = (ASN1Sequence) ai.getParameters();


			/*
			 * Get the salt and the iteration count
			 */

			salt = (ASN1OctetString) pars.getComponent(0);

			bytesData = salt.getValue();

			it = (ASN1Integer) pars.getComponent(1);

			iterations = it.getIntValue();

			/*
			 * Get the encrypted private key data
			 */

			encData = (ASN1OctetString) DERCoder.decodeImplicit(
				s.getComponent(i),
				ASN1.OCTET_STRING);

			// encData was read as an OCTET STRING whatever its tag, so the [0] IMPLICIT field
			// written by encodePKCS12 is accepted too. bytesData switches here from the salt to
			// the ciphertext.
			bytesData = encData.getValue();


			/*
			 * We have got the salt, the iterations and the encrypted data It is
			 * now time to start the decryption of the hidden data so... Set up
			 * the cipher, the hash and various keylengths etc depending on what
			 * algorithm we are performing
			 */

			setUpCipherAndHash(obj);

			// derivationMode is only meaningful after setUpCipherAndHash has run for this OID.
			if (derivationMode == pkcs12Mode)
				generateKeyMaterialPKCS12(key, salt.getValue(),
					iterations, -1, false);
			else // the password bytes as given, as encode takes them
				generateKeyMaterialPKCS5(new Buffer(key),
					salt.getValue(), iterations);


			// Initialise the cipher .. in different ways if its a stream cipher

			if (cipherType == rc4Mode)
				cipher.init(Cipher.DECRYPT_MODE, getSecretKey());
			else
				cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), getIV());

			// And return the decrypted data


			return (cipher.doFinal(bytesData));

		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		} catch (BufferException be) {
			throw new PKCSException(be);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		}
	}

	public byte[] decode(byte[] key, byte[] encryptedData)
		throws PKCSException {

		try {
			/*
			 * Just a wrapper for the above to allow decoding directly from
			 * code. It just gets the byte array from the ASN.1 Object
			 */

			return (decode(key, BERCoder.decode(encryptedData)));
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		}
	}

	/**
	 * Delegates to decodePSEV3.
	 */
	public byte[] decodePSE(byte[] key, byte[] encData)
		throws PKCSException {
		/* Interface routine to decodePSE */

		return (decodePSEV3(key, encData));
	}

	public byte[] decodePSEV3(byte[] key, byte[] encData)
		throws PKCSException {
		/*
		 * This entry point allows the pkcs12 DigestedData to be decoded,
		 * including the encrypted data on the end of the algorithm
		 * identifier.
		 */

		ASN1Sequence s = null;
		ASN1ObjectIdentifier obj = null;
		int i = 0;
		int iterations = -1;
		ASN1Sequence pars;
		ASN1OctetString salt;
		ASN1Integer it;

		try {
			// The input is the DER sequence {oid, params} followed directly by raw ciphertext, the
			// layout encodePSE writes.
			s = (ASN1Sequence) BERCoder.decode(encData);

			// A three-component sequence has one leading element before the algorithm OID. That
			// element is skipped.
			i = s.getNumberOfComponents() == 3 ? 1 : 0;
			obj = (ASN1ObjectIdentifier) s.getComponent(i++);
			pars = (ASN1Sequence) s.getComponent(i++);

			salt = (ASN1OctetString) pars.getComponent(0);

			it = (ASN1Integer) pars.getComponent(1);

			iterations = it.getIntValue();

			/*
			 * Here we extract the encrypted data that follows the leading
			 * sequence. The approach is to get the length of the sequence,
			 * using getLength, and then hack off its tag, length and contents
			 */

			int lenBytes = 1 + DERCoder.getLengthOfLength(encData, 1);
			// The ciphertext begins after the leading sequence's tag byte, its length octets and
			// its contents.
			int lenContents = DERCoder.getLength(encData, 1);

			byte[] encDataBlockRaw = new byte[encData.length
				- (lenBytes + lenContents)];

			/*
			 * Here we create the new byte array and then dump the non data
			 * bytes
			 */

			System.arraycopy(encData, lenBytes + lenContents,
				encDataBlockRaw, 0, encDataBlockRaw.length);
			setUpCipherAndHash(obj);

			if (derivationMode == pkcs12Mode)
				generateKeyMaterialPKCS12(key, salt.getValue(),
					iterations, -1, false);
			else // can only be pkcs#5 PBE
				generateKeyMaterialPKCS5(new Buffer(key),
					salt.getValue(), iterations);


			if (cipherType == rc4Mode)
				cipher.init(Cipher.DECRYPT_MODE, getSecretKey());
			else
				cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), getIV());

			return (cipher.doFinal(encDataBlockRaw));

		} catch (CoderException ce) {
			throw new PKCSException(ce);
		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (IOException ioe) {
			throw new PKCSException(ioe);
		} catch (BufferException be) {
			throw new PKCSException(be);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		}
	}

	/**
	 * Unlike the other decoders, this one lets cipher exceptions escape unwrapped. Salt and
	 * iteration errors come back as ASN1Exception.
	 */
	public byte[] decodePSEV4(byte[] key, byte[] encData,
		AlgorithmIdentifier pbeli)
		throws ASN1Exception, PKCSException, InvalidKeyException,
		InvalidAlgorithmParameterException,
		IllegalBlockSizeException, BadPaddingException {
		/*
		 * Decrypts data whose PKCS#12 PBE parameters are given in a
		 * separate algorithm identifier.
		 */

		// PBEParams extraction

		ASN1ObjectIdentifier obj = null;
		byte[] bytesData = new byte[0];
		ASN1OctetString salt;
		int iterations = -1;
		{
			try {
				// Any OID under the pkcs-12 arc passes this prefix test. setUpCipherAndHash still
				// rejects the ones it does not know.
				obj = pbeli.getAlgorithm();

				// check the algorithm
				if (!obj.toString().startsWith(OIDs.pkcs_12.toString()))
					throw new PKCSException(
						"Expected PKCS#12 PBE not found, " +
						"instead had " + obj.toString());

				// extract the parameters
				ASN1Sequence pbeParams = (ASN1Sequence) pbeli
					.getParameters();

				salt = (ASN1OctetString) pbeParams.getComponent(0);
				bytesData = salt.getValue();

				ASN1Integer it = (ASN1Integer) pbeParams.getComponent(1);
				iterations = it.getIntValue();
			}

			catch (ASN1Exception ae) {
				throw new ASN1Exception(
					"Failed to decode PBE parameters", ae);
			}
		}
		// end PBEParams extraction

		SecretKey secretKey;
		AlgorithmParameterSpec apSpec;

		try {
			setUpCipherAndHash(pbeli.getAlgorithm());
			generateKeyMaterialPKCS12(key, bytesData, iterations, -1,
				false);

			secretKey = getSecretKey();
			// RC4 is a stream cipher and takes no parameters. A null spec is passed to init in
			// that case.
			apSpec = (cipherType == rc4Mode) ? null : getIV();

		} catch (Exception e) {
			throw new PKCSException(
				"Failed to setup PassPhraseProtect from PBEParams",
				e);
		}

		cipher.init(Cipher.DECRYPT_MODE, secretKey, apSpec);

		return cipher.doFinal(encData);
	}

	public byte[] encode(byte[] key, byte[] data)
		throws PKCSException {
		/*
		 * Encodes with the default algorithm and the full salt length
		 */

		return (encode(key, data, null, -1));
	}

	public byte[] encode(byte[] key, byte[] data, ASN1ObjectIdentifier oi)
		throws PKCSException {
		return (encode(key, data, oi, -1));
	}

	/**
	 * With PKCS#12 modes the salt is 20 random bytes, or its first saltDesiredLength bytes, and
	 * the count is 1000 iterations. PKCS#5 modes ignore saltDesiredLength and use an 8 byte salt.
	 */
	public byte[] encode(byte[] key, byte[] data, ASN1ObjectIdentifier oi,
		int saltDesiredLength)
		throws PKCSException {

		try {

			if (oi == null)     // default
				oi = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;

			setUpCipherAndHash(oi);

			// Generate the key and IV and salt
			if (derivationMode == pkcs12Mode)
				generateKeyMaterialPKCS12(key, data, -1, saltDesiredLength,
					true);
			else // can only be pkcs#5 PBE
				generateKeyMaterialPKCS5(new Buffer(key), data, -1);


			// getSalt and getIteration below read what the derivation just stored.
			ASN1Sequence ps = new ASN1Sequence();
			ASN1Sequence algid = new ASN1Sequence();

			// Construct the algorithm identifier
			algid.addComponent(new ASN1OctetString(getSalt()));
			algid.addComponent(new ASN1Integer(getIteration()));


			AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(oi,
				algid);


			// Now we are ready to encrypt the data
			// Do this differently if a streamcipher
			if (cipherType == rc4Mode)
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			else
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIV());

			byte[] encryptedData = cipher.doFinal(data);

			ps.addComponent(encryptionAlg);
			ps.addComponent(new ASN1OctetString(encryptedData));

			// and return the end result - DER encoded
			return (DERCoder.encode(ps));

		} catch (BufferException e) {
			throw new PKCSException(e);
		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		}
	}

	public byte[] encode(byte[] key, byte[] data, ASN1ObjectIdentifier oi,
		byte[] salt)
		throws PKCSException {
		/*
		 * This differs from the other signatures because it allows you to pass
		 * a predetermined salt to use.
		 */

		try {
			if (oi == null)    // default
				oi = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;

			// A null salt gets 16 random bytes. A salt that is given is used at full length, with
			// a fixed 2000 iterations.
			if (salt == null) {
				salt = new byte[16];
				prng.DefaultRandom.nextBytes(salt);
			}

			setUpCipherAndHash(oi);

			// Generate the key and IV and salt
			if (derivationMode == pkcs12Mode)
				generateKeyMaterialPKCS12(key, salt, 2000, -1, false);
			else // can only be pkcs#5 PBE
				generateKeyMaterialPKCS5(new Buffer(key), salt, 2000);

			ASN1Sequence ps = new ASN1Sequence();
			ASN1Sequence algid = new ASN1Sequence();

			// Construct the algorithm identifier
			algid.addComponent(new ASN1OctetString(getSalt()));
			algid.addComponent(new ASN1Integer(getIteration()));


			AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(oi,
				algid);


			// Now we are ready to encrypt the data
			// Do this differently if a streamcipher
			if (cipherType == rc4Mode)
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			else
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIV());

			byte[] encryptedData = cipher.doFinal(data);

			ps.addComponent(encryptionAlg);
			ps.addComponent(new ASN1OctetString(encryptedData));

			// and return the end result - DER encoded
			return (DERCoder.encode(ps));

		} catch (BufferException e) {
			throw new PKCSException(e);
		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		}
	}

	public byte[]
	encodePKCS12(byte[] key, byte[] data, ASN1ObjectIdentifier oi)
		throws PKCSException {
		/*
		 * This differs from the standard encode(.. because it should be used
		 * for encoding AuthenticatedSafes and other structures for pkcs-12
		 * This also produces a "Data" pkcs-7 OCTETSTRING on the outside of the
		 * EncryptedData
		 */

		return (encodePKCS12(key, data, oi, -1, -1));
	}

	/**
	 * An iterations value of -1 means 1000. Output is SEQUENCE { data OID, AlgorithmIdentifier,
	 * [0] IMPLICIT OCTET STRING }. This path always uses PKCS#12 derivation, even for a PKCS#5
	 * OID.
	 */
	public byte[] encodePKCS12(byte[] key, byte[] data,
		ASN1ObjectIdentifier oi, int iterations,
		int saltDesiredLength)
		throws PKCSException {
		/*
		 * This differs from the standard encode(.. because it should be used
		 * for encoding AuthenticatedSafes and other structures for PKCS-12. You
		 * may specify the iterations here, and there is also an encoding
		 * parameter to cope with the requirement to produce different size
		 * salts.
		 */

		try {
			if (oi == null)   // default
				oi = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;

			setUpCipherAndHash(oi);

			// Generate the key and IV and salt
			generateKeyMaterialPKCS12(key, data, iterations,
				saltDesiredLength, true);

			ASN1Sequence encryptedData = new ASN1Sequence();
			ASN1Sequence algid = new ASN1Sequence();

			// Construct the algorithm identifier
			algid.addComponent(new ASN1OctetString(getSalt()));
			algid.addComponent(new ASN1Integer(getIteration()));

			AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(oi,
				algid);

			// Now we are ready to encrypt the data
			// Do this differently if a streamcipher
			if (cipherType == rc4Mode) {
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIV());

			}

			byte[] encryptedTxt = cipher.doFinal(data);

			encryptedData.addComponent(OIDs.data);
			encryptedData.addComponent(encryptionAlg);
			encryptedData.addComponent(new ASN1OctetString(encryptedTxt));
			// Retags the third component as context tag 0. decode accepts this through
			// decodeImplicit.
			encryptedData.setComponentImplicit(2, 0);

			return (DERCoder.encode(encryptedData));

		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		}
	}

	public byte[] encodePSE(byte[] key, byte[] data,
		ASN1ObjectIdentifier oi, int saltDesiredLength)
		throws PKCSException {
		/*
		 * This differs from the standard encode(.. because this is specifically
		 * for encoding the DigestedData. Instead of a DER sequence this
		 * produces the raw encrypted data immediately after the DER of the
		 * algorithm identifier. The salt desired length is to allow for odd
		 * 12 byte salts to be created.
		 */

		try {
			if (oi == null)       // default
				oi = OIDs.pbeWithSHA1And3_KeyTripleDES_CBC;

			setUpCipherAndHash(oi);

			// Generate the key and IV
			generateKeyMaterialPKCS12(key, data, -1, saltDesiredLength,
				true);

			ASN1Sequence ps = new ASN1Sequence();
			ASN1Sequence algid = new ASN1Sequence();

			// Construct the algorithm identifier
			algid.addComponent(new ASN1OctetString(getSalt()));
			algid.addComponent(new ASN1Integer(getIteration()));

			ps.addComponent(oi);
			ps.addComponent(algid);

			// Now we are ready to encrypt the data
			// Do this differently if a streamcipher
			if (cipherType == rc4Mode)
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			else
				cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIV());

			byte[] encryptedText = cipher.doFinal(data);

			/*
			 * Create a new byte array that contains the DER of ps directly
			 * followed by the encryptedText
			 */

			byte[] pbeEncDataDer = DERCoder.encode(ps);

			// The result has no outer DER wrapper. Its length is the DER sequence plus the
			// ciphertext, and decodePSEV3 splits them by the sequence length.
			byte[] nData = new byte[pbeEncDataDer.length
				+ encryptedText.length];
			System.arraycopy(pbeEncDataDer, 0, nData, 0,
				pbeEncDataDer.length);
			System.arraycopy(encryptedText, 0, nData, pbeEncDataDer.length,
				encryptedText.length);

			return (nData);
		} catch (ASN1Exception ae) {
			throw new PKCSException(ae);
		} catch (InvalidKeyException ike) {
			throw new PKCSException(ike);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new PKCSException(iape);
		} catch (BadPaddingException bpe) {
			throw new PKCSException(bpe);
		} catch (IllegalBlockSizeException ibse) {
			throw new PKCSException(ibse);
		} catch (CoderException ce) {
			throw new PKCSException(ce);
		}
	}

	/**
	 * Returns only the ciphertext. The random salt and the iteration count (1000) are written into
	 * alg's parameters, so alg must be encoded after this call for the data to be decryptable.
	 */
	public byte[] encodePSEV4(byte[] data, byte[] pw,
		AlgorithmIdentifier alg)
		throws ASN1Exception, PKCSException, InvalidKeyException,
		InvalidAlgorithmParameterException,
		IllegalBlockSizeException, BadPaddingException {
		SecretKey secretKey = null;
		AlgorithmParameterSpec apSpec = null;

		try {
			setUpCipherAndHash(alg.getAlgorithm());

			// data is passed as the salt argument, but doHashIt = true replaces it with a random
			// salt.
			generateKeyMaterialPKCS12(pw, data, -1, -1, true);

			secretKey = getSecretKey();
			apSpec = (cipherType == rc4Mode) ? null : getIV();

			/////
			// This block moves the computed salt into alg
			{
				byte[] salt = getSalt();
				int iterations = getIteration();

				ASN1Sequence params = new ASN1Sequence();
				params.addComponent(new ASN1OctetString(salt));
				params.addComponent(new ASN1Integer(iterations));

				// use alg in the context
				alg.setParameters(params);
			}
		} catch (Exception e) {
			throw new PKCSException(
				"Failed to setup PassPhraseProtect from PBEParams", e);
		}

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, apSpec);
		byte[] encryptedData = cipher.doFinal(data);

		return encryptedData;
	}

	/**
	 * Derives the key, plus an IV when the cipher is a CBC one, into the key and iv fields.
	 */
	public void generateKeyMaterialPKCS12(byte[] passPhrase, byte[] presharedSalt,
		int preferredIterations, int saltDesiredLength,
		boolean doHashIt)
		throws PKCSException {
		try {
			// A fresh random salt is generated when requested, and is then
			// shared by the key and IV derivations below.
			if (doHashIt) {
				// A fresh random salt the size of the digest output (20 bytes for SHA-1) replaces
				// whatever presharedSalt held. That is why encode and encodePSEV4 can pass the
				// plaintext in that argument.
				presharedSalt = new byte[digest.getDigestLength()];
				prng.DefaultRandom.nextBytes(presharedSalt);
				// Cleared so the random salt is used as is and not hashed again. The key and the
				// IV must see the same salt.
				doHashIt = false;
			}

			// Generate a pseudo random sequence which is the bulk of the key.

			byte[] derivedKey = generateMaterialPKCS12(passPhrase,
				presharedSalt, preferredIterations, (byte) 1, keyLength,
				saltDesiredLength, doHashIt);

			if ((cipherType == desMode) || (cipherType == rc2Mode128)
				|| (cipherType == rc2Mode40)
				|| (cipherType == desedeMode)) // Need IV
			{
				// DES and DESede keys get odd parity in each byte. RC2 and RC4 keys are used as
				// derived.
				if ((cipherType == desMode) || (cipherType == desedeMode)) {
					Utils.setParity(derivedKey);
				}

				// Generate the IV -getting the same passPhrase and salt as
				// before
				byte[] derivedIV = generateMaterialPKCS12(passPhrase,
					presharedSalt, preferredIterations, (byte) 2, IV_SIZE,
					saltDesiredLength, doHashIt);

				iv = new Buffer(derivedIV);
			}

			// For RC4 no IV is derived, so iv keeps whatever an earlier call left there.
			key = new Buffer(derivedKey);
		} catch (BufferException e) {
			throw new PKCSException(e);
		}
	}

	/**
	 * PKCS#5 style derivation. It hashes pw||salt, then rehashes iterations - 1 times. The first 8
	 * bytes become the DES key (with parity set) and the next 8 the IV, so the digest must give at
	 * least 16 bytes. MD2 and MD5 give exactly 16.
	 */
	public void generateKeyMaterialPKCS5(Buffer passPhrase, byte[] okSalt, int iter)
		throws PKCSException {
		try {
			int i;

			byte[] salt = new byte[SALT_SIZE];
			byte[] pw = new byte[passPhrase.size()];
			passPhrase.getBuf(pw);

			// salt holds the salt used, pw holds the passphrase bytes

			// An iteration count of -1 means the salt has to be generated
			// randomly.

			this.salt = new Buffer(SALT_SIZE);

			// iter == -1 means encoding. It uses 1000 iterations and 8 random salt bytes, and
			// ignores okSalt.
			if (iter == -1) {
				iterations = 1000;

	 			// We create the salt below


				prng.DefaultRandom.nextBytes(salt);
			} else {
				iterations = iter;
				salt = okSalt;
			}



			this.salt.addToBuf(salt);

			//
			// Ok, now calculate the PRF

			digest.update(pw);
			digest.update(salt);

			// When okSalt was given, this clears the caller's own array, after it has been copied
			// into this.salt and hashed.
			Utils.clear(salt);


			byte[] output = digest.digest();

			for (i = 0; i < (iterations - 1); i++)
				output = digest.digest(output);

			// Extract the parts of the output
            this.key = new Buffer(KEY_SIZE);
			this.iv = new Buffer(IV_SIZE);

			byte[] tKey = new byte[KEY_SIZE], tIV = new byte[IV_SIZE];

			// Extract key
			System.arraycopy(output, 0, tKey, 0, KEY_SIZE);
			Utils.setParity(tKey); // Set the odd parity

			this.key.addToBuf(tKey);

			// Extract IV
			System.arraycopy(output, KEY_SIZE, tIV, 0, IV_SIZE);
			this.iv.addToBuf(tIV);

			Utils.clear(tKey);
			Utils.clear(tIV);
			Utils.clear(pw);
			Utils.clear(output); // digest output

		} catch (BufferException e) {
			throw new PKCSException(e);
		}
	}

	public byte[] generateMaterialPKCS12(byte[] passPhrase, byte[] presharedSalt,
		int preferredIterations, byte purpose,
		int actualBitLength,
		int saltDesiredLength, boolean doHashIt)
		throws PKCSException {
		try {
			/*
			 * According to the PKCS#12 spec, use 512 bits for all hash
			 * algorithms
			 */

			byte[] D = new byte[64];

			for (int i = 0; i < 64; i++)
				D[i] = purpose;

			/*
			 * First expand the passPhrase and salt out to the limits of
			 * generated block size
			 */

			if (preferredIterations == -1)
				iterations = 1000;    // This is the default
			else
				iterations = preferredIterations;

			if (doHashIt) {
				digest.update(presharedSalt);
				presharedSalt = digest.digest();
			}

			// Does the caller only want part of the salt
			if ((saltDesiredLength != -1)
				&& (presharedSalt.length > saltDesiredLength)) {
				// The salt is cut to its first saltDesiredLength bytes, which is how encodePSE
				// gets its 12 byte salts. A value of -1, or one not smaller than the salt, leaves
				// the salt whole.
				byte[] nSalt = new byte[saltDesiredLength];
				System.arraycopy(presharedSalt, 0, nSalt, 0, saltDesiredLength);

				presharedSalt = nSalt;
			}

			salt = new Buffer(presharedSalt);

			byte[] saltExpanded = repeatToLength(presharedSalt, 64
				* ((presharedSalt.length + 63) / 64) * 8);

			// A null or empty password contributes nothing

			byte[] pwExpanded;

			// An empty or null password adds no blocks to I, and B below skips it the same way.
			if ((passPhrase == null) || (passPhrase.length <= 0))
				pwExpanded = new byte[0];
			else
				pwExpanded = repeatToLength(passPhrase, 64
					* ((passPhrase.length + 63) / 64) * 8);

			//
			// Calculate the I (identifier) this is the concatenation of the
			// expanded
			// versions of the pw and the salt

			byte[] I = new byte[saltExpanded.length + pwExpanded.length];
			System.arraycopy(saltExpanded, 0, I, 0, saltExpanded.length);
			System.arraycopy(pwExpanded, 0, I, saltExpanded.length,
				pwExpanded.length);

			// How many times should individual intermediary keys be
			// concatenated to each other

			int k = actualBitLength / (hashBits / 8);

			// Round up to whole digest outputs. With SHA-1 (20 bytes), keyLength 24 gives k = 2,
			// 16 gives k = 1, and the IV's 8 gives k = 1. A length that is an exact multiple of 20
			// still gets one extra block.
			k = k + 1; // round it up

			// Allocate required space for Kj

			byte[][] Kj = new byte[k][hashBits / 8];

			byte[] tBI, T;

			// B counts the 64 byte blocks in I: ceil(salt/64) + ceil(password/64). For example, a
			// 20 byte salt and a 70 byte password give 1 + 2 = 3. It must match the layout built
			// above, or the block update below would miss blocks or run past I.
			int B = (presharedSalt.length + (blockBits / 8) - 1) / (blockBits / 8);


			if (passPhrase != null && passPhrase.length > 0)
				B = B + ((passPhrase.length + (blockBits / 8) - 1) / (blockBits / 8));

			for (int i = 0; i < k; i++) {
				// Calculate Ai
				digest.reset();
				digest.update(D);
				T = digest.digest(I); // Initial

				// Subsequent hashes
				for (int j = 1; j < iterations; j++) {
					T = digest.digest(T);
				}

				Kj[i] = T;

				// Update Ii

				// 1. Expand the digest even further ...

				byte bI[] = repeatToLength(T, blockBits);
				byte tBI1[] = new byte[blockBits / 8];

				// 2. Add it plus one to every block of I
				for (int j = 0; j < B; j++) {
					System.arraycopy(I, j * tBI1.length, tBI1, 0,
						tBI1.length);

					int sum = 0, carry = 1;
					for (int m = (blockBits / 8) - 1; m >= 0; m--) {
						sum = (tBI1[m] & 0xFF) + (bI[m] & 0xFF) + carry;
						carry = sum / 256;
						tBI1[m] = (byte)(sum % 256);
					}

					System.arraycopy(tBI1, 0, I, j * tBI1.length,
						tBI1.length);
				}
			}

			/*
			 * compile them all together
			 */
			tBI = new byte[k * hashBits / 8];

			for (int i = 0; i < k; i++)
				System.arraycopy(Kj[i], 0, tBI, (i * hashBits / 8),
					hashBits / 8);

			/*
			 * This is the material that will be returned from this routine. Use
			 * actualBitLength to make sure that the correct amount is output.
			 * This will allow for the case where the key length is exceeded by
			 * the amount of data generated.
			 */
			T = new byte[actualBitLength];

			// actualBitLength is used as a byte count here. For example, for three key DESede the
			// 40 derived bytes are cut to 24.
			System.arraycopy(tBI, 0, T, 0, actualBitLength);

			return (T);
		} catch (BufferException e) {
			throw new PKCSException(e);
		}
	}

	/**
	 * RC2 parameters also carry the effective key size, 40 or 128 bits. This must match the OID's
	 * keyLength.
	 */
	public AlgorithmParameterSpec getIV()
		throws PKCSException {

		/*
		 * This routine returns the current, generated IV
		 */

		try {

			byte[] phe = new byte[iv.size()];
			iv.getBuf(phe);

			if (cipherType == rc2Mode128)
				return new RC2ParameterSpec(128, phe);
			else if (cipherType == rc2Mode40)
				return new RC2ParameterSpec(40, phe);

			return (new IvParameterSpec(phe));

		} catch (BufferException be) {
			throw new PKCSException(be);
		}
	}

	/**
	 * Reflects the last derivation: 1000 by default, or the count read or given.
	 */
	public int getIteration() {
		/*
		 * This routine returns the current iteration count. It is used quite
		 * often by DER encoding functions
		 */

		return (iterations);
	}

    /**
     * Reads raw bytes from standard input until end of stream, LF or CR. The terminator is not
     * stored. After a CR LF pair, the LF stays unread for the next call.
     */
    public static Buffer getPassPhrase()
		throws PKCSException {
		/*
		 * Now for some modest console interaction ...
		 */

		try {
			Buffer s = new Buffer();

			try {
				char ch = 0;
				int read;

				// Each byte read is stored as one byte, so multi-byte characters pass through as
				// the console encoded them.
				while (((read = System.in.read()) != -1)
					&& ((ch = (char) read) != 0x0A) && (ch != 0x0D)) {
					s.addToBuf((byte)ch);
				}

				return (s);
			} catch (BufferException be) {
				throw new PKCSException(be.getMessage());
			} catch (IOException ioe) {
				throw new PKCSException(ioe.getMessage());
			}

		} catch (BufferException be) {
			throw new PKCSException(be);
		}
	}

	/**
	 * Returns a copy of the salt from the last derivation. Before any derivation, the salt field
	 * is null.
	 */
	public byte[] getSalt()
		throws PKCSException {
		/*
		 * This routine returns the current, generated Salt. It is used quite
		 * often by DER encoding functions
		 */

		try {
			byte[] oSalt = new byte[salt.size()];

			salt.getBuf(oSalt);

			return (oSalt);
		} catch (BufferException be) {
			throw new PKCSException(be);
		}
	}

	public SecretKey getSecretKey()
		throws PKCSException {
		/*
		 * This routine returns the current, generated secret key
		 */

		try {
			byte[] phe = new byte[key.size()];
			key.getBuf(phe);

			if (cipherType == desMode)
				return (new SecretKeySpec(phe, "DES"));
			if (cipherType == desedeMode)
				return (new SecretKeySpec(phe, "DESede"));
			else if (cipherType == rc4Mode)
				return (new SecretKeySpec(phe, "RC4"));
			else if ((cipherType == rc2Mode128) || (cipherType == rc2Mode40))
				return (new SecretKeySpec(phe, "RC2"));

			// Not reached after setUpCipherAndHash, which always sets one of the five cipher
			// types.
			return (null);
		} catch (BufferException be) {
			throw new PKCSException(be);
		}

	}

	/**
	 * Sets cipher, digest, keyLength, cipherType and derivationMode for one of the eight PBE OIDs.
	 * Every encode and decode calls this, so a digest chosen in the constructor is always
	 * replaced. The JCRYPTO provider must be registered, or the NoSuchProviderException comes back
	 * wrapped.
	 */
	public void setUpCipherAndHash(ASN1ObjectIdentifier oi)
		throws PKCSException {

		/*
		 * This routine initialises the digests and cipher depending on the
		 * encryption algorithm you wish to use to do the pb encryption
		 */

		try {
			if (oi.equals(OIDs.pbeWithSHA1And3_KeyTripleDES_CBC)) {
				/*
				 * Try setting up the DESede cipher in CBC mode (with PKCS5
				 * Padding) also iv is 8 bytes long
				 */

				cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				// keyLength is in bytes: 24 for three key DESede, and 16 below for the two key
				// form.
				keyLength = 24;
				cipherType = desedeMode;

				/*
				 * pkcs-12 spec requires special key generation algorithm
				 */

				derivationMode = pkcs12Mode;
			} else if (oi.equals(OIDs.pbeWithSHA1And2_KeyTripleDES_CBC)) {
				/*
				 * Try setting up the DESede cipher in CBC mode (with PKCS5
				 * Padding) also iv is 8 bytes long
				 */

				cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				keyLength = 16;
				cipherType = desedeMode;

				/*
				 * pkcs-12 spec requires special key generation algorithm
				 */

				derivationMode = pkcs12Mode;

			} else if (oi.equals(OIDs.pbeWithSHA1And128BitRC4)) {
				/*
				 * This is for the 128-bit version of RC4
				 */

				cipher = Cipher.getInstance("RC4", "JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				keyLength = 16;
				cipherType = rc4Mode;

				/*
				 * pkcs-12 spec requires special key generation algorithm
				 */

				derivationMode = pkcs12Mode;


			} else if (oi.equals(OIDs.pbeWithSHA1And40BitRC4)) {
				/*
				 * This is for the 40-bit version of RC4, the key is 5 bytes
				 * long
				 */

				cipher = Cipher.getInstance("RC4", "JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				// 5 bytes gives the 40 bit RC4 key.
				keyLength = 5;
				cipherType = rc4Mode;

				/*
				 * pkcs-12 spec requires special key generation algorithm
				 */

				derivationMode = pkcs12Mode;
			} else if (oi.equals(OIDs.pbeWithSHA1And128BitRC2_CBC)) {
				/*
				 * This is the 128-bit version of RC2_CBC
				 */

				cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				keyLength = 16;
				cipherType = rc2Mode128;

				// pkcs12 spec requires special key generation algorithm
				derivationMode = pkcs12Mode;

			} else if (oi.equals(OIDs.pbeWithSHA1And40BitRC2_CBC)) {
				/*
				 * This is the 40-bit version of RC2_CBC. Not secure
				 */

				cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("SHA1");
				keyLength = 5;
				cipherType = rc2Mode40;

				// pkcs12 spec requires special key generation algorithm
				derivationMode = pkcs12Mode;

			} else if (oi.equals(OIDs.pbeWithMD2AndDES_CBC)) {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("MD2");
				keyLength = 8;
				cipherType = desMode;
				derivationMode = pkcs5Mode;
				// hashBits is read only by the PKCS#12 derivation, so it has no effect on these
				// PKCS#5 modes.
				hashBits = 160;
			}

			else if (oi.equals(OIDs.pbeWithMD5AndDES_CBC)) {
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding",
					"JCRYPTO");

				digest = MessageDigest.getInstance("MD5");
				keyLength = 8;
				cipherType = desMode;
				derivationMode = pkcs5Mode;
				hashBits = 160;
			}

			else {
				throw new PKCSException(
					"PassPhraseProtect::encode" +
					"(byte[], byte[], AlgorithmIdentifier) - " +
					"The message-encrypting algorithm, " +
					oi +
					", is not recognised or not implemented");
			}
		} catch (NoSuchAlgorithmException nsae) {
			throw new PKCSException(nsae);
		} catch (NoSuchPaddingException nspe) {
			throw new PKCSException(nspe);
		} catch (NoSuchProviderException nspe) {
			throw new PKCSException(nspe);
		}

	}
}
