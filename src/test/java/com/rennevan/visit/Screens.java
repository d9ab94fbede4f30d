package com.rennevan.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Steps through the app's screens that several tests share. */
public final class Screens {

  private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

  private Screens() {
  }

  /** The screen the activity started last, built from the intent it started it with. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return open(type, intent);
  }

  public static <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    SCREENS.put(controller.get(), controller);
    return controller.get();
  }

  /** Waits until the screen finishes and destroys it, as Android does once it is closed. */
  public static void closes(Activity activity) throws InterruptedException {
    StandInServer.waitUntil(activity::isFinishing);
    SCREENS.remove(activity).pause().stop().destroy();
  }

  /** The rows of a list without its pull-to-refresh header and footer. */
  public static int count(ListView list) {
    return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
  }

  public static String row(ListView list, int position, int textId) {
    View view = list.getAdapter().getView(position, null, list);
    return ((TextView) view.findViewById(textId)).getText().toString();
  }

  /** Taps the add tile, picks the camera, and the camera saves a photo where it was asked to. */
  public static void takePhoto(Activity activity, View addTile) throws Exception {
    addTile.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
