package stubserver;

import static stubserver.Store.str;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Inviting friends for coupons (CouponInviteActivity): the reward rule (table "inviterule"), the
 * user's invite code (table "invitecodes", made on first use), the friends invited (table
 * "invites" {inviter, invitee, consumed}) and the text shared with them (table "sharecontents").
 */
final class InviteRoutes {

  private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
  private static final SecureRandom RANDOM = new SecureRandom();

  private InviteRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/coupous/invite/rule", call -> {
      JsonObject rule = store.table("inviterule").get(0);
      float invitemoney = rule.get("invitemoney").getAsFloat();
      float fpmoney = rule.get("fpmoney").getAsFloat();
      int invited = 0;
      int consumed = 0;
      for (JsonObject invite : store.table("invites")) {
        if (call.user.uuid.equals(str(invite, "inviter"))) {
          invited++;
          consumed += invite.get("consumed").getAsBoolean() ? 1 : 0;
        }
      }
      JsonObject data = new JsonObject();
      data.addProperty("invitemoney", invitemoney);
      data.addProperty("fpmoney", fpmoney);
      data.addProperty("userregmoney", rule.get("userregmoney").getAsFloat());
      data.addProperty("invitenumber", invited);
      data.addProperty("infinitemoney", consumed * invitemoney + (consumed / 5) * fpmoney);
      data.addProperty("invitecode", inviteCode(store, call.user));
      return data;
    });
    server.route("/pub/sylla/mfm/share/detail/get", call -> {
      String type = call.params.get("type");
      JsonObject share = store.table("sharecontents").stream().filter(s -> str(s, "type").equals(type))
          .findFirst().orElseThrow(() -> new StubServer.Failure(1, "分享内容不存在"));
      String code = inviteCode(store, call.user);
      JsonObject data = share.deepCopy();
      data.addProperty("content", str(share, "content").replace("{code}", code)
          .replace("{money}", String.valueOf(store.table("inviterule").get(0).get("userregmoney").getAsFloat())));
      data.addProperty("url", str(share, "url") + "?code=" + code);
      return data;
    });
  }

  /** The user's invite code, made the first time it is asked for. */
  private static String inviteCode(Store store, Store.User user) {
    for (JsonObject c : store.table("invitecodes")) {
      if (user.uuid.equals(str(c, "uid"))) {
        return str(c, "code");
      }
    }
    StringBuilder code = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
    }
    JsonObject record = new JsonObject();
    record.addProperty("uid", user.uuid);
    record.addProperty("code", code.toString());
    store.insert("invitecodes", record);
    return code.toString();
  }

}
