package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Famous prescriptions (YfRecommendFragment and the screens it opens): the ranking, the efficacy
 * kinds, one kind's prescriptions, search suggestions and the search.
 */
final class YfRoutes {

  private YfRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/yf/ph", call -> store.table("famousprescriptions").stream()
        .sorted(Comparator.comparingInt((JsonObject p) -> p.get("views").getAsInt()).reversed())
        .map(YfRoutes::item).collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/yf/gx/kind", call -> store.table("prescriptionkinds"));
    server.route("/pub/sylla/mfm/yf/gx/signal", call -> {
      JsonObject kind = Store.find(store, "prescriptionkinds", "gxkey", DocRoutes.need(call, "gxkey"));
      if (kind == null) {
        throw new StubServer.Failure(1, "功效分类不存在");
      }
      JsonObject data = new JsonObject();
      data.addProperty("gxkey", Store.str(kind, "gxkey"));
      data.addProperty("gxname", Store.str(kind, "gxname"));
      JsonArray details = new JsonArray();
      store.table("famousprescriptions").stream()
          .filter(p -> Store.str(kind, "gxkey").equals(Store.str(p, "gxkey")))
          .map(YfRoutes::item).forEach(details::add);
      data.add("yfdetails", details);
      return data;
    });
    server.route("/pub/sylla/mcpi/yf/search/skey/list", call -> suggestions(store, call.params.get("skey")));
    server.route("/pub/sylla/mfm/yf/tj", call -> {
      String skey = DocRoutes.need(call, "skey");
      return store.table("famousprescriptions").stream()
          .filter(p -> words(store, p).values().stream().anyMatch(w -> w.contains(skey)))
          .map(YfRoutes::item).collect(Collectors.toList());
    });
  }

  /** YfItemListInternalResponseBean: the record without its kind and ranking. */
  private static JsonObject item(JsonObject prescription) {
    JsonObject item = prescription.deepCopy();
    item.remove("gxkey");
    item.remove("views");
    return item;
  }

  /** The searchable words of a prescription: its name, efficacy kind, symptoms and herbs. */
  private static Map<String, String> words(Store store, JsonObject p) {
    Map<String, String> words = new LinkedHashMap<>();
    words.put(Store.str(p, "chffm"), "方名");
    JsonObject kind = Store.find(store, "prescriptionkinds", "gxkey", Store.str(p, "gxkey"));
    if (kind != null) {
      words.put(Store.str(kind, "gxname"), "功效");
    }
    words.put(Store.str(p, "chpzhusu"), "症状");
    for (String herb : Store.str(p, "chffjzc").split(" ")) {
      words.put(herb, "药材");
    }
    Map<String, String> byWord = new LinkedHashMap<>();
    words.forEach((word, type) -> byWord.put(type + "\n" + word, word));
    return byWord;
  }

  /** YfSearchSuggestListInternalResponseBean: the words that hold the key, with their kind. */
  private static List<JsonObject> suggestions(Store store, String skey) {
    Map<String, JsonObject> found = new LinkedHashMap<>();
    if (skey == null || skey.isEmpty()) {
      return new ArrayList<>();
    }
    for (JsonObject p : store.table("famousprescriptions")) {
      words(store, p).forEach((key, word) -> {
        if (word.contains(skey)) {
          JsonObject item = new JsonObject();
          item.addProperty("sname", word);
          item.addProperty("stype", key.substring(0, key.indexOf('\n')));
          found.putIfAbsent(key, item);
        }
      });
    }
    return new ArrayList<>(found.values());
  }
}
