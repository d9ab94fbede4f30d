package com.rennevan.visit.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.db.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GE_PushReceiverTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void aNewPushClientIdIsSentToTheServerAndKept() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    VisitApp app = VisitApp.getInstance();
    Intent clientId = new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42");

    new GE_PushReceiver().onReceive(app, clientId);
    StandInServer.waitUntil(() -> "cid-42".equals(Preferences.getInstance(app).getCid()));

    assertEquals("cid-42", VisitApp.cid);
  }
}
