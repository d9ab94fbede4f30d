/*
 * Follows a doctor's picture-and-text consultation setting from the profile tab to the patient's
 * payment screen. settings opens TWServiceSetActivity from the service row. The test closes the
 * service, then reopens it at a new price after a non-numeric price is refused. It then signs in
 * as a patient whose pay screen shows that price. The service screen's tv_2 reflects the state the
 * server returns after each save.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyServiceActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The settings screen that the service row opens. */
  private static TWServiceSetActivity settings(MyServiceActivity service) {
    // Each call taps the row again and builds a new settings screen from the intent that the tap
    // started.
    service.findViewById(R.id.layout_1).performClick();
    return Robolectric.buildActivity(TWServiceSetActivity.class, shadowOf(service).getNextStartedActivity())
        .setup().get();
  }

  @Test
  public void doctorClosesTheServiceThenOpensItAtAPriceThePatientPays() throws Exception {
    StandInServer.login("13900000001", "doc123456");
    VisitMainActivity main = Robolectric.buildActivity(VisitMainActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    main.findViewById(R.id.radio_me).performClick();
    // findViewById can return null until the profile tab's view exists, so it is checked before
    // reading the text.
    StandInServer.waitUntil(() -> main.findViewById(R.id.tv_username) != null
        && text(main, R.id.tv_username).equals("李医生"));
    main.findViewById(R.id.layout_my_item15).performClick();
    MyServiceActivity service = Robolectric.buildActivity(MyServiceActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    // The doctor's service starts open at 30.0.
    StandInServer.waitUntil(() -> text(service, R.id.tv_2).equals("已开启，价格30.0元"));
    assertEquals("图文咨询", text(service, R.id.tv_1));

    TWServiceSetActivity close = settings(service);
    ((CheckBox) close.findViewById(R.id.cb_switch)).performClick();
    StandInServer.waitUntil(close::isFinishing);
    StandInServer.waitUntil(() -> text(service, R.id.tv_2).equals("未开启"));

    TWServiceSetActivity open = settings(service);
    ((CheckBox) open.findViewById(R.id.cb_switch)).performClick();
    // Checking the switch shows the price field.
    assertEquals(View.VISIBLE, open.findViewById(R.id.layout_price).getVisibility());
    EditText price = open.findViewById(R.id.price_et);
    // A price that is not digits is refused with a toast, and the screen stays open.
    price.setText("四十五");
    StandInServer.allowToasts();
    open.title_right_tv.performClick();
    assertEquals("请输入合法数字", ShadowToast.getTextOfLatestToast());
    assertFalse(open.isFinishing());
    price.setText("45");
    open.title_right_tv.performClick();
    StandInServer.waitUntil(open::isFinishing);
    // The typed 45 comes back formatted as 45.0.
    StandInServer.waitUntil(() -> text(service, R.id.tv_2).equals("已开启，价格45.0元"));

    StandInServer.login("13800000001", "pat123456");
    // The patient's pay screen for service 501 of the same doctor shows the new price.
    PayTestActivity1 pay = Robolectric.buildActivity(PayTestActivity1.class, new Intent(
        RuntimeEnvironment.getApplication(), PayTestActivity1.class).putExtra("sid", 501).putExtra("docuid", "u-doc-1"))
        .setup().get();
    StandInServer.waitUntil(() -> text(pay, R.id.pay).equals("45.0元  确认支付"));
  }
}
