/*
 * Runs KeyperVault with a policy whose primary device class ID leads it to the PKCS#11 token that
 * the PKCS11Token extension provides, and once with a policy that selects a PKCS#12 file device.
 * Each vault is built from a parsed policy and a callback that answers the device's questions. On
 * the token the vault generates a self-signed identity, enrols it over HTTP through
 * PKIServicesClient, unwraps an RSA-wrapped DES3 key and generates session keys. The token is
 * shared, so keys and certificates from other tests are also present, and the searches pick out
 * their own by subject. Opening a vault replaces the provider's current session, so that session
 * is saved before each test and restored after it.
 */
package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jcryptoki.SoftHSM;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.pkidevice.PKIDevice;
import com.elvinex.jpkiplus.pkidevice.PKIDeviceException;
import com.elvinex.jpkiplus.pkiservices.PKIServicesClient;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.transporter.HTTPTransporter;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.pkcs11.provider.JCRYPTO_PKCS11;
import com.elvinex.pkcs11.provider.PKCS11Token;
import com.elvinex.pkcs11.provider.PKCS11_RSA_PrivateKeyHolder;
import com.elvinex.pkcs11.provider.dataprovider.SecretKeyProvider;
import com.elvinex.pkcs11.provider.keygen.profile.GenericProfile;
import com.elvinex.pkcs11.provider.session.pkcs11Session;
import enrolment.EnrolmentCA;
import enrolment.HTTPEnrolmentServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import static org.junit.jupiter.api.Assertions.*;

/** KeyperVault over a PKCS11Device on the SoftHSM token. */
@ExtendWith(PKCS11Token.class)
class KeyperVaultTest
{
	/**
	 * Asks for 1024-bit RSA keys with two usages and one signing algorithm, and names the primary
	 * device by class ID. The tests below show that this class ID selects the PKCS#11 device.
	 */
	static final String POLICY = "<PKIPolicy><KeyManagementRules><InitialCycle><PrivateKeySetup><KeyProperties>"
		+ "<RSAKeyValue><AllowedKeyBitLength>1024</AllowedKeyBitLength></RSAKeyValue>"
		+ "<KeyUsage>DigitalSignature</KeyUsage><KeyUsage>KeyEncipherment</KeyUsage>"
		+ "</KeyProperties></PrivateKeySetup></InitialCycle></KeyManagementRules>"
		+ "<GenericSecurityServiceUsageRules><GenericSecurityServiceUsageRule><SigningServiceUsageRule>"
		+ "<SigningAlgorithmOID>1.2.840.113549.1.1.5</SigningAlgorithmOID>"
		+ "</SigningServiceUsageRule></GenericSecurityServiceUsageRule></GenericSecurityServiceUsageRules>"
		+ "<PKIDeviceRules><PrimaryKeyDevice><ClassID>520A9231-8151-11d3-80F9-00C04FA7EB5F</ClassID>"
		+ "</PrimaryKeyDevice></PKIDeviceRules></PKIPolicy>";

	/** Answers the token's questions: the SoftHSM module, the PIN and a key label. */
	static class TokenCallback extends DefaultVaultCallback
	{
		private final String pin;

		TokenCallback(String pin)
		{
			this.pin = pin;
		}

		@Override
		public String getString(PKIDevice device, int index, String message, boolean defaultAnswer)
		{
			// Index 4 gets the module path and index 1 gets the PIN. Any other question gets the
			// label "vault key", and the message and default answer are ignored.
			return index == 4 ? SoftHSM.MODULE : index == 1 ? pin : "vault key";
		}
	}

	private JCRYPTO_PKCS11 provider;
	private pkcs11Session tokenSession;

	/** The provider's session as PKCS11Token set it up; the vault's device replaces it. */
	@BeforeEach
	void keepTheTokenSession() throws Exception
	{
		provider = PKCS11Token.provider();
		tokenSession = provider.getCurrentSession();
	}

	@AfterEach
	void restoreTheTokenSession()
	{
		provider.setCurrentSession(tokenSession);
	}

	/**
	 * Parses the policy anew on each call, so calling this twice in one test opens the device
	 * twice.
	 */
	static KeyperVault vault(String pin) throws Exception
	{
		return new KeyperVault(new PKIPolicy(new ByteArrayInputStream(POLICY.getBytes(StandardCharsets.UTF_8))),
			new TokenCallback(pin));
	}

