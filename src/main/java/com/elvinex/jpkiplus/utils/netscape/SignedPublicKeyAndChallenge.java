/*
 * Models a signed public key and challenge as an ASN.1 structure: an outer sequence holding an
 * inner sequence (subject public key info plus an IA5 challenge string), a signature algorithm
 * identifier and a bit string signature. One path builds it from a public key, signs it with the
 * matching private key, then outputs it through toASN1Object or getEncoded. The other path decodes
 * it from bytes or an ASN.1 object and checks it with verify. Both sign and verify work on the DER
 * bytes of the inner sequence, which encodePublicKeyAndChallenge produces once and caches in
 * fields shared by all methods.
 */
package com.elvinex.jpkiplus.utils.netscape;

import com.elvinex.jcrypto.asn1.ASN1BitString;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.asn1.ASN1IA5String;
import com.elvinex.jcrypto.asn1.ASN1Interface;
import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class      SignedPublicKeyAndChallenge
  implements ASN1Interface
{
   private PublicKey publicKey = null;
   private AlgorithmIdentifier algorithmIdentifier = null;

   private String challenge = "";
   private AlgorithmIdentifier signatureAlgorithm = null;

   /**
    * This is the inner sequence that gets signed. It is filled by decoding or on first encoding,
    * and toASN1Object reuses it.
    */
   private ASN1Sequence publicKeyAndChallenge = null;
   /**
    * These are the cached DER bytes of the inner sequence. Once they are set, later setChallenge
    * or setPublicKey calls no longer change what sign or verify use.
    */
   private byte[] encodedPublicKeyAndChallenge = null;
   private byte[] signature = null;

   public SignedPublicKeyAndChallenge(ASN1Object asn1Object)
      throws ASN1Exception
   {
      fromASN1Object(asn1Object);
   }

   /**
    * Defaults to an empty challenge, the rsaEncryption key algorithm and the
    * sha_1WithRSAEncryption signature algorithm, both with NULL parameters.
    */
   public SignedPublicKeyAndChallenge(PublicKey pubKey)
   {
      this.publicKey = pubKey;
      this.challenge = "";
      algorithmIdentifier =
         new AlgorithmIdentifier(OIDs.rsaEncryption,
                                 new ASN1Null());
      signatureAlgorithm = new AlgorithmIdentifier(OIDs.sha_1WithRSAEncryption,
                                                   new ASN1Null());
   }

   /**
    * Any null argument other than the key falls back to a default: one of the same two algorithm
    * identifiers, or the empty challenge the field already holds.
    */
   public SignedPublicKeyAndChallenge(PublicKey pubKey,
                                           AlgorithmIdentifier algorithmId,
                                           String challenge,
                                           AlgorithmIdentifier signAlg)
   {
      this.publicKey = pubKey;
      if(algorithmId != null)
         this.algorithmIdentifier = algorithmId;
      else
         this.algorithmIdentifier =
            new AlgorithmIdentifier(OIDs.rsaEncryption,
                                    new ASN1Null());
      if(challenge != null)
         this.challenge = challenge;
      if(signAlg != null)
         this.signatureAlgorithm = signAlg;
      else
         signatureAlgorithm = new AlgorithmIdentifier(OIDs.sha_1WithRSAEncryption,
                                                      new ASN1Null());
   }

   /**
    * Unlike the four-argument constructor, this one keeps a null challenge as null.
    */
   public SignedPublicKeyAndChallenge(PublicKey pub, String challenge)
   {
      this.publicKey = pub;
      this.challenge = challenge;
      this.algorithmIdentifier =
         new AlgorithmIdentifier(OIDs.rsaEncryption,
                                 new ASN1Null());
      signatureAlgorithm =
         new AlgorithmIdentifier(OIDs.sha_1WithRSAEncryption,
                                 new ASN1Null());
   }

   public SignedPublicKeyAndChallenge(byte[] encoded)
      throws ASN1Exception,
             CoderException
   {
      fromASN1Object(DERCoder.decode(encoded));
   }

   /** Initializes the SPKAC structure from an ASN1Object */
   public void fromASN1Object(ASN1Object asn1Object)
      throws ASN1Exception
   {
      // Expects the outer sequence to hold the inner sequence at index 0, the algorithm identifier
      // at 1 and the signature bit string at 2. Any other shape fails at the first cast that does
      // not match.
      ASN1Sequence seq = (ASN1Sequence)asn1Object;

      // Keeping the decoded inner sequence lets verify re-encode it as received instead of
      // rebuilding it from the key and challenge.
      this.publicKeyAndChallenge = (ASN1Sequence)seq.getComponent(0);
      SubjectPublicKeyInfo spki =
         new SubjectPublicKeyInfo(this.publicKeyAndChallenge.getComponent(0));

      this.publicKey = spki.getSubjectPublicKey();
      this.algorithmIdentifier = spki.getAlgorithmIdentifier();
      this.challenge = ((ASN1IA5String)this.publicKeyAndChallenge.
                                                     getComponent(1)).getValue();
      this.signatureAlgorithm =
         new AlgorithmIdentifier(seq.getComponent(1));
      this.signature = ((ASN1BitString)seq.getComponent(2)).getValue();
   }

   public String getChallenge()
   {
      return this.challenge;
   }

   public byte[] getEncoded()
      throws ASN1Exception,
             CoderException
   {
      return DERCoder.encode(this.toASN1Object());
   }

   /** Stores the value of the encoded public key and the challenge
     */
   private byte[] encodePublicKeyAndChallenge()
      throws Exception
   {
      // Returning the cached bytes means repeated sign and verify calls encode only once.
      if(this.encodedPublicKeyAndChallenge != null)
         return this.encodedPublicKeyAndChallenge;

      // When nothing was decoded, the inner sequence is built from the current key, key algorithm
      // and challenge, in that order.
      if(this.publicKeyAndChallenge == null)
      {
         SubjectPublicKeyInfo spki =
            new SubjectPublicKeyInfo(this.publicKey,
                                     this.algorithmIdentifier);
         this.publicKeyAndChallenge = new ASN1Sequence();
         this.publicKeyAndChallenge.addComponent(spki);
         this.publicKeyAndChallenge.addComponent(new ASN1IA5String(this.challenge));
         this.encodedPublicKeyAndChallenge =
            DERCoder.encode(this.publicKeyAndChallenge);
      }
      else
         this.encodedPublicKeyAndChallenge = DERCoder.encode(this.publicKeyAndChallenge);

      return this.encodedPublicKeyAndChallenge;
   }

   public PublicKey getPublicKey()
   {
      return this.publicKey;
   }

   public void setChallenge(String newChallenge)
   {
      this.challenge = newChallenge;
   }

   public void setPublicKey(PublicKey newPublicKey)
   {
      this.publicKey = newPublicKey;
   }

   /** Signs the request object and stores the signature to be used it in
     * toASN1Object()
     */
   public void sign(PrivateKey privKey)
      throws ASN1Exception
   {
      try
      {
         // Maps the signature algorithm OID to a name that Signature.getInstance accepts. An OID
         // with no known name stops signing with an ASN1Exception.
         String alg = OIDs.getStringFromOID(signatureAlgorithm.getAlgorithm());
         if (null == alg) {
            throw new ASN1Exception("SignedPubicKeyAndChallenge::sign(PrivateKey)"+
            "- The Signature Algorithm is not one of the available signature algorithms.");
         }
         Signature signer = Signature.getInstance(alg);
         signer.initSign(privKey);
         byte[] encPKAndChallenge = this.encodePublicKeyAndChallenge();
         signer.update(encPKAndChallenge);
         this.signature = signer.sign();
      }
      catch(Exception ex) { throw new ASN1Exception(ex); }
   }

   /** Returns the SPKAC structure as an ASN1Object */
   public ASN1Object toASN1Object()
      throws ASN1Exception
   {
      // A signature exists only after sign or decoding, and both of those also set the inner
      // sequence, so the sequence added below is not null here.
      if(this.signature == null)
         throw new ASN1Exception("SignedPublicKeyAndChallenge::toASN1Object - " +
                                 "Use the method sign(PrivateKey privKey) to " +
                                 "generate the signature before turning it into an ASN.1 Object.");

      ASN1Sequence asn1Object = new ASN1Sequence();
      asn1Object.addComponent(this.publicKeyAndChallenge);
      asn1Object.addComponent(this.signatureAlgorithm);
      asn1Object.addComponent(new ASN1BitString(this.signature, 0));
      return asn1Object;
   }

   /** Verfifies the signature on the request
     */
   public boolean verify()
      throws ASN1Exception
   {
      try
      {
         // For a decoded request these are the DER bytes of the parsed inner sequence, checked
         // against the public key carried inside it.
         byte[] pubKAndChallenge = encodePublicKeyAndChallenge();
         String alg = OIDs.getStringFromOID(signatureAlgorithm.getAlgorithm());
         if (null == alg) {
            throw new ASN1Exception("SignedPubicKeyAndChallenge::verify()"+
            "- The Signature Algorithm is not one of the available signature algorithms.");
         }
         Signature sig = Signature.getInstance(alg);
         sig.initVerify(this.publicKey);
         sig.update(pubKAndChallenge);
         // A signature that does not match returns false. Failures such as an unknown algorithm or
         // an unusable key come out as ASN1Exception.
         return sig.verify(signature);
      }
      catch(Exception ex) { throw new ASN1Exception(ex); }
   }
}
