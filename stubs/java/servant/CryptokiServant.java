package servant;

import com.elvinex.jcryptoki.APIParameters;
import com.elvinex.jcryptoki.NativeCryptoki;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the JCryptoki Servant: the remote side of NativeCryptoki's client mode
 * (NativeCryptoki(ip, port, library[, user, pass, isCO])), which is not part of the sources.
 * <p>
 * It listens on 127.0.0.1. Per connection it answers the "CtorRemote" handshake by loading the
 * named PKCS#11 module through the JCryptoki native library (the reply holds the handle, or -1),
 * then reads each APIParameters, runs the native of the same name on it locally and writes it
 * back. This stand-in keeps no user accounts, so a handshake with credentials gets -1.
 * </p>
 */
public class CryptokiServant implements AutoCloseable
{
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	/**
	 * Starts listening on 127.0.0.1.
	 *
	 * @param port The port, or 0 for any free one.
	 */
	public CryptokiServant(int port) throws IOException
	{
		// The server type of NativeCryptoki: runs the native startup, calls nothing itself.
		new NativeCryptoki();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "CryptokiServant");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
		for (Socket s : clients)
			s.close();
	}

	private void accept()
	{
		try {
			while (true) {
				Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "CryptokiServant client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// the server socket was closed
		}
	}

	private void serve(Socket s)
	{
		try (Socket socket = s) {
			// The client opens its output stream first, then waits for ours.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				APIParameters api = (APIParameters) in.readObject();
				if ("CtorRemote".equals(api.getFunctionName()))
					handshake(api);
				else
					nativeOf(api.getFunctionName()).invoke(null, api);
				out.writeObject(api);
				out.flush();
				out.reset();
			}
		} catch (Exception e) {
			// The client went away (NativeCryptoki.Finalize closes its streams) or sent a call
			// that is no native of NativeCryptoki: the connection ends.
		}
	}

	/**
	 * The stack holds library, [user, pass, isCO,] withLogin. Without login the module is loaded
	 * as NativeCryptoki(library) loads it: kind 1 pushed on the library, then the native load,
	 * which leaves the handle (or -1) on top.
	 */
	private static void handshake(APIParameters api)
	{
		if (api.popBoolean())
			api.pushInteger(-1);
		else {
			api.pushInteger(1);
			NativeCryptoki.load(api);
		}
	}

	private static Method nativeOf(String name) throws NoSuchMethodException
	{
		Method m = NativeCryptoki.class.getMethod(name, APIParameters.class);
		if (!Modifier.isNative(m.getModifiers()) || !Modifier.isStatic(m.getModifiers()))
			throw new NoSuchMethodException(name);
		return m;
	}
}
