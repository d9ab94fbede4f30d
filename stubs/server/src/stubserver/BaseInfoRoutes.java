package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A patient's basic and health info (UserBaseInfoEditListActivity and its single and multi choice
 * editors, HealthInfoEditActivity). Tables: "baseinfokinds" {kind, name, sflag: 0 single, 1
 * multi, 2 date}, "baseinfooptions" {kind, type, name}, "userbaseinfo" {uid, kind, name, type}
 * (the user's answers), "lhabits" {lhkey, lhname} (living habits); the user's habits, allergy and
 * history are kept on the user, as USER_INFO answers them.
 */
final class BaseInfoRoutes {

  private static final Gson GSON = new Gson();

  private BaseInfoRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mzb/user/baseinfo/detail", call -> {
      List<JsonObject> items = new ArrayList<>();
      for (JsonObject kind : store.table("baseinfokinds")) {
        JsonArray details = new JsonArray();
        for (JsonObject answer : store.table("userbaseinfo")) {
          if (call.user.uuid.equals(str(answer, "uid")) && str(kind, "kind").equals(str(answer, "kind"))) {
            details.add(answer);
          }
        }
        JsonObject item = new JsonObject();
        item.add("kind", kind);
        item.add("details", details);
        items.add(item);
      }
      return items;
    });
    server.route("/pub/sylla/api/user/baseinfo", call -> {
      String kind = kind(store, call.params.get("kind"));
      List<JsonObject> options = new ArrayList<>();
      for (JsonObject option : store.table("baseinfooptions")) {
        if (kind.equals(str(option, "kind"))) {
          options.add(option);
        }
      }
      return options;
    });
    server.route("/pub/sylla/mzb/user/baseinfo/add", call -> {
      String kind = kind(store, call.params.get("kind"));
      JsonArray detail = decode(call.params.get("detail")).getAsJsonArray("detail");
      if (detail == null || detail.size() == 0) {
        throw new StubServer.Failure(1, "选择不能为空");
      }
      store.table("userbaseinfo").removeIf(a -> call.user.uuid.equals(str(a, "uid")) && kind.equals(str(a, "kind")));
      for (JsonElement e : detail) {
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", call.user.uuid);
        answer.addProperty("kind", kind);
        answer.addProperty("name", str(e.getAsJsonObject(), "name"));
        answer.addProperty("type", str(e.getAsJsonObject(), "type"));
        store.insert("userbaseinfo", answer);
      }
      return null;
    });
    server.route("/pub/sylla/mapi/lhabit/list", call -> store.table("lhabits"));
    server.route("/pub/sylla/patient/ahl/save", call -> {
      JsonArray chosen = decode(call.params.get("lhabits")).getAsJsonArray("lhabits");
      List<JsonObject> habits = new ArrayList<>();
      for (JsonElement e : chosen == null ? new JsonArray() : chosen) {
        String key = str(e.getAsJsonObject(), "lhkey");
        JsonObject habit = store.table("lhabits").stream().filter(h -> str(h, "lhkey").equals(key)).findFirst()
            .orElseThrow(() -> new StubServer.Failure(1, "生活习惯不存在"));
        JsonObject mine = habit.deepCopy();
        mine.addProperty("uid", call.user.uuid);
        habits.add(mine);
      }
      call.user.lhabits = habits;
      call.user.allergy = call.params.get("allergy");
      call.user.hisdis = call.params.get("hisdis");
      return null;
    });
  }

  private static String kind(Store store, String kind) {
    for (JsonObject k : store.table("baseinfokinds")) {
      if (str(k, "kind").equals(kind)) {
        return kind;
      }
    }
    throw new StubServer.Failure(1, "信息项不存在");
  }

  /** The JSON the app sends Base64-encoded in one field. */
  private static JsonObject decode(String base64) {
    if (base64 == null) {
      throw new StubServer.Failure(1, "提交内容不能为空");
    }
    try {
      return GSON.fromJson(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8),
          JsonObject.class);
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "提交内容解析失败");
    }
  }

}
