// Stand-in for the catalog's web server behind the app's http(s)://….example/json…/ addresses: answers from catalog.json, computed per request.
package com.zalvolio.schneider.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Listens on a free loopback port and points the JVM's http proxy at itself, so the app's fixed
 * addresses reach it unchanged. https goes through a CONNECT tunnel of its own to a TLS listener
 * whose certificate, made once with the JDK's keytool, the JVM is set to trust. The query and form
 * values of each request are kept in {@link #received}, with the scheme it came by.
 */
public class CatalogServer {

	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** While set, requests wait for it, so a test can look at the app mid-request. */
	public volatile CountDownLatch hold;
	/** Answers a test sets by modulo, sent as they are instead of the computed ones. */
	public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final Semaphore held = new Semaphore(0);
	private volatile boolean down;
	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode data;
	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private static SSLContext tls;

	private CatalogServer() throws Exception {
		data = mapper.readTree(CatalogServer.class.getResourceAsStream("/catalog.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this::handle);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public static CatalogServer start() throws Exception {
		CatalogServer catalog = new CatalogServer();
		catalog.server.start();
		catalog.secure.start();
		Thread accept = new Thread(catalog::tunnel);
		accept.setDaemon(true);
		accept.start();
		System.setProperty("java.awt.headless", "true");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(catalog.server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(catalog.tunnel.getLocalPort()));
		return catalog;
	}

	/** A key and certificate for the app's https hosts, trusted by this JVM from then on. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File store = new File("target/catalog-server.p12");
			if (!store.exists()) {
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "catalog", "-alias", "catalog",
						"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=app-server.example",
						"-ext", "SAN=dns:app-server.example,dns:www.app-server.example,dns:api.example").inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "catalog".toCharArray());
			}
			KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			km.init(keys, "catalog".toCharArray());
			TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tm.init(keys);
			tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		return tls;
	}

	/** Answers each CONNECT and joins the client to the TLS listener, byte for byte both ways. */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				InputStream in = client.getInputStream();
				// skips the CONNECT request up to its blank line
				int b;
				int length = 0;
				while ((b = in.read()) >= 0 && !(b == '\n' && length == 0)) {
					length = b == '\n' ? 0 : b == '\r' ? length : length + 1;
				}
				Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pipe(in, target.getOutputStream(), target);
				pipe(target.getInputStream(), client.getOutputStream(), client);
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void pipe(InputStream in, OutputStream out, Socket closed) {
		Thread copy = new Thread(() -> {
			try {
				in.transferTo(out);
			} catch (IOException e) {
				// the other side went away
			} finally {
				try {
					closed.close();
				} catch (IOException e) {
					// already closed
				}
			}
		});
		copy.setDaemon(true);
		copy.start();
	}

	/** Whether a request is waiting on {@link #hold}, within two seconds. */
	public boolean awaitHeld() throws InterruptedException {
		return held.tryAcquire(2, TimeUnit.SECONDS);
	}

	/** Held requests fail without an answer; the proxy setting stays, so the app finds the server down. */
	public void stop() {
		down = true;
		CountDownLatch gate = hold;
		if (gate != null) {
			gate.countDown();
		}
		server.stop(0);
		secure.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The first request received with this modulo, or null. */
	public Map<String, String> form(String modulo) {
		synchronized (received) {
			for (Map<String, String> form : received) {
				if (modulo.equals(form.get("modulo"))) {
					return form;
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		CountDownLatch gate = hold;
		if (gate != null) {
			held.release();
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (down) {
			exchange.close();
			return;
		}
		URI uri = exchange.getRequestURI();
		Map<String, String> query = parse(uri.getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		if (uri.getPath().endsWith(".png")) {
			reply(exchange, "image/png", image(uri.getPath()));
			return;
		}
		String modulo = query.getOrDefault("modulo", "");
		query.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
		received.add(query);
		if (answers.containsKey(modulo)) {
			reply(exchange, "application/json; charset=UTF-8", answers.get(modulo).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ObjectNode answer = mapper.createObjectNode();
		answer.put("success", true);
		switch (modulo) {
		case "capitulo":
		case "ciudades":
		case "canal":
			results(answer, query, data.get(modulo));
			break;
		case "categorias":
			results(answer, query, data.get("categorias").path(query.getOrDefault("idcapitulo", "")));
			break;
		case "referencia":
			results(answer, query, references(query));
			break;
		case "site_option":
			answer.set("resultados", data.get("site_option"));
			break;
		case "registro":
			// An address whose domain has no dot is refused.
			answer.put("success", query.getOrDefault("emai", "").matches("[^@]+@[^@]+\\.[^@]+"));
			answer.put("mensaje", "ok");
			break;
		case "contacto":
		case "garantias":
			answer.put("mensaje", "ok");
			break;
		default:
			answer.put("success", false);
		}
		reply(exchange, "application/json; charset=UTF-8", mapper.writeValueAsBytes(answer));
	}

	/** update is false when the request's date is not older than the data's date. */
	private void results(ObjectNode answer, Map<String, String> query, JsonNode list) {
		String date = data.get("date").asText();
		String since = query.get("date");
		answer.put("update", since == null || since.compareTo(date) < 0);
		answer.put("date", date);
		answer.set("resultados", list.isMissingNode() ? mapper.createArrayNode() : list);
	}

	/** By subcategory slug (categoria), or by tag matched in tags or title, case and accents ignored. */
	private ArrayNode references(Map<String, String> query) {
		ArrayNode found = mapper.createArrayNode();
		String slug = query.get("categoria");
		String subcategory = null;
		for (JsonNode categories : data.get("categorias")) {
			for (JsonNode category : categories) {
				for (JsonNode sub : category.path("subcategorias")) {
					if (sub.get("slug").asText().equals(slug)) {
						subcategory = sub.get("id").asText();
					}
				}
			}
		}
		String tag = query.containsKey("tag") ? plain(query.get("tag")) : null;
		for (JsonNode reference : data.get("referencia")) {
			boolean match = reference.get("id_subcategoria").asText().equals(subcategory);
			if (tag != null && !tag.isEmpty()) {
				match = plain(reference.get("titulo").asText()).contains(tag);
				for (JsonNode t : reference.path("tags")) {
					match |= plain(t.get("name").asText()).contains(tag);
				}
			}
			if (match) {
				found.add(reference);
			}
		}
		return found;
	}

	private static String plain(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	/** The opaque colour of the image served at this path. */
	public static int colour(String path) {
		return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
	}

	/** A 64x64 PNG of one colour taken from the path. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = colour(path);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
