/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on loopback
 * (JDK com.sun.net.httpserver) that keeps accounts, sessions, synced data (todos, pomos, deleted
 * todos, the todo order, goals and other preferences), the running pomo, coupons, invitation
 * codes, unpaid Pro orders and help-desk tickets in memory, and answers from them. It never
 * makes an account Pro: only a test's own call (setPro, or a coupon added by addCoupon) may.
 */
package com.dorleto.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
  private static final Gson GSON = new Gson();
  private static HttpServer server;
  private static long clock;
  private static final Map<String, Account> accounts = new LinkedHashMap<>();
  private static final Map<String, Session> sessions = new HashMap<>();
  private static final Map<String, Account> jwts = new HashMap<>();
  private static final Map<String, Account> helpDeskTokens = new HashMap<>();
  private static final Map<String, String> connectTokens = new HashMap<>();
  private static final Map<String, Integer> coupons = new HashMap<>();
  private static final List<JsonObject> tickets = new ArrayList<>();
  private static final Map<String, JsonObject> orders = new HashMap<>();
  private static JsonObject latestVersion;

  static class Account {
    String id, username, email, password, name, registerTime, proExpires, google, invitation;
    final List<String> coupons = new ArrayList<>();
    final Map<String, Map<String, Stored>> data = new HashMap<>();
    JsonObject pomoStatus;
  }

  static class Session {
    final String id = UUID.randomUUID().toString();
    Account account;
    boolean expired;
  }

  /** A synced object with the server time it was stored. */
  static class Stored {
    JsonElement value;
    long at;
  }

  /** Starts the server on a free loopback port (once) and returns its base address. */
  public static synchronized String start() throws IOException {
    if (server == null) {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", StubServer::handle);
      server.start();
    }
    return getUrl();
  }

  public static String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** A test's call: the account of this email is Pro until expiry (ISO time), or not (null). */
  public static synchronized void setPro(String email, String expiry) {
    find(email).proExpires = expiry;
  }

  /** A test's call: a coupon that adds the given days of Pro once per account. */
  public static synchronized void addCoupon(String code, int days) {
    coupons.put(code, days);
  }

  /** Ends every session of the account of this login, as an expiry on the server does. */
  public static synchronized void expireSessions(String login) {
    Account account = find(login);
    for (Session session : sessions.values()) {
      session.expired |= session.account == account;
    }
  }

  /** Publishes a build that the update check then offers. */
  public static synchronized void publishVersion(String version, int build, String log, String url,
                                                 boolean force) {
    latestVersion = new JsonObject();
    latestVersion.addProperty("version", version);
    latestVersion.addProperty("build", build);
    latestVersion.addProperty("log", log);
    latestVersion.addProperty("url", url);
    latestVersion.addProperty("force", force);
  }

  public static synchronized List<JsonObject> getTickets() {
    return new ArrayList<>(tickets);
  }

  private static Account find(String login) {
    for (Account account : accounts.values()) {
      if (login != null && (login.equalsIgnoreCase(account.email) || login.equals(account.username))) {
        return account;
      }
    }
    return null;
  }

  /** Server time in milliseconds, strictly increasing so that each store is ordered. */
  private static long now() {
    clock = Math.max(clock + 1, System.currentTimeMillis());
    return clock;
  }

  private static String iso(long millis) {
    return Instant.ofEpochMilli(millis).toString();
  }

  private static long parseTime(String text) {
    if (text == null || text.isEmpty()) {
      return 0;
    }
    try {
      return OffsetDateTime.parse(text).toInstant().toEpochMilli();
    } catch (Exception e) {
      try {
        return LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault())
            .toInstant().toEpochMilli();
      } catch (Exception e2) {
        try {
          return Long.parseLong(text);
        } catch (Exception e3) {
          return 0;
        }
      }
    }
  }

  static class Reply extends RuntimeException {
    final int code;
    final Object body;

    Reply(int code, Object body) {
      this.code = code;
      this.body = body;
    }
  }

  private static Reply refused(String path, String type, String message) {
    JsonObject error = new JsonObject();
    error.addProperty("path", path);
    error.addProperty("type", type);
    error.addProperty("message", message);
    JsonArray errors = new JsonArray();
    errors.add(error);
    JsonObject body = new JsonObject();
    body.addProperty("description", message);
    body.add("errors", errors);
    return new Reply(422, body);
  }

  private static Reply failure(int code, String description) {
    JsonObject body = new JsonObject();
    body.addProperty("description", description);
    return new Reply(code, body);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    Object body;
    try {
      synchronized (StubServer.class) {
        body = answer(exchange);
      }
    } catch (Reply reply) {
      code = reply.code;
      body = reply.body;
    } catch (Exception e) {
      code = 500;
      body = failure(500, String.valueOf(e)).body;
    }
    byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Object answer(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
    byte[] raw = read(exchange.getRequestBody());
    String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
    Map<String, List<String>> form = contentType.startsWith("application/x-www-form-urlencoded")
        ? parseForm(new String(raw, StandardCharsets.UTF_8)) : new HashMap<>();
    String route = method + " " + path;
    if (route.equals("GET v1/ping")) {
      return "pong";
    } else if (route.equals("POST v1/accounts")) {
      return register(field(form, "username"), field(form, "password"), field(form, "email"));
    } else if (route.equals("POST v1/tokens")) {
      return loginReply(checkLogin(field(form, "login"), field(form, "password")));
    } else if (route.equals("POST v1/password_resets")) {
      // Checks only that the email belongs to an account; no reset mail or reset token is made.
      Account account = find(field(form, "email"));
      if (account == null || account.email == null) {
        throw refused("email", "invalid", "No account has this email");
      }
      return new JsonObject();
    } else if (route.equals("GET v1/oauth/google")) {
      return "google";
    } else if (route.equals("POST v1/oauth/google")) {
      return googleOauth(field(form, "id_token"));
    } else if (route.equals("POST v1/oauth/google/connect")) {
      return connectGoogle(field(form, "connect_token"), field(form, "login"),
          field(form, "password"));
    } else if (route.equals("POST v1/helpdesk/token")) {
      Account account = jwts.get(field(form, "jwt"));
      if (account == null) {
        throw failure(401, "Invalid session");
      }
      String token = UUID.randomUUID().toString();
      helpDeskTokens.put(token, account);
      JsonObject reply = new JsonObject();
      reply.addProperty("token", token);
      return reply;
    } else if (route.equals("POST v1/helpdesk/attachments")) {
      return storeAttachments(contentType, raw);
    } else if (route.equals("POST v1/helpdesk/tickets")) {
      return createTicket(form);
    } else if (method.equals("GET") && orders.containsKey(path.replaceFirst("^v1/orders/", ""))) {
      return orders.get(path.replaceFirst("^v1/orders/", ""));
    } else if (route.equals("GET v1/versions/latest")) {
      if (latestVersion == null) {
        throw failure(404, "No version published");
      }
      return latestVersion;
    }
    Session session = session(exchange);
    Account account = session.account;
    JsonObject json = raw.length > 0 && contentType.startsWith("application/json")
        ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject()
        : new JsonObject();
    if (route.equals("GET v1/account")) {
      return keepAlive(account);
    } else if (route.equals("POST v1/sync/fast") || route.equals("POST v1/sync")) {
      return sync(account, json);
    } else if (route.equals("GET v1/invitation")) {
      if (account.invitation == null) {
        account.invitation = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()), 36)
            .substring(0, 8).toUpperCase();
      }
      JsonObject reply = new JsonObject();
      reply.addProperty("code", account.invitation);
      return reply;
    } else if (route.equals("POST v1/orders")) {
      return createOrder(account, form);
    } else if (route.equals("POST v1/free_trial")) {
      throw failure(422, "No free trial is offered");
    } else if (method.equals("POST") && path.matches("v1/coupons/[^/]+/redeem")) {
      return redeem(account, path.split("/")[2]);
    } else if (route.equals("GET v1/pomo_status")) {
      if (account.pomoStatus != null) {
        return account.pomoStatus;
      }
      JsonObject idle = new JsonObject();
      idle.addProperty("status", "idle");
      return idle;
    } else if (route.equals("PUT v1/pomo_status")) {
      json.addProperty("account_id", account.id);
      json.addProperty("token_id", session.id);
      account.pomoStatus = json;
      return json;
    }
    throw failure(404, "Not found: " + route);
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static Map<String, List<String>> parseForm(String text) throws IOException {
    Map<String, List<String>> form = new HashMap<>();
    for (String pair : text.split("&")) {
      if (!pair.isEmpty()) {
        String[] kv = pair.split("=", 2);
        form.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
            .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      }
    }
    return form;
  }

  private static String field(Map<String, List<String>> form, String name) {
    List<String> values = form.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  private static Session session(HttpExchange exchange) {
    String header = exchange.getRequestHeaders().getFirst("Authorization");
    Session session = header == null ? null : sessions.get(header.replaceFirst("^Bearer ", ""));
    if (session == null || session.expired) {
      throw failure(401, "Session expired");
    }
    return session;
  }

  private static Object register(String username, String password, String email) {
    if (username == null || username.isEmpty()) {
      throw refused("username", "missing", null);
    } else if (!username.matches("\\w+")) {
      throw refused("username", "invalid", null);
    } else if (find(username) != null) {
      throw refused("username", "already_exist", null);
    } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      throw refused("email", "invalid", null);
    } else if (find(email) != null) {
      throw refused("email", "already_exist", null);
    } else if (password == null || password.length() < 6) {
      throw refused("password", "invalid", "The password needs at least 6 characters");
    }
    return loginReply(newAccount(username, email, password));
  }

  private static Account newAccount(String username, String email, String password) {
    Account account = new Account();
    account.id = UUID.randomUUID().toString();
    account.username = username;
    account.name = username;
    account.email = email;
    account.password = password;
    account.registerTime = iso(now());
    accounts.put(account.id, account);
    return account;
  }

  private static Account checkLogin(String login, String password) {
    Account account = find(login);
    if (account == null) {
      throw refused("login", "not_found", "No account has this email or username");
    } else if (!account.password.equals(password)) {
      throw refused("password", "invalid", null);
    }
    return account;
  }

  private static JsonObject loginReply(Account account) {
    Session session = new Session();
    session.account = account;
    String token = UUID.randomUUID().toString();
    sessions.put(token, session);
    JsonObject reply = new JsonObject();
    reply.addProperty("token", token);
    reply.addProperty("type", account.google != null ? "google" : "normal");
    reply.addProperty("created_at", iso(now()));
    reply.add("account", accountJson(account));
    return reply;
  }

  private static JsonObject accountJson(Account account) {
    JsonObject json = new JsonObject();
    json.addProperty("id", account.id);
    json.addProperty("username", account.username);
    json.addProperty("name", account.name);
    json.addProperty("register_time", account.registerTime);
    return json;
  }

  private static JsonObject keepAlive(Account account) {
    JsonObject reply = accountJson(account);
    reply.addProperty("email", account.email);
    reply.addProperty("pro_expires_time", account.proExpires);
    String jwt = UUID.randomUUID().toString();
    jwts.put(jwt, account);
    reply.addProperty("jwt", jwt);
    return reply;
  }

  private static JsonObject redeem(Account account, String code) {
    Integer days = coupons.get(code);
    if (days == null || account.coupons.contains(code)) {
      throw refused("code", "invalid", "This coupon is not valid");
    }
    account.coupons.add(code);
    long from = Math.max(now(), parseTime(account.proExpires));
    account.proExpires = iso(from + days * 86400000L);
    JsonObject reply = new JsonObject();
    reply.addProperty("code", code);
    reply.addProperty("days", days);
    return reply;
  }

  private static JsonObject googleOauth(String idToken) {
    if (idToken == null || idToken.isEmpty()) {
      throw refused("id_token", "missing", "Google sign-in gave no token");
    }
    // The token itself is the Google identity: Google sign-in here never yields a JWT to decode.
    for (Account account : accounts.values()) {
      if (idToken.equals(account.google)) {
        JsonObject reply = loginReply(account);
        reply.addProperty("existed_google_account", true);
        return reply;
      }
    }
    String connectToken = UUID.randomUUID().toString();
    connectTokens.put(connectToken, idToken);
    JsonObject reply = new JsonObject();
    reply.addProperty("existed_google_account", false);
    reply.addProperty("connect_token", connectToken);
    return reply;
  }

  private static JsonObject connectGoogle(String connectToken, String login, String password) {
    String idToken = connectTokens.get(connectToken);
    if (idToken == null) {
      throw refused("connect_token", "invalid", "The Google sign-in has expired");
    }
    Account account;
    if (login == null) {
      String username = "google";
      for (int i = 2; find(username) != null; i++) {
        username = "google" + i;
      }
      account = newAccount(username, null, UUID.randomUUID().toString());
    } else {
      account = checkLogin(login, password);
    }
    account.google = idToken;
    connectTokens.remove(connectToken);
    return loginReply(account);
  }

  private static JsonElement updatedAt(JsonElement value) {
    return value != null && value.isJsonObject() ? value.getAsJsonObject().get("updated_at") : null;
  }

  private static long updatedMillis(JsonElement value) {
    JsonElement at = updatedAt(value);
    return at == null || at.isJsonNull() ? 0 : parseTime(at.getAsString());
  }

  /** Stores the objects sent unless the stored ones are newer, and returns the objects stored
   * since the client's last sync by other requests. */
  private static JsonObject sync(Account account, JsonObject request) {
    long now = now();
    long lastSync = request.has("last_sync") && !request.get("last_sync").isJsonNull()
        ? parseTime(request.get("last_sync").getAsString()) : 0;
    JsonObject objects = request.has("objects") && request.get("objects").isJsonObject()
        ? request.getAsJsonObject("objects") : new JsonObject();
    Map<String, Boolean> sent = new HashMap<>();
    store(account, "todos", objects.get("todos"), now, sent);
    store(account, "todos", objects.get("deleted_todos"), now, sent);
    store(account, "pomos", objects.get("pomos"), now, sent);
    store(account, "preferences", objects.get("preferences"), now, sent);
    if (objects.has("todo_order") && objects.get("todo_order").isJsonObject()) {
      JsonObject single = new JsonObject();
      single.add("order", objects.get("todo_order"));
      store(account, "todo_order", single, now, sent);
    }
    JsonObject changes = new JsonObject();
    for (String kind : new String[]{"todos", "pomos", "preferences", "todo_order"}) {
      JsonObject map = new JsonObject();
      for (Map.Entry<String, Stored> entry : account.data.getOrDefault(kind, new HashMap<>())
          .entrySet()) {
        if (entry.getValue().at > lastSync && !sent.containsKey(kind + "/" + entry.getKey())) {
          map.add(entry.getKey(), entry.getValue().value);
        }
      }
      if (kind.equals("todo_order")) {
        if (map.has("order")) {
          changes.add(kind, map.get("order"));
        }
      } else {
        changes.add(kind, map);
      }
    }
    JsonObject reply = new JsonObject();
    reply.add("objects", changes);
    reply.addProperty("last_sync", iso(now));
    return reply;
  }

  private static void store(Account account, String kind, JsonElement sent, long now,
                            Map<String, Boolean> keys) {
    if (sent == null || !sent.isJsonObject()) {
      return;
    }
    Map<String, Stored> stored = account.data.computeIfAbsent(kind, k -> new HashMap<>());
    for (Map.Entry<String, JsonElement> entry : sent.getAsJsonObject().entrySet()) {
      Stored old = stored.get(entry.getKey());
      if (old == null || updatedMillis(entry.getValue()) >= updatedMillis(old.value)) {
        Stored value = new Stored();
        value.value = entry.getValue();
        value.at = now;
        stored.put(entry.getKey(), value);
        keys.put(kind + "/" + entry.getKey(), true);
      }
    }
  }

  private static JsonObject storeAttachments(String contentType, byte[] raw) {
    String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    String text = new String(raw, StandardCharsets.ISO_8859_1);
    JsonArray stored = new JsonArray();
    for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
      int headerEnd = part.indexOf("\r\n\r\n");
      if (headerEnd < 0 || !part.contains("filename=")) {
        continue;
      }
      // Each file part gets a fresh id, but its bytes are dropped, so nothing uploaded here can be
      // fetched again.
      String id = UUID.randomUUID().toString();
      JsonObject attachment = new JsonObject();
      attachment.addProperty("id", id);
      stored.add(attachment);
    }
    JsonObject reply = new JsonObject();
    reply.add("attachments", stored);
    return reply;
  }

  /** An order of Pro, unpaid: nothing here takes the payment, so it stays unpaid. */
  private static JsonObject createOrder(Account account, Map<String, List<String>> form) {
    String provider = field(form, "provider");
    if (provider == null || !provider.matches("alipay|weixin|paypal")) {
      throw refused("provider", "invalid", "This payment provider is not offered");
    }
    String id = UUID.randomUUID().toString();
    JsonObject order = new JsonObject();
    order.addProperty("id", id);
    order.addProperty("account_id", account.id);
    order.addProperty("provider", provider);
    for (String key : new String[]{"months", "price", "edu"}) {
      order.addProperty(key, field(form, key));
    }
    order.addProperty("status", "unpaid");
    order.addProperty("url", getUrl() + "v1/orders/" + id);
    if (provider.equals("weixin")) {
      JsonObject info = new JsonObject();
      info.addProperty("prepayid", id);
      info.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
      info.addProperty("timestamp", Long.toString(now() / 1000));
      JsonObject pay = new JsonObject();
      pay.add("payment_info", info);
      order.add("pay", pay);
    }
    orders.put(id, order);
    return order;
  }

  private static JsonObject createTicket(Map<String, List<String>> form) {
    if (helpDeskTokens.get(field(form, "token")) == null) {
      throw failure(401, "Invalid help desk token");
    } else if (field(form, "title") == null || field(form, "content") == null) {
      throw refused("title", "missing", "A ticket needs a title and a content");
    }
    JsonObject ticket = new JsonObject();
    ticket.addProperty("id", Integer.toString(tickets.size() + 1));
    for (Map.Entry<String, List<String>> entry : form.entrySet()) {
      ticket.add(entry.getKey().replace("[]", ""), GSON.toJsonTree(entry.getKey().endsWith("[]")
          ? entry.getValue() : entry.getValue().get(0)));
    }
    tickets.add(ticket);
    return ticket;
  }
}
