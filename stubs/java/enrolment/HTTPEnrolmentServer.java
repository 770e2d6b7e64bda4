package enrolment;

import com.elvinex.jcrypto.utils.Utils;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HTTP enrolment server (the VPNRequest servlet that HTTPTransporter talks
 * to), which is not part of the sources.
 * <p>
 * It listens on 127.0.0.1 (JDK HttpServer). A POST to <code>/VPNRequest</code> carries the
 * form <code>urlbase, storebase, certcode, altname, format</code> as HTTPTransporter writes it
 * (DataOutputStream.writeUTF, so a 2-byte length comes first). The PEM PKCS #10 in certcode is
 * verified and issued by the {@link EnrolmentCA}; the result is stored under the storebase's
 * file name (the part after its last comma) as a certs-only PKCS #7 for format
 * <code>pkcs7</code>, or as the certificate in <code>der</code> or <code>pem</code>.
 * <code>/VPNRequest?filename=NAME</code>, and any other path <code>/NAME</code>, GET or POST,
 * return the stored file NAME (404 if there is none). A bad request gets 400.
 * </p>
 */
public class HTTPEnrolmentServer implements AutoCloseable
{
	private final EnrolmentCA ca;
	private final HttpServer server;
	private final Map<String, byte[]> store = new ConcurrentHashMap<>();

	public HTTPEnrolmentServer(EnrolmentCA ca) throws IOException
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

	public void close()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String name;
			if (path.endsWith("/VPNRequest"))
			{
				if (body.length > 0)
				{
					String form = new DataInputStream(new ByteArrayInputStream(body)).readUTF();
					reply(exchange, 200, Utils.toBytes("stored " + enrol(fields(form))));
					return;
				}
				name = fields(exchange.getRequestURI().getRawQuery()).get("filename");
			}
			else
				name = path.substring(path.lastIndexOf('/') + 1);
			byte[] file = (name == null) ? null : store.get(name);
			if (file == null)
				reply(exchange, 404, Utils.toBytes("no such file: " + name));
			else
				reply(exchange, 200, file);
		}
		catch (Exception e)
		{
			reply(exchange, 400, Utils.toBytes(String.valueOf(e.getMessage())));
		}
	}

	/** Issues the request in the form and stores the result; returns the name stored under. */
	private String enrol(Map<String, String> form) throws Exception
	{
		JCRYPTO_X509CertRequest request = new JCRYPTO_X509CertRequest();
		request.fromPEM(Utils.toBytes(form.get("certcode")));
		CertificateChain chain = ca.issue(request);
		byte[] file;
		String format = form.get("format");
		if ("pkcs7".equals(format))
			file = CertificateChain.getP7C(chain);
		else if ("der".equals(format))
			file = chain.getCertificate().toDER();
		else if ("pem".equals(format))
			file = chain.getCertificate().toPEM();
		else
			throw new Exception("unknown format " + format);
		String storebase = form.get("storebase");
		String name = storebase.substring(storebase.lastIndexOf(',') + 1);
		store.put(name, file);
		return name;
	}

	private static Map<String, String> fields(String form)
	{
		Map<String, String> fields = new HashMap<>();
		if (form != null)
			for (String field : form.split("&"))
			{
				int at = field.indexOf('=');
				if (at > 0)
					fields.put(URLDecoder.decode(field.substring(0, at)), URLDecoder.decode(field.substring(at + 1)));
			}
		return fields;
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
