/*
 * Drives the invite screen end to end: a patient signs in, the 我 tab's ninth row opens
 * CouponInviteActivity, and the test checks the reward texts, the copy button and the share
 * button. The code read from tv_7 is carried through and compared with the clipboard and, twice,
 * with the shared text.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponInviteActivityTest {

  /**
   * As a class rule, StandInServer.around() wraps the whole test class once rather than each test.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Test
  public void showsTheRewardsAndSharesTheInviteWithTheUsersCode() throws Exception {
    StandInServer.login("13800000001", "pat123456");
    VisitMainActivity main = Robolectric.setupActivity(VisitMainActivity.class);
    main.findViewById(R.id.radio_me).performClick();
    // The tab click posts work to the main looper, and idling runs it so the 我 page is built
    // before its row is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.layout_my_item9).performClick();
    // getNextStartedActivity takes the intent that the row click started, so the invite screen is
    // built from that intent.
    CouponInviteActivity invite = Robolectric
        .buildActivity(CouponInviteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    StandInServer.waitUntil(() -> text(invite, R.id.tv_7).length() == 6);
    String code = text(invite, R.id.tv_7);
    assertEquals("您即可获取10.0元优惠券", text(invite, R.id.tv_2));
    assertEquals("已邀请 1 人", text(invite, R.id.tv_4));
    assertEquals("累计收益10.0元", text(invite, R.id.tv_5));
    assertEquals("好友完成注册，也将获取新用户20.0元大礼包", text(invite, R.id.tv_6));

    StandInServer.allowToasts();
    invite.findViewById(R.id.copy_bt).performClick();
    assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    assertEquals(code, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

    invite.searchBt.performClick();
    // peek leaves the intent queued, so the next line can still take it with
    // getNextStartedActivity.
    StandInServer.waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null
        && Intent.ACTION_CHOOSER.equals(shadowOf(invite).peekNextStartedActivity().getAction()));
    // The chooser carries the actual send intent in EXTRA_INTENT, so subject and text are read
    // from that inner intent.
    Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("邀请您一起用中医随访", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("注册时填写我的邀请码" + code + "，即可获得20.0元新用户大礼包。\n"
        + "http://zb.appserver.example:8080/pub/sylla/mapi/invite?code=" + code, send.getStringExtra(Intent.EXTRA_TEXT));
  }

  private static String text(CouponInviteActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
