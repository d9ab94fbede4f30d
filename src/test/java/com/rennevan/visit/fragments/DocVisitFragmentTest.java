/*
 * Runs one follow-up from both sides in a single test. The doctor builds a follow-up from a
 * template, all patients and a date range, and sends it. A patient then signs in, answers every
 * page and submits. The doctor signs in again to read the counts, one patient's answers and the
 * per-choice statistics, and sends a reminder that the store's SMS outbox records. openVisitTab,
 * visible, pullList, rows and row find the list of whichever tab fragment is shown, pullDown feeds
 * raw touch events to a pull-to-refresh view, and pickDate with find sets a date in a dialog's
 * DatePicker.
 */
package com.rennevan.visit.fragments;

import static com.rennevan.visit.Screens.drain;
import static com.rennevan.visit.Screens.lastCell;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.takePhoto;
import static com.rennevan.visit.Screens.text;
import static com.rennevan.visit.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.DocVisitAddActivity;
import com.rennevan.visit.ui.DocVisitDetailActivity;
import com.rennevan.visit.ui.DocVisitTimeSettingActivity;
import com.rennevan.visit.ui.PatientSelectActivity;
import com.rennevan.visit.ui.VisitAnswerDetailActivity;
import com.rennevan.visit.ui.VisitAnswerStatActivity;
import com.rennevan.visit.ui.VisitDetailActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.VisitMemberListActivity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The doctor sends a follow-up, a patient answers it, the doctor reads it. */
@RunWith(RobolectricTestRunner.class)
public class DocVisitFragmentTest {

