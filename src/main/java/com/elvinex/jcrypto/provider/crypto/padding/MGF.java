package com.elvinex.jcrypto.provider.crypto.padding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
* Implements the mask generation function as required by RSAES-OAEP
*
* See the RSA standard PKCS #1' V2.0 specification for a full description.
*/


public class MGF
{

private MessageDigest messageDigest = null;

/**
 * MessageDigest instances are not thread-safe, so one MGF must not be used from several threads at
 * once.
 */
public MGF(String algorithm)
    throws NoSuchAlgorithmException
{
    messageDigest = MessageDigest.getInstance(algorithm);
}

/**
 * Returns len bytes of digest(src || counter) for counter 0, 1, 2, ..., concatenated and cut to
 * len. For example, SHA-1 with len 50 uses counters 0 to 2 and drops the last 10 bytes of the
 * third digest.
 */
public byte[] getMask(
final byte[] src,
int len)
{
    byte[] mask= new byte[len];
    byte[] t= new byte[4]; //counter
    byte[] input= new byte[src.length+t.length];
    int cnt=0;
    boolean loop= true;
    int maskIdx=0;
    int maskValueIdx=0;
    int tempCnt;
    while (loop)
    {
	// Convert the counter to a 4-byte big-endian array
	tempCnt= cnt;
	for (int i=0; i < 4; i++)
	{
	    // The counter is written big-endian, with the least significant byte at t[3].
	    t[3-i]= (byte)(tempCnt % 256);
	    tempCnt= (tempCnt / 256);
	}
	System.arraycopy(src, 0, input, 0, src.length);
	System.arraycopy(t, 0, input, src.length, t.length);
	byte[] maskValue= messageDigest.digest(input);
	for (int u=0; u < maskValue.length; u++)
	{
	    // Fill up the mask
	    if (maskIdx < len)
	    {
		mask[maskIdx]= maskValue[u];
		maskIdx++;
	    }
	    else
	    {
		loop= false;
	    }
	}
	cnt++;
    }
    return mask;
}
}
