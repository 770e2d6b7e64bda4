/*
 * PKCS#5-style padding. pad appends N bytes, each holding the value N, to bring the length to a
 * block multiple; unpad reads the last byte to learn N, checks every padding byte and drops them.
 * Only the in-place pad(byte[], int) does any work, and the other pad form always throws.
 */
package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.Key;

import javax.crypto.BadPaddingException;

public class PKCS5 extends Padding{

    public static final int DEFAULT_SIZE= 8;
    public PKCS5() {
	this(DEFAULT_SIZE);
    }
    public PKCS5(int paddingSize)
    {
	this.blockSize = paddingSize;
    }
    public void initialize()
    {
	initialize(DEFAULT_SIZE);
    }
    public void initialize(int paddingSize)
{
    minPaddingLength= 0;
    this.blockSize = paddingSize;
}
    public void initialize(int paddingSize, boolean b)
{
    this.blockSize = paddingSize;
}
    public void initialize(Key key) throws BadPaddingException
{
    throw new BadPaddingException("PKCS5::initialize(Key) - this padding classes does not implement this method.");
}
    public byte[] pad(byte[] clearText, int clearTextLen)
	throws BadPaddingException{
	// A full block of padding is added when clearTextLen is a multiple of the block size
	byte padLen = (clearTextLen % this.blockSize == 0)?(byte)blockSize:(byte)(this.blockSize - (clearTextLen % this.blockSize));
	// With block size 8, 13 bytes give padLen 3 and the values 3, 3, 3 at indices 13 to 15. 16
	// bytes give a full block of eight 8s, so the array must hold 24.
	if (clearText.length < (clearTextLen + padLen)) {
	    throw new BadPaddingException("PKCS5::pad(byte[], int, int) - output array too short");
	}
	// Pad the buffer
	for (int s = 0; s < padLen; s++) {
	    clearText[clearTextLen + s] = padLen;
	    }
	return clearText;
    }
    public byte[] pad(byte[] in, byte[] out)
	throws BadPaddingException{
	throw new BadPaddingException("PKCS5::pad(byte[], int) - this method is not implemented. Use PKCS_5.pad(byte[] in, byte[] out) instead." );
    }
    /**
     * Ranges from 1 to blockSize, matching the count that pad appends.
     */
    public int padLength(int len)
    {
	return this.blockSize - (len % this.blockSize);
    }
    public String paddingScheme(){
	return "PKCS#5";
    }
    public byte[] unpad(byte[] in) throws BadPaddingException {
	int len = in.length;
	byte padLen = in[len - 1];
	// A last byte of 0, a negative value, or one above blockSize cannot be a valid count.
	if (padLen > this.blockSize || padLen < 1){
	    throw new BadPaddingException("Un-Padding - padding is corrupted");}
	len = len - padLen;
	byte[] out = new byte[len];
	System.arraycopy(in, 0, out, 0, len);
	// Each of the last padLen bytes must equal padLen; for data ending 3, 3, 3, everything except
	// those final three bytes is returned.
	for (int s = len; s < (len + padLen); s++){
	    if (in[s] != padLen) {
		throw new BadPaddingException("PKCS5::unpad(byte[], byte[]) - padding values are corrupted : " + s + "[" + padLen + "]");
	    }
	}
	return out;
    }
}
