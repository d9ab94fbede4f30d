/*
 * Tests the chat side of the app: private and group chats between a doctor signed in to the app
 * and a patient whose phone is modelled by Phone, a Paho MQTT client connected to the same broker.
 * openMessageTab signs in, opens the message tab, builds IMService2 from the start intent it
 * sends, and waits until the broker sees the client. Robolectric only records the intents the app
 * sends to the service, so deliverStartedServices hands them on; sends, group changes and joins
 * happen only after such a call. Each next screen is built with Robolectric.buildActivity from the
 * intent the previous one started. The shared service field must be set by openMessageTab before
 * anything delivers to it, and each test destroys its chat controller and the service at the end.
 */
package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.Album;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.eventbus.PatientVisittSelectEvent;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.ui.ChangeContentActivity;
import com.rennevan.visit.ui.GroupChatInfoDetailActivity;
import com.rennevan.visit.ui.GroupChatInviteSetActivity;
import com.rennevan.visit.ui.MipcaActivityCapture;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.ui.PatientSelectActivity;
import com.rennevan.visit.ui.PrivateMessageChatUI;
import com.rennevan.visit.ui.QRCodeShowGroupChatActivity;
import com.rennevan.visit.ui.ScanResultGroupChatAddActivity;
import com.rennevan.visit.ui.VisitMainActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatRoutes;

