/*
 * Setup makes one RSA and one DSA self-signed identity with openssl, keeps their certificates as
 * project objects and their keys as JDK private keys, and writes the test content to a file
 * openssl can read. Tests exchange files with openssl in the shared temporary directory through
 * read and write: what the project encodes is opened or verified by openssl, and what openssl
 * encodes is parsed by the project, for SignedData, certificate-only bundles, EnvelopedData,
 * EncryptedData and DigestedData. File names are reused, so a later write replaces an earlier file
 * of the same name.
 */
package com.elvinex.jpkiplus.pkcs7;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.Identities;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.DigestedData;
import com.elvinex.jpkiplus.pkcs7.content.EncryptedData;
import com.elvinex.jpkiplus.pkcs7.content.EnvelopedData;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.security.MessageDigest;
import java.security.PrivateKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PKCS #7 SignedData, certificate bundles and EnvelopedData, checked against openssl.
 */
class PKCS7Test
{
   /**
    * 21 ASCII bytes ending in a newline; -binary on the openssl commands keeps that newline from
    * being turned into CRLF, so byte-for-byte comparisons hold.
    */
   private static final byte[] TEXT = "PKCS #7 test content\n".getBytes(StandardCharsets.US_ASCII);

   @TempDir
   static File dir;

   private static JCRYPTO_X509Certificate rsaCert, dsaCert;
   private static PrivateKey rsaKey, dsaKey;

   @BeforeAll
   static void openssl() throws Exception
   {
      JCryptoInit.init();
      Files.write(new File(dir, "text").toPath(), TEXT);
      OpenSSL.selfSigned(dir, "rsa", "rsa:2048", "/C=IE/O=Elvinex Test/CN=RSA Signer");
      // DSA needs parameters before a key; dsa:dsa.prm makes req generate the key from this
      // 1024-bit parameter file.
      OpenSSL.ok(dir, "dsaparam", "-out", "dsa.prm", "1024");
      OpenSSL.selfSigned(dir, "dsa", "dsa:dsa.prm", "/C=IE/O=Elvinex Test/CN=DSA Signer", "-sha1");
      rsaCert = OpenSSL.certificate(dir, "rsa.pem");
      dsaCert = OpenSSL.certificate(dir, "dsa.pem");
      // OpenSSL.privateKey converts the key file to unencrypted PKCS #8 DER, the form
      // PKCS8EncodedKeySpec reads.
      rsaKey = OpenSSL.privateKey(dir, "rsa.key", "RSA");
      dsaKey = OpenSSL.privateKey(dir, "dsa.key", "DSA");
   }

   static byte[] read(String name) throws Exception
   {
      return Files.readAllBytes(new File(dir, name).toPath());
   }

   static void write(String name, byte[] data) throws Exception
   {
      Files.write(new File(dir, name).toPath(), data);
   }

   /**
    * The signer's own certificate serves both as the carried chain and as the source of the signer
    * info, and the key must match that certificate.
    */
   static SignedData signed(JCRYPTO_X509Certificate cert, PrivateKey key) throws Exception
   {
      SignedData signedData = new SignedData();
      signedData.setContent(new Data(TEXT));
      signedData.setCertificates(new CertificateChain(cert));
      signedData.setSignerInfo(new SignerInfo(cert));
      signedData.sign(key);
      return signedData;
   }

   static byte[] sign(JCRYPTO_X509Certificate cert, PrivateKey key) throws Exception
   {
      return DERCoder.encode(signed(cert, key));
   }

   @Test
   void signedDataIsAcceptedByOpensslAndVerifies() throws Exception
   {
      for (Object[] signer : new Object[][] {{rsaCert, rsaKey}, {dsaCert, dsaKey}})
      {
         SignedData signedData = signed((JCRYPTO_X509Certificate) signer[0], (PrivateKey) signer[1]);
         byte[] der = DERCoder.encode(signedData);
         write("signed.der", der);
         // The same SignedData again as a BER stream, so openssl reads both encodings.
         write("signed.ber", signedData.getBERStream().toByteArray());
         for (String name : new String[] {"signed.der", "signed.ber"})
         {
            // -noverify skips the certificate-chain check, as the signers are self-signed and no
            // trust store is given, while the signature is still checked; -out writes the embedded
            // content.
            OpenSSL.ok(dir, "cms", "-verify", "-inform", "DER", "-in", name, "-noverify", "-out", "out");
            assertArrayEquals(TEXT, read("out"));
         }
         SignedData parsed = new SignedData(der);
         assertArrayEquals(TEXT, ((Data) parsed.getContent()).getData());
         assertTrue(parsed.verify());
      }
   }

