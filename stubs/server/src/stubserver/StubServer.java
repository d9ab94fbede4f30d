package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend (both hosts of APIProtocol) on 127.0.0.1:8080: it keeps its own
 * store, seeded from stubs/server/seed.json, and answers in the shape of the app's response beans.
 */
public class StubServer {

  /** One request: query and form fields together, the logged-in user (null on public paths). */
  public static class Call {
    public final Map<String, String> params = new HashMap<>();
    public Store.User user;
    public String path;
    /** Ids of the files uploaded with this request (multipart parts with a filename), in order. */
    public final List<String> files = new ArrayList<>();
  }

  /** An answer sent as it is (a file's bytes), not wrapped in status/data. */
  public static class Raw {
    final String type;
    final byte[] bytes;

    public Raw(String type, byte[] bytes) {
      this.type = type;
      this.bytes = bytes;
    }
  }

  /** Thrown by a handler to answer with a non-zero status and a message. */
  public static class Failure extends RuntimeException {
    final int status;

    public Failure(int status, String text) {
      super(text);
      this.status = status;
    }
  }

  private static final Gson GSON = new Gson();
  private final Map<String, Function<Call, Object>> routes = new LinkedHashMap<>();
  private final Set<String> publicPaths = new HashSet<>();
  final KeyPair keyPair;
  public final Store store;
  private HttpServer http;
  /** The MQTT broker of the chat (ChatRoutes), at the same address on its own port. */
  public final Broker broker = new Broker();

  public StubServer(Path seed) throws Exception {
    store = Store.load(seed);
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    keyPair = generator.generateKeyPair();
    open("/pub/sylla/mapi/pubkey", call -> publicKeyPem());
    open("/pub/sylla/mapi/login/login", this::login);
    route("/pub/sylla/muser/info", call -> PatientRoutes.info(store, call));
    route("/pub/sylla/mzb/android/cid", call -> call.user.cid = call.params.get("cid"));
    // Uploaded files by id; image loaders and downloads send no login headers.
    open("/pub/sylla/mapi/img", call -> file(call.params.get("id")));
    open("/pub/sylla/mfm/file/", call -> file(call.path.substring("/pub/sylla/mfm/file/".length())));
    PayRoutes.register(this);
    AccountRoutes.register(this);
    ProfileRoutes.register(this);
    DocRoutes.register(this);
    KnowledgeRoutes.register(this);
    WzdRoutes.register(this);
    RegistrationRoutes.register(this);
    PatientRoutes.register(this);
    CaseRoutes.register(this);
    ChatRoutes.register(this);
    SettingsRoutes.register(this);
    BaseInfoRoutes.register(this);
    InviteRoutes.register(this);
    TizhiRoutes.register(this);
    ToutongRoutes.register(this);
    YfRoutes.register(this);
    SfRoutes.register(this);
    FollowUpRoutes.register(this);
    DoctorRoutes.register(this);
    DocServiceRoutes.register(this);
    TeamRoutes.register(this);
    FeatureRoutes.register(this);
    PlanRoutes.register(this);
    EssaysRoutes.register(this);
    TopicRoutes.register(this);
    ConsultChatRoutes.register(this);
  }

  /** A path anyone may call. */
  void open(String path, Function<Call, Object> handler) {
    routes.put(path, handler);
    publicPaths.add(path);
  }

  /** A path that needs the uid/ts/token headers of a logged-in user. */
  void route(String path, Function<Call, Object> handler) {
    routes.put(path, handler);
  }

