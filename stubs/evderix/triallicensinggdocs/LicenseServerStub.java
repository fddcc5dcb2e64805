package evderix.triallicensinggdocs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the trial licence server that LicenseChecker posts its form to (/add). It runs on
 * the loopback and always refuses: every POST to /add is answered with {"valid":false}, no expiry
 * and no error message. Point LicenseChecker at it with
 * System.setProperty("evderix.licenseserver", LicenseServerStub.start()).
 */
public final class LicenseServerStub {

	private static String baseUrl;

	private LicenseServerStub() { }

	/**
	 * Starts the stand-in once on 127.0.0.1 at a free port and returns its base address,
	 * for example http://127.0.0.1:40123.
	 */
	public static synchronized String start() throws IOException {
		if (baseUrl == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/add", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					exchange.getRequestBody().readAllBytes();
					boolean post = "POST".equals(exchange.getRequestMethod());
					byte[] body = (post ? "{\"valid\":false}" : "").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json");
					exchange.sendResponseHeaders(post ? 200 : 405, body.length > 0 ? body.length : -1);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return baseUrl;
	}
}