  /**
   * One server serves the whole class, so the fmsends and outbox sizes are read before each change
   * rather than assumed.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder dir = new CameraFolder();

  @Test
  public void doctorSendsAFollowUpAndReadsTheAnswerCountsAndRemindsTheOtherPatient() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13900000001", "doc123456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    // 2 + 3 is the header and footer plus three follow-ups; row 1 is the first of them.
    View tab = openVisitTab(main, 2 + 3);
    assertEquals("中药服用情况随访", text(row(tab, 1), R.id.visit_title));
    assertEquals("已完成 0/1", text(row(tab, 1), R.id.tv_cur_num));
    assertEquals("针灸治疗后随访", text(row(tab, 2), R.id.visit_title));
    assertEquals("已完成 1/2", text(row(tab, 2), R.id.tv_cur_num));

    tab.findViewById(R.id.right_tv).performClick();
    DocVisitAddActivity add = next(main, DocVisitAddActivity.class);
    // Reopens ToastFactory so that the 请选择病人 toast for the empty submit is shown and can be read.
    StandInServer.allowToasts();
    add.findViewById(R.id.submit_bt).performClick();
    assertEquals("请选择病人", ShadowToast.getTextOfLatestToast());
    // Counted before sending, so the check after the send is +1 whatever the table already held.
    int sends = StandInServer.store().table("fmsends").size();

    add.findViewById(R.id.tv_1).performClick();
    // The template dialog fills from the server; the wait ends once the latest shown dialog has
    // its list.
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    assertEquals(2, templates.getAdapter().getCount());
    // Adapter position 0 is the first of the two templates, 术后随访.
    templates.performItemClick(templates.getAdapter().getView(0, null, templates), 0, 0);
    assertEquals("术后随访", text(add, R.id.tv_1));

    add.findViewById(R.id.tv_2).performClick();
    PatientSelectActivity patients = next(add, PatientSelectActivity.class);
    PullToRefreshBase<?> pull = patients.findViewById(R.id.cardholder_listview);
    // Drags the patient list down before anything is selected.
    pullDown(pull);
    TextView selectAll = patients.findViewById(R.id.select_all_tv);
    // Clicks once per poll and stops as soon as the label reads 全部取消, so no later click can toggle
    // it back; clicks made before the patients load are simply retried.
    StandInServer.waitUntil(() -> {
      selectAll.performClick();
      return selectAll.getText().toString().equals("全部取消");
    });
    patients.findViewById(R.id.title_right_tv).performClick();
    assertEquals("共有2位用户参与", text(add, R.id.tv_2));

    add.findViewById(R.id.tv_3).performClick();
    DocVisitTimeSettingActivity time = next(add, DocVisitTimeSettingActivity.class);
    // DatePicker months count from 0, so month 0 is January, as the label asserted below shows.
    pickDate(time, R.id.tv_1, 2027, 0, 4);
    pickDate(time, R.id.tv_2, 2027, 0, 18);
    time.findViewById(R.id.title_right_tv).performClick();
    assertEquals("开始:2027-1-4 结束:2027-1-18", text(add, R.id.tv_3));
    StandInServer.allowToasts();
    add.findViewById(R.id.submit_bt).performClick();
    // Submitting closes the add screen once the server has accepted the follow-up; the toast is
    // read only after that.
    StandInServer.waitUntil(add::isFinishing);
    assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    // With one more follow-up the count is the header and footer plus four, and the new one sits
    // on top at 0/2.
    StandInServer.waitUntil(() -> rows(tab) == 2 + 4);
    assertEquals("已完成 0/2", text(row(tab, 1), R.id.tv_cur_num));
    assertEquals(sends + 1, StandInServer.store().table("fmsends").size());

    // Answers as one of the two patients, leaving the other for the reminder.
    answerAsPatient();

    StandInServer.login("13900000001", "doc123456");
    VisitMainActivity again = Robolectric.setupActivity(VisitMainActivity.class);
    View list = openVisitTab(again, 2 + 4);
    assertEquals("已完成 1/2", text(row(list, 1), R.id.tv_cur_num));
    // Position 1 opens the new follow-up, which now counts one answer of two.
    pullList(list).performItemClick(row(list, 1), 1, 0);
    DocVisitDetailActivity detail = next(again, DocVisitDetailActivity.class);
    StandInServer.waitUntil(() -> text(detail, R.id.tv_1).equals("共有2位用户参与随访"));
    assertEquals("已有1位用户完成随访", text(detail, R.id.tv_2));
    assertEquals("还有1位用户未做随访", text(detail, R.id.tv_3));

    detail.findViewById(R.id.tv_2).performClick();
    VisitMemberListActivity finished = next(detail, VisitMemberListActivity.class);
    GridView grid = finished.findViewById(R.id.gridview);
    StandInServer.waitUntil(() -> grid.getAdapter().getCount() == 1);
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    VisitAnswerDetailActivity answers = next(finished, VisitAnswerDetailActivity.class);
    ViewGroup questions = answers.findViewById(R.id.ll_que4);
    // Four questions: two choice answers, one text answer and one photo grid, the last holding the
    // patient's one photo.
    StandInServer.waitUntil(() -> questions.getChildCount() == 4);
    assertEquals("头痛变化", text(questions.getChildAt(0), R.id.tv_title_ques4));
    assertEquals("稍有减轻", text(questions.getChildAt(0), R.id.tv_content_ques4));
    assertEquals("失眠\n食欲差", text(questions.getChildAt(1), R.id.tv_content_ques4));
    assertEquals("头痛好多了", text(questions.getChildAt(2), R.id.tv_content_ques4));
    assertEquals(1, ((ViewGroup) questions.getChildAt(3).findViewById(R.id.grid_layout)).getChildCount());

    finished.findViewById(R.id.searchBt).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    // After the dialog's btnCancel, the finished list starts the statistics screen.
    VisitAnswerStatActivity stats = next(finished, VisitAnswerStatActivity.class);
    ViewGroup counts = stats.findViewById(R.id.ll_que4);
    StandInServer.waitUntil(() -> counts.getChildCount() == 2);
    // A choice line gets its " - 1人选择" suffix only when the single answer picked it: B in the
    // first question, A and C in the second.
    assertEquals("A:明显减轻\nB:稍有减轻 - 1人选择\nC:没有变化", text(counts.getChildAt(0), R.id.tv_content_ques4));
    assertEquals("A:失眠 - 1人选择\nB:乏力\nC:食欲差 - 1人选择", text(counts.getChildAt(1), R.id.tv_content_ques4));

    detail.findViewById(R.id.tv_3).performClick();
    VisitMemberListActivity undone = next(detail, VisitMemberListActivity.class);
    GridView undoneGrid = undone.findViewById(R.id.gridview);
    StandInServer.waitUntil(() -> undoneGrid.getAdapter().getCount() == 1);
    assertEquals("王芳", text(undoneGrid.getAdapter().getView(0, null, undoneGrid), R.id.gif_desc));
    // The outbox size before the reminder, so the new SMS is the row at that index.
    int sms = StandInServer.store().table("outbox").size();
    undone.findViewById(R.id.tip_btn).performClick();
    ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    StandInServer.allowToasts();
    // Adapter position 1 is the second reminder choice; it sends an SMS and shows the 发送成功 toast.
    choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
    StandInServer.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    List<JsonObject> outbox = StandInServer.store().table("outbox");
    assertEquals(sms + 1, outbox.size());
    // The reminder goes to 13800000002, the patient who did not answer; 13800000001 did.
    assertEquals("13800000002", outbox.get(sms).get("mobile").getAsString());
    assertTrue(outbox.get(sms).get("text").getAsString().contains("针灸治疗后随访"));
  }

  /** 张三 opens the new follow-up from his 随访 tab, answers every question with a photo and sends it. */
  private void answerAsPatient() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_visit).performClick();
    // Idling lets the tab switch run before the visible fragment is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    View page = visible(main).getView();
    // The list view is looked up through the page on each poll, since it may not exist yet; the
    // patient sees three follow-ups, with the new one at position 0.
    StandInServer.waitUntil(() -> page.findViewById(R.id.visit_pull_listview) != null
        && ((ListView) page.findViewById(R.id.visit_pull_listview)).getAdapter().getCount() == 3);
    ListView visits = page.findViewById(R.id.visit_pull_listview);
    assertEquals("有效期至2027-01-18", text(visits.getAdapter().getView(0, null, visits), R.id.tv_outtime));
    drain(main);
    visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
    VisitDetailActivity visit = next(main, VisitDetailActivity.class);
    StandInServer.waitUntil(() -> visit.findViewById(90112) != null);
    visit.findViewById(90112).performClick();
    ViewGroup pages = visit.findViewById(R.id.visit_pages);
    // Each setCurrentItem below is followed by an idle, so the chosen page's views exist before
    // they are looked up.
    withText(pages, "失眠").performClick();
    withText(pages, "食欲差").performClick();
    ((ViewPager) pages).setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) visit.findViewById(R.id.tk_answer_et)).setText("头痛好多了");
    ((ViewPager) pages).setCurrentItem(3);
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup photos = visit.findViewById(R.id.grid_layout);
    takePhoto(visit, lastCell(photos));
    // The wait ends when the photo grid holds two children after the photo is taken.
    StandInServer.waitUntil(() -> photos.getChildCount() == 2);
    StandInServer.allowToasts();
    visit.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(visit::isFinishing);
    assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
  }

  /** Taps the 随访 tab and waits for the doctor's follow-ups. */
  private static View openVisitTab(VisitMainActivity main, int rows) throws Exception {
    main.findViewById(R.id.radio_visit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    View tab = visible(main).getView();
    // rows includes the header and footer, so callers pass 2 plus the number of follow-ups
    // expected.
    StandInServer.waitUntil(() -> rows(tab) == rows);
    drain(main);
    return tab;
  }

  private static Fragment visible(VisitMainActivity main) {
    // Returns the first visible fragment, skipping null entries in the manager's list; if none is
    // visible, an AssertionError is thrown.
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (fragment != null && fragment.isVisible()) {
        return fragment;
      }
    }
    throw new AssertionError("no tab shown");
  }

  private static ListView pullList(View tab) {
    // The tab's pull-to-refresh view wraps the ListView that holds the rows and their adapter.
    return (ListView) ((PullToRefreshBase<?>) tab.findViewById(R.id.doctor_pull_listview)).getRefreshableView();
  }

  /** Rows of the doctor's follow-up list, counting the pull-to-refresh header and footer. */
  private static int rows(View tab) {
    return pullList(tab).getAdapter().getCount();
  }

  private static View row(View tab, int position) {
    return Screens.row(pullList(tab), position);
  }

  /** Drags the list down by a finger and lets go. */
  private static void pullDown(View view) {
    // Every event carries the same time t. The finger goes down at y 50, moves in 30-pixel steps
    // from 60 to 630 (20 moves) and lifts at 650, all at x 100.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
    for (int y = 60; y <= 650; y += 30) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
  }

  private static void pickDate(Activity activity, int field, int year, int month, int day) {
    activity.findViewById(field).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog does not hand out its picker, so it is searched for in the dialog's window.
    DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
    picker.updateDate(year, month, day);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs what the positive button's click posted before the next field is set.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View root, Class<T> type) {
    // Searches depth-first, each parent before its children, and returns the first match in that
    // order, or null when there is none.
    if (type.isInstance(root)) {
      return (T) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
