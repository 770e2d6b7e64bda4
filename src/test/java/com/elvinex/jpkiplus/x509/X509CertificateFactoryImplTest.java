package com.elvinex.jpkiplus.x509;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jpkiplus.OpenSSL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate factory on one DER certificate, several PEM blocks and a PKCS #7 bundle. JCRYPTO
 * registers it only without JCE 1.2.1, never the case on JDK 17, so it is used directly.
 */
class X509CertificateFactoryImplTest
{
   @TempDir
   static File dir;

   private static final X509CertificateFactoryImpl factory = new X509CertificateFactoryImpl();

   @BeforeAll
   static void openssl() throws Exception
   {
      JCryptoInit.init();
      Files.write(new File(dir, "t.cnf").toPath(), ("[ca]\ndefault_ca = d\n[d]\ndatabase = index.txt\n"
            + "crlnumber = crlnumber\ndefault_md = sha256\ndefault_crl_days = 1\n").getBytes(StandardCharsets.US_ASCII));
      Files.write(new File(dir, "index.txt").toPath(), new byte[0]);
      Files.write(new File(dir, "crlnumber").toPath(), "01\n".getBytes(StandardCharsets.US_ASCII));
      for (String name : new String[] {"a", "b"})
         OpenSSL.ok(dir, "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", name + ".key", "-out",
               name + ".pem", "-subj", "/CN=" + name, "-days", "30");
      OpenSSL.ok(dir, "x509", "-in", "a.pem", "-outform", "DER", "-out", "a.der");
      OpenSSL.ok(dir, "ca", "-config", "t.cnf", "-gencrl", "-keyfile", "a.key", "-cert", "a.pem", "-out", "a.crl");
      Files.write(new File(dir, "ab.pem").toPath(), (Files.readString(new File(dir, "a.pem").toPath())
            + Files.readString(new File(dir, "b.pem").toPath())).getBytes(StandardCharsets.US_ASCII));
      OpenSSL.ok(dir, "crl2pkcs7", "-in", "a.crl", "-certfile", "ab.pem", "-outform", "DER", "-out", "ab.p7b");
   }

   static FileInputStream in(String name) throws Exception
   {
      return new FileInputStream(new File(dir, name));
   }

   @Test
   void readsDerPemAndPkcs7Input() throws Exception
   {
      byte[] der = Files.readAllBytes(new File(dir, "a.der").toPath());
      assertArrayEquals(der, factory.engineGenerateCertificate(in("a.der")).getEncoded());
      assertArrayEquals(der, factory.engineGenerateCertificate(in("a.pem")).getEncoded());

      for (String name : new String[] {"ab.pem", "ab.p7b"})
      {
         Collection<?> certs = factory.engineGenerateCertificates(in(name));
         assertEquals(2, certs.size(), name);
         assertArrayEquals(der, ((Certificate) certs.iterator().next()).getEncoded());
      }
      Collection<?> crls = factory.engineGenerateCRLs(in("ab.p7b"));
      assertEquals(1, crls.size());
      CRL crl = (CRL) crls.iterator().next();
      assertEquals(factory.engineGenerateCRL(in("a.crl")), crl);
      assertFalse(crl.isRevoked(factory.engineGenerateCertificate(in("a.der"))));
   }

   @Test
   void refusesInputThatIsNoCertificate()
   {
      assertThrows(CertificateException.class, () -> factory.engineGenerateCertificate(
            new ByteArrayInputStream(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})));
   }
}
