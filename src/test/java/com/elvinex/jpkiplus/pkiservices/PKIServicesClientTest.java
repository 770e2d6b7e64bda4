/*
 * Enrols a vault's self-signed identity with a CA over HTTP, e-mail and CRS, and checks that the
 * issued certificate then replaces the self-signed one in the vault's PKCS#12 file. Each test
 * opens a fresh vault in its own temporary directory. It applies through PKIServicesClient to get
 * request references, then retrieves with those references. The HTTP and CRS servers share one CA,
 * created once for the class and closed after all tests. In the e-mail test the CA's part is
 * played by hand: the PKCS#10 is read from the mailed request and a signed reply is put into the
 * POP3 mailbox. Whenever retrieval gives null or throws, the stored certificate is left
 * self-signed.
 */
package com.elvinex.jpkiplus.pkiservices;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.transporter.CRSTransporter;
import com.elvinex.jpkiplus.transporter.EmailTransporter;
import com.elvinex.jpkiplus.transporter.HTTPTransporter;
import com.elvinex.jpkiplus.vaults.SampleVault;
import com.elvinex.jpkiplus.vaults.Vault;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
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
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enrolment of a vault's identity over HTTP, e-mail and CRS, against the enrolment stand-ins
 * and GreenMail (SMTP on the fixed port 25, POP3) on 127.0.0.1.
 */
class PKIServicesClientTest
{
   /**
    * The issued subject is compared with this value as parsed Name objects, not as raw strings.
    */
   static final String NAME = "EMAIL=alice@example.org,CN=Alice,O=Elvinex Test,C=IE";

   /**
    * The transporter is given only a host for SMTP. POP3 takes port 0, so a free port is chosen,
    * and that port is read back from mail.getPop3() and passed to the transporter.
    */
   @RegisterExtension
   static GreenMailExtension mail = new GreenMailExtension(new ServerSetup[] {
         new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
         new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });

   static EnrolmentCA ca;
   static HTTPEnrolmentServer http;
   static CRSServer crs;

   @TempDir
   File dir;

   @BeforeAll
   static void start() throws Exception
   {
      JCryptoInit.init();
      ca = new EnrolmentCA("CN=Enrolment CA,O=Elvinex Test,C=IE");
      http = new HTTPEnrolmentServer(ca);
      crs = new CRSServer(ca);
   }

   @AfterAll
   static void stop()
   {
      http.close();
      crs.close();
   }

   /** A vault over a PKCS#12 file in the test's directory, set up by the sample policy. */
   Vault vault() throws Exception
   {
      // Every "2048" in the sample policy text becomes "1024", so the key setup asks for 1024-bit
      // RSA keys.
      return SampleVault.open(dir, "2048", "1024");
   }

   /** The certificate stored with the vault's key, read from its file anew. */
   JCRYPTO_X509Certificate storedCertificate() throws Exception
   {
      // storedChain takes the first key and its first chain, so this check assumes the vault file
      // holds a single identity.
      return SampleVault.storedChain(vault()).getCertificate();
   }

   /** The chain is the CA's issue for the vault's key, and the vault now holds it. */
   void assertInstalled(CertificateChain chain) throws Exception
   {
      JCRYPTO_X509Certificate issued = chain.getCertificate();
      // Checks that the CA really signed the certificate, not only that the subject matches.
      assertTrue(issued.verify(ca.getCertificate()));
      assertEquals(new Name(NAME), new Name(issued.getSubjectDN()));
      assertArrayEquals(issued.getEncoded(), storedCertificate().getEncoded());
   }

   @Test
   void enrolsOverHttp() throws Exception
   {
      Vault vault = vault();
      HTTPTransporter transporter = new HTTPTransporter("127.0.0.1:" + http.getPort());
      PKIServicesClient client = new PKIServicesClient();
      Vector references = client.applyForCertificate(transporter, vault, new Name(NAME));
      assertEquals(1, references.size());
      // Applying alone installs nothing: until a retrieval succeeds, the key still carries its
      // self-signed certificate.
      assertTrue(storedCertificate().isSelfSigned());

      // The reference is the opaque byte array that the application step returned. Retrieving with
      // it also stores the issued certificate, which assertInstalled then reads back from the
      // file.
      JCRYPTO_X509Certificate issued = client.retrieveCertificate(transporter, vault, (byte[]) references.elementAt(0));
      assertInstalled(new CertificateChain(issued));
   }

