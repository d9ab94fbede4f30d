package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.util.DensityUtil;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicAddActivityTest {

  @Rule
  public final CameraFolder dir = new CameraFolder();

  /** Photos fill three columns row by row, with the screen's 20 dp gap between cells and none at the edges. */
  @Test
  public void takenPhotosAreLaidOutInThreeColumnsWithGapsOnlyBetweenThem() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    TopicAddActivity activity = Robolectric.setupActivity(TopicAddActivity.class);
    for (int i = 0; i < 4; i++) {
      takePhoto(activity);
    }
    shadowOf(Looper.getMainLooper()).idle();

    ViewGroup grid = activity.findViewById(R.id.grid_layout);
    int gap = DensityUtil.dip2px(activity, 20);
    View first = grid.getChildAt(0);
    int w = first.getWidth();
    int h = first.getHeight();
    for (int i = 0; i < 4; i++) {
      View cell = grid.getChildAt(i);
      assertEquals(i % 3 * (w + gap), cell.getLeft());
      assertEquals(i / 3 * (h + gap), cell.getTop());
    }
    assertEquals(grid.getWidth(), grid.getChildAt(2).getRight());
    assertEquals(2 * h + gap, grid.getHeight());
  }

  /** Taps the upload button, picks the camera, and the camera saves a photo where it was asked to. */
  private static void takePhoto(Activity activity) throws Exception {
    activity.findViewById(R.id.topic_add_upload_iv).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
  }
}
