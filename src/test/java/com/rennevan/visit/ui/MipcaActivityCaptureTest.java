package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MipcaActivityCaptureTest {

  /** Opens the scanner, taps "相册" and answers the picker with the picture. */
  private static MipcaActivityCapture pick(int[] pixels, int side) throws Exception {
    MipcaActivityCapture activity = Robolectric.setupActivity(MipcaActivityCapture.class);
    Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    File file = new File(activity.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    activity.title_right_tv.performClick();
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, picker.getAction());
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    return activity;
  }

  private static int[] qrCode(String text, int side) throws Exception {
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
        Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    int[] pixels = new int[side * side];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = matrix.get(i % side, i / side) ? 0xff000000 : 0xffffffff;
    }
    return pixels;
  }

  @Test
  public void pickedQrCodeComesBackAsTheResult() throws Exception {
    String text = "{\"s\":3,\"docuid\":\"u-doc-1\",\"docname\":\"李医生\"}";
    MipcaActivityCapture activity = pick(qrCode(text, 400), 400);

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
  }

  @Test
  public void pictureWithoutACodeSaysSoAndStays() throws Exception {
    int[] pixels = new int[300 * 300];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xff000000 | (i % 300 * 255 / 299) * 0x010101;
    }
    MipcaActivityCapture activity = pick(pixels, 300);

    assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    assertNull(shadowOf(activity).getResultIntent());
  }
}
