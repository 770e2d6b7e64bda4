/*
 * Encrypts and decrypts 8-byte blocks with Triple DES, three DES passes per block, as a cipher
 * engine that creates its padding and chaining mode objects on first initialisation. The init
 * methods accept only a SecretKey, keep its encoding in theKey and bind the mode to this cipher;
 * the encrypt side then calls initialise, which splits the key into three DES keys and builds one
 * 128-entry schedule per pass with schedule. mode_encrypt and mode_decrypt each push one block
 * through des_core, which loads two 32-bit halves into hi and lo, permutes them with iperm, runs
 * des3 and fperm, and writes them back. Direction comes from the schedules built at init, not from
 * which mode_ method is called.
 */
package com.elvinex.jcrypto.provider.crypto.cipher;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.provider.crypto.padding.Padding;
import com.elvinex.jcrypto.utils.JCRYPTOException;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * Keeps the block in flight in hi and lo and the schedules in ks, so one instance works on one
 * block at a time; the inherited sp tables are indexed by 6-bit values.
 */
public class JCRYPTO_DES3Cipher extends DESCipher implements SymmetricCipher
{

	//-- Constants ----------------------------------------------------------
	private static final int CHUNK_SIZE = 8;
	/**
	 * Sixteen rounds times eight 6-bit sub key groups, the 128 entries des3 consumes in one DES
	 * pass.
	 */
	private static final int SCHED_SIZE = 128;				// 8 * 16


	//-- member data --------------------------------------------------------
	private byte[] bFusser = null;
	/**
	 * The two 32-bit halves of the current block; des_core loads them, iperm, des3 and fperm
	 * update them in place, and des_core writes them out.
	 */
	private int hi, lo;
	private boolean bInSession;
	private boolean bEncrypt;
	private boolean bFastDes;
	private byte [] stuff = new byte [8];
	/**
	 * ks[0], ks[1] and ks[2] drive the first, second and third DES pass in that order.
	 */
	private int[][] ks;
	/**
	 * The three 8-byte DES keys split from theKey, already reordered for decryption when needed.
	 */
	private byte[][] key;
	/**
	 * Encoded key kept by the init methods for initialise(boolean); its length selects the key
	 * layout.
	 */
	private byte[]  theKey;

//-- Construction -------------------------------------------------------

	public JCRYPTO_DES3Cipher()
	{
		super();
		// Runs before any field is set, so anything it throws aborts construction.
		JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(this.getClass());
		blockSize = CHUNK_SIZE;
		paddingAlgorithm = Padding.DEFAULT_ALGORITHM;
		modeAlgorithm = "ECB";
		key = new byte [3][CHUNK_SIZE];
		ks  = new int [3][SCHED_SIZE];
		// With bFastDes false, des_core always applies iperm and fperm around des3.
		bFastDes = false;
	}

	public JCRYPTO_DES3Cipher(int iFeedBackBits)
			throws JCRYPTOException, IllegalBlockSizeException

	{
		this();
		this.setFeedBackBits(iFeedBackBits);
	}

	//-- Private algorithmic method(s) --------------------------------------

