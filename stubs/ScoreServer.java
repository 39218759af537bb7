// Stand-in for the game's score server, scores.example, which can't be had here. It serves the
// level data in stubs/levels.txt at /Mobile/levels.txt and keeps each score posted to
// /scoresSubmit.php while it runs, answering with that score's rank among those it holds.
// Start it from the project's root: java stubs/ScoreServer.java <port>
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	private static final List<Integer> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		byte[] levels = Files.readAllBytes(Paths.get("stubs", "levels.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Mobile/levels.txt", exchange -> answer(exchange, levels));
		server.createContext("/scoresSubmit.php", ScoreServer::submit);
		server.start();
		System.out.println("score server stand-in on port " + port);
	}

	private static void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int score = Integer.parseInt(query.get("score"));
		int rank = 1;
		synchronized (scores) {
			for (int held : scores) {
				if (held > score) {
					rank++;
				}
			}
			scores.add(score);
			System.out.println("kept score=" + score + " name=" + query.get("name") + " level=" + query.get("level")
					+ " games=" + query.get("games"));
			answer(exchange, (query.get("name") + " ranks " + rank + " of " + scores.size()).getBytes(StandardCharsets.US_ASCII));
		}
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
