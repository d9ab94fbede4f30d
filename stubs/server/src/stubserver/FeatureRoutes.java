package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * A doctor's feature records (table "tzfeatures": seven detail texts such as the time, place and
 * strength of the attacks) and change records (table "tzchanges": one text) of a patient,
 * numbered per patient and doctor; mdetailid is a record's id.
 */
final class FeatureRoutes {

  /** The detail kinds TzbxEditActivity sends, as TzDetailResponseBean names their fields. */
  private static final List<String> KINDS = List.of("fzsj", "fzbw", "ttqd", "bszz", "yjxg", "yyfm", "qtfm");

  private FeatureRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/feature/patient/ft/add", call -> create(store, call, "tzfeatures"));
    server.route("/pub/sylla/feature/patient/ft/list/get", call -> list(store, call, "tzfeatures"));
    server.route("/pub/sylla/feature/patient/ft/get", call -> {
      JsonObject record = byId(store, call, "tzfeatures");
      JsonObject data = new JsonObject();
      for (String kind : KINDS) {
        data.addProperty(kind, str(record, kind));
      }
      data.addProperty("finish", record.get("finish").getAsInt());
      return data;
    });
    server.route("/pub/sylla/feature/patient/ft/signal/add", call -> {
      JsonObject record = byId(store, call, "tzfeatures");
      String kind = required(call, "kind").toLowerCase(Locale.ROOT);
      if (!KINDS.contains(kind)) {
        throw new StubServer.Failure(1, "特征类别不存在");
      }
      record.addProperty(kind, required(call, "content"));
      return null;
    });
    server.route("/pub/sylla/feature/patient/ft/delete", call -> {
      byId(store, call, "tzfeatures").addProperty("delflag", 1);
      return null;
    });
    server.route("/pub/sylla/change/patient/ch/add", call -> create(store, call, "tzchanges"));
    server.route("/pub/sylla/change/patient/ch/list/get", call -> list(store, call, "tzchanges"));
    server.route("/pub/sylla/change/patient/ch/get", call -> {
      JsonObject data = new JsonObject();
      data.addProperty("content", str(byId(store, call, "tzchanges"), "content"));
      return data;
    });
    server.route("/pub/sylla/change/patient/ch/signal/add", call -> {
      byId(store, call, "tzchanges").addProperty("content", required(call, "content"));
      return null;
    });
  }

  /** A new record numbered after the patient's last one with this doctor. */
  static JsonObject create(Store store, StubServer.Call call, String table) {
    String patuid = required(call, "patuid");
    String bdocuid = required(call, "bdocuid");
    if (store.byUuid(patuid) == null || store.byUuid(bdocuid) == null) {
      throw new StubServer.Failure(1, "病人不存在");
    }
    int number = store.table(table).stream()
        .filter(r -> patuid.equals(str(r, "patuid")) && bdocuid.equals(str(r, "bdocuid")))
        .mapToInt(r -> r.get("blnumber").getAsInt()).max().orElse(0) + 1;
    JsonObject record = new JsonObject();
    record.addProperty("patuid", patuid);
    record.addProperty("bdocuid", bdocuid);
    record.addProperty("docuid", call.user.uuid);
    record.addProperty("addtime", required(call, "addtime"));
    record.addProperty("blnumber", number);
    record.addProperty("finish", 0);
    record.addProperty("delflag", 0);
    store.insert(table, record);
    JsonObject data = new JsonObject();
    data.addProperty("mdetailid", record.get("id").getAsInt());
    return data;
  }

  /** BlListResponseBean.data: the patient's records with the doctor, newest first, one page. */
  private static List<JsonObject> list(Store store, StubServer.Call call, String table) {
    String patuid = required(call, "patuid");
    String bdocuid = required(call, "bdocuid");
    return CaseRoutes.listPage(call, store.table(table).stream()
        .filter(r -> r.get("delflag").getAsInt() == 0 && patuid.equals(str(r, "patuid"))
            && bdocuid.equals(str(r, "bdocuid"))));
  }

  private static JsonObject byId(Store store, StubServer.Call call, String table) {
    String id = required(call, "mdetailid");
    return store.table(table).stream()
        .filter(r -> r.get("delflag").getAsInt() == 0 && id.equals(str(r, "id"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "记录不存在"));
  }

  private static String required(StubServer.Call call, String name) {
    String value = call.params.get(name);
    if (value == null || value.isEmpty()) {
      throw new StubServer.Failure(1, "缺少参数" + name);
    }
    return value;
  }

}
