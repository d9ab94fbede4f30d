package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.stream.Collectors;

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
          .filter(m -> DocRoutes.str(order, "oid").equals(DocRoutes.str(m, "oid")))
          .sorted(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed()));
    });
  }
}
