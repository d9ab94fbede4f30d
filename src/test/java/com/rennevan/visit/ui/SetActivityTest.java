package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void loggingOutForgetsTheUserAndOpensTheLoginScreen() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    SetActivity settings = Robolectric.setupActivity(SetActivity.class);

    settings.findViewById(R.id.set_out_bt).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

    assertNull(VisitApp.getUserInfo());
    assertTrue(settings.isFinishing());
    assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedActivity().getComponent().getClassName());
  }
}
