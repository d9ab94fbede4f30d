/*
 * Tests the doctor's team screens. A team leader views the members, the team's details and its QR
 * code, accepts one join application and refuses another, then sees the roster and the team list
 * change; a doctor without a team gets only a toast. The helpers sign in and open the Me tab,
 * build each next screen from the parent's queued intent, and read list texts after letting the
 * main looper run. StandInServer.waitUntil is used wherever a screen fills from a server answer.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TeamMemberActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static <T extends Activity> T open(Class<T> type, Activity from) {
    // visible() also attaches the activity's window, so its views are measured and laid out.
    return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().visible().get();
  }

  private static List<String> shown(View list) {
    // Advances the main looper by 100 ms of virtual time, so posted and slightly delayed updates
    // are drawn before the texts are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return ShownTexts.of(list);
  }

  /** Signs in as the doctor and opens 我 once it shows the doctor's record. */
  private static VisitMainActivity me(String phone, String pwd, String name) throws Exception {
    StandInServer.login(phone, pwd);
    // Login starts the main screen itself, so the main screen is built from the intent queued on
    // the application.
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    main.findViewById(R.id.radio_me).performClick();
    // The username view may not exist until the Me page is inflated, which is why it is checked
    // for null before being read.
    StandInServer.waitUntil(() -> main.findViewById(R.id.tv_username) != null
        && text(main, R.id.tv_username).equals(name));
    return main;
  }

  private static TeamMemberActivity team(VisitMainActivity main) {
    main.findViewById(R.id.layout_my_item12).performClick();
    return open(TeamMemberActivity.class, main);
  }

  private static List<String> members(TeamMemberActivity team) {
    return shown(((PullToRefreshExpandableListView) team.findViewById(R.id.cardholder_listview)).getRefreshableView());
  }

  /** Presses the button of the first application row. */
  private static void press(ListView rows, int button) {
    // Rows are checked in child order, so the first row that has the button wins. With no such
    // row, the test fails.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View b = rows.getChildAt(i).findViewById(button);
      if (b != null) {
        b.performClick();
        return;
      }
    }
    throw new AssertionError("no application shown");
  }

  @Test
  public void leaderSeesTheTeamItsCodeAndAcceptsOneApplicationAndRefusesAnother() throws Exception {
    VisitMainActivity main = me("13900000001", "doc123456", "李医生");
    TeamMemberActivity team = team(main);
    StandInServer.waitUntil(() -> members(team).size() == 6);
    // The six texts are two groups, each made of an initial header, a name and a title. The
    // signed-in doctor's title carries the -我 suffix.
    assertEquals(Arrays.asList("L", "李医生", "主任医师-我", "S", "孙医生", "主治医师"), members(team));
    StandInServer.waitUntil(() -> text(team, R.id.tv_zoumadeng).equals("有2位新成员申请加入团队，点击查看详细"));

    team.searchBt.performClick();
    TeamInfoDetailActivity info = open(TeamInfoDetailActivity.class, team);
    StandInServer.waitUntil(() -> text(info, R.id.tv_status).equals("团队号：T1001"));
    assertEquals("头痛专病团队", text(info, R.id.tv_username));
    assertEquals("针灸与中药结合治疗头痛", text(info, R.id.info_desc_tv));
    assertEquals("可以邀请成员加入", text(info, R.id.id_invite_tv));
    info.findViewById(R.id.id_qrcode_layout).performClick();
    QRCodeShowActivity qr = open(QRCodeShowActivity.class, info);
    ImageView code = qr.findViewById(R.id.qrcode_iv);
    StandInServer.waitUntil(() -> code.getDrawable() instanceof BitmapDrawable);
    assertEquals("团队号：T1001", text(qr, R.id.tv_status));

    team.findViewById(R.id.tv_zoumadeng).performClick();
    TeamInviteListActivity invites = open(TeamInviteListActivity.class, team);
    ListView rows = Screens.list(invites.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> shown(rows).contains("申请加入针灸团队"));
    assertEquals(Arrays.asList("u-doc-6", "周医生", "申请加入头痛专病团队", "同意", "拒绝",
        "u-doc-6", "周医生", "申请加入针灸团队", "同意", "拒绝"), shown(rows));
    // Agreeing removes that row, so the next press finds the remaining application and refuses it.
    press(rows, R.id.agree_bt);
    StandInServer.waitUntil(() -> !shown(rows).contains("申请加入头痛专病团队"));
    press(rows, R.id.reject_bt);
    StandInServer.waitUntil(() -> !shown(rows).contains("申请加入针灸团队"));

    TeamMemberActivity reloaded = team(main);
    StandInServer.waitUntil(() -> members(reloaded).size() == 9);
    // The accepted applicant adds a third group of three texts, raising the count from 6 to 9.
    // With no application pending, the banner layout is gone.
    assertEquals(Arrays.asList("L", "李医生", "主任医师-我", "S", "孙医生", "主治医师", "Z", "周医生", "主治医师"),
        members(reloaded));
    assertEquals(View.GONE, reloaded.findViewById(R.id.layout_zoumadeng).getVisibility());

    TeamManageActivity manage = Robolectric.setupActivity(TeamManageActivity.class);
    ListView teams = Screens.list(manage.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> shown(teams).contains("针灸团队"));
    assertEquals(Arrays.asList("头痛专病团队", "负责人：李医生", "针灸团队", "负责人：李医生"), shown(teams));
    // Position 2 opens the second team listed. Its roster holds only the leader, because the
    // refused applicant was not added to it.
    teams.performItemClick(null, 2, 2);
    TeamMemberActivity managed = open(TeamMemberActivity.class, manage);
    StandInServer.waitUntil(() -> !members(managed).isEmpty());
    assertEquals(Arrays.asList("L", "李医生", "主任医师-我"), members(managed));
  }

  @Test
  public void doctorWithoutATeamIsToldSo() throws Exception {
    VisitMainActivity main = me("13900000002", "doc223456", "王医生");
    StandInServer.allowToasts();

    main.findViewById(R.id.layout_my_item12).performClick();

    assertEquals("还未加入到任何团队", ShadowToast.getTextOfLatestToast());
    // The toast replaces navigation: the click starts no screen.
    assertNull(shadowOf(main).getNextStartedActivity());
  }
}
