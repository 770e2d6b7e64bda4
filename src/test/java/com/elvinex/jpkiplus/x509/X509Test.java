/*
 * Checks the library's certificates, requests, names and CRLs against openssl and the JDK's
 * CertificateFactory. Setup writes an openssl config and the CA database files into a shared
 * temporary directory. It then makes a self-signed CA, a second certificate signed with the CA key
 * that carries the remaining extensions, a leaf issued by the CA, and a CRL revoking that leaf.
 * The tests either parse these files and compare them field by field with the JDK, or build
 * objects here and have openssl and the JDK accept them. sameExtensions is the shared
 * byte-for-byte check on extensions.
 */
package com.elvinex.jpkiplus.x509;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.coders.CoderException;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.Identities;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.x509.extensions.*;
import com.elvinex.jpkiplus.x509.utils.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Certificates, requests and CRLs, checked against openssl and the JDK. openssl makes a CA, a leaf
 * and a CRL that carry most of the extensions PKIOIDs names, plus one of an unknown type.
 */
class X509Test
{
   /**
    * The ca section points at the database files written in setup, and crl_ext adds a critical
    * issuing distribution point to every generated CRL. ca_ext, leaf_ext and more_ext are the
    * extension sets for the CA, the leaf and the extra certificate. The 1.2.3.4.5.6 line adds an
    * extension whose OID the library has no class for.
    */
   private static final String CONFIG =
         "[ca]\ndefault_ca = ca_default\n"
         + "[ca_default]\ndatabase = index.txt\ncrlnumber = crlnumber\ndefault_md = sha256\n"
         + "default_crl_days = 1\ncrl_extensions = crl_ext\n"
         + "[crl_ext]\nissuingDistributionPoint = critical,@idp\n"
         + "[idp]\nfullname = URI:http://127.0.0.1/ca.crl\nonlysomereasons = keyCompromise\n"
         + "[ca_ext]\nbasicConstraints = critical,CA:TRUE\nkeyUsage = critical,keyCertSign,cRLSign\n"
         + "subjectKeyIdentifier = hash\nnameConstraints = permitted;DNS:example.com\n"
         + "[leaf_ext]\nkeyUsage = critical,digitalSignature,keyEncipherment\n"
         + "subjectKeyIdentifier = hash\nauthorityKeyIdentifier = keyid\n"
         + "subjectAltName = DNS:www.example.com,email:a@example.com,IP:127.0.0.1\n"
         + "crlDistributionPoints = URI:http://127.0.0.1/ca.crl\n"
         + "authorityInfoAccess = OCSP;URI:http://127.0.0.1:8888/\n"
         + "certificatePolicies = 1.2.3.4,@pol\n1.2.3.4.5.6 = ASN1:UTF8String:unknown\n"
         + "nsBaseUrl = http://127.0.0.1/\n"
         + "[pol]\npolicyIdentifier = 1.2.3.5\nCPS.1 = http://127.0.0.1/cps\n"
         + "[more_ext]\nbasicConstraints = critical,CA:TRUE,pathlen:2\npolicyMappings = 1.2.3.4:1.2.3.5\n"
         + "policyConstraints = requireExplicitPolicy:1,inhibitPolicyMapping:2\ninhibitAnyPolicy = 3\n"
         + "issuerAltName = DNS:ca.example.com\nsubjectInfoAccess = caRepository;URI:http://127.0.0.1/r\n"
         + "nsCertType = sslCA,emailCA\nnsRevocationUrl = http://127.0.0.1/rev\n"
         + "nsCaRevocationUrl = http://127.0.0.1/carev\nnsRenewalUrl = http://127.0.0.1/renew\n"
         + "nsCaPolicyUrl = http://127.0.0.1/policy\nnsSslServerName = ca.example.com\n"
         + "nsComment = a comment\nextendedKeyUsage = OCSPSigning,codeSigning\n"
         + "keyUsage = decipherOnly,keyAgreement\n"
         // privateKeyUsagePeriod from 2026-12-12 to 2027-12-12, and a QCStatement (QcCompliance)
         + "2.5.29.16 = DER:30:22:80:0f:32:30:32:36:31:32:31:32:30:30:30:30:30:30:5a:81:0f:32:30:32:37:"
         + "31:32:31:32:30:30:30:30:30:30:5a\n1.3.6.1.5.5.7.1.3 = DER:30:0a:30:08:06:06:04:00:8e:46:01:01\n";

