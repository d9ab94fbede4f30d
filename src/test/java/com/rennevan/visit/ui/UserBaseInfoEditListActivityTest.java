/*
 * Drives the basic-info list screen end to end against StandInServer. It logs in, reaches the list
 * through the main screen's card tab, and sets marriage in the single-choice editor, including the
 * refusal of an empty choice. It then sets diet in the multi-choice editor and reopens the list to
 * see that both choices were stored. Finally it edits and reopens the health-info screen.
 * Everything runs in one method, so each step relies on the server state left by the steps before
 * it.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserBaseInfoEditListActivityTest {

  /**
   * As a class rule, StandInServer wraps the whole class once rather than each test.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void choicesAndHealthInfoAreSavedAndShownAgain() throws Exception {
    // Logging in must come before the main activity is set up, so that it opens for this user.
    StandInServer.login("13800000002", "pat223456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_business_card).performClick();
    // Runs the tab switch queued on the main looper, so the card tab's items exist before the next
    // click.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.layout_my_item_jbxx).performClick();
    // Builds the list from the intent the main activity recorded as started, so it gets the same
    // extras the real launch would.
    UserBaseInfoEditListActivity list = Robolectric
        .buildActivity(UserBaseInfoEditListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    // The rows arrive from the server asynchronously, so the check waits for all three rather than
    // asserting at once.
    StandInServer.waitUntil(() -> rows(list).size() == 3);
    // The birth date is already stored, while both choice fields start unset.
    assertEquals("[婚姻状况 未填写, 饮食偏好 未填写, 出生日期 1993-1-1]", rows(list).toString());

    // Single choice; pressing 确定 before choosing is refused on the screen.
    UserBaseInfoSingleEditActivity single = Robolectric.buildActivity(UserBaseInfoSingleEditActivity.class,
        tap(list, 1)).setup().get();
    ViewGroup marriage = (ViewGroup) single.findViewById(R.id.visit_radio);
    // The options come from the server, so the test waits until all three radio buttons are added.
    StandInServer.waitUntil(() -> marriage.getChildCount() == 3);
    // Called before each click whose toast is asserted.
    StandInServer.allowToasts();
    single.title_right_tv.performClick();
    assertEquals("选择不能为空", ShadowToast.getTextOfLatestToast());
    // The refused save leaves the editor open.
    assertFalse(single.isFinishing());
    // Picks the second option, which the list then summarises as 已婚.
    marriage.getChildAt(1).performClick();
    single.title_right_tv.performClick();
    // The original list activity picks up the change after the editor closes; it is not reopened.
    StandInServer.waitUntil(() -> rows(list).get(0).equals("婚姻状况 已婚"));

    // Multi choice.
    UserBaseInfoMultiEditActivity multi = Robolectric.buildActivity(UserBaseInfoMultiEditActivity.class,
        tap(list, 2)).setup().get();
    ViewGroup diet = (ViewGroup) multi.findViewById(R.id.ll_visit_check);
    // The four diet options are added asynchronously, like the marriage ones.
    StandInServer.waitUntil(() -> diet.getChildCount() == 4);
    ((CompoundButton) diet.getChildAt(0)).setChecked(true);
    ((CompoundButton) diet.getChildAt(2)).setChecked(true);
    // With the first and third boxes checked, the summary joins their labels in option order with
    // 、, giving 偏咸、辛辣.
    multi.title_right_tv.performClick();
    StandInServer.waitUntil(() -> rows(list).get(1).equals("饮食偏好 偏咸、辛辣"));

    // A fresh list with no extras reloads from the server, showing that both choices were stored
    // there and not only updated on screen.
    UserBaseInfoEditListActivity reloaded = Robolectric.setupActivity(UserBaseInfoEditListActivity.class);
    StandInServer.waitUntil(() -> rows(reloaded).size() == 3);
    assertEquals("[婚姻状况 已婚, 饮食偏好 偏咸、辛辣, 出生日期 1993-1-1]", rows(reloaded).toString());

    // Health info: the saved habits are ticked, allergy and history filled in; change and save.
    HealthInfoEditActivity health = Robolectric.setupActivity(HealthInfoEditActivity.class);
    // The allergy field reaching its stored value 花粉 marks the health data as loaded.
    StandInServer.waitUntil(() -> "花粉".equals(text(health, R.id.content_gms_et)));
    assertEquals("[熬夜]", ticked(health).toString());
    ListView habits = (ListView) health.findViewById(R.id.listview2);
    // Each item click flips one habit's tick; after the save the reload expects only 吸烟 ticked.
    habits.performItemClick(null, 0, 0);
    habits.performItemClick(null, 2, 0);
    ((EditText) health.findViewById(R.id.content_gms_et)).setText("青霉素");
    ((EditText) health.findViewById(R.id.content_jwbs_et)).setText("高血压");
    StandInServer.allowToasts();
    health.title_right_tv.performClick();
    // The editor finishes only after the server accepts the save.
    StandInServer.waitUntil(health::isFinishing);
    assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

    // A new editor shows the saved allergy, history and habits.
    HealthInfoEditActivity again = Robolectric.setupActivity(HealthInfoEditActivity.class);
    StandInServer.waitUntil(() -> "青霉素".equals(text(again, R.id.content_gms_et)));
    assertEquals("高血压", text(again, R.id.content_jwbs_et));
    assertEquals("[吸烟]", ticked(again).toString());
  }

  /** Taps a row of the list (0 is the pull-to-refresh header) and returns the editor it starts. */
  private static android.content.Intent tap(UserBaseInfoEditListActivity list, int position) {
    ((ListView) list.findViewById(R.id.doctor_pull_listview).findViewById(android.R.id.list))
        .performItemClick(null, position, 0);
    // Returns the intent without building the activity; the caller sets it up.
    return shadowOf(list).getNextStartedActivity();
  }

  /** "name summary" of each row the list shows. */
  private static List<String> rows(UserBaseInfoEditListActivity activity) {
    // The pull-to-refresh view wraps an ordinary ListView that carries the android list id.
    ListView list = (ListView) activity.findViewById(R.id.doctor_pull_listview).findViewById(android.R.id.list);
    List<String> rows = new ArrayList<>();
    // Adapter positions include headers and footers, so the loop covers only the data rows between
    // them.
    for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
      // Passing a null convertView inflates a fresh row from adapter data, independent of what is
      // laid out on screen.
      View row = list.getAdapter().getView(i, null, list);
      rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
          + ((TextView) row.findViewById(R.id.tv_summery)).getText());
    }
    return rows;
  }

  /** The habits shown with a tick. */
  private static List<String> ticked(HealthInfoEditActivity activity) {
    ListView list = (ListView) activity.findViewById(R.id.listview2);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      // A habit counts as ticked when its iv_ok image is visible.
      if (row.findViewById(R.id.iv_ok).getVisibility() == View.VISIBLE) {
        names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
      }
    }
    return names;
  }

  private static String text(HealthInfoEditActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
