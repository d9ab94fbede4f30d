package com.rennevan.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannevo.tt.R;
import com.rennevan.visit.ui.LoginActivity;
import com.rennevan.visit.ui.Ques1Activity;
import com.rennevan.visit.ui.Ques2Activity;
import com.rennevan.visit.ui.Ques3Activity;
import com.rennevan.visit.ui.Ques4Activity;
import com.rennevan.visit.ui.Ques5Activity;
import com.rennevan.visit.ui.Ques6Activity;
import com.rennevan.visit.ui.Ques7Activity;
import com.rennevan.visit.ui.Ques8Activity;
import com.rennevan.visit.ui.QuesPreviewActivity;
import com.rennevan.visit.ui.VisitMainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps that tests share: tabs, started screens, list rows, taking a photo. */
public final class Screens {

  private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

  private Screens() {
  }

  /** Signs in as StandInServer.login does and opens the main screen the login screen starts. */
  public static VisitMainActivity signIn(String phone, String pwd) throws InterruptedException {
    LoginActivity login = StandInServer.typeAndPress(phone, pwd);
    StandInServer.waitUntil(login::isFinishing);
    return next(login, VisitMainActivity.class);
  }

  /** The screen that {@code from} started last, built from its intent and set up. */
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

  /** Presses a tab of the main screen and lets its fragment come up. */
  public static VisitMainActivity tab(VisitMainActivity main, int tab) {
    main.findViewById(tab).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** Presses a tab of the main screen and returns the fragment it shows. */
  public static <T extends Fragment> T tab(VisitMainActivity main, int tab, Class<T> type) {
    tab(main, tab);
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment) && fragment.isVisible()) {
        return type.cast(fragment);
      }
    }
    throw new AssertionError(type.getSimpleName() + " not shown");
  }

  /** The list inside a pull-to-refresh view. */
  public static ListView list(View pullToRefresh) {
    return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
  }

  /** The text of the view {@code id} in each data row of a list, headers left out. */
  public static List<String> column(ListView list, int id) {
    List<String> texts = new ArrayList<String>();
    int end = list.getAdapter().getCount() - list.getFooterViewsCount();
    for (int i = list.getHeaderViewsCount(); i < end; i++) {
      View row = list.getAdapter().getView(i, null, list);
      texts.add(((TextView) row.findViewById(id)).getText().toString());
    }
    return texts;
  }

  /** Taps data row {@code row} of a list (counted after its headers). */
  public static void click(ListView list, int row) {
    int position = list.getHeaderViewsCount() + row;
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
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
    cameraTakesPhoto(activity);
  }

  /** The camera that the activity started saves a photo where it was asked to. */
  public static void cameraTakesPhoto(Activity activity) throws Exception {
    IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
  }

  /**
   * Fills the questionnaire from its first screen with no more than sending needs (disease 0 is
   * 头痛, 1 失眠; a CameraFolder rule must stand in for the camera) and sends it.
   */
  public static void sendQuestionnaire(Ques1Activity ques1, int disease, String complaint) throws Exception {
    ListView diseases = ques1.findViewById(R.id.select_list);
    StandInServer.waitUntil(() -> diseases.getAdapter().getCount() == 2);
    diseases.performItemClick(null, disease, 0);
    ques1.findViewById(R.id.btn_next).performClick();
    Ques2Activity ques2 = next(Ques2Activity.class);
    ((EditText) ques2.findViewById(R.id.content_et)).setText(complaint);
    ques2.findViewById(R.id.btn_next).performClick();
    Ques3Activity ques3 = next(Ques3Activity.class);
    ((EditText) ques3.findViewById(R.id.mb_et)).setText("72");
    ques3.findViewById(R.id.btn_next).performClick();
    Ques4Activity ques4 = next(Ques4Activity.class);
    int single = disease == 0 ? 9112 : 9132;
    int multiple = disease == 0 ? 812 : 814;
    StandInServer.waitUntil(() -> ques4.findViewById(single) != null && ques4.findViewById(multiple) != null);
    ques4.findViewById(single).performClick();
    ques4.findViewById(multiple).performClick();
    ques4.findViewById(R.id.btn_next).performClick();
    Ques5Activity ques5 = next(Ques5Activity.class);
    takePhoto(ques5, ((ViewGroup) ques5.findViewById(R.id.grid_layout1)).getChildAt(0));
    ques5.findViewById(R.id.btn_next).performClick();
    Ques6Activity ques6 = next(Ques6Activity.class);
    takePhoto(ques6, ((ViewGroup) ques6.findViewById(R.id.grid_layout1)).getChildAt(0));
    ques6.findViewById(R.id.btn_next).performClick();
    next(Ques7Activity.class).findViewById(R.id.btn_next).performClick();
    next(QuesPreviewActivity.class).findViewById(R.id.btn_next).performClick();
    Ques8Activity ques8 = next(Ques8Activity.class);
    ques8.findViewById(R.id.btn_next).performClick();
    StandInServer.waitUntil(ques8::isFinishing);
  }

  /** Opens the Me tab of the main screen and the entry on it that starts the screen. */
  public static <T extends Activity> T openFromMeTab(int entry, Class<T> screen) throws Exception {
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_business_card).performClick();
    StandInServer.waitUntil(() -> main.findViewById(entry) != null);
    main.findViewById(entry).performClick();
    return next(screen);
  }

  /** The list of a screen laid out as fragment_doctor_all (a pull-to-refresh list). */
  public static ListView list(Activity screen) {
    return ((PullToRefreshListView) screen.findViewById(R.id.doctor_pull_listview)).getRefreshableView();
  }

  /** The rows of a pull-to-refresh list, without its header and footer. */
  public static int rows(ListView list) {
    return list.getAdapter() == null ? 0
        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  public static String row(ListView list, int position, int textId) {
    View view = list.getAdapter().getView(position, null, list);
    return ((TextView) view.findViewById(textId)).getText().toString();
  }

  public static String text(Activity activity, int id) {
    return text(activity.findViewById(id));
  }

  /** Forgets the screens started so far (the main screen after login, say). */
  public static void drain(Activity activity) {
    while (shadowOf(activity).getNextStartedActivity() != null) {
      // dropped
    }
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

  public static String text(View parent, int id) {
    return text(parent.findViewById(id));
  }

  public static String text(View view) {
    return ((TextView) view).getText().toString();
  }
}
