package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.LoginActivity;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the stand-in server of stubs/server for a test class and runs the main looper while
 * Volley's answers come in.
 */
public final class StandInServer {

  private static StubServer server;

  private StandInServer() {
  }

  /** Listens where the hosts file of the test run points the app's host names. */
  public static void start() throws Exception {
    server = new StubServer(Paths.get("stubs/server/seed.json"));
    server.start(InetAddress.getByName(new URL(APIProtocol.TEST_SERVER).getHost()), 8080);
  }

  public static void stop() {
    server.stop();
  }

  /** The server's data, as a user would see it elsewhere (the SMS outbox, say). */
  public static Store store() {
    return server.store;
  }

  /** The last SMS code the server's outbox sent to a phone, as its owner reads it; null if none. */
  public static String latestCode(String phone) {
    String code = null;
    for (com.google.gson.JsonObject sms : server.store.table("outbox")) {
      if (phone.equals(sms.get("mobile").getAsString())) {
        code = sms.get("code").getAsString();
      }
    }
    return code;
  }

  /** The running server (the chat settings it gives a user, say). */
  public static StubServer server() {
    return server;
  }

  /** The server around a test class: {@code @ClassRule public static TestRule server = around();} */
  public static TestRule around() {
    return new ExternalResource() {
      @Override
      protected void before() throws Exception {
        start();
      }

      @Override
      protected void after() {
        stop();
      }
    };
  }

  /** Idles the main looper until the condition holds, for at most thirty seconds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Waits until every request the app sent has been answered, so no older answer lands later. */
  public static void waitForRequests() throws InterruptedException {
    Object queue = ReflectionHelpers.getField(VisitApp.getInstance().httpExecutor, "mRequestQueue");
    Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
    waitUntil(() -> {
      synchronized (current) {
        return current.isEmpty();
      }
    });
  }

  /**
   * ToastFactory drops toasts for 2 s after one shows, and a test that ended sooner leaves it
   * closed for the next; call on the main thread before a toast is expected.
   */
  public static void allowToasts() {
    ReflectionHelpers.setStaticField(ToastFactory.class, "isShow", true);
  }

  /** Signs in on the login screen and waits until it closes with the user's record saved. */
  public static void login(String phone, String pwd) throws InterruptedException {
    LoginActivity activity = typeAndPress(phone, pwd);
    waitUntil(activity::isFinishing);
  }

  /** Opens the login screen with a fresh event bus, as typeAndPress does, and types nothing. */
  public static LoginActivity openLoginScreen() {
    allowToasts();
    ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    EventBus.getDefault().register(VisitApp.getInstance());
    return Robolectric.setupActivity(LoginActivity.class);
  }

  /**
   * Opens the login screen, types the phone and password and presses login. Screens of earlier
   * tests that were never destroyed are dropped from the event bus first, so that they don't
   * answer this login's events as well.
   */
  public static LoginActivity typeAndPress(String phone, String pwd) {
    allowToasts();
    ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    EventBus.getDefault().register(VisitApp.getInstance());
    LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
    ((EditText) activity.findViewById(R.id.login_account_edit)).setText(phone);
    ((EditText) activity.findViewById(R.id.login_pwd_edit)).setText(pwd);
    activity.findViewById(R.id.login_bt).performClick();
    return activity;
  }
}
