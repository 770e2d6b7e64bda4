package com.elvinex.jpkiplus.transporter;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.crs.PKCSReq;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertificateGenerator;
import com.elvinex.jpkiplus.x509.Name;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import enrolment.CRSServer;
import enrolment.EnrolmentCA;
import enrolment.HTTPEnrolmentServer;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file, HTTP, e-mail and CRS transports, against the enrolment stand-ins and GreenMail
 * (SMTP on the fixed port 25, POP3) on 127.0.0.1.
 */
class TransporterTest
{
   static final ServerSetup SMTP = new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

   @RegisterExtension
   static GreenMailExtension mail = new GreenMailExtension(
         new ServerSetup[] { SMTP, new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });

   @TempDir
   static File dir;

   static EnrolmentCA ca;
   static HTTPEnrolmentServer http;
   static CRSServer crs;
   static KeyPair keys;

   @BeforeAll
   static void start() throws Exception
   {
      JCryptoInit.init();
      ca = new EnrolmentCA("CN=Enrolment CA,O=Elvinex Test,C=IE");
      http = new HTTPEnrolmentServer(ca);
      crs = new CRSServer(ca);
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      keys = generator.generateKeyPair();
   }

   @AfterAll
   static void stop()
   {
      http.close();
      crs.close();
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

   @Test
   void emailRequestIsAnsweredByTheCaReply() throws Exception
   {
      EmailTransporter transporter = new EmailTransporter();
      transporter.sendRequest(request(), "127.0.0.1", "ca@example.org", "certificate request");

      // The CA: reads client.p10 from the request and mails back client.p7c.
      assertTrue(mail.waitForIncomingEmail(5000, 1));
      MimeMessage received = mail.getReceivedMessages()[0];
      assertEquals("certificate request", received.getSubject());
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest();
      request.fromDER(((Multipart) received.getContent()).getBodyPart(0).getInputStream().readAllBytes());
      CertificateChain issued = ca.issue(request);
      // GreenMail's LIST gives the body's size, not the whole message's, and getMessage reads
      // no more than that: the CA's closing text part keeps the certificate part inside it.
      String reply = "From: ca@example.org\r\nTo: alice@example.org\r\nSubject: your certificate\r\n"
            + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"CA-REPLY\"\r\n\r\n"
            + "--CA-REPLY\r\nContent-Type: application/x-pkcs7-certificates; name=\"client.p7c\"\r\n"
            + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"client.p7c\"\r\n\r\n"
            + new String(Base64Coder.encode(CertificateChain.getP7C(issued))) + "\r\n"
            + "--CA-REPLY\r\nContent-Type: text/plain\r\n\r\n"
            + "Your certificate request has been approved. The certificate and the CA certificate are in"
            + " client.p7c. ".repeat(20) + "\r\n--CA-REPLY--\r\n";
      mail.setUser("alice@example.org", "alice", "secret").deliver(GreenMailUtil.newMimeMessage(reply));

      int port = mail.getPop3().getPort();
      File p7c = new File(dir, "client.p7c");
      assertFalse(transporter.getResponse("alice", "wrong", "127.0.0.1", port, "your certificate", null));
      assertTrue(transporter.getResponse("alice", "secret", "127.0.0.1", port, "your certificate", p7c.getPath()));
      assertIssued(transporter.getCertificateChain());
      assertIssued(new FileTransporter(p7c.getPath()).getCert());
   }

   /** Signs a PKCSReq as PKIServicesClient does and sends it; returns the parsed answer. */
   static CRSTransporter crsRequest(int status) throws Exception
   {
      crs.setStatus(status);
      JCRYPTO_X509CertRequest request = request();
      JCRYPTO_X509Certificate selfSigned =
            new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), request.getName()).sign(request);
      Attributes attributes = new Attributes();
      attributes.addAttribute(OIDs.id_version, new ASN1Integer(0));
      attributes.addAttribute(OIDs.id_messageType, new ASN1Integer(CRSTransporter.PKCSRequest));
      attributes.addAttribute(OIDs.id_pkiStatus, new ASN1Integer(0));
      attributes.addAttribute(OIDs.id_transId, new ASN1Integer(new byte[] {1, 2, 3}));
      attributes.addAttribute(OIDs.id_senderNonce, new ASN1OctetString(new byte[] {4, 5, 6, 7, 8, 9, 10, 11}));
      CRSTransporter transporter = new CRSTransporter("http://127.0.0.1:" + crs.getPort() + "/crs");
      transporter.addRegInfo("mail", "alice@example.org");
      byte[] signed = transporter.createRequest(new PKCSReq(request, transporter.getCRSRegInfos()).toDER(),
            attributes, selfSigned, keys.getPrivate(), "SHA1");
      transporter.parseCRSResponse(transporter.sendData(signed));
      return transporter;
   }

   @Test
   void crsRequestIsGrantedPendingOrRejected() throws Exception
   {
      CRSTransporter granted = crsRequest(0);
      assertEquals(CRSTransporter.SUCCESS, granted.getPKIStatus());
      assertIssued(granted.getCertChain());

      CRSTransporter pending = crsRequest(1);
      assertEquals(CRSTransporter.PENDING, pending.getPKIStatus());
      assertNull(pending.getCertChain());

      CRSTransporter rejected = crsRequest(2);
      assertEquals(CRSTransporter.FAILURE, rejected.getPKIStatus());
      assertEquals(2, rejected.failInfoStatus());
   }

   @Test
   void unreachableServersFail() throws Exception
   {
      int port;
      try (ServerSocket closed = new ServerSocket(0))
      {
         port = closed.getLocalPort();
      }
      HTTPTransporter http = new HTTPTransporter("127.0.0.1:" + port);
      assertThrows(IOException.class, () -> http.sendRequest(request()));
      CRSTransporter crs = new CRSTransporter("http://127.0.0.1:" + port + "/crs");
      assertThrows(IOException.class, () -> crs.sendData(new byte[] {0x30, 0}));
      assertFalse(new EmailTransporter().getResponse("alice", "secret", "127.0.0.1", port, "any", null));
   }
}
