package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.LoginActivity;

import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

  /** Idles the main looper until the condition holds, for at most ten seconds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Signs in on the login screen and waits until it closes with the user's record saved. */
  public static void login(String phone, String pwd) throws InterruptedException {
    LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
    ((EditText) activity.findViewById(R.id.login_account_edit)).setText(phone);
    ((EditText) activity.findViewById(R.id.login_pwd_edit)).setText(pwd);
    activity.findViewById(R.id.login_bt).performClick();
    waitUntil(activity::isFinishing);
  }
}
