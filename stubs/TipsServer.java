/*
 * Stand-in for the tips server (https://www.devicetips.example/ftp/tips.json), which cannot be
 * had here. It serves the JSON list of a data file, unchanged, at /ftp/tips.json on this machine.
 * Each entry of the list: "testnumber" (-1 general, or a test 0..31), "test" (heading) and
 * "tip1".."tip10" (texts; "" for none). See tips.json beside it.
 *
 * Run (no compiling needed):  java stubs/TipsServer.java stubs/tips.json 8080
 * (port 0 picks a free port). It prints the list's URL on its first line, then serves until
 * stopped. Point the app at it with the system property -Dtips.url=<that URL>.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TipsServer {

	public static void main(String[] args) throws Exception {
		final byte[] body = Files.readAllBytes(Paths.get(args[0]));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ftp/tips.json", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/ftp/tips.json");
		System.out.flush();
	}
}
