package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.BufferException;

import java.security.NoSuchAlgorithmException;

/**
 *  Password-based encryption in the PKCS #12 block format: the password is turned into a
 *  BMPString and the data is encrypted by PassPhraseProtect with a PKCS #12 PBE algorithm.
 *
 *  @see PassPhraseProtect
 *  @see PKCS_5
 */
public class PKCS_12
{
   /**
    *  Returns the password as a PKCS #12 BMPString: two bytes per character, big-endian,
    *  and a terminating 00 00. A null or empty password gives an empty array.
    *
    *  @param password the password, one byte per character.
    *  @return the BMPString bytes.
    *  @exception PKCSException the password cannot be read.
    */
   public static byte[] getPassPhraseBytes(Buffer password)
   throws PKCSException
   {
      // Null and empty passwords both return here with an empty array, without a terminator.
      byte[] pw = getBytes(password);
      if (pw.length == 0)
         return pw;
      // The high byte of each character stays zero, because the password holds one byte per
      // character: "ab" (61 62) gives 00 61 00 62 00 00, six bytes.
      byte[] bmp = new byte[2 * pw.length + 2];
      for (int i = 0; i < pw.length; i++)
         bmp[2 * i + 1] = pw[i];
      return bmp;
   }

   /**
    *  Returns the bytes of the password without emptying it; an empty array for null.
    */
   static byte[] getBytes(Buffer password)
   throws PKCSException
   {
      if (password == null)
         return new byte[0];
      try
      {
         // The array is sized to the buffer's current content, so the whole password is read.
         byte[] pw = new byte[password.size()];
         password.getBuf(pw);
         return pw;
      }
      catch (BufferException e)
      {
         throw new PKCSException(e);
      }
   }

   /**
    *  Decrypts an EncryptedPrivateKeyInfo-like structure
    *  SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *
    *  @param password the password.
    *  @param encryptedData the structure.
    *  @return the decrypted data.
    *  @exception PKCSException decryption fails.
    */
   public static byte[] decode(Buffer password, ASN1Object encryptedData)
   throws PKCSException
   {
      // The password always goes through the BMPString conversion here; PKCS_5 is the entry point
      // for raw password bytes.
      return newProtect().decode(getPassPhraseBytes(password), encryptedData);
   }

   /**
    *  Decrypts the DER or BER encoding of SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *
    *  @param password the password.
    *  @param encryptedData the encoding.
    *  @return the decrypted data.
    *  @exception PKCSException decryption fails.
    */
   public static byte[] decode(Buffer password, byte[] encryptedData)
   throws PKCSException
   {
      return newProtect().decode(getPassPhraseBytes(password), encryptedData);
   }

   /**
    *  Encrypts the data with pbeWithSHA1And3-KeyTripleDES-CBC.
    *
    *  @param password the password.
    *  @param data the data.
    *  @return the DER encoding of SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *  @exception PKCSException encryption fails.
    */
   public static byte[] encode(Buffer password, byte[] data)
   throws PKCSException
   {
      return newProtect().encode(getPassPhraseBytes(password), data);
   }

   /**
    *  Encrypts the data with the given PKCS #12 PBE algorithm.
    *
    *  @param password the password.
    *  @param data the data.
    *  @param algorithm the PBE algorithm.
    *  @return the DER encoding of SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *  @exception PKCSException encryption fails.
    */
   public static byte[] encode(Buffer password, byte[] data, ASN1ObjectIdentifier algorithm)
   throws PKCSException
   {
      return newProtect().encode(getPassPhraseBytes(password), data, algorithm);
   }

   /**
    * Each call builds a fresh PassPhraseProtect, so no state is shared between calls or threads; a
    * missing algorithm is wrapped as a PKCSException.
    */
   static PassPhraseProtect newProtect()
   throws PKCSException
   {
      try
      {
         return new PassPhraseProtect();
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new PKCSException(e);
      }
   }
}
