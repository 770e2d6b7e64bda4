/*
 * One LDAP server and the openssl-made CA certificate, user certificate and CRL are set up once
 * and shared through static fields, while the server's entries are wiped before each test so no
 * test sees another's additions. Each test opens its own LDAPDirectory through connect, drives it,
 * and checks the result both through the class's own readers and directly on the server's entries.
 * The tests cover storing certificates under their DN path, reading back certificates and
 * revocation lists, searching and removing, naming contexts, and the failures that surface as
 * DirectoryException.
 */
package com.elvinex.jpkiplus.directory;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jpkiplus.LdapServer;
import com.elvinex.jpkiplus.OpenSSL;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LDAPDirectory against the in-memory LDAP server of the UnboundID SDK on 127.0.0.1, which holds
 * the naming contexts c=IE and c=FR (empty at first) and lets cn=admin bind with "secret". openssl
 * makes a CA, a user certificate whose subject has two OUs (one with a slash) and a CRL.
 */
class LDAPDirectoryTest
{
   /**
    * DNs in the order the directory methods take them, leaf RDN first; in USER_DN the OU with the
    * slash sits below OU=East.
    */
   static final String CA_DN = "CN=Test CA,O=Example,C=IE";
   static final String USER_DN = "CN=Alice,OU=R/D,OU=East,O=Example,C=IE";

   /**
    * Static, so JUnit makes the directory once for the class, and every file the openssl setup
    * writes lands there.
    */
   @TempDir
   static File dir;

   static InMemoryDirectoryServer server;
   /**
    * Parsed by the JDK's CertificateFactory, since LDAPDirectory is called with java.security.cert
    * types.
    */
   static X509Certificate ca, user;
   static X509CRL crl;

   @BeforeAll
   static void start() throws Exception
   {
      // The server picks its own port, so connect reads it back with getListenPort instead of
      // fixing one.
      server = LdapServer.start("c=IE", "c=FR");

      // A minimal openssl ca configuration: section d names the database and CRL number files that
      // -gencrl needs, and ca_ext marks the CA certificate as a CA that may sign certificates and
      // CRLs.
      Files.write(new File(dir, "t.cnf").toPath(), ("[ca]\ndefault_ca = d\n[d]\ndatabase = index.txt\n"
            + "crlnumber = crlnumber\ndefault_md = sha256\ndefault_crl_days = 1\n"
            + "[ca_ext]\nbasicConstraints = critical,CA:TRUE\nkeyUsage = keyCertSign,cRLSign\n")
            .getBytes(StandardCharsets.US_ASCII));
      // An empty database means the CRL lists no revoked serials.
      Files.write(new File(dir, "index.txt").toPath(), new byte[0]);
      Files.write(new File(dir, "crlnumber").toPath(), "01\n".getBytes(StandardCharsets.US_ASCII));
      OpenSSL.ok(dir, "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "ca.key", "-out",
            "ca.pem", "-subj", "/C=IE/O=Example/CN=Test CA", "-config", "t.cnf", "-extensions", "ca_ext");
      // Inside -subj the backslash escapes the slash, so openssl reads one OU value R/D instead of
      // a new RDN; the Java literal needs the backslash doubled.
      OpenSSL.ok(dir, "req", "-newkey", "rsa:1024", "-nodes", "-keyout", "user.key", "-out", "user.csr",
            "-subj", "/C=IE/O=Example/OU=East/OU=R\\/D/CN=Alice");
      OpenSSL.ok(dir, "x509", "-req", "-in", "user.csr", "-CA", "ca.pem", "-CAkey", "ca.key",
            "-set_serial", "7", "-out", "user.pem");
      // Signs a CRL with the CA key, valid for default_crl_days, one day.
      OpenSSL.ok(dir, "ca", "-config", "t.cnf", "-gencrl", "-keyfile", "ca.key", "-cert", "ca.pem",
            "-out", "ca.crl");
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      ca = (X509Certificate) cf.generateCertificate(new FileInputStream(new File(dir, "ca.pem")));
      user = (X509Certificate) cf.generateCertificate(new FileInputStream(new File(dir, "user.pem")));
      crl = (X509CRL) cf.generateCRL(new FileInputStream(new File(dir, "ca.crl")));
   }

   @AfterAll
   static void stop()
   {
      // true also closes the client connections still open.
      server.shutDown(true);
   }

   @BeforeEach
   void empty() throws Exception
   {
      // Removes every entry, the naming-context bases included, so an add in any test has to
      // create c=IE and each level below it itself.
      server.clear();
   }

   /**
    * Binds as cn=admin with the given password; a failed bind shows up as DirectoryException from
    * connect, which the failure test uses.
    */
   static LDAPDirectory connect(String password) throws DirectoryException
   {
      LDAPDirectory ldap = new LDAPDirectory("127.0.0.1", server.getListenPort(), "cn=admin", password);
      ldap.connect();
      return ldap;
   }

