package com.elvinex.jpkiplus.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.ocsp.extensions.Nonce;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OCSP requests and responses against openssl: a small CA made here with three certificates,
 * serial 1 good, 2 revoked (keyCompromise) and 3 unknown to the responder. openssl's responder
 * runs on a free port and is asked through 127.0.0.1.
 */
class OcspTest
{
   @TempDir
   static File dir;

   private static X509Certificate ca, good, revoked, unknown;
   private static Process responder;
   private static String url;

   @BeforeAll
   static void openssl() throws Exception
   {
      JCryptoInit.init();
      OpenSSL.ok(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-out",
            "ca.pem", "-subj", "/C=IE/O=Elvinex Test/CN=OCSP CA", "-days", "30");
      OpenSSL.ok(dir, "req", "-newkey", "rsa:2048", "-nodes", "-keyout", "leaf.key", "-out", "leaf.csr",
            "-subj", "/C=IE/CN=Leaf");
      StringBuilder index = new StringBuilder();
      for (int serial = 1; serial <= 3; serial++)
      {
         OpenSSL.ok(dir, "x509", "-req", "-in", "leaf.csr", "-CA", "ca.pem", "-CAkey", "ca.key",
               "-set_serial", String.valueOf(serial), "-days", "10", "-out", serial + ".pem");
         if (serial == 1)
            index.append("V\t491231235959Z\t\t01\tunknown\t/C=IE/CN=Leaf\n");
         else if (serial == 2)
            index.append("R\t491231235959Z\t240101000000Z,keyCompromise\t02\tunknown\t/C=IE/CN=Leaf\n");
      }
      Files.write(new File(dir, "index.txt").toPath(), index.toString().getBytes(StandardCharsets.US_ASCII));
      ca = cert("ca.pem");
      good = cert("1.pem");
      revoked = cert("2.pem");
      unknown = cert("3.pem");

      int port;
      try (ServerSocket free = new ServerSocket(0))
      {
         port = free.getLocalPort();
      }
      responder = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", String.valueOf(port),
            "-rsigner", "ca.pem", "-rkey", "ca.key", "-CA", "ca.pem", "-nmin", "5").directory(dir)
            .redirectErrorStream(true).redirectOutput(new File(dir, "responder.log")).start();
      url = "http://127.0.0.1:" + port + "/";
      // openssl says when it listens (a probing connection would leave it spinning).
      File log = new File(dir, "responder.log");
      for (int i = 0; !Files.readString(log.toPath()).contains("waiting for OCSP client connections"); i++)
      {
         assertTrue(i < 100 && responder.isAlive(), "openssl ocsp did not start");
         Thread.sleep(100);
      }
   }

   @AfterAll
   static void stop()
   {
      if (responder != null)
         responder.destroy();
   }

   private static X509Certificate cert(String name) throws Exception
   {
      JCRYPTO_X509Certificate c = new JCRYPTO_X509Certificate();
      c.fromPEM(Files.readAllBytes(new File(dir, name).toPath()));
      return c;
   }

   /** A request for the three certificates with a nonce. */
   private static OCSPRequest request() throws Exception
   {
      Requests requests = new Requests();
      for (X509Certificate c : new X509Certificate[] { good, revoked, unknown })
         requests.addRequest(new Request(c, ca));
      TBSRequest tbs = new TBSRequest(requests, 0, null);
      tbs.addExtension(new Nonce(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
      return new OCSPRequest(tbs);
   }

   private static byte[] responseTo(byte[] request) throws Exception
   {
      Files.write(new File(dir, "req.der").toPath(), request);
      OpenSSL.ok(dir, "ocsp", "-index", "index.txt", "-rsigner", "ca.pem", "-rkey", "ca.key", "-CA",
            "ca.pem", "-reqin", "req.der", "-respout", "resp.der", "-nmin", "5");
      return Files.readAllBytes(new File(dir, "resp.der").toPath());
   }

   @Test
   void opensslReadsTheRequest() throws Exception
   {
      Files.write(new File(dir, "ours.der").toPath(), request().toDER());
      String text = OpenSSL.ok(dir, "ocsp", "-reqin", "ours.der", "-req_text");
      assertTrue(text.contains("Serial Number: 03"), text);
      assertTrue(text.contains("OCSP Nonce") && text.contains("0102030405060708"), text);
      // The CertID is the one openssl makes for the same certificate and issuer.
      OpenSSL.ok(dir, "ocsp", "-issuer", "ca.pem", "-cert", "1.pem", "-no_nonce", "-reqout", "theirs.der");
      OCSPRequest theirs = new OCSPRequest(Files.readAllBytes(new File(dir, "theirs.der").toPath()));
      assertArrayEquals(DERCoder.encode(theirs.getTBSRequest().getRequest(0).getCertID()),
            DERCoder.encode(new CertID(good, ca, AlgorithmIdentifier.sha1)));
   }

   @Test
   void ocspOverHttpGivesGoodRevokedAndUnknown() throws Exception
   {
      OcspOverHttp ocsp = new OcspOverHttp(url);
      CertStatus[] statuses = ocsp.parseResponse(ocsp.sendData(request().toDER()));
      assertEquals(3, statuses.length);
      assertEquals(0, ocsp.getResponseCertStatus(0));
      assertEquals(1, ocsp.getResponseCertStatus(1));
      assertEquals(2, ocsp.getResponseCertStatus(2));
      assertEquals(1, statuses[1].getRevokedInfo().getReasonCode().getValue());
      // RevokedInfo's text: the revocation time, then the reason code (1, keyCompromise).
      assertEquals("20240101000000Z1", ocsp.getRevokedReason(1));
      assertNull(statuses[0].getRevokedInfo());

      // A request openssl cannot read is answered 400 (the responder then exits; no other test
      // uses it).
      Exception e = assertThrows(Exception.class,
            () -> ocsp.sendData(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
      assertTrue(e.getMessage().contains("400"), e.getMessage());
   }

   @Test
   void opensslResponseVerifiesAndABrokenSignatureFails() throws Exception
   {
      byte[] der = responseTo(request().toDER());
      OcspOverHttp ocsp = new OcspOverHttp(url);
      assertEquals(1, ocsp.parseResponse(der, 1));

      OCSPResponse response = new OCSPResponse(der);
      BasicOCSPResponse basic = new BasicOCSPResponse(response.getResponseBytes().getResponse());
      assertTrue(ocsp.verify(basic));
      assertEquals(OIDs.sha256WithRSAEncryption, basic.getSignatureAlgorithm(null).getAlgorithm());

      // Put back together from its parts, the response encodes to the bytes openssl made.
      BasicOCSPResponse rebuilt = new BasicOCSPResponse(basic.getResponseData(),
            basic.getSignatureAlgorithm(null), basic.getSignature(null));
      rebuilt.addCertificate(basic.getCertificate(0));
      assertArrayEquals(basic.toDER(), rebuilt.toDER());
      // So does the response data from its parts: responder name, CertIDs and the three statuses.
      byte[] rd = basic.getResponseData().toDER();
      assertArrayEquals(rd, DERCoder.encode(new ResponseData(DERCoder.decode(rd))));

      byte[] sig = basic.getSignature(null).clone();
      sig[sig.length / 2] ^= 1;
      BasicOCSPResponse broken = new BasicOCSPResponse(basic.getResponseData(),
            basic.getSignatureAlgorithm(null), sig);
      broken.addCertificate(basic.getCertificate(0));
      assertFalse(ocsp.verify(broken));
      byte[] brokenDer = new OCSPResponse(OCSPResponse.SUCCESSFUL,
            new ResponseBytes(OIDs.id_pkix_ocsp_basic, broken.toDER())).toDER();
      Exception e = assertThrows(Exception.class, () -> ocsp.parseResponse(brokenDer));
      assertTrue(e.getMessage().contains("Did Not Verify"), e.getMessage());
      Files.write(new File(dir, "broken.der").toPath(), brokenDer);
      assertNotEquals(0, OpenSSL.run(dir, "ocsp", "-respin", "broken.der", "-CAfile", "ca.pem")[0]);

      Exception notSuccessful = assertThrows(Exception.class,
            () -> ocsp.parseResponse(new OCSPResponse(OCSPResponse.TRY_LATER).toDER()));
      assertTrue(notSuccessful.getMessage().contains("Try Later"), notSuccessful.getMessage());

      // Without a certificate to check it with, a response does not verify.
      assertFalse(ocsp.verify(new BasicOCSPResponse(basic.getResponseData(),
            basic.getSignatureAlgorithm(null), basic.getSignature(null))));
   }

   @Test
   void responseOutsideItsUpdateTimesIsRefused() throws Exception
   {
      OcspOverHttp ocsp = new OcspOverHttp(url);
      byte[] der = new OCSPResponse(responseTo(request().toDER())).getResponseBytes().getResponse();
      BasicOCSPResponse basic = new BasicOCSPResponse(der);
      basic.getResponseData().getResponse(2).setNextUpdate(new Date(System.currentTimeMillis() - 1000));
      Exception e = assertThrows(Exception.class, () -> ocsp.verify(basic));
      assertTrue(e.getMessage().contains("after nextUpdate"), e.getMessage());

      BasicOCSPResponse early = new BasicOCSPResponse(der);
      early.getResponseData().getResponse(0).setThisUpdate(new Date(System.currentTimeMillis() + 60000));
      e = assertThrows(Exception.class, () -> ocsp.verify(early));
      assertTrue(e.getMessage().contains("before thisUpdate"), e.getMessage());
   }
}