	private void des3()
	{
		int temp;    //temporary unit
		int i;
		int[] key0;
		i = 0;
		key0 = ks[0];

		// Each iteration runs two rounds and consumes 16 schedule entries, so i takes 0, 16, ...,
		// 112: eight iterations, sixteen rounds, ending at i = 128.
		while(i <= 112)
		{
			temp = hi;
			// Each term takes a 6-bit window of the other half (the first and last windows wrap by
			// rotation) and XORs it with one sub key group; & binds tighter than ^ and groups are
			// 0..63, so every sp index stays in 0..63.
			lo ^= (sp[0][(temp >>> 27 | temp << 5) & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);

			temp = lo;
			hi ^= (sp[0][(temp >>> 27 | temp << 5) & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);
		}

		i = 0;
		key0 = ks[1];

		while(i <= 112)
		{
			// The second pass reverses which half feeds the round function, standing in for
			// swapping hi and lo between passes; the third pass returns to the first pass's order.
			temp = lo;
			hi ^= (sp[0][(temp >>> 27 | temp << 5) & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);

			temp = hi;
			lo ^= (sp[0][(temp >>> 27 |  temp << 5) & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);
		}

		i = 0;
		key0 = ks[2];

		while(i <= 112)
		{
			temp = hi;
			lo ^= (sp[0][(temp >>> 27 | temp << 5) & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);

			temp = lo;
			hi ^= (sp[0][(temp >>> 27 | temp << 5)    & 0x3f ^ key0[i++]] |
					sp[1][ temp >>> 23             & 0x3f ^ key0[i++]] |
					sp[2][ temp >>> 19             & 0x3f ^ key0[i++]] |
					sp[3][ temp >>> 15             & 0x3f ^ key0[i++]] |
					sp[4][ temp >>> 11             & 0x3f ^ key0[i++]] |
					sp[5][ temp >>> 7              & 0x3f ^ key0[i++]] |
					sp[6][ temp >>> 3              & 0x3f ^ key0[i++]] |
					sp[7][(temp << 1 | temp >>> 31) & 0x3f ^ key0[i++]]);
		}
	}

	private void des_core(byte[] data, byte[] data2)
	{
		// Bytes 0..3 form lo and 4..7 form hi, big-endian: for 01 23 45 67 89 AB CD EF, lo =
		// 0x01234567 and hi = 0x89ABCDEF.
		lo = ((data[3] & 0xFF) +
				((data[2] & 0xFF) << 8) +
				((data[1] & 0xFF) << 16) +
				((data[0] & 0xFF) << 24));
		hi = ((data[7] & 0xFF) +
				((data[6] & 0xFF) << 8) +
				((data[5] & 0xFF) << 16) +
				((data[4] & 0xFF) << 24));
		if(!bFastDes)
			iperm();
		des3();
		if(!bFastDes)
			fperm();
		// hi goes to bytes 0..3 and lo to 4..7, the reverse of how they were loaded; all input is
		// read before any output is written, so data2 may be the same array as data.
		data2[3] = (byte) hi;
		data2[2] = (byte)(hi >>> 8);
		data2[1] = (byte)(hi >>> 16);
		data2[0] = (byte)(hi >>> 24);
		data2[7] = (byte) lo;
		data2[6] = (byte)(lo >>> 8);
		data2[5] = (byte)(lo >>> 16);
		data2[4] = (byte)(lo >>> 24);
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException
	{
		// Only a 24-byte encoding is accepted; the size counts 7 bits per byte, 24 * 7 = 168,
		// leaving out each byte's parity bit.
		if(key.getEncoded().length != 24)
			throw new InvalidKeyException();
		return 24 * 7;
	}

	//-- Private method(s) --------------------------------------------------

	private void fperm()
	{
		int left = hi;
		int right = lo;

		// Each step computes work from the bits a mask selects, then XORs work back at two
		// positions, exchanging bit pairs n apart; here n is 4, 18, 9, 6 and 3.
		int work = ((left >>> 4) ^ right) & 0x0f0f0f0f;

		right ^= work;
		left  ^= (work << 4);
		work = (right ^ (right >>> 18)) & 0x3333;
		// work and work << 18 share no bits, since 0x3333 fits in bits 0..13, so + acts as OR.
		right ^= (work + (work << 18));
		work = (left ^ (left >>> 18)) & 0x3333;
		left  ^= (work + (work << 18));
		work = (right ^ (right >>> 9)) & 0x00550055;
		right ^= (work + (work << 9));
		work = (left ^ (left >>> 9)) & 0x00550055;
		left  ^= (work + (work << 9));
		work = (right ^ (right >>> 6)) & 0x03030303;
		right ^= (work + (work << 6));
		work = (left ^ (left >>> 6)) & 0x03030303;
		left  ^= (work + (work << 6));
		work = (right ^ (right >>> 3)) & 0x11111111;
		right ^= (work + (work << 3));
		work = (left ^ (left >>> 3)) & 0x11111111;
		left  ^= (work + (work << 3));

		lo = right;
		hi = left;
	}

	protected void initDecrypt(Key key)
			throws InvalidKeyException
	{
		if(!(key instanceof SecretKey))
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initDecrypt(Key) can only be initialised by a SecretKey");
		// Only the encoding is kept; the schedules are built by initialise(boolean), which this
		// method does not call itself.
		theKey = key.getEncoded();

		try
		{
			// Padding and mode objects are created once and reused by later inits; a null
			// paddingAlgorithm leaves paddingImpl null.
			if(paddingImpl == null)
			{
				if(paddingAlgorithm != null)
					paddingImpl = Padding.getInstance(paddingAlgorithm);
			}
			if(modeImpl == null)
			{
				modeImpl = Mode.getInstance(modeAlgorithm);
			}
			modeImpl.initialise(this);
			modeImpl.initDecrypt(null);
			// Reached only after the mode accepted its IV, so a failed init leaves state as it
			// was.
			state = 2;	// decrypting
		}
		catch(Exception e)
		{
			// Any failure, including Padding or Mode lookup, surfaces as InvalidKeyException
			// carrying only the cause's message.
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initDecrypt(Key) CipherException - failed to Init " +
					"3-DES Cipher " + e.getMessage());
		}
	}

	protected void initDecrypt(Key key, byte [] iv)
			throws InvalidKeyException
	{
		if(!(key instanceof SecretKey))
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initDecrypt(Key, IV) can only be initialised by a SecretKey");
		theKey = key.getEncoded();
		try
		{
			if(paddingImpl == null)
			{
				if(paddingAlgorithm != null)
					paddingImpl = Padding.getInstance(paddingAlgorithm);
			}
			if(modeImpl == null)
			{
				modeImpl = Mode.getInstance(modeAlgorithm);
			}
			modeImpl.initialise(this);
			modeImpl.initDecrypt(iv);
			state = 2;	// decrypting
		}
		catch(Exception e)
		{
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initDecrypt(Key, IV) - engineInitDecrypt: failed to initialise " +
					"mode " + e.getMessage());
		}
	}

	protected void initEncrypt(Key key)
			throws InvalidKeyException
	{
		if(!(key instanceof SecretKey))
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initEncrypt(Key) can only be initialised by a SecretKey");
		theKey = key.getEncoded();
		try
		{
			if(paddingImpl == null)
			{
				if(paddingAlgorithm != null)
					paddingImpl = Padding.getInstance(paddingAlgorithm);
			}
			if(modeImpl == null)
			{
				modeImpl = Mode.getInstance(modeAlgorithm);
			}
			modeImpl.initialise(this);
			modeImpl.initEncrypt(null);
			// The schedules are built after the mode is initialised; a bad key length arrives here
			// as IllegalArgumentException and the catch below turns it into InvalidKeyException.
			this.initialise(true);

			state = 1;	// encrypting
		}
		catch(Exception e)
		{
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initEncrypt(Key) - failed to initialise mode "
					+ e.getMessage());
		}
	}

	protected void initEncrypt(Key key, byte [] iv)
			throws InvalidKeyException
	{
		if(!(key instanceof SecretKey))
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initEncrypt(Key, IV) can only be initialised by a SecretKey");
		theKey = key.getEncoded();
		try
		{
			if(paddingImpl == null)
			{
				if(paddingAlgorithm != null)
					paddingImpl = Padding.getInstance(paddingAlgorithm);
			}
			if(modeImpl == null)
			{
				modeImpl = Mode.getInstance(modeAlgorithm);
			}
			modeImpl.initialise(this);
			modeImpl.initEncrypt(iv);
			this.initialise(true);

			state = 1;	// encrypting
		}
		catch(Exception e)
		{
			throw new InvalidKeyException("JCRYPTO_DES3Cipher::initEncrypt(Key, IV) - failed to initialise mode "
					+ e.getMessage());
		}
	}

	protected void initialise(boolean bEncrypt)
	{
		boolean gen_ks = true;
		try
		{
			switch(theKey.length)
			{
				// For a 24-byte key K1|K2|K3, encryption runs K1, K2, K3 and decryption K3, K2,
				// K1, so key[0] gets bytes 16..23 when decrypting.
				case 24:			// Regular Triple DES key (3 * 8 bytes)
					System.arraycopy(theKey, 8, this.key[1], 0, 8);
					if(bEncrypt)
					{
						System.arraycopy(theKey, 0, this.key[0], 0, 8);
						System.arraycopy(theKey, 16, this.key[2], 0, 8);
					}
					else
					{
						System.arraycopy(theKey, 0, this.key[2], 0, 8);
						System.arraycopy(theKey, 16, this.key[0], 0, 8);
					}
					break;

				// K1|K2 becomes K1, K2, K1, which reads the same in either direction, so no
				// bEncrypt branch is needed.
				case 16:			// using a two key Triple DES Key
					System.arraycopy(theKey, 0, this.key[0], 0, 8);
					System.arraycopy(theKey, 8, this.key[1], 0, 8);
					System.arraycopy(theKey, 0, this.key[2], 0, 8);
					break;

				// All three passes share one key, so the encrypt-decrypt-encrypt sequence reduces
				// to single DES.
				case 8:				// Single (56 bit) DES key
					System.arraycopy(theKey, 0, this.key[0], 0, 8);
					System.arraycopy(theKey, 0, this.key[1], 0, 8);
					System.arraycopy(theKey, 0, this.key[2], 0, 8);
					break;

				case 384:				// Regular Triple DES schedule size (128 * 3 bytes)
					System.arraycopy(theKey, 128, this.ks[1], 0, 128);
					if(bEncrypt)
					{
						System.arraycopy(theKey, 0, this.ks[0], 0, 128);
						System.arraycopy(theKey, 256, this.ks[2], 0, 128);
					}
					else
					{
						System.arraycopy(theKey, 0, this.ks[2], 0, 128);
						System.arraycopy(theKey, 256, this.ks[0], 0, 128);
					}
					gen_ks = false;
					break;

				case 256:	// using a two key Triple DES schedule (2 * 128 bytes)
					System.arraycopy(theKey, 0, ks[0], 0, 128);
					System.arraycopy(theKey, 128, ks[1], 0, 128);
					System.arraycopy(theKey, 0, ks[2], 0, 128);
					gen_ks = false;
					break;

				case 128:		// single DES schedule (128 bytes)
					System.arraycopy(theKey, 0, this.ks[0], 0, 128);
					System.arraycopy(theKey, 0, this.ks[1], 0, 128);
					System.arraycopy(theKey, 0, this.ks[2], 0, 128);
					gen_ks = false;
					break;

				default:
					throw new InvalidKeyException("JCRYPTO_DES3Cipher::initialise(boolean) - Init bad key length.");
			}
			if(gen_ks)
			{
				// The outer passes take the requested direction and the middle pass the opposite:
				// encrypt-decrypt-encrypt when encrypting, decrypt-encrypt-decrypt when
				// decrypting.
				schedule(this.ks[0], this.key[0], bEncrypt);
				schedule(this.ks[1], this.key[1], !bEncrypt);
				schedule(this.ks[2], this.key[2], bEncrypt);
			}
			bInSession = true;
		}
		catch(Exception e)
		{
			// The modes report this as the cipher's InvalidKeyException.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	protected void initialise(byte [] iv, boolean encrypt)
	{
	}

	private void iperm()
	{
		int left = lo;
		int right = hi;

		// Same mask-exchange steps as fperm with n of 1, 12, 6, 3 and 3; left starts from lo and
		// right from hi, and each returns to the field it came from.
		int work = ((left >>> 1) ^ right) & 0x55555555;

		right ^= work;
		left ^= (work << 1);
		work = (right ^ (right >>> 12)) & 0x0000f0f0;
		right ^= (work + (work << 12));
		work = (left ^ (left >>> 12)) & 0x0000f0f0;
		left  ^= (work + (work << 12));
		work = (right ^ (right >>> 6)) & 0x00cc00cc;
		right ^= (work + (work << 6));
		work = (left ^ (left >>> 6)) & 0x00cc00cc;
		left  ^= (work + (work << 6));
		work = (right ^ (right >>> 3)) & 0x0a0a0a0a;
		right ^= (work + (work << 3));
		work = (left ^ (left >>> 3)) & 0x0a0a0a0a;
		left  ^= (work + (work << 3));
		work = (right ^ (right >>> 3)) & 0x11111111;
		right ^= (work + (work << 3));
		work = (left ^ (left >>> 3)) & 0x11111111;
		left  ^= (work + (work << 3));
		lo = left;
		hi = right;
	}


// JCRYPTO_DES3Cipher specific implementations
	protected int mode_decrypt(byte []indata, byte []outdata)
	{
		int len = 0;

		// Empty input returns 0 without touching outdata; otherwise exactly the first 8 bytes are
		// processed as one block.
		if(indata.length == 0) // empty input
			return(len);

		des_core(indata, outdata);
		// The count reported is outdata.length, so callers get 8 only when passing an 8-byte
		// output array.
		len=outdata.length;
		return len;
	}

	/**
	 * Same body as mode_decrypt; this encrypts only because initEncrypt built encrypting
	 * schedules.
	 */
	protected int mode_encrypt(byte []indata, byte []outdata)
	{
		int len = 0;

		if(indata.length == 0) // empty input
			return(len);
		des_core(indata, outdata);
		len=outdata.length;
		return len;
	}


	/**
	 * Rotation amounts indexed by i, which schedule visits from 15 down to 0.
	 */
	private static final int[] shifts ={1,1,2,2,2,2,2,2,1,2,2,2,2,2,2,1};

	/**
	 * Fills one 16-round DES schedule in ks, eight ints per round, each a 6-bit group in 0..63
	 * that des3 XORs into its lookup windows; reads only rawkey[0..7].
	 */
	public static void schedule(int[] ks, byte[] rawkey, boolean do_encrypt)
	{
		int []dst = ks;						//pointer to GENERATED schedule

		// Unlike des_core, key bytes are read little-endian: bytes 01 02 03 04 give l =
		// 0x04030201.
		int l = rawkey[0] & 0xFF;
		l += (rawkey[1] & 0xFF) << 8;
		l += (rawkey[2] & 0xFF) << 16;
		l += (rawkey[3] & 0xFF) << 24;

		int r = rawkey[4] & 0xFF;
		r += (rawkey[5] & 0xFF) << 8;
		r += (rawkey[6] & 0xFF) << 16;
		r += (rawkey[7] & 0xFF) << 24;

		// perform PC1 permutation
		int t1 = (r & 0x0f0f0f0f) + ((l & 0x0f0f0f0f) << 4);
		int t2 = (l & 0xf0f0f0f0) + ((r >>> 4) & 0x0f0f0f0f);
		int t3 = (t1 >>> 24) + ((t1 >>> 8) & 0xff00) + ((t1 & 0xff00) << 8) + (t1 << 24);
		int t4 = (t2 ^ t2 >>> 9) & 0x00550055;
		// + binds tighter than ^, so this is t2 ^ (t4 + (t4 << 9)), the same mask exchange used by
		// iperm, within one word.
		t2 = t2 ^ t4 + (t4 << 9);
		t4 = (t3 ^ t3 >>> 7) & 0x00aa00aa;
		t3 = t3 ^ t4 + (t4 << 7);
		t4 = (t2 ^ t2 >>> 18) & 0x00003333;
		t2 = t2 ^ t4 + (t4 << 18);
		t4 = (t3 ^ t3 >>> 14) & 0x0000cccc;
		t3 = t3 ^ t4 + (t4 << 14);
		// split into the two key halves
		t3 = (t3 >>> 8) + ((t2 >>> 4) & 0x0f000000);
		// t2 keeps the low 28 bits for one key half; t3 was assembled above for the other.
		t2 = t2 & 0x0fffffff;
		// generate sub keys
		int i = 15;
		// With i-- > 0 as the test the body runs for i = 15 down to 0, sixteen times; the test
		// fails only after the i = 0 round is written.
		do
		{
			// ll is one or two places; rm is the matching right shift, e.g. shifts[i] = 2 gives rm
			// = 26.
			int ll = shifts[i];
			int rm = 28 - ll;
			if(do_encrypt)
			{
				// l is reused as the slot index: encryption stores iteration i's groups in slot i,
				// decryption in slot 15 - i, so the two schedules hold the same groups in opposite
				// round order.
				l = i;
			}
			else
			{
				l = 15 - i;
			}
			l <<= 3; 						//l *= 8

			// six 6-bit sub key groups from each half
			dst[l]   = (byte)((t2 >>> 8 & 0x20 | t2 >>> 12 & 0x10 | t2 >>> 7 & 8 | t2 >>> 21 & 4 | t2 << 1 & 2
					| t2 >>> 4 & 1) & 0xff);
			// Each group ORs six single bits masked to 0x20 down to 1, so its value is 0..63 and
			// the byte cast keeps it non-negative.
			dst[l+1] = (byte)((t2 << 3 & 0x20 | t2 >>> 23 & 0x10 | t2 >>> 11 & 8 | t2 >>> 3 & 4
					| t2 >>> 19 & 2 | t2 >>> 9 & 1) & 0xff);
			dst[l+2] = (byte)((t2 >>> 17 & 0x20 | t2 >>> 14 & 0x10 | t2 >>> 8 & 8 | t2 >>> 1 & 4
					| t2 >>> 24 & 2 | t2 >>> 7 & 1) & 0xff);
			dst[l+3] = (byte)((t2 >>> 10 & 0x20 | t2 >>> 2 & 0x10 | t2 >>> 23 & 8 | t2 >>> 17 & 4
					| t2 >>> 11 & 2 | t2 >>> 1 & 1) & 0xff);
			dst[l+4] = (byte)((t3 >>> 7 & 0x20 | t3 >>> 19 & 0x10 | t3 << 1 & 8 | t3 >>> 6 & 4 | t3 >>> 17 & 2
					| t3 >>> 26 & 1) & 0xff);
			dst[l+5] = (byte)((t3 << 4 & 0x20 | t3 >>> 7 & 0x10 | t3 >>> 19 & 8 | t3 >>> 14 & 4 | t3 >>> 3 & 2
					| t3 >>> 19 & 1) & 0xff);
			dst[l+6] = (byte)((t3 >>> 10 & 0x20 | t3 >>> 16 & 0x10 | t3 >>> 7 & 8 | t3 >>> 25 & 4
					| t3 >>> 4 & 2 | t3 >>> 24 & 1) & 0xff);
			dst[l+7] = (byte)((t3 >>> 12 & 0x20 | t3 >>> 9 & 0x10 | t3 >>> 18 & 8 | t3 >>> 5 & 4 | t3 << 1 & 2
					| t3 >>> 3 & 1) & 0xff);

			// rotate
			t2 = t2 << ll | (t2 >>> rm);
			t3 = t3 << ll | (t3 >>> rm);
		} while(i-- > 0);
		return;
	}
}
