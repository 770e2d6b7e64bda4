/*
 * Implements RC4 as a stream cipher: engineInit turns the secret key's encoded bytes into a
 * 256-entry permutation, and each update or final call XORs the input with keystream drawn from
 * that permutation. The permutation and two indices persist across calls, so output continues one
 * keystream until the next init, and the same operation serves both encryption and decryption.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public class JCRYPTO_RC4Cipher extends StreamCipher implements SymmetricCipher {
	/**
	 * The RC4 permutation of 0..255, held in signed bytes and masked with 0xFF wherever an entry
	 * becomes an index.
	 */
	private byte[] cipherState = new byte[256];
	/**
	 * The keystream positions are saved between calls, so each update continues where the previous
	 * one stopped.
	 */
	private int iIndex;
	private int jIndex;
	private byte[] bFusser = null;

	public JCRYPTO_RC4Cipher() {
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
		// Zero means no session has started; engineDoFinal refuses non-empty input until
		// engineInit stores a nonzero mode.
		this.state = 0;
	}

	private int cryptoUpdate(byte[] plaintext, int inputOffset, int length,
			byte[] ciphertext, int outputOffset) {
		int i = this.iIndex;
		int j = this.jIndex;
		byte[] s = this.cipherState;
		byte swap;
		for (int n = 0; n < length; n++) {
			i = i + 1 & 0xFF;
			// Signed bytes still give the right index after masking: with j = 100 and s[i] = 200
			// stored as -56, 100 - 56 = 44, which equals (100 + 200) mod 256.
			j = j + s[i] & 0xFF;
			swap = s[i];
			s[i] = s[j];
			s[j] = swap;
			int t = s[i] + s[j] & 0xFF;
			ciphertext[(outputOffset + n)] = (byte) (plaintext[(inputOffset + n)] ^ s[t]);
		}
		this.iIndex = i;
		this.jIndex = j;
		return length;
	}

	protected byte[] engineDoFinal(byte[] plaintext, int inputOffset, int length)
			throws IllegalBlockSizeException, BadPaddingException {
		if ((this.state == 0) && (length > 0))
			throw new IllegalStateException(
					"JCRYPTO_RC4Cipher::decryptFinal(byte[]) - Session not started");
		try {
			byte[] ciphertext = null;
			// A null input returns null but still ends the session.
			if (plaintext != null) {
				ciphertext = new byte[length];
				cryptoUpdate(plaintext, inputOffset, length, ciphertext, 0);
			}
			// After this, a doFinal with input needs engineInit again, which reschedules the key.
			this.state = 0;
			return ciphertext;
		} catch (Exception e) {
			throw new IllegalBlockSizeException(
					"JCRYPTO_RC4Cipher::engineDoFinal(byte[]) - "
							+ e.getMessage());
		}
	}

	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	protected void engineInit(int opmode,
			Key key,
			AlgorithmParameters params,
			SecureRandom random)
			throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		// The parameters are ignored because only the key is used.
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key,
			SecureRandom random) throws InvalidKeyException {
		if (!(key instanceof SecretKey)) {
			throw new InvalidKeyException(
					"JCRYPTO_RC4Cipher::engineInit() can only be initialised by a SecretKey");
		}
		byte[] encoded = key.getEncoded();
		try {
			initialise(encoded, true);
			this.state = opmode;
		} catch (Exception e) {
			throw new InvalidKeyException(
					"JCRYPTO_RC4Cipher::engineInit(int, Key, SecureRandom) - failed to Init RC4 Cipher "
							+ e.getMessage());
		}
	}

	protected void engineInit(int opmode,
			Key key,
			AlgorithmParameterSpec spec,
			SecureRandom random)
			throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		engineInit(opmode, key, random);
	}

	protected byte[] engineUpdate(byte[] plaintext, int inputOffset, int length) {
		// The buffer is exactly length long, so the size check in the five-argument overload
		// always passes.
		byte[] output = new byte[length];
		try {
			engineUpdate(plaintext, inputOffset, length, output, 0);
		} catch (ShortBufferException e) {
		}
		return output;
	}

	protected int engineUpdate(byte[] plaintext, int inputOffset, int length,
			byte[] ciphertext, int outputOffset) throws ShortBufferException {
		// This checks only the room in the output array; input bounds are left to cryptoUpdate.
		if (ciphertext.length - outputOffset < length) {
			throw new ShortBufferException();
		}
		try {
			return cryptoUpdate(plaintext, inputOffset, length, ciphertext,
					outputOffset);
		} catch (Exception e) {
			System.out.println("JCRYPTO_RC4Cipher::engineUpdate(byte[], int, int) - unthrowable - "
							+ e.getMessage());
		}
		return -1;
	}

	// RC4 key scheduling
	private void initialise(byte[] key, boolean encrypt) {
		// Resetting both indices makes the keystream start from its first byte for the new key.
		this.iIndex = 0;
		this.jIndex = 0;
		int n;
		byte[] s;
		byte swap;
		for (n = 0; n < 256; n++)
			cipherState[n] = ((byte) n);
		int length = key.length;
		int j = 0;
		for (n = 0; n < 256; n++) {
			// Keys shorter than 256 bytes repeat cyclically. An empty key makes n % length divide
			// by zero, and engineInit rethrows that as InvalidKeyException.
			j = j + cipherState[n] + key[(n % length)] & 0xFF;
			s = cipherState;
			swap = s[n];
			s[n] = s[j];
			s[j] = swap;
		}
	}
}
