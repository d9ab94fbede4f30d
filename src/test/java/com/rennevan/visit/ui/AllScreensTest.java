package com.rennevan.visit.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.rennevan.visit.StandInServer;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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
  }

  @BeforeClass
  public static void startServer() throws Exception {
    StandInServer.start();
  }

  @AfterClass
  public static void stopServer() {
    StandInServer.stop();
  }

  @Test
  public void everyScreenStartsForAPatient() throws Exception {
    startAll("u-pat-1", "pat");
  }

  @Test
  public void everyScreenStartsForADoctor() throws Exception {
    startAll("u-doc-1", "doc");
  }

  private void startAll(String uuid, String type) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    UserInfo user = new UserInfo();
    user.setUuid(uuid);
    user.setType(type);
    user.setToken("t");
    DataCacheManager.getInstance(context).saveUserInfo(user);

    List<String> failures = new ArrayList<>();
    ActivityInfo[] screens = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
    for (ActivityInfo screen : screens) {
      Class<? extends Activity> cls = Class.forName(screen.name).asSubclass(Activity.class);
      Intent intent = new Intent(context, cls);
      EXTRAS.getOrDefault(cls, i -> { }).accept(intent);
      try {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        StandInServer.waitUntil(() -> true);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
          failures.add(cls.getSimpleName() + ": no content view");
        }
        controller.pause().stop().destroy();
      } catch (Throwable e) {
        failures.add(cls.getSimpleName() + ": " + e + " at " + appFrame(e));
        e.printStackTrace();
      }
    }
    assertTrue(type + " (" + failures.size() + " of " + screens.length + "):\n"
        + String.join("\n", failures), failures.isEmpty());
  }

  /** The innermost frame of the app's own code, where the failure shows. */
  private static StackTraceElement appFrame(Throwable e) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      for (StackTraceElement frame : t.getStackTrace()) {
        if (frame.getClassName().startsWith("com.rennevan.visit")) {
          return frame;
        }
      }
    }
    return null;
  }
}
