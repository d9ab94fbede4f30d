package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannevo.tt.R;
import com.rennevan.visit.ui.VisitMainActivity;

import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps that tests share: following the app to the screen it opens, taking a photo, lists. */
public final class Screens {

  private Screens() {
  }

  /** Waits until the app starts a screen of the class, and builds it from the app's intent. */
  public static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
    Intent[] found = new Intent[1];
    StandInServer.waitUntil(() -> {
      Intent intent;
      while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
        if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
          found[0] = intent;
          return true;
        }
      }
      return false;
    });
    return Robolectric.buildActivity(screen, found[0]).setup().get();
  }

  /**
   * Taps the add button, picks the camera in the dialog, and the camera saves a photo where it
   * was asked to (a CameraFolder rule must stand in for the camera folder).
   */
  public static void takePhoto(Activity activity, View addButton) throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    addButton.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
  }

  /** Opens the Me tab of the main screen and the entry on it that starts the screen. */
  public static <T extends Activity> T openFromMeTab(int entry, Class<T> screen) throws Exception {
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_business_card).performClick();
    StandInServer.waitUntil(() -> main.findViewById(entry) != null);
    main.findViewById(entry).performClick();
    return next(screen);
  }

  /** The list of a screen laid out as fragment_doctor_all (a pull-to-refresh list). */
  public static ListView list(Activity screen) {
    return ((PullToRefreshListView) screen.findViewById(R.id.doctor_pull_listview)).getRefreshableView();
  }

  /** The rows of a pull-to-refresh list, without its header and footer. */
  public static int rows(ListView list) {
    return list.getAdapter() == null ? 0
        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }
}
