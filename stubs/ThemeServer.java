/*
 * Stand-in for the theme server that ServerSync talks to, for trying and testing Teacher on this
 * machine: the JDK's HttpServer on 127.0.0.1, keeping each theme as the text the MIDlet uploads,
 * one file a theme in the folder given at start.
 * Start: java stubs/ThemeServer.java PORT FOLDER  (stubs/Teacher.jad points the MIDlet at port 8765)
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class ThemeServer {
	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] answer = ("VER:1.0|" + answer(folder, new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("Theme server on 127.0.0.1:" + args[0] + ", themes in " + folder);
	}

	// The form body as ServerSync sends it: pairs split by & and =, the values not URL-encoded
	static String answer(File folder, String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String action = form.get("action");
		String name = form.get("themename");
		if ("listthemes".equals(action)) {
			StringBuilder list = new StringBuilder();
			String[] files = folder.list();
			Arrays.sort(files);
			for (String file : files) {
				String[] lines = text(new File(folder, file)).split("\n");
				int count = 0;
				for (int i = 1; i < lines.length; i++) if (lines[i].trim().length() > 0) count++;
				list.append(list.length() > 0 ? "|" : "").append("T:").append(URLDecoder.decode(file, "UTF-8")).append(':').append(count);
			}
			return list.toString();
		}
		if ("gettheme".equals(action) || "themeexists".equals(action)) {
			File file = new File(folder, URLEncoder.encode(name, "UTF-8"));
			if ("themeexists".equals(action)) return file.isFile() ? "THEME_EXISTS:" + name : "THEME_NOT_EXISTS";
			return file.isFile() ? "D|" + text(file) : "M:No theme " + name + " on the server";
		}
		if ("puttheme".equals(action) && form.containsKey("themedata")) {
			// The theme's header line starts with its name
			String data = form.get("themedata");
			name = data.substring(0, data.indexOf(':') < 0 ? 0 : data.indexOf(':'));
			if (name.length() == 0) return "M:The theme has no name";
			Files.write(new File(folder, URLEncoder.encode(name, "UTF-8")).toPath(), data.getBytes(StandardCharsets.UTF_8));
			return "SAVEDAS:" + name;
		}
		return "M:Unknown action " + action;
	}

	static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
