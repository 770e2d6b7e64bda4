package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;

import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/**
 *  The PKCS #1 encodings of RSA keys.
 *  <pre>
 *  RSAPublicKey ::= SEQUENCE { modulus, publicExponent }
 *  RSAPrivateKey ::= SEQUENCE { version 0, modulus, publicExponent, privateExponent,
 *     prime1, prime2, exponent1, exponent2, coefficient }
 *  </pre>
 */
public class PKCS_1
{
   /**
    *  Returns the DER encoding of an RSA public key or of an RSA private key with its CRT
    *  values.
    *
    *  @param key the RSA key.
    *  @return the DER encoding.
    *  @exception PKCSException the key is no RSA public or CRT private key.
    */
   public static byte[] encode(Key key)
   throws PKCSException
   {
      BigInteger[] values;
      // Only a public key or a private key with CRT values can be written; a private key without
      // the CRT fields is refused.
      if (key instanceof RSAPublicKey)
      {
         RSAPublicKey k = (RSAPublicKey) key;
         values = new BigInteger[] {k.getModulus(), k.getPublicExponent()};
      }
      else if (key instanceof RSAPrivateCrtKey)
      {
         RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
         // The leading zero is the version field; the order of the array is the order of the
         // SEQUENCE, so it must not be rearranged.
         values = new BigInteger[] {BigInteger.ZERO, k.getModulus(), k.getPublicExponent(),
            k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
            k.getPrimeExponentQ(), k.getCrtCoefficient()};
      }
      else
         throw new PKCSException("PKCS_1::encode(Key) - not an RSA public key or RSA CRT " +
                                 "private key: " + key.getClass().getName());
      try
      {
         ASN1Sequence seq = new ASN1Sequence();
         for (int i = 0; i < values.length; i++)
            seq.addComponent(new ASN1Integer(values[i]));
         // Every value becomes an INTEGER in turn, and any failure of the ASN.1 classes or the
         // coder is wrapped in a PKCSException.
         return DERCoder.encode(seq);
      }
      catch (Exception e)
      {
         throw new PKCSException(e);
      }
   }
}
