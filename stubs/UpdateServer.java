/*
 * Stand-in for the app's update server, which cannot be had here: a small HTTP server that answers
 * every GET with the JSON that CheckForUpdates parses, {"versionCode": "...", "versionName": "..."},
 * for the version it is started with. The app finds it through update_url in
 * src/main/assets/url.properties (this machine, port 8765).
 *
 * Start: java stubs/UpdateServer.java VERSION_CODE VERSION_NAME [PORT]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8765;
		start(port, "{\"versionCode\": \"" + args[0] + "\", \"versionName\": \"" + args[1] + "\"}");
		System.out.println("Update server on http://127.0.0.1:" + port + "/ offering version " + args[0] + " (" + args[1] + ")");
	}

	/** Serves the body on 127.0.0.1 at the port until stopped. */
	public static HttpServer start(int port, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
