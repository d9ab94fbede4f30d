package com.rennevan.visit.ui;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.open;
import static com.rennevan.visit.Screens.takePhoto;
import static com.rennevan.visit.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /**
   * The doctor opens the plan of a consultation as the paid chat opens it (the record id that the
   * registration of the order answers, here the seeded consultation 901), copies an earlier plan,
   * changes its dose, advice and prescription, and submits it; opened again, the plan shows what
   * was saved and its prescription photo.
   */
  @Test
  public void doctorCopiesAnEarlierPlanChangesItAndSubmitsIt() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13900000001", "doc123456");
    Intent fromChat = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("mdetailid", 901);
    PlanActivity plan = open(PlanActivity.class, fromChat);
    View history = plan.findViewById(R.id.history_tv);
    StandInServer.waitUntil(() -> history.getVisibility() == View.VISIBLE);
    assertEquals("张三 u-pat-1 男", text(plan, R.id.patient_info_tv));
    StandInServer.allowToasts();
    plan.findViewById(R.id.title_right_tv).performClick();
    assertEquals("没有底方", ShadowToast.getTextOfLatestToast());

    history.performClick();
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
    ListView plans = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    assertEquals(2, plans.getAdapter().getCount());
    assertEquals("姓名：王芳", plans.getAdapter().getItem(0).toString().split(" ")[0]);
    assertEquals("姓名：张三", plans.getAdapter().getItem(1).toString().split(" ")[0]);
    plans.performItemClick(null, 1, 0);
    HistoryPlanActivity earlier = next(plan, HistoryPlanActivity.class);
    assertEquals("7剂", text(earlier, R.id.js_tv));
    assertEquals("饭后服", text(earlier, R.id.fysj_tv));
    earlier.findViewById(R.id.title_right_tv).performClick();
    closes(earlier);
    assertEquals("水煎服，日一剂", text(plan, R.id.jysm_et));
    assertEquals(2, ((ViewGroup) plan.findViewById(R.id.yf_desc_tv)).getChildCount());

    plan.findViewById(R.id.js_tv).performClick();
    pick(2);
    assertEquals("14", text(plan, R.id.js_tv));
    plan.findViewById(R.id.jk_tv).performClick();
    JkSelectActivity advice = waitForNext(plan, JkSelectActivity.class);
    ((ListView) advice.findViewById(R.id.listview2)).performItemClick(null, 1, 0);
    advice.onBackPressed();
    closes(advice);
    assertEquals("忌生冷 ", text(plan, R.id.jk_tv));

    plan.findViewById(R.id.yf_content_ll).performClick();
    YfEditActivity prescription = next(plan, YfEditActivity.class);
    ((EditText) prescription.findViewById(R.id.content_et)).setText("cx");
    ListView found = prescription.findViewById(R.id.search_listview);
    StandInServer.waitUntil(() -> found.getAdapter().getCount() == 2);
    found.performItemClick(null, 0, 0);
    ((EditText) prescription.findViewById(R.id.gram_et)).setText("6");
    prescription.findViewById(R.id.submit_bt).performClick();
    takePhoto(prescription, prescription.findViewById(R.id.she_add_upload_iv));
    prescription.findViewById(R.id.title_right_tv).performClick();
    closes(prescription);
    assertEquals(3, ((ViewGroup) plan.findViewById(R.id.yf_desc_tv)).getChildCount());

    ((EditText) plan.findViewById(R.id.bcsm_et)).setText("服药期间忌熬夜");
    plan.findViewById(R.id.submit_bt).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    closes(plan);

    PlanActivity saved = open(PlanActivity.class, fromChat);
    TextView doses = saved.findViewById(R.id.js_tv);
    StandInServer.waitUntil(() -> doses.getText().toString().equals("14剂"));
    assertEquals("忌生冷 ", text(saved, R.id.jk_tv));
    assertEquals("饭后服", text(saved, R.id.fysj_tv));
    assertEquals("服药期间忌熬夜", text(saved, R.id.bcsm_et));
    ViewGroup herbs = saved.findViewById(R.id.yf_desc_tv);
    assertEquals("川芎 6g", ((TextView) herbs.getChildAt(2)).getText().toString());
    saved.findViewById(R.id.title_right_tv).performClick();
    DfActivity base = next(saved, DfActivity.class);
    assertEquals(1, ((ViewGroup) base.findViewById(R.id.grid_layout)).getChildCount());

    // The patient of the consultation reads the same plan, without editing it.
    StandInServer.login("13800000001", "pat123456");
    PlanActivity received = open(PlanActivity.class, fromChat);
    TextView receivedDoses = received.findViewById(R.id.js_tv);
    StandInServer.waitUntil(() -> receivedDoses.getText().toString().equals("14剂"));
    assertEquals("服药期间忌熬夜", text(received, R.id.bcsm_et));
    assertFalse(received.findViewById(R.id.bcsm_et).isEnabled());
  }

  /** Picks a row of the list dialog that the screen opens once its choices arrive. */
  private static void pick(int position) throws InterruptedException {
    Dialog before = ShadowDialog.getLatestDialog();
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, position, 0);
  }

  /** The screen the activity starts once an answer has come in. */
  private static <T extends Activity> T waitForNext(Activity from, Class<T> type) throws InterruptedException {
    StandInServer.waitUntil(() -> {
      Intent started = shadowOf(from).peekNextStartedActivity();
      return started != null && started.getComponent().getClassName().equals(type.getName());
    });
    return next(from, type);
  }
}