   /**
    * Static, so all tests share one directory together with the files made in setup.
    */
   @TempDir
   static File dir;

   /**
    * JDK parses of the openssl CA and leaf, set once in setup and used as reference values.
    */
   private static X509Certificate jdkCa, jdkLeaf;

   @BeforeAll
   static void openssl() throws Exception
   {
      JCryptoInit.init();
      // openssl ca needs an index database and a CRL-number file before it can revoke and generate
      // a CRL; here they start empty and at 01.
      write("t.cnf", CONFIG.getBytes(StandardCharsets.US_ASCII));
      write("index.txt", new byte[0]);
      write("crlnumber", "01\n".getBytes(StandardCharsets.US_ASCII));
      // Writes ca.key and ca.pem, which the later commands use as the CA's key and certificate.
      OpenSSL.selfSigned(dir, "ca", "rsa:2048", "/C=IE/O=Elvinex Test/CN=Test CA", "-config", "t.cnf",
            "-extensions", "ca_ext");
      // more.pem is signed with ca.key and carries more_ext, so it holds the extensions that the
      // leaf and CA do not.
      OpenSSL.ok(dir, "req", "-x509", "-key", "ca.key", "-out", "more.pem", "-subj", "/C=IE/CN=More",
            "-days", "30", "-config", "t.cnf", "-extensions", "more_ext");
      // The subject has a multi-valued RDN (OU plus CN) and an emailAddress; both the serial and
      // the subject layout are asserted when the leaf is parsed.
      OpenSSL.issued(dir, "leaf", "rsa:2048", "/C=IE/O=Elvinex Test/OU=Unit+CN=Leaf/emailAddress=leaf@example.com",
            "ca", "0x1234567890abcdef", "-extfile", "t.cnf", "-extensions", "leaf_ext");
      OpenSSL.ok(dir, "x509", "-in", "leaf.pem", "-outform", "DER", "-out", "leaf.der");
      // Revocation must come before -gencrl so that the generated CRL lists the leaf with reason
      // keyCompromise.
      OpenSSL.ok(dir, "ca", "-config", "t.cnf", "-revoke", "leaf.pem", "-keyfile", "ca.key", "-cert",
            "ca.pem", "-crl_reason", "keyCompromise");
      OpenSSL.ok(dir, "ca", "-config", "t.cnf", "-gencrl", "-keyfile", "ca.key", "-cert", "ca.pem",
            "-out", "ca.crl");
      OpenSSL.ok(dir, "crl", "-in", "ca.crl", "-outform", "DER", "-out", "ca.crl.der");
      jdkCa = jdk(read("ca.pem"));
      jdkLeaf = jdk(read("leaf.der"));
   }

   private static void write(String name, byte[] data) throws Exception
   {
      Files.write(new File(dir, name).toPath(), data);
   }

   private static byte[] read(String name) throws Exception
   {
      return Files.readAllBytes(new File(dir, name).toPath());
   }

