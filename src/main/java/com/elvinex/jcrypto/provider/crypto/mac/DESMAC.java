/*
 * Computes a DES chained MAC: each 8-byte block is XORed into the running block MAB and encrypted
 * with the first key. engineUpdate holds back a tail of 1 to 8 bytes in buf, so the last block is
 * chained only by engineDoFinal, which zero-pads it and, for a 24-byte key, adds a decrypt with
 * the second key and an encrypt with the third. engineInit must run first, as it builds the cipher
 * and zeroes MAB.
 */
package com.elvinex.jcrypto.provider.crypto.mac;

import com.elvinex.jcrypto.provider.JCEAuthenticator;
import com.elvinex.jcrypto.utils.Buffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

public class DESMAC extends MacSpi {
    /**
     * DES block size, key part length and MAC length alike.
     */
    private static final int DES_KEY_LENGTH = 8;

    private Key           key;
    private boolean       isTripleDES = false;
    private SecretKeySpec keyPart1    = null;
    private SecretKeySpec keyPart2    = null;
    private SecretKeySpec keyPart3    = null;
    private Cipher        cipher = null;
    /**
     * Bytes not yet chained into MAB; null after engineInit, which marks the next update as the
     * first.
     */
    private Buffer        buf = null;
    /**
     * Running MAC state, zeroed by engineInit; engineDoFinal returns this array.
     */
    byte MAB[];

    public DESMAC() {
	JCEAuthenticator.AuthenticateJCEAndTestSelfIntegrity(getClass());
    }

    protected byte[] engineDoFinal() {

	try {

	    // Zero-filled, so a short tail is padded with zeros.
	    byte[] remainder = new byte[DES_KEY_LENGTH];

	    for (int i = 0 ; buf != null && i < buf.size() ; i++) {
		remainder[i] = buf.getEntry(i);
	    }

	    for (int i = 0 ; i < DES_KEY_LENGTH ; i++) {
		MAB[i] = (byte)(MAB[i] ^ remainder[i]);
	    }

	    cipher.update (MAB, 0, DES_KEY_LENGTH, MAB, 0);
	    // Only with a 24-byte key: decrypt with the second key, then encrypt with the third.
	    if (isTripleDES) {
		cipher.init (Cipher.DECRYPT_MODE, keyPart2);
		MAB = cipher.doFinal (MAB);
		cipher.init (Cipher.ENCRYPT_MODE, keyPart3);
		MAB = cipher.doFinal (MAB);
	    }
	} catch (Exception e) {
	    throw new IllegalStateException(e.getMessage(), e);
	}

	return MAB;
    }

    protected int engineGetMacLength() {
	// A MAC is one DES block.
	return DES_KEY_LENGTH;
    }

    /*
     Method for initialising implementation specific data
     as if this is not the first time that the MAC has been initialised.
    */
    protected void engineInit(Key key, AlgorithmParameterSpec algorithmparameterspec)
	throws InvalidKeyException, InvalidAlgorithmParameterException {

	// Note any key parameters are ignored, we just look for a key
	this.key = key;
	byte[] rawkey = key.getEncoded();
	buf = null;

	try {
	    // 24 bytes are split into three DES keys; any other length must be a multiple of 8 and is
	    // used whole.
	    isTripleDES = (rawkey.length == 24);
	    if (isTripleDES) {
		byte[] mykey1 = new byte[DES_KEY_LENGTH];
		byte[] mykey2 = new byte[DES_KEY_LENGTH];
		byte[] mykey3 = new byte[DES_KEY_LENGTH];
		System.arraycopy (rawkey, 0 ,           mykey1, 0, DES_KEY_LENGTH);
		System.arraycopy (rawkey, DES_KEY_LENGTH, mykey2, 0, DES_KEY_LENGTH);
		System.arraycopy (rawkey, 2*DES_KEY_LENGTH, mykey3, 0, DES_KEY_LENGTH);
		keyPart1 = new SecretKeySpec (mykey1,"DES");
		keyPart2 = new SecretKeySpec (mykey2,"DES");
		keyPart3 = new SecretKeySpec (mykey3,"DES");
	    }
	    else {
		if (rawkey.length % 8 != 0) {
		    throw new InvalidKeyException("DES key length is invalid");
		}
		keyPart1 = new SecretKeySpec (rawkey, "DES");
	    }
	    cipher = Cipher.getInstance("DES/ECB/Null");
	    cipher.init(Cipher.ENCRYPT_MODE, keyPart1);
	    MAB = new byte[DES_KEY_LENGTH];
	}catch (Exception e) {
	    throw new InvalidKeyException (e.getMessage());
	}
    }

