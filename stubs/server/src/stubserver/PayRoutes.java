package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Buying a doctor's picture-text consultation (PayTestActivity1): service detail, coupons, order
 * creation, the Alipay settings the app signs with; the buyer's and the seller's orders with their
 * state, refund or waiting on a timed-out order, and rating a finished one.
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
    server.route("/pub/sylla/alipay/pt/buyer/order/list", call -> orders(store, call, "buyer"));
    server.route("/pub/sylla/alipay/pt/seller/order/list", call -> orders(store, call, "seller"));
    server.route("/pub/sylla/alipay/pt/order/signal", call -> {
      JsonObject order = order(store, call);
      JsonObject data = new JsonObject();
      data.addProperty("oid", str(order, "oid"));
      data.addProperty("buyemail", order.has("buyemail") ? str(order, "buyemail")
          : store.byUuid(str(order, "buyer")).mobile);
      data.addProperty("price", str(order, "price"));
      return data;
    });
    server.route("/pub/sylla/alipay/pt/order/refund", call -> {
      timedOut(store, call).addProperty("status", 8);
      return null;
    });
    server.route("/pub/sylla/alipay/pt/order/waiting", call -> {
      timedOut(store, call).addProperty("waitfrom", System.currentTimeMillis());
      return null;
    });
    server.route("/pub/sylla/coupous/list/effect", call -> store.table("coupons").stream()
        .filter(c -> call.user.uuid.equals(str(c, "uid")) && !c.get("invalflag").getAsBoolean())
        .collect(Collectors.toList()));
    server.route("/pub/sylla/mfm/comment/score/add", call -> rate(store, call));
  }

  /** The time (24 hours) a doctor has to answer a paid consultation before the buyer may ask for a refund. */
  static final long REPLY_MS = 24 * 3600 * 1000L;
  /** The time (72 hours) a consultation lasts from the doctor's first answer. */
  static final long SERVICE_MS = 72 * 3600 * 1000L;

  /** The orders of a buyer (all) or a seller (paid ones), newest first, with their computed state. */
  private static List<JsonObject> orders(Store store, StubServer.Call call, String side) {
    String uid = call.params.get(side);
    if (uid == null || !uid.equals(call.user.uuid)) {
      throw new StubServer.Failure(1, "用户不存在");
    }
    int start = Integer.parseInt(call.params.getOrDefault("start", "0"));
    int size = Integer.parseInt(call.params.getOrDefault("size", "20"));
    return store.table("orders").stream()
        .filter(o -> uid.equals(str(o, side)) && ("buyer".equals(side) || o.get("status").getAsInt() != -1))
        .sorted(Comparator.comparingLong((JsonObject o) -> o.get("ctime").getAsLong()).reversed())
        .skip(start).limit(size)
        .map(o -> view(store, o))
        .collect(Collectors.toList());
  }

  /**
   * CurrentServiceListInternalResponseBean: the stored order with the state it has now. A running
   * consultation (1) has ended (3) 72 hours after the doctor's first answer; a paid one the doctor
   * has not answered within 24 hours of its start (or of the buyer's choice to wait) is timed out (6).
   */
  static JsonObject view(Store store, JsonObject o) {
    JsonObject item = o.deepCopy();
    JsonObject service = find(store, "services", "id", o.get("sid").getAsString());
    item.addProperty("docsflag", service != null && service.get("oflag").getAsBoolean());
    long now = System.currentTimeMillis();
    List<JsonObject> messages = store.table("consultmessages").stream()
        .filter(m -> str(o, "oid").equals(str(m, "oid"))).collect(Collectors.toList());
    int status = o.get("status").getAsInt();
    if (status == 1) {
      long since = o.has("waitfrom") ? o.get("waitfrom").getAsLong() : o.get("ctime").getAsLong();
      Long firstReply = messages.stream().filter(m -> str(o, "seller").equals(str(m, "sender")))
          .map(m -> m.get("ctime").getAsLong()).min(Long::compare).orElse(null);
      if (firstReply != null) {
        status = now > firstReply + SERVICE_MS ? 3 : 1;
        item.addProperty("sellerstime", Math.max(0, firstReply + SERVICE_MS - now));
      } else {
        status = o.get("price").getAsFloat() > 0 && now > since + REPLY_MS ? 6 : 1;
        item.addProperty("buyerwtime", now - since);
      }
    }
    item.addProperty("status", status);
    item.addProperty("statusdescs", STATUS.getOrDefault(status, ""));
    messages.stream().max(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()))
        .ifPresent(m -> item.addProperty("content",
            LABELS.getOrDefault(m.get("msgtype").getAsInt(), str(m, "content"))));
    return item;
  }

  private static final Map<Integer, String> LABELS = Map.of(1, "[图片]", 2, "[语音]", 4, "[问诊单]",
      5, "[就诊结果]");

  private static final Map<Integer, String> STATUS = Map.of(-1, "未支付", 0, "待审核", 1, "咨询中",
      3, "已结束", 4, "已评价", 6, "医生超时未回复", 8, "退款申请中", 9, "已退款");

  /** The order named by oid, which the caller bought or sold. */
  static JsonObject order(Store store, StubServer.Call call) {
    JsonObject order = find(store, "orders", "oid", call.params.get("oid"));
    if (order == null || !(call.user.uuid.equals(str(order, "buyer")) || call.user.uuid.equals(str(order, "seller")))) {
      throw new StubServer.Failure(1, "订单不存在");
    }
    return order;
  }

  /** The caller's order that the doctor has let time out: only then may they wait or ask for a refund. */
  private static JsonObject timedOut(Store store, StubServer.Call call) {
    JsonObject order = order(store, call);
    if (!call.user.uuid.equals(str(order, "buyer")) || view(store, order).get("status").getAsInt() != 6) {
      throw new StubServer.Failure(1, "订单当前不能退款或等待");
    }
    return order;
  }

  /** ChatRatingActivity's comment: Base64 of ChatRatingSubmitModel JSON; the finished order shows as rated. */
  private static Object rate(Store store, StubServer.Call call) {
    JsonObject rating;
    try {
      rating = JsonParser.parseString(new String(Base64.getMimeDecoder()
          .decode(call.params.get("comment")), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "评价内容有误");
    }
    JsonObject order = find(store, "orders", "oid", str(rating, "refcode"));
    if (order == null || !call.user.uuid.equals(str(order, "buyer"))) {
      throw new StubServer.Failure(1, "订单不存在");
    }
    if (view(store, order).get("status").getAsInt() != 3) {
      throw new StubServer.Failure(1, "咨询结束后才能评价");
    }
    if (rating.get("score").getAsInt() < 1) {
      throw new StubServer.Failure(1, "请选择评分");
    }
    rating.addProperty("uid", call.user.uuid);
    store.insert("consultratings", rating);
    order.addProperty("status", 4);
    return null;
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
