package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.fragments.FamousDocFragment;
import com.rennevan.visit.fragments.MeFragment;
import com.rennevan.visit.widget.CustomDialog1;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTestActivity1Test {

  /** A fresh server for each test, as each one buys, refunds or rates. */
  @Rule
  public final TestRule server = StandInServer.around();

  @Test
  public void patientPaysTheDoctorsConsultationAndTheBillingAnswerIsUnpaid() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    // The pay screen is built directly with the sid and docuid extras it reads.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTestActivity1.class)
        .putExtra("sid", 501).putExtra("docuid", "u-doc-1");
    PayTestActivity1 activity = Robolectric.buildActivity(PayTestActivity1.class, intent).setup().get();
    TextView coupon = activity.findViewById(R.id.info_coupon_tv);
    // The coupon count is loaded from the server; the price is asserted only after it shows.
    StandInServer.waitUntil(() -> coupon.getText().toString().equals("您有1张可用优惠券"));
    assertEquals("李医生", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    TextView pay = activity.findViewById(R.id.pay);
    // 30.0 is the price before any coupon; the coupon test below expects 25.0 after a 5.0 coupon.
    assertEquals("30.0元  确认支付", pay.getText().toString());

    pay.performClick();
    // Any toast ends the wait; it must then be the failure text, with the screen still open.
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
  }

  /** Opens the doctor's page from the famous doctors on the home tab. */
  private static NewDocInfoActivity doctorsPage(VisitMainActivity main, int row) throws Exception {
    FamousDocFragment famous = Screens.tab(main, R.id.radio_main, FamousDocFragment.class);
    ListView doctors = Screens.list(famous.getView().findViewById(R.id.doctor_pull_listview));
    // Requires more than row + 2 items, so for row 1 the adapter must hold at least four.
    StandInServer.waitUntil(() -> doctors.getAdapter().getCount() > row + 2);
    Screens.click(doctors, row);
    NewDocInfoActivity info = Screens.next(main, NewDocInfoActivity.class);
    TextView open = (TextView) info.findViewById(R.id.tv_twzx);
    // The page is returned only once its service label reads as opened, so the buy button acts on
    // loaded data.
    StandInServer.waitUntil(() -> open.getText().toString().equals("已开通"));
    return info;
  }

  private static ListView orders(VisitMainActivity main) throws Exception {
    // Switches to the consultation tab on every call, so callers can come back to the list after
    // other screens.
    CurrentServiceFragment consult = Screens.tab(main, R.id.radio_zx, CurrentServiceFragment.class);
    return Screens.list(consult.getView().findViewById(R.id.notifications_pull_listview));
  }

  @Test
  public void patientBuysWithACouponFromTheDoctorsPageAndTheUnpaidOrderIsListed() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    NewDocInfoActivity info = doctorsPage(main, 0);
    info.findViewById(R.id.btn_layout).performClick();
    PayTestActivity1 pay = Screens.next(info, PayTestActivity1.class);
    TextView coupon = pay.findViewById(R.id.info_coupon_tv);
    StandInServer.waitUntil(() -> coupon.getText().toString().equals("您有1张可用优惠券"));

    pay.findViewById(R.id.info_coupon_layout).performClick();
    CouponsAvailableListActivity coupons = Screens.next(pay, CouponsAvailableListActivity.class);
    ListView usable = Screens.list(coupons.findViewById(R.id.pull_listview));
    StandInServer.waitUntil(() -> Screens.column(usable, R.id.tv_summary).size() == 1);
    assertEquals("5元代金券", Screens.column(usable, R.id.tv_summary).get(0));
    // Picking the coupon must close the list at once, and the pay screen then subtracts it: 30.0
    // minus 5.0 gives 25.0.
    Screens.click(usable, 0);
    assertTrue(coupons.isFinishing());
    assertEquals("您将要使用5.0元代金券", coupon.getText().toString());
    TextView sum = pay.findViewById(R.id.pay);
    assertEquals("25.0元  确认支付", sum.getText().toString());
    sum.performClick();
    StandInServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

    ListView list = orders(main);
    // After the failed payment the new unpaid order leads the account's four existing ones, for
    // five rows in all.
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).size() == 5);
    assertEquals(Arrays.asList("未支付", "咨询中", "医生超时未回复", "已结束", "待审核"), Screens.column(list, R.id.tv_status));
    assertEquals("李医生", Screens.column(list, R.id.tv_name).get(0));

    MeFragment me = Screens.tab(main, R.id.radio_me, MeFragment.class);
    // layout_my_item8 opens every coupon of the account, two here, checked by title.
    me.getView().findViewById(R.id.layout_my_item8).performClick();
    CouponsListActivity mine = Screens.next(main, CouponsListActivity.class);
    ListView all = Screens.list(mine.findViewById(R.id.pull_listview));
    StandInServer.waitUntil(() -> Screens.column(all, R.id.tv_summary).size() == 2);
    assertEquals(Arrays.asList("新用户礼包", "邀请好友奖励"), Screens.column(all, R.id.tv_title));
  }

  @Test
  public void freeServiceOrderSkipsBillingAndOpensTheQuestionnaire() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000002", "pat223456");
    NewDocInfoActivity info = doctorsPage(main, 1);
    assertEquals("图文咨询 免费", ((TextView) info.findViewById(R.id.service_summary_tv)).getText().toString());
    info.findViewById(R.id.btn_layout).performClick();
    // The free service starts the questionnaire without the pay screen; peek leaves the intent in
    // place for the next line to take.
    StandInServer.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
    Intent questionnaire = shadowOf(info).getNextStartedActivity();
    assertEquals(Ques1Activity.class.getName(), questionnaire.getComponent().getClassName());
    assertEquals("u-doc-2", questionnaire.getStringExtra("docuid"));

    ListView list = orders(main);
    // The new pending order leads the list, giving this account two orders.
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).size() == 2);
    assertEquals("待审核", Screens.column(list, R.id.tv_status).get(0));
    assertEquals("王医生", Screens.column(list, R.id.tv_name).get(0));
  }

  @Test
  public void timedOutOrderIsRefundedAndAFinishedOneIsRated() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    ListView list = orders(main);
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).contains("医生超时未回复"));
    // The index of the first timed-out row is kept, because the refund changes that row's status
    // in place.
    int timedOut = Screens.column(list, R.id.tv_status).indexOf("医生超时未回复");
    Screens.click(list, timedOut);
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog1);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The confirm dialog's message must name the account's payment address.
    assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("zhangsan@pay.example"));
    StandInServer.allowToasts();
    // btnOk requests the refund, whereas the next test presses btnCancel to keep waiting.
    dialog.findViewById(R.id.btnOk).performClick();
    StandInServer.waitUntil(() -> "申请退款成功".equals(ShadowToast.getTextOfLatestToast()));
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).get(timedOut).equals("退款申请中"));

    StandInServer.allowToasts();
    // Clicking an order whose refund is pending only toasts and starts no screen.
    Screens.click(list, timedOut);
    assertEquals("正在申请退款中。。。", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(main).getNextStartedActivity());

    int finished = Screens.column(list, R.id.tv_status).indexOf("已结束");
    Screens.click(list, finished);
    NewPrivateMessageChatUI chat = Screens.next(main, NewPrivateMessageChatUI.class);
    ListView messages = (ListView) chat.findViewById(R.id.chat_list);
    // At least two chat items must load before the title's right button is read.
    StandInServer.waitUntil(() -> messages.getAdapter().getCount() >= 2);
    TextView rate = (TextView) chat.findViewById(R.id.tv_right);
    assertEquals("去评价", rate.getText().toString());
    rate.performClick();
    ChatRatingActivity rating = Screens.next(chat, ChatRatingActivity.class);
    rating.findViewById(R.id.star_4).performClick();
    ((EditText) rating.findViewById(R.id.comment_et)).setText("回复及时，很耐心");
    StandInServer.allowToasts();
    // The rating is submitted through the screen's title_right_tv field rather than a lookup by
    // id.
    rating.title_right_tv.performClick();
    StandInServer.waitUntil(rating::isFinishing);
    assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

    MeFragment me = Screens.tab(main, R.id.radio_me, MeFragment.class);
    // layout_my_item4 opens the full list of the account's consultations, where both the refund
    // and the rating must show.
    me.getView().findViewById(R.id.layout_my_item4).performClick();
    CurrentServiceListActivity mine = Screens.next(main, CurrentServiceListActivity.class);
    ListView reloaded = Screens.list(mine.findViewById(R.id.notifications_pull_listview));
    StandInServer.waitUntil(() -> Screens.column(reloaded, R.id.tv_status).size() >= 3);
    assertTrue(Screens.column(reloaded, R.id.tv_status).containsAll(Arrays.asList("退款申请中", "已评价")));
  }

  @Test
  public void waitingOnATimedOutOrderGivesTheDoctorAnotherDay() throws Exception {
    VisitMainActivity main = Screens.signIn("13800000002", "pat223456");
    ListView list = orders(main);
    // This second patient has exactly one order, and it has timed out.
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).size() == 1);
    assertEquals("医生超时未回复", Screens.column(list, R.id.tv_status).get(0));
    Screens.click(list, 0);
    StandInServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog1);
    StandInServer.allowToasts();
    // btnCancel chooses to wait, and the order's status must return to consulting.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
    StandInServer.waitUntil(() -> "继续等待成功".equals(ShadowToast.getTextOfLatestToast()));
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_status).get(0).equals("咨询中"));
  }

  @Test
  public void doctorSeesThePaidOrdersOfTheirService() throws Exception {
    VisitMainActivity main = Screens.signIn("13900000001", "doc123456");
    ListView list = orders(main);
    // The doctor's list shows the patients' names: four orders, one patient on three of them.
    StandInServer.waitUntil(() -> Screens.column(list, R.id.tv_name).size() == 4);
    assertEquals(Arrays.asList("张三", "王芳", "张三", "张三"), Screens.column(list, R.id.tv_name));
  }
}
