// Stand-in for the game's score server, not the real one: keeps each player's last upload in
// memory and ranks the uploads for the game's lists. Run: java stubs/ScoreServer.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
  // Upload fields by player id (aid).
  private final Map<String, Map<String, String>> records = new LinkedHashMap<>();

  public static HttpServer start(int port) throws IOException {
    ScoreServer scores = new ScoreServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/flooooood/", scores::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("score server stand-in on 127.0.0.1:" + server.getAddress().getPort());
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String page = path.substring(path.lastIndexOf('/') + 1);
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
    }
    int status = 200;
    String body;
    if (page.equals("insert.php") && query.containsKey("aid")) {
      records.put(query.get("aid"), query);
      body = "OK\n";
    } else if (page.matches("list_(lc|ac|ft|at|ls)\\.php")) {
      body = list(page.substring(5, 7), query);
    } else {
      status = 404;
      body = "not found\n";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  // The best `sum` records of one kind, four lines each (position, name, score, rank index), then
  // the requester's position, or "-" when it has uploaded nothing. The spread ranks largest first,
  // the others smallest first.
  private String list(String kind, Map<String, String> query) {
    Comparator<Map<String, String>> order =
        Comparator.comparingLong(record -> Long.parseLong(record.get(kind)));
    if (kind.equals("ls")) {
      order = order.reversed();
    }
    List<Map<String, String>> ranked = new ArrayList<>(records.values());
    ranked.sort(order);
    int sum = Integer.parseInt(query.getOrDefault("sum", "100"));
    StringBuilder out = new StringBuilder();
    String own = "-";
    for (int i = 0; i < ranked.size(); i++) {
      Map<String, String> record = ranked.get(i);
      if (record.get("aid").equals(query.get("aid"))) {
        own = String.valueOf(i + 1);
      }
      if (i < sum) {
        out.append(i + 1).append('\n').append(record.get("name")).append('\n')
            .append(record.get(kind)).append('\n').append(record.get("ra")).append('\n');
      }
    }
    return out.append(own).append('\n').toString();
  }
}
