package stubserver;

/**
 * The user's own profile (PatInfoActivity, DocInfoActivity, CropImgActivity): the avatar upload
 * keeps the uploaded file's id as the user's realpath, which USER_INFO then answers; name and
 * signature updates.
 */
final class ProfileRoutes {

  private ProfileRoutes() {
  }

  static void register(StubServer server) {
    server.route("/pub/sylla/muser/portrait/upload", call -> {
      if (call.files.isEmpty()) {
        throw new StubServer.Failure(1, "请选择头像");
      }
      call.user.realpath = call.files.get(0);
      return null;
    });
    server.route("/pub/sylla/muser/name/update", call -> {
      call.user.name = required(call, "name", "用户名不能为空");
      return null;
    });
    server.route("/pub/sylla/muser/sign/update", call -> {
      call.user.sign = required(call, "sign", "签名不能为空");
      return null;
    });
  }

  private static String required(StubServer.Call call, String field, String text) {
    String value = call.params.get(field);
    if (value == null || value.trim().isEmpty()) {
      throw new StubServer.Failure(1, text);
    }
    return value;
  }
}