   @Test
   void addsCertificatesUnderTheirPathAndReadsThemBack() throws Exception
   {
      LDAPDirectory ldap = connect("secret");
      assertTrue(ldap.addCACertificate(ca));
      // The user add reuses c=IE and o=Example, made by the CA add, and creates the two OU levels
      // and the leaf.
      assertTrue(ldap.addCertificate(user));
      // every level of the path is an entry of its own, the OU next to O first
      assertNotNull(server.getEntry("c=IE"));
      assertNotNull(server.getEntry("o=Example,c=IE"));
      assertNotNull(server.getEntry("ou=East,o=Example,c=IE"));
      // The slash of R/D stays inside the RDN value of the stored DN.
      assertNotNull(server.getEntry("ou=R/D,ou=East,o=Example,c=IE"));
      assertEquals("Alice", server.getEntry("cn=Alice,ou=R/D,ou=East,o=Example,c=IE").getAttributeValue("cn"));

      assertArrayEquals(new X509Certificate[] { user }, ldap.getUserCertificates(USER_DN));
      assertArrayEquals(new X509Certificate[] { ca }, ldap.getCACertificates(CA_DN));
      // The CA entry exists but was given only a CA certificate, so this reader returns an empty
      // array rather than throwing.
      assertEquals(0, ldap.getUserCertificates(CA_DN).length);
      // an existing entry is not updated
      assertFalse(ldap.addCertificate(user));
      ldap.close();
   }

   @Test
   void readsCrlsAndArlsOfAnEntry() throws Exception
   {
      LDAPDirectory ldap = connect("secret");
      ldap.addCACertificate(ca);
      // The revocation lists are written straight to the server with the ;binary option, which the
      // schema-less server accepts, so only the reading side of LDAPDirectory is tested here.
      server.modify("cn=Test CA,o=Example,c=IE",
            new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", crl.getEncoded()),
            new Modification(ModificationType.REPLACE, "authorityRevocationList;binary", crl.getEncoded()));
      // The same CRL is in both attributes, so each reader must return exactly one CRL equal to
      // openssl's.
      assertArrayEquals(new X509CRL[] { crl }, ldap.getCRLs(CA_DN));
      assertArrayEquals(new X509CRL[] { crl }, ldap.getARLs(CA_DN));
      ldap.close();
   }

   @Test
   void searchesAndRemovesEntries() throws Exception
   {
      LDAPDirectory ldap = connect("secret");
      ldap.addCertificate(user);
      // The base lies two OU levels above the match, so the search has to reach down the subtree
      // to find it.
      NamingEnumeration results = ldap.search("o=Example,c=IE", "(cn=Alice)");
      // JNDI gives the name relative to the base and quoted, because the value R/D holds a slash,
      // the separator of composite names.
      assertTrue(((SearchResult) results.next()).getName().startsWith("\"cn=Alice,ou=R/D,ou=East"));
      assertFalse(results.hasMore());
      // The form with an attribute name returns that attribute's values; the first is the stored
      // DER of the user certificate.
      assertArrayEquals(user.getEncoded(),
            (byte[]) ldap.search("o=Example,c=IE", "(cn=Alice)", "userCertificate;binary").elementAt(0));

      // an entry with children cannot be removed, a leaf can
      assertFalse(ldap.removeCertificate("OU=East,O=Example,C=IE"));
      assertTrue(ldap.removeCertificate(USER_DN));
      // Once the leaf is gone, reading it fails with NamingException rather than
      // DirectoryException.
      assertThrows(NamingException.class, () -> ldap.getUserCertificates(USER_DN));
      ldap.close();
   }

   @Test
   void listsNamingContextsAndCountries() throws Exception
   {
      LDAPDirectory ldap = connect("secret");
      // The contexts come back in the order the server was configured with.
      assertEquals(Arrays.asList("c=IE", "c=FR"), Arrays.asList(ldap.getNamingContexts()));
      // Takes a bare country code; c=FR is a naming context, so its entry can be made and
      // getDomains then lists it.
      assertTrue(ldap.addStartingPoint("FR"));
      assertTrue(ldap.getDomains().contains("FR"));
      ldap.close();
   }

   @Test
   void failsWithDirectoryException() throws Exception
   {
      // A wrong password fails at bind time, inside connect.
      assertThrows(DirectoryException.class, () -> connect("wrong"));
      int port;
      // Port 0 lets the system choose a free port; closing the socket at once leaves nothing
      // listening there, so the connect below is refused.
      try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
      {
         port = s.getLocalPort();
      }
      LDAPDirectory down = new LDAPDirectory("127.0.0.1", port, "cn=admin", "secret");
      assertThrows(DirectoryException.class, () -> down.connect());
      // a country outside every naming context cannot be created
      assertThrows(DirectoryException.class, () -> connect("secret").addStartingPoint("c=DE"));
   }
}
