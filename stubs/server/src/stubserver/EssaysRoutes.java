package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The diary (Essays* screens): entries ("essays") with their photos ("essayimgs") and voice notes
 * ("essayvoices"), kept as uploaded. The weather picker comes from a stand-in, as no weather
 * service can be had: the seeded kinds ("weatherkinds"), with the one that a small seeded table
 * ("weatherclimate") gives for today's month at the user's place first. The place is the city the
 * request names, else the city of the user's latest entry. Seeded photos and weather icons hold no
 * bytes in seed.json: they are drawn (a square of their colour) when the server starts.
 */
final class EssaysRoutes {

  private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

  private EssaysRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    for (JsonObject kind : store.table("weatherkinds")) {
      kind.addProperty("iurealpath", drawn(store, str(kind, "wkey"), str(kind, "color")));
    }
    for (JsonObject img : store.table("essayimgs")) {
      if (img.has("drawn")) {
        img.addProperty("realpath", drawn(store, "img" + img.get("id").getAsString(), str(img, "drawn")));
      }
    }
    server.route("/pub/sylla/mcpi/weather/list", call -> weather(store, call));
    server.route("/pub/sylla/essays/essays/add", call -> add(store, call));
    server.route("/pub/sylla/essays/essays/voice/add", call -> addVoices(store, call));
    server.route("/pub/sylla/essays/list", call -> {
      Map<String, JsonArray> months = new LinkedHashMap<>();
      own(store, call.user.uuid).forEach(e -> months.computeIfAbsent(format(e, "yyyy年MM月"), k -> new JsonArray())
          .add(item(store, e)));
      List<JsonObject> groups = new ArrayList<>();
      months.forEach((month, items) -> {
        JsonObject group = new JsonObject();
        group.addProperty("dateyd", month);
        group.add("data", items);
        groups.add(group);
      });
      return groups;
    });
    server.route("/pub/sylla/essays/signal", call -> detail(store, essay(store, call)));
    // The list runs newest first: "up" is the newer neighbour, "down" the older one.
    server.route("/pub/sylla/essays/up", call -> neighbour(store, call, -1, "已经是最新的一篇"));
    server.route("/pub/sylla/essays/down", call -> neighbour(store, call, 1, "已经是最早的一篇"));
    server.route("/pub/sylla/essays/delete", call -> {
      JsonObject essay = essay(store, call);
      int esid = essay.get("id").getAsInt();
      store.table("essays").remove(essay);
      store.table("essayimgs").removeIf(i -> i.get("esid").getAsInt() == esid);
      store.table("essayvoices").removeIf(v -> v.get("esid").getAsInt() == esid);
      return esid;
    });
    server.route("/pub/sylla/essays/search", call -> {
      String uid = call.params.get("uid");
      String word = call.params.get("skey");
      if (uid == null || store.byUuid(uid) == null || word == null || word.isEmpty()) {
        throw new StubServer.Failure(1, "请输入关键词");
      }
      int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
      int size = Integer.parseInt(call.params.getOrDefault("size", "20"));
      return own(store, uid).stream()
          .filter(e -> str(e, "content").contains(word) || str(e, "tag").contains(word))
          .skip(start).limit(size).map(e -> item(store, e)).collect(Collectors.toList());
    });
    server.route("/pub/sylla/essays/imgs/date/group", call -> {
      Map<String, JsonObject> days = new LinkedHashMap<>();
      for (JsonObject e : own(store, call.user.uuid)) {
        List<JsonObject> imgs = imgs(store, e);
        if (imgs.isEmpty()) {
          continue;
        }
        JsonObject day = days.computeIfAbsent(format(e, "yyyy-MM-dd"), k -> {
          JsonObject d = new JsonObject();
          d.addProperty("eyear", format(e, "yyyy"));
          d.addProperty("emonth", format(e, "M"));
          d.addProperty("eday", format(e, "d"));
          d.addProperty("eweek", week(e));
          d.addProperty("frealpath", str(imgs.get(0), "realpath"));
          d.add("imgs", new JsonArray());
          return d;
        });
        imgs.forEach(day.getAsJsonArray("imgs")::add);
      }
      return new ArrayList<>(days.values());
    });
  }

  /** WeatherListResponseBean.data: the kinds, today's weather at the user's place first. */
  private static List<JsonObject> weather(Store store, StubServer.Call call) {
    String city = call.params.get("city");
    if (city == null) {
      city = own(store, call.user.uuid).stream().map(e -> str(e, "lcity")).findFirst().orElse(null);
    }
    int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    String place = city;
    String today = store.table("weatherclimate").stream()
        .filter(c -> str(c, "city").equals(place) && c.getAsJsonArray("months").contains(new Gson().toJsonTree(month)))
        .map(c -> str(c, "wkey")).findFirst().orElse(null);
    return store.table("weatherkinds").stream()
        .sorted(Comparator.comparing((JsonObject k) -> !str(k, "wkey").equals(today)))
        .map(k -> {
          JsonObject item = k.deepCopy();
          item.remove("color");
          item.addProperty("dflag", 0);
          return item;
        })
        .collect(Collectors.toList());
  }

  /** essays: Base64 JSON of EssaysSubmitBean; the photos come as the upload's files. */
  private static JsonObject add(Store store, StubServer.Call call) {
    String essays = call.params.get("essays");
    if (essays == null || essays.isEmpty()) {
      throw new StubServer.Failure(1, "请填写内容");
    }
    JsonObject sent = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(essays), StandardCharsets.UTF_8),
        JsonObject.class);
    if (str(sent, "detail") == null || str(sent, "detail").trim().isEmpty()) {
      throw new StubServer.Failure(1, "请填写内容");
    }
    String wkey = str(sent, "wkey");
    if (wkey != null && !wkey.isEmpty() && find(store, "weatherkinds", "wkey", wkey) == null) {
      throw new StubServer.Failure(1, "天气不存在");
    }
    JsonObject essay = new JsonObject();
    essay.addProperty("uid", call.user.uuid);
    essay.addProperty("content", str(sent, "detail"));
    essay.addProperty("tag", str(sent, "tag") == null ? "" : str(sent, "tag"));
    essay.addProperty("wkey", wkey == null ? "" : wkey);
    essay.addProperty("lcity", str(sent, "currentcity"));
    essay.addProperty("sublcity", str(sent, "sublocality"));
    essay.addProperty("thorou", str(sent, "thor"));
    essay.addProperty("subthorou", str(sent, "subthor"));
    essay.addProperty("lname", str(sent, "lname"));
    store.insert("essays", essay);
    for (String file : call.files) {
      JsonObject img = new JsonObject();
      img.addProperty("esid", essay.get("id").getAsInt());
      img.addProperty("realpath", file);
      store.insert("essayimgs", img);
    }
    JsonObject data = new JsonObject();
    data.addProperty("essaysid", essay.get("id").getAsInt());
    data.addProperty("uid", call.user.uuid);
    data.addProperty("detail", str(essay, "content"));
    data.addProperty("tag", str(essay, "tag"));
    data.addProperty("wkey", str(essay, "wkey"));
    JsonObject kind = find(store, "weatherkinds", "wkey", wkey);
    data.addProperty("wname", kind == null ? "" : str(kind, "wname"));
    data.addProperty("iurealpath", kind == null ? "" : str(kind, "iurealpath"));
    return data;
  }

  /** vdetails: Base64 JSON {"vrealpaths","vlengths"}, one per uploaded file, in order. */
  private static int addVoices(Store store, StubServer.Call call) {
    JsonObject essay = essay(store, call);
    String vdetails = call.params.get("vdetails");
    JsonObject sent = vdetails == null ? null
        : new Gson().fromJson(new String(Base64.getMimeDecoder().decode(vdetails), StandardCharsets.UTF_8),
            JsonObject.class);
    if (sent == null || call.files.isEmpty() || sent.getAsJsonArray("vlengths").size() != call.files.size()) {
      throw new StubServer.Failure(1, "语音上传失败");
    }
    for (int i = 0; i < call.files.size(); i++) {
      JsonObject voice = new JsonObject();
      voice.addProperty("esid", essay.get("id").getAsInt());
      voice.addProperty("srealpath", call.files.get(i));
      voice.addProperty("vrealpath", sent.getAsJsonArray("vrealpaths").get(i).getAsString());
      voice.addProperty("vlength", sent.getAsJsonArray("vlengths").get(i).getAsInt());
      store.insert("essayvoices", voice);
    }
    return call.files.size();
  }

  /** The caller's entry named by esid. */
  private static JsonObject essay(Store store, StubServer.Call call) {
    JsonObject essay = find(store, "essays", "id", call.params.get("esid"));
    if (essay == null || !call.user.uuid.equals(str(essay, "uid"))) {
      throw new StubServer.Failure(1, "随笔不存在");
    }
    return essay;
  }

  private static JsonObject neighbour(Store store, StubServer.Call call, int step, String none) {
    JsonObject essay = essay(store, call);
    List<JsonObject> own = own(store, call.user.uuid);
    int at = own.indexOf(essay) + step;
    if (at < 0 || at >= own.size()) {
      throw new StubServer.Failure(1, none);
    }
    return detail(store, own.get(at));
  }

  /** The user's entries, newest first. */
  private static List<JsonObject> own(Store store, String uid) {
    return store.table("essays").stream().filter(e -> uid.equals(str(e, "uid")))
        .sorted(Comparator.comparingLong((JsonObject e) -> e.get("ctime").getAsLong()).reversed())
        .collect(Collectors.toList());
  }

  private static List<JsonObject> imgs(Store store, JsonObject essay) {
    return store.table("essayimgs").stream().filter(i -> i.get("esid").getAsInt() == essay.get("id").getAsInt())
        .map(i -> {
          JsonObject img = i.deepCopy();
          img.remove("drawn");
          img.addProperty("dflag", 0);
          return img;
        })
        .collect(Collectors.toList());
  }

  private static List<JsonObject> voices(Store store, JsonObject essay) {
    return store.table("essayvoices").stream().filter(v -> v.get("esid").getAsInt() == essay.get("id").getAsInt())
        .collect(Collectors.toList());
  }

  /** EssaysListResponseBean.EssaysListInternalResponseBean1 of an entry. */
  private static JsonObject item(Store store, JsonObject essay) {
    List<JsonObject> imgs = imgs(store, essay);
    JsonObject kind = find(store, "weatherkinds", "wkey", str(essay, "wkey"));
    JsonObject item = new JsonObject();
    item.addProperty("id", essay.get("id").getAsInt());
    item.addProperty("ctime", essay.get("ctime").getAsLong());
    item.addProperty("content", str(essay, "content"));
    item.addProperty("location", str(essay, "lname"));
    item.addProperty("imgrealpath", imgs.isEmpty() ? null : str(imgs.get(0), "realpath"));
    item.addProperty("wrealpath", kind == null ? null : str(kind, "iurealpath"));
    item.addProperty("vnumber", voices(store, essay).size());
    item.addProperty("tagflag", !str(essay, "tag").isEmpty());
    item.addProperty("dateyd", format(essay, "yyyy年MM月"));
    item.addProperty("datedd", Integer.parseInt(format(essay, "d")));
    item.addProperty("datehm", format(essay, "HH:mm"));
    item.addProperty("weekname", week(essay));
    return item;
  }

  /** EssaysDetailResponseBean.data of an entry. */
  private static JsonObject detail(Store store, JsonObject essay) {
    int esid = essay.get("id").getAsInt();
    JsonObject detail = new JsonObject();
    detail.addProperty("id", esid);
    detail.addProperty("uid", str(essay, "uid"));
    detail.addProperty("content", str(essay, "content"));
    detail.addProperty("ctime", essay.get("ctime").getAsLong());
    detail.addProperty("dateydm", format(essay, "yyyy-MM-dd"));
    detail.addProperty("weekname", week(essay));
    JsonObject location = new JsonObject();
    location.addProperty("esid", esid);
    for (String field : new String[] {"lcity", "sublcity", "thorou", "subthorou", "lname"}) {
      location.addProperty(field, str(essay, field) == null ? "" : str(essay, field));
    }
    JsonArray tags = new JsonArray();
    for (String tag : str(essay, "tag").split("[,，\\s]+")) {
      if (!tag.isEmpty()) {
        JsonObject t = new JsonObject();
        t.addProperty("esid", esid);
        t.addProperty("tag", tag);
        tags.add(t);
      }
    }
    JsonArray imgs = new JsonArray();
    imgs(store, essay).forEach(imgs::add);
    JsonArray voices = new JsonArray();
    voices(store, essay).forEach(voices::add);
    JsonObject data = new JsonObject();
    data.add("detail", detail);
    data.add("location", location);
    data.add("tags", tags);
    data.add("imgs", imgs);
    data.add("voices", voices);
    JsonObject kind = find(store, "weatherkinds", "wkey", str(essay, "wkey"));
    if (kind != null) {
      JsonObject w = kind.deepCopy();
      w.remove("color");
      w.addProperty("esid", esid);
      data.add("wrealpath", w);
    }
    return data;
  }

  private static String week(JsonObject essay) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(essay.get("ctime").getAsLong());
    return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
  }

  private static String format(JsonObject essay, String pattern) {
    return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(essay.get("ctime").getAsLong()));
  }

  /** A square PNG of the colour, kept as a file; its id. */
  static String drawn(Store store, String name, String color) {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.decode(color));
    g.fillRect(0, 0, 64, 64);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return store.saveFile(name + ".png", "image/png", out.toByteArray());
  }

}
