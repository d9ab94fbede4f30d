package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The patient's headache diary (JitoutongListActivity and its editors) and the home tab's counts:
 * a diary day ("toutongtemplates") asks the seeded questions ("toutongquestions"); its answers
 * ("toutonganswers") are a time or the chosen options; a doctor's summary of a day is kept in
 * "rjsummaries" ({tid: the day, patuid: the diary's patient, uid: the doctor, content}), which
 * CaseRoutes lists for the patient and attaches to a case record.
 */
final class ToutongRoutes {

  private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

  private ToutongRoutes() {
  }

  static void register(StubServer server) {
    Store store = server.store;
    server.route("/pub/sylla/mzb/record/tt/list", call -> days(store, patient(store, call)));
    server.route("/pub/sylla/mzb/record/tt/ti", call -> counts(store, call.user.uuid));
    server.route("/pub/sylla/mzb/answer/template/undone", call -> store.table("toutongtemplates").stream()
        .filter(t -> call.user.uuid.equals(str(t, "uid")) && status(store, t) != 2).count());
    server.route("/pub/sylla/mzb/answer/template/create", call -> {
      JsonObject template = new JsonObject();
      template.addProperty("uid", call.user.uuid);
      return store.insert("toutongtemplates", template).get("id").getAsInt();
    });
    server.route("/pub/sylla/mzb/answer/template/check", call -> {
      JsonObject data = new JsonObject();
      data.addProperty("status", status(store, template(store, call)));
      return data;
    });
    server.route("/pub/sylla/mzb/answer/template/delete", call -> {
      JsonObject template = template(store, call);
      store.table("toutongtemplates").remove(template);
      store.table("toutonganswers").removeIf(a -> a.get("tid").getAsInt() == template.get("id").getAsInt());
      return template.get("id").getAsInt();
    });
    server.route("/pub/sylla/mzb/answer/detail", call -> {
      JsonObject template = anyTemplate(store, call.params.get("tid"));
      if (!call.user.uuid.equals(str(template, "uid"))
          && store.patientsOf(call.user.uuid).stream().noneMatch(u -> u.uuid.equals(str(template, "uid")))) {
        throw new StubServer.Failure(1, "记录不存在");
      }
      return store.table("toutongquestions").stream().map(q -> answered(q, answer(store, template, q)))
          .collect(Collectors.toList());
    });
    server.route("/pub/sylla/mzb/question/signal", call -> {
      JsonObject q = find(store, "toutongquestions", "id", call.params.get("quesid"));
      if (q == null || !"toutong".equals(call.params.get("kind"))) {
        throw new StubServer.Failure(1, "问题不存在");
      }
      JsonObject model = new JsonObject();
      model.add("question", q.deepCopy());
      model.add("options", q.get("options").deepCopy());
      model.getAsJsonObject("question").remove("options");
      return model;
    });
    server.route("/pub/sylla/mzb/answer/time/add", call -> {
      JsonObject sent = decode(call);
      if (!sent.has("time") || parse(sent.get("time").getAsString()) == null) {
        throw new StubServer.Failure(1, "请选择时间");
      }
      save(store, call, sent).addProperty("time", sent.get("time").getAsString());
      return 0;
    });
    server.route("/pub/sylla/mzb/answer/tkxz/add", call -> {
      JsonObject sent = decode(call);
      JsonObject q = find(store, "toutongquestions", "id", sent.get("quesid").getAsString());
      if (q == null || !sent.has("detail") || sent.getAsJsonArray("detail").size() == 0) {
        throw new StubServer.Failure(1, "请选择答案");
      }
      for (JsonElement e : sent.getAsJsonArray("detail")) {
        if (option(q, e.getAsJsonObject().get("optid").getAsInt()) == null) {
          throw new StubServer.Failure(1, "选项不存在");
        }
      }
      save(store, call, sent).add("detail", sent.get("detail"));
      return 0;
    });
    server.route("/pub/sylla/mzb/rj/summary/signal", call -> {
      JsonObject template = anyTemplate(store, call.params.get("tid"));
      JsonObject data = new JsonObject();
      store.table("rjsummaries").stream().filter(r -> r.get("tid").getAsInt() == template.get("id").getAsInt())
          .findFirst().ifPresent(r -> data.add("content", r.get("content")));
      return data;
    });
    server.route("/pub/sylla/mzb/rj/summary/add", call -> {
      JsonObject template = anyTemplate(store, call.params.get("tid"));
      String detail = call.params.get("detail");
      if (detail == null || detail.isEmpty()) {
        throw new StubServer.Failure(1, "内容不能为空");
      }
      JsonObject summary = store.table("rjsummaries").stream()
          .filter(r -> r.get("tid").getAsInt() == template.get("id").getAsInt()).findFirst().orElse(null);
      if (summary == null) {
        summary = new JsonObject();
        summary.addProperty("tid", template.get("id").getAsInt());
        summary.addProperty("patuid", str(template, "uid"));
        store.insert("rjsummaries", summary);
      }
      summary.addProperty("uid", call.user.uuid);
      summary.addProperty("content", detail);
      return 0;
    });
  }

  /** The user whose diary is asked for: patuid (a doctor reading a patient's) or the caller. */
  private static String patient(Store store, StubServer.Call call) {
    String patuid = call.params.get("patuid");
    if (patuid == null) {
      return call.user.uuid;
    }
    if (store.byUuid(patuid) == null) {
      throw new StubServer.Failure(1, "患者不存在");
    }
    return patuid;
  }

  /** The caller's own diary day named by tid. */
  private static JsonObject template(Store store, StubServer.Call call) {
    JsonObject template = anyTemplate(store, call.params.get("tid"));
    if (!call.user.uuid.equals(str(template, "uid"))) {
      throw new StubServer.Failure(1, "记录不存在");
    }
    return template;
  }

  private static JsonObject anyTemplate(Store store, String tid) {
    JsonObject template = find(store, "toutongtemplates", "id", tid);
    if (template == null) {
      throw new StubServer.Failure(1, "记录不存在");
    }
    return template;
  }

  /** The Base64 JSON that the editors send as detail ({"quesid","tid",...}). */
  private static JsonObject decode(StubServer.Call call) {
    String detail = call.params.get("detail");
    if (detail == null || detail.isEmpty()) {
      throw new StubServer.Failure(1, "请选择答案");
    }
    return new Gson().fromJson(new String(Base64.getMimeDecoder().decode(detail), StandardCharsets.UTF_8),
        JsonObject.class);
  }

  /** The answer record of the sent question in the caller's day, new or replaced. */
  private static JsonObject save(Store store, StubServer.Call call, JsonObject sent) {
    call.params.put("tid", sent.get("tid").getAsString());
    JsonObject template = template(store, call);
    if (find(store, "toutongquestions", "id", sent.get("quesid").getAsString()) == null) {
      throw new StubServer.Failure(1, "问题不存在");
    }
    int quesid = sent.get("quesid").getAsInt();
    store.table("toutonganswers").removeIf(a -> a.get("tid").getAsInt() == template.get("id").getAsInt()
        && a.get("quesid").getAsInt() == quesid);
    JsonObject answer = new JsonObject();
    answer.addProperty("tid", template.get("id").getAsInt());
    answer.addProperty("quesid", quesid);
    return store.insert("toutonganswers", answer);
  }

  private static JsonObject answer(Store store, JsonObject template, JsonObject q) {
    return store.table("toutonganswers").stream()
        .filter(a -> a.get("tid").getAsInt() == template.get("id").getAsInt()
            && a.get("quesid").getAsInt() == q.get("id").getAsInt())
        .findFirst().orElse(null);
  }

  /** 0 nothing answered, 1 partly, 2 every question answered. */
  private static int status(Store store, JsonObject template) {
    long answered = store.table("toutongquestions").stream().filter(q -> answer(store, template, q) != null).count();
    return answered == 0 ? 0 : answered < store.table("toutongquestions").size() ? 1 : 2;
  }

  /**
   * QuesModel of a question with its answer: a time as the question's summary; chosen options as
   * options, a chosen sub-option under its parent, a typed text as the option's title.
   */
  private static JsonObject answered(JsonObject q, JsonObject answer) {
    JsonObject question = q.deepCopy();
    question.remove("options");
    JsonArray options = new JsonArray();
    if (answer != null && answer.has("time")) {
      question.addProperty("summary", format(parse(answer.get("time").getAsString()), "yyyy-MM-dd HH:mm"));
    } else if (answer != null) {
      Map<Integer, JsonObject> chosen = new LinkedHashMap<>();
      for (JsonElement e : answer.getAsJsonArray("detail")) {
        JsonObject sent = e.getAsJsonObject();
        JsonObject[] found = option(q, sent.get("optid").getAsInt());
        JsonObject parent = chosen.computeIfAbsent(found[0].get("id").getAsInt(), id -> {
          JsonObject o = found[0].deepCopy();
          o.add("options", new JsonArray());
          return o;
        });
        String text = sent.has("content") && !sent.get("content").isJsonNull() ? sent.get("content").getAsString()
            : null;
        if (found[1] != null) {
          parent.getAsJsonArray("options").add(found[1].deepCopy());
        } else if (text != null) {
          parent.addProperty("title", text);
        }
      }
      chosen.values().forEach(options::add);
    }
    JsonObject model = new JsonObject();
    model.add("question", question);
    model.add("options", options);
    return model;
  }

  /** The option of the question with that id, or its parent and the sub-option; null if none. */
  private static JsonObject[] option(JsonObject q, int optid) {
    for (JsonElement e : q.getAsJsonArray("options")) {
      JsonObject o = e.getAsJsonObject();
      if (o.get("id").getAsInt() == optid) {
        return new JsonObject[] {o, null};
      }
      for (JsonElement s : o.getAsJsonArray("options")) {
        if (s.getAsJsonObject().get("id").getAsInt() == optid) {
          return new JsonObject[] {o, s.getAsJsonObject()};
        }
      }
    }
    return null;
  }

  /** The day's start and end as the time answers give them (the start defaults to the day's creation). */
  private static Date[] span(Store store, JsonObject template) {
    Date[] span = new Date[2];
    for (int i = 0; i < 2; i++) {
      JsonObject q = store.table("toutongquestions").stream().filter(x -> x.get("type").getAsInt() == 2)
          .skip(i).findFirst().orElse(null);
      JsonObject a = q == null ? null : answer(store, template, q);
      span[i] = a == null ? null : parse(a.get("time").getAsString());
    }
    if (span[0] == null) {
      span[0] = new Date(template.get("ctime").getAsLong());
    }
    return span;
  }

  /** TTMainListResponseBean.data: the days, newest first, grouped by month. */
  private static List<JsonObject> days(Store store, String uid) {
    Map<String, JsonArray> months = new LinkedHashMap<>();
    store.table("toutongtemplates").stream().filter(t -> uid.equals(str(t, "uid")))
        .sorted(Comparator.comparing((JsonObject t) -> span(store, t)[0]).reversed())
        .forEach(t -> {
          Date[] span = span(store, t);
          Calendar c = Calendar.getInstance();
          c.setTime(span[0]);
          JsonObject row = new JsonObject();
          row.addProperty("tid", t.get("id").getAsInt());
          row.addProperty("ctime", t.get("ctime").getAsLong());
          row.addProperty("status", status(store, t));
          row.addProperty("dateyd", format(span[0], "yyyy年MM月"));
          row.addProperty("datedd", c.get(Calendar.DAY_OF_MONTH));
          row.addProperty("weekname", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
          row.addProperty("stime", format(span[0], "HH:mm"));
          row.addProperty("etime", span[1] == null ? "" : format(span[1], "HH:mm"));
          long minutes = span[1] == null ? 0 : (span[1].getTime() - span[0].getTime()) / 60000;
          row.addProperty("cxtime", span[1] == null ? "" : "持续" + minutes / 60 + "小时" + minutes % 60 + "分钟");
          months.computeIfAbsent(str(row, "dateyd"), k -> new JsonArray()).add(row);
        });
    List<JsonObject> groups = new ArrayList<>();
    months.forEach((month, rows) -> {
      JsonObject group = new JsonObject();
      group.addProperty("dateyd", month);
      group.add("data", rows);
      groups.add(group);
    });
    return groups;
  }

  /** NumberMarkResponseBean.data: tests taken; headache days this month, this week and in all. */
  private static JsonObject counts(Store store, String uid) {
    Calendar now = Calendar.getInstance();
    int month = 0;
    int week = 0;
    int all = 0;
    for (JsonObject t : store.table("toutongtemplates")) {
      if (!uid.equals(str(t, "uid"))) {
        continue;
      }
      Calendar c = Calendar.getInstance();
      c.setTime(span(store, t)[0]);
      all++;
      if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
        month++;
      }
      if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
          && c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
        week++;
      }
    }
    JsonObject data = new JsonObject();
    data.addProperty("tznumber", store.table("tizhiresults").stream().filter(r -> uid.equals(str(r, "uid"))).count());
    data.addProperty("mnumber", month);
    data.addProperty("wnumber", week);
    data.addProperty("dnumber", all);
    return data;
  }

  /** The app sends "yyyy-M-d HH:mm:ss" (its date picker does not pad). */
  private static Date parse(String time) {
    try {
      return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(time.trim());
    } catch (ParseException e) {
      return null;
    }
  }

  private static String format(Date date, String pattern) {
    return new SimpleDateFormat(pattern).format(date);
  }

}
