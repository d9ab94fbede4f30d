package com.rennevan.visit.ui;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.drain;
import static com.rennevan.visit.Screens.lastCell;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.row;
import static com.rennevan.visit.Screens.takePhoto;
import static com.rennevan.visit.Screens.text;
import static com.rennevan.visit.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;


import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The patient's follow-ups by type, the doctor's tip, answering with a photo. */
@RunWith(RobolectricTestRunner.class)
public class MyVisitActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder dir = new CameraFolder();

  @Test
  public void patientClosesTheTipAndAnswersTheFollowUpOnlyWithEveryQuestion() throws Exception {
    // Set before any screen opens, so any storage check made while the screens start sees mounted
    // storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13800000001", "pat123456");
    MyVisitActivity mine = openMyVisits(true);
    // Rows are read only after the first tab's list holds exactly two follow-ups; shownList does
    // the waiting.
    ListView first = shownList(mine, 2);
    assertEquals("针灸治疗后随访", text(row(first, 0), R.id.visit_title));
    assertEquals("已完成", text(row(first, 0), R.id.visit_status));
    assertEquals("已过期", text(row(first, 1), R.id.visit_status));
    ListView second = secondTab(mine);
    assertEquals("中药服用情况随访", text(row(second, 0), R.id.visit_title));
    assertEquals("新随访", text(row(second, 0), R.id.visit_status));
    // Clicking the new follow-up opens the detail screen, which in turn starts the tips screen;
    // both are picked up below in the order they were started.
    second.performItemClick(row(second, 0), 0, 0);

    VisitDetailActivity visit = next(mine, VisitDetailActivity.class);
    VisitTipsActivity tips = next(VisitTipsActivity.class);
    // The tip text arrives from the server, so the test polls for it instead of reading it at
    // once.
    StandInServer.waitUntil(() -> text(tips, R.id.tv_content).equals("请在服完一个疗程的中药后填写，并拍一张药方照片。"));
    tips.findViewById(R.id.confirm_btn).performClick();
    // The view with this id exists only after the questions have loaded, so the test polls for it
    // before clicking.
    StandInServer.waitUntil(() -> visit.findViewById(90211) != null);
    visit.findViewById(90211).performClick();
    ViewGroup pages = visit.findViewById(R.id.visit_pages);
    withText(pages, "没有不适").performClick();
    ((ViewPager) pages).setCurrentItem(2);
    // Idling the main looper lets the page change settle before the answer field on that page is
    // looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) visit.findViewById(R.id.tk_answer_et)).setText("每天两次");
    // First press of the title's right button, made before the photo page: a progress dialog must
    // show and then close, and the screen must still be open afterwards.
    visit.findViewById(R.id.title_right_tv).performClick();
    assertTrue(visit.mProgressDialog.isShowing());
    StandInServer.waitUntil(() -> !visit.mProgressDialog.isShowing());
    assertFalse(visit.isFinishing());

    ((ViewPager) pages).setCurrentItem(3);
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup photos = visit.findViewById(R.id.grid_layout);
    // takePhoto fills the grid's last cell; the wait below expects the grid to grow to two cells.
    takePhoto(visit, lastCell(photos));
    StandInServer.waitUntil(() -> photos.getChildCount() == 2);
    // Called before each action whose toast the test reads afterwards.
    StandInServer.allowToasts();
    visit.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(visit::isFinishing);
    assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    // Back to the Me tab: the first list screen is gone, so that it no longer answers (and
    // re-requests) the lists the second one loads.
    closes(visit);
    mine.onBackPressed();
    closes(mine);

    // With false, no new-follow-up tip is expected this time, so openMyVisits does not wait for
    // it.
    MyVisitActivity again = openMyVisits(false);
    shownList(again, 2);
    ListView reloaded = secondTab(again);
    assertEquals("已完成", text(row(reloaded, 0), R.id.visit_status));
    reloaded.performItemClick(row(reloaded, 0), 0, 0);
    VisitDetailActivity answered = next(again, VisitDetailActivity.class);
    StandInServer.waitUntil(() -> answered.findViewById(90211) != null);
    // The option chosen before submitting comes back checked from the server.
    assertTrue(((RadioButton) answered.findViewById(90211)).isChecked());
    // Half a second of wall time passes so that a late start of another screen would be recorded;
    // none may follow, so an answered follow-up starts no tips screen.
    long settled = System.currentTimeMillis() + 500;
    StandInServer.waitUntil(() -> System.currentTimeMillis() > settled);
    assertEquals(null, shadowOf(answered).getNextStartedActivity());
  }

  /** From the Me tab; where a follow-up is new, the tab first shows its tip. */
  private static MyVisitActivity openMyVisits(boolean newOne) throws Exception {
    // Builds the main screen and switches to the Me tab; the looper is idled so the tab's views
    // exist before they are looked up.
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    if (newOne) {
      // The tip view turns visible only when there is a new follow-up, so the wait also ensures
      // that data has loaded before the list screen opens.
      StandInServer.waitUntil(() -> main.findViewById(R.id.tv_visit_tip).getVisibility() == View.VISIBLE);
    }
    drain(main);
    main.findViewById(R.id.layout_my_item3).performClick();
    // next returns the activity that the main screen started.
    return next(main, MyVisitActivity.class);
  }

  private static ListView secondTab(MyVisitActivity activity) throws Exception {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    return shownList(activity, 1);
  }

  /** The list of the tab shown, once it holds the given number of follow-ups. */
  private static ListView shownList(Activity activity, int count) throws Exception {
    ViewGroup pager = activity.findViewById(R.id.pager);
    // A one-element array lets the lambda hand the found list out, since a lambda can only capture
    // effectively final locals.
    ListView[] shown = new ListView[1];
    StandInServer.waitUntil(() -> {
      // The first pager child whose list holds exactly count rows wins, so the count is what tells
      // the inflated pages apart.
      for (int i = 0; i < pager.getChildCount(); i++) {
        ListView list = pager.getChildAt(i).findViewById(R.id.visit_pull_listview);
        if (list.getAdapter().getCount() == count) {
          shown[0] = list;
          return true;
        }
      }
      return false;
    });
    return shown[0];
  }
}