	@Test
	void generatesTheIdentityOnTheTokenAndUnwrapsASessionKey() throws Exception
	{
		KeyperVault vault = vault(SoftHSM.USER_PIN);
		assertEquals("JCRYPTO_PKCS11", vault.primaryCryptoProvider().getName());
		// The identity is created on the shared token, so the key list read below also holds keys
		// left there by other tests.
		vault.generateIdentity(new GenericProfile(), new Name("CN=Keyper,O=Elvinex,C=IE"));

		KeyProvider kp = vault.primaryKeyProvider();
		JCRYPTO_X509Certificate cert = null;
		Vector keys = kp.getPrivateKeys();
		for (int i = 0; i < keys.size(); i++)
		{
			PrivateKey key = (PrivateKey) keys.elementAt(i);
			// getCertChains throws for a key that has no certificate, so such keys are skipped by
			// the catch, not by an empty vector.
			try
			{
				JCRYPTO_X509Certificate c = ((CertificateChain) kp.getCertChains(key).elementAt(0)).getCertificate();
				if (c.getSubjectDN().toString().contains("Keyper"))
					cert = c;
			}
			catch (Exception e)
			{
				// a key of another test, with no certificate
			}
		}
		assertNotNull(cert);
		assertTrue(cert.isSelfSigned());
		assertInstanceOf(PKCS11_RSA_PrivateKeyHolder.class, kp.getPrivateKeyForCert(cert));

		// A random 24-byte triple-DES key is encrypted in software (SunJCE) with the certificate's
		// public key, so only the token's private key can unwrap it.
		byte[] des3 = new byte[24];
		new SecureRandom().nextBytes(des3);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		byte[] wrapped = rsa.doFinal(des3);
		SecretKeyProvider secrets = ((JCRYPTO_PKCS11) vault.primaryCryptoProvider()).getCurrentSession().getSecretKeyProvider();
		secrets.refresh();
		// The list is re-read from the token so that this count matches what is stored before the
		// unwrap.
		int onToken = secrets.size();
		assertArrayEquals(des3, vault.unwrapKey(wrapped, OIDs.rsaEncryption, cert, OIDs.DES_EDE3_CBC).getEncoded());
		secrets.refresh();
		// By default the unwrapped key is returned and no extra secret key stays on the token, so
		// the count is unchanged.
		assertEquals(onToken, secrets.size());
		// With this property set to "false" the token copy is kept, leaving one more secret key.
		// Clearing it in finally gives later tests the default back.
		System.setProperty("KeyperVault.unwrapkey.deleteHWKey", "false");
		try
		{
			assertArrayEquals(des3, vault.unwrapKey(wrapped, OIDs.rsaEncryption, cert, OIDs.DES_EDE3_CBC).getEncoded());
		}
		finally
		{
			System.clearProperty("KeyperVault.unwrapkey.deleteHWKey");
		}
		secrets.refresh();
		assertEquals(onToken + 1, secrets.size());
	}

	@Test
	void sessionKeysNeedTheTokensKeyGenerationMechanism() throws Exception
	{
		KeyperVault vault = vault(SoftHSM.USER_PIN);
		// Size 192 with an empty OID gives a DES3 key. The second OID needs a key generation
		// mechanism that the token lacks, and the message names CKM_RC2_KEY_GEN. An unknown OID
		// also throws NoSuchAlgorithmException.
		assertEquals("DES3", vault.generateSessionKey(192, new ASN1ObjectIdentifier()).getAlgorithm());
		NoSuchAlgorithmException e = assertThrows(NoSuchAlgorithmException.class,
			() -> vault.generateSessionKey(128, new ASN1ObjectIdentifier("1.2.840.113549.3.2")));
		assertTrue(e.getMessage().contains("CKM_RC2_KEY_GEN"));
		assertThrows(NoSuchAlgorithmException.class, () -> vault.generateSessionKey(128, new ASN1ObjectIdentifier("1.2.3.4.99")));
	}

