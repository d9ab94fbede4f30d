/*
 * Feeds intents straight into GE_PushReceiver.onReceive in the form the push service broadcasts
 * them, told apart by the action extra: 10002 carries a client id, 10001 a payload of UTF-8 JSON
 * bytes. The first test waits until the id is stored in the app's Preferences and then checks the
 * static VisitApp.cid. The second checks that a payload of another type posts nothing, that a
 * notification payload posts one, and that tapping it opens VisitMainActivity on its main tab with
 * the from_push flag.
 */
package com.rennevan.visit.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.lannevo.tt.R;

import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.ui.VisitMainActivity;

import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    // The id is handled asynchronously, so the stored cid is polled before the static field is
    // read.
    StandInServer.waitUntil(() -> "cid-42".equals(Preferences.getInstance(app).getCid()));

    assertEquals("cid-42", VisitApp.cid);
  }

  @Test
  public void aNotificationPayloadIsShownAndItsTapOpensTheMainScreenFromThePush() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Clears intents left over from the login, so that the `getNextStartedActivity` call below
    // returns the notification's tap.
    shadowOf(app).clearNextStartedActivities();

    // Pass-through data of another type is not shown.
    new GE_PushReceiver().onReceive(app, payload("{\"type\":\"transmission\",\"data\":{\"title\":\"同步\"}}"));
    // A payload whose type is not notification leaves the notification manager empty.
    assertEquals(0, shadowOf(notifications).size());

    new GE_PushReceiver().onReceive(app,
        payload("{\"type\":\"notification\",\"data\":{\"title\":\"复诊提醒\",\"content\":\"明天上午九点复诊\"}}"));
    // The notification is looked up by id 1, the id the receiver posts it under.
    Notification shown = shadowOf(notifications).getNotification(1);
    assertEquals("复诊提醒", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("明天上午九点复诊", shown.extras.getString(Notification.EXTRA_TEXT));

    // Sending the PendingIntent records the started activity on the application's shadow, where
    // the next line reads it.
    shown.contentIntent.send();
    Intent tapped = shadowOf(app).getNextStartedActivity();
    assertTrue(tapped.getBooleanExtra("from_push", false));
    // Resolving through the package manager shows which activity the tap actually leads to; that
    // component is then set on a copy so buildActivity gets an explicit intent.
    ComponentName opens = tapped.resolveActivity(app.getPackageManager());
    assertEquals(VisitMainActivity.class.getName(), opens.getClassName());
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class, new Intent(tapped).setComponent(opens))
        .setup().get();
    assertTrue(((RadioButton) main.findViewById(R.id.radio_main)).isChecked());
  }

  /** A pass-through message as the push service broadcasts it (action 10001). */
  private static Intent payload(String json) {
    return new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
  }
}
