package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chat over MQTT (IMService2, PrivateMessageChatUI, MessageFragment): the settings the app connects
 * with, chats ("mqttchats": sid, members) and their messages ("mqttmessages": the message as sent,
 * who has received it). Clients publish to the server's topics; the server keeps each message and
 * passes it on to the members' own topics (1:1) or the group's topic.
 */
public final class ChatRoutes {

  static final String GROUP_ID = "GID_visit";
  static final String SYS_TOPIC = "visit/sys";
  static final String REC_P_TOPIC = "visit/rec/p";
  static final String REC_G_TOPIC = "visit/rec/g";
  static final String REC_S_TOPIC = "visit/rec/s";
  static final String ROOT_TOPIC = "visit/n";
  private static final Gson GSON = new Gson();

  private ChatRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.broker.authenticator = (clientId, username, password) -> {
      synchronized (store) {
        Store.User user = username == null ? null : store.byUuid(username.substring(username.indexOf('-') + 1));
        return user != null && password != null && clientId.equals(GROUP_ID + "@@@" + user.uuid)
            && sign(GROUP_ID, secret(server, user.uuid)).equals(new String(password, StandardCharsets.UTF_8));
      }
    };
    server.broker.handler = new AbstractInterceptHandler() {
      @Override
      public String getID() {
        return "chat";
      }

      @Override
      public void onPublish(InterceptPublishMessage message) {
        String text = message.getPayload().toString(StandardCharsets.UTF_8);
        try {
          synchronized (store) {
            received(server, message.getTopicName(), GSON.fromJson(text, JsonObject.class));
          }
        } catch (RuntimeException e) {
          System.out.println("chat: dropped " + text + ": " + e);
        }
      }

      @Override
      public void onSessionLoopError(Throwable error) {
        System.out.println("chat: " + error);
      }
    };
    registerGroups(server);
    server.route("/pub/sylla/mqtt/config", call -> settings(server, call.user.uuid));
    server.route("/pub/sylla/mqtt/start/p2p", call -> startP2p(store, call));
    server.route("/pub/sylla/mqtt/msg/img/upload", call -> {
      JsonObject data = upload(store, call);
      data.addProperty("realpath", call.files.get(0));
      return data;
    });
    server.route("/pub/sylla/mqtt/msg/voice/upload", call -> {
      JsonObject data = upload(store, call);
      data.addProperty("srealpath", call.files.get(0));
      data.addProperty("vrealpath", call.params.get("vrealpath"));
      data.addProperty("vlength", Integer.parseInt(call.params.getOrDefault("vlength", "0")));
      return data;
    });
    server.route("/pub/sylla/mqtt/chat/unread/sid/list", call -> chatsOf(store, call.user.uuid).stream()
        .map(chat -> {
          JsonObject item = new JsonObject();
          item.addProperty("sid", str(chat, "sid"));
          item.addProperty("unumber", unread(store, str(chat, "sid"), call.user.uuid).size());
          return item;
        }).collect(Collectors.toList()));
    server.route("/pub/sylla/mqtt/chat/unread/msg/list", call -> {
      JsonObject chat = memberChat(store, call.params.get("sid"), call.user.uuid);
      List<JsonObject> answer = new ArrayList<>();
      for (JsonObject record : unread(store, str(chat, "sid"), call.user.uuid)) {
        record.getAsJsonArray("readers").add(call.user.uuid);
        JsonObject item = new JsonObject();
        item.addProperty("sid", str(record, "sid"));
        item.addProperty("msg", text(record));
        item.addProperty("uuid", str(record, "fr"));
        item.addProperty("content", str(record.getAsJsonObject("msg"), "m"));
        item.addProperty("ctime", record.get("ctime").getAsLong());
        item.addProperty("dflag", 0);
        answer.add(item);
      }
      return answer;
    });
  }

  /** Group chats: start, detail, members, name, invite setting (GroupChatInfoDetailActivity and its screens). */
  private static void registerGroups(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mqtt/start/group/normal", call -> {
      List<Store.User> users = users(store, call, "uids");
      JsonObject chat = new JsonObject();
      JsonArray members = new JsonArray();
      members.add(call.user.uuid);
      StringBuilder name = new StringBuilder();
      for (Store.User user : users) {
        if (!user.uuid.equals(call.user.uuid)) {
          members.add(user.uuid);
          name.append(user.name).append("、");
        }
      }
      chat.add("members", members);
      chat.addProperty("name", name.append(call.user.name).toString());
      chat.addProperty("owner", call.user.uuid);
      chat.addProperty("inviteflag", 0);
      store.insert("mqttchats", chat);
      chat.addProperty("sid", "n-" + chat.get("id").getAsLong());
      JsonObject data = new JsonObject();
      data.addProperty("sid", str(chat, "sid"));
      data.addProperty("name", str(chat, "name"));
      data.addProperty("ctime", chat.get("ctime").getAsLong());
      return data;
    });
    server.route("/pub/sylla/mqtt/normal/group/detail", call -> {
      JsonObject chat = memberChat(store, call.params.get("sid"), call.user.uuid);
      JsonObject data = new JsonObject();
      data.addProperty("mflag", call.user.uuid.equals(str(chat, "owner")));
      data.addProperty("sid", str(chat, "sid"));
      data.addProperty("muid", str(chat, "owner"));
      data.addProperty("mname", store.byUuid(str(chat, "owner")).name);
      data.addProperty("name", str(chat, "name"));
      data.addProperty("inviteflag", chat.get("inviteflag").getAsInt());
      JsonArray members = new JsonArray();
      for (String uuid : members(chat)) {
        members.add(member(store, chat, uuid));
      }
      data.add("members", members);
      data.addProperty("lcount", members.size());
      return data;
    });
    server.route("/pub/sylla/mqtt/normal/group/member/add", call -> {
      JsonObject chat = group(store, call.params.get("sid"));
      List<Store.User> users = users(store, call, "uids");
      boolean joinsSelf = users.size() == 1 && users.get(0).uuid.equals(call.user.uuid);
      if (!(joinsSelf ? chat.get("inviteflag").getAsInt() == 0 : call.user.uuid.equals(str(chat, "owner")))) {
        throw new StubServer.Failure(1, joinsSelf ? "群聊邀请确认已开启" : "只有群主可以添加成员");
      }
      JsonArray added = new JsonArray();
      for (Store.User user : users) {
        if (!members(chat).contains(user.uuid)) {
          chat.getAsJsonArray("members").add(user.uuid);
          added.add(member(store, chat, user.uuid));
        }
      }
      return added;
    });
    server.route("/pub/sylla/mqtt/normal/group/member/delete", call -> {
      JsonObject chat = ownedGroup(store, call);
      JsonArray removed = new JsonArray();
      for (Store.User user : users(store, call, "uids")) {
        if (!user.uuid.equals(call.user.uuid) && members(chat).contains(user.uuid)) {
          removed.add(member(store, chat, user.uuid));
          chat.getAsJsonArray("members").remove(new JsonPrimitive(user.uuid));
        }
      }
      return removed;
    });
    server.route("/pub/sylla/mqtt/normal/group/name/update", call -> {
      JsonObject chat = ownedGroup(store, call);
      String name = call.params.get("name");
      if (name == null || name.trim().isEmpty()) {
        throw new StubServer.Failure(1, "请输入群聊名称");
      }
      chat.addProperty("name", name.trim());
      return null;
    });
    server.route("/pub/sylla/mqtt/normal/group/invite/update", call -> {
      JsonObject chat = ownedGroup(store, call);
      chat.addProperty("inviteflag", "1".equals(call.params.get("iflag")) ? 1 : 0);
      return null;
    });
  }

  /**
   * The text of a group chat's QR code (IMGXQ_MAKE_URL with s=4 and id=sid), as VisitMainActivity
   * reads a scanned one: {"s":4, sid, name, inviteflag, uids}.
   */
  public static JsonObject groupCode(Store store, String sid) {
    JsonObject chat = group(store, sid);
    JsonObject code = new JsonObject();
    code.addProperty("s", 4);
    code.addProperty("sid", sid);
    code.addProperty("name", str(chat, "name"));
    code.addProperty("inviteflag", chat.get("inviteflag").getAsInt());
    code.add("uids", chat.getAsJsonArray("members").deepCopy());
    return code;
  }

  /** The users named by the Base64 JSON {"uids": [...]} in the field, or a Failure. */
  private static List<Store.User> users(Store store, StubServer.Call call, String field) {
    List<Store.User> users = new ArrayList<>();
    try {
      JsonObject model = GSON.fromJson(new String(Base64.getMimeDecoder().decode(call.params.get(field)),
          StandardCharsets.UTF_8), JsonObject.class);
      for (JsonElement uid : model.getAsJsonArray(field)) {
        Store.User user = store.byUuid(uid.getAsString());
        if (user == null) {
          throw new StubServer.Failure(1, "用户不存在");
        }
        users.add(user);
      }
    } catch (RuntimeException e) {
      if (e instanceof StubServer.Failure) {
        throw e;
      }
      throw new StubServer.Failure(1, "请选择成员");
    }
    if (users.isEmpty()) {
      throw new StubServer.Failure(1, "请选择成员");
    }
    return users;
  }

  /** A group chat by sid, or a Failure. */
  private static JsonObject group(Store store, String sid) {
    JsonObject chat = store.table("mqttchats").stream()
        .filter(c -> sid != null && sid.startsWith("n-") && sid.equals(str(c, "sid"))).findFirst().orElse(null);
    if (chat == null) {
      throw new StubServer.Failure(1, "群聊不存在");
    }
    return chat;
  }

  /** The caller's own group chat named by the sid param, or a Failure. */
  private static JsonObject ownedGroup(Store store, StubServer.Call call) {
    JsonObject chat = group(store, call.params.get("sid"));
    if (!call.user.uuid.equals(str(chat, "owner"))) {
      throw new StubServer.Failure(1, "只有群主可以修改");
    }
    return chat;
  }

  /** GroupchatMemberDetailBean of a member. */
  private static JsonObject member(Store store, JsonObject chat, String uuid) {
    JsonObject member = new JsonObject();
    member.addProperty("uid", uuid);
    member.addProperty("uname", store.byUuid(uuid).name);
    member.addProperty("sid", str(chat, "sid"));
    member.addProperty("ctime", chat.get("ctime").getAsLong());
    return member;
  }

  /**
   * MQTTConfigInfoInternalResponseBean of a user: the broker's address, the user's keys (the
   * password is Base64 HmacSHA1 of the group id under the secret key) and topics. The test's second
   * device connects with these as the other user's app would.
   */
  public static JsonObject settings(StubServer server, String uuid) {
    JsonObject c = new JsonObject();
    c.addProperty("uid", uuid);
    Store.User user = server.store.byUuid(uuid);
    c.addProperty("cid", user == null ? null : user.cid);
    c.addProperty("accesskey", "ak-" + uuid);
    c.addProperty("secrectkey", secret(server, uuid));
    c.addProperty("systopic", SYS_TOPIC);
    c.addProperty("recptopic", REC_P_TOPIC);
    c.addProperty("recgtopic", REC_G_TOPIC);
    c.addProperty("recstopic", REC_S_TOPIC);
    c.addProperty("p2ptopic", p2pTopic(uuid));
    c.addProperty("clientid", GROUP_ID + "@@@" + uuid);
    c.addProperty("groupid", GROUP_ID);
    c.addProperty("host", server.broker.host());
    c.addProperty("port", String.valueOf(server.broker.port()));
    c.addProperty("roottopic", ROOT_TOPIC);
    c.addProperty("teamsid", "");
    c.addProperty("alivetime", 60);
    c.addProperty("teamtopic", "");
    return c;
  }

  static String p2pTopic(String uuid) {
    return "visit/p2p/" + uuid;
  }

  private static synchronized String secret(StubServer server, String uuid) {
    return server.broker.secrets.computeIfAbsent(uuid, k -> {
      byte[] key = new byte[16];
      new SecureRandom().nextBytes(key);
      return Base64.getEncoder().encodeToString(key);
    });
  }

  /** What IMService2's MacSignature makes: Base64 of HmacSHA1(text) under key. */
  static String sign(String text, String key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A client's publish to one of the server's topics. */
  private static void received(StubServer server, String topic, JsonObject msg) {
    Store store = server.store;
    int tp = msg.has("tp") ? msg.get("tp").getAsInt() : 0;
    if (REC_S_TOPIC.equals(topic) && tp == 999) {
      // Read receipt: the device has the message.
      for (JsonObject record : store.table("mqttmessages")) {
        if (record.get("id").getAsLong() == msg.get("id").getAsLong()) {
          JsonArray readers = record.getAsJsonArray("readers");
          if (!readers.contains(msg.get("uid"))) {
            readers.add(msg.get("uid"));
          }
        }
      }
    } else if (REC_S_TOPIC.equals(topic) && (tp == 801 || tp == 802)) {
      // Tells the users in "to" to subscribe to, or drop, a group's topic.
      for (JsonElement to : msg.getAsJsonArray("to")) {
        server.broker.publish(p2pTopic(to.getAsString()), msg.toString());
      }
    } else if (REC_P_TOPIC.equals(topic) || REC_G_TOPIC.equals(topic)) {
      String sid = str(msg, "sid");
      JsonObject chat = memberChat(store, sid, str(msg, "fr"));
      JsonObject record = new JsonObject();
      record.addProperty("sid", sid);
      record.addProperty("fr", str(msg, "fr"));
      JsonArray readers = new JsonArray();
      readers.add(str(msg, "fr"));
      record.add("readers", readers);
      record.add("msg", msg);
      store.insert("mqttmessages", record);
      if (sid.startsWith("p-")) {
        for (JsonElement member : chat.getAsJsonArray("members")) {
          server.broker.publish(p2pTopic(member.getAsString()), text(record));
        }
      } else {
        server.broker.publish(ROOT_TOPIC + "/" + sid, text(record));
      }
    }
  }

  /** The message as sent, with the id the server keeps it under (read receipts name it). */
  private static String text(JsonObject record) {
    JsonObject msg = record.getAsJsonObject("msg").deepCopy();
    msg.addProperty("id", record.get("id").getAsLong());
    return msg.toString();
  }

  /** P2pStartResponseBean.data: the 1:1 chat of the user with cuid, new if they have none. */
  private static JsonObject startP2p(Store store, StubServer.Call call) {
    String sid = call.params.get("sid");
    JsonObject chat;
    if (sid != null && !sid.isEmpty()) {
      chat = memberChat(store, sid, call.user.uuid);
    } else {
      String cuid = call.params.get("cuid");
      if (cuid == null || store.byUuid(cuid) == null || cuid.equals(call.user.uuid)) {
        throw new StubServer.Failure(1, "聊天对象不存在");
      }
      chat = chatsOf(store, call.user.uuid).stream()
          .filter(c -> str(c, "sid").startsWith("p-") && members(c).contains(cuid)).findFirst().orElse(null);
      if (chat == null) {
        chat = new JsonObject();
        JsonArray members = new JsonArray();
        members.add(call.user.uuid);
        members.add(cuid);
        chat.add("members", members);
        store.insert("mqttchats", chat);
        chat.addProperty("sid", "p-" + chat.get("id").getAsLong());
      }
    }
    JsonObject data = new JsonObject();
    data.addProperty("sid", str(chat, "sid"));
    return data;
  }

  /** The common part of MqttMessageUpload*ResponseBean.data for a file sent into a chat. */
  private static JsonObject upload(Store store, StubServer.Call call) {
    JsonObject chat = memberChat(store, call.params.get("sid"), call.user.uuid);
    if (call.files.isEmpty()) {
      throw new StubServer.Failure(1, "请选择文件");
    }
    JsonObject data = new JsonObject();
    data.addProperty("uid", call.user.uuid);
    data.addProperty("sid", str(chat, "sid"));
    data.addProperty("ctime", System.currentTimeMillis());
    data.addProperty("dflag", 0);
    return data;
  }

  /** The chats a user belongs to. */
  static List<JsonObject> chatsOf(Store store, String uuid) {
    return store.table("mqttchats").stream().filter(c -> members(c).contains(uuid)).collect(Collectors.toList());
  }

  /** The chat sid of which uuid is a member, or a Failure. */
  static JsonObject memberChat(Store store, String sid, String uuid) {
    JsonObject chat = store.table("mqttchats").stream().filter(c -> sid != null && sid.equals(str(c, "sid")))
        .findFirst().orElse(null);
    if (chat == null || !members(chat).contains(uuid)) {
      throw new StubServer.Failure(1, "会话不存在");
    }
    return chat;
  }

  static List<String> members(JsonObject chat) {
    List<String> members = new ArrayList<>();
    for (JsonElement member : chat.getAsJsonArray("members")) {
      members.add(member.getAsString());
    }
    return members;
  }

  /** The messages of a chat that uuid's device has not received yet, oldest first. */
  private static List<JsonObject> unread(Store store, String sid, String uuid) {
    return store.table("mqttmessages").stream()
        .filter(m -> sid.equals(str(m, "sid")) && !m.getAsJsonArray("readers").contains(GSON.toJsonTree(uuid)))
        .sorted(Comparator.comparingLong(m -> m.get("ctime").getAsLong()))
        .collect(Collectors.toList());
  }

}
