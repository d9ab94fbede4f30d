package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The consultation questionnaire (问诊单) a patient fills for a doctor under an order id (oid):
 * disease, main complaint, pulse, answers, tongue/face/lab photos, the patient's base info, sending
 * it; the records lists of patient and doctor; the doctor's interpretation (which notifies the
 * patient by SMS through the outbox) and tongue marking with tongue and coating kinds.
 * Tables: docdiseases, wzdquestions, wzdforms, wzdjiedus, shekinds, taikinds.
 */
final class WzdRoutes {

  private static final String PHOTOS_SHE = "she";
  private static final String PHOTOS_MIAN = "mian";
  private static final String PHOTOS_HISHY = "hishy";

  private WzdRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/fdoc/adaptdis", call -> {
      Store.User doc = store.byUuid(need(call, "docuid"));
      if (doc == null || !"doc".equals(doc.type)) {
        throw new StubServer.Failure(1, "医生不存在");
      }
      return store.table("docdiseases").stream().filter(d -> doc.uuid.equals(str(d, "docuid")))
          .map(d -> {
            JsonObject item = new JsonObject();
            item.addProperty("diskey", str(d, "diskey"));
            item.addProperty("disname", str(d, "disname"));
            return item;
          }).collect(Collectors.toList());
    });
    server.route("/pub/sylla/wzd/registration/create", call -> create(store, call));
    server.route("/pub/sylla/wzd/registration/get", call -> {
      String oid = need(call, "oid");
      JsonObject form = find(store, "wzdforms", "oid", oid);
      // id is the case detail id that its readers open PlanActivity with: the plan that answers
      // the order (PlanRoutes' plan/save/pt keeps it as the order's mdetailid), not the form's id.
      JsonObject order = find(store, "orders", "oid", oid);
      JsonElement mdetailid = order == null ? null : order.get("mdetailid");
      if (form == null && mdetailid == null) {
        return JsonNull.INSTANCE;
      }
      JsonObject data = new JsonObject();
      data.add("id", mdetailid);
      data.addProperty("diskey", form == null ? null : str(form, "diskey"));
      data.addProperty("finishflag", form == null ? 0 : form.get("finishflag").getAsInt());
      return data;
    });
    server.route("/pub/sylla/wzd/registration/zhusu/get", call -> {
      JsonObject form = form(store, call);
      return form.has("zhusu") ? field("zhusu", form.get("zhusu")) : JsonNull.INSTANCE;
    });
    server.route("/pub/sylla/wzd/registration/zhusu/save", call -> {
      unsent(store, call).addProperty("zhusu", need(call, "zhusu"));
      return null;
    });
    server.route("/pub/sylla/wzd/registration/pulse/get", call -> {
      JsonObject form = form(store, call);
      return form.has("pulse") ? field("pulse", form.get("pulse")) : JsonNull.INSTANCE;
    });
    server.route("/pub/sylla/wzd/registration/pulse/save", call -> {
      JsonObject form = unsent(store, call);
      int pulse;
      try {
        pulse = Integer.parseInt(need(call, "pulse"));
      } catch (NumberFormatException e) {
        throw new StubServer.Failure(1, "脉搏须为数字");
      }
      if (pulse <= 0) {
        throw new StubServer.Failure(1, "脉搏须大于0");
      }
      form.addProperty("pulse", pulse);
      return null;
    });
    server.route("/pub/sylla/wzd/registration/common/question/result", call -> questions(store, form(store, call)));
    server.route("/pub/sylla/wzd/registration/common/answer/submit", call -> answer(store, call));
    photos(server, store, PHOTOS_SHE);
    photos(server, store, PHOTOS_MIAN);
    photos(server, store, PHOTOS_HISHY);
    server.route("/pub/sylla/wzd/registration/baseinfo/add", call -> {
      JsonObject form = unsent(store, call);
      form.addProperty("baseinfo", baseInfo(store.byUuid(str(form, "patuid"))));
      return null;
    });
    server.route("/pub/sylla/wzd/registration/baseinfo/desc/get", call -> {
      JsonObject form = form(store, call);
      return form.has("baseinfo") ? field("content", form.get("baseinfo")) : JsonNull.INSTANCE;
    });
    server.route("/pub/sylla/wzd/registration/send", call -> send(store, call));
    server.route("/pub/sylla/wzd/registration/delete", call -> {
      JsonObject form = unsent(store, call);
      store.table("wzdforms").remove(form);
      return null;
    });
    server.route("/pub/sylla/wzd/registration/pat/list", call -> {
      String patuid = need(call, "patuid");
      if (store.byUuid(patuid) == null) {
        throw new StubServer.Failure(1, "用户不存在");
      }
      return records(store, f -> patuid.equals(str(f, "patuid")));
    });
    server.route("/pub/sylla/wzd/registration/doc/list", call -> {
      String docuid = need(call, "docuid");
      if (store.byUuid(docuid) == null) {
        throw new StubServer.Failure(1, "医生不存在");
      }
      return records(store, f -> docuid.equals(str(f, "docuid")) && f.get("successflag").getAsInt() == 1);
    });
    server.route("/pub/sylla/wzd/registration/jd/wzd/add", call -> interpret(store, call));
    server.route("/pub/sylla/wzd/registration/jd/wzd/detail", call -> {
      JsonObject form = form(store, call);
      return store.table("wzdjiedus").stream().filter(j -> str(form, "oid").equals(str(j, "oid")))
          .max(Comparator.comparingLong(j -> j.get("id").getAsLong()))
          .map(j -> (JsonElement) j).orElse(JsonNull.INSTANCE);
    });
    server.route("/pub/sylla/pt/registration/jd/she/img/mark/detail", call -> {
      JsonObject form = form(store, call);
      JsonObject data = new JsonObject();
      data.add("skind", find(store, "shekinds", "uuid", str(form, "suuid")));
      data.add("tkind", find(store, "taikinds", "uuid", str(form, "tuuid")));
      return data;
    });
    server.route("/pub/sylla/pt/registration/jd/she/img/mark/add", call -> {
      JsonObject form = sentToCaller(store, call);
      String suuid = need(call, "suuid");
      String tuuid = need(call, "tuuid");
      if (find(store, "shekinds", "uuid", suuid) == null || find(store, "taikinds", "uuid", tuuid) == null) {
        throw new StubServer.Failure(1, "舌苔类型不存在");
      }
      form.addProperty("suuid", suuid);
      form.addProperty("tuuid", tuuid);
      return null;
    });
    server.route("/pub/sylla/mcpi/she/kind/list", call -> store.table("shekinds"));
    server.route("/pub/sylla/mcpi/tai/kind/list", call -> store.table("taikinds"));
    server.route("/pub/sylla/mcpi/she/kind/add", call -> addKind(store, "shekinds", call));
    server.route("/pub/sylla/mcpi/tai/kind/add", call -> addKind(store, "taikinds", call));
  }

  /** Starts the questionnaire of an order, or changes its disease while it is unsent. */
  private static Object create(Store store, StubServer.Call call) {
    String oid = need(call, "oid");
    String docuid = need(call, "docuid");
    String patuid = need(call, "patuid");
    String diskey = need(call, "diskey");
    Store.User pat = store.byUuid(patuid);
    if (pat == null || !"pat".equals(pat.type)) {
      throw new StubServer.Failure(1, "用户不存在");
    }
    boolean known = store.table("docdiseases").stream()
        .anyMatch(d -> docuid.equals(str(d, "docuid")) && diskey.equals(str(d, "diskey")));
    if (!known) {
      throw new StubServer.Failure(1, "医生未诊治该疾病");
    }
    JsonObject form = find(store, "wzdforms", "oid", oid);
    if (form == null) {
      form = new JsonObject();
      form.addProperty("oid", oid);
      form.addProperty("patuid", patuid);
      form.addProperty("docuid", docuid);
      form.addProperty("successflag", 0);
      form.addProperty("finishflag", 0);
      form.add("answers", new JsonObject());
      store.insert("wzdforms", form);
    } else if (!patuid.equals(str(form, "patuid")) || !docuid.equals(str(form, "docuid"))) {
      throw new StubServer.Failure(1, "订单不属于该用户");
    } else if (form.get("successflag").getAsInt() == 1) {
      throw new StubServer.Failure(1, "问诊单已发送");
    } else if (!diskey.equals(str(form, "diskey"))) {
      form.add("answers", new JsonObject());
    }
    form.addProperty("diskey", diskey);
    return null;
  }

  /** VisitDetailResponseBean.data: the questions of the form's disease, its answers selected. */
  private static List<JsonObject> questions(Store store, JsonObject form) {
    Store.User doc = store.byUuid(str(form, "docuid"));
    JsonObject answers = form.getAsJsonObject("answers");
    return store.table("wzdquestions").stream().filter(q -> str(form, "diskey").equals(str(q, "diskey")))
        .map(q -> {
          JsonObject item = q.deepCopy();
          item.addProperty("disname", disname(store, form));
          item.addProperty("hosname", doc.hosname);
          item.addProperty("depname", doc.depname);
          item.add("imgs", new JsonArray());
          JsonArray chosen = answers.getAsJsonArray(str(q, "id"));
          for (JsonElement option : item.getAsJsonArray("options")) {
            JsonObject o = option.getAsJsonObject();
            o.addProperty("selected", chosen != null && chosen.contains(o.get("id")) ? 1 : 0);
          }
          return item;
        }).collect(Collectors.toList());
  }

  /** answer: Base64 of {"result":[{"qusid","optid":[...]}]}; each option must be its question's. */
  private static Object answer(Store store, StubServer.Call call) {
    JsonObject form = unsent(store, call);
    JsonObject result;
    try {
      String json = new String(Base64.getMimeDecoder().decode(need(call, "answer")), StandardCharsets.UTF_8);
      result = new Gson().fromJson(json, JsonObject.class);
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "答案格式错误");
    }
    JsonObject answers = form.getAsJsonObject("answers").deepCopy();
    for (JsonElement r : result.getAsJsonArray("result")) {
      JsonObject entry = r.getAsJsonObject();
      JsonObject question = find(store, "wzdquestions", "id", entry.get("qusid").getAsString());
      if (question == null || !str(form, "diskey").equals(str(question, "diskey"))) {
        throw new StubServer.Failure(1, "问题不存在");
      }
      JsonArray optids = entry.getAsJsonArray("optid");
      for (JsonElement optid : optids) {
        boolean known = false;
        for (JsonElement o : question.getAsJsonArray("options")) {
          known |= o.getAsJsonObject().get("id").equals(optid);
        }
        if (!known) {
          throw new StubServer.Failure(1, "选项不存在");
        }
      }
      if (question.get("qustype").getAsInt() == 0 && optids.size() != 1) {
        throw new StubServer.Failure(1, "单选题只能选一项");
      }
      answers.add(str(question, "id"), optids);
    }
    form.add("answers", answers);
    return null;
  }

  /**
   * The photo routes of one kind (she: tongue, mian: face, hishy: lab sheets). A save keeps the
   * listed earlier photos (erealpaths, Base64 of {"erealpaths":[...]}) and adds the uploaded files.
   */
  private static void photos(StubServer server, Store store, String kind) {
    server.route("/pub/sylla/wzd/registration/" + kind + "/img/get", call -> {
      JsonArray list = photoList(form(store, call), kind);
      JsonArray data = new JsonArray();
      for (JsonElement id : list) {
        data.add(field("realpath", id));
      }
      return data;
    });
    server.route("/pub/sylla/wzd/registration/" + kind + "/img/save", call -> {
      JsonObject form = unsent(store, call);
      JsonArray old = photoList(form, kind);
      JsonArray kept = new JsonArray();
      String erealpaths = call.params.get("erealpaths");
      if (erealpaths != null && !erealpaths.isEmpty()) {
        String json = new String(Base64.getMimeDecoder().decode(erealpaths), StandardCharsets.UTF_8);
        JsonElement paths = new Gson().fromJson(json, JsonObject.class).get("erealpaths");
        if (paths != null && paths.isJsonArray()) {
          for (JsonElement id : paths.getAsJsonArray()) {
            if (!old.contains(id)) {
              throw new StubServer.Failure(1, "图片不存在");
            }
            kept.add(id);
          }
        }
      }
      call.files.forEach(kept::add);
      if (kept.size() == 0) {
        throw new StubServer.Failure(1, "请选择照片");
      }
      form.add(kind, kept);
      return null;
    });
  }

  private static JsonArray photoList(JsonObject form, String kind) {
    return form.has(kind) ? form.getAsJsonArray(kind) : new JsonArray();
  }

  /** Sends a complete questionnaire to its doctor; msgphone gets the SMS when it is read. */
  private static Object send(Store store, StubServer.Call call) {
    JsonObject form = unsent(store, call);
    String msgphone = need(call, "msgphone");
    if (!form.has("zhusu") || !form.has("pulse") || !form.has("baseinfo")) {
      throw new StubServer.Failure(1, "问诊单未填写完成");
    }
    long unanswered = store.table("wzdquestions").stream()
        .filter(q -> str(form, "diskey").equals(str(q, "diskey"))
            && !form.getAsJsonObject("answers").has(str(q, "id")))
        .count();
    if (unanswered > 0) {
      throw new StubServer.Failure(1, "请回答完所有问题");
    }
    form.addProperty("msgphone", msgphone);
    form.addProperty("successflag", 1);
    form.addProperty("stime", System.currentTimeMillis());
    // The paid order (0, 待审核) the form answers becomes a running consultation (1, 咨询中), which
    // the 咨询 tab opens as the chat; the doctor's 24 hours to answer run from now (PayRoutes.view).
    JsonObject order = find(store, "orders", "oid", str(form, "oid"));
    if (order != null && order.get("status").getAsInt() == 0) {
      order.addProperty("status", 1);
      order.addProperty("waitfrom", form.get("stime").getAsLong());
    }
    // The consultation gets its plan, unfinished until the doctor writes it (PlanRoutes), and its
    // chat the questionnaire card (4) from the patient and the plan card (5, the order id) from
    // the doctor, which opens the plan through the registration get above.
    if (order != null && !order.has("mdetailid")) {
      JsonObject plan = new JsonObject();
      plan.addProperty("patuid", str(form, "patuid"));
      plan.addProperty("docuid", str(form, "docuid"));
      plan.addProperty("finish", 0);
      plan.addProperty("delflag", 0);
      order.addProperty("mdetailid", store.insert("plans", plan).get("id").getAsInt());
      ConsultChatRoutes.message(store, order, call.user, 4, str(form, "oid"), 0);
      ConsultChatRoutes.message(store, order, store.byUuid(str(form, "docuid")), 5, str(form, "oid"), 0);
    }
    return null;
  }

  /** WenzhenRecordListResponseBean.data: the questionnaires that match, newest first. */
  private static List<JsonObject> records(Store store, Predicate<JsonObject> filter) {
    return store.table("wzdforms").stream().filter(filter)
        .sorted(Comparator.comparingLong((JsonObject f) -> f.get("id").getAsLong()).reversed())
        .map(f -> {
          JsonObject item = new JsonObject();
          item.addProperty("id", f.get("id").getAsLong());
          item.addProperty("oid", str(f, "oid"));
          item.addProperty("ctime", f.get("ctime").getAsLong());
          item.addProperty("docuid", str(f, "docuid"));
          item.addProperty("docname", store.byUuid(str(f, "docuid")).name);
          item.addProperty("patuid", str(f, "patuid"));
          item.addProperty("patname", store.byUuid(str(f, "patuid")).name);
          item.addProperty("zhusu", str(f, "zhusu"));
          item.addProperty("successflag", f.get("successflag").getAsInt());
          item.addProperty("finishflag", f.get("finishflag").getAsInt());
          return item;
        }).collect(Collectors.toList());
  }

  /** The doctor's interpretation of a sent questionnaire; the patient is told by SMS. */
  private static Object interpret(Store store, StubServer.Call call) {
    JsonObject form = sentToCaller(store, call);
    String content = need(call, "content");
    JsonObject jiedu = new JsonObject();
    jiedu.addProperty("oid", str(form, "oid"));
    jiedu.addProperty("content", content);
    jiedu.addProperty("adddocuid", call.user.uuid);
    jiedu.addProperty("patuid", str(form, "patuid"));
    jiedu.addProperty("mdetailid", form.get("id").getAsLong());
    jiedu.addProperty("delflag", 0);
    store.insert("wzdjiedus", jiedu);
    form.addProperty("finishflag", 1);
    JsonObject sms = new JsonObject();
    sms.addProperty("mobile", str(form, "msgphone"));
    sms.addProperty("code", "");
    sms.addProperty("text", call.user.name + "已解读您的问诊单，请在“我的问诊”中查看。");
    store.table("outbox").add(sms);
    return null;
  }

  private static Object addKind(Store store, String table, StubServer.Call call) {
    String name = need(call, "name");
    String summary = need(call, "summary");
    if (find(store, table, "name", name) != null) {
      throw new StubServer.Failure(1, "该类型已存在");
    }
    JsonObject kind = new JsonObject();
    kind.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
    kind.addProperty("name", name);
    kind.addProperty("summary", summary);
    store.insert(table, kind);
    return null;
  }

  /** The patient's base info as the doctor reads it: name, sex, age and signature. */
  private static String baseInfo(Store.User pat) {
    StringBuilder sb = new StringBuilder(pat.name);
    if (pat.sex != null) {
      sb.append("，").append(pat.sex);
    }
    if (pat.borntime != 0) {
      LocalDate born = Instant.ofEpochMilli(pat.borntime).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
      sb.append("，").append(Period.between(born, LocalDate.now(ZoneId.of("Asia/Shanghai"))).getYears()).append("岁");
    }
    if (pat.sign != null && !pat.sign.isEmpty()) {
      sb.append("\n").append(pat.sign);
    }
    return sb.toString();
  }

  private static String disname(Store store, JsonObject form) {
    return store.table("docdiseases").stream()
        .filter(d -> str(form, "docuid").equals(str(d, "docuid")) && str(form, "diskey").equals(str(d, "diskey")))
        .map(d -> str(d, "disname")).findFirst().orElse(null);
  }

  /** The questionnaire named by the oid param. */
  private static JsonObject form(Store store, StubServer.Call call) {
    JsonObject form = find(store, "wzdforms", "oid", need(call, "oid"));
    if (form == null) {
      throw new StubServer.Failure(1, "问诊单不存在");
    }
    return form;
  }

  /** The caller's own questionnaire that is not yet sent, for changes. */
  private static JsonObject unsent(Store store, StubServer.Call call) {
    JsonObject form = form(store, call);
    if (!call.user.uuid.equals(str(form, "patuid"))) {
      throw new StubServer.Failure(1, "问诊单不存在");
    }
    if (form.get("successflag").getAsInt() == 1) {
      throw new StubServer.Failure(1, "问诊单已发送，不能修改");
    }
    return form;
  }

  /** A questionnaire sent to the calling doctor. */
  private static JsonObject sentToCaller(Store store, StubServer.Call call) {
    JsonObject form = form(store, call);
    if (!call.user.uuid.equals(str(form, "docuid")) || form.get("successflag").getAsInt() != 1) {
      throw new StubServer.Failure(1, "问诊单不存在");
    }
    return form;
  }

  private static JsonObject field(String name, JsonElement value) {
    JsonObject o = new JsonObject();
    o.add(name, value);
    return o;
  }

  private static String need(StubServer.Call call, String name) {
    String value = call.params.get(name);
    if (value == null || value.trim().isEmpty()) {
      throw new StubServer.Failure(1, "缺少参数" + name);
    }
    return value;
  }

}
