/*
 * Signs a new phone up through the login screen's registration tab: it requests a texted code,
 * checks that a wrong code starts nothing, passes with the right code into RegistActivity, is
 * refused without a password, registers, and later logs in again with the same password. The code
 * is read back from StandInServer rather than typed from a fixed value.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Holds a single test that runs against the server set up once by the class rule.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void aNewPhoneSignsUpWithTheTextedCodeAndLogsInAgainLater() throws Exception {
    LoginActivity login = StandInServer.openLoginScreen();
    login.findViewById(R.id.regist_tab).performClick();
    ((EditText) login.findViewById(R.id.regist_phone)).setText("13700000007");
    // The code is read from the server's record for this phone, so the wait ends only when the
    // server has issued a code.
    login.findViewById(R.id.regist_getauth_code).performClick();
    StandInServer.waitUntil(() -> StandInServer.latestCode("13700000007") != null);
    String code = StandInServer.latestCode("13700000007");

    // A wrong code: the check comes back refused and the registration screen stays closed.
    ((EditText) login.findViewById(R.id.regist_auth_code)).setText(code.equals("000000") ? "111111" : "000000");
    // The wrong code is chosen to differ from the issued one whatever that code is.
    login.findViewById(R.id.regist_bt).performClick();
    // The end of the refused check is marked by the latest dialog closing; only then is it safe to
    // assert that no screen was started.
    StandInServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(login).getNextStartedActivity());

    ((EditText) login.findViewById(R.id.regist_auth_code)).setText(code);
    login.findViewById(R.id.regist_bt).performClick();
    StandInServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals("13700000007", next.getStringExtra("mobile"));
    // RegistActivity is built from the intent the login screen started, so it receives the mobile
    // extra checked just above.
    RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, next).setup().get();

    // No password: the screen says so and registers nobody.
    ((EditText) regist.findViewById(R.id.username_et)).setText("赵六");
    StandInServer.allowToasts();
    // A name without a password must be refused locally, with a toast and no started screen.
    regist.findViewById(R.id.regist_bt).performClick();
    assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(regist).peekNextStartedActivity());

    ((EditText) regist.findViewById(R.id.pwd_et)).setText("zhao\"123456");
    // The password contains a double quote, so registering and the later login both have to carry
    // it unchanged.
    regist.findViewById(R.id.regist_bt).performClick();
    StandInServer.waitUntil(() -> shadowOf(regist).peekNextStartedActivity() != null);
    assertEquals(VisitMainActivity.class.getName(),
        shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
    assertEquals("赵六", VisitApp.getUserInfo().getName());
    assertEquals("pat", VisitApp.getUserInfo().getType());
    assertEquals("13700000007", VisitApp.getUserInfo().getMobile());

    VisitApp.getInstance().logOut();
    StandInServer.login("13700000007", "zhao\"123456");
    assertEquals("赵六", VisitApp.getUserInfo().getName());
    // A fresh account's uid must not follow the pattern of the existing patient accounts.
    assertFalse(VisitApp.getUserInfo().getUuid().startsWith("u-pat"));
  }
}
