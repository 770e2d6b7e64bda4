/*
 * Reversibly masks a message with its own SHA-1 hash before RSA, using masks built by MGF.
 * formatMessage hashes the message, masks the message with a mask derived from that hash, then
 * masks the hash with a mask derived from the masked message, and returns maskedHash followed by
 * maskedM. unFormatMessage undoes these steps in reverse order. It must rebuild the hash first
 * because the message mask is derived from it, and it hands the recovered hash back to the caller
 * through an output buffer.
 */
package com.elvinex.jcrypto.provider.crypto.messageformat;

import com.elvinex.jcrypto.provider.crypto.padding.MGF;
import com.elvinex.jcrypto.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.ShortBufferException;

public class OAEPSHA1MessageFormat
{
/**
 * Formats the message prior to RSA so that it can be recovered after RSA.
 * The SHA-1 hash of the message is prepended and both parts are masked
 * with MGF1/SHA1.
 *
 * @param message the message to format
 */
public static byte[] formatMessage(
byte[] message
)  throws 
    NoSuchAlgorithmException
{
    // SHA-1 gives a 20-byte digest, so the output is always 20 bytes longer than the message; a
    // 16-byte message yields 36 bytes.
    MessageDigest messageDigest=
        MessageDigest.getInstance("SHA1");
    int hashLength= messageDigest.getDigestLength();
    byte[] m= message.clone();
    byte[] formattedMessage= new byte[m.length+hashLength];
    byte[] hash = messageDigest.digest(message);
    System.arraycopy(hash, 0, formattedMessage, 0, hashLength);
    System.arraycopy(m, 0, formattedMessage, hashLength, m.length);
    MGF mgf= new MGF("SHA1");
    byte[] dbMask= mgf.getMask(hash, (formattedMessage.length - hashLength));
    byte[] maskedM=  new byte[formattedMessage.length - hashLength];
    long m1;
    long m2;
    long m3;
    // XORs the message with the mask eight bytes per step, through the Utils long conversions.
    for (int i= 0; i < maskedM.length; i= i+8)
    {
        m1= Utils.byteArrayToLong(m, i);
        m2= Utils.byteArrayToLong(dbMask, i);
        m3= m1^m2;
        Utils.longToByteArray(m3, maskedM, i);
    }
    // The hash mask is derived from the masked message, so this call must follow the loop above.
    byte[] seedMask= mgf.getMask(maskedM, hashLength);
    byte[] maskedHash= new byte[hashLength];
    for (int f=0; f < maskedHash.length; f=f+8)
    {
        m1= Utils.byteArrayToLong(hash,f);
        m2= Utils.byteArrayToLong(seedMask, f);
        m3= m1^m2;
        Utils.longToByteArray(m3,maskedHash,f);
    }
    // These copies overwrite the unmasked hash and message written earlier, leaving maskedHash
    // followed by maskedM.
    System.arraycopy(maskedHash, 0, 
	             formattedMessage, 0, maskedHash.length);
    System.arraycopy(maskedM, 0, 
	             formattedMessage, maskedHash.length, maskedM.length);
    return formattedMessage;
}

public static byte[] unFormatMessage(
byte[] encodedMessage,
byte[] recoveredHash
)  throws 
    NoSuchAlgorithmException,
    ShortBufferException
{
    // Null or empty input yields null rather than an exception.
    if ((encodedMessage == null) || (encodedMessage.length == 0))
    {
	return null;
    }
    else
    {
	MessageDigest messageDigest=
	    MessageDigest.getInstance("SHA1");
	MGF mgf= new MGF("SHA1");
	int hashLength= messageDigest.getDigestLength();
	byte[] maskedHash= new byte[hashLength];
	System.arraycopy(encodedMessage,0,maskedHash,0, maskedHash.length);
	byte[] maskedM= new byte[encodedMessage.length- hashLength];
	System.arraycopy(encodedMessage, hashLength, maskedM, 0, 
		         (encodedMessage.length- hashLength));
	// Rebuilds the same hash mask that the formatter derived from maskedM, so XOR with it restores
	// the hash.
	byte[] dbMask= mgf.getMask(maskedM, hashLength);
	byte[] hash= new byte[hashLength];
	long m1;
	long m2;
	long m3;
	for (int i=0; i < hash.length; i+=8)
	{
	    m1= Utils.byteArrayToLong(maskedHash, i);
	    m2= Utils.byteArrayToLong(dbMask, i);
	    m3= m1^m2;
	    Utils.longToByteArray(m3, hash, i);
	}
	// The caller's buffer is checked only after the hash is unmasked and before the message is
	// recovered; it must hold at least 20 bytes.
	if (recoveredHash.length < hashLength)
	{
	    throw new ShortBufferException ("The buffer for returning the hash is too short");
	}
	System.arraycopy(hash,0,recoveredHash,0,hashLength);
	// The message mask is derived from the recovered hash, so a damaged hash gives a wrong message
	// with no error raised here.
	byte[] m= mgf.getMask(hash, (encodedMessage.length- hashLength));
	byte[] message= new byte[encodedMessage.length- hashLength];
	for (int j=0; j < message.length; j+=8)
	{
	    m1= Utils.byteArrayToLong(maskedM, j);
	    m2= Utils.byteArrayToLong(m, j);
	    m3= m1^m2;
	    Utils.longToByteArray(m3, message, j);
	}
	return message;
    }
}
}
