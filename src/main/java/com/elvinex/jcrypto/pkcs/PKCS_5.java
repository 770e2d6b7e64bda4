package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.Buffer;

/**
 *  Password-based encryption in the PKCS #5 (v1.5) block format, for pbeWithMD5AndDES-CBC
 *  and pbeWithMD2AndDES-CBC: the password bytes are used as they are.
 *
 *  @see PassPhraseProtect
 *  @see PKCS_12
 */
public class PKCS_5
{
   /**
    *  Decrypts SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *
    *  @param password the password.
    *  @param encryptedData the structure.
    *  @return the decrypted data.
    *  @exception PKCSException decryption fails.
    */
   public static byte[] decode(Buffer password, ASN1Object encryptedData)
   throws PKCSException
   {
      // The raw password bytes are passed, not the BMPString of PKCS_12, so the derivation sees
      // exactly what the Buffer holds.
      return PKCS_12.newProtect().decode(PKCS_12.getBytes(password), encryptedData);
   }

   /**
    *  Encrypts the data with the given PKCS #5 PBE algorithm.
    *
    *  @param password the password.
    *  @param data the data.
    *  @param algorithm pbeWithMD5AndDES_CBC or pbeWithMD2AndDES_CBC.
    *  @return the DER encoding of SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
    *  @exception PKCSException encryption fails.
    */
   public static byte[] encode(Buffer password, byte[] data, ASN1ObjectIdentifier algorithm)
   throws PKCSException
   {
      // The same PassPhraseProtect as for PKCS #12 does the work; only the password bytes differ.
      return PKCS_12.newProtect().encode(PKCS_12.getBytes(password), data, algorithm);
   }
}
