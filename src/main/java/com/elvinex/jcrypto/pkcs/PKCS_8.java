/*
 * Converts private keys to and from PKCS #8 private key info structures, optionally wrapped in a
 * password-protected PKCS #5 or PKCS #12 block. On decode, the byte[] overload parses BER and
 * hands the tree to the ASN1Object overload. That overload picks PKCS_5 or PKCS_12 by the
 * algorithm OID, re-parses the decrypted bytes and passes them to decodePrivateKeyInfo, which
 * builds the key through a JCRYPTO KeyFactory. Encoding runs the other way: encodePrivateKeyInfo
 * builds or reuses the key info, DER encodes it, and PKCS_5 or PKCS_12 wraps it. Every method is
 * static and no state is shared, but the MD5/MD2 DES-CBC OID test is repeated in decode and two
 * encode overloads and must stay identical for blocks to round-trip.
 */
package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.BERCoder;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.provider.interfaces.X942DHKey;
import com.elvinex.jcrypto.provider.interfaces.X942DHPrivateKey;
import com.elvinex.jcrypto.provider.spec.X942DHParameterSpec;
import com.elvinex.jcrypto.provider.spec.X942DHPrivateKeySpec;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

/**
 *  The PKCS #8 block type can be used to encode a private key plus
 *  attributes.  If the private key is encoded by itself then there are
 *  no attributes.  If the private key is encrypted with PBE DES (MD2 or
 *  MD5) then the PKCS #5 block format is used, otherwise the PKCS #12
 *  block format is used.
 *
 *  @see                 PKCS_5
 *  @see                 PKCS_12
 *
 ********************************************************************** 
 *  H<br>
 *  H<b>File            :</b> PKCS_8.java                                     <br>
 *  H<b>Module          :</b>                                                 <br>
 *  H<b>Sub-system      :</b> PKCS                                            <br>
 *  H<b>Keywords        :</b>                                                 <br>
 *  H<b>Call syntax     :</b> public class PKCS_8 extends Object              <br>
 *  H<b>References      :</b> PKCS #8: Private-key Information Syntax Standard
 *  H<br>
 *  MN This class implements methods to encode and to decode PKCS_8    MN<br>
 *.H<br>
 ********************************************************************** N*/
public class PKCS_8 
{


  /**
   *  Decodes a PKCS #8 block and returns the private key.
   *  <br>
   *.B<br>
   *********************************************************************** N*/
   public static PrivateKey decode(
      Buffer   password,
      ASN1Object encodedValue)
   throws PKCSException
   {
      try
      {
         // A non-sequence input throws ClassCastException here, which the catch at the end turns
         // into a PKCSException.
         ASN1Sequence  sequence = (ASN1Sequence)encodedValue;
         ASN1Object inner1 = null;

         // Get the algorithm identifier.
         int i = 0;

         // When the outer sequence has three components the algorithm identifier is read from the
         // second one, otherwise from the first; for example, a two-component block gives i = 0.
         if (sequence.getNumberOfComponents() == 3)
            i = 1;

         AlgorithmIdentifier aid = new AlgorithmIdentifier(sequence.getComponent(i));

         if (aid.getAlgorithm().equals(OIDs.pbeWithMD5AndDES_CBC)
            || aid.getAlgorithm().equals(OIDs.pbeWithMD2AndDES_CBC))
         {
            // The whole outer block is passed on, not just its encrypted part, so PKCS_5 and
            // PKCS_12 do their own parsing of it.
            byte[] inner2 = PKCS_5.decode(password,
                  encodedValue);

            // inner2 is the private key info.
            inner1 = DERCoder.decode(inner2);
         }
         else
         {
            // Any OID other than the two PBE DES ones goes to PKCS_12, including OIDs PKCS_12 may
            // itself reject; its result is parsed with BER rather than DER.
            byte[] inner2 = PKCS_12.decode(password,
                  encodedValue);

            // inner1 is the private key info.
            inner1 = BERCoder.decode(inner2);
         }

         PrivateKey key = decodePrivateKeyInfo(inner1);

         return key;
      }
      catch (Exception e)
      {
         // Every failure, including bad casts, unknown algorithms and provider lookup errors,
         // reaches callers as a PKCSException.
         throw new PKCSException(e);
      }
   }


