package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data, seeded from seed.json and changed by the requests it serves.
 */
public class Store {

  /** A user as the seed file and UserInfoResponseBean name its fields. */
  public static class User {
    public String uuid, type, mobile, pwd, name, sex, sign, positionname, hosname, depname, hisdis,
        realpath, cid;
    public long borntime;
    public int verify;
    public boolean assisflag;
    /** A patient's allergies and living habits (UserInfoResponseBean.lhabits: {lhkey, lhname, uid}). */
    public String allergy;
    public List<JsonObject> lhabits = new ArrayList<>();
    transient String token, deviceId;
  }

  /** An uploaded file, served by MAP_URL (?id=) and SS_VOICE_DOWNLOAD_URL (/id). */
  public static class StoredFile {
    public final String name, type;
    public final byte[] bytes;

    StoredFile(String name, String type, byte[] bytes) {
      this.name = name;
      this.type = type;
      this.bytes = bytes;
    }
  }

  public List<User> users = new ArrayList<>();
  /** Uploaded files by id. */
  public final transient Map<String, StoredFile> files = new LinkedHashMap<>();
  /** Other records by table name, as the app's beans name their fields. */
  public Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
  private long lastId = 1000;

  /** The records of a table, created empty on first use. */
  public List<JsonObject> table(String name) {
    return tables.computeIfAbsent(name, k -> new ArrayList<>());
  }

  /** Adds a record with a new numeric id and returns it. */
  JsonObject insert(String table, JsonObject record) {
    record.addProperty("id", ++lastId);
    record.addProperty("ctime", System.currentTimeMillis());
    table(table).add(record);
    return record;
  }

  /** Keeps an uploaded file under a new id and returns the id. */
  String saveFile(String name, String type, byte[] bytes) {
    String id = "f" + (++lastId);
    files.put(id, new StoredFile(name, type, bytes));
    return id;
  }

  static Store load(Path seed) throws IOException {
    return new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Store.class);
  }

  User byMobile(String mobile) {
    return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
  }

  User byUuid(String uuid) {
    return users.stream().filter(u -> u.uuid.equals(uuid)).findFirst().orElse(null);
  }

  /** The patients of a doctor, as the docpatients table links them. */
  List<User> patientsOf(String docuid) {
    List<User> patients = new ArrayList<>();
    for (JsonObject link : table("docpatients")) {
      if (docuid.equals(link.get("docuid").getAsString())) {
        patients.add(byUuid(link.get("patuid").getAsString()));
      }
    }
    return patients;
  }

  /** UserInfoResponseBean.UserInfoInternBean of a user, without the password. */
  JsonObject userInfo(User user) {
    JsonObject info = new Gson().toJsonTree(user).getAsJsonObject();
    info.remove("pwd");
    info.addProperty("sex", sex(user));
    info.add("favorite", favorites(user));
    return info;
  }

  /** A user's sex as the app reads it: "M" for the seed's 男, "F" for 女, null when not given. */
  static String sex(User user) {
    return user.sex == null ? null : "男".equals(user.sex) ? "M" : "F";
  }

  /** A doctor's diseases ({uid, diskey, disname}), from the names in hisdis, with the keys of table diseases. */
  JsonArray favorites(User user) {
    JsonArray list = new JsonArray();
    for (String name : user.hisdis == null || user.hisdis.isEmpty() ? new String[0] : user.hisdis.split("、")) {
      JsonObject item = new JsonObject();
      item.addProperty("uid", user.uuid);
      item.addProperty("diskey", str(find(this, "diseases", "disname", name), "diskey"));
      item.addProperty("disname", name);
      list.add(item);
    }
    return list;
  }

  /** A record's field as text; null where the record or the field is missing. */
  static String str(JsonObject record, String field) {
    JsonElement e = record == null ? null : record.get(field);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  /** The first record of a table whose field has the value; null if none. */
  static JsonObject find(Store store, String table, String field, String value) {
    return store.table(table).stream().filter(r -> value != null && value.equals(str(r, field))).findFirst()
        .orElse(null);
  }
}
