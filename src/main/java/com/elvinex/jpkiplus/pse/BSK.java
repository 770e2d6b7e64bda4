/*
 * Encrypts and decrypts private keys under a passphrase. fromBSK and toBSK run DES in CBC mode
 * with PKCS5 padding, using a key taken from the SHA-1 digest of the passphrase and a fixed IV, so
 * for the same passphrase each undoes the other. wrapPrivateKey puts the key's encoding inside an
 * ASN.1 sequence and encrypts its DER bytes with toBSK. unwrapPrivateKey decrypts with fromBSK and
 * picks a DSA or RSA KeyFactory from the shape of the decoded structure. Every method is static
 * and no state is shared between calls.
 */
package com.elvinex.jpkiplus.pse;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BSK
{

	/**
	 * Reverses toBSK. The input length must be a multiple of eight, and a wrong passphrase usually
	 * shows up as a padding failure from doFinal.
	 */
	public static byte[] fromBSK(byte[] bsk, byte[] passPhrase) throws Exception
	{
		MessageDigest md_RetCrypt = MessageDigest.getInstance("SHA1");
		md_RetCrypt.update(passPhrase);
		byte[] sha1 = md_RetCrypt.digest();  
		
		// The DES key is the last eight bytes of the 20-byte SHA-1 digest, indices 12 to 19.
		byte[] desKey = new byte[8];  
		System.arraycopy(sha1, 12, desKey, 0, 8);
		SecretKeySpec skSpec = new SecretKeySpec(desKey, "DES");  
		
		// Both directions use the same eight-byte IV; if it differed, the first decrypted block
		// would come out wrong.
		byte[] desIV = new byte[8];
		desIV[0] = (byte)0xA5;
		desIV[1] = (byte)0xA5;
		desIV[2] = (byte)0xA5;
		desIV[3] = (byte)0xA5;
		desIV[4] = (byte)0xA5;
		desIV[5] = (byte)0xA5;
		desIV[6] = (byte)0xA5;
		desIV[7] = (byte)0xA5;
		IvParameterSpec ivParamSpec = new IvParameterSpec(desIV);
		
		Cipher decryptEngine = Cipher.getInstance("DES/CBC/PKCS5Padding");
		decryptEngine.init(Cipher.DECRYPT_MODE, skSpec, ivParamSpec);
	
		return decryptEngine.doFinal(bsk);
	}
	
	/**
	 * The key and IV are derived exactly as in fromBSK. Output is padded up to the next multiple
	 * of eight: a 20-byte input gives 24 bytes, and a 16-byte input also gives 24 because a full
	 * padding block is added.
	 */
	public static byte[] toBSK(byte[] key, byte[] passPhrase) throws Exception
	{	
		MessageDigest md_RetCrypt = MessageDigest.getInstance("SHA1");
		md_RetCrypt.update(passPhrase);
		byte[] sha1 = md_RetCrypt.digest();  
		
		byte[] desKey = new byte[8];  
		System.arraycopy(sha1, 12, desKey, 0, 8);
		SecretKeySpec skSpec = new SecretKeySpec(desKey, "DES");  
		
		byte[] desIV = new byte[8];
		desIV[0] = (byte)0xA5;
		desIV[1] = (byte)0xA5;
		desIV[2] = (byte)0xA5;
		desIV[3] = (byte)0xA5;
		desIV[4] = (byte)0xA5;
		desIV[5] = (byte)0xA5;
		desIV[6] = (byte)0xA5;
		desIV[7] = (byte)0xA5;
		IvParameterSpec ivParamSpec = new IvParameterSpec(desIV);
		
		Cipher decryptEngine = Cipher.getInstance("DES/CBC/PKCS5Padding");
		decryptEngine.init(Cipher.ENCRYPT_MODE, skSpec, ivParamSpec);
	
		return decryptEngine.doFinal(key);
	}
	
	/**
	 * Three decrypted layouts are told apart: a bare INTEGER, a SET (tag 0x31) and a SEQUENCE (tag
	 * 0x30). Any other tag throws.
	 */
	public static PrivateKey unwrapPrivateKey(byte[] wrappedKey, byte[] passPhrase) throws Exception
	{
		ASN1Object der = DERCoder.decode(BSK.fromBSK(wrappedKey, passPhrase));

		if (der instanceof ASN1Integer)
		{
			// A bare INTEGER becomes the DSA private value, with p, q and g passed as null.
			DSAPrivateKeySpec dsaKeySpec = new DSAPrivateKeySpec(((ASN1Integer)der).getBigIntegerValue(), null, null, null);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			return keyFactory.generatePrivate(dsaKeySpec);
		}
		else if (der.getTagValue()==0x31)
		{
			byte[] keyBytes = null;
			
			// The set's first component is read as a sequence. With one component the key octets
			// are in it; otherwise they are in its second component.
			ASN1Object derSequence = der.getComponent(0);
			if (((ASN1Sequence)derSequence).getNumberOfComponents()==1)
				keyBytes = ((ASN1OctetString)((ASN1Sequence)derSequence).getComponent(0)).getValue();
			else
				keyBytes = ((ASN1OctetString)((ASN1Sequence)derSequence).getComponent(1)).getValue();
			
			ASN1Object keyDer = DERCoder.decode(keyBytes);
			
			if (keyDer instanceof ASN1Integer)
			{
				DSAPrivateKeySpec dsaKeySpec = new DSAPrivateKeySpec(((ASN1Integer)keyDer).getBigIntegerValue(), null, null, null);
				KeyFactory keyFactory = KeyFactory.getInstance("DSA");
				return keyFactory.generatePrivate(dsaKeySpec);
			}
			else
			{
				// Any inner value that is not an INTEGER is re-encoded to DER and given to the RSA
				// KeyFactory.
				X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(DERCoder.encode(keyDer));
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				return keyFactory.generatePrivate(rsaKeySpec);
			}			
		}
		else if (der.getTagValue()==0x30)
		{
			try
			{
				// This is the layout wrapPrivateKey writes, where component 1 holds the key
				// encoding.
				der = DERCoder.decode(((ASN1OctetString)((ASN1Sequence)der).getComponent(1)).getValue());
				
				if (der instanceof ASN1Integer)
				{
					DSAPrivateKeySpec dsaKeySpec = new DSAPrivateKeySpec(((ASN1Integer)der).getBigIntegerValue(), null, null, null);
					KeyFactory keyFactory = KeyFactory.getInstance("DSA");
					return keyFactory.generatePrivate(dsaKeySpec);
				}
				else
				{
					X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(DERCoder.encode(der));
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					return keyFactory.generatePrivate(rsaKeySpec);
				}
			}
			catch (Exception ex)
			{
				// Any failure in the try block falls back to RSA using der. If der was already
				// reassigned to the inner decoded value, the retry uses that value, not the outer
				// sequence.
				X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(DERCoder.encode(der));
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				return keyFactory.generatePrivate(rsaKeySpec);
			}
		}
		else
		{
			throw new Exception("Utils::unwrapBSK() - format of internal PSE not recognised.");
		}
	}
	
	/**
	 * Builds SEQUENCE { NULL, OCTET STRING } around the key's getEncoded bytes, so
	 * unwrapPrivateKey reads it back through its tag-0x30 branch from component 1.
	 */
	public static byte[] wrapPrivateKey(PrivateKey privateKey, byte[] passPhrase) throws Exception
	{
		ASN1Sequence rsaPrivateKey = new ASN1Sequence();
		rsaPrivateKey.addComponent(new ASN1Null());
		rsaPrivateKey.addComponent(new ASN1OctetString(privateKey.getEncoded()));
		
		return BSK.toBSK(DERCoder.encode(rsaPrivateKey), passPhrase);
	}
}
