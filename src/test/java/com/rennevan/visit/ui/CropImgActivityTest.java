/*
 * Checks that CropImgActivity's confirm button writes an avatar that matches what the round
 * cut-out shows. A gradient JPEG is written into the rule's folder and passed as the "url" extra,
 * and then the photo is dragged. After 完成 is pressed, the file at Constants.IMAGE_PATH +
 * IMAGE_NAME is compared at five points with the crop view drawn onto a bitmap. Native graphics
 * mode gives real decoding and drawing, so pixel colours can be compared.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.commons.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImgActivityTest {

  @Rule
  public final CameraFolder dir = new CameraFolder();

  /**
   * The avatar saved for upload on "完成" is the square around the round cut-out, a third of the
   * view's width in radius, showing what the cut-out shows after the user moved the photo.
   */
  @Test
  public void confirmingSavesTheSquareAroundTheCutOutForUpload() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImgActivity.class)
        .putExtra("url", gradientPhoto().getPath());
    CropImgActivity activity = Robolectric.buildActivity(CropImgActivity.class, intent).setup().get();
    // Idling runs posted work so the crop view has its size before move() reads it.
    shadowOf(Looper.getMainLooper()).idle();
    View cropView = activity.findViewById(R.id.cropview);
    move(cropView, 30, -40);

    activity.findViewById(R.id.title_right_tv).performClick();

    Bitmap avatar = BitmapFactory.decodeFile(Constants.IMAGE_PATH + Constants.IMAGE_NAME);
    // The radius is a third of the view's width, so a 480-wide view gives a radius of 160 and a
    // 320 by 320 avatar.
    int radius = cropView.getWidth() / 3;
    assertEquals(2 * radius, avatar.getWidth());
    assertEquals(2 * radius, avatar.getHeight());
    Bitmap screen = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
    cropView.draw(new Canvas(screen));
    int cx = cropView.getWidth() / 2;
    // Per this test, the cut-out is centred horizontally, 50 pixels above a third of the view's
    // height.
    int cy = cropView.getHeight() / 3 - 50;
    // The centre plus four points half a radius away along each axis, all inside the circle.
    int[][] offsets = { { 0, 0 }, { -radius / 2, 0 }, { radius / 2, 0 }, { 0, -radius / 2 }, { 0, radius / 2 } };
    for (int[] d : offsets) {
      // Avatar pixel (radius, radius) is its centre, which lines up with the cut-out's centre on
      // screen.
      assertSameColour(screen.getPixel(cx + d[0], cy + d[1]), avatar.getPixel(radius + d[0], radius + d[1]));
    }
  }

  /** A camera photo whose red grows to the right and green downwards. */
  private File gradientPhoto() throws Exception {
    Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 480; x++) {
      for (int y = 0; y < 640; y++) {
        // Integer division maps 0 to 0 and 479 to 255; for example, x = 240 gives 61200 / 479 =
        // 127. Blue stays at 128, so it carries no position.
        photo.setPixel(x, y, Color.rgb(x * 255 / 479, y * 255 / 639, 128));
      }
    }
    File file = dir.newFile("photo.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    return file;
  }

  /** One finger drags the photo by (dx, dy). */
  private static void move(View view, int dx, int dy) {
    long t = SystemClock.uptimeMillis();
    int x = view.getWidth() / 2;
    int y = view.getHeight() / 2;
    // A down at the centre, a move by (dx, dy) 50 ms later and an up at the moved point 100 ms
    // after the down, all sharing down time t.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  private static void assertSameColour(int expected, int actual) {
    // Blue is left out because it is constant, and 12 per channel allows for JPEG loss.
    assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) <= 12
        && Math.abs(Color.green(expected) - Color.green(actual)) <= 12);
  }
}
