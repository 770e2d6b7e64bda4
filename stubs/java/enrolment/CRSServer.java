package enrolment;

import com.elvinex.jcrypto.asn1.ASN1Integer;
import com.elvinex.jcrypto.asn1.ASN1Object;
import com.elvinex.jcrypto.asn1.ASN1OctetString;
import com.elvinex.jcrypto.asn1.ASN1Sequence;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.pkcs.Attributes;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.pkcs7.SignerInfo;
import com.elvinex.jpkiplus.pkcs7.content.Data;
import com.elvinex.jpkiplus.pkcs7.content.SignedData;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the CRS (Certificate Request Syntax) CA/RA server that CRSTransporter posts to,
 * which is not part of the sources.
 * <p>
 * It listens on 127.0.0.1 (JDK HttpServer) and takes a POST of a DER PKCS #7 SignedData whose
 * Data is a PKCSReq (SEQUENCE { PKCS #10 request, regInfo OCTET STRING OPTIONAL }) and whose
 * authenticated attributes carry messageType 19, transId and senderNonce. It verifies the
 * signature and the request. The RA's decision is set with {@link #setStatus}: 0 granted (the
 * {@link EnrolmentCA} issues the certificate), 1 pending, 2 rejected. A message that does not
 * verify is rejected with failInfo 1 (badMessageCheck), a rejection by the RA has failInfo 2
 * (badRequest).
 * </p>
 * <p>
 * The reply is a SignedData signed by the CA, with the attributes messageType 3 (CertRep),
 * pkiStatus, transId, recipientNonce (the request's senderNonce) and failInfo when rejected.
 * When granted its Data is a CertRep, SEQUENCE { certs-only ContentInfo, regInfo OCTET STRING }
 * (the request's regInfo, or empty); otherwise the Data is empty.
 * </p>
 */
public class CRSServer implements AutoCloseable
{
	private final EnrolmentCA ca;
	private final HttpServer server;
	private volatile int status = 0;

	public CRSServer(EnrolmentCA ca) throws IOException
	{
		this.ca = ca;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Sets the RA's answer to the requests that follow: 0 granted, 1 pending, 2 rejected. */
	public void setStatus(int status)
	{
		this.status = status;
	}

	public void close()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer;
		try
		{
			answer = answer(new SignedData(body));
		}
		catch (Exception e)
		{
			byte[] text = String.valueOf(e.getMessage()).getBytes();
			exchange.sendResponseHeaders(400, text.length);
			exchange.getResponseBody().write(text);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	private byte[] answer(SignedData request) throws Exception
	{
		Attributes in = request.getSignerInfo().getAuthenticatedAttributes();
		int pkiStatus = status;
		int failInfo = 2;
		byte[] certRep = new byte[0];
		boolean valid = request.verify()
				&& ((ASN1Integer) in.parseAttribute(OIDs.id_messageType)).getIntValue() == 19;
		ASN1Sequence pkcsReq = valid ? (ASN1Sequence) DERCoder.decode(((Data) request.getContent()).getData()) : null;
		JCRYPTO_X509CertRequest certRequest = valid ? new JCRYPTO_X509CertRequest(pkcsReq.getComponent(0)) : null;
		if (!valid || !certRequest.verify())
		{
			pkiStatus = 2;
			failInfo = 1;
		}
		else if (pkiStatus == 0)
		{
			ASN1Sequence rep = new ASN1Sequence();
			rep.addComponent(DERCoder.decode(CertificateChain.getP7C(ca.issue(certRequest))));
			rep.addComponent(pkcsReq.getNumberOfComponents() > 1 ? pkcsReq.getComponent(1) : new ASN1OctetString(new byte[0]));
			certRep = DERCoder.encode(rep);
		}

		Attributes out = new Attributes();
		out.addAttribute(OIDs.id_messageType, new ASN1Integer(3));
		out.addAttribute(OIDs.id_pkiStatus, new ASN1Integer(pkiStatus));
		ASN1Object transId = in.parseAttribute(OIDs.id_transId);
		if (transId != null)
			out.addAttribute(OIDs.id_transId, transId);
		ASN1Object nonce = in.parseAttribute(OIDs.id_senderNonce);
		if (nonce != null)
			out.addAttribute(OIDs.id_recipientNonce, nonce);
		if (pkiStatus == 2)
			out.addAttribute(OIDs.id_failInfo, new ASN1Integer(failInfo));

		SignedData reply = new SignedData();
		reply.setContent(new Data(certRep));
		reply.setCertificates(new CertificateChain(ca.getCertificate()));
		SignerInfo signer = new SignerInfo(ca.getCertificate());
		signer.addAuthenticatedAttribute(out);
		reply.setSignerInfo(signer);
		reply.sign(ca.getPrivateKey());
		return DERCoder.encode(reply);
	}
}
