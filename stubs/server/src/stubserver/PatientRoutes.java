package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * A doctor's patients (the 患者 tab): the list, a search by name, adding one by name and phone, and
 * a user's record by id. Table "docpatients" links a doctor to each patient, with the patient's
 * disease (disname) and the doctor's star mark (starflag).
 */
final class PatientRoutes {

  private PatientRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/fdoc/pat/list", call -> patients(store, docuid(call), null));
    server.route("/pub/sylla/mfm/doc/search", call -> {
      String skey = call.params.get("skey");
      if (skey == null || skey.isEmpty()) {
        throw new StubServer.Failure(1, "请输入搜索内容");
      }
      int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
      int size = Integer.parseInt(call.params.getOrDefault("size", "20"));
      List<JsonObject> found = patients(store, docuid(call), skey);
      return found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()));
    });
    server.route("/pub/sylla/fdoc/patient/add", call -> addPatient(store, call));
  }

  /** USER_INFO / USER_DETAIL_URL: the record of the user named by uid or patuid, else of the signed-in user. */
  static JsonObject info(Store store, StubServer.Call call) {
    Store.User user = user(store, call);
    return TeamRoutes.withTeams(store, store.userInfo(user), user);
  }

  private static Store.User user(Store store, StubServer.Call call) {
    String uid = call.params.getOrDefault("patuid", call.params.get("uid"));
    Store.User user = uid == null ? call.user : store.byUuid(uid);
    if (user == null) {
      throw new StubServer.Failure(1, "用户不存在");
    }
    return user;
  }

  /** The doctor whose list is asked for: the docuid param, else the signed-in doctor. */
  static String docuid(StubServer.Call call) {
    String docuid = call.params.getOrDefault("docuid", call.user.uuid);
    if (!"doc".equals(call.user.type)) {
      throw new StubServer.Failure(1, "仅医生可查看患者");
    }
    return docuid;
  }

  /** PatientListInternalResponseBean of each patient of the doctor whose name holds skey (any if null). */
  static List<JsonObject> patients(Store store, String docuid, String skey) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject link : store.table("docpatients")) {
      Store.User pat = store.byUuid(str(link, "patuid"));
      if (!docuid.equals(str(link, "docuid")) || pat == null
          || skey != null && (pat.name == null || !pat.name.contains(skey))) {
        continue;
      }
      JsonObject item = new JsonObject();
      item.addProperty("id", link.get("id").getAsLong());
      item.addProperty("uid", pat.uuid);
      item.addProperty("name", pat.name);
      item.addProperty("sex", Store.sex(pat));
      item.addProperty("borntime", pat.borntime);
      item.addProperty("realpath", pat.realpath);
      item.addProperty("type", pat.type);
      item.addProperty("disname", str(link, "disname"));
      item.addProperty("starflag", link.has("starflag") && link.get("starflag").getAsBoolean());
      item.addProperty("bdocuid", docuid);
      item.addProperty("ctime", link.get("ctime").getAsLong());
      list.add(item);
    }
    return list;
  }

  /**
   * patdetail is Base64 of {"name","phone"}: the patient with that phone (a new patient user if
   * none) becomes the signed-in doctor's patient.
   */
  private static Object addPatient(Store store, StubServer.Call call) {
    String detail = call.params.get("patdetail");
    if (detail == null) {
      throw new StubServer.Failure(1, "缺少病人信息");
    }
    JsonObject pat = new Gson().fromJson(
        new String(Base64.getMimeDecoder().decode(detail), StandardCharsets.UTF_8), JsonObject.class);
    String name = str(pat, "name");
    String phone = str(pat, "phone");
    if (name == null || name.isEmpty()) {
      throw new StubServer.Failure(1, "请填写病人姓名");
    }
    if (phone == null || !phone.matches("1\\d{10}")) {
      throw new StubServer.Failure(1, "请填写正确的手机号");
    }
    Store.User user = store.byMobile(phone);
    if (user == null) {
      user = new Store.User();
      user.uuid = "u-" + UUID.randomUUID();
      user.type = "pat";
      user.mobile = phone;
      user.name = name;
      user.pwd = UUID.randomUUID().toString();
      store.users.add(user);
    } else if (!"pat".equals(user.type)) {
      throw new StubServer.Failure(1, "该手机号不是病人");
    }
    return link(store, docuid(call), user.uuid);
  }

  /** Makes the patient one of the doctor's patients, unless already so. */
  static JsonObject link(Store store, String docuid, String patuid) {
    for (JsonObject link : store.table("docpatients")) {
      if (docuid.equals(str(link, "docuid")) && patuid.equals(str(link, "patuid"))) {
        throw new StubServer.Failure(1, "该病人已在您的患者列表中");
      }
    }
    JsonObject link = new JsonObject();
    link.addProperty("docuid", docuid);
    link.addProperty("patuid", patuid);
    return store.insert("docpatients", link);
  }

}