   /**
    * The JDK's own X.509 parser, used as the reference for everything the library parses or makes.
    */
   private static X509Certificate jdk(byte[] encoded) throws Exception
   {
      return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded));
   }

   /** Every extension of ours re-encodes to the bytes the JDK reads; returns our classes by OID. */
   private static String sameExtensions(X509Certificate jdk, X509Certificate ours)
   {
      // The critical and non-critical sets must match before any value is compared. TreeSet's
      // string order fixes the order of the returned text: "1.2.3.4.5.6" sorts first, and
      // "2.16.840..." sorts before "2.5.29..." because '1' precedes '5'.
      Set<String> oids = new TreeSet<>(jdk.getCriticalExtensionOIDs());
      assertEquals(oids, ours.getCriticalExtensionOIDs());
      Set<String> nonCritical = new TreeSet<>(jdk.getNonCriticalExtensionOIDs());
      assertEquals(nonCritical, ours.getNonCriticalExtensionOIDs());
      oids.addAll(nonCritical);
      StringBuilder classes = new StringBuilder();
      for (String oid : oids)
      {
         // Equal arrays mean the library re-encoded each extension to exactly the bytes openssl
         // wrote.
         assertArrayEquals(jdk.getExtensionValue(oid), ours.getExtensionValue(oid), oid);
         // The simple class name shows which extension type the library chose for each OID.
         classes.append(oid).append('=').append(((JCRYPTO_X509Certificate) ours)
               .getExtension(new ASN1ObjectIdentifier(oid)).getClass().getSimpleName()).append(' ');
      }
      return classes.toString();
   }

   @Test
   void parsesOpensslCertificatesLikeTheJdk() throws Exception
   {
      byte[] der = read("leaf.der");
      JCRYPTO_X509Certificate leaf = new JCRYPTO_X509Certificate(der);
      JCRYPTO_X509Certificate fromPem = new JCRYPTO_X509Certificate();
      fromPem.fromPEM(read("leaf.pem"));
      // Both the DER and the PEM constructor must keep the exact original bytes.
      assertArrayEquals(der, leaf.getEncoded());
      assertArrayEquals(der, fromPem.getEncoded());
      assertEquals(jdkLeaf.getSubjectX500Principal(), leaf.getSubjectX500Principal());
      assertEquals(jdkLeaf.getIssuerX500Principal(), leaf.getIssuerX500Principal());
      // The library's DN text lists RDNs in reverse of openssl's order and writes the multi-valued
      // RDN as CN+OU. The openssl subject /C=IE/O=.../OU=Unit+CN=Leaf/emailAddress=... therefore
      // prints as EMAIL=...,CN=Leaf+OU=Unit,O=...,C=IE.
      assertEquals("EMAIL=leaf@example.com,CN=Leaf+OU=Unit,O=Elvinex Test,C=IE",
            leaf.getSubjectDN().toString());
      assertEquals(new BigInteger("1234567890abcdef", 16), leaf.getSerialNumber());
      assertEquals(jdkLeaf.getNotBefore(), leaf.getNotBefore());
      assertEquals(jdkLeaf.getNotAfter(), leaf.getNotAfter());
      assertEquals(jdkLeaf.getPublicKey(), leaf.getPublicKey());
      assertArrayEquals(jdkLeaf.getKeyUsage(), leaf.getKeyUsage());
      // The unknown 1.2.3.4.5.6 becomes UnhandledExtension, yet it still re-encodes exactly.
      assertEquals("1.2.3.4.5.6=UnhandledExtension 1.3.6.1.5.5.7.1.1=AuthorityInformationAccess "
            + "2.16.840.1.113730.1.2=NetscapeBaseURL 2.5.29.14=SubjectKeyIdentifier "
            + "2.5.29.15=KeyUsage 2.5.29.17=SubjectAltName 2.5.29.31=CRLDistributionPoints "
            + "2.5.29.32=CertificatePolicies 2.5.29.35=AuthorityKeyIdentifier ",
            sameExtensions(jdkLeaf, leaf));
      JCRYPTO_X509Certificate ca = new JCRYPTO_X509Certificate(jdkCa.getEncoded());
      assertEquals("2.5.29.14=SubjectKeyIdentifier 2.5.29.15=KeyUsage 2.5.29.19=BasicConstraints "
            + "2.5.29.30=NameConstraints ", sameExtensions(jdkCa, ca));
      assertTrue(ca.isSelfSigned());
      X509Certificate jdkMore = jdk(read("more.pem"));
      assertEquals("1.3.6.1.5.5.7.1.11=SubjectInformationAccess 1.3.6.1.5.5.7.1.3=QCStatements "
            + "2.16.840.1.113730.1.1=NetscapeCertType 2.16.840.1.113730.1.12=NetscapeSSLServerName "
            + "2.16.840.1.113730.1.13=NetscapeComment 2.16.840.1.113730.1.3=NetscapeRevocationURL "
            + "2.16.840.1.113730.1.4=NetscapeCARevocationURL 2.16.840.1.113730.1.7=NetscapeCertRenewalURL "
            + "2.16.840.1.113730.1.8=NetscapeCAPolicyURL 2.5.29.14=SubjectKeyIdentifier 2.5.29.15=KeyUsage "
            + "2.5.29.16=PrivateKeyUsagePeriod 2.5.29.18=IssuerAltName 2.5.29.19=BasicConstraints "
            + "2.5.29.33=PolicyMappings 2.5.29.36=PolicyConstraints 2.5.29.37=ExtendedKeyUsage "
            + "2.5.29.54=InhibitAnyPolicy ", sameExtensions(jdkMore, new JCRYPTO_X509Certificate(jdkMore.getEncoded())));

      // Verifying with the issuer's key returns normally; verifying with the leaf's own key throws
      // SignatureException.
      leaf.verify(jdkCa.getPublicKey());
      assertThrows(SignatureException.class, () -> leaf.verify(jdkLeaf.getPublicKey()));
   }

   @Test
   void nameFromTextEncodesLikeTheJdk() throws Exception
   {
      String text = "CN=Leaf+OU=Unit,O=Elvinex Test,L=Dublin,C=IE";
      Name name = new Name(text);
      // The DER of a Name parsed from text must equal the JDK's X500Principal encoding of the same
      // string.
      byte[] der = DERCoder.encode(name);
      assertArrayEquals(new X500Principal(text).getEncoded(), der);
      assertEquals(name, new Name(new X500Principal(text)));
      assertEquals(name, new Name(der));
      // getValueString looks an attribute up by OID and gives null when the name has none.
      assertEquals("Dublin", name.getValueString(OIDs.localityOID));
      assertNull(name.getValueString(OIDs.surnameOID));

      // openssl writes UTF8Strings, which a Name read from DER gives back unchanged.
      byte[] subject = jdkLeaf.getSubjectX500Principal().getEncoded();
      Name parsed = new Name(DERCoder.decode(subject));
      assertArrayEquals(subject, DERCoder.encode(parsed));
      // Rebuilding the Name through its Principal constructor must keep the same bytes.
      assertArrayEquals(subject, DERCoder.encode(new Name((Principal) parsed)));
      assertEquals(new Name("EMAIL=leaf@example.com,CN=Leaf+OU=Unit,O=Elvinex Test,C=IE"), parsed);

      // An RDN read from DER and then changed encodes what it now holds.
      RelativeDistinguishedName rdn = new RelativeDistinguishedName();
      rdn.setCommonName("Leaf");
      // read is decoded from rdn's DER while rdn holds only the CN. Both then gain an OU, and
      // their encodings must agree.
      RelativeDistinguishedName read = new RelativeDistinguishedName(DERCoder.encode(rdn));
      rdn.setOrganizationalUnit("Unit");
      read.setOrganizationalUnit("Unit");
      assertArrayEquals(DERCoder.encode(rdn), DERCoder.encode(read));
      // reset clears every value, leaving the two-byte encoding asserted below.
      read.reset();
      assertArrayEquals(new byte[] { 0x31, 0x00 }, DERCoder.encode(read));
   }

   @Test
   void requestSignedHereIsAcceptedByOpenssl() throws Exception
   {
      KeyPair keys = Identities.rsaKeys(2048);
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(
            new Name("CN=Request,O=Elvinex Test,C=IE"), keys.getPublic());
      SubjectAltName altName = new SubjectAltName();
      altName.addDomainName("www.example.com");
      request.addExtension(altName);
      request.sign(keys.getPrivate());
      // verify checks the request's signature with the public key the request carries.
      assertTrue(request.verify());
      write("request.pem", request.toPEM());
      // With -verify openssl checks the signature, and -text prints the extensions; ok returns
      // that output, which must show the DNS name.
      assertTrue(OpenSSL.ok(dir, "req", "-in", "request.pem", "-noout", "-verify", "-text")
            .contains("DNS:www.example.com"));

      JCRYPTO_X509CertRequest parsed = new JCRYPTO_X509CertRequest();
      // A round trip through DER must keep a verifiable signature, the same name and the same
      // extension value bytes.
      parsed.fromDER(request.toDER());
      assertTrue(parsed.verify());
      assertEquals(request.getName(), parsed.getName());
      assertArrayEquals(altName.getExtensionValue().getValue(),
            parsed.getExtensions().getExtension(OIDs.subjectAltName).getExtensionValue().getValue());
   }

   @Test
   void issuesCertificatesThatOpensslAndTheJdkAccept() throws Exception
   {
      KeyPair caKeys = Identities.rsaKeys(2048), leafKeys = Identities.rsaKeys(2048);
      JCRYPTO_X509CertRequest caRequest = new JCRYPTO_X509CertRequest(
            new Name("CN=Issuing CA,O=Elvinex Test,C=IE"), caKeys.getPublic());
      caRequest.sign(caKeys.getPrivate());
      JCRYPTO_X509Extensions caExtensions = new JCRYPTO_X509Extensions();
      // A CA flag with no path length, which the JDK reports as Integer.MAX_VALUE below.
      caExtensions.addExtension(new BasicConstraints(true));
      KeyUsage caUsage = new KeyUsage();
      caUsage.setField(KeyUsage.keyCertSign, true);
      // keyCertSign and cRLSign are indexes 5 and 6 of the JDK's key-usage array, which are
      // checked below.
      caUsage.setField(KeyUsage.cRLSign, true);
      caExtensions.addExtension(caUsage);
      caExtensions.addExtension(new SubjectKeyIdentifier(caKeys.getPublic()));
      // The generator gets the CA's own private key and name, so the CA certificate it signs is
      // self-signed.
      JCRYPTO_X509Certificate ca = new JCRYPTO_X509CertificateGenerator(caKeys.getPrivate(),
            caRequest.getName()).sign(caRequest, new Validity(1), caExtensions);

      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(
            new Name("CN=Issued Leaf,O=Elvinex Test,C=IE"), leafKeys.getPublic());
      SubjectAltName altName = new SubjectAltName();
      altName.addEmailAddress("leaf@example.com");
      request.addExtension(altName);
      request.sign(leafKeys.getPrivate());
      JCRYPTO_X509Extensions extensions = new JCRYPTO_X509Extensions();
      // Bits 0 and 2 are digitalSignature and keyEncipherment. The JDK pads the array to nine
      // entries, as the assertion below expects.
      extensions.addExtension(new KeyUsage(new boolean[] { true, false, true }));
      DistributionPoint point = new DistributionPoint();
      point.setURI("http://127.0.0.1/ca.crl");
      extensions.addExtension(new CRLDistributionPoints(point));
      GeneralName ocsp = new GeneralName();
      ocsp.setUniformResourceIdentifier("http://127.0.0.1:8888/");
      AuthorityInformationAccess access = new AuthorityInformationAccess();
      // The access method is the OCSP OID, matching the OCSP entry in the openssl config.
      access.addAccessDescription(new AccessDescription(
            new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1"), ocsp));
      extensions.addExtension(access);
      CertificatePolicies policies = new CertificatePolicies();
      PolicyInformation policy = new PolicyInformation(new ASN1ObjectIdentifier("1.2.3.5"));
      policy.addPolicyQualifier(new PolicyQualifierInfo(new CPSPointer("http://127.0.0.1/cps")));
      policies.addPolicyInformation(policy);
      extensions.addExtension(policies);
      // This time the generator is given the CA certificate instead of a name. The leaf's
      // authority key identifier, which was not added here, comes out equal to the CA's subject
      // key identifier, as checked below.
      JCRYPTO_X509Certificate leaf = new JCRYPTO_X509CertificateGenerator(caKeys.getPrivate(), ca)
            .sign(request, new Validity(1), extensions);

      write("issued-ca.pem", ca.toPEM());
      write("issued-leaf.pem", leaf.toPEM());
      // openssl must accept both certificates with the self-signed CA as the trust anchor.
      OpenSSL.ok(dir, "verify", "-CAfile", "issued-ca.pem", "issued-ca.pem", "issued-leaf.pem");
      X509Certificate jdkIssuedCa = jdk(ca.getEncoded()), jdkIssued = jdk(leaf.getEncoded());
      jdkIssuedCa.verify(caKeys.getPublic());
      jdkIssued.verify(caKeys.getPublic());
      assertEquals(Integer.MAX_VALUE, jdkIssuedCa.getBasicConstraints());
      assertTrue(jdkIssuedCa.getKeyUsage()[5] && jdkIssuedCa.getKeyUsage()[6]);
      assertArrayEquals(new boolean[] { true, false, true, false, false, false, false, false, false },
            jdkIssued.getKeyUsage());
      // In the JDK's list, entry type 1 is an rfc822Name.
      assertEquals("[[1, leaf@example.com]]", jdkIssued.getSubjectAlternativeNames().toString());
      assertArrayEquals(((SubjectKeyIdentifier) ca.getExtension(OIDs.subjectKeyIdentifier))
            .getKeyIdentifier(), leaf.getAuthorityKeyIdentifier().getKeyIdentifier());
      JCRYPTO_X509Certificate parsed = new JCRYPTO_X509Certificate(leaf.getEncoded());
      // Parsed back, the leaf has the extensions added here plus the authority key identifier
      // supplied by the generator.
      assertEquals("1.3.6.1.5.5.7.1.1=AuthorityInformationAccess 2.5.29.15=KeyUsage "
            + "2.5.29.17=SubjectAltName 2.5.29.31=CRLDistributionPoints 2.5.29.32=CertificatePolicies "
            + "2.5.29.35=AuthorityKeyIdentifier ",
            sameExtensions(jdkIssued, parsed));
      assertEquals("http://127.0.0.1/ca.crl", ((CRLDistributionPoints) parsed
            .getExtension(OIDs.cRLDistributionPoints)).getDistributionPoints()[0].getURI());
      assertEquals("http://127.0.0.1:8888/", ((AccessDescription) ((AuthorityInformationAccess) parsed
            .getExtension(OIDs.kpAuthorityInfoAccess)).getAccessDescriptions().get(0))
            .getAccessLocation().getUniformResourceIdentifier());
      assertEquals(new PolicyQualifierInfo(new CPSPointer("http://127.0.0.1/cps")),
            ((PolicyInformation) ((CertificatePolicies) parsed.getExtension(OIDs.certificatePolicies))
                  .getPolicyInformations().get(0)).getPolicyQualifiers().get(0));
   }

   @Test
   void signsAndReadsCrls() throws Exception
   {
      KeyPair keys = Identities.rsaKeys(2048);
      JCRYPTO_X509Certificate leaf = new JCRYPTO_X509Certificate(read("leaf.der"));
      // Issued under the openssl CA's name and valid from now for 86400000 ms, which is one day.
      JCRYPTO_X509CRL crl = new JCRYPTO_X509CRL("CN=Test CA,O=Elvinex Test,C=IE", new Date(),
            new Date(System.currentTimeMillis() + 86400000L));
      JCRYPTO_X509Extensions reason = new JCRYPTO_X509Extensions();
      reason.addExtension(new ReasonCode(ReasonCode.keyCompromise));
      crl.revokeCertificate(leaf.getSerialNumber(), new Date(), reason);
      // A null extensions argument revokes the serial with no entry extensions.
      crl.revokeCertificate(BigInteger.valueOf(77), new Date(), null);
      crl.sign(keys.getPrivate());

      JCRYPTO_X509CRL parsed = new JCRYPTO_X509CRL(crl.getEncoded());
      parsed.verify(keys.getPublic());
      // No CRL number extension was added, so getCRLNumber gives null.
      assertNull(parsed.getCRLNumber());
      assertTrue(parsed.isRevoked(leaf));
      // The CA certificate is not on the list.
      assertFalse(parsed.isRevoked(new JCRYPTO_X509Certificate(jdkCa.getEncoded())));
      assertEquals(ReasonCode.keyCompromise, parsed.getReasonCode(leaf).getValue());
      X509CRL jdkCrl = (X509CRL) CertificateFactory.getInstance("X.509")
            .generateCRL(new ByteArrayInputStream(crl.getEncoded()));
      jdkCrl.verify(keys.getPublic());
      assertTrue(jdkCrl.isRevoked(jdkLeaf));

      // A CRL read back takes one more revocation and is signed again.
      parsed.revokeCertificate(BigInteger.valueOf(78), new Date(), null);
      // The CRL must be signed again after the change for the re-parsed copy to verify.
      parsed.sign(keys.getPrivate());
      JCRYPTO_X509CRL resigned = new JCRYPTO_X509CRL(parsed.getEncoded());
      resigned.verify(keys.getPublic());
      assertNotNull(resigned.getRevokedCertificate(BigInteger.valueOf(78)));

      // A CRL made from the issuer's name takes the signature algorithm of a DSA key.
      KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
      dsa.initialize(1024);
      KeyPair dsaKeys = dsa.generateKeyPair();
      // A null next-update date is accepted here.
      JCRYPTO_X509CRL dsaCrl = new JCRYPTO_X509CRL("CN=Test CA,O=Elvinex Test,C=IE", new Date(), null);
      dsaCrl.sign(dsaKeys.getPrivate());
      // The signature algorithm name follows the DSA key that was used.
      assertEquals("SHA1withDSA", dsaCrl.getSigAlgName());
      ((X509CRL) CertificateFactory.getInstance("X.509")
            .generateCRL(new ByteArrayInputStream(dsaCrl.getEncoded()))).verify(dsaKeys.getPublic());

      // openssl checks the signature against the key of a certificate with the issuer's name.
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(new Name(crl.getIssuerDN()), keys.getPublic());
      request.sign(keys.getPrivate());
      // A self-signed certificate with the CRL issuer's name and the key that signed the CRL, made
      // with no extensions.
      write("crl-issuer.pem", new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), request.getName())
            .sign(request).toPEM());
      write("made.crl", crl.getEncoded());
      assertTrue(OpenSSL.ok(dir, "crl", "-in", "made.crl", "-inform", "DER", "-CAfile",
            "crl-issuer.pem", "-noout", "-verify").contains("verify OK"));

      // A CRL made by openssl, with an issuing distribution point.
      byte[] der = read("ca.crl.der");
      JCRYPTO_X509CRL opensslCrl = new JCRYPTO_X509CRL(der);
      // Parsing the openssl CRL must keep its exact bytes.
      assertArrayEquals(der, opensslCrl.getEncoded());
      opensslCrl.verify(jdkCa.getPublicKey());
      assertTrue(opensslCrl.isRevoked(leaf));
      X509CRL jdkOpensslCrl = (X509CRL) CertificateFactory.getInstance("X.509")
            .generateCRL(new ByteArrayInputStream(der));
      for (String oid : new String[] { "2.5.29.20", "2.5.29.28" })
         assertArrayEquals(jdkOpensslCrl.getExtensionValue(oid), opensslCrl.getExtensionValue(oid), oid);
      IssuingDistributionPoint point = (IssuingDistributionPoint) opensslCrl.getCRLExtensions()
            .getExtension(OIDs.issuingDistributionPoint);
      // onlysomereasons = keyCompromise in crl_ext sets this flag.
      assertTrue(point.getOnlySomeReasons().getFlags()[ReasonFlags.keyCompromise]);
      assertEquals("http://127.0.0.1/ca.crl", point.getDistributionPointName().getUniformResourceIdentifiers()[0]);
   }

   @Test
   void refusesMalformedAndTamperedCertificates() throws Exception
   {
      byte[] der = read("leaf.der");
      // A certificate cut in half is truncated DER and is refused with CoderException.
      assertThrows(CoderException.class,
            () -> new JCRYPTO_X509Certificate(Arrays.copyOf(der, der.length / 2)));
      // A short structure that cannot be a certificate is refused the same way.
      assertThrows(CoderException.class, () -> new JCRYPTO_X509Certificate(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }));

      byte[] tampered = der.clone();
      // ISO-8859-1 maps each byte to one char, so the index is the byte offset of the first
      // "Leaf", which lies in the subject CN.
      int at = new String(der, StandardCharsets.ISO_8859_1).indexOf("Leaf");
      tampered[at] = 'X';
      // Parsing still succeeds with the changed name; only the signature check fails.
      JCRYPTO_X509Certificate certificate = new JCRYPTO_X509Certificate(tampered);
      assertEquals("EMAIL=leaf@example.com,CN=Xeaf+OU=Unit,O=Elvinex Test,C=IE",
            certificate.getSubjectDN().toString());
      assertThrows(SignatureException.class, () -> certificate.verify(jdkCa.getPublicKey()));
   }
}
