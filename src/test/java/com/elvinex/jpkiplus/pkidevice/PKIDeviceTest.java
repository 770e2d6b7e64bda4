/*
 * Exercises the PKI device layer from outside, through the device, key-provider and data-provider
 * calls. The SUN device is opened and closed around its provider. PKCS#12 devices are opened with
 * a callback that carries the password, filled with a key and chain, and synced or closed to write
 * them out. Each test then reopens the store and checks what comes back. PKCS12Provider and
 * PSEProvider are also driven directly. Key selection is checked by key-usage bits and by whether
 * the store holds the matching private key.
 */
package com.elvinex.jpkiplus.pkidevice;

import static org.junit.jupiter.api.Assertions.*;

import com.elvinex.jcrypto.JCryptoInit;
import com.elvinex.jcrypto.utils.Buffer;
import com.elvinex.jcrypto.utils.ByteArray;
import com.elvinex.jpkiplus.OpenSSL;
import com.elvinex.jpkiplus.Identities;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.extensions.KeyUsage;

import java.io.File;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The devices: the SUN crypto device, the PKCS#12 file device with its key and data provider,
 * and the key selection the providers share.
 */
class PKIDeviceTest
{
   /**
    * JUnit gives each test method a fresh directory, so two tests can both use "store.p12" without
    * seeing each other's file.
    */
   @TempDir
   File dir;

   /**
    * Built once in init and shared by every test; the tests only add this key to their own
    * providers and never change it.
    */
   private static KeyPair keys;
   private static JCRYPTO_X509Certificate cert;

   @BeforeAll
   static void init() throws Exception
   {
      JCryptoInit.init();
      keys = Identities.rsaKeys(1024);
      // Bits 0 and 2 of the X.509 key usage, digitalSignature and keyEncipherment, are set here
      // and bit 4, keyAgreement, is not; keySelectionNeedsEveryUsageBitAndTheKey depends on
      // exactly this mix.
      cert = Identities.selfSigned(keys, "CN=Device Test,C=IE", new KeyUsage(new boolean[] { true, false, true }));
   }

   /**
    * Wraps a password in a callback for the PKCS#12 device; passing null gives a callback with no
    * usable password, which initInstance must reject.
    */
   private static DefaultPKIDeviceCallback callback(String password)
   {
      DefaultPKIDeviceCallback cb = new DefaultPKIDeviceCallback();
      cb.usepassword(password);
      return cb;
   }

   @Test
   void sunCryptoDeviceGivesTheSunProvider() throws Exception
   {
      PKIDevice device = SunCryptoDevice.EntryFunc();
      assertFalse(device.isInitialized());
      // The SUN device is opened with a null callback, since it has no password or file to ask
      // for.
      device.initInstance(new PKIDeviceID(SunCryptoDevice.DeviceClassID(), "sun"), null);
      assertSame(Security.getProvider("SUN"), device.getCryptoProvider());
      assertNotNull(MessageDigest.getInstance("SHA-1", device.getCryptoProvider()));
      device.closeInstance(null);
      assertFalse(device.isInitialized());
   }