   /**
   *  Decodes a PKCS #8 block and returns the private key.
   *  <br>
   *
   *********************************************************************** N*/
   public static PrivateKey decode(
      Buffer   password,
      byte[] encodedValue)
   throws PKCSException
   {
      try
      {
         // Only the parse error needs wrapping here, because the ASN1Object overload already turns
         // all of its own failures into PKCSException.
         ASN1Object  sequence = BERCoder.decode(encodedValue);

         PrivateKey inner1 = decode(password,
               sequence);

         return inner1;
      }
      catch (CoderException e)
      {
         throw new PKCSException(e);
      }
   }


   /**
    *  Decode the private key.
    *
    ********************************************************************** C*/
   public static PrivateKey decodePrivateKeyInfo(
      ASN1Object encodedValue)
   throws Exception
   {
      PrivateKey  privateKey = null;

      // The structure is read as version, algorithm identifier, key octet string; the version at
      // index 0 is never checked.
      ASN1Sequence  sequence = (ASN1Sequence)encodedValue;
      byte[]    data = null;
      AlgorithmIdentifier aid = null;

      // Get the algorithm identifier.
      ASN1Object  obj = sequence.getComponent(1);
      aid = new AlgorithmIdentifier(obj);

      ASN1ObjectIdentifier algorithm = aid.getAlgorithm();

      // RSA is accepted under either of two OIDs; unlike the other branches it has no parameter
      // step, so the factory result is returned as is.
      if (algorithm.equals(OIDs.rsaEncryption)
       || algorithm.equals(OIDs.rsa))
      {
         // Get the encoded private key.
         data = ((ASN1OctetString)sequence.getComponent(2)).getValue();

         // getInstance throws if no provider named JCRYPTO is installed, and that exception
         // propagates to the caller.
         KeyFactory gen = KeyFactory.getInstance("RSA",
               "JCRYPTO");

         try
         {
            // The octet string contents are tried first as an X509EncodedKeySpec; if the factory
            // rejects them, the DER re-encoding of the whole private key info is tried as a
            // PKCS8EncodedKeySpec, and a failure there propagates.
            privateKey = gen.generatePrivate(
                  new X509EncodedKeySpec(data));
         }
         catch (Exception e)
         {
            privateKey = gen.generatePrivate(
                  new PKCS8EncodedKeySpec(DERCoder.encode(sequence)));
         }
      }
      else if (algorithm.equals(OIDs.dsa)
         || algorithm.equals(OIDs.dsaANSI))
      {
         // Get the encoded private key.
         data = ((ASN1OctetString)sequence.getComponent(2)).getValue();

         KeyFactory gen = KeyFactory.getInstance("DSA",
               "JCRYPTO");

         try
         {
            privateKey = gen.generatePrivate(
               new X509EncodedKeySpec(data));
         }
         catch (Exception e)
         {
            privateKey = gen.generatePrivate(
                  new PKCS8EncodedKeySpec(DERCoder.encode(sequence)));
         }

         // The factory key is then rebuilt with the domain parameters carried in the algorithm
         // identifier, unless those parameters are absent.
         obj = aid.getParameters();

         // Tag 5 is ASN.1 NULL, i.e. no parameters.
         if (obj.getTagValue() != 5)
         {
            // The parameters are read in the order p, q, g, which is the order
            // encodePrivateKeyInfo writes them for DSA.
            sequence = (ASN1Sequence)obj;

            // Only the private value x is kept from the factory key, so the factory must return a
            // DSAPrivateKey or this cast fails.
            BigInteger x = ((DSAPrivateKey)privateKey).getX();
            BigInteger p = ((ASN1Integer)sequence.getComponent(0)).getBigIntegerValue();
            BigInteger q = ((ASN1Integer)sequence.getComponent(1)).getBigIntegerValue();
            BigInteger g = ((ASN1Integer)sequence.getComponent(2)).getBigIntegerValue();

            DSAPrivateKeySpec kspec = new DSAPrivateKeySpec(x,
                  p,
                  q,
                  g);

            // This second generatePrivate call replaces the earlier key, so the returned key
            // carries the parameters from the algorithm identifier.
            privateKey = gen.generatePrivate(kspec);
         }
      }
      else if (algorithm.equals(OIDs.dhKeyAgreement))
      {
         // Get the encoded private key.
         data = ((ASN1OctetString)sequence.getComponent(2)).getValue();

         KeyFactory gen = KeyFactory.getInstance("DH",
               "JCRYPTO");

         try
         {
            privateKey = gen.generatePrivate(
               new X509EncodedKeySpec(data));
         }
         catch (Exception e)
         {
            privateKey = gen.generatePrivate(
                  new PKCS8EncodedKeySpec(DERCoder.encode(sequence)));
         }
         
         // The same parameter rebuild is done for PKCS #3 style DH keys.
         obj = aid.getParameters();

         if (obj.getTagValue() != 5)
         {
            sequence = (ASN1Sequence)obj;

            BigInteger x = ((DHPrivateKey)privateKey).getX();
            BigInteger p = ((ASN1Integer)sequence.getComponent(0)).getBigIntegerValue();
            // Only p and g are read; the optional third integer that encodePrivateKeyInfo writes
            // when L is positive is not read here, so the rebuilt spec has no L.
            BigInteger g = ((ASN1Integer)sequence.getComponent(1)).getBigIntegerValue();

            DHPrivateKeySpec kspec = new DHPrivateKeySpec(x,
                  p,
                  g);

            privateKey = gen.generatePrivate(kspec);
         }
      }
      else if (algorithm.equals(OIDs.dhPublicNumber))
      {
         // Get the encoded private key.
         data = ((ASN1OctetString)sequence.getComponent(2)).getValue();

         KeyFactory gen = KeyFactory.getInstance("X942DH",
               "JCRYPTO");

         try
         {
            privateKey = gen.generatePrivate(
               new X509EncodedKeySpec(data));
         }
         catch (Exception e)
         {
            privateKey = gen.generatePrivate(
                  new PKCS8EncodedKeySpec(DERCoder.encode(sequence)));
         }
         
         // X9.42 DH parameters are read in the order p, g, q, matching the encoder, with an
         // optional fourth integer j.
         obj = aid.getParameters();

         if (obj.getTagValue() != 5)
         {
            sequence = (ASN1Sequence)obj;

            BigInteger x = ((X942DHPrivateKey)privateKey).getX();
            BigInteger p = ((ASN1Integer)sequence.getComponent(0)).getBigIntegerValue();
            BigInteger g = ((ASN1Integer)sequence.getComponent(1)).getBigIntegerValue();
            BigInteger q = ((ASN1Integer)sequence.getComponent(2)).getBigIntegerValue();
            BigInteger j = null;

            // j is taken only when a fourth component exists and is an integer; three components,
            // or a non-integer fourth one, leave j null.
            if (sequence.getNumberOfComponents() > 3)
            {
               if (sequence.getComponent(3) instanceof ASN1Integer)
               {
                  j = ((ASN1Integer)sequence.getComponent(3)).getBigIntegerValue();
               }
            }

            X942DHPrivateKeySpec kspec = new X942DHPrivateKeySpec(x,
                  p,
                  q,
                  g,
                  j);

            privateKey = gen.generatePrivate(kspec);
         }
      }
      else
         throw new Exception("PKCS_8::decodePrivateKeyInfo(ASN1Object)"
            + " - the algorithm identifier "
            + algorithm
            + " is not recognised.");

      return privateKey;
   }


