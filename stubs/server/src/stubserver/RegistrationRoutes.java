/*
 * Serves a booking flow from the shared Store's tables, with each route reading or changing rows
 * and any rejection thrown as a StubServer.Failure with code 1. Answers saved per user in
 * ghanswers are copied into a new ghcases row by addCase, keeping only those for the chosen
 * disease's questions, after the doctor, time, disease, free places and symptoms pass. Free places
 * are a time's places less its uncancelled cases. caseOf finds a case only for its patient or
 * doctor, and PlanRoutes uses it too. The page, newestFirst and str helpers are shared; page skips
 * "start" rows (default 0) and keeps "size" (default 20).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Booking an appointment with a doctor: the visitor's details, the doctor's times with their
 * places, diseases, the case with its photos and answered questions, symptoms, the patient's
 * bookings and cancelling one, the texts of the booking screens, and the notices kept for a user.
 */
final class RegistrationRoutes {

  private static final Gson GSON = new Gson();

  private RegistrationRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/registration/gh/addinfo/description", call -> text(store, "addinfo"));
    server.route("/pub/sylla/mfm/registration/doc/disgh/description", call -> text(store, "disgh"));
    server.route("/pub/sylla/mfm/registration/mcase/description", call -> text(store, "mcase"));
    server.route("/pub/sylla/mfm/registration/mcase/img/description",
        call -> text(store, "1".equals(call.params.get("fdes")) ? "fdes" : "sdes"));
    server.route("/pub/sylla/wzd/registration/process/info", call -> store.table("ghprocess"));
    server.route("/pub/sylla/mfm/registration/certype/list", call -> store.table("certypes"));
    server.route("/pub/sylla/mfm/registration/user/basic/add", call -> addPerson(store, call));
    server.route("/pub/sylla/mfm/registration/user/basic/detail", call -> page(call,
        store.table("ghpersons").stream().filter(p -> call.user.uuid.equals(str(p, "uid")))
            .sorted(newestFirst()).collect(Collectors.toList())));
    server.route("/pub/sylla/mfm/registration/user/gh/check", call -> check(store, call));
    server.route("/pub/sylla/mfm/registration/doc/disgh/list", call -> page(call,
        store.table("ghtimes").stream().filter(t -> str(t, "docuid").equals(call.params.get("docuid")))
            .sorted(Comparator.comparingLong((JsonObject t) -> t.get("docdisstime").getAsLong()))
            .collect(Collectors.toList())));
    server.route("/pub/sylla/mfm/registration/doc/disgh/check", call -> {
      JsonObject time = time(store, call.params.get("disid"));
      JsonObject data = new JsonObject();
      data.addProperty("descs", freePlaces(store, time) > 0 ? "" : "该时段号源已满，请选择其他时间");
      return data;
    });
    server.route("/pub/sylla/mfm/symptom/kind/list", call -> store.table("symptomkinds"));
    server.route("/pub/sylla/mfm/symptom/detail/list", call -> store.table("symptoms").stream()
        .filter(s -> str(s, "kindid").equals(call.params.get("kindid"))).collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/registration/mcase/question/list", call -> {
      Store.User doc = store.byUuid(call.params.get("docuid"));
      if (doc == null) {
        throw new StubServer.Failure(1, "医生不存在");
      }
      return questions(store, doc, call.params.get("diskey"), currentAnswers(store, call.user.uuid));
    });
    server.route("/pub/sylla/mfm/registration/mcase/answer", call -> saveAnswers(store, call));
    server.route("/pub/sylla/mfm/registration/user/mcase/add", call -> addCase(store, call));
    server.route("/pub/sylla/mfm/registration/user/mcase/add/pt", call -> addCase(store, call));
    server.route("/pub/sylla/mfm/registration/user/mcase/img/first/add", call -> {
      if (store.byUuid(call.params.get("docuid")) == null || call.files.isEmpty()) {
        throw new StubServer.Failure(1, "请上传图片");
      }
      for (String file : call.files) {
        JsonObject img = new JsonObject();
        img.addProperty("uid", call.user.uuid);
        img.addProperty("docuid", call.params.get("docuid"));
        img.addProperty("realpath", file);
        store.insert("ghfirstimgs", img);
      }
      return null;
    });
    server.route("/pub/sylla/mfm/registration/user/mcase/img/first/list", call -> store.table("ghfirstimgs")
        .stream().filter(i -> str(i, "uid").equals(call.params.get("uid"))
            && str(i, "docuid").equals(call.params.get("docuid")))
        .collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/registration/mcase/detail/list", call -> page(call,
        store.table("ghcases").stream().filter(c -> call.user.uuid.equals(str(c, "uid")))
            .sorted(newestFirst()).map(c -> record(store, c)).collect(Collectors.toList())));
    server.route("/pub/sylla/mfm/registration/mcase/detail/signal", call -> detail(store, caseOf(store, call,
        call.params.get("mcaseid"))));
    server.route("/pub/sylla/mfm/registration/mcase/signal/question/detail", call -> {
      JsonObject mcase = caseOf(store, call, call.params.get("mcaseid"));
      return questions(store, store.byUuid(str(mcase, "docuid")), str(mcase, "diskey"),
          mcase.getAsJsonArray("answers"));
    });
    server.route("/pub/sylla/wfm/registration/usercase/cancel", call -> {
      JsonObject mcase = caseOf(store, call, call.params.get("usercaseid"));
      if (mcase.get("cancleflag").getAsInt() == 1 || mcase.get("finishflag").getAsInt() == 1) {
        throw new StubServer.Failure(1, "该挂号已结束，不能取消");
      }
      mcase.addProperty("cancleflag", 1);
      return null;
    });
    // The doctor's view of a patient's bookings that succeeded, newest first (patuid, or uid as
    // the list's refresh sends it; bdocuid, else the signed-in doctor), and of one booking: its
    // symptoms and the parts that the case detail's screens saved on it (CaseRoutes).
    server.route("/pub/sylla/mfm/doctor/patient/registration/succ/list", call -> {
      String patuid = call.params.getOrDefault("patuid", call.params.get("uid"));
      String docuid = call.params.getOrDefault("bdocuid", call.user.uuid);
      if (patuid == null || store.byUuid(patuid) == null) {
        throw new StubServer.Failure(1, "病人不存在");
      }
      return page(call, store.table("ghcases").stream()
          .filter(c -> patuid.equals(str(c, "uid")) && docuid.equals(str(c, "docuid"))
              && c.get("successflag").getAsInt() == 1 && c.get("cancleflag").getAsInt() == 0)
          .sorted(newestFirst()).map(c -> record(store, c)).collect(Collectors.toList()));
    });
    server.route("/pub/sylla/mfm/doctor/patient/registration/result",
        call -> result(store, caseOf(store, call, call.params.get("mdetailid"))));
    server.route("/pub/sylla/mfm/notice/all/list", call -> page(call,
        store.table("usernotices").stream().filter(n -> call.user.uuid.equals(str(n, "uid")))
            .sorted(newestFirst()).collect(Collectors.toList())));
    server.route("/pub/sylla/mfm/notice/unread/update", call -> {
      JsonObject notice = store.table("usernotices").stream()
          .filter(n -> str(n, "id").equals(call.params.get("noticeid")) && call.user.uuid.equals(str(n, "uid")))
          .findFirst().orElseThrow(() -> new StubServer.Failure(1, "通知不存在"));
      notice.addProperty("readflag", 1);
      return null;
    });
  }

  /** A notice for a user, listed by GET_NOTICE_ALL_LIST; the sender's name and avatar go with it. */
  static void notice(Store store, String uid, String type, long relationid, Store.User sender, String descs) {
    JsonObject notice = new JsonObject();
    notice.addProperty("uid", uid);
    notice.addProperty("noticetype", type);
    notice.addProperty("relationid", relationid);
    notice.addProperty("sname", sender.name);
    notice.addProperty("srealpath", sender.realpath);
    notice.addProperty("descs", descs);
    notice.addProperty("readflag", 0);
    store.insert("usernotices", notice);
  }

  private static JsonObject text(Store store, String key) {
    JsonObject text = store.table("ghtexts").stream().filter(t -> key.equals(str(t, "key"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "说明不存在"));
    JsonObject data = text.deepCopy();
    data.addProperty("showflag", 1);
    return data;
  }

  /** The visitor's details with the ID photo; they wait for the hospital's audit. */
  private static Object addPerson(Store store, StubServer.Call call) {
    for (String field : new String[] {"realname", "certype", "cernumber", "checknumber"}) {
      if (call.params.getOrDefault(field, "").isEmpty()) {
        throw new StubServer.Failure(1, "请填写完整的个人信息");
      }
    }
    if (call.files.isEmpty()) {
      throw new StubServer.Failure(1, "请上传证件照片");
    }
    JsonObject type = store.table("certypes").stream()
        .filter(t -> str(t, "certype").equals(call.params.get("certype"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "证件类型不存在"));
    JsonObject person = new JsonObject();
    person.addProperty("uid", call.user.uuid);
    person.addProperty("realname", call.params.get("realname"));
    person.addProperty("certype", str(type, "certype"));
    person.addProperty("cername", str(type, "cername"));
    person.addProperty("cernumber", call.params.get("cernumber"));
    person.addProperty("checknumber", call.params.get("checknumber"));
    person.addProperty("realpath", call.files.get(0));
    person.addProperty("infoflag", "auditing");
    store.insert("ghpersons", person);
    notice(store, call.user.uuid, "gh_uf", person.get("id").getAsLong(), call.user,
        "您的就诊人信息（" + call.params.get("realname") + "）已提交，正在审核");
    return null;
  }

  /**
   * RegistrationCheckInternalResponseBean: whether the user may book. Without audited visitor's
   * details, type "nosginfo" (or "sginfoauditing" while some wait for the audit); with a booking
   * still under audit, "ghing"; otherwise ghflag 1.
   */
  private static JsonObject check(Store store, StubServer.Call call) {
    String uid = call.params.getOrDefault("uid", "");
    if (uid.isEmpty() || store.byUuid(uid) == null) {
      throw new StubServer.Failure(1, "用户不存在");
    }
    List<String> flags = store.table("ghpersons").stream().filter(p -> uid.equals(str(p, "uid")))
        .map(p -> str(p, "infoflag")).collect(Collectors.toList());
    JsonObject data = new JsonObject();
    data.addProperty("ghflag", 0);
    if (!flags.contains("audited")) {
      boolean auditing = flags.contains("auditing");
      data.addProperty("type", auditing ? "sginfoauditing" : "nosginfo");
      data.addProperty("descs", auditing ? "您的就诊人信息正在审核，审核通过后即可预约" : "请先填写就诊人信息");
    } else if (store.table("ghcases").stream().anyMatch(c -> uid.equals(str(c, "uid"))
        && "auditing".equals(str(c, "auditflag")) && c.get("cancleflag").getAsInt() == 0)) {
      data.addProperty("type", "ghing");
      data.addProperty("descs", "您有一个预约正在审核，请等待审核结果后再预约");
    } else {
      data.addProperty("ghflag", 1);
    }
    return data;
  }

  private static JsonObject time(Store store, String id) {
    return store.table("ghtimes").stream().filter(t -> str(t, "id").equals(id)).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "挂号时间不存在"));
  }

  /** The time's places less its bookings that are not cancelled. */
  private static long freePlaces(Store store, JsonObject time) {
    return time.get("places").getAsLong() - store.table("ghcases").stream()
        .filter(c -> str(c, "docdisid").equals(str(time, "id")) && c.get("cancleflag").getAsInt() == 0).count();
  }

  /** The patient's answers not yet attached to a booking: {qusid, optid[]} each. */
  private static JsonArray currentAnswers(Store store, String uid) {
    JsonArray answers = new JsonArray();
    store.table("ghanswers").stream().filter(a -> uid.equals(str(a, "uid"))).forEach(a -> {
      JsonObject answer = new JsonObject();
      answer.add("qusid", a.get("qusid"));
      answer.add("optid", a.get("optid"));
      answers.add(answer);
    });
    return answers;
  }

  /** The disease's booking questions (QusBean), options marked selected where the answers chose them. */
  private static List<JsonObject> questions(Store store, Store.User doc, String diskey, JsonArray answers) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject q : store.table("ghquestions")) {
      if (!str(q, "diskey").equals(diskey)) {
        continue;
      }
      JsonObject item = q.deepCopy();
      item.addProperty("hosname", doc.hosname);
      item.addProperty("depname", doc.depname);
      item.add("imgs", new JsonArray());
      JsonArray chosen = new JsonArray();
      for (JsonElement a : answers) {
        if (a.getAsJsonObject().get("qusid").getAsInt() == q.get("id").getAsInt()) {
          chosen = a.getAsJsonObject().getAsJsonArray("optid");
        }
      }
      for (JsonElement o : item.getAsJsonArray("options")) {
        o.getAsJsonObject().addProperty("selected", chosen.contains(o.getAsJsonObject().get("id")) ? 1 : 0);
      }
      list.add(item);
    }
    return list;
  }

  /** answer: Base64 of {"result":[{"qusid","optid":[]}]}; each question's earlier answer is replaced. */
  private static Object saveAnswers(Store store, StubServer.Call call) {
    JsonObject answer = decode(call.params.get("answer"));
    if (answer == null || answer.getAsJsonArray("result").size() == 0) {
      throw new StubServer.Failure(1, "病情描述不能为空");
    }
    for (JsonElement e : answer.getAsJsonArray("result")) {
      JsonObject r = e.getAsJsonObject();
      int qusid = r.get("qusid").getAsInt();
      if (store.table("ghquestions").stream().noneMatch(q -> q.get("id").getAsInt() == qusid)) {
        throw new StubServer.Failure(1, "问题不存在");
      }
      store.table("ghanswers").removeIf(a -> call.user.uuid.equals(str(a, "uid")) && a.get("qusid").getAsInt() == qusid);
      JsonObject saved = new JsonObject();
      saved.addProperty("uid", call.user.uuid);
      saved.addProperty("qusid", qusid);
      saved.add("optid", r.getAsJsonArray("optid"));
      store.insert("ghanswers", saved);
    }
    return null;
  }

  /** A booking of a time with free places; it keeps the answers, symptoms and photos sent with it. */
  private static Object addCase(Store store, StubServer.Call call) {
    String docuid = call.params.get("docuid");
    Store.User doc = store.byUuid(docuid);
    if (doc == null) {
      throw new StubServer.Failure(1, "医生不存在");
    }
    JsonObject time = time(store, call.params.get("docdisid"));
    if (!docuid.equals(str(time, "docuid"))) {
      throw new StubServer.Failure(1, "挂号时间不存在");
    }
    String diskey = call.params.get("diskey");
    if (store.table("docdiseases").stream().noneMatch(d -> docuid.equals(str(d, "docuid")) && str(d, "diskey").equals(diskey))) {
      throw new StubServer.Failure(1, "疾病不存在");
    }
    if (freePlaces(store, time) <= 0) {
      throw new StubServer.Failure(1, "该时段号源已满，请选择其他时间");
    }
    JsonObject symptom = decode(call.params.get("symptom"));
    if (symptom == null || symptom.getAsJsonArray("symptom").size() == 0) {
      throw new StubServer.Failure(1, "请选择当前的病症");
    }
    JsonObject unim = decode(call.params.get("unimsymptom"));
    JsonArray answers = new JsonArray();
    List<Integer> qusids = store.table("ghquestions").stream().filter(q -> str(q, "diskey").equals(diskey))
        .map(q -> q.get("id").getAsInt()).collect(Collectors.toList());
    for (JsonElement a : currentAnswers(store, call.user.uuid)) {
      if (qusids.contains(a.getAsJsonObject().get("qusid").getAsInt())) {
        answers.add(a);
      }
    }
    JsonObject mcase = new JsonObject();
    mcase.addProperty("uid", call.user.uuid);
    mcase.addProperty("docuid", docuid);
    mcase.addProperty("docdisid", time.get("id").getAsInt());
    mcase.addProperty("diskey", diskey);
    mcase.addProperty("oid", call.params.get("oid"));
    mcase.addProperty("allergy", call.params.get("allergy"));
    mcase.addProperty("oinfo", call.params.get("oinfo"));
    mcase.add("symptoms", symptom.getAsJsonArray("symptom"));
    mcase.add("unimsymptoms", unim == null ? new JsonArray() : unim.getAsJsonArray("unimsymptom"));
    mcase.add("answers", answers);
    JsonArray imgs = new JsonArray();
    call.files.forEach(imgs::add);
    mcase.add("imgs", imgs);
    mcase.addProperty("finishflag", 0);
    mcase.addProperty("cancleflag", 0);
    mcase.addProperty("successflag", 0);
    mcase.addProperty("breakflag", 0);
    mcase.addProperty("auditflag", "auditing");
    store.insert("ghcases", mcase);
    notice(store, call.user.uuid, "gh_mc", mcase.get("id").getAsLong(), doc,
        "您预约的" + doc.name + "门诊已提交，正在审核");
    return null;
  }

  static JsonObject caseOf(Store store, StubServer.Call call, String id) {
    return store.table("ghcases").stream()
        .filter(c -> str(c, "id").equals(id) && (call.user.uuid.equals(str(c, "uid")) || call.user.uuid.equals(str(c, "docuid"))))
        .findFirst().orElseThrow(() -> new StubServer.Failure(1, "挂号不存在"));
  }

  /** RegistrationRecordInternResponseBean: the booking's time and its flags. */
  private static JsonObject record(Store store, JsonObject mcase) {
    JsonObject item = time(store, str(mcase, "docdisid")).deepCopy();
    for (String flag : new String[] {"id", "finishflag", "cancleflag", "successflag", "breakflag", "auditflag"}) {
      item.add(flag, mcase.get(flag));
    }
    return item;
  }

  /** NotiRegistrationSymptomInternResponseBean. */
  private static JsonObject detail(Store store, JsonObject mcase) {
    JsonObject time = time(store, str(mcase, "docdisid"));
    Store.User doc = store.byUuid(str(mcase, "docuid"));
    JsonObject data = record(store, mcase);
    data.addProperty("uid", str(mcase, "uid"));
    data.addProperty("docuid", doc.uuid);
    data.addProperty("docdisuname", doc.name);
    data.addProperty("docrealpath", doc.realpath);
    data.add("stime", time.get("docdisstime"));
    data.add("etime", time.get("docdisetime"));
    data.add("allergy", mcase.get("allergy"));
    data.add("oinfo", mcase.get("oinfo"));
    boolean ended = mcase.get("cancleflag").getAsInt() == 1 || mcase.get("finishflag").getAsInt() == 1;
    data.addProperty("cancleShowFlag", ended ? 1 : 0);
    data.add("casesymptoms", symptoms(store, mcase, "symptoms"));
    data.add("caseUnimSymptoms", symptoms(store, mcase, "unimsymptoms"));
    JsonArray imgs = new JsonArray();
    for (JsonElement file : mcase.getAsJsonArray("imgs")) {
      JsonObject img = new JsonObject();
      img.add("mdetailid", mcase.get("id"));
      img.add("realpath", file);
      imgs.add(img);
    }
    data.add("caseimgs", imgs);
    return data;
  }

  /**
   * CaseDetailInternalResponseBean: the booking's symptoms, and the tongue, pulse, prescription
   * and teacher's parts as CaseRoutes saves them on the record (the teacher's lists are never null).
   */
  private static JsonObject result(Store store, JsonObject mcase) {
    JsonObject data = new JsonObject();
    data.add("mdetailid", mcase.get("id"));
    data.add("symptoms", symptoms(store, mcase, "symptoms"));
    data.add("unsymptoms", symptoms(store, mcase, "unimsymptoms"));
    String[][] parts = {{"shedescs", "shedescs"}, {"shetextimgs", "sheimgs"}, {"maidescs", "maidescs"},
        {"yfdescs", "yfdescs"}, {"yftextimgs", "yfimgs"}, {"ssimgs", "ssimgs"}, {"ssvoice", "ssvoice"}};
    for (String[] part : parts) {
      if (mcase.has(part[0])) {
        data.add(part[1], mcase.get(part[0]));
      }
    }
    for (String list : new String[] {"ssimgs", "ssvoice"}) {
      if (!data.has(list)) {
        data.add(list, new JsonArray());
      }
    }
    return data;
  }

  private static JsonArray symptoms(Store store, JsonObject mcase, String field) {
    JsonArray list = new JsonArray();
    for (JsonElement id : mcase.getAsJsonArray(field)) {
      store.table("symptoms").stream().filter(s -> s.get("id").getAsInt() == id.getAsInt()).findFirst()
          .ifPresent(s -> {
            JsonObject item = new JsonObject();
            item.add("symptomid", s.get("id"));
            item.add("symptom", s.get("sname"));
            item.add("mdetailid", mcase.get("id"));
            list.add(item);
          });
    }
    return list;
  }

  private static JsonObject decode(String base64) {
    if (base64 == null || base64.trim().isEmpty()) {
      return null;
    }
    return GSON.fromJson(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8), JsonObject.class);
  }

  static List<JsonObject> page(StubServer.Call call, List<JsonObject> all) {
    int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
    int size = Integer.parseInt(call.params.getOrDefault("size", "20"));
    return all.stream().skip(start).limit(size).collect(Collectors.toList());
  }

  static Comparator<JsonObject> newestFirst() {
    return Comparator.comparingLong((JsonObject r) -> r.get("ctime").getAsLong()).reversed();
  }

  static String str(JsonObject record, String field) {
    JsonElement e = record.get(field);
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }
}
