/*
 * Implements the JCE cipher engine for DES and Triple-DES by delegating the work to a PKCS#11
 * token. engineInit clones the provider's current session and either uses a token key or imports
 * the raw key bytes as a temporary session object. It picks the token mechanism from the
 * algorithm, mode and padding names, then starts the token encrypt or decrypt operation with an
 * IV. engineUpdate sends only whole 8-byte blocks to the token and keeps up to seven leftover
 * bytes in a shared buffer. engineDoFinal processes that tail, finishes the operation, destroys
 * any imported key and closes the session. The next update or doFinal then re-runs init through
 * reinit with the stored key, parameters and mode.
 */
package com.elvinex.pkcs11.provider.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.PKCS1;
import com.elvinex.jcrypto.provider.crypto.padding.PKCS5;
import com.elvinex.jcrypto.provider.crypto.padding.Padding;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jcryptoki.Exceptions.ckException;
import com.elvinex.jcryptoki.Objects.ckSecretKey;
import com.elvinex.jcryptoki.Parameter.ckByteArrayParam;
import com.elvinex.jcryptoki.Query.ckMechanism;
import com.elvinex.jcryptoki.Query.ckMechanismInfo;
import com.elvinex.jcryptoki.Templates.ckObjectTemplate;
import com.elvinex.jcryptoki.Templates.ckTemplate;
import com.elvinex.jcryptoki.ckObjectGenerator;
import com.elvinex.jcryptoki.ckSession;
import com.elvinex.jcryptoki.ckTokenMechanisms;
import com.elvinex.pkcs11.exception.PKCS11Exception;
import com.elvinex.pkcs11.exception.PKCS11RuntimeException;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11_SecretKeySpec;
import com.elvinex.pkcs11.provider.session.pkcs11Session;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base class for the PKCS#11 symmetric (DES and Triple-DES) ciphers.
 */
class PKCS11SymmCipher extends CipherSpi {
	private		int			 	state = 0;
	/**
	 * Set once in the constructor from a system property; it only controls whether logBlocks
	 * prints.
	 */
	boolean		debugEnabled = false;

	// The maximum size blocks to get down to the card, should probably be set in preferences.
	private static final int 	MAX_OUTPUT_SIZE = 2048;
	private static final String	DEFAULT_PADDING = "NULL";
	private static final String	DEFAULT_MODE = "CBC";
	private static final String	MECHANISM_PREFIX = "CKM_";
	private static final String	PAD_SUFFIX = "_PAD";
	private static final String	SEPARATOR = "_";
	private 			 pkcs11Session	 	session;
	private 			 ckSession		 	ckSession;
	private 			 ckMechanism	 	mechanism;
	private 			 ckTokenMechanisms	tokenMechanisms;
	private 			 ckSecretKey		secretKey;
	/**
	 * True only when engineInit imported the key itself, so engineDoFinal destroys just those keys
	 * and never a caller's PKCS11_SecretKeySpec key.
	 */
	private				 boolean			ownsKey = false;
	/**
	 * Kept with params and opMode so reinit can rebuild the token operation after engineDoFinal
	 * has closed the session.
	 */
	private				 Key				initKey;
	int				outputCount = 0;
	int		bufferedLength = 0;
	/**
	 * Holds the bytes left over after the last whole block, at most BLOCK_SIZE - 1 = 7, with
	 * bufferedLength giving how many are valid.
	 */
	byte[]			buffer = new byte[7];
	/**
	 * Built by resolveMechanism and read by resolvePadding to form the padded name, so both must
	 * run in that order.
	 */
	String	mechanismName;

	private String		algorithm;
	private String			mode = DEFAULT_MODE;
	/**
	 * The default "NULL" is not "NoPadding", so a token that offers the _PAD mechanism still pads
	 * on the token by default.
	 */
	private String			paddingName = DEFAULT_PADDING;

	protected byte[] iv;
	protected AlgorithmParameterSpec params;

	protected int opMode = Cipher.ENCRYPT_MODE;

	protected Padding				paddingImpl;

