package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The phone's photo album: answers the picker an activity started with a photo saved there. */
public final class Album {

  private Album() {
  }

  /** Saves a width x height JPEG in the album and hands it to the activity's pending pick. */
  public static File pick(Activity activity, String name, int width, int height) throws IOException {
    IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
    picture.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    return picture;
  }
}
