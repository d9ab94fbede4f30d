package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.StandInServer;

import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: the patient's follow-ups by type, the doctor's tip, answering with a photo. */
@RunWith(RobolectricTestRunner.class)
public class MyVisitActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder dir = new CameraFolder();

  @Test
  public void patientClosesTheTipAndAnswersTheFollowUpOnlyWithEveryQuestion() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StandInServer.login("13800000001", "pat123456");
    MyVisitActivity mine = openMyVisits();
    ListView first = shownList(mine, 2);
    assertEquals("针灸治疗后随访", text(row(first, 0), R.id.visit_title));
    assertEquals("已完成", text(row(first, 0), R.id.visit_status));
    assertEquals("已过期", text(row(first, 1), R.id.visit_status));
    ListView second = secondTab(mine);
    assertEquals("中药服用情况随访", text(row(second, 0), R.id.visit_title));
    assertEquals("新随访", text(row(second, 0), R.id.visit_status));
    second.performItemClick(row(second, 0), 0, 0);

    VisitDetailActivity visit = next(mine, VisitDetailActivity.class);
    VisitTipsActivity tips = next(visit, VisitTipsActivity.class);
    StandInServer.waitUntil(() -> text(tips, R.id.tv_content).equals("请在服完一个疗程的中药后填写，并拍一张药方照片。"));
    tips.findViewById(R.id.confirm_btn).performClick();
    StandInServer.waitUntil(() -> visit.findViewById(90211) != null);
    visit.findViewById(90211).performClick();
    ViewGroup pages = visit.findViewById(R.id.visit_pages);
    withText(pages, "没有不适").performClick();
    ((ViewPager) pages).setCurrentItem(2);
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) visit.findViewById(R.id.tk_answer_et)).setText("每天两次");
    visit.findViewById(R.id.title_right_tv).performClick();
    assertTrue(visit.mProgressDialog.isShowing());
    StandInServer.waitUntil(() -> !visit.mProgressDialog.isShowing());
    assertFalse(visit.isFinishing());

    ((ViewPager) pages).setCurrentItem(3);
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup photos = photoGrid(withText(pages, "(图片)请拍一张药方照片"));
    takePhoto(visit, photos.getChildAt(photos.getChildCount() - 1));
    StandInServer.waitUntil(() -> photos.getChildCount() == 2);
    StandInServer.allowToasts();
    visit.findViewById(R.id.title_right_tv).performClick();
    StandInServer.waitUntil(visit::isFinishing);
    assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

    MyVisitActivity again = openMyVisits();
    shownList(again, 2);
    ListView reloaded = secondTab(again);
    assertEquals("已完成", text(row(reloaded, 0), R.id.visit_status));
    reloaded.performItemClick(row(reloaded, 0), 0, 0);
    VisitDetailActivity answered = next(again, VisitDetailActivity.class);
    StandInServer.waitUntil(() -> answered.findViewById(90211) != null);
    assertTrue(((RadioButton) answered.findViewById(90211)).isChecked());
    long settled = System.currentTimeMillis() + 500;
    StandInServer.waitUntil(() -> System.currentTimeMillis() > settled);
    assertEquals(null, shadowOf(answered).getNextStartedActivity());
  }

  /** 我的随访 on the Me tab. */
  private static MyVisitActivity openMyVisits() {
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    while (shadowOf(main).getNextStartedActivity() != null) {
      // screens started before this one
    }
    main.findViewById(R.id.layout_my_item3).performClick();
    return next(main, MyVisitActivity.class);
  }

  private static ListView secondTab(MyVisitActivity activity) throws Exception {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    return shownList(activity, 1);
  }

  /** The list of the tab shown, once it holds the given number of follow-ups. */
  private static ListView shownList(Activity activity, int count) throws Exception {
    ViewGroup pager = activity.findViewById(R.id.pager);
    ListView[] shown = new ListView[1];
    StandInServer.waitUntil(() -> {
      for (int i = 0; i < pager.getChildCount(); i++) {
        ListView list = pager.getChildAt(i).findViewById(R.id.visit_pull_listview);
        if (list.getAdapter().getCount() == count) {
          shown[0] = list;
          return true;
        }
      }
      return false;
    });
    return shown[0];
  }

  private static ViewGroup photoGrid(View title) {
    View page = title;
    while (page.findViewById(R.id.grid_layout) == null) {
      page = (View) page.getParent();
    }
    return page.findViewById(R.id.grid_layout);
  }

  /** Taps the photo page's add tile, picks the camera, and the camera saves a photo. */
  private static void takePhoto(Activity activity, View add) throws Exception {
    add.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
  }

  private static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  private static View withText(View root, String text) {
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

  private static String text(Activity activity, int id) {
    return text(activity.findViewById(id));
  }

  private static String text(View row, int id) {
    return text(row.findViewById(id));
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }
}
