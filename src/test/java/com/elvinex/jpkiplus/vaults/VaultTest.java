package com.elvinex.jpkiplus.vaults;

import com.elvinex.jcrypto.asn1.ASN1Null;
import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;
import com.elvinex.jcrypto.mpa.mpa_num;
import com.elvinex.jcrypto.pkcs.AlgorithmIdentifier;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkidevice.KeyProvider;
import com.elvinex.jpkiplus.policies.PKIPolicy;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.utils.SubjectPublicKeyInfo;
import com.elvinex.jpkiplus.x509.utils.TBSCertificate;
import com.elvinex.jpkiplus.x509.utils.Validity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import static org.junit.jupiter.api.Assertions.*;

/** A Vault over a PKCS#12 device, set up by the sample policy. */
class VaultTest
{
	@TempDir
	File dir;

	/** The sample policy with its PKCS#12 file in the test's directory, edited by (from, to) pairs. */
	private PKIPolicy policy(String... edits) throws Exception
	{
		try (InputStream in = PKIPolicy.class.getResourceAsStream("SamplePolicy.xml"))
		{
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
				.replace("vault.p12", new File(dir, "vault.p12").getPath());
			for (int i = 0; i < edits.length; i += 2)
				xml = xml.replace(edits[i], edits[i + 1]);
			return new PKIPolicy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
	}

	private Vault vault(PKIPolicy policy) throws Exception
	{
		DefaultVaultCallback callback = new DefaultVaultCallback();
		callback.usepassword("vault-pass");
		return new Vault(policy, callback);
	}

	/** A certificate for the key, issued with the issuer's key and SHA1withRSA. */
	private static JCRYPTO_X509Certificate certificate(int serial, String issuer, String subject, PublicKey key,
		PrivateKey issuerKey)
		throws Exception
	{
		AlgorithmIdentifier sha1WithRSA = new AlgorithmIdentifier(OIDs.sha_1WithRSAEncryption, new ASN1Null());
		JCRYPTO_X509Certificate cert = new JCRYPTO_X509Certificate(new TBSCertificate(2, new mpa_num(new byte[]{(byte) serial}),
			sha1WithRSA, new Name(issuer), new Validity(1), new Name(subject), new SubjectPublicKeyInfo(key),
			null, null, null), sha1WithRSA);
		cert.sign(issuerKey);
		return cert;
	}

	@Test
	void generatesTheIdentityAndSwapsInTheIssuedChain() throws Exception
	{
		Vault vault = vault(policy());
		assertFalse(vault.hasIdentity());
		vault.generateIdentity((byte[]) null, new Name("CN=Vault,O=Elvinex,C=IE"));
		assertTrue(vault.hasIdentity());

		KeyProvider kp = vault(policy()).primaryKeyProvider();
		PrivateKey key = (PrivateKey) kp.getPrivateKeys().elementAt(0);
		JCRYPTO_X509Certificate cert = ((CertificateChain) kp.getCertChains(key).elementAt(0)).getCertificate();
		assertTrue(cert.isSelfSigned());
		assertEquals(3, cert.getVersion());
		assertEquals("1.2.840.113549.1.1.5", cert.getSigAlgOID());
		assertArrayEquals(new boolean[]{true, false, true, false, false, false, false, false, false}, cert.getKeyUsage());
		assertEquals(2048, ((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
		assertEquals("sha_1WithRSAEncryption", vault.getSignatureAlgorithm(cert));

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		kpg.initialize(1024);
		KeyPair ca = kpg.generateKeyPair();
		JCRYPTO_X509Certificate caCert = certificate(1, "CN=CA,C=IE", "CN=CA,C=IE", ca.getPublic(), ca.getPrivate());
		JCRYPTO_X509Certificate issued = certificate(2, "CN=CA,C=IE", "CN=Vault,O=Elvinex,C=IE", cert.getPublicKey(), ca.getPrivate());
		assertTrue(vault.verify(issued, caCert));
		assertFalse(vault.verify(issued, cert));
		CertificateChain chain = new CertificateChain(issued);
		chain.addCertificate(caCert);
		vault.updateSelfSignedCert(chain);
		kp = vault(policy()).primaryKeyProvider();
		CertificateChain stored = (CertificateChain) kp.getCertChains((PrivateKey) kp.getPrivateKeys().elementAt(0)).elementAt(0);
		assertArrayEquals(issued.getEncoded(), stored.getCertificate().getEncoded());
		assertEquals(2, stored.getCertificates().length);
	}

	@Test
	void unwrapsASessionKeyWrappedToTheVaultsCertificate() throws Exception
	{
		Vault vault = vault(policy("2048", "1024"));
		vault.generateIdentity((byte[]) null, new Name("CN=Vault,C=IE"));
		KeyProvider kp = vault.primaryKeyProvider();
		JCRYPTO_X509Certificate cert = ((CertificateChain) kp.getCertChains((PrivateKey) kp.getPrivateKeys().elementAt(0))
			.elementAt(0)).getCertificate();

		SecretKey des3 = vault.generateSessionKey(168, OIDs.DES_EDE3_CBC);
		assertEquals(24, des3.getEncoded().length);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		SecretKey unwrapped = vault.unwrapKey(rsa.doFinal(des3.getEncoded()), OIDs.rsaEncryption, cert, OIDs.DES_EDE3_CBC);
		assertArrayEquals(des3.getEncoded(), unwrapped.getEncoded());
		assertThrows(VaultException.class, () -> vault.unwrapKey(new byte[0], OIDs.rsaEncryption, cert, OIDs.DES_EDE3_CBC));
	}

	@Test
	void policyErrorsAreRefused() throws Exception
	{
		VaultException e = assertThrows(VaultException.class,
			() -> vault(policy("03728B94-AD96-11d3-810C-00C04FA7EB5F", "00000000-0000-0000-0000-000000000000")));
		assertEquals(VaultException.eNoDeviceForPKIDeviceID, e.getError());

		Vault vault = vault(policy("<InitialCycle>", "<InitialCycle><!--", "</InitialCycle>", "--></InitialCycle>"));
		assertThrows(VaultException.class, () -> vault.generateIdentity((byte[]) null, new Name("CN=Vault,C=IE")));
	}

	@Test
	void pushReturnsTheCallbackCurrentBefore() throws Exception
	{
		DefaultVaultCallback first = new DefaultVaultCallback();
		first.usepassword("vault-pass");
		Vault vault = new Vault(policy(), first);
		DefaultOCSPVaultCallback second = new DefaultOCSPVaultCallback();
		assertSame(first, vault.pushVaultCallback(second));
		assertSame(second, vault.getCurrentCallback());
		assertSame(second, vault.popVaultCallback());
		assertSame(first, vault.getCurrentCallback());
	}
}
