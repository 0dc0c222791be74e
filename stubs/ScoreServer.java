// Stand-in for AcmeGames' score server (www.acmegames.example/backend), JDK only.
// scoresubmission.asp (GET or POST) records name, score, country and series, keeping each name's best;
// scorelist.asp answers the list, best first, a line each: name TAB score TAB country.
// Run: java stubs/ScoreServer.java [port]; the game reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
  private final Map<String, String[]> best = new LinkedHashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    ScoreServer scores = new ScoreServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/backend/scoresubmission.asp", scores::submit);
    server.createContext("/backend/scorelist.asp", scores::list);
    server.start();
    System.out.println("score server on 127.0.0.1:" + port);
  }

  private static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> params = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
      }
    }
    return params;
  }

  private synchronized void submit(HttpExchange exchange) throws IOException {
    exchange.getRequestBody().readAllBytes();
    Map<String, String> params = query(exchange);
    String name = params.get("name");
    int score = Integer.parseInt(params.get("score"));
    String[] old = best.get(name);
    if (old == null || Integer.parseInt(old[1]) < score) {
      best.put(name, new String[] {name, String.valueOf(score), params.get("country"), params.get("series")});
    }
    System.out.println("submitted " + name + " " + score + " " + params.get("country") + " " + params.get("series"));
    answer(exchange, "OK\n");
  }

  private synchronized void list(HttpExchange exchange) throws IOException {
    List<String[]> rows = new ArrayList<>(best.values());
    rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
    StringBuilder text = new StringBuilder();
    for (String[] row : rows) {
      text.append(row[0]).append('\t').append(row[1]).append('\t').append(row[2]).append('\n');
    }
    answer(exchange, text.toString());
  }

  private static void answer(HttpExchange exchange, String text) throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
