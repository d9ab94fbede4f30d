package com.rennevan.visit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.ui.BlphotoAddActivity;
import com.rennevan.visit.ui.CaseAddActivity;
import com.rennevan.visit.ui.CasePreviewActivity;
import com.rennevan.visit.ui.PatientDetailMainActivity;

import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlglFragmentTest {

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
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13900000001", "doc123456");
    Intent fromPatientTab = new Intent(RuntimeEnvironment.getApplication(), PatientDetailMainActivity.class)
        .putExtra("uid", "u-pat-1").putExtra("bdocuid", "u-doc-1");
    PatientDetailMainActivity main = Robolectric.buildActivity(PatientDetailMainActivity.class, fromPatientTab)
        .setup().get();
    ListView records = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
        main.findViewById(R.id.doctor_pull_listview)).getRefreshableView();
    for (int i = 1; i <= 2; i++) {
      main.findViewById(R.id.title_right_tv).performClick();
      CaseAddActivity add = next(main, CaseAddActivity.class);
      add.findViewById(R.id.title_right_tv).performClick();
      StandInServer.waitUntil(add::isFinishing);
    }
    StandInServer.waitUntil(() -> count(records) == 2);
    assertEquals("病历 2", row(records, 1, R.id.tv_title));
    assertEquals("病历 1", row(records, 2, R.id.tv_title));

    records.performItemClick(null, 2, 0);
    CasePreviewActivity preview = next(main, CasePreviewActivity.class);
    TextView casePhoto = preview.findViewById(R.id.case_photo_tv);
    StandInServer.waitUntil(() -> casePhoto.getText().toString().equals("病例照片还未上传"));

    preview.findViewById(R.id.case_photo_ll).performClick();
    BlphotoAddActivity photos = next(preview, BlphotoAddActivity.class);
    StandInServer.allowToasts();
    photos.findViewById(R.id.btn_next).performClick();
    assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
    takePhoto(photos, ((ViewGroup) photos.findViewById(R.id.grid_layout1)).getChildAt(0));
    photos.findViewById(R.id.btn_next).performClick();
    StandInServer.waitUntil(photos::isFinishing);
    StandInServer.waitUntil(() -> casePhoto.getText().toString().equals("病例照片已上传"));
  }

  /** The screen the activity started last, built from the intent it started it with. */
  static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The rows of a list without its pull-to-refresh header and footer. */
  static int count(ListView list) {
    return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
  }

  static String row(ListView list, int position, int textId) {
    View view = list.getAdapter().getView(position, null, list);
    return ((TextView) view.findViewById(textId)).getText().toString();
  }

  /** Taps the add tile, picks the camera, and the camera saves a photo where it was asked to. */
  static void takePhoto(Activity activity, View addTile) throws Exception {
    addTile.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
  }
}
