package com.elvinex.jcrypto.provider.crypto.keygen;

import com.elvinex.jcrypto.provider.spec.KDFParameterSpec;
import com.elvinex.jcrypto.utils.Utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
* This is the JCRYPTO Baltimore provider's implementation of the X9.42 
* Key Derivation Function engine.
*/
public 
class JCRYPTO_X942KDF
{
   /**
   * The initialization parameters
   */
   private KDFParameterSpec params;
   
   /**
   * The shared secret KDF input
   */
   byte[] sharedSecret = null;
 
   
   //
   //  METHOD: deriveKey
   //
   //  DESCRIPTION: 
   //      Derives a shared secret.
   //
   //  ARGUMENTS: none.
   //
   //  RETURN VALUE: the derived shared secret.
   //
   //  REMARKS: the derived shared secret follows the X9.42 DH scheme expressed in RFC 2631.
   //
   //  EXCEPTIONS:
   //      NoSuchAlgorithmException - if the hash function or the KDF parameters aren't available from the provider.
   //      InvalidParameterSpecException - if the KDF parameters can't be initialized.
   //      IOException - if the KDF parameters can't be encoded.
   //
   public byte[] deriveKey()
   throws NoSuchAlgorithmException, 
           InvalidParameterSpecException,
           IOException
   {
      
      // keyLen and hashLen are in bits (SHA1 = 160)
	  // n = Ceiling(keyLen/hashLen)
      // Unimplemented: The special case where keyLen > ((2^32 - 1)*hashLen) 
	  // has not been implemented.
      BigInteger bi = new BigInteger(params.getSuppPubInfo());
      // SuppPubInfo is read as a signed big-endian integer giving the key length in bits. intValue
      // keeps only the low 32 bits.
      int keyLen = bi.intValue();
      // n is the ceiling of keyLen/160, the SHA-1 output in bits. For example, keyLen 192 gives 1
      // + 1 = 2 blocks.
      int n = (keyLen/160) + ((keyLen%160) > 0 ? 1 : 0);
      
      byte[] derivedKey = new byte[0];
      /**
      *  SHA-1(Z || ASN.1DER(KDFParams)), where KDFParams carries the counter
      */
      long x = 1;
      KDFParameterSpec kdfSpec = params;
      // The counter x starts at 1, matching the counter in the initial params, and each pass
      // appends one 20-byte digest.
      while (x <= n) 
      {
		 // Get the DER encoded KDFParams indicator byte sequences
         AlgorithmParameters params1 = AlgorithmParameters.getInstance("KDF");
         // The params are encoded again on each pass because the counter inside them changes every
         // iteration.
         params1.init(kdfSpec);
         byte[] kdfParams = params1.getEncoded();
		
		 // Concatenate the der encoded KDFParams indicator byte sequences
         byte[] temp = new byte[sharedSecret.length + kdfParams.length];
         // Z comes first and the DER KDF params after it, and this order is part of the hash
         // input.
         System.arraycopy(sharedSecret,0,temp,0,sharedSecret.length);
         System.arraycopy(kdfParams,0,temp,sharedSecret.length,kdfParams.length);
         
         //Use hash function (here: SHA-1) to digest concatenation of Z and kdfParams
         MessageDigest hash = MessageDigest.getInstance("SHA1");
         hash.update(temp);
         byte[] hashValue = hash.digest();
		
		 // Add the resulting hash value to the other generated hash values
         byte[] derivedKeyTemp = new byte[derivedKey.length + hashValue.length];
         System.arraycopy(derivedKey,0,derivedKeyTemp,0,derivedKey.length);
         System.arraycopy(hashValue,0,derivedKeyTemp,derivedKey.length,hashValue.length);
	  	   
	    // Keep the accumulated output for the next iteration
		 derivedKey = new byte[derivedKeyTemp.length];
		 // The accumulated output grows by 20 bytes per block. For example, 2 blocks give 40
		 // bytes.
		 System.arraycopy(derivedKeyTemp,0,derivedKey,0,derivedKeyTemp.length);
		   
          // Advance the counter and rebuild the parameters with it
          x++;
          // Only the local copy is rebuilt, so the field params keeps the initial counter and a
          // second call starts again from 1.
          kdfSpec = new KDFParameterSpec(params.getoid(),Utils.toNetworkBytes(x),params.getPartyAInfo(),params.getSuppPubInfo());        
      }

      byte[] result = null;
      // The output is truncated to keyLen/8 bytes. For example, keyLen 192 gives 40 - 24 = 16
      // bytes removed and 24 kept. Bits beyond whole bytes are dropped.
      int removeBytes = derivedKey.length - (keyLen/8);
	  // Remove derivedKey bytes to retrieve keySize bytes
	  result = new byte[derivedKey.length - removeBytes];
	  System.arraycopy(derivedKey, 0,result,0, result.length);
  	   
      return result;
   }

   //
   //  METHOD: initialize
   //
   //  DESCRIPTION: 
   //      Initializes the derivation of keys.
   //
   //  ARGUMENTS:
   //      AlgorithmParameterSpec    params          the initialization parameters.
   //      byte[]                    sharedSecret    the shared secret.
   //
   //  RETURN VALUE: none.
   //
   //  REMARKS: the derived shared secret follows the X9.42 DH scheme expressed in RFC 2631.
   //
   //  EXCEPTIONS:
   //      InvalidAlgorithmParameterException - if the given parameters are inappropriate for this key derivation engine.
   //
   public void initialize(AlgorithmParameterSpec params, byte[] sharedSecret)
   throws InvalidAlgorithmParameterException
   {
      // The shared secret array is kept by reference, not copied, and it is stored even if params
      // are rejected.
      this.sharedSecret = sharedSecret;
      if (params instanceof KDFParameterSpec) {
         this.params = (KDFParameterSpec)params;
      }
      else {
         throw new InvalidAlgorithmParameterException(
            "JCRYPTO_X942KDF::initialize(AlgorithmParameterSpec, byte[]) - " +
            " only AlgorithmParameterSpec of type KDFParameterSpec is supported by this method."
         );
      }
   }
   
}