   /**
    *  Encodes the private key in the PKCS #12 block format with its
    *  default encryption and returns the block.
    *  <br>
    *
    *********************************************************************** N*/
   public static byte[] encode(
      Buffer   password,
      PrivateKey  key)
   throws PKCSException
   {
      try
      {
         // The key info is built without attributes and handed to PKCS_12 with no algorithm, so
         // PKCS_12 chooses the encryption.
         ASN1Object inner1 = encodePrivateKeyInfo(key);

         byte[] inner2 = DERCoder.encode(inner1);

         byte[] result = PKCS_12.encode(password,
               inner2);

         return result;
      }
      catch (CoderException e)
      {
         // Only coder and ASN.1 errors are wrapped; any runtime exception, such as a bad cast of
         // the key type, passes through unchanged.
         throw new PKCSException(e);
      }
      catch (ASN1Exception e)
      {
         throw new PKCSException(e);
      }
   }


   /**
    *  Encodes the private key in the PKCS #5 or PKCS #12 block format,
    *  depending on the algorithm identifier, encrypted by that algorithm
    *  and returns the block.
    *  <br>
    *
    *********************************************************************** N*/
   public static byte[] encode(
      Buffer          password,
      PrivateKey         key,
      ASN1ObjectIdentifier algorithm)
   throws PKCSException
   {
      try
      {
         ASN1Object inner1 = encodePrivateKeyInfo(key);

         byte[] inner2 = DERCoder.encode(inner1);

         byte[] result = null;

         // This OID test must match the one in decode so that a block written with a PBE DES
         // algorithm is read back through PKCS_5.
         if (algorithm.equals(OIDs.pbeWithMD5AndDES_CBC)
          || algorithm.equals(OIDs.pbeWithMD2AndDES_CBC))
         {
            result = PKCS_5.encode(password,
                  inner2,
                  algorithm);
         }
         else
         {
            result = PKCS_12.encode(password,
               inner2,
               algorithm);
         }

         return result;
      }
      catch (CoderException e)
      {
         throw new PKCSException(e);
      }
      catch (ASN1Exception e)
      {
         throw new PKCSException(e);
      }
   }