   @Test
   void verifiesSignedDataMadeByOpensslAndRefusesTamperedContent() throws Exception
   {
      // cms -sign adds signed attributes by default, so its signature covers them, while smime
      // with -noattr signs without them; the project's verify meets both forms.
      OpenSSL.ok(dir, "cms", "-sign", "-in", "text", "-signer", "rsa.pem", "-inkey", "rsa.key", "-binary",
            "-nodetach", "-outform", "DER", "-out", "openssl.der");
      OpenSSL.ok(dir, "smime", "-sign", "-in", "text", "-signer", "dsa.pem", "-inkey", "dsa.key", "-binary",
            "-nodetach", "-noattr", "-md", "sha1", "-outform", "DER", "-out", "smime.der");
      for (String name : new String[] {"openssl.der", "smime.der"})
      {
         SignedData signedData = new SignedData(read(name));
         assertArrayEquals(TEXT, ((Data) signedData.getContent()).getData());
         assertTrue(signedData.verify(), name);
      }
      // read returns fresh bytes, and the second array is the project's own RSA SignedData, so
      // tampering is tried on both producers' output.
      for (byte[] der : new byte[][] {read("openssl.der"), sign(rsaCert, rsaKey)})
      {
         // Flipping the lowest bit of the content's first byte alters the content but keeps the
         // encoding well-formed, so parsing succeeds and only verify fails.
         int at = indexOf(der, TEXT);
         der[at] ^= 1;
         SignedData tampered = new SignedData(der);
         assertThrows(Exception.class, tampered::verify);
      }
   }

   @Test
   void certificateBundlesGoToAndFromP7c() throws Exception
   {
      CertificateChain chain = new CertificateChain(rsaCert);
      CertificateChain.getP7C(chain); // encoded once before the next certificate comes in
      chain.addCertificate(dsaCert);
      // The second encoding must include the DSA certificate added after the first, which the
      // printout checks.
      write("chain.p7c", CertificateChain.getP7C(chain));
      String printed = OpenSSL.ok(dir, "pkcs7", "-inform", "DER", "-in", "chain.p7c", "-print_certs");
      assertTrue(printed.contains("CN = RSA Signer") && printed.contains("CN = DSA Signer"), printed);

      write("both.pem", concat(read("rsa.pem"), read("dsa.pem")));
      // -nocrl makes a certificate-only PKCS #7 from the PEM file; the assertions below require
      // RSA before DSA, the file's order.
      OpenSSL.ok(dir, "crl2pkcs7", "-nocrl", "-certfile", "both.pem", "-outform", "DER", "-out", "openssl.p7c");
      JCRYPTO_X509Certificate[] certs = CertificateChain.fromP7C(read("openssl.p7c")).getCertificates();
      assertEquals(2, certs.length);
      assertArrayEquals(rsaCert.getEncoded(), certs[0].getEncoded());
      assertArrayEquals(dsaCert.getEncoded(), certs[1].getEncoded());
   }

