package com.elvinex.jpkiplus.pse;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jpkiplus.exception.IncorrectPassphraseException;
import com.elvinex.jpkiplus.exception.IntegrityCheckException;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceGUIDs;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceID;
import com.elvinex.jpkiplus.pse.v3.PSE;
import com.elvinex.jpkiplus.pse.v3.PSEIDObject;
import com.elvinex.jpkiplus.pse.v3.PSEKeyPair;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertificateGenerator;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PSE files: version 4 written and read through PSEFactory, version 3 through its own classes,
 * and the BSK key wrapping of version 3.
 */
class PSETest
{
   private static KeyPair keys;
   private static JCRYPTO_X509Certificate cert;

   @BeforeAll
   static void init() throws Exception
   {
      JCryptoInit.init();
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      keys = generator.generateKeyPair();
      JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(new Name("CN=PSE Test,C=IE"), keys.getPublic());
      request.sign(keys.getPrivate());
      cert = new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), request.getName())
         .sign(request, new Validity(1), new JCRYPTO_X509Extensions());
   }

   @Test
   void v4PseKeepsItsContentUnderThePassphrase() throws Exception
   {
      PSEInnerContent pse = PSEFactory.createNewPSE();
      KeyCertPair pair = PSEFactory.createNewKeyCertpair();
      pair.setPrivateKey(keys.getPrivate());
      pair.setFriendlyName("alice");
      pair.setCertificateChain(new CertificateChain(cert));
      pair.setCryptoProviderID(new PKIDeviceID(PKIDeviceGUIDs.PKCS11, "token", BigInteger.valueOf(7)));
      KeyCertPair bare = PSEFactory.createNewKeyCertpair();
      KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
      dsa.initialize(1024);
      bare.setPrivateKey(dsa.generateKeyPair().getPrivate());
      bare.setFriendlyName("bob");
      pse.setKeyPairs(new KeyCertPair[] { pair, bare });
      TrustPoint root = PSEFactory.createNewTrustPoint();
      root.setName("root");
      root.setCertificate(cert);
      pse.setTrustPoints(new TrustPoint[] { root });
      MiscData misc = PSEFactory.createNewMiscData();
      misc.setName("note");
      misc.setOID(new ASN1ObjectIdentifier("1.2.3.4"));
      misc.setContent(new byte[] { 1, 2, 3 });
      pse.setMiscDatas(new MiscData[] { misc });

      byte[] file = PSEFactory.savePSE(pse, "passphrase");
      PSEInnerContent read = PSEFactory.openPSE(new ByteArrayInputStream(file), "passphrase");

      assertEquals(2, read.getKeyPairs().length);
      KeyCertPair readPair = read.getKeyPairs()[0];
      assertEquals("alice", readPair.getFriendlyName());
      assertArrayEquals(keys.getPrivate().getEncoded(), readPair.getPrivateKey().getEncoded());
      assertArrayEquals(cert.getEncoded(), readPair.getCertificateChain().getCertificate().getEncoded());
      assertEquals("token", readPair.getCryptoProviderID().getName());
      assertEquals(BigInteger.valueOf(7), readPair.getCryptoProviderID().getSerialNumber());
      assertEquals("bob", read.getKeyPairs()[1].getFriendlyName());
      assertEquals(PKIDeviceGUIDs.BCRYPTO, read.getKeyPairs()[1].getCryptoProviderID().getClassID());
      assertArrayEquals(bare.getPrivateKey().getEncoded(), read.getKeyPairs()[1].getPrivateKey().getEncoded());
      assertEquals("root", read.getTrustPoints()[0].getName());
      assertArrayEquals(cert.getEncoded(), read.getTrustPoints()[0].getCertificate().getEncoded());
      assertEquals("note", read.getMiscDatas()[0].getName());
      assertEquals("1.2.3.4", read.getMiscDatas()[0].getOID().toString());
      assertArrayEquals(new byte[] { 1, 2, 3 }, read.getMiscDatas()[0].getContent());
   }

   @Test
   void v4PseRefusesAWrongPassphraseAndTheV3Magic() throws Exception
   {
      byte[] file = PSEFactory.savePSE(PSEFactory.createNewPSE(), "passphrase");
      Exception e = assertThrows(Exception.class, () -> PSEFactory.openPSE(file, "wrong"));
      assertTrue(e instanceof IncorrectPassphraseException || e instanceof IntegrityCheckException, e.toString());
      PSE v3 = new PSE();
      assertThrows(com.elvinex.jpkiplus.exception.EncodingException.class,
         () -> PSEFactory.openPSE(v3.toBytes(new Buffer("passphrase")), "passphrase"));
   }

   @Test
   void v3PseIsReadBack() throws Exception
   {
      byte[] pass = "passphrase".getBytes();
      PSE pse = new PSE();
      pse.addKeyPair(new PSEKeyPair(cert, BSK.wrapPrivateKey(keys.getPrivate(), pass)));
      pse.addCertificate(cert);
      pse.addMisc(new PSEIDObject(new byte[] { 9 }, new byte[] { 1, 2 }));
      byte[] file = pse.toBytes(new Buffer("passphrase"));
      assertEquals("Baltimore-pse-", new String(file, 0, 14));

      PSE read = new PSE(new Buffer("passphrase"), file);
      assertEquals(3, read.getVersion());
      assertEquals(1, read.getNumberOfKeyPairs());
      assertArrayEquals(cert.getEncoded(), read.getCertChain().getCertificate().getEncoded());
      assertArrayEquals(cert.getEncoded(), read.getKeyPair(0).getCertificate().getEncoded());
      assertArrayEquals(new byte[] { 1, 2 }, read.getMisc(0).getObject());
      assertArrayEquals(keys.getPrivate().getEncoded(),
         BSK.unwrapPrivateKey(read.getKeyPair(0).getSecret(), pass).getEncoded());
      assertThrows(Exception.class, () -> new PSE(new Buffer("wrong"), file));
   }

   @Test
   void bskWrapsAndUnwrapsAPrivateKey() throws Exception
   {
      byte[] pass = "passphrase".getBytes();
      byte[] wrapped = BSK.wrapPrivateKey(keys.getPrivate(), pass);
      assertArrayEquals(keys.getPrivate().getEncoded(), BSK.unwrapPrivateKey(wrapped, pass).getEncoded());
      assertArrayEquals(new byte[] { 1, 2, 3 }, BSK.fromBSK(BSK.toBSK(new byte[] { 1, 2, 3 }, pass), pass));
      assertThrows(Exception.class, () -> BSK.unwrapPrivateKey(wrapped, "wrong".getBytes()));
   }
}