   /**
    *  Encodes the private key and the PKCS #12 or extended PKCS #8 attributes
    *  bundle in the PKCS #5 or PKCS #12 block format, depending on the
    *  algorithm identifier, encrypted with that algorithm.
    *  <br>
    *
    *********************************************************************** N*/
   public static byte[] encode(
      Buffer          password,
      PrivateKey         key,
      Attributes        attributes,
      ASN1ObjectIdentifier algorithm)
   throws PKCSException
   {
      try
      {
         // The attributes end up as a fourth component tagged [0] in the key info before
         // encryption.
         ASN1Object inner1 = encodePrivateKeyInfo(key,
               attributes);

         byte[] inner2 = DERCoder.encode(inner1);

         byte[] result = null;

         if (algorithm.equals(OIDs.pbeWithMD5AndDES_CBC)
          || algorithm.equals(OIDs.pbeWithMD2AndDES_CBC))
         {
            result = PKCS_5.encode(password,
                  inner2,
                  algorithm);
         }
         else
         {
            result = PKCS_12.encode(password,
                  inner2,
                  algorithm);
         }

         return result;
      }
      catch (CoderException e)
      {
         throw new PKCSException(e);
      }
      catch (ASN1Exception e)
      {
         throw new PKCSException(e);
      }
   }


   /**
    * Encode the private key.
    *
    ********************************************************************** C*/
   public static ASN1Object encodePrivateKeyInfo(
      PrivateKey  key)
   throws ASN1Exception
   {
      ASN1Object inner1 = null;

      try
      {
         // The key's own encoding is parsed first so that a key already encoded as private key
         // info is reused rather than nested.
         inner1 = BERCoder.decode(key.getEncoded());
      }
      catch (CoderException e)
      {
         throw new ASN1Exception(e);
      }

      // The key's own encoding is used if it already is a private key info.
      if (inner1.getComponent(1) instanceof ASN1Sequence
         && inner1.getComponent(2) instanceof ASN1OctetString)
      {
         return inner1;
      }

      // Otherwise a new structure is built with no attributes, which wraps the key's whole
      // encoding as its key data.
      inner1 = encodePrivateKeyInfo(key,
            null);

      return inner1;
   }


