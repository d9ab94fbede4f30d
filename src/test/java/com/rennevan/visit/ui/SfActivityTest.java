/*
 * Tests the prescription photo flow by playing the camera's part. pressCamera empties the
 * activity's start queues, presses the camera button and takes the capture intent. photograph
 * writes a JPEG into the file that intent names and then hands back RESULT_OK. The test checks
 * that a cancelled capture opens nothing, that a photo carrying a QR code leads through the
 * loading screen to a result listing its words, and that a blank photo ends in a retry dialog.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.fragments.YfRecommendFragment;
import com.rennevan.visit.widget.LabelsView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SfActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /** Presses the camera button and returns the camera's intent. */
  private static Intent pressCamera(SfActivity sf) {
    // Each getNext call removes one queued intent, so the empty-bodied loop drains both queues.
    // Otherwise an older start could be taken for the camera's.
    while (shadowOf(sf).getNextStartedActivityForResult() != null || shadowOf(sf).getNextStartedActivity() != null) {
      // screens started earlier
    }
    sf.findViewById(R.id.sf_bt).performClick();
    Intent capture = shadowOf(sf).getNextStartedActivityForResult().intent;
    // The same start is also queued as a plain started activity. Popping it here means a later
    // getNextStartedActivity sees only screens opened by the result.
    shadowOf(sf).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    return capture;
  }

  /** Presses the camera button and answers as the camera does, with a photo of a paper holding text. */
  private static void photograph(SfActivity sf, String qrText) throws Exception {
    Intent capture = pressCamera(sf);
    Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.WHITE);
    if (qrText != null) {
      // The 400-pixel code is drawn at offset 100 on the 600-pixel sheet, leaving a 100-pixel
      // white border on every side: columns 100 to 499 hold the code and columns 500 to 599 stay
      // white.
      BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 400, 400,
          Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
      for (int x = 0; x < 400; x++) {
        for (int y = 0; y < 400; y++) {
          photo.setPixel(100 + x, 100 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
      }
    }
    // The result carries no data intent, so the photo reaches the activity only through the file
    // named by EXTRA_OUTPUT.
    Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream file = new FileOutputStream(out.getPath())) {
      photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
    }
    shadowOf(sf).receiveResult(capture, Activity.RESULT_OK, null);
  }

  @Test
  public void patientPhotographsAPrescriptionAndSeesItsHerbs() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    YfRecommendFragment yf = Screens.tab(main, R.id.radio_yf, YfRecommendFragment.class);
    yf.getView().findViewById(R.id.sf_bt).performClick();
    SfActivity sf = Screens.next(main, SfActivity.class);

    Intent cancelled = pressCamera(sf);
    shadowOf(sf).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
    assertNull(shadowOf(sf).getNextStartedActivity());

    // The encoded text separates its words with a space and an enumeration comma. The result must
    // still list exactly three words in their written order.
    photograph(sf, "川芎 白芷、防风");
    SfLoadingActivity loading = Screens.next(sf, SfLoadingActivity.class);
    StandInServer.waitUntil(loading::isFinishing);
    SfResultSuccessActivity result = Screens.next(loading, SfResultSuccessActivity.class);
    LabelsView words = (LabelsView) result.findViewById(R.id.sf_result_lv);
    List<String> shown = new ArrayList<String>();
    for (int i = 0; i < words.getChildCount(); i++) {
      shown.add(((TextView) words.getChildAt(i)).getText().toString());
    }
    assertEquals(Arrays.asList("川芎", "白芷", "防风"), shown);
    Rect seen = new Rect();
    words.getChildAt(0).getGlobalVisibleRect(seen);
    // The first label's visible rect must be as wide as the label itself, which shows it is not
    // cut off by its parent.
    assertEquals(words.getChildAt(0).getWidth(), seen.width());

    photograph(sf, null);
    SfLoadingActivity again = Screens.next(sf, SfLoadingActivity.class);
    StandInServer.waitUntil(again::isFinishing);
    Dialog retry = ShadowDialog.getLatestDialog();
    assertEquals("无法识别您的药方", ((TextView) retry.findViewById(R.id.tv_msg)).getText().toString());
    // With no code on the paper, the loading screen ends in the retry dialog and starts no result
    // screen.
    assertNull(shadowOf(again).getNextStartedActivity());
  }
}
