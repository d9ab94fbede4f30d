package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finding doctors: the doctor lists (all, famous, recommended, a doctor's team), the home banner
 * and its pages, the doctor search with its hot keywords, a doctor's page, and sharing patients
 * with the team.
 */
final class DocRoutes {

  /** Where the app reaches this server; pages opened in the app's WebView are linked under it. */
  static final String PAGE_HOST = "http://zb.appserver.example:8080";

  private DocRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/doctor/list", call -> page(call,
        store.users.stream().filter(u -> "doc".equals(u.type)).map(u -> doctorItem(store, u))));
    server.route("/pub/sylla/mfm/doctor/team/list", call -> {
      String uid = need(call, "uid");
      List<String> tkeys = store.table("docteammembers").stream().filter(m -> uid.equals(str(m, "docuid")))
          .map(m -> str(m, "tkey")).collect(Collectors.toList());
      return page(call, store.table("docteammembers").stream()
          .filter(m -> tkeys.contains(str(m, "tkey")) && !uid.equals(str(m, "docuid")))
          .map(m -> str(m, "docuid")).distinct().map(store::byUuid).map(u -> doctorItem(store, u)));
    });
    server.route("/pub/sylla/fdoc/get/fp", call -> store.table("famousdocs").stream()
        .filter(f -> f.get("fpflag").getAsBoolean())
        .sorted(Comparator.comparingInt((JsonObject f) -> f.get("rank").getAsInt()))
        .map(f -> recommendItem(store, f)).collect(Collectors.toList()));
    server.route("/pub/sylla/fdoc/get/all", call -> page(call, store.table("famousdocs").stream()
        .sorted(Comparator.comparingInt((JsonObject f) -> f.get("rank").getAsInt()))
        .map(f -> allItem(store, store.byUuid(str(f, "docuid"))))));
    server.route("/pub/sylla/mzb/ad", call -> store.table("homeads").stream().map(ad -> {
      JsonObject item = ad.deepCopy();
      item.remove("content");
      item.addProperty("rurl", PAGE_HOST + "/pub/sylla/mzb/ad/page?id=" + ad.get("id").getAsLong());
      return item;
    }).collect(Collectors.toList()));
    server.open("/pub/sylla/mzb/ad/page", call -> {
      JsonObject ad = find(store, "homeads", "id", call.params.get("id"));
      if (ad == null) {
        throw new StubServer.Failure(1, "页面不存在");
      }
      return html(str(ad, "title"), str(ad, "content"));
    });
    server.route("/pub/sylla/mfm/fdoc/search/commend", call -> hotKeys(store));
    server.route("/pub/sylla/mfm/fdoc/search/key", call -> suggestions(store, call.params.get("skey")));
    server.route("/pub/sylla/mfm/fdoc/search/result", call -> search(store, call));
    server.route("/pub/sylla/fdoc/signal", call -> doctorPage(store, call));
    server.route("/pub/sylla/team/patient/share", call -> share(store, call, true));
    server.route("/pub/sylla/team/patient/unshare", call -> share(store, call, false));
  }

  /** An HTML page with a title and paragraphs, as the app's WebView shows it. */
  static StubServer.Raw html(String title, String text) {
    StringBuilder body = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
        .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
    for (String paragraph : (text == null ? "" : text).split("\n")) {
      body.append("<p>").append(paragraph).append("</p>");
    }
    return new StubServer.Raw("text/html; charset=utf-8",
        body.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
  }

  /** DoctorListResponseBean.DoctorItemBean: sex "M" for a man, favorite from hisdis. */
  private static JsonObject doctorItem(Store store, Store.User u) {
    JsonObject item = new JsonObject();
    item.addProperty("uid", u.uuid);
    item.addProperty("name", u.name);
    item.addProperty("type", u.type);
    item.addProperty("sex", "男".equals(u.sex) ? "M" : "F");
    item.addProperty("verify", u.verify);
    item.addProperty("realpath", u.realpath);
    item.addProperty("depname", u.depname);
    item.addProperty("positionname", u.positionname);
    item.addProperty("docposition", u.positionname);
    item.add("favorite", store.favorites(u));
    return item;
  }

  /** The level of the doctor's hospital, from table hospitals. */
  private static String hospitalLevel(Store store, Store.User doc) {
    return str(find(store, "hospitals", "hname", doc.hosname), "level");
  }

  /** FamousDocRecommendListInternalResponseBean. */
  private static JsonObject recommendItem(Store store, JsonObject famous) {
    Store.User u = store.byUuid(str(famous, "docuid"));
    JsonObject item = new JsonObject();
    item.addProperty("docuid", u.uuid);
    item.addProperty("docname", u.name);
    item.addProperty("docpostion", u.positionname);
    item.addProperty("realpath", u.realpath);
    item.addProperty("hosname", u.hosname);
    item.addProperty("hoslevel", hospitalLevel(store, u));
    item.addProperty("slogan", str(famous, "slogan"));
    item.addProperty("wznumber", consultations(store, u.uuid));
    item.addProperty("jznumber", store.patientsOf(u.uuid).size());
    return item;
  }

  /** FamousDocAllListInternalResponseBean: fdis and sdis are the first two of the doctor's diseases. */
  private static JsonObject allItem(Store store, Store.User u) {
    JsonArray favorites = store.favorites(u);
    JsonObject item = new JsonObject();
    item.addProperty("docuid", u.uuid);
    item.addProperty("docname", u.name);
    item.addProperty("docpostion", u.positionname);
    item.addProperty("realpath", u.realpath);
    item.addProperty("hosname", u.hosname);
    item.addProperty("hosdep", u.depname);
    item.addProperty("hoslevel", hospitalLevel(store, u));
    item.addProperty("fdis", favorites.size() > 0 ? str(favorites.get(0).getAsJsonObject(), "disname") : null);
    item.addProperty("sdis", favorites.size() > 1 ? str(favorites.get(1).getAsJsonObject(), "disname") : null);
    return item;
  }

  /** The picture-text consultations bought from a doctor. */
  private static long consultations(Store store, String docuid) {
    return store.table("orders").stream().filter(o -> docuid.equals(str(o, "seller"))).count();
  }

  /** DocSearchHotListInternalResponseBean: the keys searched most often, most often first. */
  private static List<JsonObject> hotKeys(Store store) {
    Map<String, Long> counts = new LinkedHashMap<>();
    Map<String, JsonObject> keys = new LinkedHashMap<>();
    for (JsonObject s : store.table("docsearchlog")) {
      String k = str(s, "stype") + "\n" + str(s, "skey");
      counts.merge(k, 1L, Long::sum);
      keys.putIfAbsent(k, s);
    }
    return counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(8)
        .map(e -> {
          JsonObject item = new JsonObject();
          item.addProperty("skey", str(keys.get(e.getKey()), "skey"));
          item.addProperty("stype", str(keys.get(e.getKey()), "stype"));
          return item;
        }).collect(Collectors.toList());
  }

  /** DocSearchSuggestListInternalResponseBean: doctors, diseases and hospitals whose name holds the key. */
  private static List<JsonObject> suggestions(Store store, String skey) {
    Map<String, JsonObject> found = new LinkedHashMap<>();
    if (skey == null || skey.isEmpty()) {
      return new ArrayList<>();
    }
    for (Store.User u : store.users) {
      if (!"doc".equals(u.type)) {
        continue;
      }
      Map<String, String> names = new LinkedHashMap<>();
      names.put(u.name, "doc");
      for (JsonElement f : store.favorites(u)) {
        names.put(str(f.getAsJsonObject(), "disname"), "dis");
      }
      names.put(u.hosname, "hos");
      names.forEach((name, type) -> {
        if (name != null && name.contains(skey)) {
          JsonObject item = new JsonObject();
          item.addProperty("kname", name);
          item.addProperty("ktype", type);
          item.addProperty("ktname", "doc".equals(type) ? "医生" : "dis".equals(type) ? "疾病" : "医院");
          found.putIfAbsent(type + "\n" + name, item);
        }
      });
    }
    return new ArrayList<>(found.values());
  }

  /** The doctors whose name, disease or hospital (or the one stype names) holds skey; logged for the hot keys. */
  private static List<JsonObject> search(Store store, StubServer.Call call) {
    String skey = need(call, "skey");
    String stype = call.params.getOrDefault("stype", "");
    JsonObject log = new JsonObject();
    log.addProperty("skey", skey);
    log.addProperty("stype", stype);
    store.insert("docsearchlog", log);
    return store.users.stream().filter(u -> "doc".equals(u.type)).filter(u -> {
      boolean any = stype.isEmpty();
      boolean dis = false;
      for (JsonElement f : store.favorites(u)) {
        dis |= str(f.getAsJsonObject(), "disname").contains(skey);
      }
      return ((any || "doc".equals(stype)) && u.name != null && u.name.contains(skey))
          || ((any || "dis".equals(stype)) && dis)
          || ((any || "hos".equals(stype)) && u.hosname != null && u.hosname.contains(skey));
    }).map(u -> allItem(store, u)).collect(Collectors.toList());
  }

  /** NewDocInfoInternalResponseBean: the doctor, the services and the doctor's team share. */
  private static JsonObject doctorPage(Store store, StubServer.Call call) {
    Store.User doc = store.byUuid(need(call, "docuid"));
    if (doc == null || !"doc".equals(doc.type)) {
      throw new StubServer.Failure(1, "医生不存在");
    }
    JsonObject famous = find(store, "famousdocs", "docuid", doc.uuid);
    JsonObject data = new JsonObject();
    data.addProperty("docuid", doc.uuid);
    data.addProperty("docname", doc.name);
    data.addProperty("docposition", doc.positionname);
    data.addProperty("hosname", doc.hosname);
    data.addProperty("depname", doc.depname);
    data.addProperty("realpath", doc.realpath);
    data.addProperty("hoslevel", hospitalLevel(store, doc));
    for (String field : new String[] {"introduce", "annoucement"}) {
      data.addProperty(field, famous == null ? null : str(famous, field));
    }
    data.add("adapts", store.favorites(doc));
    data.addProperty("wznumber", consultations(store, doc.uuid));
    data.addProperty("jznumber", store.patientsOf(doc.uuid).size());
    for (String skey : new String[] {"zx", "tf", "dh"}) {
      JsonObject service = store.table("services").stream()
          .filter(s -> doc.uuid.equals(str(s, "docuid")) && ("zx".equals(skey) ? "pt" : skey).equals(str(s, "skey")))
          .findFirst().orElse(null);
      if (service != null) {
        JsonObject stype = find(store, "stypes", "skey", str(service, "skey"));
        boolean free = service.has("freeflag") && service.get("freeflag").getAsBoolean();
        data.addProperty(skey + "sid", service.get("id").getAsInt());
        data.addProperty(skey + "flag", service.get("oflag").getAsBoolean());
        data.addProperty(skey + "price", service.get("price").getAsFloat());
        data.addProperty(skey + "detail", (stype == null ? "" : str(stype, "sname") + " ")
            + (free ? "免费" : service.get("price").getAsFloat() + "元/次"));
        if ("zx".equals(skey)) {
          data.addProperty("zxfreeflag", free);
        }
      }
    }
    JsonObject member = find(store, "docteammembers", "docuid", doc.uuid);
    if (member != null) {
      data.addProperty("tkey", str(member, "tkey"));
      data.addProperty("shareflag", member.get("shareflag").getAsBoolean());
    }
    return data;
  }

  /** The caller shares (or stops sharing) their patients with a team they belong to. */
  private static Object share(Store store, StubServer.Call call, boolean flag) {
    String tkey = need(call, "tkey");
    JsonObject member = store.table("docteammembers").stream()
        .filter(m -> tkey.equals(str(m, "tkey")) && call.user.uuid.equals(str(m, "docuid"))).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "您不在该团队中"));
    member.addProperty("shareflag", flag);
    return null;
  }

  /** The start/size page of a list (start 0, size 10 when not sent). */
  static List<JsonObject> page(StubServer.Call call, Stream<JsonObject> items) {
    int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
    int size = Integer.parseInt(call.params.getOrDefault("size", "10"));
    return items.skip(start).limit(size).collect(Collectors.toList());
  }

  static String need(StubServer.Call call, String field) {
    String value = call.params.get(field);
    if (value == null || value.isEmpty()) {
      throw new StubServer.Failure(1, "缺少参数" + field);
    }
    return value;
  }

}
