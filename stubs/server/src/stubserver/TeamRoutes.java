/*
 * Registers the stub server's routes for doctor teams, kept in the Store tables docteams,
 * docteammembers and docteaminvites. Routes list a team's members, show team details and the teams
 * a doctor leads, and list, accept or refuse pending applications. Others apply to join from a
 * Base64 JSON payload, move the caller into a team by id, and let a patient join a doctor's
 * disease clinic from a scanned code; qrImage serves these codes as PNG images. An application
 * must first be created by join, since audit and unaudit only find rows whose lflag and delflag
 * are both still 0. Accepting one is what inserts the member row.
 */
package stubserver;

import static stubserver.Store.find;

import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Doctors' teams (table "docteams": tkey, tname, tdes, ldocuid the leader), their members
 * ("docteammembers": tkey, docuid, tlflag for the leader, shareflag when the member shares their
 * patients with the team, see DocRoutes) and applications to join ("docteaminvites": lflag 1 once
 * accepted, delflag 1 once refused); the QR codes the app shows (IMGXQ_MAKE_URL) and what scanning
 * them does: applying to a team, a patient joining a doctor's disease clinic.
 */
final class TeamRoutes {

  private TeamRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/team/member/list", call -> {
      JsonObject team = call.params.containsKey("tkey") ? team(store, call.params.get("tkey"))
          : teamOf(store, call.params.getOrDefault("uid", call.user.uuid));
      if (team == null) {
        throw new StubServer.Failure(1, "还未加入到任何团队");
      }
      List<JsonObject> list = new ArrayList<>();
      for (JsonObject m : members(store, str(team, "tkey"))) {
        Store.User doc = store.byUuid(str(m, "docuid"));
        JsonObject item = new JsonObject();
        item.addProperty("docuid", doc.uuid);
        item.addProperty("docname", doc.name);
        item.addProperty("realpath", doc.realpath);
        item.addProperty("tpotision", doc.positionname);
        item.addProperty("assisflag", doc.assisflag);
        item.addProperty("tlflag", m.get("tlflag").getAsBoolean());
        list.add(item);
      }
      return list;
    });
    server.route("/pub/sylla/team/signal/detail", call -> team(store, call.params.get("tkey")));
    server.route("/pub/sylla/team/zl/detail", call -> {
      String docuid = call.params.getOrDefault("docuid", call.user.uuid);
      return store.table("docteams").stream().filter(t -> docuid.equals(str(t, "ldocuid"))).map(t -> {
        JsonObject item = new JsonObject();
        item.addProperty("tname", str(t, "tname"));
        item.addProperty("tkey", str(t, "tkey"));
        item.addProperty("tluid", docuid);
        item.addProperty("tlname", store.byUuid(docuid).name);
        return item;
      }).collect(Collectors.toList());
    });
    server.route("/pub/sylla/team/invite/detail", call -> store.table("docteaminvites").stream()
        .filter(i -> call.user.uuid.equals(str(i, "ldocuid")) && i.get("lflag").getAsInt() == 0
            && i.get("delflag").getAsInt() == 0)
        .collect(Collectors.toList()));
    server.route("/pub/sylla/team/invite/audit", call -> {
      JsonObject invite = pendingInvite(store, call);
      invite.addProperty("lflag", 1);
      addMember(store, str(invite, "tkey"), str(invite, "adocuid"));
      return null;
    });
    server.route("/pub/sylla/team/invite/unaudit", call -> {
      pendingInvite(store, call).addProperty("delflag", 1);
      return null;
    });
    server.route("/pub/sylla/team/invite/join", call -> join(store, call));
    server.route("/pub/sylla/mfm/team/update", call -> {
      String tid = call.params.get("tid");
      JsonObject team = store.table("docteams").stream().filter(t -> str(t, "id").equals(tid)).findFirst()
          .orElseThrow(() -> new StubServer.Failure(1, "团队不存在"));
      String uid = call.user.uuid;
      String tkey = str(team, "tkey");
      store.table("docteammembers").removeIf(m -> uid.equals(str(m, "docuid"))
          && !m.get("tlflag").getAsBoolean() && !tkey.equals(str(m, "tkey")));
      if (members(store, tkey).stream().noneMatch(m -> uid.equals(str(m, "docuid")))) {
        addMember(store, tkey, uid);
      }
      return null;
    });
    server.route("/pub/sylla/team/patient/scan/dis/add", call -> {
      JsonObject model = decode(call.params.get("details"));
      String docuid = str(model, "docuid");
      Store.User doc = docuid == null ? null : store.byUuid(docuid);
      if (doc == null || !"doc".equals(doc.type) || !call.user.uuid.equals(str(model, "patuid"))) {
        throw new StubServer.Failure(1, "医生不存在");
      }
      JsonObject disease = find(store, "diseases", "diskey", str(model, "diskey"));
      JsonObject link = PatientRoutes.link(store, docuid, call.user.uuid);
      link.addProperty("disname", disease == null ? null : str(disease, "disname"));
      return null;
    });
    server.open("/pub/sylla/mapi/imgxq", call -> qrImage(store, call));
  }

  /** Adds the team fields of UserInfoResponseBean (teamkey, teamname, teamid, teamList) to a doctor's info. */
  static JsonObject withTeams(Store store, JsonObject info, Store.User user) {
    JsonArray teams = new JsonArray();
    for (JsonObject m : store.table("docteammembers")) {
      if (user.uuid.equals(str(m, "docuid"))) {
        JsonObject team = find(store, "docteams", "tkey", str(m, "tkey"));
        JsonObject t = new JsonObject();
        t.addProperty("id", team.get("id").getAsInt());
        t.addProperty("tname", str(team, "tname"));
        t.addProperty("tkey", str(team, "tkey"));
        teams.add(t);
      }
    }
    if (teams.size() > 0) {
      JsonObject first = teams.get(0).getAsJsonObject();
      info.addProperty("teamkey", str(first, "tkey"));
      info.addProperty("teamname", str(first, "tname"));
      info.addProperty("teamid", first.get("id").getAsInt());
      info.add("teamList", teams);
    }
    return info;
  }

  /** The first team the doctor belongs to, or null. */
  private static JsonObject teamOf(Store store, String docuid) {
    return store.table("docteammembers").stream().filter(m -> docuid.equals(str(m, "docuid")))
        .map(m -> find(store, "docteams", "tkey", str(m, "tkey"))).findFirst().orElse(null);
  }

  private static JsonObject team(Store store, String tkey) {
    JsonObject team = find(store, "docteams", "tkey", tkey);
    if (team == null) {
      throw new StubServer.Failure(1, "团队不存在");
    }
    return team;
  }

  private static List<JsonObject> members(Store store, String tkey) {
    return store.table("docteammembers").stream().filter(m -> tkey.equals(str(m, "tkey")))
        .collect(Collectors.toList());
  }

  private static void addMember(Store store, String tkey, String docuid) {
    JsonObject member = new JsonObject();
    member.addProperty("tkey", tkey);
    member.addProperty("docuid", docuid);
    member.addProperty("tlflag", false);
    member.addProperty("shareflag", false);
    store.insert("docteammembers", member);
  }

  /** The pending application named by audits (Base64 of {aid, adocuid, tkey}) to a team the caller leads. */
  private static JsonObject pendingInvite(Store store, StubServer.Call call) {
    JsonObject audit = decode(call.params.get("audits"));
    String aid = str(audit, "aid");
    return store.table("docteaminvites").stream()
        .filter(i -> str(i, "id").equals(aid) && call.user.uuid.equals(str(i, "ldocuid"))
            && i.get("lflag").getAsInt() == 0 && i.get("delflag").getAsInt() == 0)
        .findFirst().orElseThrow(() -> new StubServer.Failure(1, "申请不存在或已处理"));
  }

  /** joins is Base64 of {tkey, idocuid, ldocuid}: the caller applies to the team, for its leader to audit. */
  private static Object join(Store store, StubServer.Call call) {
    JsonObject model = decode(call.params.get("joins"));
    JsonObject team = team(store, str(model, "tkey"));
    String tkey = str(team, "tkey");
    Store.User me = call.user;
    if (!"doc".equals(me.type)) {
      throw new StubServer.Failure(1, "仅医生可加入团队");
    }
    if (members(store, tkey).stream().anyMatch(m -> me.uuid.equals(str(m, "docuid")))) {
      throw new StubServer.Failure(1, "您已是该团队成员");
    }
    if (store.table("docteaminvites").stream().anyMatch(i -> tkey.equals(str(i, "tkey"))
        && me.uuid.equals(str(i, "adocuid")) && i.get("lflag").getAsInt() == 0 && i.get("delflag").getAsInt() == 0)) {
      throw new StubServer.Failure(1, "您已提交申请，请等待审核");
    }
    JsonObject invite = new JsonObject();
    invite.addProperty("tkey", tkey);
    invite.addProperty("tname", str(team, "tname"));
    invite.addProperty("adocuid", me.uuid);
    invite.addProperty("adocname", me.name);
    invite.addProperty("arealpath", me.realpath);
    invite.addProperty("idocuid", str(model, "idocuid"));
    invite.addProperty("ldocuid", str(team, "ldocuid"));
    invite.addProperty("lflag", 0);
    invite.addProperty("delflag", 0);
    return store.insert("docteaminvites", invite);
  }

  /**
   * The QR code the scanner reads: JSON with "s" 2 (id = tkey-uid of the inviting member), 3
   * (id = diskey-docuid) or 4 (id = a group chat's sid, ChatRoutes.groupCode), as a PNG of the
   * asked size.
   */
  private static Object qrImage(Store store, StubServer.Call call) {
    String id = call.params.get("id");
    String s = call.params.get("s");
    if (id == null || s == null) {
      throw new StubServer.Failure(1, "缺少二维码参数");
    }
    if ("4".equals(s)) {
      return new StubServer.Raw("image/png", png(ChatRoutes.groupCode(store, id).toString(), size(call)));
    }
    Store.User user = store.users.stream().filter(u -> id.endsWith("-" + u.uuid)).findFirst()
        .orElseThrow(() -> new StubServer.Failure(1, "用户不存在"));
    String key = id.substring(0, id.length() - user.uuid.length() - 1);
    JsonObject code = new JsonObject();
    if ("2".equals(s)) {
      JsonObject team = team(store, key);
      code.addProperty("s", 2);
      code.addProperty("teamkey", key);
      code.addProperty("teamname", str(team, "tname"));
      code.addProperty("idocuid", user.uuid);
      code.addProperty("idocname", user.name);
      code.addProperty("irealpath", user.realpath);
      code.addProperty("ldocuid", str(team, "ldocuid"));
    } else if ("3".equals(s)) {
      JsonObject disease = find(store, "diseases", "diskey", key);
      if (disease == null || !"doc".equals(user.type)) {
        throw new StubServer.Failure(1, "专病不存在");
      }
      code.addProperty("s", 3);
      code.addProperty("docuid", user.uuid);
      code.addProperty("docname", user.name);
      code.addProperty("drealpath", user.realpath);
      code.addProperty("hosname", user.hosname);
      code.addProperty("depname", user.depname);
      code.addProperty("diskey", key);
      code.addProperty("disname", str(disease, "disname"));
    } else {
      throw new StubServer.Failure(1, "不支持的二维码类型");
    }
    return new StubServer.Raw("image/png", png(code.toString(), size(call)));
  }

  /** The side of the picture: the size asked for, kept between 100 and 1000. */
  private static int size(StubServer.Call call) {
    return Math.max(100, Math.min(1000, Integer.parseInt(call.params.getOrDefault("size", "400"))));
  }

  private static byte[] png(String text, int size) {
    try {
      BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
          Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
    } catch (WriterException | IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static JsonObject decode(String base64) {
    if (base64 == null) {
      throw new StubServer.Failure(1, "缺少提交内容");
    }
    return new Gson().fromJson(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8),
        JsonObject.class);
  }

}
