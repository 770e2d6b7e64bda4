package enrolment;

import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Certificate;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertificateGenerator;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509Extensions;
import com.elvinex.jpkiplus.x509.Name;
import com.elvinex.jpkiplus.x509.extensions.BasicConstraints;
import com.elvinex.jpkiplus.x509.utils.Validity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

/**
 * Stand-in for the certification authority behind the enrolment servers (the HTTP
 * VPNRequest server, the CRS CA/RA and the CA that answers by e-mail), which are not part of
 * the sources.
 * <p>
 * It holds an RSA key and a self-signed CA certificate made with the project's X.509 classes,
 * and issues a certificate for a PKCS #10 request whose signature verifies: the request's
 * subject, public key and extensions, signed by the CA.
 * </p>
 */
public class EnrolmentCA
{
	private final KeyPair keys;
	private final JCRYPTO_X509Certificate certificate;

	public EnrolmentCA(String name) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest(new Name(name), keys.getPublic());
		request.sign(keys.getPrivate());
		JCRYPTO_X509Extensions extensions = new JCRYPTO_X509Extensions();
		extensions.addExtension(new BasicConstraints(true));
		certificate = new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), request.getName())
				.sign(request, new Validity(1), extensions);
	}

	public JCRYPTO_X509Certificate getCertificate()
	{
		return certificate;
	}

	PrivateKey getPrivateKey()
	{
		return keys.getPrivate();
	}

	/**
	 * Issues a certificate for the request.
	 *
	 * @return The chain of the new certificate and the CA certificate.
	 * @exception Exception The request's signature does not verify.
	 */
	public CertificateChain issue(JCRYPTO_X509CertRequest request) throws Exception
	{
		if (!request.verify())
			throw new Exception("the request's signature does not verify");
		CertificateChain chain = new CertificateChain(
				new JCRYPTO_X509CertificateGenerator(keys.getPrivate(), certificate).sign(request, new Validity(1)));
		chain.addCertificate(certificate);
		return chain;
	}
}
