package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rennevan.visit.ui.LoginActivity;
import com.rennevan.visit.ui.VisitMainActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;

/** Steps the screen tests share: the main screen after signing in, a tab, the next screen. */
public final class SignedIn {

  private SignedIn() {
  }

  /** Signs in on the login screen and opens the main screen it starts. */
  public static VisitMainActivity main(String phone, String pwd) throws InterruptedException {
    LoginActivity login = StandInServer.typeAndPress(phone, pwd);
    StandInServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    return Robolectric.buildActivity(VisitMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
  }

  /** Presses a tab of the main screen and lets its fragment come up. */
  public static VisitMainActivity tab(VisitMainActivity main, int tab) {
    main.findViewById(tab).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** The screen that the activity started, built from its intent. */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }
}