   @Test
   void pkcs12DeviceKeepsKeyAndChainInItsFile() throws Exception
   {
      File file = new File(dir, "store.p12");
      DefaultPKIDeviceCallback cb = callback("secret");
      PKIDevice device = PKCS12Device.EntryFunc();
      device.initInstance(new PKIDeviceID(PKCS12Device.DeviceClassID(), file.getPath()), cb);
      device.getKeyProvider().addPrivateKey(keys.getPrivate(), "alice");
      device.getKeyProvider().addCertChainToKey(keys.getPrivate(), new CertificateChain(cert));
      // Nothing is written until sync, which reports true once the key and chain are saved to the
      // file.
      assertTrue(device.sync(cb));
      device.closeInstance(null);

      device = PKCS12Device.EntryFunc();
      // The reopen names the class by the PKIDeviceGUIDs.PKCS12 constant in place of
      // DeviceClassID, and the test expects the same stored key back.
      device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, file.getPath()), cb);
      KeyProvider kp = device.getKeyProvider();
      // The local Vector hides the static field of the same name, so the original pair is reached
      // as PKIDeviceTest.keys on the next lines.
      Vector keys = kp.getPrivateKeys();
      assertEquals(1, keys.size());
      PrivateKey key = (PrivateKey) keys.elementAt(0);
      assertArrayEquals(PKIDeviceTest.keys.getPrivate().getEncoded(), key.getEncoded());
      CertificateChain chain = (CertificateChain) kp.getCertChains(key).elementAt(0);
      assertArrayEquals(cert.getEncoded(), chain.getCertificate().getEncoded());
      assertNotNull(kp.getPrivateKeyForCert(cert));
      // opened without a callback the file is not read, so it is not saved over either
      PKIDevice unread = PKCS12Device.EntryFunc();
      unread.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, file.getPath()), null);
      assertThrows(PKIDeviceException.class, () -> unread.sync(cb));
      // openssl reading the file with the same password shows the store is a standard PKCS#12
      // file; -nodes prints the key unencrypted and the subject appears in openssl's "CN = "
      // spacing.
      assertTrue(OpenSSL.ok(dir, "pkcs12", "-in", file.getPath(), "-passin", "pass:secret", "-nodes")
         .contains("CN = Device Test"));

      // Wiping takes the password again and deletes the backing file.
      device.wipeDevice("secret", cb);
      assertFalse(file.exists());
   }

   @Test
   void pkcs12DeviceRefusesAWrongPassword() throws Exception
   {
      File file = new File(dir, "store.p12");
      PKIDevice device = PKCS12Device.EntryFunc();
      device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, file.getPath()), callback("secret"));
      device.getKeyProvider().addPrivateKey(keys.getPrivate(), "alice");
      // Closing with a callback writes the store without an explicit sync, which is why the file
      // exists afterwards.
      device.closeInstance(callback("secret"));
      assertTrue(file.exists());

      assertThrows(PKIDeviceException.class, () -> PKCS12Device.EntryFunc().initInstance(
         new PKIDeviceID(PKIDeviceGUIDs.PKCS12, file.getPath()), callback("wrong")));
      assertThrows(PKIDeviceException.class, () -> PKCS12Device.EntryFunc().initInstance(
         new PKIDeviceID(PKIDeviceGUIDs.PKCS12, file.getPath()), callback(null)));
   }

   @Test
   void pkcs12DeviceWithoutFileHandsItsBytesToTheCallback() throws Exception
   {
      DefaultPKIDeviceCallback cb = callback("secret");
      PKIDevice device = PKCS12Device.EntryFunc();
      // With a null name there is no file: sync hands the encoded store to the callback, and a
      // later initInstance with that same callback reads those bytes back.
      device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, null), cb);
      device.getKeyProvider().addPrivateKey(keys.getPrivate(), "alice");
      device.sync(cb);
      assertNotNull(cb.getBytes());

      device = PKCS12Device.EntryFunc();
      device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, null), cb);
      assertEquals(1, device.getKeyProvider().getPrivateKeys().size());
   }

   @Test
   void pkcs12ProviderExportsAndImportsAKey() throws Exception
   {
      PKCS12Provider provider = new PKCS12Provider(null, "secret");
      // The export password is separate from the provider's own "secret"; a wrong one on import
      // fails as PKIProviderException, not as a device exception.
      byte[] pfx = provider.exportKeyToPKCS12(keys.getPrivate(), new Buffer("export"));
      assertArrayEquals(keys.getPrivate().getEncoded(),
         provider.importKeyFromPKCS12(pfx, new Buffer("export")).getEncoded());
      assertThrows(PKIProviderException.class, () -> provider.importKeyFromPKCS12(pfx, new Buffer("wrong")));
   }

   @Test
   void pkcs12ProviderChainsTheKeyItIsGivenAmongKeysWithoutNames() throws Exception
   {
      PKCS12Provider provider = new PKCS12Provider(null, "secret");
      // Both keys are added without names, so the chain must be matched to its key by the key
      // itself; the test checks it is not simply attached to the first key added.
      provider.addPrivateKey(Identities.rsaKeys(1024).getPrivate());
      provider.addPrivateKey(keys.getPrivate());
      provider.addCertChainToKey(keys.getPrivate(), new CertificateChain(cert));
      assertArrayEquals(cert.getEncoded(), provider.getCertificateForKey(keys.getPrivate(), null).getEncoded());
   }

   @Test
   void dataProviderStoresNamedObjects() throws Exception
   {
      PKIDevice device = PKCS12Device.EntryFunc();
      device.initInstance(new PKIDeviceID(PKIDeviceGUIDs.PKCS12, null), callback("secret"));
      DataProvider data = device.getDataProvider();
      data.storeObject(DataProviderTypes.Anonymous, "note", new byte[] { 1, 2, 3 });
      assertTrue(data.objectExists(DataProviderTypes.Anonymous, "note"));
      // Object names are kept per type, so "note" stored as Anonymous is not found under
      // TrustPoint.
      assertFalse(data.objectExists(DataProviderTypes.TrustPoint, "note"));
      assertArrayEquals(new String[] { "note" }, data.findObjects(DataProviderTypes.Anonymous));
      data.updateObject(DataProviderTypes.Anonymous, "note", new byte[] { 4 });
      assertArrayEquals(new byte[] { 4 }, data.retrieveObject(DataProviderTypes.Anonymous, "note"));
      data.removeObject(DataProviderTypes.Anonymous, "note");
      assertFalse(data.objectExists(DataProviderTypes.Anonymous, "note"));
   }

   @Test
   void pseProviderKeepsKeysAndObjectsInItsPse() throws Exception
   {
      PSEProvider provider = new PSEProvider(null);
      // a key with no name and no chain is passed over
      PrivateKey unchained = Identities.rsaKeys(1024).getPrivate();
      provider.addPrivateKey(unchained);
      provider.addPrivateKey(keys.getPrivate(), "alice");
      provider.addCertChainToKey(keys.getPrivate(), new CertificateChain(cert));
      provider.storeObject(DataProviderTypes.Anonymous, "a", new byte[] { 1 });
      provider.storeObject(DataProviderTypes.Anonymous, "b", new byte[] { 2 });
      provider.storeObject(DataProviderTypes.TrustPoint, "root", cert.getEncoded());
      // A second store under an existing type and name throws, so updateObject is the way to
      // change a stored object.
      assertThrows(PKIProviderException.class, () -> provider.storeObject(DataProviderTypes.Anonymous, "a", new byte[0]));
      // assertSame shows the provider hands back the very key object it was given, not a copy.
      assertSame(keys.getPrivate(), provider.getPrivateKeyForCert(cert));
      assertNull(provider.getCertificateForKey(unchained, null));
      assertTrue(provider.getCertChains(unchained).isEmpty());
      ByteArray pse = new ByteArray();
      provider.getEncoded(pse, true, "secret");

      PSEProvider read = new PSEProvider(null);
      // A wrong password fails while the PSE is opened, as PKIDeviceException, before anything is
      // read.
      assertThrows(PKIDeviceException.class, () -> read.openFile(pse.getBytes(), "wrong"));
      read.openFile(pse.getBytes(), "secret");
      PrivateKey key = read.getPrivateKey("alice");
      // the key without a chain is stored first, and read back with an empty one
      assertNull(read.getCertificateForKey((PrivateKey) read.getPrivateKeys().elementAt(0), null));
      assertArrayEquals(keys.getPrivate().getEncoded(), key.getEncoded());
      // PSEProvider lists the certificates of the chains
      assertArrayEquals(cert.getEncoded(), ((JCRYPTO_X509Certificate) read.getCertChains(key).elementAt(0)).getEncoded());
      // Asking only for digitalSignature finds alice, because her chain's certificate carries that
      // bit.
      assertSame(key, read.getPrivateKey(new KeyUsage(new boolean[] { true }), null));
      // Names come back in the order they were stored, "a" then "b".
      assertArrayEquals(new String[] { "a", "b" }, read.findObjects(DataProviderTypes.Anonymous));
      assertArrayEquals(new byte[] { 2 }, read.retrieveObject(DataProviderTypes.Anonymous, "b"));
      assertArrayEquals(cert.getEncoded(), read.retrieveObject(DataProviderTypes.TrustPoint, "root"));
      read.removeObject(DataProviderTypes.Anonymous, "a");
      assertFalse(read.objectExists(DataProviderTypes.Anonymous, "a"));
      assertTrue(read.objectExists(DataProviderTypes.Anonymous, "b"));
   }

   @Test
   void keySelectionNeedsEveryUsageBitAndTheKey() throws Exception
   {
      // The signer's certificate has its own fresh key pair, whose private key is never added to
      // the provider.
      JCRYPTO_X509Certificate signer = Identities.selfSigned(Identities.rsaKeys(1024), "CN=Signer,C=IE", new KeyUsage(new boolean[] { true }));
      PKCS12Provider provider = new PKCS12Provider(null, "secret");
      provider.addPrivateKey(keys.getPrivate(), "alice");
      provider.addCertChainToKey(keys.getPrivate(), new CertificateChain(cert));
      KeyUsage sign = new KeyUsage(new boolean[] { true });
      KeyUsage encipher = new KeyUsage(new boolean[] { false, false, true });
      KeyUsage agree = new KeyUsage(new boolean[] { false, false, false, false, true });

      // the signer's key is not in the store
      Vector selected = PKIDeviceUtils.getSelectedCerts(new JCRYPTO_X509Certificate[] { cert, signer }, sign, provider);
      assertEquals(1, selected.size());
      assertSame(cert, ((KeyProviderCallback.CertKeyPair) selected.elementAt(0)).cert);
      assertEquals(1, PKIDeviceUtils.getSelectedCerts(new JCRYPTO_X509Certificate[] { cert }, encipher, provider).size());
      // cert lacks bit 4, keyAgreement, so nothing matches; getPrivateKey below returns null for
      // the same reason even with a callback to choose from.
      assertEquals(0, PKIDeviceUtils.getSelectedCerts(new JCRYPTO_X509Certificate[] { cert }, agree, provider).size());
      assertNotNull(provider.getPrivateKey(encipher, null));
      assertNull(provider.getPrivateKey(agree, new DefaultKeyProviderCallback()));
   }
}
