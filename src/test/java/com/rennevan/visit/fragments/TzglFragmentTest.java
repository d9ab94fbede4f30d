/*
 * Runs a doctor through a patient's feature tab with the StandInServer rule shared by the class.
 * Every sub-screen is built from the intent its parent started, obtained through Screens.next.
 * Every edit or add screen is handed to Screens.closes before the parent's list is read again.
 * Because saves, deletes and reloads answer asynchronously, each list check polls until the
 * expected row count or label appears, and only then does the test read titles or click positions.
 * Item positions depend on the list order the earlier steps produced, with the newest record
 * first.
 */
package com.rennevan.visit.fragments;

import static com.rennevan.visit.Screens.closes;
import static com.rennevan.visit.Screens.rows;
import static com.rennevan.visit.Screens.next;
import static com.rennevan.visit.Screens.open;
import static com.rennevan.visit.Screens.row;
import static com.rennevan.visit.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.TzbhAddActivity;
import com.rennevan.visit.ui.TzbhDetailAcitivty;
import com.rennevan.visit.ui.TzbhEditActivity;
import com.rennevan.visit.ui.TzbxAddActivity;
import com.rennevan.visit.ui.TzbxDetailAcitivty;
import com.rennevan.visit.ui.TzbxEditActivity;
import com.rennevan.visit.ui.TzbxPreviewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TzglFragmentTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * On the feature tab of a patient's page (opened with the intent PatientFragment builds), the
   * doctor adds two feature records, fills in a detail of one and deletes it, then adds two change
   * records and writes one; each change shows when the screen loads again.
   */
  @Test
  public void doctorKeepsFeatureAndChangeRecords() throws Exception {
    // Signs in as the doctor whose uid is passed below as bdocuid.
    StandInServer.login("13900000001", "doc123456");
    Intent fromPatientTab = new Intent(RuntimeEnvironment.getApplication(), PatientDetailMainActivity.class)
        .putExtra("uid", "u-pat-1").putExtra("bdocuid", "u-doc-1");
    PatientDetailMainActivity main = open(PatientDetailMainActivity.class, fromPatientTab);
    // Idling after the tab switch lets the tab's views be created, so that tzbx and tzbh can be
    // found and clicked.
    main.findViewById(R.id.radio_tzgl).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    main.findViewById(R.id.tzbx).performClick();
    TzbxDetailAcitivty features = next(main, TzbxDetailAcitivty.class);
    ListView featureRows = Screens.list(features);
    // The feature list starts empty for this patient, and the screen reports that with a toast;
    // waiting for it also means the first load has finished before anything is added.
    StandInServer.waitUntil(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
    for (int i = 1; i <= 2; i++) {
      features.findViewById(R.id.title_right_tv).performClick();
      TzbxAddActivity add = next(features, TzbxAddActivity.class);
      add.findViewById(R.id.title_right_tv).performClick();
      closes(add);
      // The lambda needs an effectively final copy of the loop counter.
      int added = i;
      // Each save reloads the list, and waiting for exactly i rows keeps the next add from
      // overlapping that reload.
      StandInServer.waitUntil(() -> rows(featureRows) == added);
    }
    // The newest record comes first, so the one added second heads the list.
    assertEquals("病历 2", row(featureRows, 1, R.id.tv_title));
    assertEquals("病历 1", row(featureRows, 2, R.id.tv_title));

    // Position 1 is 病历 2: after it is deleted below, only 病历 1 remains.
    featureRows.performItemClick(null, 1, 0);
    TzbxPreviewActivity preview = next(features, TzbxPreviewActivity.class);
    TextView time = preview.findViewById(R.id.fzsj_tv);
    // The preview shows a filled or unfilled label for each field, not the field's text, and a new
    // record's onset time starts unfilled.
    StandInServer.waitUntil(() -> time.getText().toString().equals("发作时间未填写"));
    preview.findViewById(R.id.fzsj_ll).performClick();
    TzbxEditActivity edit = next(preview, TzbxEditActivity.class);
    StandInServer.allowToasts();
    // Saving empty content is refused with a toast, and the store check below confirms that
    // nothing was written.
    edit.findViewById(R.id.title_right_tv).performClick();
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    // The preview's record id comes from its intent; `findFirst().get()` fails the test if no
    // stored row has that id.
    int id = preview.getIntent().getIntExtra("mdetailid", 0);
    assertNull(StandInServer.store().table("tzfeatures").stream()
        .filter(r -> r.get("id").getAsInt() == id).findFirst().get().get("fzsj"));
    ((EditText) edit.findViewById(R.id.content)).setText("多在午后发作");
    edit.findViewById(R.id.title_right_tv).performClick();
    closes(edit);
    StandInServer.waitUntil(() -> time.getText().toString().equals("发作时间已填写"));
    assertEquals("发作部位未填写", text(preview, R.id.fzbw_tv));
    // Reopening the editor shows the saved text, so the editor loads the stored value rather than
    // starting blank.
    preview.findViewById(R.id.fzsj_ll).performClick();
    TzbxEditActivity again = next(preview, TzbxEditActivity.class);
    assertEquals("多在午后发作", text(again, R.id.content));

    preview.findViewById(R.id.title_right_tv).performClick();
    // Clicking the dialog's btnCancel goes on to delete the record: the preview closes and the
    // list drops to one row.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    closes(preview);
    StandInServer.waitUntil(() -> rows(featureRows) == 1);
    assertEquals("病历 1", row(featureRows, 1, R.id.tv_title));

    // Change records live on a separate screen with its own list and add and edit screens.
    main.findViewById(R.id.tzbh).performClick();
    TzbhDetailAcitivty changes = next(main, TzbhDetailAcitivty.class);
    ListView changeRows = Screens.list(changes);
    for (int i = 1; i <= 2; i++) {
      changes.findViewById(R.id.title_right_tv).performClick();
      TzbhAddActivity add = next(changes, TzbhAddActivity.class);
      add.findViewById(R.id.title_right_tv).performClick();
      closes(add);
      int added = i;
      StandInServer.waitUntil(() -> rows(changeRows) == added);
    }
    // Position 2 is edited and then reopened; the reopened editor must load the new text, which
    // arrives asynchronously.
    changeRows.performItemClick(null, 2, 0);
    TzbhEditActivity change = next(changes, TzbhEditActivity.class);
    ((EditText) change.findViewById(R.id.content)).setText("服药两周后头痛次数减半");
    change.findViewById(R.id.title_right_tv).performClick();
    closes(change);
    changeRows.performItemClick(null, 2, 0);
    TzbhEditActivity reopened = next(changes, TzbhEditActivity.class);
    TextView content = reopened.findViewById(R.id.content);
    StandInServer.waitUntil(() -> content.getText().toString().equals("服药两周后头痛次数减半"));
  }
}
