package enrolment;

import com.elvinex.jpkiplus.utils.netscape.SignedPublicKeyAndChallenge;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the certificate enrolment server that NetscapeRequest.sendRequest posts to
 * (<code>&lt;url&gt;WebRequest</code>), which is not part of the sources.
 * <p>
 * It listens on 127.0.0.1 and answers a POST to a path ending in <code>WebRequest</code>. The body
 * is the form as NetscapeRequest writes it: DataOutputStream.writeUTF's two-byte length, then
 * <code>name=value&amp;...</code>. The <code>pub_key</code> field is the Base64 SPKAC; its signature
 * is checked with the project's SignedPublicKeyAndChallenge. A request that verifies is kept (see
 * {@link #requests()}) and answered 200; any other request gets 400, another path 404.
 * </p>
 */
public class EnrolmentServer implements AutoCloseable
{
	private final HttpServer server;
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

	/** Starts the server on a free port of 127.0.0.1. */
	public EnrolmentServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL to hand to sendRequest, ending in a slash. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The forms of the requests accepted so far. */
	public List<Map<String, String>> requests()
	{
		return requests;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 404;
		if ("POST".equals(exchange.getRequestMethod())
				&& exchange.getRequestURI().getPath().endsWith("WebRequest"))
		{
			status = 400;
			try
			{
				Map<String, String> form = new HashMap<>();
				String body = new DataInputStream(exchange.getRequestBody()).readUTF();
				for (String pair : body.split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				byte[] spkac = Base64.getMimeDecoder().decode(form.get("pub_key"));
				if (new SignedPublicKeyAndChallenge(spkac).verify())
				{
					requests.add(form);
					status = 200;
				}
			}
			catch (Exception e)
			{
				// A form that cannot be read or an SPKAC that cannot be parsed is a bad request.
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
