/*
 * Checks the main screen for the two user types. Patients and doctors get different fragments
 * under the same tab ids. A constitution result opens the consultation tab, and the message badge
 * counts the current user's unread messages. Scanned text is routed to the team-invite, group or
 * plain-text screen. logIn writes the user into the local cache before an activity is built. shown
 * flushes pending fragment work and fails if more than one fragment is visible.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.bean.ScanResultGroupchatDetail;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.fragments.FamousDocFragment;
import com.rennevan.visit.fragments.FindDocFragment;
import com.rennevan.visit.fragments.PatientFragment;
import com.rennevan.visit.fragments.TTMainFragment;
import com.rennevan.visit.fragments.TTMeDocFragment;
import com.rennevan.visit.http.responseBean.ScanResultInfoTeamAddBean;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitMainActivityTest {

  /**
   * The server rule wraps the whole class.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /** Saves the user as LoginActivity does once the server has answered. */
  static void logIn(String type, String uid, String name) {
    Context context = RuntimeEnvironment.getApplication();
    // Clearing the UserInfo table first leaves the new user as the only cached one.
    DataCacheManager.getInstance(context).clearTableDataCache(UserInfo.class);
    UserInfo user = new UserInfo();
    user.setType(type);
    user.setUid(uid);
    // Uid and uuid get the same value.
    user.setUuid(uid);
    user.setName(name);
    DataCacheManager.getInstance(context).saveUserInfo(user);
  }

  private static VisitMainActivity open(String type) {
    // The type "doc" gets a doctor's id and name; any other type gets the patient's.
    logIn(type, "doc".equals(type) ? "u-doc-1" : "u-pat-1", "doc".equals(type) ? "李医生" : "张三");
    return Robolectric.setupActivity(VisitMainActivity.class);
  }

  private static Class<?> shown(VisitMainActivity activity) {
    // Idles the main looper so pending fragment transactions commit before visibility is read.
    shadowOf(Looper.getMainLooper()).idle();
    Class<?> shown = null;
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Entries in the fragment list are checked for null before use.
      if (fragment != null && fragment.isVisible()) {
        // Fails as soon as a second visible fragment is found.
        assertEquals("one fragment shown", null, shown);
        shown = fragment.getClass();
      }
    }
    return shown;
  }

  private static Class<?> tap(VisitMainActivity activity, int tab) {
    activity.findViewById(tab).performClick();
    return shown(activity);
  }

  private static String label(Activity activity, int tab) {
    return ((RadioButton) activity.findViewById(tab)).getText().toString();
  }

  @Test
  public void patientSeesThePatientTabs() {
    VisitMainActivity activity = open("pat");

    // A patient starts on FamousDocFragment, and radio_patient reads 找医生.
    assertEquals(FamousDocFragment.class, shown(activity));
    assertEquals("找医生", label(activity, R.id.radio_patient));
    assertEquals(TTMainFragment.class, tap(activity, R.id.radio_tt_main));
    assertEquals(FindDocFragment.class, tap(activity, R.id.radio_patient));
    assertEquals(FamousDocFragment.class, tap(activity, R.id.radio_main));
  }

  @Test
  public void doctorSeesTheDoctorTabs() {
    VisitMainActivity activity = open("doc");

    // A doctor starts with radio_patient checked on PatientFragment. Here radio_tt_main reads 团队
    // and opens FindDocFragment, which a patient reaches through radio_patient instead.
    assertTrue(((RadioButton) activity.findViewById(R.id.radio_patient)).isChecked());
    assertEquals(PatientFragment.class, shown(activity));
    assertEquals("团队", label(activity, R.id.radio_tt_main));
    assertEquals(FindDocFragment.class, tap(activity, R.id.radio_tt_main));
    assertEquals(TTMeDocFragment.class, tap(activity, R.id.radio_business_card));
  }

  @Test
  public void constitutionResultLeadsToTheConsultationTab() {
    logIn("pat", "u-pat-1", "张三");
    TizhiDetailActivity tizhi = Robolectric.buildActivity(TizhiDetailActivity.class,
        new Intent().putExtra("result", "气虚质").putExtra("tid", 1)).setup().get();
    tizhi.findViewById(R.id.tv_tizhi_summary).performClick();

    Intent next = shadowOf(tizhi).getNextStartedActivity();
    // Building the main screen from the intent the summary click started checks radio_zx and shows
    // CurrentServiceFragment.
    VisitMainActivity activity = Robolectric.buildActivity(VisitMainActivity.class, next).setup().get();
    assertTrue(((RadioButton) activity.findViewById(R.id.radio_zx)).isChecked());
    assertEquals(CurrentServiceFragment.class, shown(activity));
  }

  @Test
  public void unreadMessagesOfTheUserShowOnTheMessageTab() {
    logIn("pat", "u-pat-1", "张三");
    Context context = RuntimeEnvironment.getApplication();
    // Emptying the message table leaves only the four messages below.
    DataCacheManager.getInstance(context).clearTableDataCache(MqttMessageRecModel.class);
    // Messages 1 and 2 are unread for this user, 3 is read and 4 belongs to another uid, so the
    // badge expects 2.
    for (String[] m : new String[][] {{"1", "u-pat-1", "0"}, {"2", "u-pat-1", "0"}, {"3", "u-pat-1", "1"},
        {"4", "u-pat-2", "0"}}) {
      MqttMessageRecModel message = new MqttMessageRecModel();
      message.msgid = m[0];
      message.currentUid = m[1];
      message.isRead = Integer.parseInt(m[2]);
      DataCacheManager.getInstance(context).save(MqttMessageRecModel.class, message);
    }
    VisitMainActivity activity = Robolectric.setupActivity(VisitMainActivity.class);
    TextView badge = (TextView) activity.findViewById(R.id.main_message_count_warn);
    assertEquals("2", badge.getText().toString());
    assertEquals(View.VISIBLE, badge.getVisibility());

    MqttMessageRecModel incoming = new MqttMessageRecModel();
    // Posting an incoming message on EventBus raises the badge from 2 to 3.
    EventBus.getDefault().post(incoming);
    assertEquals("3", badge.getText().toString());
    // Subtracting 3 from 3 leaves 0, and the badge is hidden with GONE.
    activity.updateUnreadCount(-3);
    assertEquals(View.GONE, badge.getVisibility());
  }

  /** Taps the scan entry of the doctor's card tab and answers it as the scanner does. */
  private static Intent scan(String text) {
    // Scanning needs the doctor's card tab, whose scan entry starts MipcaActivityCapture for a
    // result; receiveResult then feeds the text back as the scanner would.
    VisitMainActivity activity = open("doc");
    tap(activity, R.id.radio_business_card);
    activity.findViewById(R.id.layout_my_item_sys).performClick();
    Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
    shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void scannedTeamInviteOpensTheInviteWithTheScannerAsApplicant() {
    // An object with s 2 is a team invite.
    Intent next = scan("{\"s\":2,\"teamkey\":\"t-9\",\"teamname\":\"头痛团队\",\"idocuid\":\"u-doc-2\","
        + "\"idocname\":\"王医生\",\"ldocuid\":\"u-doc-2\"}");

    assertEquals(ScanResultTeamInviteActivity.class.getName(), next.getComponent().getClassName());
    ScanResultInfoTeamAddBean team = (ScanResultInfoTeamAddBean) next.getSerializableExtra("result");
    assertEquals("t-9", team.teamkey);
    assertEquals("王医生", team.idocname);
    // The applicant fields come from the logged-in doctor opened by scan, not from the scanned
    // text.
    assertEquals("u-doc-1", team.adocuid);
    assertEquals("李医生", team.adocname);
  }

  @Test
  public void scannedGroupOpensTheGroupWithItsMembers() {
    // An object with s 4 is a group; its uids become the "list" string-array extra.
    Intent next = scan("{\"s\":4,\"sid\":\"g-5\",\"name\":\"读书会\",\"inviteflag\":0,"
        + "\"uids\":[\"u-doc-2\",\"u-pat-1\"]}");

    assertEquals(ScanResultGroupChatAddActivity.class.getName(), next.getComponent().getClassName());
    ScanResultGroupchatDetail group = (ScanResultGroupchatDetail) next.getSerializableExtra("result");
    assertEquals("g-5", group.sid);
    assertEquals("读书会", group.name);
    assertEquals(Arrays.asList("u-doc-2", "u-pat-1"), next.getStringArrayListExtra("list"));
  }

  @Test
  public void scannedPlainTextOrOtherJsonIsShownAsText() {
    // A URL, an object without s, and a JSON array all fall back to ScanResultActivity carrying
    // the raw text.
    for (String text : new String[] {"http://example.org/x", "{\"a\":1}", "[1]"}) {
      Intent next = scan(text);
      assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
      assertEquals(text, next.getStringExtra("result"));
    }
  }
}
