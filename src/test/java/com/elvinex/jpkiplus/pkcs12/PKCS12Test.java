/*
 * Checks PKCS #12 files against openssl and the JDK's keytool in both directions. PFX and
 * BrowserPFX write files the tools open, and PFX and the provider's PKCS12 KeyStore read files the
 * tools wrote. openssl() runs once and puts its files in a shared temporary directory. It makes a
 * CA, a leaf the CA issues, two more self-signed certificates, and openssl.p12 holding the leaf's
 * key with the leaf and the CA. The tests read these static objects and files, and some write more
 * files there. The last test starts an HTTPS server and runs main in a separate JVM to fetch a
 * certificate through it.
 */
package com.elvinex.jpkiplus.pkcs12;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1Exception;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CRLBag;
import com.elvinex.jpkiplus.pkcs12.safebagcontent.CertBag;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.transporter.HTTPTransporter;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CRL;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PKCS #12 files written by PFX and BrowserPFX and read by openssl and the JDK (keytool), and the
 * reverse; the KeyStore "PKCS12" of JCRYPTO.
 */
class PKCS12Test
{
   /**
    * Must match the pass:secret and "secret" given to openssl and keytool throughout.
    */
   private static final char[] PASSWORD = "secret".toCharArray();

   /**
    * Static, so the directory is ready for the BeforeAll method and shared by every test.
    */
   @TempDir
   static File dir;

   private static JCRYPTO_X509Certificate ca, leaf, other, trusted;
   private static PrivateKey leafKey, otherKey;

   @BeforeAll
   static void openssl() throws Exception
   {
      JCryptoInit.init();
      OpenSSL.selfSigned(dir, "ca", "rsa:2048", "/CN=Test CA");
      Files.writeString(new File(dir, "san.ext").toPath(), "subjectAltName=IP:127.0.0.1\n");
      OpenSSL.issued(dir, "leaf", "rsa:1024", "/CN=Leaf", "ca", "7", "-extfile", "san.ext");
      OpenSSL.selfSigned(dir, "other", "rsa:1024", "/CN=Other");
      OpenSSL.selfSigned(dir, "trusted", "rsa:1024", "/CN=Trusted");
      ca = OpenSSL.certificate(dir, "ca.pem");
      trusted = OpenSSL.certificate(dir, "trusted.pem");
      leaf = OpenSSL.certificate(dir, "leaf.pem");
      other = OpenSSL.certificate(dir, "other.pem");
      leafKey = OpenSSL.privateKey(dir, "leaf.key", "RSA");
      otherKey = OpenSSL.privateKey(dir, "other.key", "RSA");
      // The certificates and the key are encrypted with PBE-SHA1-3DES and the MAC uses SHA-1. The
      // -certfile puts the CA in with the leaf, so the file holds two certificates.
      OpenSSL.ok(dir, "pkcs12", "-export", "-in", "leaf.pem", "-inkey", "leaf.key", "-certfile", "ca.pem",
            "-name", "leaf", "-passout", "pass:secret", "-certpbe", "PBE-SHA1-3DES", "-keypbe", "PBE-SHA1-3DES",
            "-macalg", "sha1", "-out", "openssl.p12");
   }

   static byte[] read(String name) throws Exception
   {
      return Files.readAllBytes(new File(dir, name).toPath());
   }