   @Test
   void enrolsByEmail() throws Exception
   {
      Vault vault = vault();
      EmailTransporter transporter = new EmailTransporter();
      transporter.setSMTPServer("127.0.0.1");
      transporter.setCAEmailAddress("ca@example.org");
      transporter.setRequestSubject("certificate request");
      transporter.setPOP3Server("127.0.0.1");
      transporter.setPOP3Port(mail.getPop3().getPort());
      transporter.setPOP3UsernameAndPassword("alice", "secret");
      transporter.setExpectedResponseSubject("your certificate");
      // Creates the mailbox account that the transporter's POP3 login uses, with the same user
      // name and password set just above.
      mail.setUser("alice@example.org", "alice", "secret");
      byte[] reference = (byte[]) new PKIServicesClient().applyForCertificate(transporter, vault, new Name(NAME)).elementAt(0);

      // No reply yet: nothing is installed.
      assertNull(PKIServicesClient.retrieveCertificateChain(transporter, vault, reference));
      assertTrue(storedCertificate().isSelfSigned());

      // The CA reads client.p10 from the request and mails client.p7c back.
      assertTrue(mail.waitForIncomingEmail(5000, 1));
      // The only message received is the request. Its first body part holds the DER PKCS#10, which
      // the CA signs when the reply is built below.
      MimeMessage request = mail.getReceivedMessages()[0];
      assertEquals("certificate request", request.getSubject());
      JCRYPTO_X509CertRequest pkcs10 = new JCRYPTO_X509CertRequest();
      pkcs10.fromDER(((Multipart) request.getContent()).getBodyPart(0).getInputStream().readAllBytes());
      // GreenMail's LIST gives the body's size, not the whole message's, and getMessage reads
      // no more than that: the CA's closing text part keeps the certificate part inside it.
      String reply = "From: ca@example.org\r\nTo: alice@example.org\r\nSubject: your certificate\r\n"
            + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"CA-REPLY\"\r\n\r\n"
            + "--CA-REPLY\r\nContent-Type: application/x-pkcs7-certificates; name=\"client.p7c\"\r\n"
            + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"client.p7c\"\r\n\r\n"
            + new String(Base64Coder.encode(CertificateChain.getP7C(ca.issue(pkcs10)))) + "\r\n"
            + "--CA-REPLY\r\nContent-Type: text/plain\r\n\r\n"
            + "Your certificate request has been approved. The certificate and the CA certificate are in"
            + " client.p7c.".repeat(20) + "\r\n--CA-REPLY--\r\n";
      // The reply is delivered straight into the user's store, bypassing SMTP, so only the POP3
      // side ever sees it.
      mail.getUserManager().getUser("alice").deliver(GreenMailUtil.newMimeMessage(reply));

      // A failed POP3 login makes retrieval return null rather than throw, and the reply stays in
      // the mailbox, so the retry with the right password still finds it.
      transporter.setPOP3UsernameAndPassword("alice", "wrong");
      assertNull(PKIServicesClient.retrieveCertificateChain(transporter, vault, reference));
      transporter.setPOP3UsernameAndPassword("alice", "secret");
      assertInstalled(PKIServicesClient.retrieveCertificateChain(transporter, vault, reference));
   }

   @Test
   void enrolsOverCrsOnceGranted() throws Exception
   {
      Vault vault = vault();
      CRSTransporter transporter = new CRSTransporter("http://127.0.0.1:" + crs.getPort() + "/crs");
      transporter.addRegInfo("mail", "alice@example.org");
      // The CRS server answers with whatever status is set here, so the same signed request is
      // retrieved again while the status moves from pending to failure to success.
      crs.setStatus(CRSTransporter.PENDING);
      byte[] signed = (byte[]) new PKIServicesClient().applyForCertificate(transporter, vault, new Name(NAME)).elementAt(0);

      PKIServicesException e = assertThrows(PKIServicesException.class,
            () -> PKIServicesClient.retrieveCertificateChain(transporter, vault, signed));
      // The transport's reason is wrapped: the PKIServicesException carries an underlying
      // throwable whose message names the request's state.
      assertEquals("Request is still to be approved", e.getThrowable().getMessage());
      crs.setStatus(CRSTransporter.FAILURE);
      e = assertThrows(PKIServicesException.class,
            () -> PKIServicesClient.retrieveCertificateChain(transporter, vault, signed));
      assertEquals("Request is Invalid", e.getThrowable().getMessage());
      // Neither refusal changed the vault file.
      assertTrue(storedCertificate().isSelfSigned());

      crs.setStatus(CRSTransporter.SUCCESS);
      assertInstalled(PKIServicesClient.retrieveCertificateChain(transporter, vault, signed));
   }
}
