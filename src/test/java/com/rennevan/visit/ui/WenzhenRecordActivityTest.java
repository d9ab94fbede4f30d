/*
 * Follows a questionnaire round trip across two logins against StandInServer. The patient sends
 * two questionnaires and the doctor opens the newer one. The doctor writes an interpretation and
 * marks its tongue photo using a newly added tongue kind, and the patient then reads both results.
 * Screens opens activities and reads lists, while the server's store tables confirm what was or
 * was not written. detailIntent is kept so the doctor's detail screen can be rebuilt after the
 * mark is saved.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WenzhenRecordActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * A fresh CameraFolder is applied around each test.
   */
  @Rule
  public final CameraFolder dir = new CameraFolder();

  /**
   * The patient sends two questionnaires to 李医生; the doctor reads the newer one, writes the
   * interpretation and marks the tongue photo with a tongue kind of their own; the patient reads
   * both in the records.
   */
  @Test
  public void doctorInterpretsAndMarksASentQuestionnaireAndThePatientReadsIt() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    // The second order is the newer one and appears first in the list, at position 1 after the
    // header.
    send("202612171000001001", 0, "头痛三天");
    send("202612171000001002", 1, "入睡困难一月");
    WenzhenRecordActivity records = Screens.openFromMeTab(R.id.layout_my_item_wdwz, WenzhenRecordActivity.class);
    ListView list = Screens.list(records);
    StandInServer.waitUntil(() -> Screens.rows(list) == 2);
    assertEquals("主诉：入睡困难一月", text(row(list, 1), R.id.tv_content));
    assertEquals("待解读", text(row(list, 1), R.id.tv_status));
    assertEquals("主诉：头痛三天", text(row(list, 2), R.id.tv_content));
    assertEquals("李医生", text(row(list, 2), R.id.tv_name));

    // Switching the login to the doctor shows the same two questionnaires from the doctor's side.
    StandInServer.login("13900000001", "doc123456");
    YhzxRecordActivity asked = Screens.openFromMeTab(R.id.layout_my_item_yhzx, YhzxRecordActivity.class);
    ListView docList = Screens.list(asked);
    StandInServer.waitUntil(() -> Screens.rows(docList) == 2);
    assertEquals("张三", text(row(docList, 1), R.id.tv_name));
    assertEquals("主诉：头痛三天", text(row(docList, 2), R.id.tv_content));
    // Opens the newer questionnaire, the one about trouble sleeping.
    docList.performItemClick(null, 1, 0);
    DocQuesTotalDetailActivity detail = Screens.next(DocQuesTotalDetailActivity.class);
    // The intent is kept for rebuilding this screen after the mark is saved.
    Intent detailIntent = detail.getIntent();
    ViewGroup answers = detail.findViewById(R.id.ll_que4);
    GridLayout tongue = detail.findViewById(R.id.grid_layout1);
    // The detail parts load asynchronously, so this waits until the answers, both photo grids, the
    // titles and the complaint are all present.
    StandInServer.waitUntil(() -> answers.getChildCount() == 2 && tongue.getChildCount() == 1
        && text(detail, R.id.tv_title_info).equals("基本情况") && text(detail, R.id.tv_mark).equals("解读舌照")
        && !text(detail, R.id.tv_content_que2).isEmpty()
        && ((ViewGroup) detail.findViewById(R.id.grid_layout2)).getChildCount() == 1);
    assertEquals("入睡困难一月", text(detail, R.id.tv_content_que2));
    assertEquals("72", text(detail, R.id.tv_content_que3));
    assertTrue(text(detail, R.id.tv_content_info).startsWith("张三，男，"));
    assertEquals("入睡时间", text(answers.getChildAt(0), R.id.tv_title_ques4));
    assertEquals("B.一小时以上", text(answers.getChildAt(0), R.id.tv_content_ques4));

    assertEquals("填写解读方案", text(detail, R.id.btn_next));
    detail.findViewById(R.id.btn_next).performClick();
    WenzhenEditActivity edit = Screens.next(WenzhenEditActivity.class);
    // Saving with empty content is refused with a toast, and no row reaches the wzdjiedus table.
    edit.findViewById(R.id.title_right_tv).performClick();
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    assertFalse(StandInServer.store().table("wzdjiedus").iterator().hasNext());
    ((EditText) edit.findViewById(R.id.content)).setText("心脾两虚，宜归脾汤加减，睡前忌饮茶");
    edit.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(edit::isFinishing);
    // Once the interpretation is saved, the detail button switches from writing to viewing.
    assertEquals("查看解读方案", text(detail, R.id.btn_next));

    detail.findViewById(R.id.tv_mark).performClick();
    SheMarkAddActivity mark = Screens.next(SheMarkAddActivity.class);
    mark.findViewById(R.id.layout_1).performClick();
    SheItemSelectListActivity tongues = Screens.next(SheItemSelectListActivity.class);
    ListView kinds = tongues.findViewById(R.id.select_list);
    // Two tongue kinds exist before the doctor adds one through the footer.
    StandInServer.waitUntil(() -> kinds.getAdapter().getCount() == 2);
    tongues.findViewById(R.id.she_footer_tv).performClick();
    SheTypeAddActivity addKind = Screens.next(SheTypeAddActivity.class);
    ((EditText) addKind.findViewById(R.id.she_name_et)).setText("齿痕舌");
    ((EditText) addKind.findViewById(R.id.tv_she_desc)).setText("脾虚湿盛");
    addKind.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(() -> kinds.getAdapter().getCount() == 3);
    // The new kind is appended as the third entry, index 2; this list has no header.
    assertEquals("齿痕舌", text(kinds.getAdapter().getView(2, null, kinds), R.id.tv_name));
    // Choosing it returns to the mark screen, which shows the name in tv_2.
    kinds.performItemClick(null, 2, 0);
    assertEquals("齿痕舌", text(mark, R.id.tv_2));
    mark.findViewById(R.id.layout_2).performClick();
    SheItemSelectListActivity coatings = Screens.next(SheItemSelectListActivity.class);
    ListView coatingKinds = coatings.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> coatingKinds.getAdapter().getCount() == 2);
    // Picks the first coating kind.
    coatingKinds.performItemClick(null, 0, 0);
    StandInServer.allowToasts();
    // Clearing the earlier toasts lets the wait match only this save's answer.
    ShadowToast.reset();
    mark.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

    DocQuesTotalDetailActivity reloaded =
        Robolectric.buildActivity(DocQuesTotalDetailActivity.class, detailIntent).setup().get();
    StandInServer.waitUntil(() -> text(reloaded, R.id.tv_mark).equals("查看解读"));
    // The stored mark reads as the tongue and coating names joined on the first line, and their
    // descriptions on the second.
    assertEquals("齿痕舌薄白苔\n脾虚湿盛正常或表证", text(reloaded, R.id.tv_she_jd));

    StandInServer.login("13800000001", "pat123456");
    records = Screens.openFromMeTab(R.id.layout_my_item_wdwz, WenzhenRecordActivity.class);
    ListView patList = Screens.list(records);
    StandInServer.waitUntil(() -> Screens.rows(patList) == 2);
    // The patient now sees the newer questionnaire as interpreted.
    assertEquals("已解读", text(row(patList, 1), R.id.tv_status));
    patList.performItemClick(null, 1, 0);
    QuesTotalDetailActivity mine = Screens.next(QuesTotalDetailActivity.class);
    StandInServer.waitUntil(() -> text(mine, R.id.tv_she_jd).startsWith("齿痕舌"));
    assertEquals("查看医生解读方案", text(mine, R.id.btn_next));
    mine.findViewById(R.id.btn_next).performClick();
    JieduDetailActivity reading = Screens.next(JieduDetailActivity.class);
    StandInServer.waitUntil(() -> text(reading, R.id.tv_1).equals("心脾两虚，宜归脾汤加减，睡前忌饮茶"));
    java.util.List<JsonObject> outbox = StandInServer.store().table("outbox");
    // The latest outbox entry is a text message addressed to the patient's mobile.
    JsonObject sms = outbox.get(outbox.size() - 1);
    assertEquals("13800000001", sms.get("mobile").getAsString());
  }

  /** Fills and sends a questionnaire for an order with 李医生, as Ques1ActivityTest does. */
  private static void send(String oid, int disease, String complaint) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ques1Activity.class)
        .putExtra("oid", oid).putExtra("docuid", "u-doc-1");
    Screens.sendQuestionnaire(Robolectric.buildActivity(Ques1Activity.class, intent).setup().get(), disease,
        complaint);
  }

  /** A row by its position in the list, the header being position 0. */
  private static View row(ListView list, int position) {
    // Positions count the list header as 0.
    return list.getAdapter().getView(position, null, list);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }
}
