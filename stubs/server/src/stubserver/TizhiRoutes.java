/*
 * Registers the routes for a constitution questionnaire: the question list, a scored submission,
 * the caller's results newest first, one result's details, and one type's description. Every
 * question is offered the whole tizhiscale table as options, numbered question id * 10 + position
 * in the scale, and submit decodes that number back. For example, option 73 on question 7 gives n
 * = 3, the third scale entry.
 */
package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The patient's constitution test (TizhiEditActivity and its records): the questions come from the
 * seeded questionnaire, a submission is scored per constitution type from the chosen options and
 * kept in "tizhiresults".
 */
final class TizhiRoutes {

  /** The constitution every test is compared with; the others are the "biased" ones. */
  private static final String BALANCED = "1";

  private TizhiRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mzb/tizhi/detect/ques/list", call -> {
      if (!"tizhi".equals(call.params.get("kind"))) {
        throw new StubServer.Failure(1, "问卷不存在");
      }
      return store.table("tizhiquestions").stream().map(q -> question(store, q)).collect(Collectors.toList());
    });
    server.route("/pub/sylla/mzb/tizhi/detect/answer/add", call -> submit(store, call));
    server.route("/pub/sylla/mzb/tizhi/detect/list", call -> store.table("tizhiresults").stream()
        .filter(r -> call.user.uuid.equals(str(r, "uid")))
        .sorted(Comparator.comparingLong((JsonObject r) -> r.get("ctime").getAsLong()).reversed())
        .map(r -> {
          JsonObject item = new JsonObject();
          item.addProperty("tid", r.get("id").getAsInt());
          item.addProperty("result", str(r, "result"));
          item.addProperty("ctime", r.get("ctime").getAsLong());
          return item;
        })
        .collect(Collectors.toList()));
    server.route("/pub/sylla/mzb/tizhi/detect/detail", call -> {
      JsonObject result = find(store, "tizhiresults", "id", call.params.get("tid"));
      if (result == null || !call.user.uuid.equals(str(result, "uid"))) {
        throw new StubServer.Failure(1, "评测记录不存在");
      }
      JsonArray details = new JsonArray();
      for (JsonElement e : result.getAsJsonArray("details")) {
        JsonObject d = e.getAsJsonObject().deepCopy();
        d.addProperty("tid", result.get("id").getAsInt());
        d.addProperty("uid", str(result, "uid"));
        d.addProperty("ctime", result.get("ctime").getAsLong());
        details.add(d);
      }
      JsonObject data = new JsonObject();
      data.add("details", details);
      return data;
    });
    server.route("/pub/sylla/mzb/tizhi/signal/detail", call -> {
      JsonObject type = find(store, "tizhitypes", "tztype", call.params.get("tztype"));
      if (type == null) {
        throw new StubServer.Failure(1, "体质类型不存在");
      }
      return type;
    });
  }

  /** QuesModel: the question and the seeded answer scale as its options (id = question id * 10 + n). */
  private static JsonObject question(Store store, JsonObject q) {
    JsonObject question = q.deepCopy();
    question.addProperty("type", 1);
    question.addProperty("tzname", str(find(store, "tizhitypes", "tztype", str(q, "tztype")), "name"));
    JsonArray options = new JsonArray();
    List<JsonObject> scale = store.table("tizhiscale");
    for (int i = 0; i < scale.size(); i++) {
      JsonObject o = scale.get(i).deepCopy();
      o.addProperty("id", q.get("id").getAsInt() * 10 + i + 1);
      o.addProperty("qusid", q.get("id").getAsInt());
      o.addProperty("type", 1);
      options.add(o);
    }
    JsonObject model = new JsonObject();
    model.add("question", question);
    model.add("options", options);
    return model;
  }

  /**
   * detail is Base64 of {"detail":[{"quesid","optid"}]}, one answer per question. Each type's raw
   * score is the sum of its questions' option scores, its score (0-100) = (raw - n) / (4n) * 100;
   * the balanced type counts when it reaches 60 and no biased type reaches 30 (40: "基本是"), a
   * biased type when it reaches 40 (30: "倾向是"). The result is the balanced type when it counts,
   * else the biased type of the highest score.
   */
  private static int submit(Store store, StubServer.Call call) {
    String detail = call.params.get("detail");
    if (detail == null || detail.isEmpty()) {
      throw new StubServer.Failure(1, "请完成所有题目");
    }
    JsonObject sent = new Gson().fromJson(
        new String(Base64.getMimeDecoder().decode(detail), StandardCharsets.UTF_8), JsonObject.class);
    Map<Integer, Integer> scoreOf = new HashMap<>();
    for (JsonElement e : sent.getAsJsonArray("detail")) {
      int quesid = e.getAsJsonObject().get("quesid").getAsInt();
      long optid = e.getAsJsonObject().get("optid").getAsLong();
      int n = (int) (optid - quesid * 10L);
      if (find(store, "tizhiquestions", "id", String.valueOf(quesid)) == null || n < 1
          || n > store.table("tizhiscale").size()) {
        throw new StubServer.Failure(1, "选项不存在");
      }
      scoreOf.put(quesid, store.table("tizhiscale").get(n - 1).get("score").getAsInt());
    }
    if (scoreOf.size() < store.table("tizhiquestions").size()) {
      throw new StubServer.Failure(1, "请完成所有题目");
    }
    JsonArray details = new JsonArray();
    JsonObject balanced = null;
    JsonObject top = null;
    int biasedMax = 0;
    for (JsonObject type : store.table("tizhitypes")) {
      int raw = 0;
      int count = 0;
      for (JsonObject q : store.table("tizhiquestions")) {
        if (str(type, "tztype").equals(str(q, "tztype"))) {
          raw += scoreOf.get(q.get("id").getAsInt());
          count++;
        }
      }
      int score = count == 0 ? 0 : Math.round((raw - count) * 100f / (count * 4));
      JsonObject d = new JsonObject();
      d.addProperty("tztype", str(type, "tztype"));
      d.addProperty("tzname", str(type, "name"));
      d.addProperty("fscore", raw);
      d.addProperty("score", score);
      d.addProperty("delflag", 0);
      details.add(d);
      if (BALANCED.equals(str(type, "tztype"))) {
        balanced = d;
      } else {
        biasedMax = Math.max(biasedMax, score);
        if (top == null || score > top.get("score").getAsInt()) {
          top = d;
        }
        d.addProperty("rtype", score >= 40 ? 1 : score >= 30 ? 2 : 0);
        d.addProperty("rdetail", score >= 40 ? "是" : score >= 30 ? "倾向是" : "否");
      }
    }
    boolean isBalanced = balanced.get("score").getAsInt() >= 60 && biasedMax < 40;
    balanced.addProperty("rtype", isBalanced ? (biasedMax < 30 ? 1 : 2) : 0);
    balanced.addProperty("rdetail", isBalanced ? (biasedMax < 30 ? "是" : "基本是") : "否");
    JsonObject result = new JsonObject();
    result.addProperty("uid", call.user.uuid);
    result.addProperty("result", str(isBalanced ? balanced : top, "tzname"));
    result.add("details", details);
    return store.insert("tizhiresults", result).get("id").getAsInt();
  }

}
