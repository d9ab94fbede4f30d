package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Buying a doctor's picture-text consultation (PayTestActivity1): service detail, coupons, order
 * creation, the Alipay settings the app signs with, and the buyer's orders.
 */
final class PayRoutes {

  private PayRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    String privateKey = newPrivateKey();
    server.route("/pub/sylla/mfm/fdoc/service/signal/detail", call -> serviceDetail(store, call));
    server.route("/pub/sylla/coupous/avalible/tlq", call -> {
      double ptmoney = Double.parseDouble(call.params.getOrDefault("ptmoney", "0"));
      return store.table("coupons").stream()
          .filter(c -> call.user.uuid.equals(str(c, "uid")) && "TLQ".equals(str(c, "ctype"))
              && !c.get("invalflag").getAsBoolean() && c.get("mmoney").getAsDouble() <= ptmoney)
          .collect(Collectors.toList());
    });
    server.route("/pub/sylla/wzd/create", call -> createOrder(store, call));
    server.route("/pub/sylla/mapi/alipay/sysconf", call -> {
      JsonObject conf = store.table("payconf").get(0).deepCopy();
      conf.addProperty("privatekey", privateKey);
      return conf;
    });
    server.route("/pub/sylla/alipay/pt/buyer/order/list", call -> {
      int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
      int size = Integer.parseInt(call.params.getOrDefault("size", "20"));
      return store.table("orders").stream()
          .filter(o -> call.params.get("buyer").equals(str(o, "buyer")))
          .sorted(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed())
          .skip(start).limit(size)
          .map(o -> {
            JsonObject item = o.deepCopy();
            JsonObject service = find(store, "services", "id", o.get("sid").getAsString());
            item.addProperty("docsflag", service != null && service.get("oflag").getAsBoolean());
            return item;
          })
          .collect(Collectors.toList());
    });
  }

  /** DoctorZxPayResponseBean.data: the doctor's service with its type and notes. */
  private static JsonObject serviceDetail(Store store, StubServer.Call call) {
    JsonObject service = find(store, "services", "id", call.params.get("sid"));
    if (service == null || !str(service, "docuid").equals(call.params.get("docuid"))) {
      throw new StubServer.Failure(1, "服务不存在");
    }
    Store.User doc = store.byUuid(str(service, "docuid"));
    JsonObject stype = find(store, "stypes", "skey", str(service, "skey"));
    JsonObject data = new JsonObject();
    data.addProperty("docuid", doc.uuid);
    data.addProperty("docname", doc.name);
    data.addProperty("docrealpath", doc.realpath);
    data.addProperty("price", service.get("price").getAsFloat());
    data.add("stype", stype);
    data.add("sdetails", service.has("sdetails") ? service.get("sdetails") : new JsonArray());
    return data;
  }

  /**
   * DoctorPayResponseBean.data: the id of the buyer's order for the seller's open picture-text
   * service; an unpaid one is reused, a new one is unpaid (status -1) unless the service is free.
   */
  private static String createOrder(Store store, StubServer.Call call) {
    String seller = call.params.get("seller");
    String buyer = call.params.get("buyer");
    Store.User user = store.byUuid(buyer);
    if (user == null) {
      throw new StubServer.Failure(1, "用户不存在");
    }
    JsonObject service = store.table("services").stream()
        .filter(s -> seller != null && seller.equals(str(s, "docuid")) && "pt".equals(str(s, "skey")))
        .findFirst().orElse(null);
    if (service == null || !service.get("oflag").getAsBoolean()) {
      throw new StubServer.Failure(1, "医生未开通图文咨询");
    }
    for (JsonObject o : store.table("orders")) {
      if (seller.equals(str(o, "seller")) && buyer.equals(str(o, "buyer"))
          && o.get("status").getAsInt() == -1) {
        return str(o, "oid");
      }
    }
    boolean free = service.get("freeflag").getAsBoolean();
    Store.User doc = store.byUuid(seller);
    JsonObject stype = find(store, "stypes", "skey", "pt");
    JsonObject order = new JsonObject();
    order.addProperty("sid", service.get("id").getAsInt());
    order.addProperty("seller", seller);
    order.addProperty("suseruuid", seller);
    order.addProperty("sellername", doc.name);
    order.addProperty("sellerrealpath", doc.realpath);
    order.addProperty("sellerdep", doc.depname);
    order.addProperty("sellerhos", doc.hosname);
    order.addProperty("buyer", buyer);
    order.addProperty("buseruuid", buyer);
    order.addProperty("buyername", user.name);
    order.addProperty("buyerrealpath", user.realpath);
    order.addProperty("stype", "pt");
    order.addProperty("stypename", str(stype, "sname"));
    order.addProperty("price", free ? 0 : service.get("price").getAsFloat());
    order.addProperty("status", free ? 0 : -1);
    order.addProperty("statusdescs", free ? "待审核" : "未支付");
    store.insert("orders", order);
    String oid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.get("ctime").getAsLong()))
        + order.get("id").getAsLong();
    order.addProperty("oid", oid);
    return oid;
  }

  private static JsonObject find(Store store, String table, String field, String value) {
    return store.table(table).stream().filter(r -> value != null && value.equals(str(r, field))).findFirst()
        .orElse(null);
  }

  private static String str(JsonObject record, String field) {
    JsonElement e = record.get(field);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  /** The merchant key the app signs orders with (Base64 PKCS#8), new at every server start. */
  private static String newPrivateKey() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
