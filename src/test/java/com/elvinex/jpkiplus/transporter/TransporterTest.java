/*
 * Exercises the file, HTTP and CRS transports, and their failures, against local servers. start
 * builds one CA, an HTTP enrolment server backed by it and one RSA key pair, and every test shares
 * them; stop closes the HTTP server. request makes a freshly signed certificate request for that
 * key. assertIssued passes only if a returned chain's leaf carries the same public key and
 * verifies under the CA certificate. The HTTP test sends requests under three names before
 * fetching them, so each fetch depends on the matching send having stored its result.
 */
package com.elvinex.jpkiplus.transporter;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.Identities;
import com.elvinex.jpkiplus.crs.PKCSReq;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;

import enrolment.CRSServer;
import enrolment.EnrolmentCA;
import enrolment.HTTPEnrolmentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file and HTTP transports, against the HTTP enrolment stand-in on 127.0.0.1, CRS answers
 * from the CRS stand-in, and the transports' failures. Enrolment through each transport is in
 * PKIServicesClientTest.
 */
class TransporterTest
{
   /**
    * Static, so JUnit creates one temporary directory before start runs and every test in the
    * class shares it.
    */
   @TempDir
   static File dir;

   /**
    * Set once in start and shared by all tests; the key pair is the one every request is made from
    * and assertIssued compares against.
    */
   static EnrolmentCA ca;
   static HTTPEnrolmentServer http;
   static KeyPair keys;

   @BeforeAll
   static void start() throws Exception
   {
      // The crypto library is initialised before the CA and keys are created with it.
      JCryptoInit.init();
      ca = new EnrolmentCA("CN=Enrolment CA,O=Elvinex Test,C=IE");
      http = new HTTPEnrolmentServer(ca);
      keys = Identities.rsaKeys(1024);
   }

   @AfterAll
   static void stop()
   {
      // Only the HTTP server is closed here; the CRS server in its own test is closed by its
      // try-with-resources block.
      http.close();
   }

   /**
    * Each call signs a new request with the same subject and key, so several sends in one test all
    * carry keys.getPublic().
    */
   static JCRYPTO_X509CertRequest request() throws Exception
   {
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(
            new Name("EMAIL=alice@example.org,CN=Alice,O=Elvinex Test,C=IE"), keys.getPublic());
      request.sign(keys.getPrivate());
      return request;
   }

   /**
    * Both checks must hold: the leaf's key is this test's key, and its signature verifies with the
    * CA certificate.
    */
   static void assertIssued(CertificateChain chain) throws Exception
   {
      JCRYPTO_X509Certificate leaf = chain.getCertificate();
      assertEquals(keys.getPublic(), leaf.getPublicKey());
      assertTrue(leaf.verify(ca.getCertificate()));
   }

   @Test
   void httpGetCertReadsDerPemAndP7c() throws Exception
   {
      // The base ends in a slash so that the file names below can be appended to it for each
      // fetch.
      String base = "http://127.0.0.1:" + http.getPort() + "/";
      HTTPTransporter enrol = new HTTPTransporter(base);
      // Each send names a file and a format; the loop below fetches the same three names, so it
      // relies on these sends having completed.
      enrol.sendRequest("http://127.0.0.1/", "alice.der", request(), "der");
      enrol.sendRequest("http://127.0.0.1/", "alice.pem", request(), "pem");
      enrol.sendRequest("http://127.0.0.1/", "alice.p7c", request(), "pkcs7");
      // getCert must yield an issued chain whichever of the three encodings was stored.
      for (String name : new String[] {"alice.der", "alice.pem", "alice.p7c"})
         assertIssued(new HTTPTransporter(base + name).getCert());
      // getData returns the stored text, so the PEM copy still begins with its armour line.
      assertTrue(new HTTPTransporter(base + "alice.pem").getData().startsWith("-----BEGIN CERTIFICATE-----"));
   }

   @Test
   void fileGetCertReadsDerPemAndP7c() throws Exception
   {
      // The certificate is issued by the CA directly, so this test covers only the file
      // transport's writing and reading.
      CertificateChain chain = ca.issue(request());
      JCRYPTO_X509Certificate leaf = chain.getCertificate();
      new FileTransporter(new File(dir, "c.der").getPath()).sendData(leaf.toDER());
      new FileTransporter(new File(dir, "c.pem").getPath()).sendData(leaf.toPEM());
      new FileTransporter(new File(dir, "c.p7c").getPath()).sendData(CertificateChain.getP7C(chain));
      // Every file must read back to the leaf's exact encoding; the file name is the assertion
      // message, so a failure shows which format broke.
      for (String name : new String[] {"c.der", "c.pem", "c.p7c"})
         assertArrayEquals(leaf.getEncoded(),
               new FileTransporter(new File(dir, name).getPath()).getCert().getCertificate().getEncoded(), name);
      assertArrayEquals(leaf.toPEM(), new FileTransporter(new File(dir, "c.pem").getPath()).getData());
   }

   /** A signed CRS PKCSReq for the test's key with this sender nonce. */
   static byte[] crsRequest(CRSTransporter crs, byte nonce) throws Exception
   {
      // The message type and a one-byte sender nonce go into the attributes that createRequest
      // signs. The nonce is what lets a response be matched to its request.
      Attributes attributes = new Attributes();
      attributes.addAttribute(OIDs.id_messageType, new ASN1Integer(19));
      attributes.addAttribute(OIDs.id_senderNonce, new ASN1OctetString(new byte[] { nonce }));
      // The PKCS#10 request is wrapped in a PKCSReq with an empty string and signed with the test
      // key under a self-signed certificate, using SHA1.
      return crs.createRequest(new PKCSReq(request(), "").toDER(), attributes,
            Identities.selfSigned(keys, "CN=Alice,O=Elvinex Test,C=IE"), keys.getPrivate(), "SHA1");
   }

   @Test
   void crsTakesTheAnswerToTheRequestSentLast() throws Exception
   {
      // try-with-resources closes the CRS server even when an assertion fails.
      try (CRSServer server = new CRSServer(ca))
      {
         CRSTransporter crs = new CRSTransporter("http://127.0.0.1:" + server.getPort() + "/crs");
         // The second request is created before the first answer is parsed. After that, the
         // transporter expects nonce 2.
         byte[] first = crs.sendData(crsRequest(crs, (byte) 1));
         byte[] second = crs.sendData(crsRequest(crs, (byte) 2));
         // the answer to the first request echoes another nonce
         assertThrows(Exception.class, () -> crs.parseCRSResponse(first));
         // A rejected response leaves no chain behind.
         assertNull(crs.getCertChain());
         // The answer to the second request echoes nonce 2, so it is accepted and fills the chain.
         crs.parseCRSResponse(second);
         assertIssued(crs.getCertChain());
      }
   }

   @Test
   void unreachableServersFail() throws Exception
   {
      // Binds a free loopback port and closes it at once, leaving a port number on which nothing
      // listens.
      int port;
      try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
      {
         port = closed.getLocalPort();
      }
      // All three transports must report the refused connection: the HTTP and CRS ones by throwing
      // IOException, the email one by returning false.
      HTTPTransporter http = new HTTPTransporter("127.0.0.1:" + port);
      assertThrows(IOException.class, () -> http.sendRequest(request()));
      CRSTransporter crs = new CRSTransporter("http://127.0.0.1:" + port + "/crs");
      assertThrows(IOException.class, () -> crs.sendData(new byte[] {0x30, 0}));
      assertFalse(new EmailTransporter().getResponse("alice", "secret", "127.0.0.1", port, "any", null));
   }
}
