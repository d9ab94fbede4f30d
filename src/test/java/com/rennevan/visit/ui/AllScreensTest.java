/*
 * Starts each activity the installed package declares, once signed in as a patient and once as a
 * doctor, and collects every screen that throws or shows no layout instead of stopping at the
 * first. A static map supplies the extras that a screen needs, filled as its callers fill them;
 * screens without an entry get a bare intent. After setup, each screen waits until the app's
 * Volley queues are empty, so answers are handled before the layout check and teardown. Failures
 * name the screen, the exception and the innermost frame of the app's code, and are reported
 * together in one assertion.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QuesModel;
import com.rennevan.visit.bean.ScanResultGroupchatDetail;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.MyServiceDetailResponseBean;
import com.rennevan.visit.http.responseBean.MyServiceDetailResponseBean.MyServiceDetailInternalResponseBean;
import com.rennevan.visit.http.responseBean.ScanResultInfoDocAddBean;
import com.rennevan.visit.http.responseBean.ScanResultInfoTeamAddBean;
import com.rennevan.visit.http.responseBean.SheMarkResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean;
import com.rennevan.visit.im.ConversationBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every activity of the manifest starts with the extras it reads and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

  /** The extras a screen needs to start, as its callers pass them. */
  private static final Map<Class<?>, Consumer<Intent>> EXTRAS = new HashMap<>();

  static {
    // Screens that take path lists get empty ones, so they start with nothing picked.
    EXTRAS.put(DfActivity.class, i -> i.putExtra("realpaths", list()));
    EXTRAS.put(EssaysEditVoiceActivity.class, i -> i.putExtra("voicefilePaths", list()));
    EXTRAS.put(EssaysPicEditActivity.class, i -> i.putExtra("filePaths", list()));
    EXTRAS.put(ImageViewGestureUI.class, i -> i.putExtra("picUrl", "img-1"));
    EXTRAS.put(JkSelectActivity.class, i -> i.putExtra("jk", list("头痛")));
    EXTRAS.put(MutiContentEditActivity.class, i -> { // its caller passes the options in VisitApp
      // Opts1 is an inner class, so it is created through a QuesModel instance; the beans at 542,
      // 545 and 553 are made the same way.
      QuesModel.Opts1 option = new QuesModel().new Opts1();
      option.title = "偶尔";
      // This is set when the map entry runs, right before the screen is built, so the screen finds
      // the option on the app instance at start.
      VisitApp.getInstance().selectOpts1 = list(option);
    });
    EXTRAS.put(NewPrivateMessageChatUI.class, i -> {
      CurrentServiceListInternalResponseBean profile = new CurrentServiceListInternalResponseBean();
      profile.oid = "o-1";
      profile.sellername = "李医生";
      profile.buyername = "张三";
      i.putExtra("profile", profile);
    });
    EXTRAS.put(PatientFilterSelectActivity.class, i -> i.putExtra("diseases", list("头痛")));
    EXTRAS.put(PrivateMessageChatUI.class, i -> {
      ConversationBean conversation = new ConversationBean();
      conversation.sid = "p-1";
      conversation.name = "李医生";
      i.putExtra("conversation", conversation);
    });
    EXTRAS.put(RjAddActivity.class, i -> i.putExtra("tag", RjAddActivity.TAG_RJ));
    EXTRAS.put(RjRecordActivity.class, i -> i.putExtra("tag", RjRecordActivity.TAG_RJ));
    EXTRAS.put(ScanResultDoctorAddActivity.class, i -> {
      ScanResultInfoDocAddBean doctor = new ScanResultInfoDocAddBean();
      doctor.docuid = "u-doc-1";
      doctor.docname = "李医生";
      i.putExtra("result", doctor);
    });
    EXTRAS.put(ScanResultGroupChatAddActivity.class, i -> {
      ScanResultGroupchatDetail group = new ScanResultGroupchatDetail();
      group.sid = "n-1";
      group.name = "头痛群";
      i.putExtra("result", group).putExtra("list", list());
    });
    EXTRAS.put(ScanResultTeamInviteActivity.class, i -> {
      ScanResultInfoTeamAddBean team = new ScanResultInfoTeamAddBean();
      team.teamkey = "t-1";
      team.teamname = "头痛团队";
      i.putExtra("result", team);
    });
    EXTRAS.put(SfLoadingActivity.class, i -> i.putExtra("filepath", "target/sf.jpg"));
    EXTRAS.put(SheEditActivity.class, i -> i.putExtra("realpaths", list()));
    EXTRAS.put(SheMarkAddActivity.class,
        i -> i.putExtra("data", new SheMarkResponseBean().new SheMarkInternalResponseBean()));
    EXTRAS.put(TWServiceSetActivity.class, i -> {
      MyServiceDetailInternalResponseBean service =
          new MyServiceDetailResponseBean().new MyServiceDetailInternalResponseBean();
      service.sname = "图文咨询";
      service.price = 30;
      i.putExtra("data", service);
    });
    EXTRAS.put(YfEditActivity.class, i -> i.putExtra("realpaths", list()));
    EXTRAS.put(YfFilterActivity.class, i -> {
      YfRecommendHeaderListInternalResponseBean detail =
          new YfRecommendHeaderListResponseBean().new YfRecommendHeaderListInternalResponseBean();
      detail.gxname = "头痛";
      i.putExtra("detail", detail);
    });
  }

  @SafeVarargs
  private static <T> ArrayList<T> list(T... items) {
    // Copies into java.util.ArrayList, because Arrays.asList returns a fixed-size list of another
    // class, which a screen that casts its extra to ArrayList would reject.
    return new ArrayList<>(Arrays.asList(items));
  }

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void everyScreenStartsForAPatient() throws Exception {
    startAll("13800000001", "pat123456");
  }

  @Test
  public void everyScreenStartsForADoctor() throws Exception {
    startAll("13900000001", "doc123456");
  }

  private void startAll(String phone, String password) throws Exception {
    StandInServer.login(phone, password);
    Context context = RuntimeEnvironment.getApplication();
    List<String> failures = new ArrayList<>();
    ActivityInfo[] screens = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
    for (ActivityInfo screen : screens) {
      // The simple class name keeps the failure lines short.
      String name = screen.name.substring(screen.name.lastIndexOf('.') + 1);
      try {
        Class<? extends Activity> cls = Class.forName(screen.name).asSubclass(Activity.class);
        Intent intent = new Intent(context, cls);
        // Screens without a map entry start with an empty intent.
        EXTRAS.getOrDefault(cls, i -> { }).accept(intent);
        ActivityController<? extends Activity> controller =
            Robolectric.buildActivity(cls, intent).setup();
        // Waiting here keeps the layout check from running before the server's answers are shown,
        // and keeps teardown from racing a late answer.
        StandInServer.waitUntil(() -> inFlight() == 0);
        // A BaseActivity screen puts its layout into content_FrameLayout, the others into content.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View frame = controller.get().findViewById(R.id.content_FrameLayout);
        // A screen fails when the window's content is empty, or when it has a content_FrameLayout
        // that is still empty; screens without that frame are judged on content alone.
        if (content.getChildCount() == 0
            || frame instanceof ViewGroup && ((ViewGroup) frame).getChildCount() == 0) {
          failures.add(name + ": no content view");
        }
        // Running the closing lifecycle means a failure in onPause, onStop or onDestroy is caught
        // and reported for this screen too.
        controller.pause().stop().destroy();
      } catch (Throwable e) {
        failures.add(name + ": " + e + " at " + appFrame(e));
        e.printStackTrace();
      }
    }
    // The user type in the message tells the patient run from the doctor run.
    String type = VisitApp.getUserInfo().getType();
    assertTrue(type + " (" + failures.size() + " of " + screens.length + "):\n"
        + String.join("\n", failures), failures.isEmpty());
  }

  /** The requests still on the app's Volley queues (answers not yet handled on the main looper). */
  private static int inFlight() {
    // A one-element array lets the lambda below change the count.
    int[] count = {0};
    try {
      // The queues are private fields of HttpExecutor and are found by type, so every RequestQueue
      // field is counted.
      for (Field field : HttpExecutor.class.getDeclaredFields()) {
        if (field.getType() == RequestQueue.class) {
          field.setAccessible(true);
          RequestQueue queue = (RequestQueue) field.get(VisitApp.getInstance().httpExecutor);
          // `cancelAll` calls the filter for each request the queue holds; `count[0]++ < 0` is
          // false from 0 upward, so three requests, for example, give a count of 3 and no
          // cancellations.
          queue.cancelAll(request -> count[0]++ < 0); // counts, cancels none
        }
      }
    } catch (IllegalAccessException e) {
      // Turned into a test failure instead of being declared on every caller.
      throw new AssertionError(e);
    }
    return count[0];
  }

  /** The innermost frame of the app's own code, where the failure shows. */
  private static StackTraceElement appFrame(Throwable e) {
    // Walks to the root cause, whose stack shows where the failure began.
    while (e.getCause() != null) {
      e = e.getCause();
    }
    for (StackTraceElement frame : e.getStackTrace()) {
      String cls = frame.getClassName();
      // Skips test classes under the same package, such as this one, so the frame points at app
      // code.
      if (cls.startsWith("com.rennevan.visit") && !cls.endsWith("Test")) {
        return frame;
      }
    }
    // When no frame of the app's code is on the stack, e.g. for a failure inside Robolectric, the
    // message ends with "at null".
    return null;
  }
}
