/*
 * Tests the QR scanner's album path and the flows its results start. pick writes a bitmap to a PNG
 * in the cache, taps the scanner's album button and answers its ACTION_PICK request with the
 * file's URI. qrCode draws a code from a ZXing matrix for the scanner to decode. savedCode keeps
 * the code a QR screen loads from the server, and scanAs signs in, runs the scanner from a
 * main-screen row and hands its result back to the main screen. Native graphics mode lets bitmaps
 * encode and decode with real pixels.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MipcaActivityCaptureTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /** Opens the scanner, taps "相册" and answers the picker with the picture. */
  private static MipcaActivityCapture pick(int[] pixels, int side) throws Exception {
    // pixels must hold side × side values, because Bitmap.createBitmap reads that many.
    MipcaActivityCapture activity = Robolectric.setupActivity(MipcaActivityCapture.class);
    Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    File file = new File(activity.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so quality 100 has no effect and the pixels survive as drawn.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    activity.title_right_tv.performClick();
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, picker.getAction());
    // Answers the picker the way a gallery would, with the file's URI as data.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    return activity;
  }

  /**
   * Pixel i sits at column i % side and row i / side; with side 400, i = 401 is (1, 1). Set
   * modules are black and the rest white; the UTF-8 hint lets non-ASCII text in the payload
   * encode.
   */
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
    // A JSON payload; the scanner must return it unchanged as the result extra.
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
      // A grey ramp across columns: column x gets x × 255 / 299, from 0 at column 0 to 255 at
      // column 299, the same on every row, so there is no code to find.
      pixels[i] = 0xff000000 | (i % 300 * 255 / 299) * 0x010101;
    }
    MipcaActivityCapture activity = pick(pixels, 300);

    assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    // No result is set when nothing is recognised.
    assertNull(shadowOf(activity).getResultIntent());
  }

  /** Waits for the code a QR screen loads from the server and keeps it as a picture file. */
  private static File savedCode(Activity qr) throws Exception {
    ImageView code = qr.findViewById(R.id.qrcode_iv);
    // Waits for a BitmapDrawable, since the code arrives from the server after setup.
    StandInServer.waitUntil(() -> code.getDrawable() instanceof BitmapDrawable);
    File file = new File(qr.getCacheDir(), "code.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /**
   * Signs in, presses the scan row of the tab, picks the picture in the scanner's album and
   * returns the screen that the main screen opens for the code.
   */
  private static Intent scanAs(String phone, String pwd, int tab, int scanRow, File picture) throws Exception {
    StandInServer.login(phone, pwd);
    // Login leaves the main screen's start intent on the application, and the main screen is built
    // from it.
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    main.findViewById(tab).performClick();
    // Idling runs the tab switch so the scan row exists before it is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(scanRow).performClick();
    Intent scannerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scannerIntent).setup().get();
    scanner.title_right_tv.performClick();
    Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
    shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    // Hands the scanner's result code and intent back to the main screen as its activity result.
    shadowOf(main).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    return shadowOf(main).getNextStartedActivity();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void patientScansTheDoctorsCardAndBecomesTheDoctorsPatient() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    // The card's extras give the disease, doctor, hospital and department the code carries.
    Intent card = new Intent(RuntimeEnvironment.getApplication(), QRCodeShowActivity1.class)
        .putExtra("diskey", "dis-ks").putExtra("disname", "咳嗽").putExtra("docuid", "u-doc-2")
        .putExtra("docname", "王医生").putExtra("hosname", "省中医院").putExtra("depname", "内科");
    File code = savedCode(Robolectric.buildActivity(QRCodeShowActivity1.class, card).setup().get());

    Intent next = scanAs("13800000001", "pat123456", R.id.radio_me, R.id.layout_my_item14, code);
    ScanResultDoctorAddActivity add = Robolectric.buildActivity(ScanResultDoctorAddActivity.class, next).setup().get();
    assertEquals("王医生 邀请你加入", text(add, R.id.tv_1));
    assertEquals("省中医院-内科", text(add, R.id.tv_0));
    // The disease name comes back with a clinic suffix added.
    assertEquals("咳嗽专病门诊", text(add, R.id.tv_2));
    add.findViewById(R.id.invite_bt).performClick();
    StandInServer.waitUntil(add::isFinishing);

    // Signs in as the doctor named on the card, whose patient list should now include the scanner.
    StandInServer.login("13900000002", "doc223456");
    VisitMainActivity doctor = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
    View patients = ((PullToRefreshExpandableListView) doctor.findViewById(R.id.cardholder_listview))
        .getRefreshableView();
    StandInServer.waitUntil(() -> {
      // Each poll runs 100 ms of main-looper time so delayed list updates get a chance to show.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return ShownTexts.of(patients).contains("张三");
    });
  }

  @Test
  public void doctorScansATeamCodeAndTheLeaderSeesTheApplication() throws Exception {
    StandInServer.login("13900000001", "doc123456");
    // A team code carrying the team name and its key.
    Intent card = new Intent(RuntimeEnvironment.getApplication(), QRCodeShowActivity.class)
        .putExtra("teamname", "头痛专病团队").putExtra("tkey", "T1001");
    File code = savedCode(Robolectric.buildActivity(QRCodeShowActivity.class, card).setup().get());

    // A second doctor scans from the business-card tab's sys row.
    Intent next = scanAs("13900000002", "doc223456", R.id.radio_business_card, R.id.layout_my_item_sys, code);
    ScanResultTeamInviteActivity invite = Robolectric.buildActivity(ScanResultTeamInviteActivity.class, next)
        .setup().get();
    assertEquals("李医生 邀请你加入", text(invite, R.id.tv_1));
    assertEquals("头痛专病团队", text(invite, R.id.tv_2));
    assertEquals("王医生", text(invite, R.id.tv_4));
    StandInServer.allowToasts();
    invite.findViewById(R.id.invite_bt).performClick();
    StandInServer.waitUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));

    // Back as the doctor who made the code; the application should list the scanning doctor's uid
    // and name.
    StandInServer.login("13900000001", "doc123456");
    TeamInviteListActivity invites = Robolectric.setupActivity(TeamInviteListActivity.class);
    View rows = Screens.list(invites.findViewById(R.id.doctor_pull_listview));
    StandInServer.waitUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return ShownTexts.of(rows).contains("u-doc-2");
    });
    assertTrue(ShownTexts.of(rows).contains("王医生"));
  }
}
