package com.rennevan.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannevo.tt.R;

import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Steps that tests going from screen to screen share. */
public final class Screens {

  private Screens() {
  }

  /** The screen the app started last, built from its intent. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Forgets the screens started so far (the main screen after login, say). */
  public static void drain(Activity activity) {
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // dropped
    }
  }

  /** Taps an add tile, picks the camera in the dialog, and the camera saves a photo where asked. */
  public static void takePhoto(Activity activity, View add) throws Exception {
    add.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
  }

  /** The last cell of a grid: the add tile of the photo grids. */
  public static View lastCell(View grid) {
    return ((ViewGroup) grid).getChildAt(((ViewGroup) grid).getChildCount() - 1);
  }

  /** A list's row as its adapter draws it. */
  public static View row(AdapterView<?> list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  /** The first text view under root that shows the text, or null. */
  public static View withText(View root, String text) {
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = withText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public static String text(Activity activity, int id) {
    return text(activity.findViewById(id));
  }

  public static String text(View parent, int id) {
    return text(parent.findViewById(id));
  }

  public static String text(View view) {
    return ((TextView) view).getText().toString();
  }
}
