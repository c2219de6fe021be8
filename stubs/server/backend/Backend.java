package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's own server, which can't be had here: a JDK HTTP server on a free loopback port that
 * keeps its data in memory. The app reaches it through the JVM's proxy settings (http.proxyHost/Port, and
 * https through a CONNECT tunnel to an HTTPS server whose certificate only this run trusts), so no host name
 * in the app changes and no request leaves the machine.
 * <p>
 * Each part adds the actions its jobs call in its own class backend.PARTActions, with a static install()
 * that calls {@link #on}. An action is keyed by the last segment of the path and the action parameter,
 * e.g. "system.php?action=get_init", or, for a path without action, by the whole path, e.g. "/app/user/center".
 */
public final class Backend {
	/** One request as the app sent it: query and form fields in params, uploaded files in files. */
	public static final class Request {
		public String method, host, path, action;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new LinkedHashMap<>();
		/** The raw body, the request's headers (names in lower case), and the status and headers of the answer. */
		public byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public int status = 200;
		public final Map<String, String> answerHeaders = new LinkedHashMap<>();

		public String get(String name) {
			return params.get(name);
		}
	}

	/** Answers a request: a String is sent as JSON, a byte[] as a file. */
	public interface Action {
		Object handle(Request request) throws Exception;
	}

	private static final String[] PARTS = {"Frame", "Start", "Data", "Views", "Outside", "Account", "Work", "Approve",
			"Contacts", "Teams", "Chat", "Attendance", "Web", "Media"};
	private static final Map<String, Action> actions = new ConcurrentHashMap<>();
	/** Data the parts share: who is signed in, users, groups ... keyed as the parts agree. */
	public static final Map<String, Object> state = new ConcurrentHashMap<>();
	private static int port;
	private static SSLContext ssl;

	private Backend() {
	}

	public static void on(String key, Action action) {
		actions.put(key, action);
	}

	/** Starts the server once, installs every part's actions and points the JVM's proxies at it. */
	public static synchronized int start() throws Exception {
		if (port == 0) {
			listen();
		}
		// set on every call: the sandbox of each test starts with the platform's defaults again
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		return port;
	}

	private static void listen() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", Backend::serve);
		http.setExecutor(Executors.newCachedThreadPool()); // an answer that waits (a callback to this server) holds up no other
		http.start();
		ssl = sslContext();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", Backend::serve);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		int tunnel = startTunnel(https.getAddress().getPort());
		for (String part : PARTS) {
			try {
				Class.forName("backend." + part + "Actions").getMethod("install").invoke(null);
			} catch (ClassNotFoundException e) {
				// that part has no actions yet
			}
		}
		port = http.getAddress().getPort();
		System.setProperty("http.proxyHost", lo.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", lo.getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(tunnel));
		System.setProperty("http.nonProxyHosts", "");
	}

	private static void serve(HttpExchange ex) throws IOException {
		byte[] body;
		int code = 200;
		String type = "application/json;charset=utf-8";
		try {
			Request r = parse(ex);
			String key = r.path.substring(r.path.lastIndexOf('/') + 1) + (r.action == null ? "" : "?action=" + r.action);
			Action a = find(r);
			if (a == null) {
				System.err.println("backend: no action for " + key + " (" + r.host + r.path + ")");
				code = 404;
				body = ("{\"success\":false,\"msg\":\"no action " + key + "\"}").getBytes(StandardCharsets.UTF_8);
			} else {
				Object out = a.handle(r);
				code = r.status;
				r.answerHeaders.forEach((k, v) -> header(ex, k, v));
				String said = out instanceof byte[] ? ((byte[]) out).length + " bytes" : String.valueOf(out);
				System.err.println("backend: " + key + " -> " + (said.length() > 100 ? said.substring(0, 100) + "..." : said));
				if (out instanceof byte[]) {
					body = (byte[]) out;
					type = "application/octet-stream";
				} else {
					body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (!ex.getResponseHeaders().containsKey("Content-Type")) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod()); // a HEAD is told the length its GET would send, as file hosts do
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The action for a request: one that answers its whole host (a storage host), else by action, else by path. */
	static Action find(Request r) {
		String key = r.path.substring(r.path.lastIndexOf('/') + 1) + (r.action == null ? "" : "?action=" + r.action);
		Action a = r.host == null ? null : actions.get(r.host);
		if (a == null) {
			a = actions.get(key);
		}
		return a != null ? a : actions.get(r.path);
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] in = readAll(ex.getRequestBody());
		r.body = in;
		ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.contains("multipart/form-data")) {
			multipart(in, ct.substring(ct.indexOf("boundary=") + 9).trim(), r);
		} else if (in.length > 0 && (ct == null || ct.contains("form-urlencoded") || ct.startsWith("text/"))) {
			form(new String(in, StandardCharsets.UTF_8), r.params);
		}
		r.action = r.params.get("action");
		return r;
	}

	private static void form(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] in, String boundary, Request r) {
		String all = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = attr(headers, "name");
			if (name == null) {
				continue;
			}
			String file = attr(headers, "filename");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (file != null) {
				r.files.put(name, bytes);
				r.fileNames.put(name, file);
			} else {
				r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A key pair made by the JDK's keytool for this run alone; the run's HTTPS clients trust it and nothing else does. */
	private static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("backend").toFile();
		File jks = new File(dir, "backend.jks");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=backend.stand-in", "-validity", "2", "-storetype", "JKS", "-keystore", jks.getPath(),
				"-storepass", "stand-in", "-keypass", "stand-in").redirectErrorStream(true).start();
		readAll(p.getInputStream());
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		// the run's default trust (OkHttp's clients, such as the storage SDK's, take it) is this certificate alone
		System.setProperty("javax.net.ssl.trustStore", jks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(jks)) {
			ks.load(in, "stand-in".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stand-in".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// the JDK's TLS reads its curves once, from the first provider then: now, under the same providers as this context,
		// not later in a test that has put the sandbox's Conscrypt first (whose curves it can't read: no HTTPS answer after)
		ctx.createSSLEngine();
		return ctx;
	}

	/**
	 * Sets an answer's header. Names starting "x-oss-" keep their lower case, as the storage service sends them (its SDK
	 * reads some of them case-sensitively), past the JDK server's capitalizing of header names.
	 */
	@SuppressWarnings("unchecked")
	private static void header(HttpExchange ex, String name, String value) {
		try {
			if (name.startsWith("x-oss-")) {
				java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
				((Map<String, java.util.List<String>>) u.getObject(ex.getResponseHeaders(),
						u.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"))))
						.put(name, new java.util.ArrayList<>(java.util.Collections.singletonList(value)));
				return;
			}
		} catch (ReflectiveOperationException e) {
			// the JDK's own spelling then
		}
		ex.getResponseHeaders().set(name, value);
	}

	/** Answers CONNECT for any host by piping the bytes to the local HTTPS server. */
	private static int startTunnel(int httpsPort) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> tunnel(client, httpsPort)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "backend-tunnel");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	private static void tunnel(Socket client, int httpsPort) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
			InputStream in = c.getInputStream();
			int last = 0;
			for (int b, seen = 0; (b = in.read()) >= 0; ) {
				last = (last << 8) | b;
				if (++seen >= 4 && last == 0x0d0a0d0a) {
					break;
				}
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			c.getOutputStream().flush();
			Thread up = new Thread(() -> pipe(in, s));
			up.start();
			pipe(s.getInputStream(), c);
			up.join();
		} catch (Exception e) {
			// connection closed
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// connection closed
		}
	}

	/** Builds a JSON object from alternating names and values (values may be JSONObject, JSONArray, Map or List). */
	public static String json(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return new org.json.JSONObject(m).toString();
	}
}
