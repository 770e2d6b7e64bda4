/*
 * Checks DirectoryClient against a live LDAP directory and openssl OCSP responders, all built once
 * in start. start writes an openssl CA configuration and index, issues the CA, user, Deputy and
 * Responder certificates, and generates the CA's CRL. It then loads the CA and user certificates
 * into the directory and attaches the CRL to the Test CA entry. Finally it builds a Vault from a
 * policy file and stores Good's and Revoked's keys with their chains in it. The tests then look up
 * user and CA certificates, ask responders for OCSP status, and check the failures for a refused
 * bind or an unreachable directory. The static vault and callback are shared, so each OCSP test
 * sets the callback's serial number before its lookup.
 */
package com.elvinex.jpkiplus.pkiservices;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jpkiplus.LdapServer;
import com.elvinex.jpkiplus.OcspResponder;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.directory.DirectoryException;
import com.elvinex.jpkiplus.directory.LDAPDirectory;
import com.elvinex.jpkiplus.ocsp.OCSPRequest;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.vaults.DefaultOCSPVaultCallback;
import com.elvinex.jpkiplus.vaults.Vault;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DirectoryClient against the in-memory LDAP server of the UnboundID SDK and Debian's
 * <code>openssl ocsp</code> responder, both on 127.0.0.1. openssl makes a CA that signs a CRL and
 * answers OCSP, a second CA with no CRL, and four users under ou=Staff,o=Example,c=IE: Good
 * (serial 1, digitalSignature), Revoked (serial 2, digitalSignature, keyCompromise), Cipher
 * (serial 3, keyEncipherment) and Deputy (serial 5, digitalSignature, issued by Good). The Vault
 * keeps Good's and Revoked's keys and chains in a PKCS#12 file; its policy names the directory
 * and the responder. A Responder certificate of the CA for OCSP signing signs some answers.
 */
class DirectoryClientTest
{
   /**
    * Search base for the user entries, matching the OU=Staff and O=Example in each user's subject.
    */
   static final String STAFF = "ou=Staff,o=Example,c=IE";

   @TempDir
   static File dir;

   static InMemoryDirectoryServer server;
   static OcspResponder responder;
   static JCRYPTO_X509Certificate ca, good;
   static Vault vault;
   /**
    * Shared with the Vault; the serial number set on it chooses which certificate's status an OCSP
    * lookup asks about.
    */
   static DefaultOCSPVaultCallback callback;

