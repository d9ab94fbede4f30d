package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Settings and about (AboutUsActivity, FeedbackActivity): the about pages (table "aboutpages",
 * shown in WebViewActivity), each version's feature page and the update check (table
 * "appversions"), and the users' feedback (table "userfeedback").
 */
final class SettingsRoutes {

  private static final String ABOUT_PAGE = "/pub/sylla/mfm/about/page";
  private static final String FUNCTION_PAGE = "/pub/sylla/mfm/version/function/page";

  private SettingsRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/about/detail", call -> {
      aboutPage(store, call.params.get("type"));
      return url(ABOUT_PAGE + "?type=" + call.params.get("type"));
    });
    server.open(ABOUT_PAGE, call -> {
      JsonObject page = aboutPage(store, call.params.get("type"));
      return html(str(page, "title"), str(page, "html"));
    });
    server.route("/pub/sylla/mfm/version/function/addr", call -> {
      JsonObject version = version(store, call.params.getOrDefault("apptype", "PAT"), call.params.get("version"));
      return url(FUNCTION_PAGE + "?apptype=" + str(version, "apptype") + "&version=" + str(version, "version"));
    });
    server.open(FUNCTION_PAGE, call -> {
      JsonObject version = version(store, call.params.get("apptype"), call.params.get("version"));
      return html("版本" + str(version, "version") + "功能介绍", str(version, "descs"));
    });
    server.route("/pub/sylla/mapi/version/check", call -> {
      String apptype = call.params.get("apptype");
      String current = call.params.get("version");
      if (apptype == null || current == null) {
        throw new StubServer.Failure(1, "版本信息不能为空");
      }
      JsonObject latest = null;
      boolean force = false;
      for (JsonObject v : store.table("appversions")) {
        if (apptype.equals(str(v, "apptype")) && compare(str(v, "version"), current) > 0) {
          force |= v.has("force") && v.get("force").getAsBoolean();
          if (latest == null || compare(str(v, "version"), str(latest, "version")) > 0) {
            latest = v;
          }
        }
      }
      JsonObject data = new JsonObject();
      data.addProperty("utype", latest == null ? 0 : force ? 2 : 1);
      if (latest != null) {
        data.addProperty("id", latest.get("id").getAsInt());
        data.addProperty("name", str(latest, "version"));
        data.addProperty("version", str(latest, "version"));
        data.addProperty("descs", str(latest, "descs"));
        data.addProperty("url", str(latest, "url"));
      }
      return data;
    });
    server.route("/pub/sylla/muser/feedback/add", call -> {
      String descs = call.params.get("descs");
      if (descs == null || descs.trim().isEmpty()) {
        throw new StubServer.Failure(1, "反馈内容不能为空");
      }
      JsonObject feedback = new JsonObject();
      feedback.addProperty("uid", call.user.uuid);
      feedback.addProperty("descs", descs);
      feedback.addProperty("version", call.params.get("version"));
      feedback.addProperty("ktype", call.params.get("ktype"));
      store.insert("userfeedback", feedback);
      return null;
    });
  }

  private static JsonObject aboutPage(Store store, String type) {
    for (JsonObject page : store.table("aboutpages")) {
      if (type != null && type.equals(str(page, "type"))) {
        return page;
      }
    }
    throw new StubServer.Failure(1, "页面不存在");
  }

  private static JsonObject version(Store store, String apptype, String version) {
    for (JsonObject v : store.table("appversions")) {
      if (str(v, "apptype").equals(apptype) && str(v, "version").equals(version)) {
        return v;
      }
    }
    throw new StubServer.Failure(1, "版本不存在");
  }

  private static Map<String, String> url(String url) {
    return Map.of("url", url);
  }

  private static StubServer.Raw html(String title, String body) {
    String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
        + title + "</h3><p>" + body + "</p></body></html>";
    return new StubServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
  }

  /** Compares dotted version numbers: 1.10 is after 1.9. */
  static int compare(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

}
