package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;

import javax.imageio.ImageIO;

/**
 * The paid consultation's chat (NewPrivateMessageChatUI): the messages of an order, newest first,
 * and sending text, a photo or a voice note to the other side of the order.
 */
final class ConsultChatRoutes {

  private ConsultChatRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/alipay/chat/detail", call -> {
      JsonObject order = PayRoutes.order(store, call);
      return DocRoutes.page(call, store.table("consultmessages").stream()
          .filter(m -> Store.str(order, "oid").equals(Store.str(m, "oid")))
          .sorted(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed()));
    });
    server.route("/pub/sylla/alipay/chat/text/send", call -> {
      JsonObject detail = decode(call.params.get("chat")).getAsJsonObject("chatdetail");
      String content = detail == null ? null : Store.str(detail, "content");
      if (content == null || content.trim().isEmpty()) {
        throw new StubServer.Failure(1, "发送内容不能为空");
      }
      return send(store, call, detail, 0, content, 0);
    });
    server.route("/pub/sylla/alipay/chat/img/send", call -> {
      JsonObject detail = decode(call.params.get("chat")).getAsJsonObject("chatdetail");
      JsonObject message = send(store, call, detail, 1, file(call), 0);
      try {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(store.files.get(call.files.get(0)).bytes));
        message.addProperty("w", image == null ? 0 : image.getWidth());
        message.addProperty("h", image == null ? 0 : image.getHeight());
      } catch (java.io.IOException e) {
        throw new StubServer.Failure(1, "图片无法读取");
      }
      return message;
    });
    server.route("/pub/sylla/alipay/chat/sound/send", call -> {
      JsonObject detail = decode(call.params.get("sound"));
      return send(store, call, detail, 2, file(call), detail.has("vlength") ? detail.get("vlength").getAsInt() : 0);
    });
  }

  /** The Base64 JSON the chat screen sends in one form field. */
  private static JsonObject decode(String field) {
    if (field == null) {
      throw new StubServer.Failure(1, "缺少消息内容");
    }
    try {
      return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(field), StandardCharsets.UTF_8))
          .getAsJsonObject();
    } catch (RuntimeException e) {
      throw new StubServer.Failure(1, "消息格式有误");
    }
  }

  /** The id of the uploaded file, which MAP_URL and the voice download serve. */
  private static String file(StubServer.Call call) {
    if (call.files.isEmpty()) {
      throw new StubServer.Failure(1, "缺少文件");
    }
    return call.files.get(0);
  }

  /**
   * MMessage: a message of the caller's running consultation, to the other side of the order (the
   * receiver the app names is not trusted: a doctor's screen names the seller there too).
   */
  private static JsonObject send(Store store, StubServer.Call call, JsonObject detail, int type, String content,
      int vlength) {
    call.params.put("oid", detail == null ? null : Store.str(detail, "oid"));
    JsonObject order = PayRoutes.order(store, call);
    int status = PayRoutes.view(store, order).get("status").getAsInt();
    if (status != 1 && status != 6) {
      throw new StubServer.Failure(1, "咨询未在进行中");
    }
    JsonObject message = message(store, order, call.user, type, content, vlength);
    message.addProperty("msgId", "m" + message.get("id").getAsLong());
    return message;
  }

  /**
   * Stores a message of the order from one of its sides to the other: also the questionnaire (4)
   * and plan (5) cards that WzdRoutes puts in the chat when the questionnaire is sent.
   */
  static JsonObject message(Store store, JsonObject order, Store.User sender, int type, String content,
      int vlength) {
    boolean buyer = sender.uuid.equals(Store.str(order, "buyer"));
    JsonObject message = new JsonObject();
    message.addProperty("oid", Store.str(order, "oid"));
    message.addProperty("sid", "o-" + Store.str(order, "oid"));
    message.addProperty("stype", "PT_CONSULT");
    message.addProperty("sender", sender.uuid);
    message.addProperty("reciver", Store.str(order, buyer ? "seller" : "buyer"));
    message.addProperty("srealpath", sender.realpath);
    message.addProperty("msgtype", type);
    message.addProperty("content", content);
    message.addProperty("vlength", vlength);
    return store.insert("consultmessages", message);
  }
}
