// Stand-in for the app's backend server (a stub, not the real one): plain JDK HTTP server that the app
// reaches through the JVM's HTTP proxy setting. It dispatches on host and path, serves the media
// hosts (solid-colour PNGs, the sample video with Range support, the update APK) and keeps its state in
// memory, loaded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
	private final HttpServer http;
	// Daemon threads, so a test or start run that never calls stop() still ends.
	private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final Api api;
	private final File dir;

	private StubServer(int port) throws IOException {
		File seed = new File("stubs/server/seed.json").getAbsoluteFile();
		dir = seed.getParentFile();
		api = new Api(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread t = new Thread(http::start);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			System.out.println("[stub] server on 127.0.0.1:" + s.getPort());
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The live SMS or e-mail code of a phone or an e-mail address, null when none. */
	public String codeFor(String phoneOrEmail) {
		synchronized (api) {
			return api.liveCode(phoneOrEmail);
		}
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("[stub] run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	private void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host != null) {
				if (uri.getPort() > 0 && uri.getPort() != 80) host += ":" + uri.getPort();
			} else {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) host = "";
				if (host.endsWith(":80")) host = host.substring(0, host.length() - 3);
			}
			host = host.toLowerCase();
			String path = uri.getPath() == null ? "" : uri.getPath();
			if (host.equals("v.media.example") || host.equals("app.media.example")) {
				media(ex, path);
				return;
			}
			if ((host + path).equals("app-server.example:88/huixue/huixue.apk")) {
				String apk = api.setting("apk");
				File f = new File(dir, apk);
				if (apk.isEmpty() || !f.isFile()) send(ex, 404, "text/plain", new byte[0]);
				else file(ex, f, "application/vnd.android.package-archive");
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			form(uri.getRawQuery(), p);
			form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			String key = host + path;
			if (key.endsWith("/")) key = key.substring(0, key.length() - 1);
			String body;
			synchronized (api) {
				body = api.handle(key, p);
			}
			if (body == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", new byte[0]);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(body);
		}
	}

	private void media(HttpExchange ex, String path) throws IOException {
		String low = path.toLowerCase();
		if (low.matches(".*\\.(png|jpe?g|gif)")) {
			BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			int h = path.hashCode();
			Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.45f + ((h >>> 16) & 0xff) / 1020f, 0.75f);
			for (int y = 0; y < 180; y++)
				for (int x = 0; x < 320; x++)
					img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			send(ex, 200, "image/png", b.toByteArray());
		} else if (low.endsWith(".mp4")) {
			file(ex, new File(dir, api.setting("video")), "video/mp4");
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Sends a file, honouring a single "Range: bytes=a-b" header with 206. */
	private static void file(HttpExchange ex, File f, String type) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] all = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			send(ex, 200, type, all);
			return;
		}
		int n = all.length, a, b;
		if (m.group(1).isEmpty()) {
			a = Math.max(0, n - Integer.parseInt(m.group(2)));
			b = n - 1;
		} else {
			a = Integer.parseInt(m.group(1));
			b = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
		}
		if (a >= n || a > b) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + n);
		byte[] part = new byte[b - a + 1];
		System.arraycopy(all, a, part, 0, part.length);
		send(ex, 206, type, part);
	}
}
