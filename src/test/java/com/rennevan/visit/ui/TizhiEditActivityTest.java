/*
 * Tests the constitution questionnaire end to end. The patient waits for the home tab's counters
 * and history, opens the editor, and answers the six pager questions through each page's radio
 * group. A submit is refused while one question is still open; after the last answer it goes
 * through. The test then follows the new record through the record list, its score breakdown and
 * the type description. The page helper finds a question page by the counter at the end of its
 * title, which ties each answer to its question whatever the child order.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TizhiEditActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * From the home tab the patient (base info complete) takes the test; the answers score highest
   * on 阳虚质, which leads the records, and its scores and description follow.
   */
  @Test
  public void patientTakesTheTestAndReadsTheScoredResult() throws Exception {
    VisitMainActivity main = Screens.tab(Screens.signIn("13800000001", "pat123456"), R.id.radio_tt_main);
    TextView tests = main.findViewById(R.id.tznumber);
    // The home tab's counters come from the server, so the test waits for the first one before
    // reading the second.
    StandInServer.waitUntil(() -> tests.getText().toString().equals("1"));
    assertEquals("2", ((TextView) main.findViewById(R.id.dnumber)).getText().toString());
    StandInServer.waitUntil(() -> {
      List<String> home = ShownTexts.of(main.findViewById(R.id.cardholder_listview));
      return home.contains("2025年12月") && home.contains("2025年11月");
    });

    main.findViewById(R.id.ptz_ll).performClick();
    // The click opens the editor asynchronously, so peek is polled without consuming the intent
    // that the next line pops.
    StandInServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
    TizhiEditActivity edit = Robolectric.buildActivity(TizhiEditActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    ViewPager pager = edit.findViewById(R.id.visit_pages);
    StandInServer.waitUntil(() -> pager.getChildCount() > 0);
    // The first answer goes A, B and back to A, which is what is kept.
    RadioGroup first = page(pager, "1/6").findViewById(R.id.visit_radio);
    first.getChildAt(0).performClick();
    first.getChildAt(1).performClick();
    // 平和 A A, 气虚 B B, 阳虚 E D
    int[] choices = {0, 0, 1, 1, 4};
    for (int i = 0; i < choices.length; i++) {
      ((RadioGroup) page(pager, (i + 1) + "/6").findViewById(R.id.visit_radio)).getChildAt(choices[i]).performClick();
      edit.findViewById(R.id.btn_next).performClick();
      // Idling after each next runs the posted page change before the following page is looked up.
      shadowOf(Looper.getMainLooper()).idle();
    }
    StandInServer.allowToasts();
    edit.title_right_tv.performClick();
    assertEquals("请完成所有题目", ShadowToast.getTextOfLatestToast());
    // The refused submit stores nothing: the results table still holds only its single earlier
    // row.
    assertEquals(1, StandInServer.store().table("tizhiresults").size());

    ((RadioGroup) page(pager, "6/6").findViewById(R.id.visit_radio)).getChildAt(3).performClick();
    edit.title_right_tv.performClick();
    StandInServer.waitUntil(edit::isFinishing);

    Screens.tab(main, R.id.radio_business_card).findViewById(R.id.layout_my_item_wdtt).performClick();
    TizhiRecordActivity records = Screens.next(main, TizhiRecordActivity.class);
    ListView list = Screens.list(records.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> ShownTexts.ofRows(list).contains("「阳虚质」"));
    List<String> shown = ShownTexts.ofRows(list);
    // The new 阳虚质 record must be listed above the earlier 气虚质 one.
    assertTrue(shown.toString(), shown.indexOf("「阳虚质」") < shown.indexOf("「气虚质」"));

    // Position 1 opens the record just saved, as the detail title then shows.
    list.performItemClick(null, 1, 0);
    TizhiDetailActivity detail = Screens.next(records, TizhiDetailActivity.class);
    assertEquals("「阳虚质」", ((TextView) detail.findViewById(R.id.tv_tizhi_title)).getText().toString());
    ListView scores = Screens.list(detail.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> ShownTexts.ofRows(scores).contains("阳虚质"));
    assertEquals("[平和质, 否, 得分：0, 气虚质, 否, 得分：25, 阳虚质, 是, 得分：88]", ShownTexts.ofRows(scores).toString());

    scores.performItemClick(null, 3, 0);
    TizhiIntroActivity intro = Screens.next(detail, TizhiIntroActivity.class);
    TextView traits = intro.findViewById(R.id.tv_cjbx);
    StandInServer.waitUntil(() -> traits.getText().length() > 0);
    assertEquals("平素畏冷，手足不温，喜热饮食，精神不振", traits.getText().toString());
    assertEquals("[3]", ((TextView) intro.findViewById(R.id.tv_tizhi_type)).getText().toString());
  }

  /** The page of the pager whose title ends with "(n/total)". */
  private static View page(ViewPager pager, String of) {
    // Only pages currently attached to the pager are searched. A page outside the pager's kept
    // range is not found, and the lookup fails.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      if (((TextView) page.findViewById(R.id.tv_title)).getText().toString().endsWith("(" + of + ")")) {
        return page;
      }
    }
    throw new AssertionError("no page " + of);
  }
}
