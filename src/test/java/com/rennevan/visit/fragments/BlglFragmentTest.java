package com.rennevan.visit.fragments;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.rows;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.open;
import static com.rennevan.visit.Screens.row;
import static com.rennevan.visit.Screens.takePhoto;
import static com.rennevan.visit.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.ui.BlListActivity;
import com.rennevan.visit.ui.BlphotoAddActivity;
import com.rennevan.visit.ui.CaseAddActivity;
import com.rennevan.visit.ui.CasePreviewActivity;
import com.rennevan.visit.ui.FileAddActivity;
import com.rennevan.visit.ui.FilePatientAddActivity;
import com.rennevan.visit.ui.IllUpdateEditActivity;
import com.rennevan.visit.ui.MaiEditActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.RjAddActivity;
import com.rennevan.visit.ui.RjRecordActivity;
import com.rennevan.visit.ui.SheEditActivity;
import com.rennevan.visit.ui.ShePhotoAddActivity;
import com.rennevan.visit.ui.SsActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.YfEditActivity;
import com.rennevan.visit.ui.YfphotoAddActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlglFragmentTest {

  /**
   * Started once for the class, so both tests write to one store; they keep apart by working on
   * different patients, u-pat-1 and u-pat-2.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /**
   * From the 患者 tab (the intent PatientFragment builds for a patient), the doctor adds two
   * records, opens one and adds its parts; the record's overview shows each of them.
   */
  @Test
  public void doctorAddsRecordsAndTheirPartsAndTheOverviewShowsThem() throws Exception {
    // Makes Environment.getExternalStorageState() answer MEDIA_MOUNTED for this test, ahead of the
    // photo and voice-note steps.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13900000001", "doc123456");
    Intent fromPatientTab = new Intent(RuntimeEnvironment.getApplication(), PatientDetailMainActivity.class)
        .putExtra("uid", "u-pat-1").putExtra("bdocuid", "u-doc-1");
    PatientDetailMainActivity main = open(PatientDetailMainActivity.class, fromPatientTab);
    ListView records = Screens.list(main.findViewById(R.id.doctor_pull_listview));
    // The list's first load answers with the 暂无内容 toast. Waiting for it means the loop below
    // starts from zero rows and that answer is already in before the first add.
    StandInServer.waitUntil(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
    for (int i = 1; i <= 2; i++) {
      main.findViewById(R.id.title_right_tv).performClick();
      CaseAddActivity add = next(main, CaseAddActivity.class);
      add.findViewById(R.id.title_right_tv).performClick();
      closes(add);
      // The lambda needs an effectively final value, so each pass copies i; on the second pass the
      // wait is for 2 rows.
      int added = i;
      StandInServer.waitUntil(() -> rows(records) == added);
    }
    // Position 1 is the top row and the newest record comes first, so the record added on the
    // second pass sits above the one from the first pass.
    assertEquals("病历 2", row(records, 1, R.id.tv_title));
    assertEquals("病历 1", row(records, 2, R.id.tv_title));

    // Position 2 is the second row, 病历 1, the older of the two records.
    records.performItemClick(null, 2, 0);
    CasePreviewActivity preview = next(main, CasePreviewActivity.class);
    TextView casePhoto = preview.findViewById(R.id.case_photo_tv);
    StandInServer.waitUntil(() -> casePhoto.getText().toString().equals("病例照片还未上传"));

    preview.findViewById(R.id.case_photo_ll).performClick();
    BlphotoAddActivity photos = next(preview, BlphotoAddActivity.class);
    // Reopens ToastFactory, which the earlier toast may still hold closed, so the 请选择照片 toast for
    // the empty press is shown and can be read.
    StandInServer.allowToasts();
    photos.findViewById(R.id.btn_next).performClick();
    assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
    // The preview's own intent carries the record's id. A missing extra gives 0, for which
    // record() finds no row and throws NoSuchElementException.
    int mdetailid = preview.getIntent().getIntExtra("mdetailid", 0);
    // Pressing next with no photo sent nothing, so the store's record still has no blimgs field.
    assertFalse(record(mdetailid).has("blimgs"));
    // The photo goes into the first cell of the screen's photo grid.
    takePhoto(photos, ((ViewGroup) photos.findViewById(R.id.grid_layout1)).getChildAt(0));
    photos.findViewById(R.id.btn_next).performClick();
    closes(photos);
    StandInServer.waitUntil(() -> casePhoto.getText().toString().equals("病例照片已上传"));

    // The tongue photo screen saves with its title button, the prescription photo screen below
    // with btn_next.
    addPhoto(preview, R.id.she_photo_ll, ShePhotoAddActivity.class, R.id.title_right_tv, R.id.she_photo_tv, "舌苔照片已上传");

    addPhoto(preview, R.id.yf_photo_ll, YfphotoAddActivity.class, R.id.btn_next, R.id.yf_photo_tv, "药方照片已上传");

    // Each call attaches one seeded entry to the same record: position 1 on the diary list,
    // position 2 on the questionnaire list. The strings are the rows those lists show afterwards.
    assertEquals("11月头痛4次，多在午后，按压太阳穴可缓解", attach(preview, R.id.rjzl_ll, 1));
    assertEquals("问诊单解读：气血不足，宜益气养血", attach(preview, R.id.qkzj_ll, 2));

    // Fills the same record's tongue, pulse, prescription and teacher's note through their own
    // screens before the overview is reopened.
    caseDetailParts(mdetailid);

    // Back on the list and opened again, the overview shows every part.
    preview.onBackPressed();
    closes(preview);
    // Same position as before, so the reopened preview is again 病历 1.
    records.performItemClick(null, 2, 0);
    CasePreviewActivity again = next(main, CasePreviewActivity.class);
    TextView rj = again.findViewById(R.id.rjzl_tv);
    StandInServer.waitUntil(() -> rj.getText().toString().equals("头痛日记整理方案已填写"));
    assertEquals("个人情况和问诊单已总结", text(again, R.id.qkzj_tv));
    assertEquals("病例照片已上传", text(again, R.id.case_photo_tv));
    assertEquals("舌苔照片已上传", text(again, R.id.she_photo_tv));
    assertEquals("药方照片已上传", text(again, R.id.yf_photo_tv));

    // The title's right button asks in a dialog, and its btnCancel button removes the record here;
    // the preview closes and only 病历 2 remains.
    again.findViewById(R.id.title_right_tv).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    closes(again);
    StandInServer.waitUntil(() -> rows(records) == 1);
    assertEquals("病历 2", row(records, 1, R.id.tv_title));

    // The illness list screen (started by nothing) stores the list it was given with an addition.
    Intent illnesses = new Intent(RuntimeEnvironment.getApplication(), IllUpdateEditActivity.class)
        .putExtra("uid", "u-pat-1").putExtra("bdocuid", "u-doc-1")
        .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("头痛")));
    IllUpdateEditActivity ill = open(IllUpdateEditActivity.class, illnesses);
    ((EditText) ill.findViewById(R.id.content_et)).setText("失眠");
    // submit_bt adds the typed illness to the screen's list, and the title's right button then
    // saves the whole list.
    ill.findViewById(R.id.submit_bt).performClick();
    ill.findViewById(R.id.title_right_tv).performClick();
    closes(ill);
    // Gson's toString gives the element's JSON text, so the stored array is compared as a string
    // with its quotes; get(0) takes the table's first row.
    assertEquals("[\"头痛\",\"失眠\"]", StandInServer.store().table("patdiseases").get(0).get("disease").toString());
  }

  /**
   * The patient finds their records per doctor on the Me tab, writes the complaint and adds a
   * photo to the record's attachments and a tongue photo the doctor asked for; the doctor's view
   * of the attachments shows them.
   */
  @Test
  public void patientAddsAttachmentsThatTheDoctorSees() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Signs in as a patient. The doctor's sign-in further down replaces this user for the screens
    // opened after it.
    StandInServer.login("13800000002", "pat223456");
    VisitMainActivity home = open(VisitMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), VisitMainActivity.class));
    home.findViewById(R.id.radio_me).performClick();
    // Idling runs the tab switch queued by the click, so the Me tab's views exist before
    // layout_my_item0 is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    home.findViewById(R.id.layout_my_item0).performClick();
    BlListActivity doctors = next(home, BlListActivity.class);
    ListView byDoctor = Screens.list(doctors.findViewById(R.id.doctor_pull_listview));
    // Two rows, one per doctor this patient has records with; the first doctor has two records.
    StandInServer.waitUntil(() -> rows(byDoctor) == 2);
    assertEquals("李医生", row(byDoctor, 1, R.id.tv_title));
    assertEquals("共2份病历", row(byDoctor, 1, R.id.tv_content));
    assertEquals("王医生", row(byDoctor, 2, R.id.tv_title));

    byDoctor.performItemClick(null, 1, 0);
    PatientDetailMainActivity main = next(doctors, PatientDetailMainActivity.class);
    ListView records = Screens.list(main.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> rows(records) == 2);
    assertEquals("病历 2", row(records, 1, R.id.tv_title));
    assertEquals("2026-12-01", row(records, 1, R.id.tv_content));
    // Position 1 is this doctor's newest record, 病历 2.
    records.performItemClick(null, 1, 0);
    CasePreviewActivity preview = next(main, CasePreviewActivity.class);
    TextView file = preview.findViewById(R.id.file_photo_tv);
    // This label text is the record's state before the patient adds anything; the same label
    // changes once the add below is saved.
    StandInServer.waitUntil(() -> file.getText().toString().equals("请填写病症描述 请上传相关照片"));

    preview.findViewById(R.id.file_photo_ll).performClick();
    FilePatientAddActivity attach = next(preview, FilePatientAddActivity.class);
    ((EditText) attach.findViewById(R.id.content_et)).setText("头痛三天，夜里加重");
    takePhoto(attach, ((ViewGroup) attach.findViewById(R.id.grid_layout1)).getChildAt(0));
    attach.findViewById(R.id.btn_next).performClick();
    closes(attach);
    StandInServer.waitUntil(() -> file.getText().toString().equals("病症描述已填写 照片已上传"));

    addPhoto(preview, R.id.she_photo_ll, ShePhotoAddActivity.class, R.id.title_right_tv, R.id.she_photo_tv, "舌苔照片已上传");

    StandInServer.login("13900000001", "doc123456");
    Intent fromPatientTab = new Intent(RuntimeEnvironment.getApplication(), PatientDetailMainActivity.class)
        .putExtra("uid", "u-pat-2").putExtra("bdocuid", "u-doc-1");
    PatientDetailMainActivity docMain = open(PatientDetailMainActivity.class, fromPatientTab);
    ListView docRecords = Screens.list(docMain.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> rows(docRecords) == 2);
    // Position 1 again opens the newest record, the one the patient filled above; the doctor's
    // preview words its label differently from the patient's.
    docRecords.performItemClick(null, 1, 0);
    CasePreviewActivity docPreview = next(docMain, CasePreviewActivity.class);
    TextView docFile = docPreview.findViewById(R.id.file_photo_tv);
    StandInServer.waitUntil(() -> docFile.getText().toString().equals("病人照片已上传，描述已填写"));
    docPreview.findViewById(R.id.file_photo_ll).performClick();
    FileAddActivity files = next(docPreview, FileAddActivity.class);
    TextView complaint = files.findViewById(R.id.tv_content_que2);
    StandInServer.waitUntil(() -> complaint.getText().toString().equals("头痛三天，夜里加重"));
    // The photos come in their own answer, which may arrive after the complaint's.
    ViewGroup photos = files.findViewById(R.id.grid_layout2);
    StandInServer.waitUntil(() -> photos.getChildCount() > 0);
    // Exactly the one photo taken on the patient's side.
    assertEquals(1, photos.getChildCount());
  }

  /**
   * Adds a diary summary or questionnaire (the seeded entry at the position) through the record
   * list screen and its add screen, and answers the row the list shows after the add.
   */
  private static String attach(CasePreviewActivity preview, int entry, int position) throws Exception {
    preview.findViewById(entry).performClick();
    RjRecordActivity list = next(preview, RjRecordActivity.class);
    // The list's title button opens the add screen for this list.
    list.findViewById(R.id.title_right_tv).performClick();
    RjAddActivity add = next(list, RjAddActivity.class);
    ListView choices = Screens.list(add.findViewById(R.id.doctor_pull_listview));
    // Both seeded choices must be loaded before one is picked by position.
    StandInServer.waitUntil(() -> rows(choices) == 2);
    choices.performItemClick(null, position, 0);
    add.findViewById(R.id.title_right_tv).performClick();
    closes(add);
    ListView rows = Screens.list(list.findViewById(R.id.doctor_pull_listview));
    // After the add, the list shows one row: the entry just attached.
    StandInServer.waitUntil(() -> rows(rows) == 1);
    String shown = row(rows, 1, R.id.tv_content);
    // Going back returns to the preview, which the caller's next step uses.
    list.onBackPressed();
    closes(list);
    return shown;
  }

  /**
   * The tongue, pulse, prescription and teacher's screens, opened with the extras that the case
   * detail screen gives them for this record.
   */
  private static void caseDetailParts(int mdetailid) throws Exception {
    // An empty realpaths list opens the tongue screen with no photos attached.
    Intent tongue = new Intent(RuntimeEnvironment.getApplication(), SheEditActivity.class)
        .putExtra("mdetailid", mdetailid).putStringArrayListExtra("realpaths", new ArrayList<String>())
        .putExtra("from_patient", false).putExtra("desc", "还没填写舌象内容，点击此处编辑");
    SheEditActivity sheEdit = open(SheEditActivity.class, tongue);
    ((EditText) sheEdit.findViewById(R.id.content_et)).setText("舌红苔薄黄");
    sheEdit.findViewById(R.id.title_right_tv).performClick();
    closes(sheEdit);

    Intent pulse = new Intent(RuntimeEnvironment.getApplication(), MaiEditActivity.class)
        .putExtra("mdetailid", mdetailid).putExtra("from_patient", false)
        .putExtra("desc", "还没填写脉象内容，点击此处编辑");
    MaiEditActivity maiEdit = open(MaiEditActivity.class, pulse);
    ((EditText) maiEdit.findViewById(R.id.content_et)).setText("脉弦细");
    maiEdit.findViewById(R.id.title_right_tv).performClick();
    closes(maiEdit);

    // Unlike the two screens above, the prescription screen takes no desc extra.
    Intent prescription = new Intent(RuntimeEnvironment.getApplication(), YfEditActivity.class)
        .putExtra("mdetailid", mdetailid).putStringArrayListExtra("realpaths", new ArrayList<String>())
        .putExtra("from_patient", false);
    YfEditActivity yfEdit = open(YfEditActivity.class, prescription);
    ((EditText) yfEdit.findViewById(R.id.content_et)).setText("cx");
    ListView found = yfEdit.findViewById(R.id.search_listview);
    // This list's adapter count is read directly and its rows start at position 0, unlike the
    // record lists, whose rows start at 1.
    StandInServer.waitUntil(() -> found.getAdapter().getCount() == 2);
    assertEquals("川芎", row(found, 0, R.id.tv_name));
    assertEquals("川芎茶调散", row(found, 1, R.id.tv_name));
    // Picks 川芎 and gives its weight; submit_bt then adds the line 川芎 10g as the first child of
    // yf_desc_tv.
    found.performItemClick(null, 0, 0);
    ((EditText) yfEdit.findViewById(R.id.gram_et)).setText("10");
    yfEdit.findViewById(R.id.submit_bt).performClick();
    assertEquals("川芎 10g", ((TextView) ((ViewGroup) yfEdit.findViewById(R.id.yf_desc_tv)).getChildAt(0)).getText().toString());
    yfEdit.findViewById(R.id.title_right_tv).performClick();
    closes(yfEdit);

    // Reads the saved parts straight from the store: shedescs and maidescs each hold one descs
    // string, and yfdescs is an array whose first entry names the herb.
    JsonObject record = record(mdetailid);
    assertEquals("舌红苔薄黄", record.getAsJsonObject("shedescs").get("descs").getAsString());
    assertEquals("脉弦细", record.getAsJsonObject("maidescs").get("descs").getAsString());
    assertEquals("川芎", record.getAsJsonArray("yfdescs").get(0).getAsJsonObject().get("yfname").getAsString());

    Intent teacher = new Intent(RuntimeEnvironment.getApplication(), SsActivity.class).putExtra("mdetailid", mdetailid);
    SsActivity ss = open(SsActivity.class, teacher);
    View speak = ss.findViewById(R.id.btn_speek);
    // The press comes at time 0, 3 s of shadow clock pass, and the release comes at 3000 ms,
    // giving a three-second note, shown as 3" once reloaded below.
    speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    speak.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
    ListView voices = Screens.list(ss.findViewById(R.id.voice_listview));
    StandInServer.waitUntil(() -> rows(voices) == 1);
    ss.findViewById(R.id.title_right_tv).performClick();
    // Saving asks in a dialog, and btnOk confirms.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    closes(ss);

    // Opened again, the note comes from the server, plays from its download and is deleted.
    SsActivity reopened = open(SsActivity.class, teacher);
    ListView saved = Screens.list(reopened.findViewById(R.id.voice_listview));
    StandInServer.waitUntil(() -> rows(saved) == 1);
    // Adapter position 1 holds the note itself, which the cast of getItem(1) below relies on.
    View note = saved.getAdapter().getView(1, null, saved);
    assertEquals("3\"", ((TextView) note.findViewById(R.id.text_duration)).getText().toString());
    SsVoiceListInternalResponseBean bean = (SsVoiceListInternalResponseBean) saved.getAdapter().getItem(1);
    note.findViewById(R.id.layout_content).performClick();
    // Clicking plays the note; the wait ends once the bean's localpath has been set, and the file
    // there must not be empty.
    StandInServer.waitUntil(() -> bean.localpath != null);
    assertTrue(new File(bean.localpath).length() > 0);
    // A long click asks to delete, btnOk confirms, and the list empties.
    note.findViewById(R.id.layout_content).performLongClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    StandInServer.waitUntil(() -> rows(saved) == 0);
  }

  /**
   * Returns the first blcases row with this id; findFirst().get() throws NoSuchElementException
   * when there is none.
   */
  private static JsonObject record(int mdetailid) {
    return StandInServer.store().table("blcases").stream()
        .filter(c -> c.get("id").getAsInt() == mdetailid).findFirst().get();
  }

  /** Opens a photo screen from the record's overview, saves one camera photo, and waits for its label. */
  private static void addPhoto(CasePreviewActivity preview, int row, Class<? extends Activity> screen, int save,
      int label, String shown) throws Exception {
    preview.findViewById(row).performClick();
    Activity photos = next(preview, screen);
    takePhoto(photos, ((ViewGroup) photos.findViewById(R.id.grid_layout1)).getChildAt(0));
    // save is the screen's own button id, because the photo screens save from different buttons.
    photos.findViewById(save).performClick();
    closes(photos);
    TextView text = preview.findViewById(label);
    StandInServer.waitUntil(() -> text.getText().toString().equals(shown));
  }
}
