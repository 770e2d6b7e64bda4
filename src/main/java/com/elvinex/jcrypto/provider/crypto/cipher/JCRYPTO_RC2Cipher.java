/*
 * RC2 block cipher over 8-byte blocks, built on ModeCipher, which supplies the chaining mode and
 * padding around single-block calls. engineInit reads an IV and the effective key bit count from
 * the parameters, picks a Mode, and hands the key to initEncrypt or initDecrypt. initialise then
 * expands that key into the 64-word subkey table S. mode_encrypt and mode_decrypt transform one
 * block at a time using S, so an init must come before any block call. The expansion reads the
 * shared static permutation table built at the end of the file.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.utils.JCRYPTOException;
import com.elvinex.jcrypto.utils.Utils;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class JCRYPTO_RC2Cipher extends ModeCipher implements SymmetricCipher {
	/**
	 * Size in bytes of the expansion buffer; the key is stretched to this length before being
	 * folded into 64 words.
	 */
	private static final int RC2_KEYSIZE = 128;
	private byte[] expandedKey = new byte[RC2_KEYSIZE];
	/**
	 * 64 subkeys of 16 bits each, rebuilt by expandKey on every init and read by both block
	 * methods.
	 */
	private int[] S = new int[64];
	private static final int mask = 65536;
	/**
	 * Effective key length in bits; every init sets it to 1024 unless an RC2ParameterSpec gives
	 * another value, and it is written back into the generated AlgorithmParameters.
	 */
	private int T1 = 1024;
	private static final byte[] PITABLE;
	/**
	 * Lazily filled caches of the two spec classes, looked up once through classForName.
	 */
	static Class ivParameterSpecClass;
	static Class rc2ParameterSpecClass;

	/**
	 * Defaults to 8-byte blocks, PKCS#5 padding and ECB until the mode or padding is changed.
	 */
	public JCRYPTO_RC2Cipher() {
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
		blockSize = 8;
		paddingAlgorithm = "PKCS#5";
		modeAlgorithm = "ECB";
		for (int i = 0; i < RC2_KEYSIZE; i++)
			expandedKey[i] = 0;
	}

	/**
	 * The feedback bit count is stored before any Mode exists; engineInit keeps a Mode already set
	 * up this way.
	 */
	public JCRYPTO_RC2Cipher(int modulo) throws JCRYPTOException,
			IllegalBlockSizeException {
		this();
		setFeedBackBits(modulo);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error, so it can be called inside
	 * the conditional expressions that fill the class caches.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e
					.getMessage());
		}
	}

	/**
	 * Tries IvParameterSpec first and RC2ParameterSpec second, and reports failure only when both
	 * extractions throw.
	 */
	protected void engineInit(int opmode, Key key,
			AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		try {
			spec = params
					.getParameterSpec(ivParameterSpecClass != null ? ivParameterSpecClass
							: (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec")));
		} catch (Exception e) {
			try {
				spec = params
						.getParameterSpec(rc2ParameterSpecClass != null ? rc2ParameterSpecClass
								: (rc2ParameterSpecClass = classForName("javax.crypto.spec.RC2ParameterSpec")));
			} catch (Exception e1) {
				throw new InvalidAlgorithmParameterException(e1
						.getMessage());
			}
		}
		// Assigned after delegating because the other engineInit replaces algorithmParameters with
		// ones it builds; the caller's params win here.
		engineInit(opmode, key, spec, random);
		this.algorithmParameters = params;
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec spec,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		byte[] ivBytes = null;
		this.random = random;
		// Reset on each init, so an effective length from an earlier RC2ParameterSpec does not
		// carry over to a later IvParameterSpec or null spec.
		setEffectiveKeyLength(1024);
		try {
			// kept when there is one, with the feedback bits that setFeedBackBits gave it
			if (this.modeImpl == null)
				this.modeImpl = Mode.getInstance(this.modeAlgorithm);
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
		try {
			ivBytes = ((IvParameterSpec) spec)
					.getIV();
		} catch (RuntimeException e) {
			// the spec is missing or is not an IvParameterSpec
			if (spec instanceof RC2ParameterSpec) {
				setEffectiveKeyLength(((RC2ParameterSpec) spec)
						.getEffectiveKeyBits());
				ivBytes = ((RC2ParameterSpec) spec)
						.getIV();
				// Opmode 2 is Cipher.DECRYPT_MODE; decryption in an IV mode cannot proceed without
				// one, while encryption falls through to the key-only init below.
				if ((ivBytes == null) && (opmode == 2)
						&& (this.modeImpl.requiresIV())) {
					throw new InvalidAlgorithmParameterException(
							"ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - RC2ParameterSpec doesn't contain an iv.");
				}
			} else if ((spec == null)
					&& (opmode == 2) && (this.modeImpl.requiresIV())) {
				throw new InvalidAlgorithmParameterException(
						"ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - only IvParameterSpec or RC2ParameterSpec are expected by this class.");
			}
			if (((spec != null)
					&& (!(spec instanceof RC2ParameterSpec)) && (!(spec instanceof IvParameterSpec)))) {
				throw new InvalidAlgorithmParameterException(
						"ModeCipher::engineInit(int, key, AlgorithmParameterSpec, SecureRandom) - only IvParameterSpec or RC2ParameterSpec are expected by this class.");
			}
			// encrypting without parameters: generate a random IV
			if ((spec == null) && (opmode == 1)
					&& (this.modeImpl.requiresIV())) {
				// A random IV is only generated when the spec is null; an RC2ParameterSpec without
				// an IV while encrypting reaches initEncrypt(key) with no IV.
				ivBytes = new byte[engineGetBlockSize()];
				random.nextBytes(ivBytes);
			}
		}
		if ((this.modeImpl.requiresIV()) && (ivBytes != null)) {
			if (opmode == 1) {
				initEncrypt(key, ivBytes);
			} else {
				initDecrypt(key, ivBytes);
			}
			// The IV is copied so that the parameters built next hold this cipher's own array.
			this.iv = new byte[ivBytes.length];
			System.arraycopy(ivBytes, 0, this.iv, 0, ivBytes.length);
			try {
				// Parameters are only rebuilt when an IV is in use; in the key-only case below
				// they stay as they were.
				this.algorithmParameters = AlgorithmParameters.getInstance("RC2");
				this.algorithmParameters.init(new RC2ParameterSpec(
						this.T1, this.iv));
			} catch (Exception e) {
				throw new InvalidKeyException(e.getMessage());
			}
		} else if (opmode == 1) {
			initEncrypt(key);
		} else {
			initDecrypt(key);
		}
		this.state = opmode;
	}

	// RC2 key expansion into the 64 16-bit subkeys in S; the key bytes are cleared afterwards
	private void expandKey(byte[] key) {
		int length = key.length;
		// Key bytes needed for T1 bits, rounded up: 1024 bits gives 128, 63 bits gives 8.
		int effectiveBytes = (this.T1 + 7) / 8;
		// Keeps only the bits of the top effective byte that T1 covers: for T1 = 63 the exponent
		// is 8 + 63 - 64 = 7, so 255 % 128 = 127; for any multiple of 8 it is 255.
		byte effectiveMask = (byte) (255 % (int) Math.pow(2.0D, 8 + this.T1 - 8 * effectiveBytes) & 0xFF);
		// A key longer than 128 bytes makes this copy throw, and an empty key makes the fill loop
		// below read index -1.
		System.arraycopy(key, 0, this.expandedKey, 0,
				key.length);
		Utils.clear(key);
		// Extends the key forward: each new byte is the table entry for the sum of the previous
		// byte and the byte length positions back.
		for (int k = length; k < RC2_KEYSIZE; k++) {
			int index = 0xFF & (this.expandedKey[(k - 1)] + this.expandedKey[(k - length)]);
			this.expandedKey[k] = (byte) (PITABLE[index] & 0xFF);
		}
		// The byte at 128 - effectiveBytes is run through the table under the mask, so key bits
		// beyond T1 do not reach it; with T1 = 1024 this is byte 0.
		this.expandedKey[(RC2_KEYSIZE - effectiveBytes)] = (byte) (PITABLE[(0xFF & this.expandedKey[(RC2_KEYSIZE - effectiveBytes)]
				& effectiveMask)] & 0xFF);
		// Walks backward from just below that byte, so each position mixes an already rewritten
		// neighbour; for T1 = 1024 the start is -1 and the loop does nothing.
		for (int k = 127 - effectiveBytes; k >= 0; k--) {
			this.expandedKey[k] = PITABLE[0xFF & (this.expandedKey[(k + 1)]
					^ this.expandedKey[(k + effectiveBytes)])];
		}
		for (int k = 0; k < 64; k++) {
			// Pairs bytes little-endian, low byte at the even index, into each 16-bit subkey.
			this.S[k] = (0xFF & this.expandedKey[(k << 1)] | 0xFFFF & this.expandedKey[((k << 1) + 1)] << 8);
		}
	}

	protected void initialise(boolean encrypt) {
	}

	/**
	 * Encryption and decryption share the same subkey table, so the direction flag is not used.
	 */
	protected void initialise(byte[] key, boolean encrypt)
			throws InvalidKeyException {
		expandKey(key);
	}

	protected int mode_decrypt(byte[] in,
			byte[] out) {
		int keyIndex;
		// An empty input returns 0 without touching out; otherwise both arrays must hold at least
		// 8 bytes.
		if (in.length == 0) {
			return 0;
		}
		// Loads the block as four little-endian 16-bit words.
		int r0 = 0xFF & in[0] | (0xFF & in[1]) << 8;
		int r1 = 0xFF & in[2] | (0xFF & in[3]) << 8;
		int r2 = 0xFF & in[4] | (0xFF & in[5]) << 8;
		int r3 = 0xFF & in[6] | (0xFF & in[7]) << 8;
		// Undoes the 16 mixing rounds in reverse order, using subkeys S[4*round] to S[4*round+3]
		// of each round.
		for (int round = 15; round >= 0; round--) {
			// reverse mashing after the mixing rounds 15..11 and 10..5
			if ((round == 4) || (round == 10)) {
				r3 = r3 - this.S[(r2 & 0x3F)] & 0xFFFF;
				r2 = r2 - this.S[(r1 & 0x3F)] & 0xFFFF;
				r1 = r1 - this.S[(r0 & 0x3F)] & 0xFFFF;
				r0 = r0 - this.S[(r3 & 0x3F)] & 0xFFFF;
			}
			keyIndex = round << 2;
			// Rotates right by 5 as the inverse of the left rotation in encryption; the bits
			// shifted above 16 are cleared by the mask on the next line.
			r3 = r3 >>> 5 | r3 << 11;
			r3 = r3 - (r0 & (r2 ^ 0xFFFFFFFF)) - (r1 & r2) - this.S[(keyIndex + 3)] & 0xFFFF;
			r2 = r2 >>> 3 | r2 << 13;
			r2 = r2 - (r3 & (r1 ^ 0xFFFFFFFF)) - (r0 & r1) - this.S[(keyIndex + 2)] & 0xFFFF;
			r1 = r1 >>> 2 | r1 << 14;
			r1 = r1 - (r2 & (r0 ^ 0xFFFFFFFF)) - (r3 & r0) - this.S[(keyIndex + 1)] & 0xFFFF;
			r0 = r0 >>> 1 | r0 << 15;
			r0 = r0 - (r1 & (r3 ^ 0xFFFFFFFF)) - (r2 & r3) - this.S[keyIndex] & 0xFFFF;
		}
		// Writes the words back little-endian, mirroring the load.
		out[0] = (byte) r0;
		out[1] = (byte) (r0 >>> 8);
		out[2] = (byte) r1;
		out[3] = (byte) (r1 >>> 8);
		out[4] = (byte) r2;
		out[5] = (byte) (r2 >>> 8);
		out[6] = (byte) r3;
		out[7] = (byte) (r3 >>> 8);
		return out.length;
	}

	protected int mode_encrypt(byte[] in,
			byte[] out) {
		int keyIndex;
		if (in.length == 0) {
			return 0;
		}
		// Same little-endian load as decryption.
		int r0 = 0xFF & in[0] | (0xFF & in[1]) << 8;
		int r1 = 0xFF & in[2] | (0xFF & in[3]) << 8;
		int r2 = 0xFF & in[4] | (0xFF & in[5]) << 8;
		int r3 = 0xFF & in[6] | (0xFF & in[7]) << 8;
		for (int round = 0; round < 16; round++) {
			keyIndex = round << 2;
			// Each word takes the sum of itself, a bitwise choice of the other three words and one
			// subkey, then rotates left; the OR below brings the bits that left bit 15 back to the
			// bottom.
			r0 = r0 + (r1 & (r3 ^ 0xFFFFFFFF)) + (r2 & r3) + this.S[keyIndex] << 1;
			r0 = (r0 & 0x10000) >> 16 | r0;
			r0 &= 65535;
			r1 = r1 + (r2 & (r0 ^ 0xFFFFFFFF)) + (r3 & r0) + this.S[(keyIndex + 1)] << 2;
			// Example: a 16-bit sum of 0xC001 shifted left 2 is 0x30004; bits 16 and 17 give 3, so
			// the result is 0x30007 and the mask leaves 0x0007, the left rotation by 2.
			r1 = (r1 & 0x30000) >> 16 | r1;
			r1 &= 65535;
			r2 = r2 + (r3 & (r1 ^ 0xFFFFFFFF)) + (r0 & r1) + this.S[(keyIndex + 2)] << 3;
			r2 = (r2 & 0x70000) >> 16 | r2;
			r2 &= 65535;
			r3 = r3 + (r0 & (r2 ^ 0xFFFFFFFF)) + (r1 & r2) + this.S[(keyIndex + 3)] << 5;
			r3 = (r3 & 0x1F0000) >> 16 | r3;
			r3 &= 65535;
			// mashing after the mixing rounds 0..4 and 5..10
			if ((round == 4) || (round == 10)) {
				// Mashing adds the subkey picked by the low 6 bits of the neighbouring word; these
				// sums are not masked here, which is harmless because later steps use only the low
				// 16 bits or the low 6.
				r0 = r0 + (this.S[(r3 & 0x3F)] & 0xFFFF);
				r1 = r1 + (this.S[(r0 & 0x3F)] & 0xFFFF);
				r2 = r2 + (this.S[(r1 & 0x3F)] & 0xFFFF);
				r3 = r3 + (this.S[(r2 & 0x3F)] & 0xFFFF);
			}
		}
		out[0] = (byte) r0;
		out[1] = (byte) (r0 >>> 8);
		out[2] = (byte) r1;
		out[3] = (byte) (r1 >>> 8);
		out[4] = (byte) r2;
		out[5] = (byte) (r2 >>> 8);
		out[6] = (byte) r3;
		out[7] = (byte) (r3 >>> 8);
		return out.length;
	}

	/**
	 * Takes the bit count unchanged from the caller or from the RC2ParameterSpec.
	 */
	private void setEffectiveKeyLength(int effectiveKeyBits) {
		this.T1 = effectiveKeyBits;
	}

	// RC2 permutation table
	static {
		// Entries not assigned below stay at 0.
		byte[] table = new byte[256];
		table[0] = -39;
		table[1] = 120;
		table[2] = -7;
		table[3] = -60;
		table[4] = 25;
		table[5] = -35;
		table[6] = -75;
		table[7] = -19;
		table[8] = 40;
		table[9] = -23;
		table[10] = -3;
		table[11] = 121;
		table[12] = 74;
		table[13] = -96;
		table[14] = -40;
		table[15] = -99;
		table[16] = -58;
		table[17] = 126;
		table[18] = 55;
		table[19] = -125;
		table[20] = 43;
		table[21] = 118;
		table[22] = 83;
		table[23] = -114;
		table[24] = 98;
		table[25] = 76;
		table[26] = 100;
		table[27] = -120;
		table[28] = 68;
		table[29] = -117;
		table[30] = -5;
		table[31] = -94;
		table[32] = 23;
		table[33] = -102;
		table[34] = 89;
		table[35] = -11;
		table[36] = -121;
		table[37] = -77;
		table[38] = 79;
		table[39] = 19;
		table[40] = 97;
		table[41] = 69;
		table[42] = 109;
		table[43] = -115;
		table[44] = 9;
		table[45] = -127;
		table[46] = 125;
		table[47] = 50;
		table[48] = -67;
		table[49] = -113;
		table[50] = 64;
		table[51] = -21;
		table[52] = -122;
		table[53] = -73;
		table[54] = 123;
		table[55] = 11;
		table[56] = -16;
		table[57] = -107;
		table[58] = 33;
		table[59] = 34;
		table[60] = 92;
		table[61] = 107;
		table[62] = 78;
		table[63] = -126;
		table[64] = 84;
		table[65] = -42;
		table[66] = 101;
		table[67] = -109;
		table[68] = -50;
		table[69] = 96;
		table[70] = -78;
		table[71] = 28;
		table[72] = 115;
		table[73] = 86;
		table[74] = -64;
		table[75] = 20;
		table[76] = -89;
		table[77] = -116;
		table[78] = -15;
		table[79] = -36;
		table[80] = 18;
		table[81] = 117;
		table[82] = -54;
		table[83] = 31;
		table[84] = 59;
		table[85] = -66;
		table[86] = -28;
		table[87] = -47;
		table[88] = 66;
		table[89] = 61;
		table[90] = -44;
		table[91] = 48;
		table[92] = -93;
		table[93] = 60;
		table[94] = -74;
		table[95] = 38;
		table[96] = 111;
		table[97] = -65;
		table[98] = 14;
		table[99] = -38;
		table[100] = 70;
		table[101] = 105;
		table[102] = 7;
		table[103] = 87;
		table[104] = 39;
		table[105] = -14;
		table[106] = 29;
		table[107] = -101;
		table[108] = -68;
		table[109] = -108;
		table[110] = 67;
		table[111] = 3;
		table[112] = -8;
		table[113] = 17;
		table[114] = -57;
		table[115] = -10;
		table[116] = -112;
		table[117] = -17;
		table[118] = 62;
		table[119] = -25;
		table[120] = 6;
		table[121] = -61;
		table[122] = -43;
		table[123] = 47;
		table[124] = -56;
		table[125] = 102;
		table[126] = 30;
		table[127] = -41;
		table[128] = 8;
		table[129] = -24;
		table[130] = -22;
		table[131] = -34;
		table[132] = -128;
		table[133] = 82;
		table[134] = -18;
		table[135] = -9;
		table[136] = -124;
		table[137] = -86;
		table[138] = 114;
		table[139] = -84;
		table[140] = 53;
		table[141] = 77;
		table[142] = 106;
		table[143] = 42;
		table[144] = -106;
		table[145] = 26;
		table[146] = -46;
		table[147] = 113;
		table[148] = 90;
		table[149] = 21;
		table[150] = 73;
		table[151] = 116;
		table[152] = 75;
		table[153] = -97;
		table[154] = -48;
		table[155] = 94;
		table[156] = 4;
		table[157] = 24;
		table[158] = -92;
		table[159] = -20;
		table[160] = -62;
		table[161] = -32;
		table[162] = 65;
		table[163] = 110;
		table[164] = 15;
		table[165] = 81;
		table[166] = -53;
		table[167] = -52;
		table[168] = 36;
		table[169] = -111;
		table[170] = -81;
		table[171] = 80;
		table[172] = -95;
		table[173] = -12;
		table[174] = 112;
		table[175] = 57;
		table[176] = -103;
		table[177] = 124;
		table[178] = 58;
		table[179] = -123;
		table[180] = 35;
		table[181] = -72;
		table[182] = -76;
		table[183] = 122;
		table[184] = -4;
		table[185] = 2;
		table[186] = 54;
		table[187] = 91;
		table[188] = 37;
		table[189] = 85;
		table[190] = -105;
		table[191] = 49;
		table[192] = 45;
		table[193] = 93;
		table[194] = -6;
		table[195] = -104;
		table[196] = -29;
		table[197] = -118;
		table[198] = -110;
		table[199] = -82;
		table[200] = 5;
		table[201] = -33;
		table[202] = 41;
		table[203] = 16;
		table[204] = 103;
		table[205] = 108;
		table[206] = -70;
		table[207] = -55;
		table[208] = -45;
		table[210] = -26;
		table[211] = -49;
		table[212] = -31;
		table[213] = -98;
		table[214] = -88;
		table[215] = 44;
		table[216] = 99;
		table[217] = 22;
		table[218] = 1;
		table[219] = 63;
		table[220] = 88;
		table[221] = -30;
		table[222] = -119;
		table[223] = -87;
		table[224] = 13;
		table[225] = 56;
		table[226] = 52;
		table[227] = 27;
		table[228] = -85;
		table[229] = 51;
		table[230] = -1;
		table[231] = -80;
		table[232] = -69;
		table[233] = 72;
		table[234] = 12;
		table[235] = 95;
		table[236] = -71;
		table[237] = -79;
		table[238] = -51;
		table[239] = 46;
		table[240] = -59;
		table[241] = -13;
		table[242] = -37;
		table[243] = 71;
		table[244] = -27;
		table[245] = -91;
		table[246] = -100;
		table[247] = 119;
		table[248] = 10;
		table[249] = -90;
		table[250] = 32;
		table[251] = 104;
		table[252] = -2;
		table[253] = 127;
		table[254] = -63;
		table[255] = -83;
		// Filled once when the class loads and shared by every instance through expandKey.
		PITABLE = table;
	}
}
