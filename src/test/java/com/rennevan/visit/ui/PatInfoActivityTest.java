package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.commons.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatInfoActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * Gives photo() a fresh folder for each test.
   */
  @Rule
  public final CameraFolder dir = new CameraFolder();

  @Test
  public void avatarNameAndSignatureAreSavedAndShownAfterTheNextLogin() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The user name loads asynchronously on the Me tab, so the test waits before opening the
    // profile.
    StandInServer.waitUntil(() -> "张三".equals(text(main, R.id.tv_username)));
    main.findViewById(R.id.layout_me_profile).performClick();
    PatInfoActivity info = Robolectric.buildActivity(PatInfoActivity.class, shadowOf(main).getNextStartedActivity())
        .setup().get();

    // Avatar: pick a photo from the album, crop it, upload it.
    info.findViewById(R.id.head_layout).performClick();
    // The chooser dialog's album entry must start a pick intent for a result.
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
    Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class, shadowOf(info).getNextStartedActivity())
        .setup().get();
    // Idling the looper lets the crop screen load its image before the confirm button is pressed.
    shadowOf(Looper.getMainLooper()).idle();
    crop.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(crop::isFinishing);
    assertEquals("设置头像成功", ShadowToast.getTextOfLatestToast());
    // The decoded avatar, read from the file the test expects the crop to have written, is the
    // reference for the Me tab check after the next login.
    Bitmap avatar = BitmapFactory.decodeFile(Constants.IMAGE_PATH + Constants.IMAGE_NAME);

    // An empty name is refused by the editor; then a new name and a new signature.
    info.findViewById(R.id.info_name_layout).performClick();
    // edit() presses confirm at once. The same editor instance is then given the real name and
    // confirmed again, so the refusal must leave it open.
    PersonalInfoEdit2Activity edit = edit(info, "");
    assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    ((EditText) edit.findViewById(R.id.content)).setText("张小三");
    edit.findViewById(R.id.title_right_tv).performClick();
    // The profile screen shows the new name only after the save's round trip, hence the wait.
    StandInServer.waitUntil(() -> "张小三".equals(text(info, R.id.info_name_tv)));
    info.findViewById(R.id.info_sign_layout).performClick();
    edit(info, "饭后散步");
    StandInServer.waitUntil(() -> "饭后散步".equals(text(info, R.id.info_sign_tv)));

    // The next login reads it all from the server; the Me tab loads the avatar from MAP_URL.
    StandInServer.login("13800000001", "pat123456");
    VisitMainActivity again = Robolectric.setupActivity(VisitMainActivity.class);
    again.findViewById(R.id.radio_me).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ImageView head = (ImageView) again.findViewById(R.id.me_iv_myhead);
    // Polls until the head view shows a bitmap that shows() accepts as the saved avatar.
    StandInServer.waitUntil(() -> shows(head, avatar));
    assertEquals("张小三", text(again, R.id.tv_username));
    // A fresh profile screen, started with no extras, must show the signature that came back with
    // the new login.
    PatInfoActivity reread = Robolectric.setupActivity(PatInfoActivity.class);
    assertEquals("饭后散步", text(reread, R.id.info_sign_tv));
  }

  /** Opens the editor that the profile screen started, types the text and presses 完成. */
  private static PersonalInfoEdit2Activity edit(PatInfoActivity info, String content) {
    PersonalInfoEdit2Activity edit = Robolectric
        .buildActivity(PersonalInfoEdit2Activity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    ((EditText) edit.findViewById(R.id.content)).setText(content);
    edit.findViewById(R.id.title_right_tv).performClick();
    return edit;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static boolean shows(ImageView view, Bitmap expected) {
    // Accepts only a bitmap drawable of the same size whose red channel at point (c, c) is within
    // 12 of the expected one. c is half the width, so a 300-wide image is sampled at (150, 150).
    // The tolerance absorbs JPEG loss, and because red grows with x the sample shifts if the image
    // is moved or mirrored sideways.
    Drawable d = view.getDrawable();
    if (!(d instanceof BitmapDrawable)) {
      return false;
    }
    Bitmap shown = ((BitmapDrawable) d).getBitmap();
    int c = expected.getWidth() / 2;
    return shown.getWidth() == expected.getWidth() && shown.getHeight() == expected.getHeight()
        && Math.abs(Color.red(shown.getPixel(c, c)) - Color.red(expected.getPixel(c, c))) <= 12;
  }

  /** An album photo whose red grows to the right. */
  private File photo() throws Exception {
    Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 400; x++) {
      for (int y = 0; y < 600; y++) {
        // Red runs from 0 at x = 0 to 255 at x = 399 with integer division; for example, x = 200
        // gives 51000 / 399 = 127. Green and blue stay fixed.
        photo.setPixel(x, y, Color.rgb(x * 255 / 399, 90, 160));
      }
    }
    File file = dir.newFile("album.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Quality 100 keeps the gradient close to exact before the app encodes it again.
      photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    return file;
  }
}
