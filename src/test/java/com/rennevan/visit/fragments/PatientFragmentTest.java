/*
 * Drives a doctor's patient screens under Robolectric with the StandInServer rule shared by the
 * class. The signed-in main screen lists patients under letter headers. The filter screen narrows
 * the list by disease. Search leads to the detail and info screens, and the add screen appends a
 * patient who then shows in both the list and search. Each step builds the next activity from the
 * intent the previous screen recorded, so the order of clicks decides which intent each `next`
 * call returns. Helpers idle the main looper before reading rows so that adapter changes are laid
 * out first.
 */
package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.PatientAddActivity;
import com.rennevan.visit.ui.PatientDetailActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientFilterSelectActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.ui.SearchActivity;
import com.rennevan.visit.ui.VisitMainActivity;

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

/**
 * The 1200dp-tall window leaves room for every row. A ListView only creates child views for rows
 * that fit, so a shorter window could hide entries from ShownTexts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PatientFragmentTest {

  /**
   * One server rule serves the whole class, and each test signs in through it before building any
   * screen.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /** Signs in as the doctor and opens the main screen that the login starts (the 患者 tab). */
  static VisitMainActivity doctorsMainScreen(String phone, String pwd) throws Exception {
    StandInServer.login(phone, pwd);
    // The login leaves the main-screen intent as the application's next started activity, and that
    // exact intent is used to build the screen.
    return Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
  }

  private static List<String> patientList(VisitMainActivity main) {
    // Reads the expandable list inside the pull-to-refresh wrapper, so group headers and patient
    // rows come back together, e.g. W, 王芳, Z, 张三.
    return shown(((PullToRefreshExpandableListView) main.findViewById(R.id.cardholder_listview))
        .getRefreshableView());
  }

  /** The texts of a list once its rows are laid out again. */
  private static List<String> shown(View list) {
    // Letting 100 ms of main-looper time pass runs posted adapter updates and layout; without it
    // the children could still show the previous data.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return ShownTexts.of(list);
  }

  private static Intent next(android.app.Activity activity) {
    // Each call consumes the recorded intent, so a second call returns the next one, or null when
    // nothing more was started.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void doctorListsFiltersFindsAndAddsPatients() throws Exception {
    VisitMainActivity main = doctorsMainScreen("13900000001", "doc123456");
    // Four entries means two letter headers plus two patients; waiting for them keeps the order
    // check from reading a half-filled list.
    StandInServer.waitUntil(() -> patientList(main).size() == 4);
    assertEquals(Arrays.asList("W", "王芳", "Z", "张三"), patientList(main));

    main.findViewById(R.id.filter_textview).performClick();
    Intent filterIntent = next(main);
    // The filter screen gets the diseases of the listed patients as its options.
    assertEquals(Arrays.asList("头痛", "失眠"), filterIntent.getStringArrayListExtra("diseases"));
    PatientFilterSelectActivity filter =
        Robolectric.buildActivity(PatientFilterSelectActivity.class, filterIntent).setup().get();
    ListView diseases = filter.findViewById(R.id.listview2);
    // Picks position 1, 失眠; going back applies it, which leaves only 王芳 under W.
    diseases.performItemClick(null, 1, 1);
    filter.onBackPressed();
    assertEquals(Arrays.asList("W", "王芳"), patientList(main));

    main.findViewById(R.id.search_layout).performClick();
    // This `next(main)` returns the search intent, because the filter intent was already consumed
    // above.
    SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().visible().get();
    ((EditText) search.findViewById(R.id.search_content)).setText("三");
    ListView found = search.findViewById(R.id.suggest_listview);
    // Suggestions fill in asynchronously after the text change, so the test polls until 张三 shows.
    StandInServer.waitUntil(() -> shown(found).contains("张三"));
    assertEquals(1, found.getChildCount());
    found.performItemClick(found.getChildAt(0), 0, 0);
    StandInServer.allowToasts();
    PatientDetailMainActivity detail =
        Robolectric.buildActivity(PatientDetailMainActivity.class, next(search)).setup().get();
    // The patient detail opens on the case-records tab, radio_blgl.
    assertTrue(((RadioButton) detail.findViewById(R.id.radio_blgl)).isChecked());
    // The case records tab (CaseRoutes) answers that 张三 has none yet; its toast must come
    // before the add's, or it takes the add's place.
    StandInServer.waitUntil(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
    detail.findViewById(R.id.person_iv).performClick();
    PatientInfoDetailActivity info =
        Robolectric.buildActivity(PatientInfoDetailActivity.class, next(detail)).setup().get();
    TextView phone = info.findViewById(R.id.contact_tv);
    // The info fields arrive from the server later, so the test waits for the phone field before
    // reading all four.
    StandInServer.waitUntil(() -> phone.getText().length() > 0);
    assertEquals("13800000001", phone.getText().toString());
    assertEquals("张三", ((TextView) info.findViewById(R.id.tv_username)).getText().toString());
    assertEquals("每天坚持锻炼", ((TextView) info.findViewById(R.id.sign_tv)).getText().toString());
    assertEquals("男", ((TextView) info.findViewById(R.id.tv_status)).getText().toString());

    // The add starts from the main screen, which is still alive and records the add intent.
    main.findViewById(R.id.right_tv).performClick();
    PatientAddActivity add = Robolectric.buildActivity(PatientAddActivity.class, next(main)).setup().get();
    ((EditText) add.findViewById(R.id.name_et)).setText("赵六");
    ((EditText) add.findViewById(R.id.phone_et)).setText("13800000009");
    StandInServer.allowToasts();
    add.title_right_tv.performClick();
    // Saving is asynchronous: the add screen finishes only after the answer, and its success toast
    // is then the latest one.
    StandInServer.waitUntil(add::isFinishing);
    assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    // The reloaded list puts 赵六 after 张三 under Z, which makes five entries.
    StandInServer.waitUntil(() -> patientList(main).size() == 5);
    assertEquals(Arrays.asList("W", "王芳", "Z", "张三", "赵六"), patientList(main));

    // 赵六 has no disease yet: the row that showed 张三's 头痛 shows none for him.
    ((EditText) search.findViewById(R.id.search_content)).setText("六");
    // `found` is the suggestion list from the earlier search, reused; its first row view now holds
    // 赵六.
    StandInServer.waitUntil(() -> shown(found).contains("赵六"));
    assertEquals("", Screens.text(found.getChildAt(0), R.id.cardholder_dis_name));
  }

  @Test
  public void doctorWithoutPatientsIsToldThereIsNothingToFilter() throws Exception {
    // This second doctor account has no patients, so there are no diseases to filter by.
    VisitMainActivity main = doctorsMainScreen("13900000002", "doc223456");
    StandInServer.allowToasts();

    main.findViewById(R.id.filter_textview).performClick();

    // The toast replaces the filter screen, so no intent is recorded and `next` returns null.
    assertEquals("没有数据，无法筛选", ShadowToast.getTextOfLatestToast());
    assertEquals(null, next(main));
  }

  @Test
  public void patientProfileShowsThePatientItIsOpenedFor() throws Exception {
    // Only the login is needed, because the profile screen is built directly with the patient and
    // doctor uids that its callers pass.
    StandInServer.login("13900000001", "doc123456");
    PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class,
        new Intent().putExtra("uid", "u-pat-2").putExtra("bdocuid", "u-doc-1")).setup().get();
    TextView name = detail.findViewById(R.id.tv_username);
    // The name loads asynchronously, so an empty field means the answer has not been handled yet.
    StandInServer.waitUntil(() -> name.getText().length() > 0);
    assertEquals("王芳", name.getText().toString());
  }
}