    /*
      Method for initialising implementation specific data
      as if we now have a new message.
    */
    protected void engineReset() {
	try {
	    // Re-running engineInit with the saved key zeroes MAB and clears buf.
	    engineInit(key, null);
	} catch (Exception e){
	    e.printStackTrace();
	    System.out.println(e.getMessage());
	}
    }

    /*
      Method for implementation specific processing of single bytes.
    */
    protected void engineUpdate(byte _byte) {
	byte[] input = new byte[1];
	input[0] = _byte;
	engineUpdate (input, 0, 1);
    }

    /*
      Method for implementation specific processing of byte arrays.
    */

    protected void engineUpdate(byte input[], int offset, int length) {

	try {
	    int startOfNext8 = 0;
	    int i = 0;
	    
	    byte[] nMultipleOfEight = null;
	    if (buf == null) { // first update
		// split it into the bit that has to be done immediately
		// and what goes into the buffer
		int remainder = length % DES_KEY_LENGTH;
		if (remainder == 0) {
		    remainder = DES_KEY_LENGTH;
		    startOfNext8 = length - DES_KEY_LENGTH;
		}
		else {
		    startOfNext8 = length / DES_KEY_LENGTH * DES_KEY_LENGTH;
		}
		nMultipleOfEight = new byte[startOfNext8];
		System.arraycopy (input, offset, nMultipleOfEight, 0, startOfNext8);
		buf = new Buffer(remainder);
		buf.addToBuf(input, offset + startOfNext8, remainder);
	    }
	    else {
		// Chains only when the total exceeds 8: 4 buffered plus 10 new gives remainder 6, so 4 old
		// and 4 new bytes are chained and the last 6 new bytes are buffered.
		if ((buf.size() + length) > DES_KEY_LENGTH) {
		    // we have a multiple of 8 to process
		    int totalLength = buf.size() + length;
		    int remainder = totalLength % DES_KEY_LENGTH;
		    if (remainder == 0) {
			remainder = DES_KEY_LENGTH;
		    }
		    nMultipleOfEight = new byte[totalLength - remainder];
		    i = 0;
		    for (; i < buf.size() ; i++) {
			nMultipleOfEight[i] = buf.getEntry(i);
		    }
		    System.arraycopy(input, offset, nMultipleOfEight, i, nMultipleOfEight.length - i);
		    buf = new Buffer(remainder);
		    buf.addToBuf(input, offset + nMultipleOfEight.length - i, remainder);
		    startOfNext8 = nMultipleOfEight.length;
		}
		else {
		    buf.addToBuf(input, offset, length);
		    startOfNext8 = 0;
		}
	     }
	    int j=0;
	    i=0;
	    // startOfNext8 counts down the bytes still to chain, one XOR-then-encrypt per block.
	    for (; startOfNext8 > 0 ; startOfNext8 -= DES_KEY_LENGTH) {
		for (j=0 ; j < DES_KEY_LENGTH ; j++) {
		    MAB[j] = (byte)(MAB[j] ^ nMultipleOfEight[i+j]);
		}
		MAB = cipher.update(MAB);
		i += DES_KEY_LENGTH;	    
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	    System.out.println(e.getMessage());
	}
    }
}
