package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lannevo.tt.R;

import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps that tests share: following the app to the screen it opens, taking a photo. */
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
}
