/*
 * Drives the patient-facing doctor discovery screens against StandInServer and checks what the
 * screens show. The class rule starts the server once, so all three tests in this class share it.
 * Each test signs in with Screens.signIn and picks a tab of VisitMainActivity. Lists are filled by
 * asynchronous server calls, so each test waits with StandInServer.waitUntil until the expected
 * row count or text appears before asserting. Clicks are followed with Screens.next, which returns
 * the activity that the previous screen started, so each screen is reached only through the one
 * before it.
 */
package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.bean.TopicAdBean;
import com.rennevan.visit.ui.AnnouncementDetailActivity;
import com.rennevan.visit.ui.DocSearchActivity;
import com.rennevan.visit.ui.DocSearchResultActivity;
import com.rennevan.visit.ui.DoctorDetailActivity;
import com.rennevan.visit.ui.FamousDocAllActivity;
import com.rennevan.visit.ui.NewDocInfoActivity;
import com.rennevan.visit.ui.PayTestActivity1;
import com.rennevan.visit.ui.RegistrationTimeSelectListActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.widget.LabelsView;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindDocFragmentTest {

  /**
   * Started once for the whole class, not once per test, so data one test changes on the server
   * stays in place for the tests after it.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * Reads a view's current text. A missing id gives a NullPointerException, and an id that is not
   * a TextView gives a ClassCastException, so either one fails the test at this point.
   */
  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void patientFindsDoctorsAndOpensTheirPages() throws Exception {
    // A patient account; the doctor-only controls checked in the last test are not expected for
    // this user.
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");

    FindDocFragment find = Screens.tab(main, R.id.radio_patient, FindDocFragment.class);
    ListView doctors = Screens.list(find.getView().findViewById(R.id.doctor_pull_listview));
    // Rows arrive after the list request returns; asserting before all four names are present
    // would compare against a partly filled list.
    StandInServer.waitUntil(() -> Screens.column(doctors, R.id.tv_name).size() == 4);
    assertEquals(Arrays.asList("李医生", "王医生", "孙医生", "周医生"), Screens.column(doctors, R.id.tv_name));
    // Row 1 is the doctor opened by the click below. The list writes the label with a full-width
    // colon, while the detail screen at the end of this block uses a half-width one, so the two
    // assertions differ by that character.
    assertEquals("擅长领域：胃痛,咳嗽", Screens.column(doctors, R.id.tv_job).get(1));
    Screens.click(doctors, 1);
    DoctorDetailActivity detail = Screens.next(main, DoctorDetailActivity.class);
    // The detail screen loads its fields separately, so the wait is on the name, and the other
    // fields are read only after it.
    StandInServer.waitUntil(() -> text(detail, R.id.personal_page_name).equals("王医生"));
    assertEquals("省中医院", text(detail, R.id.personal_page_company));
    assertEquals("擅长领域:胃痛,咳嗽", text(detail, R.id.personal_page_position));

    FamousDocFragment famous = Screens.tab(main, R.id.radio_main, FamousDocFragment.class);
    ListView recommended = Screens.list(famous.getView().findViewById(R.id.doctor_pull_listview));
    // Two tv_name rows, although the adapter also holds a banner row at position 1, so rows
    // without that view are not counted here.
    StandInServer.waitUntil(() -> Screens.column(recommended, R.id.tv_name).size() == 2);
    assertEquals(Arrays.asList("针药并用，治头痛失眠", "调理脾胃，辨证施治"),
        Screens.column(recommended, R.id.tv_slogan));
    // The banner row is inflated directly with a null convertView to reach its ViewPager and
    // title, without scrolling the list.
    View banner = recommended.getAdapter().getView(1, null, recommended);
    assertEquals("冬季养生讲座", ((TextView) banner.findViewById(R.id.tv_lunbo)).getText().toString());
    ViewPager pager = (ViewPager) banner.findViewById(R.id.viewPager);
    // Scans every page of the pager and clicks the one whose tag title matches. Each child must
    // carry a TopicAdBean tag, or the cast fails.
    for (int i = 0; i < pager.getChildCount(); i++) {
      if (((TopicAdBean) pager.getChildAt(i).getTag()).title.equals("名医义诊周")) {
        pager.getChildAt(i).performClick();
      }
    }
    // The page click starts an activity whose url extra the test fetches over HTTP, so the
    // assertion checks the served article body rather than a WebView.
    Intent page = shadowOf(main).getNextStartedActivity();
    String html = new String(new java.net.URL(page.getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
    assertTrue(html, html.contains("王医生义诊期间图文咨询免费。"));

    famous.getView().findViewById(R.id.doc_all_bt).performClick();
    FamousDocAllActivity all = Screens.next(main, FamousDocAllActivity.class);
    ListView allList = Screens.list(all.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(allList, R.id.tv_name).size() == 2);
    // The position text here uses full-width parentheses, while the info screen for the same
    // hospital shows half-width ones.
    assertEquals("市中医院（三甲） 主任医师", Screens.column(allList, R.id.tv_position).get(0));

    // Row 0 of the recommended list opens NewDocInfoActivity, not the DoctorDetailActivity reached
    // from the find tab.
    Screens.click(recommended, 0);
    NewDocInfoActivity info = Screens.next(main, NewDocInfoActivity.class);
    // The service summary is filled last, so once it is non-empty the other fields on this screen
    // can be read.
    StandInServer.waitUntil(() -> text(info, R.id.service_summary_tv).length() > 0);
    assertEquals("李医生", text(info, R.id.doc_name_tv));
    assertEquals("市中医院(三甲)", text(info, R.id.doc_summary_tv));
    assertEquals("图文咨询 30.0元/次", text(info, R.id.service_summary_tv));
    assertEquals("4问诊  2就诊", text(info, R.id.service_summary1_tv));
    assertEquals("已开通", text(info, R.id.tv_twzx));
    info.findViewById(R.id.layout_ysgg).performClick();
    AnnouncementDetailActivity notice = Screens.next(info, AnnouncementDetailActivity.class);
    assertEquals("本周六上午停诊，图文咨询照常回复。", text(notice, R.id.tv_name));
    info.findViewById(R.id.btn_layout).performClick();
    Intent buy = shadowOf(info).getNextStartedActivity();
    assertEquals(PayTestActivity1.class.getName(), buy.getComponent().getClassName());
    // getIntExtra returns the default 0 when the extra is absent, so 501 shows that the service id
    // was passed on.
    assertEquals(501, buy.getIntExtra("sid", 0));

    info.findViewById(R.id.title_right_tv).performClick();
    // This screen starts only after a server reply, so the test polls with peek, which leaves the
    // intent in place for Screens.next to take.
    StandInServer.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
    RegistrationTimeSelectListActivity times = Screens.next(info, RegistrationTimeSelectListActivity.class);
    ListView slots = times.findViewById(R.id.select_list);
    // Three slot rows; index 0 carries the hospital and department, and index 2 carries the
    // address checked below.
    StandInServer.waitUntil(() -> Screens.column(slots, R.id.tv_hosname).size() == 3);
    assertEquals("市中医院-针灸科", Screens.column(slots, R.id.tv_hosname).get(0));
    assertEquals("门诊楼三层", Screens.column(slots, R.id.tv_address).get(2));
  }

  @Test
  public void patientSearchesByHotKeywordAndByTypedText() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    FamousDocFragment famous = Screens.tab(main, R.id.radio_main, FamousDocFragment.class);
    famous.getView().findViewById(R.id.searchBt).performClick();
    DocSearchActivity search = Screens.next(main, DocSearchActivity.class);
    LabelsView hot = (LabelsView) search.findViewById(R.id.hotwords_lv);
    // Hot words are added to the LabelsView after a server call, so the first label can only be
    // read once children exist.
    StandInServer.waitUntil(() -> hot.getChildCount() > 0);
    assertEquals("头痛", ((TextView) hot.getChildAt(0)).getText().toString());

    EditText box = (EditText) search.findViewById(R.id.search_content);
    // With the box still empty, the search action must start no activity.
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertNull(shadowOf(search).getNextStartedActivity());

    // Clicking a hot word searches by that disease without typing anything, and the two matching
    // doctors come back.
    hot.getChildAt(0).performClick();
    DocSearchResultActivity byDisease = Screens.next(search, DocSearchResultActivity.class);
    ListView found = Screens.list(byDisease.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(found, R.id.tv_name).size() == 2);
    assertEquals(Arrays.asList("李医生", "孙医生"), Screens.column(found, R.id.tv_name));
    assertEquals("市中医院（三甲） 主治医师", Screens.column(found, R.id.tv_position).get(1));

    box.setText("省中医");
    ListView suggestions = (ListView) search.findViewById(R.id.suggest_listview1);
    // Typing shows the suggestion list; the wait needs both visibility and the single matching
    // suggestion, because the list may show before its rows update.
    StandInServer.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE
        && Screens.column(suggestions, R.id.tv_name).equals(Arrays.asList("省中医院")));
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    DocSearchResultActivity byText = Screens.next(search, DocSearchResultActivity.class);
    ListView found2 = Screens.list(byText.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(found2, R.id.tv_name).size() == 1);
    assertEquals("王医生", Screens.column(found2, R.id.tv_name).get(0));

    // Lets the toast below be recorded, so ShadowToast can report it.
    StandInServer.allowToasts();
    box.setText("骨折");
    box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    DocSearchResultActivity none = Screens.next(search, DocSearchResultActivity.class);
    // An empty result still opens the result screen, shows a toast, and leaves the list with zero
    // doctor rows.
    StandInServer.waitUntil(() -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, Screens.column(Screens.list(none.findViewById(R.id.doctor_pull_listview)), R.id.tv_name).size());
  }

  @Test
  public void doctorSharesPatientsWithTheTeamAndAColleagueSeesIt() throws Exception {
    // A doctor account, for which the share checkbox on the info screen becomes visible once
    // loaded.
    VisitMainActivity main = Screens.signIn("13900000001", "doc123456");
    FamousDocFragment famous = Screens.tab(main, R.id.radio_main, FamousDocFragment.class);
    ListView recommended = Screens.list(famous.getView().findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(recommended, R.id.tv_name).size() == 2);
    Screens.click(recommended, 0);
    NewDocInfoActivity own = Screens.next(main, NewDocInfoActivity.class);
    CheckBox share = (CheckBox) own.findViewById(R.id.cb_grgx);
    StandInServer.waitUntil(() -> share.getVisibility() == View.VISIBLE);
    // Sharing starts off, so the click below turns it on.
    assertTrue(!share.isChecked());
    ((LabelsView) own.findViewById(R.id.scly_tv)).getChildAt(0).performClick();
    // The first label under the field list starts a screen keyed by that label's disease key.
    assertEquals("dis-tt", shadowOf(own).getNextStartedActivity().getStringExtra("diskey"));

    StandInServer.allowToasts();
    share.performClick();
    StandInServer.waitUntil(() -> "共享病人成功".equals(ShadowToast.getTextOfLatestToast()));

    // A second doctor signs in on the same server, so the share turned on above must be visible on
    // this doctor's view of the same page.
    main = Screens.signIn("13900000002", "doc223456");
    famous = Screens.tab(main, R.id.radio_main, FamousDocFragment.class);
    ListView list = Screens.list(famous.getView().findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_name).size() == 2);
    Screens.click(list, 0);
    NewDocInfoActivity colleague = Screens.next(main, NewDocInfoActivity.class);
    TextView shown = (TextView) colleague.findViewById(R.id.tv_grgx);
    StandInServer.waitUntil(() -> shown.getVisibility() == View.VISIBLE);
    // The colleague sees a read-only text view in place of the checkbox.
    assertEquals("已开启", shown.getText().toString());
  }
}
