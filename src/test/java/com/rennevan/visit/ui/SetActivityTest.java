/*
 * Drives the settings screens under Robolectric with the StandInServer class rule: one test logs
 * out through the confirm dialog, the other walks from the Me tab through the general, about,
 * update and feedback screens. A click never starts a screen for real; it only queues an intent on
 * the parent's shadow. The open helper pops that intent and builds the next activity from it, so
 * intents must be taken in the order they were started.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void loggingOutForgetsTheUserAndOpensTheLoginScreen() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    SetActivity settings = Robolectric.setupActivity(SetActivity.class);

    settings.findViewById(R.id.set_out_bt).performClick();
    // The logout button only shows a confirmation. The user is dropped and the screen finished
    // only after btnOk on that dialog is pressed.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

    assertNull(VisitApp.getUserInfo());
    assertTrue(settings.isFinishing());
    assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aboutPagesUpdateCheckAndFeedbackComeFromTheServer() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    // Runs the tasks the tab switch posted to the main looper, so the Me page's views exist before
    // layout_me_set is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.layout_me_set).performClick();
    SetActivity settings = open(SetActivity.class, main);
    settings.findViewById(R.id.layout_general).performClick();
    // The general screen is checked only by its title. Its intent is still popped by open before
    // about us is clicked, which keeps the queue in step.
    assertEquals("通用", open(GeneralActivity.class, settings).titleTextView.getText().toString());
    settings.findViewById(R.id.layout_about_us).performClick();
    AboutUsActivity about = open(AboutUsActivity.class, settings);

    // The policy and the feature pages open in the web view at the addresses the server gives.
    about.findViewById(R.id.layout_policy).performClick();
    assertEquals(APIProtocol.TEST_SERVER + "/pub/sylla/mfm/about/page?type=policy", webPage(about));
    about.findViewById(R.id.layout_introduce).performClick();
    assertEquals(APIProtocol.TEST_SERVER + "/pub/sylla/mfm/version/function/page?apptype=PAT&version=1.0",
        webPage(about));

    // Version 1.0 is behind the server's 1.1: the dialog offers it and 升级 opens its address.
    about.findViewById(R.id.layout_check_update).performClick();
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    assertEquals("发现新版本:1.1",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    // btnCancel is the dialog button for taking version 1.1. Pressing it leaves a plain VIEW
    // intent on the about screen's queue.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

    // Empty feedback is refused on the screen; the written one is kept by the server.
    about.findViewById(R.id.layout_feed_back).performClick();
    FeedbackActivity feedback = open(FeedbackActivity.class, about);
    feedback.title_right_tv.performClick();
    assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
    // The list is fetched once here and read again after the successful submit. That later check
    // looks at whatever this list holds by then.
    List<JsonObject> stored = StandInServer.store().table("userfeedback");
    assertTrue(stored.isEmpty());
    ((EditText) feedback.findViewById(R.id.tv_feedback)).setText("希望增加夜间模式");
    StandInServer.allowToasts();
    feedback.title_right_tv.performClick();
    StandInServer.waitUntil(feedback::isFinishing);
    assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
    assertEquals("希望增加夜间模式", stored.get(0).get("descs").getAsString());
  }

  /** Builds the screen that the parent just started. */
  private static <T extends Activity> T open(Class<T> type, Activity parent) {
    // Pops the oldest queued start of the parent. A different screen fails the class check, and an
    // empty queue gives null and then a NullPointerException. Building from the popped intent
    // passes its extras to the new activity.
    Intent next = shadowOf(parent).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(type, next).setup().get();
  }

  /** Waits for the about screen to open the web view and returns the address it loads. */
  private static String webPage(AboutUsActivity about) throws InterruptedException {
    // peek leaves the intent queued, so waiting does not consume it. The suffix match only tells
    // that some web view screen has started; open then pops the same intent and checks the exact
    // class.
    StandInServer.waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null
        && shadowOf(about).peekNextStartedActivity().getComponent().getClassName().endsWith("WebViewActivity"));
    WebViewActivity web = open(WebViewActivity.class, about);
    // The address comes from the web view's shadow, which records the last loadUrl call instead of
    // loading anything.
    return shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
  }
}