  public void start(InetAddress address, int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(address, port), 0);
    http.createContext("/", this::handle);
    http.start();
    broker.start(address, Broker.PORT);
  }

  public void stop() {
    if (http != null) {
      http.stop(0);
    }
    broker.stop();
  }

  private String publicKeyPem() {
    String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
        .encodeToString(keyPair.getPublic().getEncoded());
    return "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----\n";
  }

  /** The app sends RSA(server key, {"pwd","sn"}) in Base64 as pwd; sn is its device id. */
  private Object login(Call call) {
    JsonObject secret;
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
      byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(call.params.get("pwd")));
      secret = GSON.fromJson(new String(plain, StandardCharsets.UTF_8), JsonObject.class);
    } catch (Exception e) {
      throw new Failure(1, "密码解析失败");
    }
    Store.User user = store.byMobile(call.params.get("mobile"));
    if (user == null || !user.pwd.equals(secret.get("pwd").getAsString())) {
      throw new Failure(1, "手机号或密码错误");
    }
    user.token = UUID.randomUUID().toString();
    user.deviceId = secret.get("sn").getAsString();
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("token", user.token);
    data.put("uuid", user.uuid);
    return data;
  }

  /** The user whose header token is MD5("uuid:deviceId:token:ts"), as HttpExecutor makes it. */
  private Store.User authenticate(HttpExchange exchange) {
    String uid = exchange.getRequestHeaders().getFirst("uid");
    String ts = exchange.getRequestHeaders().getFirst("ts");
    String token = exchange.getRequestHeaders().getFirst("token");
    Store.User user = store.byUuid(uid);
    if (user == null || user.token == null || ts == null
        || !md5(uid + ":" + user.deviceId + ":" + user.token + ":" + ts).equals(token)) {
      throw new Failure(401, "登录已失效，请重新登录");
    }
    return user;
  }

  static String md5(String text) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, Object> answer = new LinkedHashMap<>();
    try {
      Call call = new Call();
      call.path = exchange.getRequestURI().getPath();
      String key = call.path.startsWith("/pub/sylla/mfm/file/") ? "/pub/sylla/mfm/file/" : call.path;
      Function<Call, Object> handler = routes.get(key);
      if (handler == null) {
        throw new Failure(404, "接口不存在: " + call.path);
      }
      parseForm(exchange.getRequestURI().getRawQuery(), call.params);
      byte[] body = readAll(exchange.getRequestBody());
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
        parseForm(new String(body, StandardCharsets.UTF_8), call.params);
      } else if (type.startsWith("multipart/form-data")) {
        parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
      }
      if (!publicPaths.contains(key)) {
        call.user = authenticate(exchange);
      }
      Object data;
      synchronized (store) {
        data = handler.apply(call);
      }
      if (data instanceof Raw) {
        send(exchange, ((Raw) data).type, ((Raw) data).bytes);
        return;
      }
      answer.put("status", 0);
      answer.put("statusText", "成功");
      answer.put("data", data);
    } catch (Failure f) {
      answer.put("status", f.status);
      answer.put("statusText", f.getMessage());
    } catch (RuntimeException e) {
      answer.put("status", 500);
      answer.put("statusText", "服务器错误: " + e);
    }
    answer.put("ts", System.currentTimeMillis());
    send(exchange, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }

  private Raw file(String id) {
    Store.StoredFile file = id == null ? null : store.files.get(id);
    if (file == null) {
      throw new Failure(404, "文件不存在");
    }
    return new Raw(file.type, file.bytes);
  }

  /** Text parts become params; each part with a filename is kept in the store as a new file. */
  private void parseMultipart(byte[] body, String boundary, Call call) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String delimiter = "--" + boundary;
    int at = text.indexOf(delimiter);
    while (at >= 0) {
      int start = at + delimiter.length();
      if (text.startsWith("--", start)) {
        break;
      }
      int headersEnd = text.indexOf("\r\n\r\n", start);
      int next = text.indexOf("\r\n" + delimiter, headersEnd);
      if (headersEnd < 0 || next < 0) {
        break;
      }
      String headers = new String(text.substring(start, headersEnd).getBytes(StandardCharsets.ISO_8859_1),
          StandardCharsets.UTF_8);
      byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
      String name = headerValue(headers, "name=\"");
      String filename = headerValue(headers, "filename=\"");
      if (filename != null) {
        int typeAt = headers.toLowerCase().indexOf("content-type:");
        String type = typeAt < 0 ? "application/octet-stream" : headers.substring(typeAt + 13).trim().split("\r\n")[0];
        call.files.add(store.saveFile(filename, type, content));
      } else if (name != null) {
        call.params.put(name, new String(content, StandardCharsets.UTF_8));
      }
      at = next + 2;
    }
  }

  private static String headerValue(String headers, String key) {
    int i = headers.indexOf(key);
    return i < 0 ? null : headers.substring(i + key.length(), headers.indexOf('"', i + key.length()));
  }

  private static void parseForm(String raw, Map<String, String> into) {
    if (raw == null || raw.isEmpty()) {
      return;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  /** Runs the server until the process ends: java ... stubserver.StubServer [seed.json]. */
  public static void main(String[] args) throws Exception {
    StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json"));
    server.start(InetAddress.getLoopbackAddress(), 8080);
    System.out.println("stand-in server on 127.0.0.1:8080, MQTT broker on port " + Broker.PORT);
  }
}
