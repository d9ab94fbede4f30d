package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.ui.PrivateMessageChatUI;
import com.rennevan.visit.ui.VisitMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageFragmentTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  private final Application app = RuntimeEnvironment.getApplication();
  private IMService2 service;

  @Test
  public void doctorChatsWithThePatientsPhoneOverTheBroker() throws Exception {
    Phone patient = new Phone("u-pat-1");
    StandInServer.login("13900000001", "doc123456");
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();

    // The message tab fetches the chat settings and starts the chat service, which connects to the
    // broker and then fetches what was sent while the doctor was away.
    main.findViewById(R.id.radio_message).performClick();
    StandInServer.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
    service = Robolectric.buildService(IMService2.class, shadowOf(app).getNextStartedService()).create()
        .startCommand(0, 1).get();
    ListView conversations = ((PullToRefreshListView) main.findViewById(R.id.notifications_pull_listview))
        .getRefreshableView();
    StandInServer.waitUntil(() -> texts(conversations, R.id.item_message_notification_title).size() == 2);
    assertEquals(List.of("头痛交流群", "张三"), texts(conversations, R.id.item_message_notification_title));
    assertEquals(List.of("大家好，我也常头痛", "就是晚上还睡不好"), texts(conversations, R.id.item_message_notification_content));
    assertEquals(List.of("1", "2"), texts(conversations, R.id.has_bubble_count));
    TextView unread = main.findViewById(R.id.main_message_count_warn);
    assertEquals("3", unread.getText().toString());

    conversations.performItemClick(null, 2, 0);
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(main).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    ListView messages = chat.findViewById(R.id.chat_list);
    assertEquals(List.of("李医生，我这两天头痛好多了", "就是晚上还睡不好"), texts(messages, R.id.tv_chatcontent));
    assertEquals("1", unread.getText().toString());

    // Nothing typed: the screen says so and sends nothing.
    StandInServer.allowToasts();
    chat.findViewById(R.id.btn_send).performClick();
    assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    deliverStartedServices();

    ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请按时服药");
    chat.findViewById(R.id.btn_send).performClick();
    deliverStartedServices();
    JsonObject text = patient.next();
    assertEquals("请按时服药", text.get("m").getAsString());
    assertEquals("p-901", text.get("sid").getAsString());
    assertEquals("李医生", text.get("fn").getAsString());

    // A photo from the album is uploaded, and the message names the file the server keeps.
    sendPhotoFromAlbum(chat);
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject photo = patient.next();
    assertEquals(1, photo.get("tp").getAsInt());
    assertTrue(StandInServer.store().files.containsKey(photo.get("m").getAsString()));

    patient.send(text, "好的，谢谢医生");
    StandInServer.waitUntil(() -> texts(messages, R.id.tv_chatcontent).contains("好的，谢谢医生"));
    assertEquals("1", unread.getText().toString());

    controller.pause().stop().destroy();
    patient.send(text, "明天复诊吗？");
    StandInServer.waitUntil(() -> "明天复诊吗？".equals(texts(conversations, R.id.item_message_notification_content).get(0)));
    assertEquals("张三", texts(conversations, R.id.item_message_notification_title).get(0));
    assertEquals("2", unread.getText().toString());
    patient.close();
    service.onDestroy();
  }

  /** Hands the intents the app sent to the chat service over to it, as Android does; their count. */
  private int deliverStartedServices() {
    int count = 0;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      service.onStartCommand(intent, 0, 2 + count++);
    }
    return count;
  }

  private static void sendPhotoFromAlbum(PrivateMessageChatUI chat) throws Exception {
    chat.findViewById(R.id.btn_add).performClick();
    ((GridView) chat.findViewById(R.id.gv_addchoose)).performItemClick(null, 0, 0);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
    IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
    File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/tongue.jpg");
    picture.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
  }

  /** The texts the list's rows show in the view textId, top to bottom, where that view is shown. */
  private static List<String> texts(ListView list, int textId) {
    List<String> texts = new ArrayList<>();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      View view = row == null ? null : row.findViewById(textId);
      if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
        texts.add(((TextView) view).getText().toString());
      }
    }
    return texts;
  }

  /** The other user's phone: an MQTT client with the settings the server gives that user. */
  private static final class Phone {
    private final JsonObject settings;
    private final MqttClient client;
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    Phone(String uuid) throws Exception {
      settings = ChatRoutes.settings(StandInServer.server(), uuid);
      client = new MqttClient("tcp://" + get("host") + ":" + get("port"), get("clientid"), new MemoryPersistence());
      MqttConnectOptions options = new MqttConnectOptions();
      options.setUserName(get("accesskey"));
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(get("secrectkey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      options.setPassword(Base64.getEncoder().encodeToString(
          mac.doFinal(get("groupid").getBytes(StandardCharsets.UTF_8))).toCharArray());
      client.connect(options);
      client.subscribe(get("p2ptopic"), (topic, message) -> {
        JsonObject msg = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8))
            .getAsJsonObject();
        if (!get("uid").equals(msg.get("fr").getAsString())) {
          received.add(msg);
        }
      });
    }

    private String get(String key) {
      return settings.get(key).getAsString();
    }

    /** The next message from the other side, within ten seconds. */
    JsonObject next() throws InterruptedException {
      JsonObject msg = received.poll(10, TimeUnit.SECONDS);
      if (msg == null) {
        throw new AssertionError("no message arrived");
      }
      return msg;
    }

    /** A text answering the chat of message to, as the patient's app sends it. */
    void send(JsonObject to, String text) throws Exception {
      JsonObject msg = new JsonObject();
      msg.addProperty("msgid", "phone-" + System.nanoTime());
      msg.addProperty("sid", to.get("sid").getAsString());
      msg.addProperty("tp", 0);
      msg.addProperty("m", text);
      msg.addProperty("fr", get("uid"));
      msg.addProperty("fn", "张三");
      msg.addProperty("fruuid", get("uid"));
      msg.addProperty("cuid", to.get("fr").getAsString());
      msg.addProperty("cname", to.get("fn").getAsString());
      msg.addProperty("touuid", to.get("fruuid").getAsString());
      msg.addProperty("ts", System.currentTimeMillis());
      client.publish(get("recptopic"), msg.toString().getBytes(StandardCharsets.UTF_8), 0, false);
    }

    void close() throws Exception {
      client.disconnect();
      client.close();
    }
  }
}
