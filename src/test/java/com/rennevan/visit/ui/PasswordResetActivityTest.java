package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void theTextedCodeSetsANewPasswordAndTheOldOneFails() throws Exception {
    LoginActivity login = StandInServer.openLoginScreen();
    login.findViewById(R.id.login_forget_tip).performClick();
    // The reset screen is built from the intent the login screen started, so it gets the same
    // extras.
    PasswordResetActivity reset = Robolectric
        .buildActivity(PasswordResetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    ((EditText) reset.findViewById(R.id.regist_phone)).setText("13800000002");
    StandInServer.allowToasts();
    reset.findViewById(R.id.regist_getauth_code).performClick();
    // The code request completes asynchronously; the toast marks the point where the code can be
    // read.
    StandInServer.waitUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
    ((EditText) reset.findViewById(R.id.regist_auth_code)).setText(StandInServer.latestCode("13800000002"));
    ((EditText) reset.findViewById(R.id.regist_pass)).setText("fang654321");

    // The repeated password differs: the screen says so and sends nothing.
    ((EditText) reset.findViewById(R.id.regist_pass_new)).setText("fang654322");
    StandInServer.allowToasts();
    reset.findViewById(R.id.regist_bt).performClick();
    assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
    // The first outbox row must still lack a validated field, showing that the mismatched submit
    // did not reach the server's check.
    assertFalse(StandInServer.store().table("outbox").get(0).has("validated"));

    ((EditText) reset.findViewById(R.id.regist_pass_new)).setText("fang654321");
    StandInServer.allowToasts();
    reset.findViewById(R.id.regist_bt).performClick();
    StandInServer.waitUntil(reset::isFinishing);
    assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

    // The old password is typed into the login screen and must now be refused with the
    // wrong-credentials toast.
    StandInServer.typeAndPress("13800000002", "pat223456");
    StandInServer.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    StandInServer.login("13800000002", "fang654321");
    assertEquals("王芳", VisitApp.getUserInfo().getName());
  }
}
