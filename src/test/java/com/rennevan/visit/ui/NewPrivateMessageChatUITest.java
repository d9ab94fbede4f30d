package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.im.MMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPrivateMessageChatUITest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * A fresh temporary folder per test holds the album photo returned by the pick intent.
   */
  @Rule
  public final TemporaryFolder album = new TemporaryFolder();

  /** Signs in and opens the running consultation with the free service from the 咨询 tab. */
  private static NewPrivateMessageChatUI openChat(String phone, String pwd, String other) throws Exception {
    VisitMainActivity main = Screens.signIn(phone, pwd);
    CurrentServiceFragment consult = Screens.tab(main, R.id.radio_zx, CurrentServiceFragment.class);
    ListView orders = Screens.list(consult.getView().findViewById(R.id.notifications_pull_listview));
    // The order list fills asynchronously; the wait ends once the other party's name shows in it.
    StandInServer.waitUntil(() -> Screens.column(orders, R.id.tv_name).contains(other));
    // The loop keeps the last row whose name matches and whose status is the consulting text. For
    // example, with rows [match consulting, match ended], row ends as 0. If nothing matches, row
    // stays -1 and is passed to click as is.
    int row = -1;
    for (int i = 0; i < Screens.column(orders, R.id.tv_name).size(); i++) {
      if (Screens.column(orders, R.id.tv_name).get(i).equals(other)
          && Screens.column(orders, R.id.tv_status).get(i).equals("咨询中")) {
        row = i;
      }
    }
    Screens.click(orders, row);
    return Screens.next(main, NewPrivateMessageChatUI.class);
  }

  private static List<MMessage> messages(NewPrivateMessageChatUI chat) {
    ListView list = (ListView) chat.findViewById(R.id.chat_list);
    List<MMessage> shown = new ArrayList<MMessage>();
    // Items that are not MMessage are left out, so the count tracks only chat messages.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) instanceof MMessage) {
        shown.add((MMessage) list.getAdapter().getItem(i));
      }
    }
    return shown;
  }

  private static void send(NewPrivateMessageChatUI chat, String text) throws Exception {
    // The wait expects exactly one more message than before, for example 0 to 1 after the first
    // text.
    int before = messages(chat).size();
    ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
    chat.findViewById(R.id.btn_send).performClick();
    StandInServer.waitUntil(() -> messages(chat).size() == before + 1);
  }

  private static void touch(NewPrivateMessageChatUI chat, int action) {
    // Down time and event time are both the current uptime; the single event at point (5, 5) goes
    // straight to the btn_speek view.
    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
    chat.findViewById(R.id.btn_speek).dispatchTouchEvent(event);
  }

  @Test
  public void patientSendsTextPhotoAndVoiceAndTheDoctorReplies() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    NewPrivateMessageChatUI chat = openChat("13800000001", "pat123456", "王医生");

    StandInServer.allowToasts();
    ((EditText) chat.findViewById(R.id.et_sendmessage)).onEditorAction(EditorInfo.IME_ACTION_SEND);
    assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
    assertEquals(0, messages(chat).size());

    send(chat, "舌苔发白，胃口不好");

    chat.findViewById(R.id.btn_add).performClick();
    GridView add = (GridView) chat.findViewById(R.id.gv_addchoose);
    // getView builds the first cell to pass as the clicked view; the position argument selects the
    // entry.
    add.performItemClick(add.getAdapter().getView(0, null, add), 0, 0);
    ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    // Choosing the second entry, position 1, must start a pick intent for a result.
    choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
    Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    File photo = album.newFile("tongue.jpg");
    // The 320 by 240 size is checked again on the doctor's side, where the photo's w must be 320.
    Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(200, 120, 120));
    try (FileOutputStream out = new FileOutputStream(photo)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // Returning the file's Uri as the pick result is what sends the photo.
    shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    EditText input = chat.findViewById(R.id.et_sendmessage);
    // Text typed while the photo is sending must still be in the box afterwards; sending the photo
    // must not clear it.
    input.setText("还有口干");
    StandInServer.waitUntil(() -> messages(chat).size() == 2);
    assertEquals("还有口干", input.getText().toString());

    chat.findViewById(R.id.btn_voice).performClick();
    touch(chat, MotionEvent.ACTION_DOWN);
    // Between press and release the shadow clock moves three seconds, which the doctor's side
    // expects as a vlength of 3. The real sleep gives other threads time to run before the
    // release.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    Thread.sleep(300);
    touch(chat, MotionEvent.ACTION_UP);
    StandInServer.waitUntil(() -> messages(chat).size() == 3);
    // The third message must carry msgtype 2, the same value checked for it on the doctor's side.
    assertEquals(2, messages(chat).get(2).msgtype);

    // The same server session now opens the same consultation from the doctor's account.
    NewPrivateMessageChatUI doctor = openChat("13900000002", "doc223456", "张三");
    StandInServer.waitUntil(() -> messages(doctor).size() == 3);
    List<MMessage> seen = messages(doctor);
    assertEquals("舌苔发白，胃口不好", seen.get(0).content);
    assertEquals(1, seen.get(1).msgtype);
    assertEquals(320, seen.get(1).w);
    assertEquals(2, seen.get(2).msgtype);
    assertEquals(3, seen.get(2).vlength);
    ListView list = (ListView) doctor.findViewById(R.id.chat_list);
    // Building the photo row's view starts its image fetch; the wait then expects a local image
    // path on that message.
    list.getAdapter().getView(1, null, list);
    StandInServer.waitUntil(() -> seen.get(1).localimagepath != null);
    // Clicking the voice row's content fetches the clip. Its local file must match the bytes the
    // server stored under the message's content key.
    list.getAdapter().getView(2, null, list).findViewById(R.id.layout_content).performClick();
    StandInServer.waitUntil(() -> seen.get(2).localpath != null);
    assertEquals(new File(seen.get(2).localpath).length(),
        StandInServer.store().files.get(seen.get(2).content).bytes.length);
    send(doctor, "建议清淡饮食，少吃生冷");

    // The patient reopens the chat and must see four messages, with the doctor's reply last.
    NewPrivateMessageChatUI again = openChat("13800000001", "pat123456", "王医生");
    StandInServer.waitUntil(() -> messages(again).size() == 4);
    assertEquals("建议清淡饮食，少吃生冷", messages(again).get(3).content);
    assertEquals("u-doc-2", messages(again).get(3).sender);
    assertEquals("王医生", ((TextView) again.findViewById(R.id.title_textView)).getText().toString());
  }
}
