/*
 * Drives the headache diary screens through a signed-in session against StandInServer. One test
 * has a patient fill in a new day (two times, a single choice ending in typed text, and a multiple
 * choice with a sub-choice), finish it and reopen it read-only. Another has a patient with an
 * unfinished day blocked from starting a new one until it is given up. A third has a doctor open a
 * patient's day and save, then reread, a summary. pickTime detects a saved answer by counting rows
 * in the server's toutonganswers table.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JitoutongListActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * A new day from the home tab: times, a single choice with typed text, a multiple choice with a
   * sub-choice; confirmed, it heads the home tab's list and reopens read-only with its answers.
   */
  @Test
  public void patientRecordsAHeadacheDayAndReopensIt() throws Exception {
    // This account's home counter starts at 2 days; finishing the new day should make it 3.
    VisitMainActivity main = homeTab("13800000001", "pat123456");
    TextView days = main.findViewById(R.id.dnumber);
    StandInServer.waitUntil(() -> days.getText().toString().equals("2"));

    main.findViewById(R.id.jtt_ll).performClick();
    StandInServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
    JitoutongListActivity diary = Screens.next(main, JitoutongListActivity.class);
    // Screens.list unwraps the pull-to-refresh view into the ListView whose rows are tapped by
    // position.
    ListView questions = Screens.list(diary.findViewById(R.id.doctor_pull_listview));
    // Waiting for the last question's label means every row exists before rows are tapped by
    // index.
    StandInServer.waitUntil(() -> ShownTexts.ofRows(questions).contains("伴随症状"));
    // Row 1 is the start time; 9:15 appears as 09:15 on the home list.
    pickTime(questions, 1, 9, 15);

    // Row 3 is the pain-level question, shown as 疼痛程度 when the day is reopened.
    questions.performItemClick(null, 3, 0);
    ToutongSingleEditActivity single = Screens.next(diary, ToutongSingleEditActivity.class);
    ViewGroup levels = single.findViewById(R.id.visit_radio);
    // Four levels load from the server; the fourth opens the free-text screen.
    StandInServer.waitUntil(() -> levels.getChildCount() == 4);
    levels.getChildAt(3).performClick();
    ToutongOtherEditActivity other = Screens.next(single, ToutongOtherEditActivity.class);
    EditText text = other.findViewById(R.id.topic_add_et);
    // Text of spaces only is refused with a toast, and the text screen stays open.
    text.setText("  ");
    StandInServer.allowToasts();
    other.title_right_tv.performClick();
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    assertFalse(other.isFinishing());
    text.setText("左侧跳痛");
    other.title_right_tv.performClick();
    // Confirming the single choice after the text screen returns saves the typed text as the
    // answer.
    single.title_right_tv.performClick();
    StandInServer.waitUntil(single::isFinishing);

    // 头晕 with a sub-choice, then unchecked again: neither is saved.
    ToutongMultiEditActivity undone = nauseaAndDizziness(diary, questions);
    ((ViewGroup) undone.findViewById(R.id.ll_visit_check)).getChildAt(2).performClick();
    undone.title_right_tv.performClick();
    // The trailing space is part of how the row formats the answer.
    StandInServer.waitUntil(() -> ShownTexts.ofRows(questions).contains("恶心 "));

    ToutongMultiEditActivity multi = nauseaAndDizziness(diary, questions);
    multi.title_right_tv.performClick();
    StandInServer.waitUntil(multi::isFinishing);
    // Row 2 is the end time; 09:15 to 11:00 is 1 hour 45 minutes, the duration checked on the home
    // list.
    pickTime(questions, 2, 11, 0);

    StandInServer.waitUntil(() -> ShownTexts.ofRows(questions).contains("恶心 头晕:眩晕、 "));
    diary.title_right_tv.performClick();
    // The confirm dialog's list appears after the request; item 1 finishes the day.
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
    assertTrue(diary.isFinishing());
    StandInServer.waitUntil(() -> days.getText().toString().equals("3"));
    ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.cardholder_listview))
        .getRefreshableView();
    StandInServer.waitUntil(() -> ShownTexts.ofRows(list).contains("09:15 - 11:00"));
    List<String> home = ShownTexts.ofRows(list);
    // Row 1 is today's day number, row 3 the time range, and row 4 the duration worked out from
    // the two times.
    assertEquals(home.toString(), String.valueOf(DateUtil.getCurrentDay()), home.get(1));
    assertEquals("09:15 - 11:00", home.get(3));
    assertEquals("持续1小时45分钟", home.get(4));

    // A child's packed position is turned into a flat position and offset by the header count,
    // because ListView click positions include headers.
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))
        + list.getHeaderViewsCount(), 0);
    JitoutongListActivity reopened = Screens.next(main, JitoutongListActivity.class);
    // The default of true makes the check fail if the read-only flag is missing.
    assertFalse(reopened.getIntent().getBooleanExtra("canedit", true));
    ListView answers = Screens.list(reopened.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> ShownTexts.ofRows(answers).contains("左侧跳痛 "));
    String today = DateUtil.getDate(System.currentTimeMillis());
    // DateUtil.getDate formats today, which the two time answers carry in front of the clock time.
    assertEquals("[开始时间, " + today + " 09:15, 结束时间, " + today + " 11:00, 疼痛程度, 左侧跳痛 , 伴随症状, 恶心 头晕:眩晕、 ]",
        ShownTexts.ofRows(answers).toString());
  }

  /** An unfinished day stops a new one until it is given up, which deletes it from the list. */
  @Test
  public void anUnfinishedDayIsGivenUpAndLeavesTheList() throws Exception {
    VisitMainActivity main = homeTab("13800000002", "pat223456");
    ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.cardholder_listview))
        .getRefreshableView();
    // This account has an unfinished day, showing only its start as 07:30 -, and a finished day
    // from 19:00 to 21:00.
    StandInServer.waitUntil(() -> ShownTexts.ofRows(list).contains("07:30 - "));
    assertTrue(ShownTexts.ofRows(list).contains("19:00 - 21:00"));

    StandInServer.allowToasts();
    main.findViewById(R.id.jtt_ll).performClick();
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("还有未完成笔记，请填写完成", ShadowToast.getTextOfLatestToast());
    // The toast replaces the diary screen, so no activity is started.
    assertNull(shadowOf(main).getNextStartedActivity());

    // Group 0, child 0 is the unfinished day.
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))
        + list.getHeaderViewsCount(), 0);
    JitoutongListActivity diary = Screens.next(main, JitoutongListActivity.class);
    diary.title_right_tv.performClick();
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    // Item 1 of the dialog is the give-up choice, checked by text before it is tapped.
    assertEquals("决定放弃", choices.getAdapter().getItem(1).toString());
    choices.performItemClick(null, 1, 1);
    StandInServer.waitUntil(diary::isFinishing);
    StandInServer.waitUntil(() -> !ShownTexts.ofRows(list).contains("07:30 - "));
    // Giving up removes only the unfinished day; the finished one stays.
    assertTrue(ShownTexts.ofRows(list).contains("19:00 - 21:00"));
  }

  /**
   * The doctor reads the patient's days on the patient page (PatientDetailMainActivity started as
   * PatientFragment starts it) and saves a summary of one, shown again when it is reopened.
   */
  @Test
  public void doctorSummarisesAPatientsDay() throws Exception {
    Screens.signIn("13900000001", "doc123456");
    // Extras as PatientFragment passes them: the patient's uid and the doctor's bdocuid.
    PatientDetailMainActivity patient = Robolectric.buildActivity(PatientDetailMainActivity.class,
        new Intent().putExtra("uid", "u-pat-1").putExtra("bdocuid", "u-doc-1")).setup().get();
    patient.findViewById(R.id.radio_rjzl).performClick();
    // Idling runs the tab switch so the diary list exists before it is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ExpandableListView list = ((PullToRefreshExpandableListView) patient.findViewById(R.id.cardholder_listview))
        .getRefreshableView();
    // The month header appears once the patient's days have loaded.
    StandInServer.waitUntil(() -> ShownTexts.ofRows(list).contains("2025年11月"));
    assertTrue(ShownTexts.ofRows(list).contains("14:00 - 15:20"));

    int first = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
    list.performItemClick(null, first + list.getHeaderViewsCount(), 0);
    JitoutongListActivity day = Screens.next(patient, JitoutongListActivity.class);
    ListView answers = Screens.list(day.findViewById(R.id.doctor_pull_listview));
    // The regex accepts any start date, so the check does not depend on which day the server
    // holds.
    StandInServer.waitForRequests();
    assertTrue(ShownTexts.ofRows(answers).toString(), ShownTexts.ofRows(answers).toString()
        .matches("\\[开始时间, \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}, 结束时间, .*"));
    // For the doctor the title button opens the summary editor rather than the finish dialog.
    day.title_right_tv.performClick();
    ZhengliEditActivity summary = Screens.next(day, ZhengliEditActivity.class);
    EditText content = summary.findViewById(R.id.content);
    content.setText("午后受凉诱发");
    summary.title_right_tv.performClick();
    StandInServer.waitUntil(summary::isFinishing);

    day.title_right_tv.performClick();
    ZhengliEditActivity again = Screens.next(day, ZhengliEditActivity.class);
    EditText shown = again.findViewById(R.id.content);
    // The reopened editor loads the saved summary from the server, so the wait is on non-empty
    // text.
    StandInServer.waitUntil(() -> shown.getText().length() > 0);
    assertEquals("午后受凉诱发", shown.getText().toString());
  }

  /** Opens 伴随症状, checks 恶心 and 头晕, and picks 头晕's first sub-choice. */
  private static ToutongMultiEditActivity nauseaAndDizziness(JitoutongListActivity diary, ListView questions)
      throws InterruptedException {
    // Row 4 is the symptom question; child 0 is 恶心, and child 2 is 头晕, which opens the sub-choice
    // screen.
    questions.performItemClick(null, 4, 0);
    ToutongMultiEditActivity multi = Screens.next(diary, ToutongMultiEditActivity.class);
    ViewGroup symptoms = multi.findViewById(R.id.ll_visit_check);
    StandInServer.waitUntil(() -> symptoms.getChildCount() == 4);
    symptoms.getChildAt(0).performClick();
    symptoms.getChildAt(2).performClick();
    MutiContentEditActivity dizzy = Screens.next(multi, MutiContentEditActivity.class);
    ((ViewGroup) dizzy.findViewById(R.id.ll_visit_check)).getChildAt(0).performClick();
    // Returns before confirming the symptom screen, so the caller decides whether to change it
    // first.
    dizzy.title_right_tv.performClick();
    return multi;
  }

  private static VisitMainActivity homeTab(String phone, String pwd) throws InterruptedException {
    // Signs in, then switches the main screen to its home tab.
    return Screens.tab(Screens.signIn(phone, pwd), R.id.radio_tt_main);
  }

  /** Taps the time question at the row and sets the time; waits until the server has it. */
  private static void pickTime(ListView questions, int row, int hour, int minute) throws InterruptedException {
    // The table size before the pick lets the wait end only when the picked time has reached the
    // server.
    int saved = StandInServer.store().table("toutonganswers").size();
    questions.performItemClick(null, row, 0);
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandInServer.waitUntil(() -> StandInServer.store().table("toutonganswers").size() > saved);
  }
}