	/**
	 * A null Padding means the token's padded mechanism does the padding; engineDoFinal and
	 * resolvePadding test for exactly this null.
	 */
	private static final Padding	nullPadding = null;
	private static final int		BLOCK_SIZE = 8;

	public PKCS11SymmCipher(String algorithm) throws InstantiationException {
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());
		// Any value of the property turns on block logging, including an empty one.
		debugEnabled = (System.getProperty("KeyTools.PKCS11.DebugCipher") != null ?true : false);

		this.algorithm = algorithm;
	}

	/**
	 * Zeroing all seven bytes matters because engineDoFinal copies the buffer into a block, so the
	 * bytes after the tail must be zero.
	 */
	private void clearBuffer() {
		bufferedLength = 0;
		buffer[0] = 0;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 0;
		buffer[6] = 0;
	}

	/**
	 * Feeds the last input through engineUpdate, handles the buffered tail by padding mode,
	 * appends the token's final output, and then releases the key and session. The cipher must be
	 * initialised again, here or through reinit, before the next message.
	 */
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException {
		ByteArray	retRaw = new ByteArray();
		byte[]		ret = null;
		byte[]		tmp = null;

		// A session closed by an earlier doFinal is reopened with the last key and IV.
		if (session == null)
			reinit();

		try {
			if (inputLen != 0) {
				tmp = engineUpdate(input, inputOffset, inputLen);

				if (tmp != null)
					retRaw.append(tmp);
			}

			// Runs when a tail is buffered, or when encrypting with PKCS#5 even if no tail is
			// buffered, so a block-aligned message still gets its padding block as PKCS#5
			// requires.
			if (bufferedLength != 0 || (paddingImpl instanceof PKCS5 && opMode == Cipher.ENCRYPT_MODE)) {
				// With PKCS1 the tail is zero-filled to a full block: a 3-byte tail becomes 3 data
				// bytes followed by 5 zeros, and that block goes through engineUpdate.
				if (paddingImpl instanceof PKCS1 || paddingImpl == null) {
					byte[] bufNew = new byte[BLOCK_SIZE];
					int justRead = bufferedLength;
	
					System.arraycopy(buffer, 0, bufNew, 0, justRead);
	
					clearBuffer();
	
					if (paddingImpl == null) {
						// The token pads: the partial block goes to it as it is.
						byte[] tail = new byte[justRead];
						System.arraycopy(bufNew, 0, tail, 0, justRead);
						// The tail goes straight to the token because engineUpdate would only
						// buffer it again: 5 bytes give 5 % 8 = 5 left over and an empty block to
						// send.
						tmp = (opMode == Cipher.ENCRYPT_MODE) ? secretKey.encryptUpdate(tail) : secretKey.decryptUpdate(tail);
					} else
						tmp = engineUpdate(bufNew, 0, BLOCK_SIZE);
	
					if (tmp != null)
						retRaw.append(tmp);
				} else if (paddingImpl instanceof PKCS5) {
					int real = bufferedLength;
					byte[] in = new byte[BLOCK_SIZE];
					System.arraycopy(buffer, 0, in, 0, real);
					clearBuffer();
					byte[] out = new byte[0];

					try {
						// The padded result goes back through engineUpdate, so it must come out a
						// multiple of 8 bytes to leave nothing buffered.
						out = paddingImpl.pad(in, real);
					} catch (BadPaddingException bpe) {
						bpe.printStackTrace();
						throw new IllegalBlockSizeException(bpe.toString());
					}

					byte[] read = engineUpdate(out, 0, out.length);

					logBlocks(input, out);

					if (read != null) {
						retRaw.append(read);
					}
				} else {
					// Without padding a partial last block cannot be processed.
					clearBuffer();
					throw new IllegalBlockSizeException("The input is not a multiple of the block size.");
				}
			}

			byte[] outbuf = null;

			// Any other opMode sends no final call and returns only what the updates produced.
			if (opMode == Cipher.ENCRYPT_MODE) {
				// We are encrypting.
				outbuf = secretKey.encryptFinal();
			} else if (opMode == Cipher.DECRYPT_MODE) {
				// We are decrypting
				outbuf = secretKey.decryptFinal();
			}

			if (outbuf != null)
				retRaw.append(outbuf);

		} catch (ckException e) {
			// Token errors during the final steps reach the caller as IllegalBlockSizeException.
			throw new IllegalBlockSizeException(e.toString());
		}

		// Errors while destroying the imported key are ignored, so the session is still closed.
		if (ownsKey) {
			try {
				secretKey.destroy();
			} catch (ckException e) {}
		}

		// Nulling session, ckSession and tokenMechanisms is what makes the next engineUpdate or
		// engineDoFinal call reinit.
		try {
			session.close();
			session = null;
			ckSession = null;
			tokenMechanisms = null;
		} catch (PKCS11Exception pe) {
			pe.printStackTrace();
		}

		// A message with no output returns an empty array rather than null.
		if ((retRaw == null) || (retRaw.getLength() == 0))
			return(new byte[0]);

		ret = retRaw.getBytes();

		// Software unpadding only happens when PKCS#5 was done in software; with token padding
		// paddingImpl is null and the padded mechanism handles it.
		if ((opMode == Cipher.DECRYPT_MODE)
			&&
			(paddingImpl != null)
			&&
			(paddingName.equalsIgnoreCase("PKCS5") ||
			 paddingName.equalsIgnoreCase("PKCS#5") ||
			 paddingName.equalsIgnoreCase("PKCS5Padding"))) {
			Padding p = new PKCS5();

			try {
				ret = p.unpad(ret);
			} catch (BadPaddingException bpe) {
				throw new IllegalBlockSizeException(bpe.toString());
			}
		}

		return(ret);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException {

		// The whole operation, including closing the session, runs before the output space is
		// checked.
		byte[] outBuf = engineDoFinal(input, inputOffset, inputLen);

		if (outBuf.length > output.length - outputOffset) {
			throw new ShortBufferException("The buffer supplied was too short.  It was " + output.length + " long.  The engine required " + outBuf.length);
		}

		System.arraycopy(outBuf, 0, output, outputOffset, outBuf.length);

		return(outBuf.length);
	}

	public int engineGetBlockSize() {
		return(BLOCK_SIZE);
	}

	public byte[] engineGetIV() {
		// iv is set by engineInit, so this needs a prior init.
		return(iv.clone());
	}

	/**
	 * Checks the encoded length against the algorithm name: 8 bytes gives 56 bits for DES, 24
	 * bytes gives 168 for DESede or DES3, and every other length or name throws.
	 */
	protected int getKeySize(Key key) throws InvalidKeyException {
		if (algorithm.equals("DES"))
			if (key.getEncoded().length != 8)
				throw new InvalidKeyException();
			else
				return(56);
		else if (algorithm.equals("DESede") || algorithm.equals("DES3"))
			if (key.getEncoded().length != 24)
				throw new InvalidKeyException();
			else
				return(168);
		else
			throw new InvalidKeyException("Only DES and DESede are supported");
	}

	protected int engineGetOutputSize(int inputLen) {
		// Never returns less than 2048: with 3 buffered bytes and 100 input bytes it gives
		// max(2048, 111) = 2048, and with 3000 input bytes it gives 3011.
		return(Math.max(MAX_OUTPUT_SIZE, bufferedLength + inputLen + BLOCK_SIZE));
	}

	protected AlgorithmParameters engineGetParameters() {
		return(null);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters algorithmParams, SecureRandom random) throws InvalidKeyException {
		AlgorithmParameterSpec spec = null;

		if (algorithmParams != null) {
			try {
				// Only an IV spec is taken from the parameters; a failure to extract it is
				// reported as an invalid key.
				spec = algorithmParams.getParameterSpec(IvParameterSpec.class);
			} catch (InvalidParameterSpecException ipse) {
				throw new InvalidKeyException(ipse.getMessage());
			}
		}

		engineInit(opmode, key, spec, random);
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidKeyException {
		try {
			// A session failure is not a key problem, so it surfaces as an unchecked
			// PKCS11RuntimeException.
			openSession();
		} catch (InstantiationException ie) {
			throw new PKCS11RuntimeException(ie);
		}

		this.opMode = opmode;
		// These values are stored before any step that can fail, so reinit uses the latest call's
		// mode and key.
		this.initKey = key;

		// A token-held key is used in place; any other key has its encoded bytes imported into the
		// token.
		if (key instanceof PKCS11_SecretKeySpec) {
			PKCS11_SecretKeySpec	pkeys = (PKCS11_SecretKeySpec)key;

			secretKey = pkeys.getKey();
			ownsKey = false;
		} else {

			byte[] encoded = key.getEncoded();

			/*
			 * We have a generic key.  We need to import this key
			 * into the PKCS#11 token.
			 */
			ckObjectTemplate	template = new ckObjectTemplate();
			ckTemplate			temp = template.getTemplate();

			// The key type comes only from the byte length: 8 is single DES, 16 is two-key and 24
			// is three-key Triple-DES, and any other length is rejected.
			template.addClass(4); // CKO_SECRET_KEY
			if (encoded.length == 8)
				temp.add(256 /* CKA_KEY_TYPE */, 19 /* CKK_DES */);
			else if (encoded.length == 16)
				temp.add(256 /* CKA_KEY_TYPE */, 20 /* CKK_DES2 */);
			else if (encoded.length == 24)
				temp.add(256 /* CKA_KEY_TYPE */, 21 /* CKK_DES3 */);
			else
				throw new InvalidKeyException("Unsupported key type :" + key);

			// CKA_TOKEN false makes the imported key a session object, which engineDoFinal
			// destroys after the message.
			temp.add(1 /* CKA_TOKEN */, false);
			temp.add(2 /* CKA_PRIVATE */, true);
			temp.add(260 /* CKA_ENCRYPT */, true);
			temp.add(261 /* CKA_DECRYPT */, true);
			temp.add(354 /* CKA_EXTRACTABLE */, true);
			temp.add(368 /* CKA_MODIFIABLE */, true);

			boolean	bVal = false;
			try {
				// The key is marked sensitive only when isLuna reports true; an error from that
				// query counts as false.
				bVal = session.getckToken().isLuna();
			} catch (ckException ce) {}

			if (bVal)
				temp.add(259 /* CKA_SENSITIVE */, true);
			else
				temp.add(259 /* CKA_SENSITIVE */, false);

			temp.add(17 /* CKA_VALUE */, encoded);

			ckObjectGenerator	gen = ckSession.getObjectGenerator();
			try {
				// The created object is cast to ckSecretKey, and ownsKey is set only once the
				// creation has succeeded.
				secretKey = (ckSecretKey)gen.create(template);
				ownsKey = true;
			} catch (ckException ce) {
				throw new InvalidKeyException("Unable to export given session key to PKCS#11 device <" + ce + ">");
			}
		}

		// The key must be bound to this cipher's cloned session before the encrypt or decrypt init
		// calls use it.
		secretKey.setSession(ckSession);
		try {
			// resolvePadding relies on mechanismName from resolveMechanism and may replace its
			// mechanism; any failure in either becomes InvalidKeyException.
			resolveMechanism();
			resolvePadding();
		} catch (Exception nsae) {
			throw new InvalidKeyException(nsae.getMessage());
		}

		if (paramSpec == null) {
			/*
			 * Without parameters an 8-byte IV is used: random when
			 * encrypting, all zeros otherwise.
			 */
			byte[] ivLoad = new byte[8];

			// Only encryption draws from random, so a decrypt without parameters uses an all-zero
			// IV. The generated spec is stored in params, so reinit, which passes a null random,
			// reuses this same IV for the next message.
			if (opMode == Cipher.ENCRYPT_MODE)
				random.nextBytes(ivLoad);

			paramSpec = new javax.crypto.spec.IvParameterSpec(ivLoad);
		}

		params = paramSpec;

		// paramSpec must be an IvParameterSpec; any other spec type fails this cast.
		this.iv = ((javax.crypto.spec.IvParameterSpec)this.params).getIV();
		// Rebuild the mechanism with the IV as its parameter, except in ECB mode
		if (!mode.equalsIgnoreCase("ECB"))
			mechanism = new ckMechanism(mechanism.type(),new ckByteArrayParam(this.iv));

		// Modes other than encrypt and decrypt start no token operation.
		try {
			if (opMode == Cipher.ENCRYPT_MODE)
				secretKey.encryptInit(mechanism);
			if (opMode == Cipher.DECRYPT_MODE)
				secretKey.decryptInit(mechanism);
		} catch (ckException cke) {
			throw new InvalidKeyException(cke.getMessage());
		}
	}

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Stored unchecked; the mode is validated only when engineInit resolves the mechanism, so
		// it must be set before init.
		this.mode = mode;
	}

	protected void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException {
		this.paddingName = padding;
	}

	/**
	 * Sends only whole blocks to the token and buffers the remainder, returning null when no whole
	 * block is ready.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] result = null;

		if ((inputLen == 0) || (input == null) || (input.length == 0)) {
			return(null);
		}

		if (session == null)
			reinit();

		// Set block size to modify outbuf.
		int		blockSize = engineGetBlockSize();
		byte[]	outbuf = null, inbuf = null;;
		// Example: 3 buffered bytes plus 10 new bytes give a total of 13, so 8 bytes go to the
		// token and 5 stay buffered.
		int		totalLength = bufferedLength + inputLen;
		int		remainingLength = totalLength % blockSize;

		if (remainingLength == 0) {
			// Nice, no buffered 
			inbuf = new byte[totalLength];

			System.arraycopy(buffer, 0, inbuf, 0, bufferedLength);
			System.arraycopy(input, inputOffset, inbuf, bufferedLength, totalLength - bufferedLength);

			clearBuffer();
		} else {
			// Join buffered and new bytes, process whole blocks and keep the rest
			byte[] joined = new byte[totalLength];
			// The join is built before clearBuffer runs, because the buffer is then overwritten
			// with the new remainder.
			System.arraycopy(buffer, 0, joined, 0, bufferedLength);
			System.arraycopy(input, inputOffset, joined, bufferedLength, inputLen);
			clearBuffer();

			inbuf = new byte[totalLength - remainingLength];
			System.arraycopy(joined, 0, inbuf, 0, inbuf.length);
			System.arraycopy(joined, inbuf.length, buffer, 0, remainingLength);
			bufferedLength = remainingLength;
		}

		logBlocks(input, inbuf);

		// Happens when buffered and new bytes together stay under 8, for example 2 + 3 = 5.
		if ((inbuf == null) || (inbuf.length == 0)) {
			return(null);
		} else {
			try {

				if (opMode == Cipher.ENCRYPT_MODE) {
					// We are encrypting.
					result = secretKey.encryptUpdate(inbuf);
				} else if (opMode == Cipher.DECRYPT_MODE) {
					// We are decrypting
					result = secretKey.decryptUpdate(inbuf);
				}
			} catch (ckException	ce) {
				throw new PKCS11RuntimeException(ce);
			}
		}

		return(result);
	}

	/**
	 * Delegates to the array form; null output from the token or the buffering yields 0 bytes
	 * written.
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
		byte[] result = engineUpdate(input, inputOffset, inputLen);

		if (result == null)
			return(0);

		int retLength = result.length;

		// This check happens after the bytes have already gone to the token and been buffered.
		if (output.length < (outputOffset + retLength)) {
			throw new javax.crypto.ShortBufferException("Required " + retLength + " bytes, only " + (output.length - outputOffset) + " available.");
		}

		System.arraycopy(result, 0, output, outputOffset, retLength);

		return(retLength);
	}

	private void openSession() throws InstantiationException {
		try {
			// Requires a provider registered as "JCRYPTO_PKCS11"; a missing provider or session
			// lands in the catch below.
			session = (pkcs11Session)((JCRYPTO_PKCS11)Security.getProvider("JCRYPTO_PKCS11")).getCurrentSession().clone();

			ckSession = session.getckSession();
			tokenMechanisms = session.getckToken().getMechanisms();
		} catch (Exception e) {
			throw new InstantiationException("Unable to instaniate a PKCS#11 DES Cipher, exception message is: " + e.toString());
		}
	}

	/**
	 * doFinal closes the session, so the next message opens a new one and starts the token
	 * operation again with the key and IV of the last init, as a Cipher stays initialised.
	 */
	private void reinit() {
		try {
			// params is set by the earlier init, so the null random is not used for a new IV here.
			engineInit(opMode, initKey, params, null);
		} catch (InvalidKeyException ike) {
			throw new PKCS11RuntimeException(ike);
		}
	}

	private void resolveMechanism() throws NoSuchAlgorithmException {
		// Algorithm "DES" with mode "CBC" gives "CKM_DES_CBC".
		mechanismName = MECHANISM_PREFIX + algorithm + SEPARATOR + mode;
		if (tokenMechanisms.isSupported(ckMechanismInfo.getCKMValue(mechanismName))) {
			/*
			 * Do nothing, just create the mechanism below. 
			 */
		} else {
			if (tokenMechanisms.isSupported(ckMechanismInfo.getCKMValue(mechanismName + PAD_SUFFIX))) {
				/*
				 * We don't have the correct mechanism, but we have a padded
				 * version; resolvePadding() selects it, unless NoPadding is asked
				 * for, and uses a null Padding implementation.
				 */
				mechanism = new ckMechanism(ckMechanismInfo.getCKMValue(mechanismName + PAD_SUFFIX), null);
			} else {
				throw new NoSuchAlgorithmException("Neither " + mechanismName + " nor " + mechanismName + PAD_SUFFIX + " are available");
			}
		}

		// Both accepted cases end here with the unpadded mechanism; resolvePadding, which runs
		// next, replaces it with the padded one when that applies.
		mechanism = new ckMechanism(ckMechanismInfo.getCKMValue(mechanismName), null);
	}

	private void resolvePadding() throws javax.crypto.NoSuchPaddingException, NoSuchAlgorithmException {
		String	sPadName = mechanismName + PAD_SUFFIX;

		// Example: mode CBC with the default "NULL" padding on a token supporting CKM_DES_CBC_PAD
		// selects the token-padded mechanism.
		if (!paddingName.equalsIgnoreCase("NoPadding") && tokenMechanisms.isSupported(ckMechanismInfo.getCKMValue(sPadName))) {
			/*
			 * The token supports the padded version of this algorithm,
			 * and padding is wanted. There is no need to implement
			 * padding. So, return a null Pad object.
			 */
			paddingImpl = nullPadding;

			/*
			 * We must override the currently set mechanism
			 * with the padded version
			 */
			mechanism = new ckMechanism(ckMechanismInfo.getCKMValue(sPadName), null);
		} else {
			/* 
			 * The token does not support the padded version of the algorithm.
			 * In this case we must do a raw mechanism (override the one already
			 * supplied in resolveMechanism) and then either use PKCS#5 padding
			 * or none.
			 * First, lets reset the original mechanism.
			 */
			mechanism = new ckMechanism(ckMechanismInfo.getCKMValue(mechanismName), null);

			// Three spellings are accepted for PKCS#5, and engineDoFinal repeats the same test
			// before unpadding.
			if (paddingName.equalsIgnoreCase("PKCS5") ||
				paddingName.equalsIgnoreCase("PKCS#5") ||
				paddingName.equalsIgnoreCase("PKCS5Padding")) {

				// The ECB check only runs in this software-padding branch, not when the token
				// pads.
				if (mode.equalsIgnoreCase("ECB")) {
					throw new javax.crypto.NoSuchPaddingException("ECB with PKCS#5 Padding is an invalid combination");
				}

				paddingImpl = Padding.getInstance("PKCS#5");
			} else if (paddingName.equalsIgnoreCase("NULL")) {
				paddingImpl = Padding.getInstance("NULL");
			} else if (paddingName.equalsIgnoreCase("NoPadding")) {
				paddingImpl = Padding.getInstance("NoPadding");
			} else {
				throw new javax.crypto.NoSuchPaddingException("Only PKCS#5 or NULL padding supported");
			}
		}
	}

	private void logBlocks(byte[] input, byte[] output) {
		// Prints the buffer after the update, then the input, then the block that was processed.
		if (debugEnabled)
			System.out.println("[" + Utils.toByteString(buffer) + "]" + "[" + Utils.toByteString(input) + "]" + "[" + Utils.toByteString(output) + "]");
	}
}
