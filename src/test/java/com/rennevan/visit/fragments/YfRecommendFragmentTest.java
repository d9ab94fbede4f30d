/*
 * Runs a patient through the ranking on the radio_yf tab with the StandInServer rule shared by the
 * class. The ranking loads four entries. A kind label on one row opens a filtered list, and an
 * entry there opens a detail screen. The search screen offers suggestions, runs a search from a
 * picked suggestion and reports a search with no match. Each screen is built from the intent its
 * parent started, and each list read waits until the asynchronous load has filled the list.
 */
package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.YfDetailActivity;
import com.rennevan.visit.ui.YfFilterActivity;
import com.rennevan.visit.ui.YfSearchActivity;
import com.rennevan.visit.widget.LabelsView;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YfRecommendFragmentTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void patientBrowsesTheRankingFiltersByKindAndSearches() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    YfRecommendFragment yf = Screens.tab(main, R.id.radio_yf, YfRecommendFragment.class);
    ListView ranking = Screens.list(yf.getView().findViewById(R.id.pull_listview));
    // Four names means the whole ranking has loaded; the order checked next is the server's
    // ranking order.
    StandInServer.waitUntil(() -> Screens.column(ranking, R.id.tv_name).size() == 4);
    assertEquals(Arrays.asList("酸枣仁汤", "川芎茶调散", "香砂六君子汤", "天麻钩藤饮"),
        Screens.column(ranking, R.id.tv_name));

    // The labels come from a fresh adapter view for position 1, 川芎茶调散, not from a laid-out row,
    // and they fill in as they load, hence the wait for three.
    LabelsView kinds = (LabelsView) ranking.getAdapter().getView(1, null, ranking).findViewById(R.id.gx_tv);
    StandInServer.waitUntil(() -> kinds.getChildCount() == 3);
    assertEquals("祛风止痛", ((TextView) kinds.getChildAt(0)).getText().toString());
    kinds.getChildAt(0).performClick();
    // The label click is recorded on the host activity, so the filter intent is taken from main
    // rather than from the fragment.
    YfFilterActivity filter = Screens.next(main, YfFilterActivity.class);
    ListView kind = Screens.list(filter.findViewById(R.id.pull_listview));
    StandInServer.waitUntil(() -> Screens.column(kind, R.id.tv_name).size() == 2);
    assertEquals(Arrays.asList("川芎茶调散", "天麻钩藤饮"), Screens.column(kind, R.id.tv_name));
    Screens.click(kind, 1);
    YfDetailActivity detail = Screens.next(filter, YfDetailActivity.class);
    ViewGroup content = (ViewGroup) detail.findViewById(R.id.layout_content);
    // The herb line is read as the second-to-last child of layout_content, so adding or moving
    // sections at the end changes which view this reads.
    View herbs = content.getChildAt(content.getChildCount() - 2);
    assertEquals("天麻 钩藤 石决明 栀子 黄芩 杜仲 牛膝", ((TextView) herbs).getText().toString());

    yf.getView().findViewById(R.id.search_layout).performClick();
    YfSearchActivity search = Screens.next(main, YfSearchActivity.class);
    EditText box = (EditText) search.findViewById(R.id.search_content);
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertNull(ShadowToast.getTextOfLatestToast());

    box.setText("川芎");
    // Suggestions appear in suggest_listview1, a list separate from the search results in
    // suggest_listview.
    ListView suggestions = (ListView) search.findViewById(R.id.suggest_listview1);
    StandInServer.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
    // Suggestions mix kinds: the entry 川芎茶调散 and the herb 川芎, which tv_des marks as 药材.
    assertEquals(Arrays.asList("川芎茶调散", "川芎"), Screens.column(suggestions, R.id.tv_name));
    assertEquals("药材", Screens.column(suggestions, R.id.tv_des).get(1));
    // Picking the herb suggestion searches by that herb, and two entries that contain it are
    // listed.
    Screens.click(suggestions, 1);
    ListView results = (ListView) search.findViewById(R.id.suggest_listview);
    StandInServer.waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
    assertEquals(Arrays.asList("川芎茶调散", "酸枣仁汤"), Screens.column(results, R.id.tv_name));

    StandInServer.allowToasts();
    box.setText("人参");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("未查询到结果", ShadowToast.getTextOfLatestToast());
    // A search with no match shows a toast and leaves the previous results in place.
    assertTrue(Screens.column(results, R.id.tv_name).contains("酸枣仁汤"));
  }
}
