/*
 * Exercises booking with a doctor and entering a visitor's details, under Robolectric against
 * StandInServer. The first test books the first time on the doctor's time list and fills the case
 * screen (questions, symptom, photos, allergy), then checks that the time reads as full, that the
 * records list and detail show the booking, and that cancelling lets the time be booked again. The
 * second test enters a visitor through the person screen and follows its notice to the visitor
 * list. openTimes, edit and openNotices wrap the steps both tests repeat, and each waits on
 * adapter counts because rows arrive from the server after the screen is set up.
 */
package com.rennevan.visit.ui;

import static com.rennevan.visit.Screens.drain;
import static com.rennevan.visit.Screens.lastCell;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.row;
import static com.rennevan.visit.Screens.takePhoto;
import static com.rennevan.visit.Screens.text;
import static com.rennevan.visit.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.widget.CustomDialog;


import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Booking an appointment from the doctor's page, the patient's records, cancelling, notices. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPersonInfoEditAcitivityTest {

  /**
   * Both tests run against one server set up for the whole class, so the booking and the
   * cancellation of the first test stay in its store.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * The CameraFolder rule is applied around each test, before takePhoto is used.
   */
  @Rule
  public final CameraFolder dir = new CameraFolder();

  /**
   * NewDocInfoActivity opens the time list with the doctor's uid; the patient books the first
   * time, which then is full; the record list shows the booking, and cancelling it frees the place.
   */
  @Test
  public void patientBooksTheLastPlaceOfATimeAndCancelsItFromTheRecords() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    // External storage is reported mounted before any screen that takes photos is opened.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    RegistrationTimeSelectListActivity times = openTimes();
    // openTimes waits for 1 + 3 adapter rows, and row 1 is the first time, which it has already
    // tapped.
    assertEquals("市中医院-针灸科", text(row((ListView) times.findViewById(R.id.select_list), 1), R.id.tv_hosname));
    assertEquals("请按预约时间到院就诊，爽约三次将暂停预约", text(times, R.id.tv_desc_intro));

    // The first time's tap inside openTimes already started the disease list; the time list stays
    // open, so its title button can still start ProcessActivity.
    RegistrationDiseaseSelectListActivity diseases = next(times, RegistrationDiseaseSelectListActivity.class);
    times.findViewById(R.id.title_right_tv).performClick();
    ProcessActivity process = next(times, ProcessActivity.class);
    ListView steps = process.findViewById(R.id.process_listview);
    // The process screen fills asynchronously with three steps, the second being the choice of
    // time and disease.
    StandInServer.waitUntil(() -> steps.getAdapter().getCount() == 3);
    assertEquals("第二步 选择时间和疾病", text(row(steps, 1), R.id.pro_title));
    ListView diseaseList = diseases.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> diseaseList.getAdapter().getCount() == 2);
    diseaseList.performItemClick(row((ListView) diseases.findViewById(R.id.select_list), 0), 0, 0);

    RegistrationInfoEditActivity edit = next(diseases, RegistrationInfoEditActivity.class);
    // A fresh case screen reports none of the two questions answered and holds one cell in the
    // first photo grid.
    StandInServer.waitUntil(() -> text(edit, R.id.symptom_qus_tv).equals("已做0题,一共2题")
        && ((ViewGroup) edit.findViewById(R.id.grid_layout1)).getChildCount() == 1);
    edit.findViewById(R.id.first_img_intro_tv).performClick();
    DescIntroActivity firstPhotos = next(edit, DescIntroActivity.class);
    StandInServer.waitUntil(() -> text(firstPhotos, R.id.tv_desc_intro).equals("第一次预约该医生，请上传舌苔和面部照片"));
    edit.findViewById(R.id.registration_desc_et).performClick();
    RegistrationSymptomQusActivity qus = next(edit, RegistrationSymptomQusActivity.class);
    // The question views exist only once the questions load; after the single-choice tap, two
    // options are ticked by their text, so that question takes more than one answer.
    StandInServer.waitUntil(() -> qus.findViewById(8212) != null);
    qus.findViewById(8212).performClick();
    withText(qus.findViewById(R.id.visit_pages), "A.前额").performClick();
    withText(qus.findViewById(R.id.visit_pages), "C.后脑").performClick();
    qus.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(() -> text(edit, R.id.symptom_qus_tv).equals("已做2题,一共2题"));
    // The answers come back as one line per question, numbered, with a multiple answer joined by
    // commas: 2 questions give the two lines shown.
    assertEquals("1.头痛多久了:B.一个月以内\n2.头痛的部位:A.前额,C.后脑", text(edit, R.id.registration_desc_et));

    edit.findViewById(R.id.symptom_layout).performClick();
    SymptomPositionSelectActivity symptoms = next(edit, SymptomPositionSelectActivity.class);
    ListView details = symptoms.findViewById(R.id.listview2);
    // Ticks the second symptom of the first position, switches to the second position (whose first
    // entry is 胃胀) and back, and checks the tick survives the switch.
    StandInServer.waitUntil(() -> details.getAdapter().getCount() == 2);
    details.performItemClick(row(details, 1), 1, 0);
    ListView positions = symptoms.findViewById(R.id.listview1);
    positions.performItemClick(row(positions, 1), 1, 0);
    StandInServer.waitUntil(() -> Screens.row(details, 0, R.id.tv_name).equals("胃胀"));
    positions.performItemClick(row(positions, 0), 0, 0);
    StandInServer.waitUntil(() -> Screens.row(details, 0, R.id.tv_name).equals("头痛"));
    assertEquals(View.VISIBLE, row(details, 1).findViewById(R.id.iv_ok).getVisibility());
    // Going back carries the chosen symptom, 头晕, to the case screen.
    symptoms.onBackPressed();
    assertEquals("头晕", text(edit, R.id.symptom_tv));
    // A photo is added through the last cell of each of the two grids.
    takePhoto(edit, lastCell(edit.findViewById(R.id.grid_layout1)));
    takePhoto(edit, lastCell(edit.findViewById(R.id.grid_layout)));
    ((EditText) edit.findViewById(R.id.gms_desc_et)).setText("青霉素过敏");
    StandInServer.allowToasts();
    // The title button submits the case; the screen finishes only after the server accepts it.
    edit.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(edit::isFinishing);
    assertEquals("提交病例成功", ShadowToast.getTextOfLatestToast());

    // The booked time has no place left, so this time openTimes ends on the full dialog rather
    // than on a started screen.
    RegistrationTimeSelectListActivity again = openTimes();
    Dialog full = ShadowDialog.getLatestDialog();
    assertEquals("该时段号源已满，请选择其他时间", text(full.findViewById(R.id.tv_msg)));
    full.findViewById(R.id.btnOk).performClick();
    // Confirming the full dialog must start nothing.
    assertNull(shadowOf(again).getNextStartedActivity());

    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    StandInServer.waitUntil(() -> main.findViewById(R.id.layout_my_item2) != null);
    // The records entry of the me tab appears only after the tab is shown, hence the wait before
    // tapping it.
    main.findViewById(R.id.layout_my_item2).performClick();
    RegistrationRecordActivity records = next(main, RegistrationRecordActivity.class);
    ListView recordList = Screens.list(records.findViewById(R.id.pull_listview));
    // The adapter count of 2 + 2 holds two records, read at positions 1 and 2: the new booking
    // under review first, then an earlier confirmed booking.
    StandInServer.waitUntil(() -> recordList.getAdapter().getCount() == 2 + 2);
    assertEquals("正在审核", text(row(recordList, 1), R.id.tv_status));
    assertEquals("省中医院-内科", text(row(recordList, 2), R.id.tv_hosname));
    assertEquals("预约成功", text(row(recordList, 2), R.id.tv_status));
    recordList.performItemClick(row(recordList, 1), 1, 0);

    NotiRegistrationSymptomDetailActivity detail = next(records, NotiRegistrationSymptomDetailActivity.class);
    // The detail screen is ready once its description has text and its first grid shows the one
    // photo sent.
    StandInServer.waitUntil(() -> text(detail, R.id.info_desc_tv).length() > 0
        && ((ViewGroup) detail.findViewById(R.id.grid_layout1)).getChildCount() == 1);
    assertEquals("正在审核", text(detail, R.id.tv_status));
    assertEquals("李医生", text(detail, R.id.tv_username));
    assertEquals("头晕", text(detail, R.id.id_symptom_desc_tv));
    assertEquals("青霉素过敏", text(detail, R.id.id_allergy_tv));
    assertEquals("1.头痛多久了:B.一个月以内\n2.头痛的部位:A.前额,C.后脑", text(detail, R.id.info_desc_tv));
    assertEquals(1, ((ViewGroup) detail.findViewById(R.id.grid_layout)).getChildCount());
    StandInServer.allowToasts();
    // The title button cancels the booking; the status text changes once the server confirms it.
    detail.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(() -> text(detail, R.id.tv_status).equals("挂号取消"));
    assertEquals("取消挂号成功", ShadowToast.getTextOfLatestToast());
    // The reloaded details show each photo once.
    assertEquals(1, ((ViewGroup) detail.findViewById(R.id.grid_layout)).getChildCount());

    // After cancelling, tapping the same time must start the disease list again, showing the place
    // was freed.
    next(openTimes(), RegistrationDiseaseSelectListActivity.class);
  }

  /**
   * The person screen as the doctor's page opens it (no extras): an empty name is refused here;
   * the filled-in details go to the server, whose notice leads to the visitor list.
   */
  @Test
  public void patientSendsTheVisitorsDetailsAndFindsThemFromTheNotice() throws Exception {
    StandInServer.login("13800000002", "pat223456");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The person screen is opened with no extras, as the doctor's page opens it.
    RegistrationPersonInfoEditAcitivity person = Robolectric.buildActivity(RegistrationPersonInfoEditAcitivity.class,
        new Intent(RuntimeEnvironment.getApplication(), RegistrationPersonInfoEditAcitivity.class)).setup().get();
    StandInServer.waitUntil(() -> text(person, R.id.tv_desc_intro).equals("请填写就诊人的真实信息，审核通过后即可预约"));
    // The visitor count is noted before editing, so that the check after the photo can show
    // nothing is stored before submitting.
    int persons = StandInServer.store().table("ghpersons").size();
    // An empty name is refused on the screen with a toast, without calling the server.
    person.findViewById(R.id.title_right_tv).performClick();
    assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

    // Name and number are typed through the shared editor screen; the id type comes from its own
    // list, whose second row is 护照.
    edit(person, R.id.info_name_layout, "王小芳");
    edit(person, R.id.register_num_layout, "D20260003");
    person.findViewById(R.id.id_type_layout).performClick();
    IdTypeSelectListActivity types = next(person, IdTypeSelectListActivity.class);
    ListView typeList = types.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> typeList.getAdapter().getCount() == 3);
    typeList.performItemClick(row(typeList, 1), 1, 0);
    assertEquals("护照", text(person, R.id.id_type_tv));
    edit(person, R.id.id_num_layout, "E12345678");
    takePhoto(person, lastCell(person.findViewById(R.id.grid_layout)));
    // Editing fields and adding a photo store nothing; only the submit below sends the visitor.
    assertEquals(persons, StandInServer.store().table("ghpersons").size());
    StandInServer.allowToasts();
    person.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(person::isFinishing);
    assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

    ListView notices = openNotices();
    // The submit adds a notice that names the visitor, shown at row 1 with its unread mark
    // visible.
    assertEquals("您的就诊人信息（王小芳）已提交，正在审核", text(row(notices, 1), R.id.contents));
    assertEquals(View.VISIBLE, row(notices, 1).findViewById(R.id.isRead).getVisibility());
    notices.performItemClick(row(notices, 1), 1, 0);
    // Tapping the notice starts the visitor list, which is picked up as the next started screen.
    NoficationRegistrationInfoAcitivity visitors = next(person, NoficationRegistrationInfoAcitivity.class);
    ListView visitorList = Screens.list(visitors.findViewById(R.id.doctor_pull_listview));
    // Two visitors fill the list at positions 1 and 2: the new one under review, then an earlier
    // refused one.
    StandInServer.waitUntil(() -> visitorList.getAdapter().getCount() == 2 + 2);
    View added = row(visitorList, 1);
    assertEquals("王小芳", text(added, R.id.info_name_tv));
    assertEquals("护照", text(added, R.id.id_type_tv));
    assertEquals("审核中", text(added, R.id.tv_title_info));
    assertEquals("未通过审核", text(row(visitorList, 2), R.id.tv_title_info));
    // Reopening the notices shows the tapped notice as read.
    assertEquals(View.GONE, row(openNotices(), 1).findViewById(R.id.isRead).getVisibility());
  }

  /** NotificationActivity, which nothing starts, with its two notices. */
  private static ListView openNotices() throws Exception {
    // The activity is set up directly, then waits for 2 + 2 adapter rows, the two notices at
    // positions 1 and 2.
    NotificationActivity activity = Robolectric.setupActivity(NotificationActivity.class);
    ListView list = Screens.list(activity.findViewById(R.id.notifications_pull_listview));
    StandInServer.waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
    // Draining the activity before returning lets the caller read rows without a pending update
    // changing them.
    drain(activity);
    return list;
  }

  /** Taps a row of the person screen and types the text in the editor it opens. */
  private static void edit(Activity activity, int row, String text) {
    // Each tapped row opens PersonalInfoEdit2Activity; its title button hands the typed text back
    // to the person screen.
    activity.findViewById(row).performClick();
    PersonalInfoEdit2Activity editor = next(activity, PersonalInfoEdit2Activity.class);
    ((EditText) editor.findViewById(R.id.content)).setText(text);
    editor.findViewById(R.id.title_right_tv).performClick();
  }

  /** The time list as the doctor's page opens it, with its first time tapped. */
  private static RegistrationTimeSelectListActivity openTimes() throws Exception {
    // The time list needs the doctor's uid, the same extra the doctor's page passes.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationTimeSelectListActivity.class)
        .putExtra("uid", "u-doc-1");
    RegistrationTimeSelectListActivity times =
        Robolectric.buildActivity(RegistrationTimeSelectListActivity.class, intent).setup().get();
    ListView list = times.findViewById(R.id.select_list);
    // The list is ready at 1 + 3 adapter rows; draining before the tap keeps row 1 pointing at the
    // first time.
    StandInServer.waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
    drain(times);
    list.performItemClick(row((ListView) times.findViewById(R.id.select_list), 1), 1, 0);
    // The tap ends in one of two ways: a free time starts the disease list, while a full time
    // shows a CustomDialog. Since && binds tighter than ||, the wait ends on either a started
    // screen or a showing CustomDialog.
    StandInServer.waitUntil(() -> shadowOf(times).peekNextStartedActivity() != null
        || ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
    return times;
  }
}
