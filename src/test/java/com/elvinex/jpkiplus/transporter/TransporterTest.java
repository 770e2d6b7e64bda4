package com.elvinex.jpkiplus.transporter;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;

import enrolment.EnrolmentCA;
import enrolment.HTTPEnrolmentServer;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file and HTTP transports, against the HTTP enrolment stand-in on 127.0.0.1.
 */
class TransporterTest
{
   @TempDir
   static File dir;

   static EnrolmentCA ca;
   static HTTPEnrolmentServer http;
   static KeyPair keys;

   @BeforeAll
   static void start() throws Exception
   {
      JCryptoInit.init();
      ca = new EnrolmentCA("CN=Enrolment CA,O=Elvinex Test,C=IE");
      http = new HTTPEnrolmentServer(ca);
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      keys = generator.generateKeyPair();
   }

   @AfterAll
   static void stop()
   {
      http.close();
   }

   static JCRYPTO_X509CertRequest request() throws Exception
   {
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(
            new Name("EMAIL=alice@example.org,CN=Alice,O=Elvinex Test,C=IE"), keys.getPublic());
      request.sign(keys.getPrivate());
      return request;
   }

   static void assertIssued(CertificateChain chain) throws Exception
   {
      JCRYPTO_X509Certificate leaf = chain.getCertificate();
      assertEquals(keys.getPublic(), leaf.getPublicKey());
      assertTrue(leaf.verify(ca.getCertificate()));
   }

   @Test
   void httpRequestIsIssuedAndFetchedById() throws Exception
   {
      HTTPTransporter transporter = new HTTPTransporter("127.0.0.1:" + http.getPort());
      transporter.sendRequest(request());
      CertificateChain chain = transporter.getCert(transporter.getID());
      assertEquals(2, chain.getNumberOfCerts());
      assertIssued(chain);
   }

   @Test
   void httpGetCertReadsDerPemAndP7c() throws Exception
   {
      String base = "http://127.0.0.1:" + http.getPort() + "/";
      HTTPTransporter enrol = new HTTPTransporter(base);
      enrol.sendRequest("http://127.0.0.1/", "alice.der", request(), "der");
      enrol.sendRequest("http://127.0.0.1/", "alice.pem", request(), "pem");
      enrol.sendRequest("http://127.0.0.1/", "alice.p7c", request(), "pkcs7");
      for (String name : new String[] {"alice.der", "alice.pem", "alice.p7c"})
         assertIssued(new HTTPTransporter(base + name).getCert());
      assertTrue(new HTTPTransporter(base + "alice.pem").getData().startsWith("-----BEGIN CERTIFICATE-----"));
   }

   @Test
   void fileGetCertReadsDerPemAndP7c() throws Exception
   {
      HTTPTransporter enrol = new HTTPTransporter("127.0.0.1:" + http.getPort());
      enrol.sendRequest(request());
      CertificateChain chain = enrol.getCert(enrol.getID());
      JCRYPTO_X509Certificate leaf = chain.getCertificate();
      String[][] files = {{"c.der", null}, {"c.pem", null}, {"c.p7c", null}};
      new FileTransporter(new File(dir, "c.der").getPath()).sendData(leaf.toDER());
      new FileTransporter(new File(dir, "c.pem").getPath()).sendData(leaf.toPEM());
      new FileTransporter(new File(dir, "c.p7c").getPath()).sendData(CertificateChain.getP7C(chain));
      for (String[] file : files)
      {
         FileTransporter transporter = new FileTransporter(new File(dir, file[0]).getPath());
         CertificateChain read = transporter.getCert();
         assertArrayEquals(leaf.getEncoded(), read.getCertificate().getEncoded(), file[0]);
      }
      assertArrayEquals(leaf.toPEM(), new FileTransporter(new File(dir, "c.pem").getPath()).getData());
   }
}
