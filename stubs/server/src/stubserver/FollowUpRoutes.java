package stubserver;

import static stubserver.RegistrationRoutes.newestFirst;
import static stubserver.RegistrationRoutes.page;
import static stubserver.RegistrationRoutes.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Follow-ups: the doctor sends a template's questions to chosen patients for a time
 * ("fmsends", one per sending), each patient gets a follow-up of their own ("fmvisits") to
 * answer; the doctor reads the answers, their counts per option, and reminds those who have not
 * answered by notice or by SMS (the SMS goes to the outbox table, the gateway's stand-in).
 */
final class FollowUpRoutes {

  private static final Gson GSON = new Gson();
  private static final long DAY = 24L * 3600 * 1000;

  private FollowUpRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    // The doctor's side.
    server.route("/pub/sylla/mfm/doctor/fm/list", call -> page(call, store.table("fmsends").stream()
        .filter(s -> call.user.uuid.equals(str(s, "sender"))).sorted(newestFirst())
        .map(s -> sendItem(store, s)).collect(Collectors.toList())));
    server.route("/pub/sylla/mfm/doctor/fm/temp/list", call -> store.table("fmtemplates").stream().map(t -> {
      JsonObject item = new JsonObject();
      item.add("id", t.get("id"));
      item.add("type", t.get("type"));
      item.add("typename", t.get("typename"));
      item.add("title", t.get("title"));
      return item;
    }).collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/doctor/fm/user/list", call -> PatientRoutes.patients(store, call.user.uuid, null));
    server.route("/pub/sylla/mfm/doctor/fm/temp/send", call -> send(store, call));
    server.route("/pub/sylla/mfm/doctor/fm/signal/detail", call -> {
      JsonObject send = sendOf(store, call);
      List<JsonObject> visits = visitsOf(store, send);
      long finished = visits.stream().filter(v -> v.get("finished").getAsBoolean()).count();
      JsonObject data = new JsonObject();
      data.add("fdid", send.get("id"));
      data.addProperty("tocount", visits.size());
      data.addProperty("ficount", finished);
      data.addProperty("gqcount", visits.size() - finished);
      data.addProperty("timeup", System.currentTimeMillis() > send.get("etime").getAsLong() + DAY);
      return data;
    });
    server.route("/pub/sylla/mfm/doctor/fm/pat/total/list", call -> members(store, sendOf(store, call), null));
    server.route("/pub/sylla/mfm/doctor/fm/pat/finish/list", call -> members(store, sendOf(store, call), true));
    server.route("/pub/sylla/mfm/doctor/fm/pat/undo/list", call -> members(store, sendOf(store, call), false));
    server.route("/pub/sylla/mfm/doctor/fm/notice/send", call -> {
      JsonObject send = sendOf(store, call);
      for (JsonObject visit : undone(store, send)) {
        RegistrationRoutes.notice(store, str(visit, "uid"), "sf", visit.get("id").getAsLong(), call.user,
            call.user.name + "提醒您完成随访：" + str(template(store, visit), "title"));
      }
      return null;
    });
    server.route("/pub/sylla/mfm/doctor/fm/dx/send", call -> {
      JsonObject send = sendOf(store, call);
      for (JsonObject visit : undone(store, send)) {
        Store.User pat = store.byUuid(str(visit, "uid"));
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", pat.mobile);
        sms.addProperty("code", "");
        sms.addProperty("text", "【随访】" + pat.name + "您好，" + call.user.name + "提醒您完成随访："
            + str(template(store, visit), "title"));
        store.table("outbox").add(sms);
        System.out.println("SMS to " + pat.mobile + ": " + str(sms, "text"));
      }
      return null;
    });
    server.route("/pub/sylla/mfm/analysis/template/signal", call -> stats(store, sendOf(store, call)));
    // Both sides: a follow-up's questions with its answers (QUSTION_LIST, FLLOW_ME_DETAIL_URL).
    server.route("/pub/sylla/mfm/question/list", call -> questions(store, visitOf(store, call)));
    // The patient's side.
    server.route("/pub/sylla/mfm/fm/type/detail", call -> store.table("fmtypes"));
    server.route("/pub/sylla/mfm/fm/type/list", call -> page(call, store.table("fmvisits").stream()
        .filter(v -> call.user.uuid.equals(str(v, "uid"))
            && str(template(store, v), "type").equals(call.params.get("temptype")))
        .sorted(newestFirst()).map(v -> visitItem(store, v)).collect(Collectors.toList())));
    // The Me tab's tip: the patient's follow-ups that are still new (FLLOW_ME_CHECK_NEW_URL).
    server.route("/pub/sylla/mfm/fm/new/check", call -> store.table("fmvisits").stream()
        .filter(v -> call.user.uuid.equals(str(v, "uid"))).map(v -> visitItem(store, v))
        .filter(item -> item.get("status").getAsInt() == 0).collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/answer", call -> answer(store, call));
    server.route("/pub/sylla/mfm/answer/img", call -> answerImages(store, call));
    server.route("/pub/sylla/mfm/tip/check", call -> {
      JsonObject data = new JsonObject();
      data.add("cflag", visitOf(store, call).get("tipclosed"));
      return data;
    });
    server.route("/pub/sylla/mfm/tip/get", call -> {
      JsonObject visit = visitOf(store, call);
      JsonObject data = new JsonObject();
      data.add("id", visit.get("id"));
      data.add("summary", template(store, visit).get("summary"));
      return data;
    });
    server.route("/pub/sylla/mfm/tip/close", call -> {
      visitOf(store, call).addProperty("tipclosed", true);
      return null;
    });
  }

  /**
   * details: Base64 of {fmid (template), sender, uids, stime, etime ("yyyy-M-d HH:mm:ss")}; each
   * patient of the doctor among uids gets a follow-up and a notice.
   */
  private static Object send(Store store, StubServer.Call call) {
    JsonObject details;
    try {
      details = GSON.fromJson(new String(Base64.getMimeDecoder().decode(call.params.get("details")),
          StandardCharsets.UTF_8), JsonObject.class);
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "随访内容不完整");
    }
    JsonObject template = store.table("fmtemplates").stream()
        .filter(t -> str(t, "id").equals(str(details, "fmid"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "随访模版不存在"));
    JsonArray uids = details.has("uids") ? details.getAsJsonArray("uids") : new JsonArray();
    if (uids.size() == 0) {
      throw new StubServer.Failure(1, "请选择病人");
    }
    List<String> patients = store.patientsOf(call.user.uuid).stream().map(u -> u.uuid).collect(Collectors.toList());
    for (JsonElement uid : uids) {
      if (!patients.contains(uid.getAsString())) {
        throw new StubServer.Failure(1, "不是您的病人");
      }
    }
    long stime = time(str(details, "stime"));
    long etime = time(str(details, "etime"));
    if (etime < stime) {
      throw new StubServer.Failure(1, "结束时间不能早于开始时间");
    }
    JsonObject send = new JsonObject();
    send.addProperty("sender", call.user.uuid);
    send.add("template", template.get("id"));
    send.addProperty("stime", stime);
    send.addProperty("etime", etime);
    store.insert("fmsends", send);
    for (JsonElement uid : uids) {
      JsonObject visit = new JsonObject();
      visit.add("fdid", send.get("id"));
      visit.addProperty("uid", uid.getAsString());
      visit.addProperty("finished", false);
      visit.addProperty("tipclosed", false);
      visit.add("answers", new JsonObject());
      store.insert("fmvisits", visit);
      RegistrationRoutes.notice(store, uid.getAsString(), "sf", visit.get("id").getAsLong(), call.user,
          call.user.name + "给您发送了随访：" + str(template, "title"));
    }
    return null;
  }

  /** answer and tkanswer: Base64 of {"result":[{qusid, optid[]}]} and {"result":[{qusid, tk}]}. */
  private static Object answer(Store store, StubServer.Call call) {
    JsonObject visit = visitOf(store, call);
    if (!call.user.uuid.equals(str(visit, "uid"))) {
      throw new StubServer.Failure(1, "随访不存在");
    }
    JsonObject answers = visit.getAsJsonObject("answers");
    JsonObject given = new JsonObject();
    for (JsonElement e : results(call.params.get("answer"))) {
      JsonObject r = e.getAsJsonObject();
      answer(given, r.get("qusid").getAsString()).add("optid", r.getAsJsonArray("optid"));
    }
    for (JsonElement e : results(call.params.get("tkanswer"))) {
      JsonObject r = e.getAsJsonObject();
      answer(given, r.get("qusid").getAsString()).add("tk", r.get("tk"));
    }
    JsonArray questions = template(store, visit).getAsJsonArray("questions");
    for (int i = 0; i < questions.size(); i++) {
      JsonObject q = questions.get(i).getAsJsonObject();
      String id = str(q, "id");
      JsonObject a = given.has(id) ? given.getAsJsonObject(id) : new JsonObject();
      JsonObject saved = answers.has(id) ? answers.getAsJsonObject(id) : new JsonObject();
      boolean answered;
      switch (q.get("qustype").getAsInt()) {
        case 2:
          answered = saved.has("imgs") && saved.getAsJsonArray("imgs").size() > 0;
          break;
        case 5:
          answered = a.has("tk") && !a.get("tk").getAsString().trim().isEmpty();
          break;
        default:
          answered = a.has("optid") && a.getAsJsonArray("optid").size() > 0;
      }
      if (!answered) {
        throw new StubServer.Failure(1, "请回答第" + (i + 1) + "题");
      }
    }
    for (String id : given.keySet()) {
      JsonObject a = answer(answers, id);
      given.getAsJsonObject(id).entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
    }
    visit.addProperty("finished", true);
    visit.addProperty("ftime", System.currentTimeMillis());
    return null;
  }

  /**
   * A photo answer: the question's photos become orealpaths ({"realpath":[...]}) plus the uploaded
   * files; the new files' ids are answered. With fmid 0 (the booking questions) they are kept for
   * the user.
   */
  private static Object answerImages(Store store, StubServer.Call call) {
    String qusid = call.params.get("qusid");
    if (qusid == null) {
      throw new StubServer.Failure(1, "问题不存在");
    }
    JsonArray imgs = new JsonArray();
    String orealpaths = call.params.get("orealpaths");
    JsonObject old = orealpaths == null ? null : GSON.fromJson(orealpaths, JsonObject.class);
    if (old != null && old.get("realpath") != null && old.get("realpath").isJsonArray()) {
      imgs.addAll(old.getAsJsonArray("realpath"));
    }
    call.files.forEach(imgs::add);
    JsonObject answers;
    if ("0".equals(call.params.getOrDefault("fmid", "0"))) {
      answers = store.table("answerimgs").stream().filter(a -> call.user.uuid.equals(str(a, "uid")))
          .findFirst().orElseGet(() -> {
            JsonObject a = new JsonObject();
            a.addProperty("uid", call.user.uuid);
            return store.insert("answerimgs", a);
          });
    } else {
      JsonObject visit = visitOf(store, call);
      if (!call.user.uuid.equals(str(visit, "uid"))) {
        throw new StubServer.Failure(1, "随访不存在");
      }
      answers = visit.getAsJsonObject("answers");
    }
    answer(answers, qusid).add("imgs", imgs);
    JsonObject data = new JsonObject();
    JsonArray added = new JsonArray();
    call.files.forEach(added::add);
    data.add("imgs", added);
    return data;
  }

  /** The template's questions (QusBean) with this follow-up's answers. */
  private static List<JsonObject> questions(Store store, JsonObject visit) {
    JsonObject send = store.table("fmsends").stream().filter(s -> str(s, "id").equals(str(visit, "fdid")))
        .findFirst().get();
    Store.User doc = store.byUuid(str(send, "sender"));
    JsonObject answers = visit.getAsJsonObject("answers");
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement e : template(store, visit).getAsJsonArray("questions")) {
      JsonObject q = e.getAsJsonObject().deepCopy();
      JsonObject a = answers.has(str(q, "id")) ? answers.getAsJsonObject(str(q, "id")) : new JsonObject();
      q.addProperty("hosname", doc.hosname);
      q.addProperty("depname", doc.depname);
      q.add("imgs", a.has("imgs") ? a.get("imgs") : new JsonArray());
      if (a.has("tk")) {
        q.add("tk", a.get("tk"));
      }
      if (!q.has("options")) {
        q.add("options", new JsonArray());
      }
      JsonArray chosen = a.has("optid") ? a.getAsJsonArray("optid") : new JsonArray();
      for (JsonElement o : q.getAsJsonArray("options")) {
        o.getAsJsonObject().addProperty("selected", chosen.contains(o.getAsJsonObject().get("id")) ? 1 : 0);
      }
      list.add(q);
    }
    return list;
  }

  /** Per choice question of the sending: how many finished follow-ups chose each option. */
  private static List<JsonObject> stats(Store store, JsonObject send) {
    List<JsonObject> finished = visitsOf(store, send).stream().filter(v -> v.get("finished").getAsBoolean())
        .collect(Collectors.toList());
    List<JsonObject> list = new ArrayList<>();
    JsonObject template = store.table("fmtemplates").stream()
        .filter(t -> str(t, "id").equals(str(send, "template"))).findFirst().get();
    for (JsonElement e : template.getAsJsonArray("questions")) {
      JsonObject q = e.getAsJsonObject();
      int type = q.get("qustype").getAsInt();
      if (type != 0 && type != 1) {
        continue;
      }
      JsonObject item = new JsonObject();
      item.add("qus", q.get("quscont"));
      item.add("dqus", q.get("dquscont"));
      JsonArray options = new JsonArray();
      for (JsonElement o : q.getAsJsonArray("options")) {
        JsonObject option = new JsonObject();
        option.addProperty("tcount", finished.stream().filter(v -> {
          JsonObject answers = v.getAsJsonObject("answers");
          return answers.has(str(q, "id")) && answers.getAsJsonObject(str(q, "id")).has("optid")
              && answers.getAsJsonObject(str(q, "id")).getAsJsonArray("optid").contains(o.getAsJsonObject().get("id"));
        }).count());
        option.add("tip", o.getAsJsonObject().get("tip"));
        option.add("content", o.getAsJsonObject().get("content"));
        options.add(option);
      }
      item.add("data", options);
      list.add(item);
    }
    return list;
  }

  /** DocVisitListInternalResponseBean. */
  private static JsonObject sendItem(Store store, JsonObject send) {
    JsonObject template = store.table("fmtemplates").stream()
        .filter(t -> str(t, "id").equals(str(send, "template"))).findFirst().get();
    List<JsonObject> visits = visitsOf(store, send);
    JsonObject item = new JsonObject();
    item.add("fdid", send.get("id"));
    item.add("title", template.get("title"));
    item.add("tname", template.get("typename"));
    item.add("tdescs", template.get("summary"));
    item.addProperty("sdocname", store.byUuid(str(send, "sender")).name);
    item.add("stime", send.get("stime"));
    item.add("etime", send.get("etime"));
    item.addProperty("totalcount", visits.size());
    item.addProperty("finishcount", visits.stream().filter(v -> v.get("finished").getAsBoolean()).count());
    item.addProperty("status", System.currentTimeMillis() > send.get("etime").getAsLong() + DAY ? 1 : 0);
    return item;
  }

  /** PatientVisitListBean; status 0 new, 1 begun (a photo sent), 2 finished, 3 expired. */
  private static JsonObject visitItem(Store store, JsonObject visit) {
    JsonObject send = store.table("fmsends").stream().filter(s -> str(s, "id").equals(str(visit, "fdid")))
        .findFirst().get();
    JsonObject item = new JsonObject();
    item.add("id", visit.get("id"));
    item.add("title", template(store, visit).get("title"));
    item.addProperty("hosname", store.byUuid(str(send, "sender")).hosname);
    long failtime = send.get("etime").getAsLong();
    item.addProperty("failtime", failtime);
    int status = visit.get("finished").getAsBoolean() ? 2 : System.currentTimeMillis() > failtime + DAY ? 3
        : visit.getAsJsonObject("answers").size() > 0 ? 1 : 0;
    item.addProperty("status", status);
    return item;
  }

  /** VisitMemberListInternalResponseBean of the sending's patients; finished null for all. */
  private static List<JsonObject> members(Store store, JsonObject send, Boolean finished) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject visit : visitsOf(store, send)) {
      boolean done = visit.get("finished").getAsBoolean();
      if (finished != null && finished != done) {
        continue;
      }
      Store.User pat = store.byUuid(str(visit, "uid"));
      JsonObject item = new JsonObject();
      item.add("fmid", visit.get("id"));
      item.addProperty("uid", pat.uuid);
      item.addProperty("name", pat.name);
      item.addProperty("realpath", pat.realpath);
      item.addProperty("status", done ? 1 : 0);
      list.add(item);
    }
    return list;
  }

  private static List<JsonObject> undone(Store store, JsonObject send) {
    List<JsonObject> undone = visitsOf(store, send).stream().filter(v -> !v.get("finished").getAsBoolean())
        .collect(Collectors.toList());
    if (undone.isEmpty()) {
      throw new StubServer.Failure(1, "所有病人都已完成随访");
    }
    return undone;
  }

  private static List<JsonObject> visitsOf(Store store, JsonObject send) {
    return store.table("fmvisits").stream().filter(v -> str(v, "fdid").equals(str(send, "id")))
        .collect(Collectors.toList());
  }

  /** The doctor's sending named by fdid. */
  private static JsonObject sendOf(Store store, StubServer.Call call) {
    return store.table("fmsends").stream()
        .filter(s -> str(s, "id").equals(call.params.get("fdid")) && call.user.uuid.equals(str(s, "sender")))
        .findFirst().orElseThrow(() -> new StubServer.Failure(1, "随访不存在"));
  }

  /** The follow-up named by fmid, for its patient or the doctor who sent it. */
  private static JsonObject visitOf(Store store, StubServer.Call call) {
    JsonObject visit = store.table("fmvisits").stream().filter(v -> str(v, "id").equals(call.params.get("fmid")))
        .findFirst().orElseThrow(() -> new StubServer.Failure(1, "随访不存在"));
    boolean sender = store.table("fmsends").stream().anyMatch(s -> str(s, "id").equals(str(visit, "fdid"))
        && call.user.uuid.equals(str(s, "sender")));
    if (!call.user.uuid.equals(str(visit, "uid")) && !sender) {
      throw new StubServer.Failure(1, "随访不存在");
    }
    return visit;
  }

  private static JsonObject template(Store store, JsonObject visit) {
    String fdid = str(visit, "fdid");
    String id = store.table("fmsends").stream().filter(s -> str(s, "id").equals(fdid)).findFirst()
        .map(s -> str(s, "template")).get();
    return store.table("fmtemplates").stream().filter(t -> str(t, "id").equals(id)).findFirst().get();
  }

  private static JsonObject answer(JsonObject answers, String qusid) {
    if (!answers.has(qusid)) {
      answers.add(qusid, new JsonObject());
    }
    return answers.getAsJsonObject(qusid);
  }

  private static JsonArray results(String base64) {
    if (base64 == null || base64.trim().isEmpty()) {
      return new JsonArray();
    }
    JsonObject json = GSON.fromJson(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8),
        JsonObject.class);
    return json != null && json.has("result") ? json.getAsJsonArray("result") : new JsonArray();
  }

  private static long time(String text) {
    try {
      return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(text).getTime();
    } catch (ParseException | NullPointerException e) {
      throw new StubServer.Failure(1, "请选择开始或结束时间");
    }
  }
}
