/*
 * Stand-in for the launcher server (https://launcher.example), the sign-in
 * service that LoginActivity talks to, which can't be had here. It is an HTTPS
 * server on 127.0.0.1:443 with the key pair the build makes (javax.net.ssl.keyStore);
 * stubs/launcher/hosts points launcher.example at it. It answers:
 *   POST /Api/Launcher/Login  checks Username and Password against stubs/launcher/accounts
 *                             and sets a session cookie, or answers success false with a message;
 *   POST /api/web/token       for a live session, a new random play token and the game endpoint
 *                             of the one game server it serves; 401 without a session.
 */
package launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class LauncherServer {

  private final String _gameServer;
  private final String _gameEndpoint;
  private final Set<String> _sessions = ConcurrentHashMap.newKeySet();
  private final HttpsServer _server;

  /** The last play token handed out. */
  public volatile String lastToken;

  /** Starts serving the given game server, whose players are sent to gameEndpoint. */
  public LauncherServer(String gameServer, String gameEndpoint) throws Exception {
    _gameServer = gameServer;
    _gameEndpoint = gameEndpoint;
    _server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
    _server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    _server.createContext("/Api/Launcher/Login", this::login);
    _server.createContext("/api/web/token", this::token);
    _server.start();
  }

  public void stop() {
    _server.stop(0);
  }

  private void login(HttpExchange exchange) throws IOException {
    JSONObject body = readJson(exchange);
    Properties accounts = new Properties();
    try (FileReader reader = new FileReader("stubs/launcher/accounts", StandardCharsets.UTF_8)) {
      accounts.load(reader);
    }
    String password = accounts.getProperty(body.optString("Username"));
    if (password == null || !password.equals(body.optString("Password"))) {
      reply(exchange, 200, Map.of("success", false, "message", "Unknown username or password."));
      return;
    }
    String session = UUID.randomUUID().toString();
    _sessions.add(session);
    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
    reply(exchange, 200, Map.of("success", true));
  }

  private void token(HttpExchange exchange) throws IOException {
    JSONObject body = readJson(exchange);
    String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
    if (!_sessions.contains(cookie.replaceFirst(".*session=([^;]*).*", "$1"))) {
      reply(exchange, 401, Map.of("success", false, "error", "Not logged in."));
    } else if (!_gameServer.equals(body.optString("GameServer"))) {
      reply(exchange, 200, Map.of("success", false, "error", "No game server " + body.optString("GameServer") + "."));
    } else {
      lastToken = UUID.randomUUID().toString();
      reply(exchange, 200, Map.of("success", true, "token", lastToken, "gameEndpoint", _gameEndpoint));
    }
  }

  private static JSONObject readJson(HttpExchange exchange) throws IOException {
    try {
      return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private static void reply(HttpExchange exchange, int code, Map<String, ?> body) throws IOException {
    byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
