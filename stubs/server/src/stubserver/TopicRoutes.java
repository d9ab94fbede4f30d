/*
 * Registers the routes for community topics: posting with the uploaded files as images, listing a
 * user's topics, showing one topic with its comments, commenting, liking at most once per user,
 * and listing report reasons and filing reports. Each lookup by detailid goes through find, which
 * throws when the topic is absent. topic() adds the author, the like and comment counts and the
 * share fields to a copy of the row. Lists are sorted newest first and then paged by skipping
 * start rows and keeping at most size of them.
 */
package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Community topics: posts ("topics", photos as uploaded files), their comments
 * ("topiccomments"), likes ("topicpraises") and reports ("topicreports", reasons from the seeded
 * "reportkinds").
 */
final class TopicRoutes {

  private TopicRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/topic/detail/add", call -> {
      String tdescs = call.params.get("tdescs");
      if (tdescs == null || tdescs.trim().isEmpty()) {
        throw new StubServer.Failure(1, "内容不能为空");
      }
      JsonObject topic = new JsonObject();
      topic.addProperty("uid", call.user.uuid);
      topic.addProperty("tdescs", tdescs.trim());
      JsonArray imgs = new JsonArray();
      call.files.forEach(imgs::add);
      topic.add("imgs", imgs);
      return store.insert("topics", topic).get("id").getAsInt();
    });
    server.route("/pub/sylla/mfm/topic/detail/list/self", call -> {
      String uid = call.params.get("uid");
      if (uid == null || store.byUuid(uid) == null) {
        throw new StubServer.Failure(1, "用户不存在");
      }
      return page(call, store.table("topics").stream().filter(t -> uid.equals(str(t, "uid")))
          .sorted(Comparator.comparingLong((JsonObject t) -> t.get("ctime").getAsLong()).reversed())
          .map(t -> topic(store, t, call.user.uuid)).collect(Collectors.toList()));
    });
    server.route("/pub/sylla/mfm/topic/detail/signal", call -> {
      JsonObject topic = topic(store, find(store, call.params.get("detailid")), call.user.uuid);
      topic.add("comments", new Gson().toJsonTree(comments(store, call)));
      return topic;
    });
    server.route("/pub/sylla/mfm/topic/detail/comment/list", call -> comments(store, call));
    server.route("/pub/sylla/mfm/topic/detail/comment/add", call -> {
      JsonObject topic = find(store, call.params.get("detailid"));
      String descs = call.params.get("descs");
      if (descs == null || descs.trim().isEmpty()) {
        throw new StubServer.Failure(1, "输入内容不能为空");
      }
      JsonObject comment = new JsonObject();
      comment.addProperty("detailid", topic.get("id").getAsInt());
      comment.addProperty("uid", call.user.uuid);
      comment.addProperty("descs", descs.trim());
      return store.insert("topiccomments", comment).get("id").getAsInt();
    });
    server.route("/pub/sylla/mfm/topic/detail/praise", call -> {
      JsonObject topic = find(store, call.params.get("detailid"));
      if (praised(store, topic, call.user.uuid)) {
        throw new StubServer.Failure(1, "已经赞过");
      }
      JsonObject praise = new JsonObject();
      praise.addProperty("detailid", topic.get("id").getAsInt());
      praise.addProperty("uid", call.user.uuid);
      return store.insert("topicpraises", praise).get("id").getAsInt();
    });
    server.route("/pub/sylla/mfm/report/kind/list", call -> store.table("reportkinds"));
    server.route("/pub/sylla/mfm/report/add", call -> {
      String report = call.params.get("report");
      JsonObject sent = report == null ? null
          : new Gson().fromJson(new String(Base64.getMimeDecoder().decode(report), StandardCharsets.UTF_8),
              JsonObject.class);
      if (sent == null) {
        throw new StubServer.Failure(1, "请选择举报原因");
      }
      JsonObject topic = find(store, sent.get("relationid").getAsString());
      JsonArray reasons = sent.has("selectreason") ? sent.getAsJsonArray("selectreason") : new JsonArray();
      String manual = sent.has("manualreason") ? sent.get("manualreason").getAsString() : "";
      if (reasons.size() == 0 && manual.isEmpty()) {
        throw new StubServer.Failure(1, "请选择举报原因");
      }
      for (JsonElement reason : reasons) {
        if (store.table("reportkinds").stream().noneMatch(k -> k.get("id").getAsInt() == reason.getAsInt())) {
          throw new StubServer.Failure(1, "举报原因不存在");
        }
      }
      JsonObject record = new JsonObject();
      record.addProperty("uid", call.user.uuid);
      record.addProperty("relationid", topic.get("id").getAsInt());
      record.add("selectreason", reasons);
      record.addProperty("manualreason", manual);
      return store.insert("topicreports", record).get("id").getAsInt();
    });
  }

  private static JsonObject find(Store store, String detailid) {
    JsonObject topic = store.table("topics").stream().filter(t -> t.get("id").getAsString().equals(detailid))
        .findFirst().orElse(null);
    if (topic == null) {
      throw new StubServer.Failure(1, "话题不存在");
    }
    return topic;
  }

  private static boolean praised(Store store, JsonObject topic, String uid) {
    return store.table("topicpraises").stream()
        .anyMatch(p -> p.get("detailid").getAsInt() == topic.get("id").getAsInt() && uid.equals(str(p, "uid")));
  }

  /** TopicBean of a topic as the caller sees it (praised: 1 when the caller liked it). */
  private static JsonObject topic(Store store, JsonObject t, String caller) {
    int id = t.get("id").getAsInt();
    Store.User author = store.byUuid(str(t, "uid"));
    JsonObject topic = t.deepCopy();
    topic.addProperty("tdetailid", id);
    topic.addProperty("uname", author.name);
    topic.addProperty("utype", author.type);
    topic.addProperty("realpath", author.realpath);
    topic.addProperty("praisenumber", store.table("topicpraises").stream()
        .filter(p -> p.get("detailid").getAsInt() == id).count());
    topic.addProperty("commentnumber", store.table("topiccomments").stream()
        .filter(c -> c.get("detailid").getAsInt() == id).count());
    topic.addProperty("praised", praised(store, t, caller) ? 1 : 0);
    JsonArray imgs = t.getAsJsonArray("imgs");
    topic.addProperty("sharetype", "topic");
    topic.addProperty("sharedtitle", author.name + "的话题");
    topic.addProperty("sharedrealpath", imgs.size() > 0 ? imgs.get(0).getAsString() : author.realpath);
    topic.addProperty("shareurl", DocRoutes.PAGE_HOST + "/topic/" + id);
    return topic;
  }

  /** The topic's comments, newest first, one page (start, size). */
  private static List<JsonObject> comments(Store store, StubServer.Call call) {
    JsonObject topic = find(store, call.params.get("detailid"));
    return page(call, store.table("topiccomments").stream()
        .filter(c -> c.get("detailid").getAsInt() == topic.get("id").getAsInt())
        .sorted(Comparator.comparingLong((JsonObject c) -> c.get("ctime").getAsLong()).reversed())
        .map(c -> {
          Store.User user = store.byUuid(str(c, "uid"));
          JsonObject item = new JsonObject();
          item.addProperty("uname", user.name);
          item.addProperty("realpath", user.realpath);
          item.addProperty("descs", str(c, "descs"));
          item.addProperty("ctime", c.get("ctime").getAsLong());
          return item;
        })
        .collect(Collectors.toList()));
  }

  private static List<JsonObject> page(StubServer.Call call, List<JsonObject> all) {
    int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
    int size = Integer.parseInt(call.params.getOrDefault("size", "10"));
    return all.stream().skip(start).limit(size).collect(Collectors.toList());
  }

}
