/*
 * Checks sign-in on LoginActivity through StandInServer.typeAndPress. A patient reaches the main
 * screen with their user info filled in, a wrong password shows the server's message and keeps no
 * user, and a phone number that is not a mobile number is refused before any request.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.model.UserInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void patientSignsInAndTheMainScreenOpens() throws Exception {
    LoginActivity activity = StandInServer.typeAndPress("13800000001", "pat123456");
    // peek leaves the intent queued, so getNextStartedActivity can still take it below.
    StandInServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(VisitMainActivity.class.getName(), next.getComponent().getClassName());
    UserInfo user = VisitApp.getUserInfo();
    assertEquals("u-pat-1", user.getUuid());
    assertEquals("pat", user.getType());
    assertEquals("张三", user.getName());
    // Setting up the main screen with this intent makes the test fail if the screen cannot start
    // for the signed-in user.
    Robolectric.buildActivity(VisitMainActivity.class, next).setup();
  }

  @Test
  public void wrongPasswordStaysAndShowsTheServersText() throws Exception {
    LoginActivity activity = StandInServer.typeAndPress("13800000001", "wrong");
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(activity.isFinishing());
    // A failed sign-in leaves no user info behind.
    assertNull(VisitApp.getUserInfo());
  }

  @Test
  public void aPhoneThatIsNotAMobileNumberIsRefusedBeforeAnyRequest() {
    // Ten digits only; the toast is checked without waiting because no request is made.
    LoginActivity activity = StandInServer.typeAndPress("1380000000", "pat123456");

    assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
  }
}