   /** The key belongs to the certificate: same modulus. */
   static void assertKeyOf(Certificate cert, Key key)
   {
      // For RSA a shared modulus is enough to tie a private key to a certificate.
      assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), ((RSAPrivateKey) key).getModulus());
   }

   /**
    * Runs the JDK's keytool, in its own JVM, where JCRYPTO is not installed, and returns its output.
    */
   static String keytool(String... args) throws Exception
   {
      // java.home points to the running JDK, so keytool comes from the same JDK as the tests.
      return OpenSSL.succeeds(dir, System.getProperty("java.home") + "/bin/keytool", args);
   }

   static Buffer passPhrase() throws Exception
   {
      // Each call returns a new Buffer built from the same password.
      return new Buffer(new String(PASSWORD));
   }

   @Test
   void pfxWritesAKeyAndChainThatOpensslAndTheJdkOpen() throws Exception
   {
      // Leaf first, then its issuer.
      CertificateChain chain = new CertificateChain(leaf);
      chain.addCertificate(ca);
      PFX pfx = new PFX(passPhrase());
      pfx.addCertChainAndKey(chain, leafKey, passPhrase(), "leaf");
      pfx.addSecret(OIDs.data, "note", new byte[] { 1, 2, 3 });
      Files.write(new File(dir, "pfx.p12").toPath(), pfx.getEncoded());
      // The secret bag is found again by its type OID and its name.
      assertArrayEquals(new byte[] { 1, 2, 3 }, new PFX(passPhrase(), pfx.getEncoded()).getSecretData(OIDs.data, "note"));

      String info = OpenSSL.ok(dir, "pkcs12", "-info", "-in", "pfx.p12", "-passin", "pass:secret", "-nodes");
      // The key, the CA certificate, the friendly name and the triple-DES encryption of the
      // certificates must all appear in openssl's output.
      assertTrue(info.contains("friendlyName: leaf") && info.contains("subject=CN = Test CA")
            && info.contains("BEGIN PRIVATE KEY") && info.contains("PKCS7 Encrypted data: pbeWithSHA1And3-KeyTripleDES-CBC"), info);
      // A wrong password must make openssl fail: the first element of run's result must be
      // non-zero.
      assertNotEquals(0, OpenSSL.run(dir, "pkcs12", "-info", "-in", "pfx.p12", "-passin", "pass:wrong", "-nodes")[0]);

      String listed = keytool("-list", "-v", "-keystore", "pfx.p12", "-storepass", "secret");
      // A chain length of 2 shows keytool links the leaf and the CA in one key entry.
      assertTrue(listed.contains("Alias name: leaf") && listed.contains("PrivateKeyEntry")
            && listed.contains("Certificate chain length: 2"), listed);
   }

   @Test
   void pfxReadsFilesOfOpensslAndTheJdkAndRefusesAWrongPassword() throws Exception
   {
      // The system properties make keytool protect jdk.p12 with triple-DES PBE and an SHA-1 MAC,
      // like openssl.p12.
      keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=PBEWithSHA1AndDESede",
            "-J-Dkeystore.pkcs12.keyProtectionAlgorithm=PBEWithSHA1AndDESede",
            "-J-Dkeystore.pkcs12.macAlgorithm=HmacPBESHA1", "-importkeystore", "-srckeystore", "openssl.p12",
            "-srcstorepass", "secret", "-destkeystore", "jdk.p12", "-deststorepass", "secret");

      for (byte[] p12 : new byte[][] {read("openssl.p12"), read("jdk.p12")})
      {
         PFX pfx = new PFX(passPhrase(), p12);
         assertKeyOf(leaf, pfx.getPrivateKey(leaf));
         // Two certificates: the leaf and the CA.
         assertEquals(2, pfx.getCertificates().length);
         assertEquals(2, pfx.getCertificateChain(pfx.getPrivateKey(leaf)).getNumberOfCerts());
         // PFX reports a wrong password as an ASN1Exception from the constructor.
         assertThrows(ASN1Exception.class, () -> new PFX(new Buffer("wrong"), p12));
      }
   }

   @Test
   void pfxWithAPasswordWhoseBmpStringFillsABlockOpensInOpensslAndBack() throws Exception
   {
      // At 64 bytes the password fills exactly one block of the SHA-1 based PKCS #12 key
      // derivation.
      String password = "abcdefghijklmnopqrstuvwxyz01234"; // 31 characters: 62 bytes and the 00 00
      PFX pfx = new PFX(new Buffer(password));
      pfx.addCertAndKey(leaf, leafKey, new Buffer(password), "leaf");
      Files.write(new File(dir, "long.p12").toPath(), pfx.getEncoded());
      String info = OpenSSL.ok(dir, "pkcs12", "-legacy", "-info", "-in", "long.p12", "-passin", "pass:" + password, "-nodes");
      assertTrue(info.contains("BEGIN PRIVATE KEY"), info);
      assertNotEquals(0, OpenSSL.run(dir, "pkcs12", "-legacy", "-info", "-in", "long.p12", "-passin", "pass:wrong", "-nodes")[0]);

      // The reverse direction: openssl writes with the same long password and PFX reads it.
      OpenSSL.ok(dir, "pkcs12", "-export", "-legacy", "-in", "leaf.pem", "-inkey", "leaf.key", "-passout", "pass:" + password,
            "-out", "openssl-long.p12");
      byte[] p12 = read("openssl-long.p12");
      assertKeyOf(leaf, new PFX(new Buffer(password), p12).getPrivateKey(leaf));
      assertThrows(ASN1Exception.class, () -> new PFX(new Buffer("wrong"), p12));
   }

   @Test
   void pfxWithPublicKeyIntegrityAndAnEnvelopedSafeReadsBack() throws Exception
   {
      PrivateKey caKey = OpenSSL.privateKey(dir, "ca.key", "RSA");
      PFX pfx = new PFX(passPhrase());
      // The safe with the trusted certificate is enveloped for the CA's certificate, so only the
      // CA's private key opens it.
      pfx.addSafeContents(new SafeContents(new CertBag(trusted)), ca);
      pfx.addCertAndKey(leaf, leafKey, passPhrase(), "leaf");
      // Integrity comes from a signature with the CA key, whose chain goes into the file.
      pfx.setAuthenticationCertKey(new CertificateChain(ca), caKey);
      byte[] p12 = pfx.getEncoded();

      PFX back = new PFX(passPhrase());
      // The private key must be set before fromBER, which needs it to open the enveloped safe.
      back.setAuthenticationPrivateKey(caKey);
      back.fromBER(p12);
      assertKeyOf(leaf, back.getPrivateKey(leaf));
      // The certificate from the enveloped safe comes back first.
      assertEquals(trusted, back.getCertificates()[0]);
      assertArrayEquals(ca.getEncoded(), back.getAuthenticationCertChain().getCertificate().getEncoded());

      PFX wrongKey = new PFX(passPhrase());
      wrongKey.setAuthenticationPrivateKey(otherKey);
      // Another key cannot open the enveloped safe, so reading fails.
      assertThrows(ASN1Exception.class, () -> wrongKey.fromBER(p12));
   }

   @Test
   void pfxKeepsTheBagsOfItsSafes() throws Exception
   {
      // The CRL is valid for one day, 86400000 ms.
      JCRYPTO_X509CRL crl = new JCRYPTO_X509CRL("CN=Test CA", new Date(), new Date(System.currentTimeMillis() + 86400000L));
      crl.sign(OpenSSL.privateKey(dir, "ca.key", "RSA"));
      PFX pfx = new PFX(passPhrase());
      pfx.addSafeContents(new SafeContents(crl));
      PFX back = new PFX(passPhrase(), pfx.getEncoded());
      // The only bag is the CRL bag, and it must come back with identical bytes.
      assertArrayEquals(crl.getEncoded(), ((CRLBag) back.getSafeBags()[0]).getCRL().getEncoded());

      // a safe of several bags, read and written under a new password, and a key bag after a certificate
      OpenSSL.ok(dir, "pkcs12", "-export", "-in", "leaf.pem", "-inkey", "leaf.key", "-certfile", "ca.pem", "-passout",
            "pass:secret", "-certpbe", "NONE", "-keypbe", "PBE-SHA1-3DES", "-macalg", "sha1", "-out", "plain-certs.p12");
      PFX loaded = new PFX(passPhrase(), read("plain-certs.p12"));
      // Once the pass phrase is changed, the re-encoded file opens only with the new one.
      loaded.setPassPhrase(new Buffer("changed"));
      back = new PFX(new Buffer("changed"), loaded.getEncoded());
      assertEquals(2, back.getCertificates().length);
      assertKeyOf(leaf, back.getPrivateKey(leaf));
      SafeContents keyAfterCert = new SafeContents(new CertBag(other));
      // The key bag follows the certificate bag in the same safe, protected with the pass phrase.
      keyAfterCert.addSafeBag(otherKey, passPhrase());
      pfx = new PFX(passPhrase());
      // The whole safe is encrypted with triple-DES PBE under that OID.
      pfx.addSafeContents(keyAfterCert, OIDs.pbeWithSHA1And3_KeyTripleDES_CBC);
      assertKeyOf(other, new PFX(passPhrase(), pfx.getEncoded()).getPrivateKey(other));
   }

   @Test
   void browserPfxWritesItsFormAndImportsAPfx() throws Exception
   {
      BrowserPFX ie = new BrowserPFX("ie5");
      ie.setPassPhrase(passPhrase());
      ie.addCertAndKey(leaf, leafKey, passPhrase(), "leaf");
      Files.write(new File(dir, "ie.p12").toPath(), ie.getEncoded());
      String info = OpenSSL.ok(dir, "pkcs12", "-info", "-in", "ie.p12", "-passin", "pass:secret", "-nodes");
      assertTrue(info.contains("PKCS7 Encrypted data: pbeWithSHA1And3-KeyTripleDES-CBC")
            && info.contains("BEGIN PRIVATE KEY"), info);

      BrowserPFX imported = new BrowserPFX("communicator");
      // The PFX read from openssl.p12 is carried into the communicator form; the pass phrase is
      // given again for its key.
      imported.fromPFX(new PFX(passPhrase(), read("openssl.p12")), passPhrase());
      PFX back = new PFX(passPhrase(), imported.getEncoded());
      assertKeyOf(leaf, back.getPrivateKey(leaf));
      assertEquals(2, back.getCertificates().length);
   }

   @Test
   void keyStoreLoadsListsSetsStoresAndLoadsAgain() throws Exception
   {
      KeyStore store = KeyStore.getInstance("PKCS12", "JCRYPTO");
      store.load(new ByteArrayInputStream(read("openssl.p12")), PASSWORD);
      // The only alias is the friendly name openssl wrote.
      assertEquals(List.of("leaf"), Collections.list(store.aliases()));
      assertKeyOf(leaf, store.getKey("leaf", PASSWORD));
      // The chain comes back leaf first, then the CA.
      assertArrayEquals(new Certificate[] {leaf, ca}, store.getCertificateChain("leaf"));
      // A wrong key password gives UnrecoverableKeyException, not a null key.
      assertThrows(UnrecoverableKeyException.class, () -> store.getKey("leaf", "wrong".toCharArray()));

      store.setKeyEntry("other", otherKey, PASSWORD, new Certificate[] {other});
      store.setCertificateEntry("gone", trusted);
      // The deleted entry must not appear in the stored file.
      store.deleteEntry("gone");
      store.setCertificateEntry("trusted", trusted);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      store.store(out, PASSWORD);

      KeyStore again = KeyStore.getInstance("PKCS12", "JCRYPTO");
      again.load(new ByteArrayInputStream(out.toByteArray()), PASSWORD);
      // Aliases come back in the order the entries were added.
      assertEquals(List.of("leaf", "other", "trusted"), Collections.list(again.aliases()));
      assertKeyOf(other, again.getKey("other", PASSWORD));
      assertEquals(2, again.getCertificateChain("leaf").length);
      assertEquals(trusted, again.getCertificate("trusted"));
      Files.write(new File(dir, "store.p12").toPath(), out.toByteArray());
      // keytool's list prints each alias followed by a comma.
      String listed = keytool("-list", "-keystore", "store.p12", "-storepass", "secret");
      assertTrue(listed.contains("leaf, ") && listed.contains("other, "), listed);
      // Loading with the wrong password fails with an IOException.
      assertThrows(java.io.IOException.class,
            () -> again.load(new ByteArrayInputStream(out.toByteArray()), "wrong".toCharArray()));
   }

   /**
    * The JVM's trust store, a JKS file named by javax.net.ssl.trustStore, loads through the
    * KeyStore "PKCS12" of JCRYPTO, so the default SSLContext and TrustManagerFactory initialise and
    * HTTPTransporter fetches a certificate over https. The fetch runs in a JVM of its own (main),
    * as a JVM makes its default SSLContext once; the server has the leaf's key from openssl.p12.
    */
   @Test
   void httpsFetchTrustsAJksTrustStoreAfterInit() throws Exception
   {
      // The trust store is in JKS format and holds only the CA certificate.
      keytool("-importcert", "-noprompt", "-file", "ca.pem", "-keystore", "trust.jks", "-storetype", "JKS",
            "-storepass", "secret");
      KeyStore keys = KeyStore.getInstance("PKCS12", "JCRYPTO");
      keys.load(new ByteArrayInputStream(read("openssl.p12")), PASSWORD);
      // The server's key manager reads the leaf's key and chain from the provider's KeyStore.
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, PASSWORD);
      SSLContext tls = SSLContext.getInstance("TLS");
      // The server gets no trust managers of its own, since it asks for no client certificate.
      tls.init(kmf.getKeyManagers(), null, null);
      // Port 0 lets the system choose a free port, read back below for the URL.
      HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(tls));
      byte[] der = trusted.getEncoded();
      // Every path returns the DER bytes of the trusted certificate.
      server.createContext("/", exchange -> {
         exchange.sendResponseHeaders(200, der.length);
         exchange.getResponseBody().write(der);
         exchange.close();
      });
      server.start();
      try
      {
         // The child JVM gets trust.jks as its trust store and the test class path, and runs main
         // with the server's URL.
         String out = OpenSSL.succeeds(dir, System.getProperty("java.home") + "/bin/java",
               "-Djavax.net.ssl.trustStore=trust.jks", "-cp", System.getProperty("java.class.path"), PKCS12Test.class.getName(),
               "https://127.0.0.1:" + server.getAddress().getPort() + "/trusted.der");
         // The fetched certificate's subject must be printed.
         assertTrue(out.contains("CN=Trusted"), out);
      }
      finally
      {
         // Stops the server at once, whether the fetch passed or failed.
         server.stop(0);
      }
   }

   /** The https fetch of httpsFetchTrustsAJksTrustStoreAfterInit: prints the certificate at the URL. */
   public static void main(String[] args) throws Exception
   {
      // The provider is set up in this JVM too before the fetch.
      JCryptoInit.init();
      // Prints the subject of the certificate fetched from the URL given as the first argument.
      System.out.print(new HTTPTransporter(args[0]).getCert().getCertificate().getSubjectDN());
   }
}