   /**
    *  Encodes the private key bundled with attributes and returns the
    *  block.
    *  <br>
    *
    *********************************************************************** N*/
   public static ASN1Object encodePrivateKeyInfo(
      PrivateKey     key,
      Attributes  attributes)
   throws ASN1Exception
   {
      // Builds the sequence version 0, algorithm identifier, key octet string, and optionally the
      // attributes.
      ASN1Sequence  sequence = new ASN1Sequence();

      // Add the version number.
      sequence.addComponent(new ASN1Integer(0));

      AlgorithmIdentifier aid = null;

      // Lowercasing lets names such as "RSA", "DSA", "DH" and "X942DH" match the branches below.
      String algorithm = key.getAlgorithm().toLowerCase();

      if (algorithm.equals("rsa"))
      {
         // RSA carries an explicit NULL as its parameters, which the decoder's tag 5 test treats
         // as no parameters.
         aid = new AlgorithmIdentifier(OIDs.rsaEncryption,
                  new ASN1Null());
      }
      else if (algorithm.equals("dsa"))
      {
         // The DSA parameters go in as p, q, g; changing this order breaks decodePrivateKeyInfo,
         // which reads them by position.
         DSAParams params = ((DSAKey)key).getParams();

         ASN1Sequence  aidValue = new ASN1Sequence();

         try
         {
            aidValue.addComponent(new ASN1Integer(params.getP()));
            aidValue.addComponent(new ASN1Integer(params.getQ()));
            aidValue.addComponent(new ASN1Integer(params.getG()));
         }
         catch (Exception e)
         {
            throw new ASN1Exception(e);
         }

         aid = new AlgorithmIdentifier(OIDs.dsa,
                  aidValue);
      }
      else if (algorithm.equals("dh"))
      {
         DHParameterSpec params = ((DHKey)key).getParams();

         ASN1Sequence  aidValue = new ASN1Sequence();

         try
         {
            aidValue.addComponent(new ASN1Integer(params.getP()));
            aidValue.addComponent(new ASN1Integer(params.getG()));

            // L is written only when positive; for example, L = 0 gives a parameter sequence of
            // just p and g.
            if (params.getL() > 0)
            {
               aidValue.addComponent(new ASN1Integer(params.getL()));
            }
         }
         catch (Exception e)
         {
            throw new ASN1Exception(e);
         }

         aid = new AlgorithmIdentifier(OIDs.dhKeyAgreement,
                  aidValue);
      }
      else if (algorithm.equals("x942dh"))
      {
         // The X9.42 parameters go in as p, g, q, followed by j only when it is non-null, matching
         // the decoder's optional fourth read.
         X942DHParameterSpec params = ((X942DHKey)key).getX942Params();

         ASN1Sequence  aidValue = new ASN1Sequence();

         try
         {
            aidValue.addComponent(new ASN1Integer(params.getP()));
            aidValue.addComponent(new ASN1Integer(params.getG()));
            aidValue.addComponent(new ASN1Integer(params.getQ()));

            if (params.getJ() != null)
            {
               aidValue.addComponent(new ASN1Integer(params.getJ()));
            }
         }
         catch (Exception e)
         {
            throw new ASN1Exception(e);
         }

         aid = new AlgorithmIdentifier(OIDs.dhPublicNumber,
                  aidValue);
      }
      else
      {
         // Any other algorithm name is rejected before anything is added beyond the version.
         throw new ASN1Exception("PKCS_8::encodePrivateKeyInfo"
            + " - this algorithm is not supported - "
            + algorithm);
      }

      // Add the algorithm identifier.
      sequence.addComponent(aid);

      // Add the encoded private key.
      sequence.addComponent(new ASN1OctetString(key.getEncoded()));

      // Add the attributes.
      if (attributes != null)
      {
         sequence.addComponent(attributes);
         // The attributes sit at index 3, after version, algorithm identifier and key, and are
         // given implicit context tag 0.
         sequence.setComponentImplicit(3, 0);
      }

      return sequence;
   }
}