/**
 * Native graphics give bitmaps real pixels, which the group QR code needs so it can be saved as a
 * PNG and decoded again by the scanner, and which the photo message needs as well.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageFragmentTest {

  /** A new server for each test, as each starts from the seeded chats and their unread messages. */
  @Rule
  public final TestRule server = StandInServer.around();

  /**
   * Intents started from an application context, such as those from the service or the sign-in,
   * are recorded on this object's shadow and not on an activity's.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Replaced on every openMessageTab call. A test that signs in twice destroys the previous
   * service first, as groupCodeShownToItsOwner does.
   */
  private IMService2 service;

  @Test
  public void doctorChatsWithThePatientsPhoneOverTheBroker() throws Exception {
    // Created before the doctor signs in, so the phone is already subscribed to its private topic
    // when the first message is sent.
    Phone patient = new Phone("u-pat-1");
    VisitMainActivity main = openMessageTab();
    // Once connected, the service fetches what was sent while the doctor was away.
    ListView conversations = Screens.list(main.findViewById(R.id.notifications_pull_listview));
    StandInServer.waitUntil(() -> texts(conversations, R.id.item_message_notification_title).size() == 2);
    assertEquals(List.of("头痛交流群", "张三"), texts(conversations, R.id.item_message_notification_title));
    assertEquals(List.of("大家好，我也常头痛", "就是晚上还睡不好"), texts(conversations, R.id.item_message_notification_content));
    // Bubble counts only appear on visible views, so these two are the chats with unread messages,
    // 1 + 2, which add up to the 3 in the tab badge.
    assertEquals(List.of("1", "2"), texts(conversations, R.id.has_bubble_count));
    TextView unread = main.findViewById(R.id.main_message_count_warn);
    assertEquals("3", unread.getText().toString());

    // Position 2, not 1: the pull-to-refresh list has a header row, so the second conversation,
    // which is index 1 in texts, sits at position 2.
    conversations.performItemClick(null, 2, 0);
    // setup takes the chat through to resumed, so it counts as open and shows incoming messages at
    // once.
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(main).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    ListView messages = chat.findViewById(R.id.chat_list);
    assertEquals(List.of("李医生，我这两天头痛好多了", "就是晚上还睡不好"), texts(messages, R.id.tv_chatcontent));
    // Opening the chat clears its 2 unread, leaving 3 - 2 = 1 from the group.
    assertEquals("1", unread.getText().toString());

    // Nothing typed: the screen says so and sends nothing.
    StandInServer.allowToasts();
    chat.findViewById(R.id.btn_send).performClick();
    assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    // Drains whatever the service was sent so far, so the wait below counts only the intent from
    // the real send.
    deliverStartedServices();

    ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请按时服药");
    chat.findViewById(R.id.btn_send).performClick();
    // The send reaches the broker only through a service intent, so the test waits until one has
    // been delivered.
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject text = patient.next();
    assertEquals("请按时服药", text.get("m").getAsString());
    // sid is the chat's session id and fn is the sender's display name, as the phone sees them.
    assertEquals("p-901", text.get("sid").getAsString());
    assertEquals("李医生", text.get("fn").getAsString());

    // A photo from the album is uploaded, and the message names the file the server keeps.
    sendPhotoFromAlbum(chat);
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject photo = patient.next();
    // tp 1 marks a photo. m holds the key of the uploaded file in the server's store, not the
    // image itself.
    assertEquals(1, photo.get("tp").getAsInt());
    assertTrue(StandInServer.store().files.containsKey(photo.get("m").getAsString()));

    // A voice note: the talk button held for two seconds.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    chat.findViewById(R.id.btn_voice).performClick();
    View talk = chat.findViewById(R.id.btn_speek);
    talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    // Advancing the clock by two seconds between the down and up touches is what makes voicetime 2
    // below.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject voice = patient.next();
    assertEquals(2, voice.get("tp").getAsInt());
    assertEquals(2, voice.getAsJsonObject("oz").get("voicetime").getAsInt());
    assertTrue(StandInServer.store().files.containsKey(voice.get("m").getAsString()));

    // The reply reuses the sid of the doctor's own message, so it lands in the chat that is open;
    // the badge stays at 1.
    patient.send(text, "好的，谢谢医生");
    StandInServer.waitUntil(() -> texts(messages, R.id.tv_chatcontent).contains("好的，谢谢医生"));
    assertEquals("1", unread.getText().toString());

    // With the chat destroyed, the next reply is no longer read on arrival: it moves that
    // conversation to the top and adds one unread, 1 + 1 = 2.
    controller.pause().stop().destroy();
    patient.send(text, "明天复诊吗？");
    StandInServer.waitUntil(() -> "明天复诊吗？".equals(texts(conversations, R.id.item_message_notification_content).get(0)));
    assertEquals("张三", texts(conversations, R.id.item_message_notification_title).get(0));
    assertEquals("2", unread.getText().toString());
    // Closing the phone and destroying the service keep the broker connections from living on into
    // the next test's server.
    patient.close();
    service.onDestroy();
  }

  @Test
  public void doctorStartsAGroupChatWithTwoPatientsRenamesItAndRemovesOne() throws Exception {
    Phone patient = new Phone("u-pat-1");
    VisitMainActivity main = openMessageTab();
    // The search button on the message tab opens the patient picker, which choose answers in place
    // of driving that screen.
    main.findViewById(R.id.searchBt).performClick();
    Intent select = shadowOf(main).getNextStartedActivity();
    assertEquals(PatientSelectActivity.class.getName(), select.getComponent().getClassName());
    choose(select, "u-pat-1", "张三", "u-pat-2", "王芳");
    // Creating the group goes through the service, so nothing reaches the broker until its intent
    // is delivered.
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);

    // The service tells the members to subscribe to the group's topic and opens the chat.
    JsonObject invite = patient.next();
    // tp 801 is the invitation, and its m holds the group's topic. The phone subscribes itself, as
    // the patient's app would on receiving it.
    assertEquals(801, invite.get("tp").getAsInt());
    patient.subscribe(invite.get("m").getAsString());
    // The service opens the new chat from the application context, so its intent is taken from the
    // application's shadow.
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(app).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    // The title joins the members' names with 、, with the owner named last.
    assertEquals("张三、王芳、李医生", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
    ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
    chat.findViewById(R.id.btn_send).performClick();
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject hello = patient.next();
    assertEquals("大家好", hello.get("m").getAsString());
    // Group session ids begin with n-, while the private chat checked earlier uses p-901.
    assertTrue(hello.get("sid").getAsString().startsWith("n-"));

    chat.findViewById(R.id.right_iv).performClick();
    // Kept so the same info screen can be built again at the end to see what the server kept.
    Intent infoIntent = shadowOf(chat).getNextStartedActivity();
    GroupChatInfoDetailActivity info = Robolectric.buildActivity(GroupChatInfoDetailActivity.class, infoIntent)
        .setup().get();
    // Members load after a server call; the grid also holds buttons, which members skips.
    StandInServer.waitUntil(() -> members(info).size() == 3);
    assertEquals(List.of("李医生", "张三", "王芳"), members(info));

    info.findViewById(R.id.id_groupchat_name_layout).performClick();
    ChangeContentActivity rename = Robolectric.buildActivity(ChangeContentActivity.class,
        shadowOf(info).getNextStartedActivity()).setup().get();
    ((EditText) rename.findViewById(R.id.content)).setText("头痛随访群");
    // Saving the new name updates the info screen and also sends the members a notice, which is
    // checked next.
    rename.findViewById(R.id.title_right_tv).performClick();
    TextView name = info.findViewById(R.id.id_groupchat_name_tv);
    StandInServer.waitUntil(() -> name.getText().toString().equals("头痛随访群"));
    assertEquals("群主将群聊名称修改为了头痛随访群", patient.next().get("m").getAsString());

    info.findViewById(R.id.id_groupchat_setting_layout).performClick();
    GroupChatInviteSetActivity invites = Robolectric.buildActivity(GroupChatInviteSetActivity.class,
        shadowOf(info).getNextStartedActivity()).setup().get();
    StandInServer.allowToasts();
    invites.findViewById(R.id.cb_switch).performClick();
    // Turning on the invite setting is confirmed by a toast and announced to the members.
    StandInServer.waitUntil(() -> "已开启".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(patient.next().get("m").getAsString().startsWith("群主已启用"));

    // Removes one member through the picker, which lists the current member uids, as removeMembers
    // checks.
    choose(removeMembers(info), "u-pat-2", "王芳");
    StandInServer.waitUntil(() -> members(info).size() == 2);
    // The removal notice is sent through the service, so pending intents are delivered before the
    // phone is read.
    deliverStartedServices();
    assertEquals("群主将 王芳 移除了群聊", patient.next().get("m").getAsString());

    // A fresh screen from the same intent loads from the server, so these checks cover the stored
    // name and members, not just the earlier screen's local state.
    GroupChatInfoDetailActivity reloaded = Robolectric.buildActivity(GroupChatInfoDetailActivity.class, infoIntent)
        .setup().get();
    StandInServer.waitUntil(() -> members(reloaded).size() == 2);
    assertEquals(List.of("李医生", "张三"), members(reloaded));
    assertEquals("头痛随访群", ((TextView) reloaded.findViewById(R.id.id_groupchat_name_tv)).getText().toString());
    controller.pause().stop().destroy();
    patient.close();
    service.onDestroy();
  }

  /** The doctor starts a chat from a patient's info screen and it goes to that patient's phone. */
  @Test
  public void doctorStartsAChatFromAPatientsInfoScreen() throws Exception {
    Phone patient = new Phone("u-pat-1");
    VisitMainActivity main = openMessageTab();
    // The patients tab, whose expandable list is filled from the server.
    main.findViewById(R.id.radio_patient).performClick();
    ExpandableListView patients = ((PullToRefreshExpandableListView) main.findViewById(R.id.cardholder_listview))
        .getRefreshableView();
    // The adapter is set only after loading, so it is null-checked before the group count and the
    // expansion of group 1 are read.
    StandInServer.waitUntil(() -> patients.getExpandableListAdapter() != null
        && patients.getExpandableListAdapter().getGroupCount() == 2 && patients.isGroupExpanded(1));
    assertEquals("张三", ((PatientListInternalResponseBean) patients.getExpandableListAdapter().getChild(1, 0)).name);
    // getFlatListPosition counts only group and child rows, while performItemClick counts header
    // views too, so the header count is added to reach the first child of group 1.
    patients.performItemClick(null, patients.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))
        + patients.getHeaderViewsCount(), 0);
    PatientDetailMainActivity detail = Robolectric.buildActivity(PatientDetailMainActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // The avatar on the patient detail screen opens the patient's info screen.
    detail.findViewById(R.id.person_iv).performClick();
    PatientInfoDetailActivity info = Robolectric.buildActivity(PatientInfoDetailActivity.class,
        shadowOf(detail).getNextStartedActivity()).setup().get();
    TextView name = info.findViewById(R.id.tv_username);
    StandInServer.waitUntil(() -> name.getText().toString().equals("张三"));

    info.findViewById(R.id.btn_message).performClick();
    // The chat starts only after a server reply, so the test polls with peek before taking the
    // intent.
    StandInServer.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(info).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    assertEquals("张三", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
    ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("记得复诊");
    chat.findViewById(R.id.btn_send).performClick();
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    JsonObject text = patient.next();
    assertEquals("记得复诊", text.get("m").getAsString());
    // The message goes out in session p-901, the same session as the existing private chat with
    // this patient in the first test.
    assertEquals("p-901", text.get("sid").getAsString());
    controller.pause().stop().destroy();
    patient.close();
    service.onDestroy();
  }

  /**
   * A user who scans the code the group's screen shows joins the group while the owner asks no
   * confirmation.
   */
  @Test
  public void aDoctorWhoScansAGroupsCodeJoinsIt() throws Exception {
    // Runs the owner's part first on the same per-test server, and it leaves a PNG of the group's
    // code in the cache directory.
    File code = groupCodeShownToItsOwner();
    // The second doctor signs in with its own uid, so the wait inside checks that account's broker
    // client.
    VisitMainActivity main = openMessageTab("13900000002", "doc223456", "u-doc-2");
    main.findViewById(R.id.radio_business_card).performClick();
    // Runs the posted work of the tab switch so the item below exists before it is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.layout_my_item_sys).performClick();
    // The scanner is started for a result, so its intent comes from the for-result record, and the
    // result is later delivered back to main.
    Intent scannerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scannerIntent)
        .setup().get();
    scanner.findViewById(R.id.title_right_tv).performClick();
    Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
    // Feeds the saved PNG to the scanner as the picked image, so the scanner decodes the code from
    // its pixels.
    shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(code)));
    // The decoded text must equal what the server produces for the group with session n-902.
    assertEquals(ChatRoutes.groupCode(StandInServer.store(), "n-902").toString(),
        shadowOf(scanner).getResultIntent().getStringExtra("result"));
    // Passes the scanner's result to main, as Android would on return; main then opens the join
    // screen.
    shadowOf(main).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    ScanResultGroupChatAddActivity scan = Robolectric.buildActivity(ScanResultGroupChatAddActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // The group still has its three members before the join.
    assertEquals("头痛交流群（共3人）", ((TextView) scan.findViewById(R.id.tv_1)).getText().toString());
    Button join = scan.findViewById(R.id.groupchat_add_bt);
    assertEquals("加入此群聊", join.getText().toString());

    join.performClick();
    // The join goes through the service, which then opens the group chat from the application
    // context.
    StandInServer.waitUntil(() -> deliverStartedServices() > 0);
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(app).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    assertEquals("头痛交流群", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
    chat.findViewById(R.id.right_iv).performClick();
    GroupChatInfoDetailActivity info = Robolectric.buildActivity(GroupChatInfoDetailActivity.class,
        shadowOf(chat).getNextStartedActivity()).setup().get();
    StandInServer.waitUntil(() -> members(info).size() == 4);
    // The new member is listed after the existing three.
    assertEquals(List.of("李医生", "张三", "王芳", "王医生"), members(info));
    controller.pause().stop().destroy();
    service.onDestroy();
  }

  /**
   * The group's owner opens its chat from the message tab, then the group's info and its QR code
   * screen; the code shown there is kept as a picture, as its save button does.
   */
  private File groupCodeShownToItsOwner() throws Exception {
    // Signs in as the group's owner, the default account.
    VisitMainActivity main = openMessageTab();
    ListView conversations = Screens.list(main.findViewById(R.id.notifications_pull_listview));
    StandInServer.waitUntil(() -> texts(conversations, R.id.item_message_notification_title).size() == 2);
    assertEquals("头痛交流群", texts(conversations, R.id.item_message_notification_title).get(0));
    // Position 1 is the first conversation, the group, because the header takes position 0.
    conversations.performItemClick(null, 1, 0);
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        shadowOf(main).getNextStartedActivity()).setup();
    PrivateMessageChatUI chat = controller.get();
    chat.findViewById(R.id.right_iv).performClick();
    GroupChatInfoDetailActivity info = Robolectric.buildActivity(GroupChatInfoDetailActivity.class,
        shadowOf(chat).getNextStartedActivity()).setup().get();
    StandInServer.waitUntil(() -> members(info).size() == 3);
    info.findViewById(R.id.id_qrcode_layout).performClick();
    QRCodeShowGroupChatActivity qr = Robolectric.buildActivity(QRCodeShowGroupChatActivity.class,
        shadowOf(info).getNextStartedActivity()).setup().get();
    assertEquals("头痛交流群", ((TextView) qr.findViewById(R.id.tv_username)).getText().toString());
    assertEquals("群主：李医生", ((TextView) qr.findViewById(R.id.tv_status)).getText().toString());
    ImageView shown = qr.findViewById(R.id.qrcode_iv);
    // The QR code is drawn asynchronously, so the test waits for a bitmap before saving it.
    StandInServer.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
    // PNG keeps the code lossless for decoding; the quality argument of 100 has no effect for this
    // format.
    File file = new File(qr.getCacheDir(), "group-code.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      ((BitmapDrawable) shown.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The owner's chat and service are torn down, with pending intents delivered first, before the
    // next sign-in replaces the service field.
    controller.pause().stop().destroy();
    deliverStartedServices();
    service.onDestroy();
    return file;
  }

  private VisitMainActivity openMessageTab() throws Exception {
    // The first doctor account, which owns the seeded group and the chat with the patient.
    return openMessageTab("13900000001", "doc123456", "u-doc-1");
  }

  /** Signs a user in and opens the message tab, whose chat service connects to the broker. */
  private VisitMainActivity openMessageTab(String phone, String pwd, String uid) throws Exception {
    // Signing in starts the main screen through the application, so its intent is taken from the
    // application's shadow.
    StandInServer.login(phone, pwd);
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    // Opening the message tab makes the app send the start intent for the chat service.
    main.findViewById(R.id.radio_message).performClick();
    StandInServer.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals("COM.PHOTO_ME.MOBILE.ANDROID.IM.START", start.getAction());
    // Starts with startId 1; deliverStartedServices uses ids from 2 upward for the intents it
    // hands on.
    service = Robolectric.buildService(IMService2.class, start).create().startCommand(0, 1).get();
    // The broker client id is the fixed group prefix plus the uid. Waiting for the connection
    // keeps messages sent next from being missed.
    StandInServer.waitUntil(() -> StandInServer.server().broker.isConnected("GID_visit@@@" + uid));
    return main;
  }

  /**
   * Answers the patient picker as its 确定 button does: the chosen patients go to the screen that
   * opened it.
   */
  private static void choose(Intent picker, String... uidsAndNames) {
    // Posted on the default EventBus, the event reaches the screen that opened the picker; from
    // tells that screen which picker the answer is for.
    PatientVisittSelectEvent event = new PatientVisittSelectEvent();
    event.from = picker.getStringExtra("from");
    event.selectList = new ArrayList<>();
    // Arguments come in uid and name pairs; an odd count fails with an
    // ArrayIndexOutOfBoundsException on the last uid.
    for (int i = 0; i < uidsAndNames.length; i += 2) {
      PatientListInternalResponseBean patient = new PatientListInternalResponseBean();
      patient.uid = uidsAndNames[i];
      patient.name = uidsAndNames[i + 1];
      event.selectList.add(patient);
    }
    EventBus.getDefault().post(event);
  }

  /** Presses the remove button after the members; the picker it opens lists the members. */
  private static Intent removeMembers(GroupChatInfoDetailActivity info) {
    // The last grid child is the remove button, after the member avatars.
    ViewGroup grid = info.findViewById(R.id.grid_layout1);
    grid.getChildAt(grid.getChildCount() - 1).performClick();
    Intent picker = shadowOf(info).getNextStartedActivity();
    // The picker receives the current member uids in grid order, owner first.
    assertEquals(List.of("u-doc-1", "u-pat-1", "u-pat-2"), picker.getStringArrayListExtra("list"));
    return picker;
  }

  /** The names under the member avatars of the group's detail screen. */
  private static List<String> members(GroupChatInfoDetailActivity info) {
    // Grid children without a gif_desc label, such as the action buttons, are skipped, so only
    // member names are returned.
    ViewGroup grid = info.findViewById(R.id.grid_layout1);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      TextView name = grid.getChildAt(i).findViewById(R.id.gif_desc);
      if (name != null) {
        names.add(name.getText().toString());
      }
    }
    return names;
  }

  /** Hands the intents the app sent to the chat service over to it, as Android does; their count. */
  private int deliverStartedServices() {
    // Drains every recorded service intent in order, giving each a startId of 2 plus the number
    // already handed on in this call. A zero return means nothing was pending.
    int count = 0;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      service.onStartCommand(intent, 0, 2 + count++);
    }
    return count;
  }

  private static void sendPhotoFromAlbum(PrivateMessageChatUI chat) throws Exception {
    // Opens the add panel, picks its first option and then the option at position 1 of the dialog
    // it shows, and supplies a 640 by 480 image through Album.
    chat.findViewById(R.id.btn_add).performClick();
    ((GridView) chat.findViewById(R.id.gv_addchoose)).performItemClick(null, 0, 0);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
    Album.pick(chat, "tongue.jpg", 640, 480);
  }

  /** The texts the list's rows show in the view textId, top to bottom, where that view is shown. */
  private static List<String> texts(ListView list, int textId) {
    // Each row is inflated fresh with a null convertView, so rows outside the screen are included.
    // Header rows, which lack the view, and hidden views such as zero bubble counts add nothing.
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
    /**
     * Connection and topic settings the server hands out for this uid.
     */
    private final JsonObject settings;
    private final MqttClient client;
    /**
     * Filled by the subscription callback on the client's thread and drained by next on the test
     * thread, so it is a thread-safe queue.
     */
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    Phone(String uuid) throws Exception {
      settings = ChatRoutes.settings(StandInServer.server(), uuid);
      // MemoryPersistence keeps the client's session state in memory rather than in files.
      client = new MqttClient("tcp://" + get("host") + ":" + get("port"), get("clientid"), new MemoryPersistence());
      MqttConnectOptions options = new MqttConnectOptions();
      // The password is the Base64 HMAC-SHA1 of the groupid setting, keyed with the secret-key
      // setting; the user name is the access key.
      options.setUserName(get("accesskey"));
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(get("secrectkey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      options.setPassword(Base64.getEncoder().encodeToString(
          mac.doFinal(get("groupid").getBytes(StandardCharsets.UTF_8))).toCharArray());
      client.connect(options);
      // The phone's private topic, where the doctor's direct messages arrive.
      subscribe(get("p2ptopic"));
    }

    private String get(String key) {
      // A missing key gives a NullPointerException.
      return settings.get(key).getAsString();
    }

    /** Subscribes to a group's topic, as the app does on a tp 801 message. */
    void subscribe(String topic) throws Exception {
      // Every topic shares one queue. Messages whose fr is this phone's own uid are its own posts
      // echoed back and are dropped; messages with no fr are kept.
      client.subscribe(topic, (t, message) -> {
        JsonObject msg = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8))
            .getAsJsonObject();
        if (!msg.has("fr") || !get("uid").equals(msg.get("fr").getAsString())) {
          received.add(msg);
        }
      });
    }

    /** The next message from the other side, within thirty seconds. */
    JsonObject next() throws InterruptedException {
      // Waits up to thirty seconds, failing the test with an AssertionError when no message
      // arrives.
      JsonObject msg = received.poll(30, TimeUnit.SECONDS);
      if (msg == null) {
        throw new AssertionError("no message arrived");
      }
      return msg;
    }

    /** A text answering the chat of message to, as the patient's app sends it. */
    void send(JsonObject to, String text) throws Exception {
      JsonObject msg = new JsonObject();
      // nanoTime keeps message ids distinct between calls.
      msg.addProperty("msgid", "phone-" + System.nanoTime());
      msg.addProperty("sid", to.get("sid").getAsString());
      msg.addProperty("tp", 0);
      msg.addProperty("m", text);
      msg.addProperty("fr", get("uid"));
      msg.addProperty("fn", "张三");
      msg.addProperty("fruuid", get("uid"));
      // The chat's other party is taken from the message being answered: its sender's id, name and
      // uuid.
      msg.addProperty("cuid", to.get("fr").getAsString());
      msg.addProperty("cname", to.get("fn").getAsString());
      msg.addProperty("touuid", to.get("fruuid").getAsString());
      msg.addProperty("ts", System.currentTimeMillis());
      // Published at QoS 0 and not retained, so it is delivered only to clients already
      // subscribed.
      client.publish(get("recptopic"), msg.toString().getBytes(StandardCharsets.UTF_8), 0, false);
    }

    void close() throws Exception {
      // Disconnects before closing, as Paho refuses to close a client that is still connected.
      client.disconnect();
      client.close();
    }
  }
}