	@Test
	void enrolsTheTokensIdentityOverHttp() throws Exception
	{
		KeyperVault vault = vault(SoftHSM.USER_PIN);
		Name name = new Name("CN=Enrolled,O=Elvinex,C=IE");
		// The cast picks the byte[] overload of generateIdentity, and no profile data is passed.
		vault.generateIdentity((byte[]) null, name);
		EnrolmentCA ca = new EnrolmentCA("CN=Enrolment CA,C=IE");
		JCRYPTO_X509Certificate issued = null;
		try (HTTPEnrolmentServer http = new HTTPEnrolmentServer(ca))
		{
			HTTPTransporter transporter = new HTTPTransporter("127.0.0.1:" + http.getPort());
			PKIServicesClient client = new PKIServicesClient();
			// a request goes for each self-signed certificate on the token, those of other tests too
			for (Object reference : client.applyForCertificate(transporter, vault, name))
			{
				// Each retrieval stores its issued certificate on the token. Only the certificate
				// whose subject matches this test's name is kept for the checks below.
				JCRYPTO_X509Certificate cert = client.retrieveCertificate(transporter, vault, (byte[]) reference);
				if (name.equals(new Name(cert.getSubjectDN())))
					issued = cert;
			}
		}
		assertTrue(issued.verify(ca.getCertificate()));
		// A second vault reopens the device, so the check reads what the token stored, not state
		// held by the first vault. The key must now carry the issued chain alone.
		KeyProvider kp = vault(SoftHSM.USER_PIN).primaryKeyProvider();
		Vector chains = kp.getCertChains(kp.getPrivateKeyForCert(issued));
		assertEquals(1, chains.size());
		assertArrayEquals(issued.getEncoded(), ((CertificateChain) chains.elementAt(0)).getCertificate().getEncoded());
	}

	@Test
	void aDsaPolicyGivesADsaIdentityInSoftware(@TempDir File dir) throws Exception
	{
		// Asks for DSA with a 512-bit P and a DSA signing OID. The device is a file device whose
		// Name is a PKCS#12 path in the temporary directory.
		String policy = "<PKIPolicy><KeyManagementRules><InitialCycle><PrivateKeySetup><KeyProperties>"
			+ "<DSAKeyValue><PLength>512</PLength></DSAKeyValue><KeyUsage>DigitalSignature</KeyUsage>"
			+ "</KeyProperties></PrivateKeySetup></InitialCycle></KeyManagementRules>"
			+ "<GenericSecurityServiceUsageRules><GenericSecurityServiceUsageRule><SigningServiceUsageRule>"
			+ "<SigningAlgorithmOID>1.2.840.10040.4.3</SigningAlgorithmOID>"
			+ "</SigningServiceUsageRule></GenericSecurityServiceUsageRule></GenericSecurityServiceUsageRules>"
			+ "<PKIDeviceRules><PrimaryKeyDevice><ClassID>03728B94-AD96-11d3-810C-00C04FA7EB5F</ClassID>"
			+ "<Name>" + new File(dir, "dsa.p12") + "</Name></PrimaryKeyDevice></PKIDeviceRules></PKIPolicy>";
		// The callback is built with "vault-pass" as its PIN answer.
		KeyperVault vault = new KeyperVault(new PKIPolicy(new ByteArrayInputStream(policy.getBytes(StandardCharsets.UTF_8))),
			new TokenCallback("vault-pass"));
		// The primary provider is now the software one, so the key lives in the file and not on
		// the token.
		assertEquals("JCRYPTO", vault.primaryCryptoProvider().getName());
		vault.generateIdentity((AlgorithmParameterSpec) null, new Name("CN=DSA,C=IE"));

		KeyProvider kp = vault.primaryKeyProvider();
		// The file is new and holds only this identity, so the first key is the one just
		// generated.
		PrivateKey key = (PrivateKey) kp.getPrivateKeys().elementAt(0);
		assertEquals("DSA", key.getAlgorithm());
		JCRYPTO_X509Certificate cert = ((CertificateChain) kp.getCertChains(key).elementAt(0)).getCertificate();
		// The self-signed certificate carries the policy's signing OID.
		assertEquals("1.2.840.10040.4.3", cert.getSigAlgOID());
		assertTrue(cert.isSelfSigned());
	}

	@Test
	void aWrongPinIsRefused() throws Exception
	{
		// the login holds while any session of the application is open
		PKCS11Token.release();
		assertThrows(PKIDeviceException.class, () -> vault("wrong-pin"));
	}
}
