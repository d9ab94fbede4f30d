/*
 * Covers the doctor's profile screen. One test sends certificate photos for review and watches the
 * status change. The other edits the highlight list and picks a hospital, department, diseases and
 * positions. profile() signs in, builds the main screen from the intent queued on the application,
 * and opens DocInfoActivity from the 我 tab. open() builds each screen from the intent its opener
 * started last, so every click that starts a screen comes just before its open().
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocInfoActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /** Signs in as the doctor, presses 我 and the profile row, and opens the doctor's page. */
  private static DocInfoActivity profile(String phone, String pwd) throws Exception {
    StandInServer.login(phone, pwd);
    // The main screen comes from the next intent started on the application, so login has to have
    // queued one.
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    main.findViewById(R.id.radio_me).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.layout_me_profile).performClick();
    DocInfoActivity info = Robolectric.buildActivity(DocInfoActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // The profile counts as loaded once its phone field shows the phone used to sign in.
    StandInServer.waitUntil(() -> text(info, R.id.info_phone_tv).equals(phone));
    return info;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static <T extends Activity> T open(Class<T> type, Activity from) {
    // visible() attaches the window, so the screen's views are measured and laid out before rows
    // and tiles are read.
    return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().visible().get();
  }

  /** Taps the group's add tile, 相册, and answers the picker with a new picture. */
  private void pickPhoto(VerifyEditActivity verify, int grid) throws Exception {
    GridLayout group = verify.findViewById(grid);
    // The add tile is taken to be the group's last child.
    group.getChildAt(group.getChildCount() - 1).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
    // The picker was started for a result, and answering with this same intent lets receiveResult
    // match its request.
    Intent picker = shadowOf(verify).getNextStartedActivityForResult().intent;
    File photo = camera.newFile();
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(verify).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
  }

  @Test
  public void doctorSendsCertificatePhotosAndTheProfileShowsTheReview() throws Exception {
    // Sets the seeded doctor's verify field to 0 before signing in; with that value the status row
    // reads 去认证.
    StandInServer.store().users.stream().filter(u -> u.uuid.equals("u-doc-2")).findFirst().get().verify = 0;
    DocInfoActivity info = profile("13900000002", "doc223456");
    assertEquals("王医生", text(info, R.id.info_name_tv));
    assertEquals("男", text(info, R.id.info_gender_tv));
    assertEquals("副主任医师", text(info, R.id.info_level_tv));
    assertEquals("去认证", text(info, R.id.info_certify_status_tv));

    info.findViewById(R.id.info_certify_status_layout).performClick();
    VerifyEditActivity verify = open(VerifyEditActivity.class, info);
    pickPhoto(verify, R.id.grid_layout1);
    pickPhoto(verify, R.id.grid_layout3);
    verify.findViewById(R.id.btn_next).performClick();
    // The editor must finish first; only after that is the profile expected to show 认证中.
    StandInServer.waitUntil(verify::isFinishing);
    StandInServer.waitUntil(() -> text(info, R.id.info_certify_status_tv).equals("认证中"));

    info.findViewById(R.id.info_certify_status_layout).performClick();
    VerifyEditActivity again = open(VerifyEditActivity.class, info);
    GridLayout licence = again.findViewById(R.id.grid_layout1);
    GridLayout qualification = again.findViewById(R.id.grid_layout3);
    // Under review the editor only shows what was sent: no add tiles, no submit button.
    StandInServer.waitUntil(() -> licence.getChildCount() == 1 && qualification.getChildCount() == 1);
    assertEquals(View.GONE, again.findViewById(R.id.btn_next).getVisibility());
    // The tile's tag is used as the key into the store's files, and a non-empty byte array there
    // shows that the photo's data was sent.
    String uploaded = (String) licence.getChildAt(0).getTag();
    assertTrue(StandInServer.store().files.get(uploaded).bytes.length > 0);
  }

  private static List<String> highlights(ShakePointListActivity list) {
    return shown(Screens.list(list.findViewById(R.id.shakepoint_pull_listview)));
  }

  /** The texts of a list's rows once they are laid out again. */
  private static List<String> shown(View rows) {
    // Idling 100 ms of looper time runs posted updates and layout before the texts are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return ShownTexts.of(rows);
  }

  @Test
  public void doctorAddsEditsAndDeletesHighlightsAndPicksAHospital() throws Exception {
    DocInfoActivity info = profile("13900000001", "doc123456");
    info.findViewById(R.id.info_talents_layout).performClick();
    ShakePointListActivity list = open(ShakePointListActivity.class, info);
    StandInServer.waitUntil(() -> highlights(list).contains("从医二十年，主持省级课题两项"));
    assertTrue(highlights(list).contains("擅长针灸治疗顽固性头痛"));

    list.title_right_tv.performClick();
    PersonalInfoEdit2Activity add = open(PersonalInfoEdit2Activity.class, list);
    StandInServer.allowToasts();
    // The first save, with nothing typed, must only raise the 内容不能为空 toast.
    add.title_right_tv.performClick();
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    ((EditText) add.findViewById(R.id.content)).setText("周末义诊");
    add.title_right_tv.performClick();
    StandInServer.waitUntil(add::isFinishing);
    StandInServer.waitUntil(() -> highlights(list).contains("周末义诊"));

    ListView rows = Screens.list(list.findViewById(R.id.shakepoint_pull_listview));
    // Position 1 is the row holding 擅长针灸治疗顽固性头痛, as the editor's content shows next.
    rows.performItemClick(null, 1, 0);
    PersonalInfoEdit2Activity edit = open(PersonalInfoEdit2Activity.class, list);
    assertEquals("擅长针灸治疗顽固性头痛", ((EditText) edit.findViewById(R.id.content)).getText().toString());
    ((EditText) edit.findViewById(R.id.content)).setText("擅长针灸治疗偏头痛");
    edit.title_right_tv.performClick();
    StandInServer.waitUntil(() -> highlights(list).contains("擅长针灸治疗偏头痛"));

    // Waiting here makes the delete start only after the edit's save has been answered.
    StandInServer.waitForRequests();
    // The long-click listener is called directly. Position 2 is the 从医二十年 row, and in the dialog
    // it is btnCancel whose click removes it, as the following wait checks.
    rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    StandInServer.waitUntil(() -> !highlights(list).contains("从医二十年，主持省级课题两项"));
    // Exactly the edited row and then the added one remain.
    assertEquals(Arrays.asList("擅长针灸治疗偏头痛", "周末义诊"), highlights(list));

    // The select screens are started on their own, yet each pick shows up on the still-open
    // profile screen.
    HospitalSelectListActivity hospitals = Robolectric.setupActivity(HospitalSelectListActivity.class);
    ListView hospitalRows = hospitals.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> hospitalRows.getAdapter().getCount() == 2);
    // Position 1 picks the second of the two hospitals.
    hospitalRows.performItemClick(null, 1, 1);
    assertEquals("省中医院", text(info, R.id.info_hospital_tv));
    // The department list is given only the hKey extra.
    DepartmentSelectListActivity departments = Robolectric.buildActivity(DepartmentSelectListActivity.class,
        new Intent().putExtra("hKey", "h-sj")).setup().get();
    ListView departmentRows = departments.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> departmentRows.getAdapter().getCount() == 2);
    departmentRows.performItemClick(null, 1, 1);
    assertEquals("妇科", text(info, R.id.info_section_tv));
    DiseaseSelectListActivity diseases = Robolectric.buildActivity(DiseaseSelectListActivity.class,
        new Intent().putExtra("hKey", "h-sz").putExtra("dKey", "d-zj")).setup().visible().get();
    ListView diseaseRows = diseases.findViewById(R.id.select_list);
    // shown() idles before each read, so the disease rows are compared after layout.
    StandInServer.waitUntil(() -> shown(diseaseRows).size() == 2);
    assertEquals(Arrays.asList("头痛", "失眠"), shown(diseaseRows));
    DocPositionSelectListActivity positions = Robolectric.setupActivity(DocPositionSelectListActivity.class);
    ListView positionRows = positions.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> positionRows.getAdapter().getCount() == 3);
  }
}
