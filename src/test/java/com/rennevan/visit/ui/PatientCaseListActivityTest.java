package com.rennevan.visit.ui;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.rows;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.open;
import static com.rennevan.visit.Screens.row;
import static com.rennevan.visit.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientCaseListActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * From a patient's profile (started by nothing: opened with the extras it reads) the doctor lists
   * the patient's successful bookings, opens one and sees its symptoms and the parts saved on it;
   * a pulse written from there shows when the booking is opened again.
   */
  @Test
  public void doctorOpensAPatientsBookingAndSeesItsCaseDetail() throws Exception {
    StandInServer.login("13900000001", "doc123456");
    // open builds the profile directly from an intent carrying the uid and bdocuid extras.
    PatientDetailActivity profile = open(PatientDetailActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class)
            .putExtra("uid", "u-pat-2").putExtra("bdocuid", "u-doc-1"));
    profile.findViewById(R.id.case_layout).performClick();
    PatientCaseListActivity cases = next(profile, PatientCaseListActivity.class);
    ListView list = Screens.list(cases.findViewById(R.id.pull_listview));
    // The booking still under audit is not listed.
    StandInServer.waitUntil(() -> rows(list) == 2);
    assertEquals("市中医院-针灸科", row(list, 1, R.id.tv_hosname));
    assertEquals("门诊楼三层", row(list, 2, R.id.tv_address));

    // A click on position 2 with no view; the same position is clicked again later to reopen this
    // booking.
    list.performItemClick(null, 2, 0);
    CaseDetailActivity detail = next(cases, CaseDetailActivity.class);
    // The symptom text ends each line with a space and joins the lines with a newline, and the
    // comparison is exact.
    StandInServer.waitUntil(() -> text(detail, R.id.kexiazheng_desc_tv).equals("主要症状：头痛 \n次要症状：头晕 "));
    assertEquals("舌淡红，苔薄白", text(detail, R.id.she_desc_tv));
    assertEquals("还没填写脉象内容，点击此处编辑", text(detail, R.id.mai_desc_tv));
    // ShownTexts.of collects the texts shown inside the prescription view, in order.
    assertEquals(Arrays.asList("当归 12g", "川芎 6g"), ShownTexts.of(detail.findViewById(R.id.yf_desc_tv)));
    assertEquals("方案已出，点击查看。", text(detail, R.id.tlfa_tv));
    assertEquals("还未填写师说内容,点击此处编辑。", text(detail, R.id.ss_tv));

    detail.findViewById(R.id.mai_content_container).performClick();
    MaiEditActivity mai = next(detail, MaiEditActivity.class);
    StandInServer.allowToasts();
    // Confirming with the pulse field still empty must only toast.
    mai.findViewById(R.id.title_right_tv).performClick();
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    ((EditText) mai.findViewById(R.id.content_et)).setText("脉弦细");
    mai.findViewById(R.id.title_right_tv).performClick();
    closes(mai);

    list.performItemClick(null, 2, 0);
    CaseDetailActivity again = next(cases, CaseDetailActivity.class);
    // The reopened detail must show the saved pulse in place of the placeholder, while the tongue
    // text stays unchanged.
    StandInServer.waitUntil(() -> text(again, R.id.mai_desc_tv).equals("脉弦细"));
    assertEquals("舌淡红，苔薄白", text(again, R.id.she_desc_tv));
  }
}
