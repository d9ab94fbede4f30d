package stubserver;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Signing up and resetting a password with an SMS code (LoginActivity, RegistActivity,
 * PasswordResetActivity). The SMS gateway is a stand-in: the send route makes a random six-digit
 * code, keeps it in table "outbox" ({mobile, code, text}; other routes' notices by SMS have an
 * empty code) and prints it; a user reads it there as from their phone. The code request is encrypted with a key of its own (TIJ_PUBKEY_URL), the
 * passwords with the login key (GET_PUB_KEY).
 */
final class AccountRoutes {

  private static final Gson GSON = new Gson();
  private static final SecureRandom RANDOM = new SecureRandom();

  private AccountRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    KeyPair smsKey = newKeyPair();
    server.open("/pub/sylla/tij/pubkey", call -> {
      JsonObject app = decodeAppId(call.params.get("detail"));
      if (app == null || !app.has("appid")) {
        throw new StubServer.Failure(1, "应用标识不能为空");
      }
      return pem(smsKey);
    });
    server.open("/pub/sylla/api/dx/nval/send", call -> {
      JsonObject detail = decrypt(smsKey.getPrivate(), call.params.get("detail"));
      String mobile = str(detail, "mobile");
      if (mobile == null || mobile.isEmpty()) {
        throw new StubServer.Failure(1, "手机号不能为空");
      }
      String code = String.format("%06d", RANDOM.nextInt(1000000));
      JsonObject sms = new JsonObject();
      sms.addProperty("mobile", mobile);
      sms.addProperty("code", code);
      sms.addProperty("text", "您的验证码是" + code + "，请勿告诉他人。");
      store.insert("outbox", sms);
      System.out.println("SMS to " + mobile + ": " + str(sms, "text"));
      return null;
    });
    server.open("/pub/sylla/api/dx/validate", call -> {
      JsonObject sms = latestSms(store, required(call, "mobile", "手机号不能为空"));
      String val = required(call, "val", "验证码不能为空");
      if (sms == null || !val.equals(str(sms, "code")) || sms.has("used")) {
        throw new StubServer.Failure(1, "验证码错误");
      }
      sms.addProperty("validated", true);
      return null;
    });
    server.open("/pub/sylla/mapi/register/register", call -> {
      String mobile = required(call, "mobile", "手机号不能为空");
      String name = required(call, "name", "用户名不能为空");
      JsonObject secret = decrypt(server.keyPair.getPrivate(), call.params.get("pwd"));
      useValidatedCode(store, mobile);
      if (store.byMobile(mobile) != null) {
        throw new StubServer.Failure(1, "该手机号已注册");
      }
      Store.User user = new Store.User();
      user.uuid = "u-" + UUID.randomUUID();
      user.type = "pat";
      user.mobile = mobile;
      user.pwd = str(secret, "pwd");
      user.name = name;
      user.token = UUID.randomUUID().toString();
      user.deviceId = str(secret, "sn");
      store.users.add(user);
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("token", user.token);
      data.put("uuid", user.uuid);
      return data;
    });
    server.open("/pub/sylla/mapi/fpwd/pwd/reset", call -> {
      String mobile = required(call, "mobile", "手机号不能为空");
      JsonObject secret = decrypt(server.keyPair.getPrivate(), call.params.get("pwd"));
      Store.User user = store.byMobile(mobile);
      if (user == null) {
        throw new StubServer.Failure(1, "该手机号未注册");
      }
      useValidatedCode(store, mobile);
      user.pwd = str(secret, "pwd");
      user.token = null;
      return null;
    });
  }

  /** The last SMS with a code sent to a phone, or null. */
  private static JsonObject latestSms(Store store, String mobile) {
    List<JsonObject> outbox = store.table("outbox");
    for (int i = outbox.size() - 1; i >= 0; i--) {
      if (mobile.equals(str(outbox.get(i), "mobile")) && !"".equals(str(outbox.get(i), "code"))) {
        return outbox.get(i);
      }
    }
    return null;
  }

  /** A registration or reset needs the phone's last code to have been validated; it is used up. */
  private static void useValidatedCode(Store store, String mobile) {
    JsonObject sms = latestSms(store, mobile);
    if (sms == null || !sms.has("validated") || sms.has("used")) {
      throw new StubServer.Failure(1, "请先验证手机号");
    }
    sms.addProperty("used", true);
  }

  private static String required(StubServer.Call call, String field, String text) {
    String value = call.params.get(field);
    if (value == null || value.trim().isEmpty()) {
      throw new StubServer.Failure(1, text);
    }
    return value.trim();
  }

  private static JsonObject decodeAppId(String detail) {
    try {
      return GSON.fromJson(new String(Base64.getMimeDecoder().decode(detail), StandardCharsets.UTF_8),
          JsonObject.class);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** The JSON the app encrypted with RSA/ECB/PKCS1Padding and sent in Base64. */
  private static JsonObject decrypt(PrivateKey key, String base64) {
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
      return GSON.fromJson(new String(plain, StandardCharsets.UTF_8), JsonObject.class);
    } catch (Exception e) {
      throw new StubServer.Failure(1, "数据解析失败");
    }
  }

  private static String pem(KeyPair pair) {
    String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
        .encodeToString(pair.getPublic().getEncoded());
    return "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----\n";
  }

  private static KeyPair newKeyPair() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

}
