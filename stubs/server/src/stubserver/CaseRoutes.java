package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A doctor's case records for a patient (table "blcases", mdetailid = id) and all their parts,
 * kept in the record: photos of the case, the tongue and the prescription (blimgs, sheimgs,
 * yfimgs), the patient's attachments and complaint (hisimgs, zhusu), the tongue, pulse and
 * prescription as the case detail's screens write them (shedescs with shetextimgs, maidescs,
 * yfdescs with yftextimgs), the teacher's images and voice notes (ssimgs, ssvoice), and the diary
 * summaries and interpreted questionnaires attached to it (rj, qk). Also the herb search
 * ("yfherbs") and a patient's illness list ("patdiseases").
 */
final class CaseRoutes {

  private static final Gson GSON = new Gson();

  private CaseRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mbl/patient/bl/add", call -> FeatureRoutes.create(store, call, "blcases"));
    server.route("/pub/sylla/mbl/patient/bl/list/get", call ->
        listPage(call, cases(store, call.params.get("patuid"), call.params.get("bdocuid")).stream()));
    server.route("/pub/sylla/team/patient/bl/all", call -> patientCases(store, call));
    server.route("/pub/sylla/mbl/patient/bl/detail/get", call -> detail(store, call));
    server.route("/pub/sylla/mbl/patient/bl/delete", call -> {
      byId(store, call).addProperty("delflag", 1);
      return null;
    });
    // Photos of the case, the tongue (doctor's and patient's) and the prescription.
    server.route("/pub/sylla/mbl/patient/bl/img/add", call -> {
      saveImages(byId(store, call), call, "blimgs", "erealpaths", false);
      return null;
    });
    server.route("/pub/sylla/mbl/patient/bl/img/get", call -> realpaths(byId(store, call), "blimgs"));
    server.route("/pub/sylla/mbl/patient/bl/yf/add", call -> {
      saveImages(byId(store, call), call, "yfimgs", "erealpaths", false);
      return null;
    });
    server.route("/pub/sylla/mbl/patient/bl/yf/img/get", call -> realpaths(byId(store, call), "yfimgs"));
    server.route("/pub/sylla/mbl/patient/bl/she/add", call -> saveShe(store, call));
    server.route("/pub/sylla/mbl/patient/bl/she/img/all", call -> realpaths(byId(store, call), "sheimgs"));
    server.route("/pub/sylla/team/doctor/invite/she/add", call -> {
      byId(store, call).addProperty("sheyqflag", true);
      return null;
    });
    // The patient's attachments: earlier photos and the complaint.
    server.route("/pub/sylla/team/patient/bl/fj/add", call -> {
      JsonObject c = saveImages(byId(store, call), call, "hisimgs", "erealpaths", false);
      c.addProperty("zhusu", call.params.getOrDefault("content", ""));
      return null;
    });
    server.route("/pub/sylla/team/patient/bl/fj/his/img/get",
        call -> realpaths(byId(store, call), "hisimgs"));
    server.route("/pub/sylla/team/patient/bl/fj/zhusu/get", call -> {
      JsonObject data = new JsonObject();
      data.addProperty("zhusu", str(byId(store, call), "zhusu"));
      return data;
    });
    // Tongue, pulse and prescription as the doctor writes them.
    server.route("/pub/sylla/mfm/doctor/patient/registration/she/add", call -> {
      String descs = str(decode(call, "shedetail"), "descs");
      if (descs == null || descs.trim().isEmpty()) {
        throw new StubServer.Failure(1, "内容不能为空");
      }
      JsonObject c = saveImages(detailRecord(store, call), call, "shetextimgs", "shedetail", true);
      c.add("shedescs", part(c, descs));
      return null;
    });
    server.route("/pub/sylla/mfm/doctor/patient/registration/mai/add", call -> {
      JsonObject c = detailRecord(store, call);
      String descs = required(call, "descs");
      JsonObject mai = part(c, descs);
      c.add("maidescs", mai);
      return mai;
    });
    server.route("/pub/sylla/mfm/doctor/patient/registration/yf/add",
        call -> saveYf(store, call, detailRecord(store, call)));
    server.route("/pub/sylla/mcpi/med/list", call -> {
      String key = required(call, "skey").toLowerCase(Locale.ROOT);
      return store.table("yfherbs").stream()
          .filter(h -> str(h, "hanzi").contains(key) || str(h, "pinyin").startsWith(key)
              || str(h, "szm").toLowerCase(Locale.ROOT).startsWith(key))
          .collect(Collectors.toList());
    });
    // The teacher's images and voice notes.
    server.route("/pub/sylla/mfm/doctor/patient/registration/ss/imgs/add",
        call -> {
          saveImages(detailRecord(store, call), call, "ssimgs", "ssidetail", true);
          return null;
        });
    server.route("/pub/sylla/mfm/doctor/patient/registration/ss/imgs/get",
        call -> realpaths(detailRecord(store, call), "ssimgs"));
    server.route("/pub/sylla/mfm/doctor/patient/registration/ss/voice/add",
        call -> saveVoices(detailRecord(store, call), call));
    server.route("/pub/sylla/mfm/doctor/patient/registration/ss/voice/get",
        call -> list(detailRecord(store, call), "ssvoice"));
    server.route("/pub/sylla/mfm/doctor/patient/registration/ss/voice/delete", call -> {
      JsonObject c = detailRecord(store, call);
      String srealpath = required(call, "srealpath");
      JsonArray voices = list(c, "ssvoice");
      for (int i = 0; i < voices.size(); i++) {
        if (srealpath.equals(str(voices.get(i).getAsJsonObject(), "srealpath"))) {
          voices.remove(i);
          return null;
        }
      }
      throw new StubServer.Failure(1, "语音不存在");
    });
    // Diary summaries ("rj": the doctors' summaries of the patient's diary days, kept by
    // ToutongRoutes in "rjsummaries") and interpreted questionnaires ("qk") attached to a record.
    server.route("/pub/sylla/mzb/rj/summary/list", call -> sources(store, call, "rjsummaries"));
    server.route("/pub/sylla/wzd/registration/jd/wzd/list", call -> sources(store, call, "jdwzds"));
    server.route("/pub/sylla/mbl/patient/bl/rj/add", call -> attach(store, call, "rjsummaries", "rj", "sid"));
    server.route("/pub/sylla/mbl/patient/bl/total/add", call -> attach(store, call, "jdwzds", "qk", "tid"));
    server.route("/pub/sylla/mbl/patient/bl/rj/list", call -> list(byId(store, call), "rj"));
    server.route("/pub/sylla/mbl/patient/bl/total/list", call -> list(byId(store, call), "qk"));
    // The illness list a doctor keeps for a patient.
    server.route("/pub/sylla/team/patient/bl/disease/update", call -> {
      JsonObject model = decode(call, "disease");
      String patuid = str(model, "patuid");
      String bdocuid = str(model, "bdocuid");
      JsonArray disease = model.has("disease") ? model.getAsJsonArray("disease") : new JsonArray();
      if (store.byUuid(patuid) == null || store.byUuid(bdocuid) == null) {
        throw new StubServer.Failure(1, "病人不存在");
      }
      if (disease.isEmpty()) {
        throw new StubServer.Failure(1, "病症不能为空");
      }
      store.table("patdiseases")
          .removeIf(d -> patuid.equals(str(d, "patuid")) && bdocuid.equals(str(d, "bdocuid")));
      JsonObject record = new JsonObject();
      record.addProperty("patuid", patuid);
      record.addProperty("bdocuid", bdocuid);
      record.add("disease", disease);
      store.insert("patdiseases", record);
      return null;
    });
  }

  /** BlListResponseBean1.data: one row per doctor who keeps records of the signed-in patient. */
  private static List<JsonObject> patientCases(Store store, StubServer.Call call) {
    Map<String, List<JsonObject>> byDoctor = new LinkedHashMap<>();
    for (JsonObject c : store.table("blcases")) {
      if (call.user.uuid.equals(str(c, "patuid")) && c.get("delflag").getAsInt() == 0) {
        byDoctor.computeIfAbsent(str(c, "bdocuid"), k -> new ArrayList<>()).add(c);
      }
    }
    List<JsonObject> rows = new ArrayList<>();
    byDoctor.forEach((docuid, list) -> {
      JsonObject last = list.get(list.size() - 1);
      Store.User doc = store.byUuid(docuid);
      JsonObject row = new JsonObject();
      row.addProperty("mdetailid", last.get("id").getAsInt());
      row.addProperty("blnumber", last.get("blnumber").getAsInt());
      row.addProperty("blcount", list.size());
      row.addProperty("docuid", docuid);
      row.addProperty("docname", doc == null ? "" : doc.name);
      rows.add(row);
    });
    return rows;
  }

  /** BlDetailResponseBean.data. */
  private static JsonObject detail(Store store, StubServer.Call call) {
    JsonObject c = byId(store, call);
    JsonObject data = new JsonObject();
    data.addProperty("finish", c.get("finish").getAsInt());
    data.addProperty("sheyqflag", c.has("sheyqflag") && c.get("sheyqflag").getAsBoolean());
    data.addProperty("rjflag", list(c, "rj").isEmpty() ? 0 : 1);
    data.addProperty("wzdflag", list(c, "qk").isEmpty() ? 0 : 1);
    data.add("blimgs", images(c, "blimgs", null));
    data.add("yfimgs", images(c, "yfimgs", null));
    data.add("hisimgs", images(c, "hisimgs", null));
    // All tongue photos of the record, each with its uploader's type; the patient's also apart.
    data.add("shedocimgs", images(c, "sheimgs", null));
    data.add("shepatimgs", images(c, "sheimgs", "pat"));
    if (c.has("zhusu")) {
      JsonObject zhusu = part(c, null);
      zhusu.remove("descs");
      zhusu.addProperty("zhusu", str(c, "zhusu"));
      data.add("zhusudetail", zhusu);
    }
    return data;
  }

  /**
   * An upload of a photo list: the kept file ids (Base64 JSON {"erealpaths": [...]} in field)
   * that the list already holds, then the new files; the tongue description's and the teacher's
   * images may be none. Answers the record.
   */
  private static JsonObject saveImages(JsonObject c, StubServer.Call call, String list, String field,
      boolean mayBeEmpty) {
    List<String> kept = strings(decode(call, field), "erealpaths");
    JsonArray images = new JsonArray();
    for (JsonElement e : list(c, list)) {
      if (kept.contains(str(e.getAsJsonObject(), "realpath"))) {
        images.add(e);
      }
    }
    for (String file : call.files) {
      images.add(image(c, file, null));
    }
    if (images.isEmpty() && !mayBeEmpty) {
      throw new StubServer.Failure(1, "请选择照片");
    }
    c.add(list, images);
    return c;
  }

  /**
   * Tongue photos of the photo screen, each marked with the uploader's type; the photos it lists
   * (all of them) are kept where named.
   */
  private static Object saveShe(Store store, StubServer.Call call) {
    JsonObject c = byId(store, call);
    List<String> kept = strings(decode(call, "erealpaths"), "erealpaths");
    JsonArray images = new JsonArray();
    for (JsonElement e : list(c, "sheimgs")) {
      if (kept.contains(str(e.getAsJsonObject(), "realpath"))) {
        images.add(e);
      }
    }
    for (String file : call.files) {
      images.add(image(c, file, call.user.type));
    }
    if (images.isEmpty()) {
      throw new StubServer.Failure(1, "请选择照片");
    }
    c.add("sheimgs", images);
    return null;
  }

  /** The prescription: its herbs (Base64 JSON {"yfs": [...], "erealpaths": [...]}) and photos. */
  private static Object saveYf(Store store, StubServer.Call call, JsonObject c) {
    JsonObject yf = decode(call, "yf");
    JsonArray herbs = new JsonArray();
    if (yf.has("yfs") && yf.get("yfs").isJsonArray()) {
      for (JsonElement e : yf.getAsJsonArray("yfs")) {
        JsonObject item = part(c, null);
        item.remove("descs");
        herbs.add(herb(store, e.getAsJsonObject(), item));
      }
    }
    List<String> kept = strings(yf, "erealpaths");
    JsonArray images = new JsonArray();
    for (JsonElement e : list(c, "yftextimgs")) {
      if (kept.contains(str(e.getAsJsonObject(), "realpath"))) {
        images.add(e);
      }
    }
    for (String file : call.files) {
      images.add(image(c, file, null));
    }
    c.add("yfdescs", herbs);
    c.add("yftextimgs", images);
    return null;
  }

  /** Puts the herb of a prescription line ({yfid, yfgram}) into item, as the app's Yfs beans name it. */
  static JsonObject herb(Store store, JsonObject in, JsonObject item) {
    JsonObject herb = store.table("yfherbs").stream()
        .filter(h -> h.get("id").getAsInt() == in.get("yfid").getAsInt()).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "药材不存在"));
    item.addProperty("yfid", herb.get("id").getAsInt());
    item.addProperty("yfname", str(herb, "hanzi"));
    item.addProperty("yfkey", str(herb, "szm"));
    item.addProperty("yfunit", str(herb, "unit"));
    item.addProperty("yfgram", in.get("yfgram").getAsInt());
    return item;
  }

  /** New voice notes: file names and lengths (Base64 JSON in vdetails) match the files in order. */
  private static Object saveVoices(JsonObject c, StubServer.Call call) {
    JsonObject details = decode(call, "vdetails");
    List<String> names = strings(details, "vrealpaths");
    JsonArray lengths = details.has("vlengths") ? details.getAsJsonArray("vlengths") : new JsonArray();
    if (call.files.isEmpty() || call.files.size() != names.size() || names.size() != lengths.size()) {
      throw new StubServer.Failure(1, "语音不能为空");
    }
    JsonArray voices = list(c, "ssvoice");
    for (int i = 0; i < call.files.size(); i++) {
      JsonObject voice = new JsonObject();
      voice.addProperty("mdetailid", c.get("id").getAsInt());
      voice.addProperty("srealpath", call.files.get(i));
      voice.addProperty("vrealpath", names.get(i));
      voice.addProperty("vlength", lengths.get(i).getAsInt());
      voices.add(voice);
    }
    c.add("ssvoice", voices);
    return null;
  }

  /** The diary summaries or interpreted questionnaires of the record's patient. */
  private static List<JsonObject> sources(Store store, StubServer.Call call, String table) {
    JsonObject c = byId(store, call);
    return store.table(table).stream().filter(s -> str(c, "patuid").equals(str(s, "patuid")))
        .map(s -> {
          JsonObject item = s.deepCopy();
          item.addProperty("tid", s.get("id").getAsInt());
          return item;
        })
        .collect(Collectors.toList());
  }

  /** Attaches the chosen entries (Base64 JSON {"detail": [{key: id}]}) to the record once each. */
  private static Object attach(Store store, StubServer.Call call, String table, String list, String key) {
    JsonObject c = byId(store, call);
    JsonObject detail = decode(call, "detail");
    if (!detail.has("detail") || detail.getAsJsonArray("detail").isEmpty()) {
      throw new StubServer.Failure(1, "选择不能为空");
    }
    JsonArray attached = list(c, list);
    for (JsonElement e : detail.getAsJsonArray("detail")) {
      int id = e.getAsJsonObject().get(key).getAsInt();
      JsonObject source = store.table(table).stream()
          .filter(s -> s.get("id").getAsInt() == id && str(c, "patuid").equals(str(s, "patuid")))
          .findFirst().orElseThrow(() -> new StubServer.Failure(1, "内容不存在"));
      boolean present = attached.asList().stream()
          .anyMatch(a -> a.getAsJsonObject().get("tid").getAsInt() == id);
      if (!present) {
        JsonObject item = source.deepCopy();
        item.addProperty("tid", id);
        item.addProperty("adddocuid", call.user.uuid);
        attached.add(item);
      }
    }
    c.add(list, attached);
    return null;
  }

  private static List<JsonObject> cases(Store store, String patuid, String bdocuid) {
    return store.table("blcases").stream()
        .filter(c -> c.get("delflag").getAsInt() == 0 && str(c, "patuid").equals(patuid)
            && str(c, "bdocuid").equals(bdocuid))
        .collect(Collectors.toList());
  }

  /** The record named by the mdetailid parameter. */
  private static JsonObject byId(Store store, StubServer.Call call) {
    String id = required(call, "mdetailid");
    return store.table("blcases").stream()
        .filter(c -> c.get("delflag").getAsInt() == 0 && id.equals(str(c, "id"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "病历不存在"));
  }

  /**
   * The record that the case detail's screens (tongue, pulse, prescription, teacher) write to: a
   * case record, a consultation's treatment plan (table "plans", see PlanRoutes) or a booking
   * (table "ghcases", whose case detail RegistrationRoutes answers).
   */
  private static JsonObject detailRecord(Store store, StubServer.Call call) {
    String id = required(call, "mdetailid");
    for (String table : new String[] {"blcases", "plans", "ghcases"}) {
      for (JsonObject r : store.table(table)) {
        if (id.equals(str(r, "id")) && (!r.has("delflag") || r.get("delflag").getAsInt() == 0)) {
          return r;
        }
      }
    }
    throw new StubServer.Failure(1, "病历不存在");
  }

  /** A part of a record in the shape of the beans' part classes (id, descs, mdetailid, ctime). */
  private static JsonObject part(JsonObject c, String descs) {
    JsonObject p = new JsonObject();
    p.addProperty("id", c.get("id").getAsInt());
    p.addProperty("descs", descs);
    p.addProperty("delflag", 0);
    p.addProperty("mdetailid", c.get("id").getAsInt());
    p.addProperty("ctime", System.currentTimeMillis());
    return p;
  }

  private static JsonObject image(JsonObject c, String file, String stype) {
    JsonObject img = new JsonObject();
    img.addProperty("id", Integer.parseInt(file.substring(1)));
    img.addProperty("realpath", file);
    img.addProperty("delflag", 0);
    img.addProperty("mdetailid", c.get("id").getAsInt());
    img.addProperty("ctime", System.currentTimeMillis());
    if (stype != null) {
      img.addProperty("stype", stype);
    }
    return img;
  }

  /** The images of a list, those of one uploader type where stype is given. */
  private static JsonArray images(JsonObject c, String list, String stype) {
    JsonArray out = new JsonArray();
    for (JsonElement e : list(c, list)) {
      if (stype == null || stype.equals(str(e.getAsJsonObject(), "stype"))) {
        out.add(e);
      }
    }
    return out;
  }

  /** SheImgGetListResponseBean.data and the like: [{"realpath": id}]. */
  private static List<JsonObject> realpaths(JsonObject c, String list) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : list(c, list)) {
      JsonObject item = new JsonObject();
      item.addProperty("realpath", str(e.getAsJsonObject(), "realpath"));
      out.add(item);
    }
    return out;
  }

  private static JsonArray list(JsonObject c, String name) {
    return c.has(name) ? c.getAsJsonArray(name) : new JsonArray();
  }

  /** A field the app sends as Base64 of a JSON object. */
  private static JsonObject decode(StubServer.Call call, String field) {
    String raw = required(call, field);
    try {
      return GSON.fromJson(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8),
          JsonObject.class);
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "参数错误");
    }
  }

  private static List<String> strings(JsonObject o, String field) {
    List<String> out = new ArrayList<>();
    if (o != null && o.has(field) && o.get(field).isJsonArray()) {
      for (JsonElement e : o.getAsJsonArray(field)) {
        out.add(e.getAsString());
      }
    }
    return out;
  }

  private static String required(StubServer.Call call, String name) {
    String value = call.params.get(name);
    if (value == null || value.trim().isEmpty()) {
      throw new StubServer.Failure(1, "缺少参数" + name);
    }
    return value;
  }

  /** BlListResponseBean.data of numbered records: the newest number first, one page. */
  static List<JsonObject> listPage(StubServer.Call call, Stream<JsonObject> records) {
    int start = intParam(call, "start", 0);
    int size = intParam(call, "size", 10);
    return records.sorted(Comparator.comparingInt((JsonObject c) -> c.get("blnumber").getAsInt()).reversed())
        .skip(start).limit(size)
        .map(c -> {
          JsonObject item = new JsonObject();
          item.addProperty("mdetailid", c.get("id").getAsInt());
          item.addProperty("blnumber", c.get("blnumber").getAsInt());
          item.addProperty("blctime", c.get("ctime").getAsLong());
          item.addProperty("blnltime", str(c, "addtime"));
          return item;
        })
        .collect(Collectors.toList());
  }

  private static int intParam(StubServer.Call call, String name, int fallback) {
    try {
      return Integer.parseInt(call.params.get(name));
    } catch (RuntimeException e) {
      return fallback;
    }
  }

}
