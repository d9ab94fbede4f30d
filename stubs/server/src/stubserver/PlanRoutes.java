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
 * The treatment plan a doctor writes for a consultation (table "plans", mdetailid = id) or a
 * booking (table "ghcases", kept in the booking); the prescription's herbs and photos are written
 * by CaseRoutes' prescription route as yfdescs and yftextimgs. Also the choices it offers (tables "planyfjs" doses, "planfysm" usage notes, "planfysj"
 * times, "planfyjk" health advice) and the doctor's earlier finished plans.
 */
final class PlanRoutes {

  private static final Gson GSON = new Gson();

  private PlanRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mcpi/js/list", call -> store.table("planyfjs"));
    server.route("/pub/sylla/mcpi/sm/list", call -> store.table("planfysm"));
    server.route("/pub/sylla/mcpi/sj/list", call -> store.table("planfysj"));
    server.route("/pub/sylla/mcpi/jk/list", call -> store.table("planfyjk"));
    server.route("/pub/sylla/mfm/plan/get", call -> plan(store, byId(store, call)));
    server.route("/pub/sylla/mfm/plan/his/number", call -> history(store, call).stream()
        .map(p -> {
          JsonObject item = new JsonObject();
          item.addProperty("id", p.get("id").getAsInt());
          return item;
        })
        .collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/plan/his/list", call -> history(store, call).stream()
        .map(p -> plan(store, p)).collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/plan/save", call -> save(store, call, byId(store, call)));
    // Saved from the patient's consultation order: the order learns which plan answers it.
    server.route("/pub/sylla/mfm/plan/save/pt", call -> {
      JsonObject plan = byId(store, call);
      String oid = call.params.get("oid");
      JsonObject order = store.table("orders").stream()
          .filter(o -> oid != null && oid.equals(str(o, "oid"))
              && str(plan, "patuid").equals(str(o, "buyer")))
          .findFirst().orElseThrow(() -> new StubServer.Failure(1, "订单不存在"));
      save(store, call, plan);
      order.addProperty("mdetailid", plan.get("id").getAsInt());
      return null;
    });
  }

  /** The doctor's finished plans other than this one, newest first. */
  private static List<JsonObject> history(Store store, StubServer.Call call) {
    String mdetailid = required(call, "mdetailid");
    String docuid = required(call, "docuid");
    return store.table("plans").stream()
        .filter(p -> docuid.equals(str(p, "docuid")) && !mdetailid.equals(str(p, "id"))
            && p.get("finish").getAsInt() == 1)
        .sorted(Comparator.comparingLong((JsonObject p) -> p.get("finishtime").getAsLong()).reversed())
        .collect(Collectors.toList());
  }

