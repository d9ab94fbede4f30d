package com.rennevan.visit.ui;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.Screens;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.im.MMessage;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

  private static final String ORDER = "20231022184000905";

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /**
   * 张三 sends the questionnaire of his paid order with 李医生; the consultation's chat then holds
   * the questionnaire card and the plan card. 李医生 opens both, writes the plan from the plan card
   * and submits it; 张三 reads it from the same card.
   */
  @Test
  public void theDoctorWritesTheConsultationsPlanFromItsChatCardAndThePatientReadsIt() throws Exception {
    sendQuestionnaire();

    NewPrivateMessageChatUI doctor = openConsultation("13900000001", "doc123456");
    ListView chat = doctor.findViewById(R.id.chat_list);
    StandInServer.waitUntil(() -> cards(chat).size() == 2);
    assertEquals(Arrays.asList(4, 5), Arrays.asList(cards(chat).get(0).msgtype, cards(chat).get(1).msgtype));
    card(chat, 0).performClick();
    QuesTotalDetailActivity questionnaire = next(doctor, QuesTotalDetailActivity.class);
    StandInServer.waitUntil(() -> text(questionnaire, R.id.tv_content_que2).equals("头痛三天"));

    PlanActivity plan = openPlan(chat);
    StandInServer.waitUntil(() -> text(plan, R.id.patient_info_tv).equals("张三 u-pat-1 男"));
    plan.findViewById(R.id.yf_content_ll).performClick();
    YfEditActivity prescription = next(plan, YfEditActivity.class);
    ((EditText) prescription.findViewById(R.id.content_et)).setText("白芍");
    ListView found = prescription.findViewById(R.id.search_listview);
    StandInServer.waitUntil(() -> found.getAdapter().getCount() == 1);
    found.performItemClick(null, 0, 0);
    ((EditText) prescription.findViewById(R.id.gram_et)).setText("9");
    prescription.findViewById(R.id.submit_bt).performClick();
    prescription.findViewById(R.id.title_right_tv).performClick();
    closes(prescription);
    plan.findViewById(R.id.js_tv).performClick();
    pick(2);
    ((EditText) plan.findViewById(R.id.bcsm_et)).setText("服药期间忌熬夜");
    plan.findViewById(R.id.submit_bt).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    StandInServer.waitUntil(plan::isFinishing);

    NewPrivateMessageChatUI patient = openConsultation("13800000001", "pat123456");
    ListView patientChat = patient.findViewById(R.id.chat_list);
    StandInServer.waitUntil(() -> cards(patientChat).size() == 2);
    PlanActivity received = openPlan(patientChat);
    TextView doses = received.findViewById(R.id.js_tv);
    StandInServer.waitUntil(() -> text(doses).equals("14剂"));
    assertEquals("服药期间忌熬夜", text(received, R.id.bcsm_et));
    assertEquals(Arrays.asList("白芍 9g"), ShownTexts.of(received.findViewById(R.id.yf_desc_tv)));
    assertFalse(received.findViewById(R.id.bcsm_et).isEnabled());
  }

  /**
   * 李医生 opens 王芳's booking that has no plan yet, writes its plan from the case's plan line by
   * copying an earlier plan, and the case then reads as planned.
   */
  @Test
  public void theCasesPlanLineOpensItsPlanWhichOnceSubmittedMakesTheCasePlanned() throws Exception {
    StandInServer.login("13900000001", "doc123456");
    PatientDetailActivity profile = Screens.open(PatientDetailActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
            .putExtra("uid", "u-pat-2").putExtra("bdocuid", "u-doc-1"));
    profile.findViewById(R.id.case_layout).performClick();
    PatientCaseListActivity cases = next(profile, PatientCaseListActivity.class);
    ListView list = Screens.list(cases.findViewById(R.id.pull_listview));
    StandInServer.waitUntil(() -> Screens.rows(list) == 2);
    list.performItemClick(null, 1, 0);
    CaseDetailActivity detail = next(cases, CaseDetailActivity.class);
    StandInServer.waitUntil(() -> text(detail, R.id.tlfa_tv).equals("方案未出，点击编写方案。"));

    detail.findViewById(R.id.tlfa_tv).performClick();
    PlanActivity plan = next(detail, PlanActivity.class);
    StandInServer.waitUntil(() -> text(plan, R.id.patient_info_tv).equals("王芳 u-pat-2 女"));
    StandInServer.waitUntil(() -> plan.findViewById(R.id.history_tv).getVisibility() == View.VISIBLE);
    plan.findViewById(R.id.history_tv).performClick();
    pick(1);
    HistoryPlanActivity earlier = next(plan, HistoryPlanActivity.class);
    earlier.findViewById(R.id.title_right_tv).performClick();
    closes(earlier);
    plan.findViewById(R.id.submit_bt).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    closes(plan);

    list.performItemClick(null, 1, 0);
    CaseDetailActivity again = next(cases, CaseDetailActivity.class);
    StandInServer.waitUntil(() -> text(again, R.id.tlfa_tv).equals("方案已出，点击查看。"));
  }

  /** 张三 opens his paid order from the 咨询 tab and sends its questionnaire, with no more than it needs. */
  private static void sendQuestionnaire() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    consultation(main);
    Screens.sendQuestionnaire(next(main, Ques1Activity.class), 0, "头痛三天");
  }

  /**
   * Signs in and opens the consultation's chat from the 咨询 tab, whose row shows the plan card,
   * the chat's newest message, by its label.
   */
  private static NewPrivateMessageChatUI openConsultation(String phone, String pwd) throws Exception {
    VisitMainActivity main = Screens.signIn(phone, pwd);
    assertEquals("[就诊结果]", consultation(main));
    return next(main, NewPrivateMessageChatUI.class);
  }

  /** Taps the order's row on the 咨询 tab, and answers the last message that the row shows. */
  private static String consultation(VisitMainActivity main) throws Exception {
    CurrentServiceFragment consult = Screens.tab(main, R.id.radio_zx, CurrentServiceFragment.class);
    ListView orders = Screens.list(consult.getView().findViewById(R.id.notifications_pull_listview));
    StandInServer.waitUntil(() -> Screens.rows(orders) > 0);
    String shown = null;
    for (int row = 0; row < Screens.rows(orders); row++) {
      Object order = orders.getAdapter().getItem(orders.getHeaderViewsCount() + row);
      if (ORDER.equals(((CurrentServiceListInternalResponseBean) order).oid)) {
        shown = Screens.row(orders, orders.getHeaderViewsCount() + row, R.id.tv_content);
        Screens.click(orders, row);
      }
    }
    return shown;
  }

  /** The questionnaire and plan cards of the chat, in their order. */
  private static List<MMessage> cards(ListView chat) {
    List<MMessage> cards = new ArrayList<MMessage>();
    for (int i = 0; i < chat.getAdapter().getCount(); i++) {
      Object item = chat.getAdapter().getItem(i);
      if (item instanceof MMessage && ((MMessage) item).msgtype >= 4) {
        cards.add((MMessage) item);
      }
    }
    return cards;
  }

  /** The tappable content of a card as the chat draws it. */
  private static View card(ListView chat, int card) {
    int position = 0;
    for (int i = 0, seen = -1; i < chat.getAdapter().getCount(); i++) {
      Object item = chat.getAdapter().getItem(i);
      if (item instanceof MMessage && ((MMessage) item).msgtype >= 4 && ++seen == card) {
        position = i;
      }
    }
    return chat.getAdapter().getView(position, null, chat).findViewById(R.id.tv_chatcontent);
  }

  /** Taps the plan card, which opens the plan once the order's registration answers its id. */
  private static PlanActivity openPlan(ListView chat) throws Exception {
    card(chat, 1).performClick();
    return Screens.next(PlanActivity.class);
  }

  /** Picks a row of the list dialog that the screen opens once its choices arrive. */
  private static void pick(int position) throws InterruptedException {
    Dialog before = ShadowDialog.getLatestDialog();
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != before
        && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, position, 0);
  }
}
