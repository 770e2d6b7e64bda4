package com.elvinex.jcrypto.pkcs;

import com.elvinex.jcrypto.asn1.ASN1;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.utils.OIDs;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 *  The AlgorithmIdentifier of X.509 and PKCS: an algorithm and its optional parameters.
 *  <pre>
 *  AlgorithmIdentifier ::= SEQUENCE {
 *     algorithm   OBJECT IDENTIFIER,
 *     parameters  ANY DEFINED BY algorithm OPTIONAL }
 *  </pre>
 */
public class AlgorithmIdentifier implements ASN1Interface
{
   /** MD2 with NULL parameters. */
   public static final AlgorithmIdentifier md2 = new AlgorithmIdentifier(OIDs.md2, new ASN1Null());
   /** MD5 with NULL parameters. */
   public static final AlgorithmIdentifier md5 = new AlgorithmIdentifier(OIDs.md5, new ASN1Null());
   /** SHA-1 with NULL parameters. */
   public static final AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIDs.sha1, new ASN1Null());
   /** rsaEncryption with NULL parameters. */
   public static final AlgorithmIdentifier rsaEncryption =
      new AlgorithmIdentifier(OIDs.rsaEncryption, new ASN1Null());

   /** The digests that getSignatureAlgorithmIdentifier combines with an RSA key. */
   private static final ASN1ObjectIdentifier rsaDigests[][] = {
      {OIDs.md2, OIDs.md2WithRSAEncryption},
      {OIDs.md5, OIDs.md5WithRSAEncryption},
      {OIDs.sha1, OIDs.sha_1WithRSAEncryption},
      {OIDs.sha224, OIDs.sha224WithRSAEncryption},
      {OIDs.sha256, OIDs.sha256WithRSAEncryption},
      {OIDs.sha384, OIDs.sha384WithRSAEncryption},
      {OIDs.sha512, OIDs.sha512WithRSAEncryption}};

   private ASN1ObjectIdentifier algorithm = null;
   private ASN1Object parameters = null;

   /**
    *  Constructs an empty AlgorithmIdentifier, to be filled by fromASN1Object.
    */
   public AlgorithmIdentifier()
   {
   }

   /**
    *  Constructs an AlgorithmIdentifier from its ASN.1 form.
    *
    *  @param o the SEQUENCE { algorithm, parameters OPTIONAL }.
    *  @exception ASN1Exception o has the wrong form.
    */
   public AlgorithmIdentifier(ASN1Object o)
   throws ASN1Exception
   {
      fromASN1Object(o);
   }

   /**
    *  Constructs an AlgorithmIdentifier.
    *
    *  @param algorithm the algorithm.
    *  @param parameters the parameters, or null when there are none (they are then left out).
    */
   public AlgorithmIdentifier(ASN1ObjectIdentifier algorithm, ASN1Object parameters)
   {
      this.algorithm = algorithm;
      this.parameters = parameters;
   }

   /**
    *  Returns the parameters of the signature AlgorithmIdentifier for the given key:
    *  NULL for RSA keys, none (null) for the others (RFC 3279).
    *
    *  @param key the public key.
    *  @return the parameters or null.
    */
   public static ASN1Object getParamForKey(PublicKey key)
   {
      // The name match ignores case. null here means the parameters field is left out of the
      // encoding.
      return "RSA".equalsIgnoreCase(key.getAlgorithm()) ? new ASN1Null() : null;
   }

   /**
    *  Returns the SHA-1 signature AlgorithmIdentifier for the key's algorithm.
    *
    *  @param key the signing key.
    *  @exception NoSuchAlgorithmException the key algorithm has no signature algorithm here.
    */
   public static AlgorithmIdentifier getSignatureAlgorithmIdentifier(PrivateKey key)
   throws NoSuchAlgorithmException
   {
      return getSignatureAlgorithmIdentifier(key, OIDs.sha1);
   }

   /**
    *  Returns the signature AlgorithmIdentifier for the key's algorithm and the given
    *  digest, e.g. sha256WithRSAEncryption for an RSA key and sha256. A signature algorithm
    *  passed instead of a digest is taken as it is.
    *
    *  @param key the signing key.
    *  @param digest the digest algorithm, or a signature algorithm.
    *  @exception NoSuchAlgorithmException the key and digest make no known signature algorithm.
    */
   public static AlgorithmIdentifier getSignatureAlgorithmIdentifier(PrivateKey key,
      ASN1ObjectIdentifier digest)
   throws NoSuchAlgorithmException
   {
      return getSignatureAlgorithmIdentifier((Key) key, digest);
   }

   /**
    *  Returns the SHA-1 signature AlgorithmIdentifier for the key's algorithm.
    *
    *  @param key the public key of the signer.
    *  @exception NoSuchAlgorithmException the key algorithm has no signature algorithm here.
    */
   public static AlgorithmIdentifier getSignatureAlgorithmIdentifier(PublicKey key)
   throws NoSuchAlgorithmException
   {
      return getSignatureAlgorithmIdentifier(key, OIDs.sha1);
   }

   private static AlgorithmIdentifier getSignatureAlgorithmIdentifier(Key key,
      ASN1ObjectIdentifier digest)
   throws NoSuchAlgorithmException
   {
      // Keys other than RSA or DSA always end in the exception below.
      boolean rsa = "RSA".equalsIgnoreCase(key.getAlgorithm());
      boolean dsa = "DSA".equalsIgnoreCase(key.getAlgorithm());
      if (rsa)
      {
         // The first column of rsaDigests is matched. A hit yields the second column with NULL
         // parameters.
         for (int i = 0; i < rsaDigests.length; i++)
            if (rsaDigests[i][0].equals(digest))
               return new AlgorithmIdentifier(rsaDigests[i][1], new ASN1Null());
      }
      else if (dsa && OIDs.sha1.equals(digest))
         return new AlgorithmIdentifier(OIDs.dsaWithSha1, null);

      // An OID that is not a table digest is taken as a signature algorithm and passed through.
      // For DSA this includes a table digest other than SHA-1, which falls through to the
      // exception.
      if ((rsa || dsa) && !isDigest(digest))
         return new AlgorithmIdentifier(digest, rsa ? new ASN1Null() : null);

      throw new NoSuchAlgorithmException("AlgorithmIdentifier::getSignatureAlgorithmIdentifier - " +
         "no signature algorithm for a " + key.getAlgorithm() + " key and " + digest);
   }

   private static boolean isDigest(ASN1ObjectIdentifier oid)
   {
      // Only the first column of rsaDigests is consulted. A digest added to the table is at once
      // usable for RSA and refused for DSA.
      for (int i = 0; i < rsaDigests.length; i++)
         if (rsaDigests[i][0].equals(oid))
            return true;
      return false;
   }

   /**
    *  Compares algorithm and parameters. Missing parameters equal only missing parameters.
    *
    *  @param obj the object to compare with.
    *  @return true if obj is an AlgorithmIdentifier with the same algorithm and parameters.
    */
   public boolean equals(Object obj)
   {
      if (!(obj instanceof AlgorithmIdentifier))
         return false;
      AlgorithmIdentifier other = (AlgorithmIdentifier) obj;
      if (algorithm == null ? other.algorithm != null : !algorithm.equals(other.algorithm))
         return false;
      // Absent parameters equal only absent ones. An explicit NULL differs from none, so
      // rsaEncryption does not equal the same OID with null parameters.
      if (parameters == null || other.parameters == null)
         return parameters == other.parameters;
      return ASN1.compare(parameters, other.parameters);
   }

   public int hashCode()
   {
      // Only the algorithm is hashed. Objects that are equal always share an algorithm, so they
      // share a hash.
      return algorithm == null ? 0 : algorithm.hashCode();
   }

   /**
    *  Sets this AlgorithmIdentifier from its ASN.1 form.
    *
    *  @param o the SEQUENCE { algorithm, parameters OPTIONAL }.
    *  @exception ASN1Exception o has the wrong form.
    */
   public void fromASN1Object(ASN1Object o)
   throws ASN1Exception
   {
      if (!(o instanceof ASN1Sequence))
         throw new ASN1Exception("AlgorithmIdentifier::fromASN1Object - not a SEQUENCE");
      ASN1Sequence seq = (ASN1Sequence) o;
      // One or two components are allowed. The second may be any ASN.1 object.
      if (seq.getNumberOfComponents() < 1 || seq.getNumberOfComponents() > 2
          || !(seq.getComponent(0) instanceof ASN1ObjectIdentifier))
         throw new ASN1Exception("AlgorithmIdentifier::fromASN1Object - expected SEQUENCE " +
                                 "{ OBJECT IDENTIFIER, parameters OPTIONAL }");
      algorithm = (ASN1ObjectIdentifier) seq.getComponent(0);
      // A missing second component is stored as null, so toASN1Object leaves it out again.
      parameters = seq.getNumberOfComponents() == 2 ? seq.getComponent(1) : null;
   }

   public ASN1ObjectIdentifier getAlgorithm()
   {
      return algorithm;
   }

   public ASN1Object getParameters()
   {
      return parameters;
   }

   public void setAlgorithm(ASN1ObjectIdentifier algorithm)
   {
      this.algorithm = algorithm;
   }

   public void setParameters(ASN1Object parameters)
   {
      this.parameters = parameters;
   }

   /**
    *  Returns the ASN.1 form: SEQUENCE { algorithm, parameters } (no parameters when null).
    *
    *  @return the SEQUENCE.
    *  @exception ASN1Exception the algorithm is not set.
    */
   public ASN1Object toASN1Object()
   throws ASN1Exception
   {
      if (algorithm == null)
         throw new ASN1Exception("AlgorithmIdentifier::toASN1Object - the algorithm is not set");
      ASN1Sequence seq = new ASN1Sequence();
      // The algorithm must come first and the parameters second, as in the SEQUENCE definition.
      seq.addComponent(algorithm);
      if (parameters != null)
         seq.addComponent(parameters);
      return seq;
   }
}
