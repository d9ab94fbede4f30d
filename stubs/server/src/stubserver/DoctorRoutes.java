package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The doctor's profile: highlights (table "shakepoints"), the three certificate photo groups
 * (table "docverifyimgs", rztype 0 practising licence, 1 qualification, 2 title), and the
 * reference lists the pickers show (hospitals, departments, diseases, docpositions).
 */
final class DoctorRoutes {

  private DoctorRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/shakepoint/list", call -> {
      String uid = call.params.getOrDefault("uid", call.user.uuid);
      int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
      int size = Integer.parseInt(call.params.getOrDefault("size", "30"));
      return store.table("shakepoints").stream().filter(s -> uid.equals(str(s, "uid")))
          .sorted(Comparator.comparingLong((JsonObject s) -> s.get("ctime").getAsLong()))
          .skip(start).limit(size).collect(Collectors.toList());
    });
    server.route("/pub/sylla/mfm/shakepoint/add", call -> {
      JsonObject point = new JsonObject();
      point.addProperty("uid", call.user.uuid);
      point.addProperty("shakecontent", content(call));
      return store.insert("shakepoints", point);
    });
    server.route("/pub/sylla/mfm/shakepoint/update", call -> {
      JsonObject point = ownShakePoint(store, call);
      point.addProperty("shakecontent", content(call));
      return point;
    });
    server.route("/pub/sylla/mfm/shakepoint/del", call -> {
      store.table("shakepoints").remove(ownShakePoint(store, call));
      return null;
    });
    String[] groups = {"zy", "zg", "zc"};
    for (int i = 0; i < groups.length; i++) {
      int rztype = i;
      server.route("/pub/sylla/mfm/doctor/verify/img/" + groups[i] + "/detail", call ->
          store.table("docverifyimgs").stream()
              .filter(v -> call.user.uuid.equals(str(v, "docuid")) && v.get("rztype").getAsInt() == rztype)
              .collect(Collectors.toList()));
      server.route("/pub/sylla/mfm/doctor/veiry/img/" + groups[i] + "/add",
          call -> saveVerifyImages(store, call, rztype));
    }
    server.open("/pub/sylla/mapi/hospital/list", call -> store.table("hospitals"));
    server.open("/pub/sylla/mapi/department/list", call -> byKeys(store, "departments", call, "hoskey", "hkey"));
    server.open("/pub/sylla/mapi/disease/list", call -> {
      List<JsonObject> list = byKeys(store, "diseases", call, "hoskey", "hkey");
      String depkey = call.params.get("depkey");
      return list.stream().filter(d -> depkey == null || depkey.equals(str(d, "dkey"))).collect(Collectors.toList());
    });
    server.open("/pub/sylla/mapi/docposition/list", call -> store.table("docpositions"));
  }

  private static String content(StubServer.Call call) {
    String content = call.params.get("shakecontent");
    if (content == null || content.trim().isEmpty()) {
      throw new StubServer.Failure(1, "内容不能为空");
    }
    return content;
  }

  private static JsonObject ownShakePoint(Store store, StubServer.Call call) {
    String id = call.params.get("shakeid");
    return store.table("shakepoints").stream()
        .filter(s -> str(s, "id").equals(id) && call.user.uuid.equals(str(s, "uid"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "亮点不存在"));
  }

  /** The records whose field equals the request's param; all of them when the param is absent. */
  private static List<JsonObject> byKeys(Store store, String table, StubServer.Call call, String param, String field) {
    String value = call.params.get(param);
    return store.table(table).stream().filter(r -> value == null || value.equals(str(r, field)))
        .collect(Collectors.toList());
  }

  /**
   * erealpaths is Base64 of {"erealpaths": [...]}: the group keeps those of its images and gains
   * the uploaded files. The last group (rztype 2) sends the doctor's verification for review
   * (verify 2).
   */
  private static Object saveVerifyImages(Store store, StubServer.Call call, int rztype) {
    String encoded = call.params.get("erealpaths");
    if (encoded == null) {
      throw new StubServer.Failure(1, "缺少图片信息");
    }
    JsonObject kept = new Gson().fromJson(
        new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8), JsonObject.class);
    Set<String> keep = new HashSet<>();
    JsonArray paths = kept.has("erealpaths") && kept.get("erealpaths").isJsonArray()
        ? kept.getAsJsonArray("erealpaths") : new JsonArray();
    for (JsonElement p : paths) {
      keep.add(p.getAsString());
    }
    store.table("docverifyimgs").removeIf(v -> call.user.uuid.equals(str(v, "docuid"))
        && v.get("rztype").getAsInt() == rztype && !keep.contains(str(v, "realpath")));
    for (String file : call.files) {
      JsonObject image = new JsonObject();
      image.addProperty("docuid", call.user.uuid);
      image.addProperty("rztype", rztype);
      image.addProperty("realpath", file);
      image.addProperty("rzflag", 1);
      image.addProperty("dflag", 0);
      store.insert("docverifyimgs", image);
    }
    if (rztype == 2) {
      call.user.verify = 2;
    }
    return null;
  }
}
