package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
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
public class PayTestActivity1Test {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void patientPaysTheDoctorsConsultationAndTheBillingAnswerIsUnpaid() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTestActivity1.class)
        .putExtra("sid", 501).putExtra("docuid", "u-doc-1");
    PayTestActivity1 activity = Robolectric.buildActivity(PayTestActivity1.class, intent).setup().get();
    TextView coupon = activity.findViewById(R.id.info_coupon_tv);
    StandInServer.waitUntil(() -> coupon.getText().toString().equals("您有1张可用优惠券"));
    assertEquals("李医生", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    TextView pay = activity.findViewById(R.id.pay);
    assertEquals("30.0元  确认支付", pay.getText().toString());

    pay.performClick();
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
  }
}
