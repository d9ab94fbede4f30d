package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonObject;

/**
 * The doctor's own picture-text consultation (table "services", skey "pt", as PayRoutes sells it):
 * its detail, opening it at a price, closing it.
 */
final class DocServiceRoutes {

  private DocServiceRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mfm/doctor/service/pt/detail", call -> {
      JsonObject service = ptService(store, call.user);
      JsonObject stype = store.table("stypes").stream().filter(t -> "pt".equals(str(t, "skey")))
          .findFirst().orElse(new JsonObject());
      JsonObject data = new JsonObject();
      data.addProperty("sid", service.get("id").getAsInt());
      data.addProperty("sname", str(stype, "sname"));
      data.addProperty("oflag", service.get("oflag").getAsBoolean());
      data.addProperty("freeflag", service.get("freeflag").getAsBoolean());
      data.addProperty("price", service.get("price").getAsFloat());
      return data;
    });
    server.route("/pub/sylla/mfm/doctor/service/pt/open", call -> {
      JsonObject service = ownService(store, call);
      String price = call.params.get("price");
      float value;
      try {
        value = Float.parseFloat(price);
      } catch (RuntimeException e) {
        throw new StubServer.Failure(1, "请输入合法价格");
      }
      if (value < 0) {
        throw new StubServer.Failure(1, "请输入合法价格");
      }
      service.addProperty("price", value);
      service.addProperty("freeflag", value == 0);
      service.addProperty("oflag", true);
      return null;
    });
    server.route("/pub/sylla/mfm/doctor/service/pt/close", call -> {
      ownService(store, call).addProperty("oflag", false);
      return null;
    });
  }

  /** The doctor's picture-text service; a doctor who has none gets a closed one. */
  private static JsonObject ptService(Store store, Store.User doc) {
    if (!"doc".equals(doc.type)) {
      throw new StubServer.Failure(1, "仅医生可设置服务");
    }
    for (JsonObject s : store.table("services")) {
      if (doc.uuid.equals(str(s, "docuid")) && "pt".equals(str(s, "skey"))) {
        return s;
      }
    }
    JsonObject service = new JsonObject();
    service.addProperty("docuid", doc.uuid);
    service.addProperty("skey", "pt");
    service.addProperty("oflag", false);
    service.addProperty("freeflag", false);
    service.addProperty("price", 0f);
    return store.insert("services", service);
  }

  private static JsonObject ownService(Store store, StubServer.Call call) {
    JsonObject service = ptService(store, call.user);
    if (!service.get("id").getAsString().equals(call.params.get("sid"))) {
      throw new StubServer.Failure(1, "服务不存在");
    }
    return service;
  }
}
