/*
 * Drives the patient's questionnaire under Robolectric against StandInServer: from the paid order
 * on the 咨询 tab through each question screen, the preview's edits and the send, then an unfinished
 * questionnaire reopened from the records and given up. Each test logs in first, picks up every
 * screen a tap starts with Screens.next, and calls StandInServer.waitUntil wherever a screen fills
 * from a server answer, since those answers arrive after the tap returns. Each toast assertion
 * follows a call to StandInServer.allowToasts. The class rule wraps both tests around one server,
 * while the CameraFolder rule is applied around each test.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Both tests read and write through the same class-wide server rule, so the first test's sent
 * questionnaire stays in its store while the second test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Ques1ActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder dir = new CameraFolder();

  /**
   * The patient opens the paid order with 李医生 from the 咨询 tab, fills its questionnaire step
   * by step, corrects the main complaint from the preview, and sends it; the order then shows as
   * a running consultation, whose row opens the chat.
   */
  @Test
  public void patientFillsTheQuestionnaireEditsItInThePreviewAndSendsIt() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    // The main screen is built from the intent that the login left as the next started activity,
    // so the login above must come first.
    ActivityController<VisitMainActivity> home = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    VisitMainActivity main = home.get();
    CurrentServiceFragment consult = Screens.tab(main, R.id.radio_zx, CurrentServiceFragment.class);
    ListView orders = Screens.list(consult.getView().findViewById(R.id.notifications_pull_listview));
    // The paid order is found by its status text rather than by a fixed row, so the test does not
    // depend on the order in which the server lists orders.
    StandInServer.waitUntil(() -> Screens.column(orders, R.id.tv_status).contains("待审核"));
    int paid = Screens.column(orders, R.id.tv_status).indexOf("待审核");
    assertEquals("李医生", Screens.column(orders, R.id.tv_name).get(paid));
    Screens.click(orders, paid);
    // Pausing the main screen here is what lets the later resume act as a real return to the tab;
    // without it the resume would not trigger the reload the end of the test waits for.
    home.pause();
    Ques1Activity ques1 = Screens.next(main, Ques1Activity.class);
    // The tapped row must hand Ques1Activity the paid order's id, which later ties the sent
    // questionnaire to this order.
    assertEquals("20231022184000905", ques1.getIntent().getStringExtra("oid"));
    ListView diseases = ques1.findViewById(R.id.select_list);
    // The disease list fills asynchronously; the two entries, 头痛 then 失眠, are checked by position.
    StandInServer.waitUntil(() -> diseases.getAdapter().getCount() == 2);
    assertEquals("头痛", text(diseases.getAdapter().getView(0, null, diseases), R.id.tv_name));
    assertEquals("失眠", text(diseases.getAdapter().getView(1, null, diseases), R.id.tv_name));

    StandInServer.allowToasts();
    ques1.findViewById(R.id.btn_next).performClick();
    assertEquals("请选择所患主要疾病", ShadowToast.getTextOfLatestToast());
    // Besides the toast, the refused tap must leave the wzdforms table empty, showing that nothing
    // is stored before a disease is chosen.
    assertTrue(StandInServer.store().table("wzdforms").isEmpty());

    // Chooses 头痛, the first disease.
    diseases.performItemClick(null, 0, 0);
    ques1.findViewById(R.id.btn_next).performClick();
    Ques2Activity ques2 = Screens.next(Ques2Activity.class);
    ((EditText) ques2.findViewById(R.id.content_et)).setText("头痛三天，夜里加重");
    ques2.findViewById(R.id.btn_next).performClick();

    Ques3Activity ques3 = Screens.next(Ques3Activity.class);
    ((EditText) ques3.findViewById(R.id.mb_et)).setText("72");
    ques3.findViewById(R.id.btn_next).performClick();

    Ques4Activity ques4 = Screens.next(Ques4Activity.class);
    // The question views appear only once the questions have loaded, so the test waits for both
    // ids before tapping them.
    StandInServer.waitUntil(() -> ques4.findViewById(9112) != null && ques4.findViewById(812) != null);
    ques4.findViewById(9112).performClick(); // single choice: B.两侧
    ques4.findViewById(812).performClick(); // multiple choice: its first option, A.恶心
    ques4.findViewById(R.id.btn_next).performClick();

    Ques5Activity ques5 = Screens.next(Ques5Activity.class);
    // The first child of each photo grid is the cell that takes a photo; one photo goes to each of
    // Ques5Activity and Ques6Activity.
    Screens.takePhoto(ques5, ((ViewGroup) ques5.findViewById(R.id.grid_layout1)).getChildAt(0));
    ques5.findViewById(R.id.btn_next).performClick();
    Ques6Activity ques6 = Screens.next(Ques6Activity.class);
    Screens.takePhoto(ques6, ((ViewGroup) ques6.findViewById(R.id.grid_layout1)).getChildAt(0));
    ques6.findViewById(R.id.btn_next).performClick();
    Ques7Activity ques7 = Screens.next(Ques7Activity.class);
    // Ques7Activity is passed with nothing entered, so the preview must work without its answer.
    ques7.findViewById(R.id.btn_next).performClick();

    QuesPreviewActivity preview = Screens.next(QuesPreviewActivity.class);
    ViewGroup answers = preview.findViewById(R.id.ll_que4);
    GridLayout tongue = preview.findViewById(R.id.grid_layout1);
    GridLayout face = preview.findViewById(R.id.grid_layout2);
    // Waits until every part of the preview has loaded: two answers, one photo in each grid and
    // the 72 entered on Ques3Activity.
    StandInServer.waitUntil(() -> answers.getChildCount() == 2 && tongue.getChildCount() == 1
        && face.getChildCount() == 1 && text(preview, R.id.tv_content_que3).equals("72"));
    assertEquals("头痛三天，夜里加重", text(preview, R.id.tv_content_que2));
    assertEquals("头痛部位", text(answers.getChildAt(0), R.id.tv_title_ques4));
    assertEquals("B.两侧", text(answers.getChildAt(0), R.id.tv_content_ques4));
    assertEquals("伴随症状", text(answers.getChildAt(1), R.id.tv_title_ques4));
    assertEquals("A.恶心", text(answers.getChildAt(1), R.id.tv_content_ques4));

    // Editing the complaint opens Ques2PreviewActivity pre-filled with the current text; its next
    // button must write the change back to the preview and finish.
    preview.findViewById(R.id.tv_modify_que2).performClick();
    Ques2PreviewActivity edit = Screens.next(Ques2PreviewActivity.class);
    EditText complaint = edit.findViewById(R.id.content_et);
    StandInServer.waitUntil(() -> complaint.getText().toString().equals("头痛三天，夜里加重"));
    complaint.setText("头痛五天，夜里加重");
    edit.findViewById(R.id.btn_next).performClick();
    StandInServer.waitUntil(() -> text(preview, R.id.tv_content_que2).equals("头痛五天，夜里加重"));
    assertTrue(edit.isFinishing());
    // Only the first answer is edited; the check that follows confirms the second answer keeps
    // A.恶心.
    answers.getChildAt(0).findViewById(R.id.tv_modify_que4).performClick();
    Ques4PreviewActivity editAnswers = Screens.next(Ques4PreviewActivity.class);
    StandInServer.waitUntil(() -> editAnswers.findViewById(9113) != null);
    editAnswers.findViewById(9113).performClick(); // C.后枕 instead of B.两侧
    editAnswers.findViewById(R.id.btn_next).performClick();
    StandInServer.waitUntil(() -> editAnswers.isFinishing() && answers.getChildCount() == 2
        && text(answers.getChildAt(0), R.id.tv_content_ques4).equals("C.后枕"));
    assertEquals("A.恶心", text(answers.getChildAt(1), R.id.tv_content_ques4));

    preview.findViewById(R.id.btn_next).performClick();
    Ques8Activity ques8 = Screens.next(Ques8Activity.class);
    // The last step shows the signed-in patient's phone, 13800000001.
    assertEquals("13800000001", text(ques8, R.id.tv_phone));
    StandInServer.allowToasts();
    ques8.findViewById(R.id.btn_next).performClick();
    StandInServer.waitUntil(ques8::isFinishing);
    assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    // A successful send finishes the earlier screens of the chain as well, not only Ques8Activity.
    assertTrue(ques1.isFinishing() && ques4.isFinishing() && preview.isFinishing());

    // Back on the 咨询 tab, which reloads as it shows again.
    home.resume();
    // The same row index now reads 咨询中, so sending changed this order's status and kept its place
    // in the list.
    StandInServer.waitUntil(() -> Screens.column(orders, R.id.tv_status).get(paid).equals("咨询中"));
    Screens.click(orders, paid);
    // Once the order is in consultation, its row starts the chat instead of the questionnaire and
    // passes the order as the serializable profile extra.
    Intent chat = shadowOf(main).getNextStartedActivity();
    assertEquals(NewPrivateMessageChatUI.class.getName(), chat.getComponent().getClassName());
    assertEquals("20231022184000905",
        ((CurrentServiceListInternalResponseBean) chat.getSerializableExtra("profile")).oid);
  }

  /** 王芳 leaves a questionnaire unfinished, reopens it from her records and gives it up. */
  @Test
  public void anUnfinishedQuestionnaireReopensFromTheRecordsAndGivingItUpDeletesIt() throws Exception {
    StandInServer.login("13800000002", "pat223456");
    // Opens Ques1Activity directly with the order and doctor ids, bypassing the 咨询 tab.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ques1Activity.class)
        .putExtra("oid", "202612171000002001").putExtra("docuid", "u-doc-1");
    Ques1Activity ques1 = Robolectric.buildActivity(Ques1Activity.class, intent).setup().get();
    ListView diseases = ques1.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> diseases.getAdapter().getCount() == 2);
    // Chooses 失眠, the second disease, so that the reopened form can be checked for this choice.
    diseases.performItemClick(null, 1, 0);
    ques1.findViewById(R.id.btn_next).performClick();
    Ques2Activity ques2 = Screens.next(Ques2Activity.class);
    // Going back from the second step asks what to do with the unfinished form through a list
    // dialog.
    ques2.onBackPressed();
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0); // 稍后继续填写
    assertTrue(ques1.isFinishing() && ques2.isFinishing());

    WenzhenRecordActivity records = Screens.openFromMeTab(R.id.layout_my_item_wdwz, WenzhenRecordActivity.class);
    ListView list = Screens.list(records);
    StandInServer.waitUntil(() -> Screens.rows(list) == 1);
    // The unfinished record is read at adapter position 1, the position the list is then tapped
    // at.
    assertEquals("问诊单未完成", text(list.getAdapter().getView(1, null, list), R.id.tv_status));
    list.performItemClick(null, 1, 0);
    Ques1Activity reopened = Screens.next(Ques1Activity.class);
    ListView again = reopened.findViewById(R.id.select_list);
    // The reopened form must restore the saved choice: the second disease shows its check mark.
    StandInServer.waitUntil(() -> again.getAdapter().getCount() == 2
        && again.getAdapter().getView(1, null, again).findViewById(R.id.iv_ok).getVisibility() == View.VISIBLE);

    // Giving up the form must delete the record, which the records list shows by dropping to no
    // rows.
    reopened.onBackPressed();
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0); // 放弃当前内容
    StandInServer.waitUntil(() -> reopened.isFinishing() && Screens.rows(list) == 0);
  }

  /**
   * Reads the text of a view found by id on an activity; the cast throws if the view is not a
   * TextView.
   */
  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Same as the activity overload but searches under a given view, such as a row built by an
   * adapter.
   */
  private static String text(android.view.View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }
}