  /** Stores the plan (Base64 JSON of the app's PlanSubmitBean) and finishes it. */
  private static Object save(Store store, StubServer.Call call, JsonObject plan) {
    if (plan.get("finish").getAsInt() == 1) {
      throw new StubServer.Failure(1, "方案已提交");
    }
    JsonObject in;
    try {
      in = GSON.fromJson(new String(Base64.getMimeDecoder().decode(required(call, "plan")),
          StandardCharsets.UTF_8), JsonObject.class);
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "参数错误");
    }
    JsonArray yfs = in.has("yfs") && in.get("yfs").isJsonArray() ? in.getAsJsonArray("yfs") : new JsonArray();
    if (yfs.isEmpty()) {
      throw new StubServer.Failure(1, "请填写处方");
    }
    JsonArray herbs = new JsonArray();
    for (JsonElement e : yfs) {
      herbs.add(CaseRoutes.herb(store, e.getAsJsonObject(), new JsonObject()));
    }
    plan.add("yfdescs", herbs);
    plan.add("jks", in.has("jks") && in.get("jks").isJsonArray() ? in.getAsJsonArray("jks")
        : new JsonArray());
    plan.addProperty("jsnumber", in.has("jsnumber") ? in.get("jsnumber").getAsInt() : 0);
    for (String field : new String[] {"jydes", "bcsm", "sjkey", "sjname", "smkey", "smname"}) {
      plan.addProperty(field, in.has(field) && !in.get(field).isJsonNull()
          ? in.get(field).getAsString() : null);
    }
    plan.addProperty("finish", 1);
    plan.addProperty("finishtime", System.currentTimeMillis());
    if (plan.has("finishflag")) {
      // A booking whose plan is out is a finished visit: the patient's record shows the plan.
      plan.addProperty("finishflag", 1);
    }
    return null;
  }

  /** PlanResponseBean.PlanInternalResponseBean of a plan. */
  private static JsonObject plan(Store store, JsonObject p) {
    int id = p.get("id").getAsInt();
    JsonObject data = new JsonObject();
    data.addProperty("finish", p.get("finish").getAsInt());
    if (p.has("finishtime")) {
      data.addProperty("finishtime", p.get("finishtime").getAsLong());
    }
    Store.User patient = store.byUuid(str(p, "patuid"));
    JsonObject upinfo = new JsonObject();
    upinfo.addProperty("uid", patient.uuid);
    upinfo.addProperty("name", patient.name);
    upinfo.addProperty("sex", "男".equals(patient.sex) ? "M" : "F");
    upinfo.addProperty("realpath", patient.realpath);
    upinfo.addProperty("borntime", patient.borntime);
    upinfo.addProperty("type", patient.type);
    data.add("upinfo", upinfo);
    data.add("yfs", parts(id, list(p, "yfdescs")));
    data.add("yfimgs", list(p, "yftextimgs"));
    data.add("fyjk", parts(id, list(p, "jks")));
    if (p.has("jsnumber")) {
      data.add("yfjs", part(id, "jsnumber", p.get("jsnumber")));
    }
    if (p.has("jydes")) {
      data.add("yfjf", part(id, "jfdes", p.get("jydes")));
    }
    if (p.has("bcsm")) {
      data.add("fybc", part(id, "bcdes", p.get("bcsm")));
    }
    if (p.has("sjname")) {
      JsonObject fysj = part(id, "sjname", p.get("sjname"));
      fysj.add("sjkey", p.get("sjkey"));
      data.add("fysj", fysj);
    }
    if (p.has("smname")) {
      JsonObject fysm = part(id, "smname", p.get("smname"));
      fysm.add("smkey", p.get("smkey"));
      data.add("fysm", fysm);
    }
    return data;
  }

  private static JsonObject part(int id, String field, JsonElement value) {
    JsonObject part = new JsonObject();
    part.addProperty("mdetailid", id);
    part.add(field, value);
    return part;
  }

  /** Copies of the plan's lines, each with the plan's id. */
  private static JsonArray parts(int id, JsonArray lines) {
    JsonArray parts = new JsonArray();
    for (JsonElement e : lines) {
      JsonObject line = e.getAsJsonObject().deepCopy();
      line.addProperty("mdetailid", id);
      parts.add(line);
    }
    return parts;
  }

  /**
   * The plan named by mdetailid: a consultation's, or a booking's (the case's id, as the case's
   * plan line opens it), which the booking keeps itself: the first time, unfinished.
   */
  private static JsonObject byId(Store store, StubServer.Call call) {
    String id = required(call, "mdetailid");
    JsonObject plan = Store.find(store, "plans", "id", id);
    if (plan != null) {
      return plan;
    }
    JsonObject mcase = RegistrationRoutes.caseOf(store, call, id);
    if (!mcase.has("finish")) {
      mcase.addProperty("patuid", str(mcase, "uid"));
      mcase.addProperty("finish", 0);
    }
    return mcase;
  }

  private static JsonArray list(JsonObject record, String name) {
    return record.has(name) ? record.getAsJsonArray(name) : new JsonArray();
  }

  private static String required(StubServer.Call call, String name) {
    String value = call.params.get(name);
    if (value == null || value.trim().isEmpty()) {
      throw new StubServer.Failure(1, "缺少参数" + name);
    }
    return value;
  }

}