   @Test
   void envelopedDataOpensWithTheRecipientKeyAndInOpenssl() throws Exception
   {
      // The content key is encrypted for the public key of rsaCert, the only recipient.
      EnvelopedData envelope = new EnvelopedData(rsaCert);
      envelope.setContent(new Data(TEXT));
      byte[] der = DERCoder.encode(envelope);
      write("env.der", der);
      // streamed: the data is encrypted as it is set, the envelope writes indefinite-length BER
      EnvelopedData streamed = new EnvelopedData(rsaCert);
      Data data = new Data();
      streamed.setContent(data);
      data.setData(TEXT);
      write("env.ber", streamed.getBERStream().toByteArray());
      for (String name : new String[] {"env.der", "env.ber"})
      {
         // openssl decrypts with the RSA private key file; the definite DER and the
         // indefinite-length BER must both give TEXT.
         OpenSSL.ok(dir, "cms", "-decrypt", "-inform", "DER", "-in", name, "-inkey", "rsa.key", "-out", "dec");
         assertArrayEquals(TEXT, read("dec"));
      }

      // openssl picks triple DES here, so the project must open an envelope whose cipher it did
      // not choose.
      OpenSSL.ok(dir, "cms", "-encrypt", "-des3", "-binary", "-in", "text", "-outform", "DER", "-out",
            "openssl-env.der", "rsa.pem");
      for (byte[] input : new byte[][] {der, read("env.ber"), read("openssl-env.der")})
      {
         EnvelopedData opened = new EnvelopedData();
         // Key and certificate are set before fromDER, which decrypts while it parses.
         opened.setPrivateKeyAndCertificate(rsaKey, rsaCert);
         opened.fromDER(input);
         assertArrayEquals(TEXT, ((Data) opened.getContent()).getData());
      }

      EnvelopedData wrongKey = new EnvelopedData();
      // A fresh 1024-bit RSA key that is not the recipient's: the content key cannot be unwrapped,
      // and fromDER reports that as CoderException.
      wrongKey.setPrivateKey(Identities.rsaKeys(1024).getPrivate());
      assertThrows(CoderException.class, () -> wrongKey.fromDER(der));
   }

   static int indexOf(byte[] data, byte[] part)
   {
      // Linear scan for the first position where part matches, stopping at data.length -
      // part.length; for a 100-byte array and the 21-byte TEXT, i runs 0 to 79. Throwing when
      // absent fails the test instead of flipping a byte at a meaningless index.
      for (int i = 0; i + part.length <= data.length; i++)
         if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
            return i;
      throw new AssertionError("not found");
   }

   static byte[] concat(byte[] a, byte[] b)
   {
      // copyOf grows a to the combined length with zero bytes that the copy of b then fills; 3 and
      // 2 bytes give 5 bytes, with b from index 3.
      byte[] all = Arrays.copyOf(a, a.length + b.length);
      System.arraycopy(b, 0, all, a.length, b.length);
      return all;
   }

   @Test
   void contentInfosOfTheOtherTypesDecode() throws Exception
   {
      // Data wrapped in a ContentInfo and decoded back must give the same bytes.
      assertArrayEquals(TEXT, ((Data) new ContentInfo(DERCoder.encode(new Data(TEXT))).getContent()).getData());

      // EncryptedData under a fixed 24-byte triple-DES key given in hex, with no recipients.
      OpenSSL.ok(dir, "cms", "-EncryptedData_encrypt", "-binary", "-in", "text", "-des3", "-secretkey",
            "000102030405060708090a0b0c0d0e0f1011121314151617", "-outform", "DER", "-out", "encrypted.der");
      EncryptedData encrypted = (EncryptedData) new ContentInfo(read("encrypted.der")).getContent();
      assertEquals(OIDs.data, encrypted.getEncryptedContentType());
      assertEquals(OIDs.DES_EDE3_CBC, encrypted.getContentEncryptionAlgorithm().getAlgorithm());
      // CBC padding rounds the 21 bytes of TEXT up to the next multiple of the 8-byte DES block,
      // 24 bytes of ciphertext.
      assertEquals(24, encrypted.getEncryptedContent().length);

      OpenSSL.ok(dir, "cms", "-digest_create", "-binary", "-in", "text", "-md", "sha1", "-outform", "DER", "-out",
            "digested.der");
      DigestedData digested = (DigestedData) new ContentInfo(read("digested.der")).getContent();
      assertEquals(OIDs.sha1, digested.getDigestAlgorithm().getAlgorithm());
      assertArrayEquals(TEXT, ((Data) digested.getContentInfo().getContent()).getData());
      // The stored digest must equal the JDK's SHA-1 over the same content.
      assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(TEXT), digested.getDigestValue());
   }
}
