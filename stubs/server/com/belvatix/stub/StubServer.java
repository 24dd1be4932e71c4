// Stands in for the app's server (the hosts SERVER_HOST_PORT_PROJECT, _1 and _2), which is not rebuilt: a small
// in-memory replacement on 127.0.0.1 that answers the paths of /work/shared/API.md (ClientApi) and serves the files
// named in its replies. One port serves all three hosts.
package com.belvatix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvatix.help.util.BelvatixConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer http;
	private final ClientApi api;

	private StubServer(HttpServer http, ClientApi api) {
		this.http = http;
		this.api = api;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. The catalogue comes from system property stub.data. */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		ClientApi api = new ClientApi(System.getProperty("stub.data", "stubs/server/data/catalogue.json"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer server = new StubServer(http, api);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Points the app's three server hosts at this server, and the JVM's HTTP proxy too, so that the outside image hosts
	 * that the code names with no port (the shop logos' logos.example and shop-images.example) reach it by path with no
	 * name lookup and no port 80. The JDK's default http.nonProxyHosts keeps 127.0.0.1 direct.
	 */
	public void pointApp() {
		BelvatixConstant.SERVER_HOST_PORT_PROJECT = baseUrl();
		BelvatixConstant.SERVER_HOST_PORT_PROJECT_1 = baseUrl();
		BelvatixConstant.SERVER_HOST_PORT_PROJECT_2 = baseUrl();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	/** The code the SMS stand-in last "sent" to this phone, or null. */
	public String smsCode(String phone) {
		return api.smsCode(phone);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
		StubServer server = start(port);
		System.out.println("StubServer port " + server.http.getAddress().getPort() + " (" + server.baseUrl() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> form = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[][] file = new byte[1][];
			String[] fileName = new String[1];
			if (type != null && type.startsWith("multipart/"))
				parseMultipart(body, type, form, file, fileName);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), form);

			if (path.equals("/client/get_img.htm")) {
				String ph = strip(form.getOrDefault("ph", ""));
				byte[] bytes = api.uploads.get(ph);
				send(ex, 200, contentType(ph, bytes != null), bytes != null ? bytes : png(ph));
			} else if (path.startsWith("/client/")) {
				JSONObject reply = api.answer(path, form, file[0], fileName[0], ex.getRequestHeaders().getFirst("Host"));
				if (reply == null)
					send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				serveFile(ex, strip(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded file, a page or the apk named in the catalogue, or a generated PNG for any other image path. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] bytes = api.uploads.get(path);
		if (bytes != null) {
			send(ex, 200, contentType(path, true), bytes);
		} else if ((bytes = api.page(path)) != null) {
			send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html;charset=UTF-8", bytes);
		} else if (path.matches("(?i).*\\.(jpe?g|png|gif|bmp)$")) {
			send(ex, 200, "image/png", png(path));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String strip(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private static String contentType(String path, boolean uploaded) {
		if (!uploaded || path.toLowerCase().endsWith(".png"))
			return "image/png";
		return path.toLowerCase().endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** A small solid PNG whose colour follows the path, so that each image of the catalogue looks different. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, path.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String encoded, Map<String, String> form) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Fields go to form (UTF-8); the first part that carries a file name gives the file. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> form, byte[][] file, String[] fileName) {
		Matcher b = BOUNDARY.matcher(type);
		if (!b.find())
			return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			Matcher f = FILENAME.matcher(headers);
			Matcher n = NAME.matcher(headers);
			if (f.find()) {
				if (file[0] == null) {
					file[0] = bytes;
					fileName[0] = f.group(1);
				}
			} else if (n.find()) {
				form.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