   @BeforeAll
   static void start() throws Exception
   {
      JCryptoInit.init();
      // Minimal openssl configuration: [d] serves "openssl ca -gencrl", and the *_ext sections
      // give the extensions for the CA, signing, encipherment and OCSP-responder certificates.
      write("t.cnf", "[ca]\ndefault_ca = d\n[d]\ndatabase = index.txt\ncrlnumber = crlnumber\n"
            + "default_md = sha256\ndefault_crl_days = 1\n"
            + "[ca_ext]\nbasicConstraints = critical,CA:TRUE\nkeyUsage = keyCertSign,cRLSign\n"
            + "[sign_ext]\nkeyUsage = digitalSignature\n[enc_ext]\nkeyUsage = keyEncipherment\n"
            + "[ocsp_ext]\nextendedKeyUsage = OCSPSigning\n");
      write("crlnumber", "01\n");
      // openssl ca database rows: V marks a valid entry and R a revoked one with reason
      // keyCompromise; the serials 01 to 03 match the -set_serial values given to Good, Revoked
      // and Cipher below, which is how the CRL and responder name them.
      write("index.txt", "V\t491231235959Z\t\t01\tunknown\t/CN=Good\n"
            + "R\t491231235959Z\t240101000000Z,keyCompromise\t02\tunknown\t/CN=Revoked\n"
            + "V\t491231235959Z\t\t03\tunknown\t/CN=Cipher\n");
      // Both CAs are self-signed with ca_ext, so each carries keyCertSign and cRLSign.
      for (String name : new String[] { "Test CA", "Other CA" })
         OpenSSL.ok(dir, "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", name + ".key", "-out",
               name + ".pem", "-subj", "/C=IE/O=Example/CN=" + name, "-config", "t.cnf", "-extensions", "ca_ext");
      // Each row is name, serial and extension section.
      String[][] users = { { "Good", "1", "sign_ext" }, { "Revoked", "2", "sign_ext" }, { "Cipher", "3", "enc_ext" } };
      for (String[] u : users)
      {
         OpenSSL.ok(dir, "req", "-newkey", "rsa:1024", "-nodes", "-keyout", u[0] + ".key", "-out", u[0] + ".csr",
               "-subj", "/C=IE/O=Example/OU=Staff/CN=" + u[0]);
         OpenSSL.ok(dir, "x509", "-req", "-in", u[0] + ".csr", "-CA", "Test CA.pem", "-CAkey", "Test CA.key",
               "-set_serial", u[1], "-extfile", "t.cnf", "-extensions", u[2], "-out", u[0] + ".pem");
      }
      // Deputy, whose issuer Good has no CA certificate in the directory
      OpenSSL.ok(dir, "req", "-newkey", "rsa:1024", "-nodes", "-keyout", "Deputy.key", "-out", "Deputy.csr",
            "-subj", "/C=IE/O=Example/OU=Staff/CN=Deputy");
      // Signed with Good's own key, so the issuer of Deputy has no CA certificate in the
      // directory.
      OpenSSL.ok(dir, "x509", "-req", "-in", "Deputy.csr", "-CA", "Good.pem", "-CAkey", "Good.key",
            "-set_serial", "5", "-extfile", "t.cnf", "-extensions", "sign_ext", "-out", "Deputy.pem");
      // the responder that Test CA certifies for OCSP signing
      OpenSSL.ok(dir, "req", "-newkey", "rsa:1024", "-nodes", "-keyout", "Responder.key", "-out", "Responder.csr",
            "-subj", "/C=IE/O=Example/CN=Responder");
      // Serial 4 and the OCSPSigning extended key usage make this the responder that Test CA
      // certifies.
      OpenSSL.ok(dir, "x509", "-req", "-in", "Responder.csr", "-CA", "Test CA.pem", "-CAkey", "Test CA.key",
            "-set_serial", "4", "-extfile", "t.cnf", "-extensions", "ocsp_ext", "-out", "Responder.pem");
      OpenSSL.ok(dir, "ca", "-config", "t.cnf", "-gencrl", "-keyfile", "Test CA.key", "-cert", "Test CA.pem",
            "-out", "ca.crl");
      // The CRL goes into the directory as DER bytes, because the ;binary attribute holds raw
      // encodings, not PEM.
      OpenSSL.ok(dir, "crl", "-in", "ca.crl", "-outform", "DER", "-out", "ca.crl.der");
      ca = cert("Test CA");
      good = cert("Good");

      server = LdapServer.start("c=IE");
      LDAPDirectory ldap = new LDAPDirectory("127.0.0.1", server.getListenPort(), "cn=admin", "secret");
      ldap.connect();
      ldap.addCACertificate(ca);
      ldap.addCACertificate(cert("Other CA"));
      for (String[] u : users)
         ldap.addCertificate(cert(u[0]));
      ldap.addCertificate(cert("Deputy"));
      ldap.close();
      // The CRL is added straight through the in-memory server, onto Test CA only; Other CA is
      // left without one.
      server.modify("cn=Test CA,o=Example,c=IE", new Modification(ModificationType.ADD,
            "certificateRevocationList;binary", Files.readAllBytes(new File(dir, "ca.crl.der").toPath())));

      // This responder signs with the CA's own key and serves the policy's OCSP URL.
      responder = new OcspResponder(dir, "-index", "index.txt", "-rsigner", "Test CA.pem", "-rkey", "Test CA.key",
            "-CA", "Test CA.pem", "-nmin", "5");

      // The OCSP locator takes the responder's URL with the ocsp scheme in place of http; the LDAP
      // URL carries the bind DN and password before the host, the form that addLdapUrl also takes
      // below.
      write("policy.xml", "<PKIPolicy><RemoteSecurityServicesLocatorRules><RemoteSecurityServicesLocatorRule>"
            + "<DirectoryLocator><URL>ldap://cn=admin;secret@127.0.0.1:" + server.getListenPort() + "</URL></DirectoryLocator>"
            + "<OCSPLocator><URL>" + responder.url().replace("http", "ocsp") + "</URL></OCSPLocator>"
            + "</RemoteSecurityServicesLocatorRule></RemoteSecurityServicesLocatorRules>"
            + "<PKIDeviceRules><PrimaryKeyDevice><ClassID>03728B94-AD96-11d3-810C-00C04FA7EB5F</ClassID>"
            + "<Name>" + new File(dir, "vault.p12") + "</Name></PrimaryKeyDevice></PKIDeviceRules></PKIPolicy>");
      callback = new DefaultOCSPVaultCallback();
      callback.usepassword("vault password");
      // The policy's PrimaryKeyDevice names vault.p12, so the keys added below go into that
      // PKCS#12 file, opened with the callback's password.
      vault = new Vault(new PKIPolicy(Files.newInputStream(new File(dir, "policy.xml").toPath())), callback);
      KeyProvider keys = vault.primaryKeyProvider();
      for (String name : new String[] { "Good", "Revoked" })
      {
         // openssl writes the key as an unencrypted PKCS#8 DER file, the form PKCS8EncodedKeySpec
         // reads.
         OpenSSL.ok(dir, "pkcs8", "-topk8", "-nocrypt", "-in", name + ".key", "-outform", "DER", "-out", name + ".p8");
         PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
               new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, name + ".p8").toPath())));
         CertificateChain chain = new CertificateChain(cert(name));
         // Each chain is the user's certificate followed by the CA's.
         chain.addCertificate(ca);
         keys.addPrivateKey(key, name);
         keys.addCertChainToKey(key, chain);
      }
   }

   @AfterAll
   static void stop()
   {
      // Null checks let cleanup run even when start failed before these were created.
      if (responder != null)
         responder.close();
      if (server != null)
         server.shutDown(true);
   }

   static void write(String name, String text) throws Exception
   {
      Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
   }

   static JCRYPTO_X509Certificate cert(String name) throws Exception
   {
      JCRYPTO_X509Certificate c = new JCRYPTO_X509Certificate();
      c.fromPEM(Files.readAllBytes(new File(dir, name + ".pem").toPath()));
      return c;
   }

   static int freePort() throws Exception
   {
      // Binding port 0 makes the system pick a free port; closing the socket at once leaves
      // nothing listening there, so a connection to it is refused.
      try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
      {
         return s.getLocalPort();
      }
   }

   /** Good's status from a responder that signs with the key of this name. */
   static String[] statusSignedBy(String name, String... more) throws Exception
   {
      List<String> args = new ArrayList<>(List.of("-index", "index.txt", "-CA", "Test CA.pem", "-nmin", "5",
            "-rsigner", name + ".pem", "-rkey", name + ".key"));
      args.addAll(List.of(more));
      try (OcspResponder other = new OcspResponder(dir, args.toArray(new String[0])))
      {
         DirectoryClient client = new DirectoryClient();
         client.addOcspUrl(other.url());
         callback.setSerialNumber(BigInteger.ONE);
         return client.lookupOCSPCertStatus(vault, false);
      }
   }

   static KeyUsage usage(int... bits)
   {
      // Builds a KeyUsage with only the given bit positions set; usage(KeyUsage.keyCertSign,
      // KeyUsage.cRLSign) asks for both bits at once.
      KeyUsage ku = new KeyUsage();
      for (int bit : bits)
         ku.setField(bit, true);
      return ku;
   }

   @Test
   void looksUpTheUserCertificatesThatPassItsRules() throws Exception
   {
      // the directory is the policy's; Revoked is on the CA's CRL, Cipher has another key usage and
      // Deputy's issuer has no CA certificate
      DirectoryClient client = new DirectoryClient();
      // Of the four Staff entries, Good alone passes: Revoked is on the CA's CRL, Cipher lacks
      // digitalSignature, and Deputy's issuer has no CA certificate.
      JCRYPTO_X509Certificate[] found = client.lookupUserCertificates(vault, null, STAFF, "(objectClass=person)",
            usage(KeyUsage.digitalSignature));
      assertArrayEquals(new JCRYPTO_X509Certificate[] { good }, found);
      // without a filter the DN names the entry
      assertArrayEquals(new JCRYPTO_X509Certificate[] { good }, client.lookupUserCertificates(vault, null,
            "CN=Good," + STAFF, null, usage(KeyUsage.digitalSignature)));
      // A lookup that finds no acceptable certificate returns null, not an empty array.
      assertNull(client.lookupUserCertificates(vault, null, "CN=Revoked," + STAFF, null,
            usage(KeyUsage.digitalSignature)));
      assertNull(client.lookupUserCertificates(vault, null, "CN=Deputy," + STAFF, null,
            usage(KeyUsage.digitalSignature)));
   }

   @Test
   void looksUpTheCACertificatesWithOneCrl() throws Exception
   {
      // Other CA has no CRL
      JCRYPTO_X509Certificate[] found = new DirectoryClient().lookupCACertificates(vault, null, "o=Example,c=IE",
            "(objectClass=certificationAuthority)", usage(KeyUsage.keyCertSign, KeyUsage.cRLSign));
      assertArrayEquals(new JCRYPTO_X509Certificate[] { ca }, found);
   }

   @Test
   void asksTheResponderOfThePolicyOrOfTheCaller() throws Exception
   {
      // an unsigned request to the policy's responder, then a signed one to the caller's
      callback.setSerialNumber(BigInteger.ONE);
      assertArrayEquals(new String[] { "GOOD" }, new DirectoryClient().lookupOCSPCertStatus(vault, false));

      DirectoryClient client = new DirectoryClient();
      client.addOcspUrl(responder.url());
      callback.setSerialNumber(BigInteger.valueOf(2));
      // The reply joins the status with the revocation reason; this second call passes true, so
      // the request is signed.
      assertArrayEquals(new String[] { "REVOKED  Reason code is key compromise" }, client.lookupOCSPCertStatus(vault, true));
      // the request that the responder saved is signed over its TBSRequest with Revoked's key
      OCSPRequest request = new OCSPRequest(Files.readAllBytes(new File(dir, "request.der").toPath()));
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initVerify(cert("Revoked").getPublicKey());
      signature.update(request.getTBSData());
      // getTBSData is checked against the signature by standard SHA256withRSA with Revoked's
      // public key, showing the vault signed with the key of the certificate being asked about.
      assertTrue(signature.verify(request.getSignature(null)));
   }

   @Test
   void takesTheSignatureOfTheIssuerOrOfItsResponderOnly() throws Exception
   {
      // the issuer, with or without its certificate, or the responder it certified for OCSP signing
      assertArrayEquals(new String[] { "GOOD" }, statusSignedBy("Test CA", "-resp_no_certs"));
      assertArrayEquals(new String[] { "GOOD" }, statusSignedBy("Responder"));
      // not an unrelated self-signed CA, with or without its certificate, nor a user of the issuer
      assertThrows(PKIServicesException.class, () -> statusSignedBy("Other CA"));
      assertThrows(PKIServicesException.class, () -> statusSignedBy("Other CA", "-resp_no_certs"));
      // Cipher is issued by Test CA but has no OCSPSigning usage, so its signature is refused too.
      assertThrows(PKIServicesException.class, () -> statusSignedBy("Cipher"));
   }

   @Test
   void failsWhenTheDirectoryRefusesTheBindOrIsDown() throws Exception
   {
      // "wrong" as the second argument replaces the bind password, so the directory refuses the
      // bind; the DirectoryException comes back wrapped as the PKIServicesException's throwable.
      PKIServicesException e = assertThrows(PKIServicesException.class, () -> new DirectoryClient()
            .lookupUserCertificates(vault, "wrong", STAFF, null, usage(KeyUsage.digitalSignature)));
      assertInstanceOf(DirectoryException.class, e.getThrowable());

      DirectoryClient client = new DirectoryClient();
      // An LDAP URL added by the caller is used in place of the policy's, here pointing at a port
      // with no listener.
      client.addLdapUrl("ldap://cn=admin;secret@127.0.0.1:" + freePort());
      e = assertThrows(PKIServicesException.class, () -> client.lookupCACertificates(vault, null,
            "o=Example,c=IE", null, usage(KeyUsage.keyCertSign, KeyUsage.cRLSign)));
      assertInstanceOf(DirectoryException.class, e.getThrowable());

      // without a port the URL names the default LDAP port 389, where nothing listens here
      DirectoryClient noPort = new DirectoryClient();
      noPort.addLdapUrl("ldap://cn=admin;secret@127.0.0.1");
      e = assertThrows(PKIServicesException.class, () -> noPort.lookupUserCertificates(vault, null, STAFF,
            null, usage(KeyUsage.digitalSignature)));
      assertInstanceOf(DirectoryException.class, e.getThrowable());
   }
}
