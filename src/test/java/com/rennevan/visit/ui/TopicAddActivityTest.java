/*
 * Tests posting a topic. One test checks the grid geometry of taken photos. The other posts a
 * topic with one photo and follows it into the patient's own list and its detail page for
 * commenting, liking, sharing and reporting. It ends by checking that the list's adapter is
 * unregistered from EventBus once that list screen is closed.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.util.DensityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicAddActivityTest {

  @Rule
  public final CameraFolder dir = new CameraFolder();

  /** Photos fill three columns row by row, with the screen's 20 dp gap between cells and none at the edges. */
  @Test
  public void takenPhotosAreLaidOutInThreeColumnsWithGapsOnlyBetweenThem() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    TopicAddActivity activity = Robolectric.setupActivity(TopicAddActivity.class);
    for (int i = 0; i < 4; i++) {
      Screens.takePhoto(activity, activity.findViewById(R.id.topic_add_upload_iv));
    }
    shadowOf(Looper.getMainLooper()).idle();

    ViewGroup grid = activity.findViewById(R.id.grid_layout);
    // The 20 dp gap is converted to pixels for this screen's density, so positions are compared in
    // pixels.
    int gap = DensityUtil.dip2px(activity, 20);
    View first = grid.getChildAt(0);
    int w = first.getWidth();
    int h = first.getHeight();
    for (int i = 0; i < 4; i++) {
      View cell = grid.getChildAt(i);
      // Cell i sits in column i % 3 and row i / 3. For the fourth photo, i = 3 gives left 0 and
      // top h + gap, the start of the second row.
      assertEquals(i % 3 * (w + gap), cell.getLeft());
      assertEquals(i / 3 * (h + gap), cell.getTop());
    }
    // The third cell ends exactly at the grid's right edge, so there is no trailing gap. Two rows
    // with one gap between them give a height of 2h + gap.
    assertEquals(grid.getWidth(), grid.getChildAt(2).getRight());
    assertEquals(2 * h + gap, grid.getHeight());
  }

  /**
   * The class rule wraps every test in the class, the layout test above included, whatever the
   * field's position.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  /**
   * A posted topic heads the patient's own topics (Me tab); its page takes a comment (an empty one
   * is refused), one like, a share through the share sheet and a report with a server reason.
   */
  @Test
  public void postedTopicIsCommentedLikedSharedAndReported() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    VisitMainActivity main = Screens.signIn("13800000001", "pat123456");
    TopicAddActivity add = Robolectric.setupActivity(TopicAddActivity.class);
    ((EditText) add.findViewById(R.id.topic_add_et)).setText("艾灸三次后睡眠改善");
    Screens.takePhoto(add, add.findViewById(R.id.topic_add_upload_iv));
    add.title_right_tv.performClick();
    StandInServer.waitUntil(add::isFinishing);

    Screens.tab(main, R.id.radio_me).findViewById(R.id.layout_my_item1).performClick();
    MySubActivity mine = Screens.next(main, MySubActivity.class);
    ListView topics = Screens.list(mine.findViewById(R.id.pull_listview));
    StandInServer.waitUntil(() -> ShownTexts.ofRows(topics).contains("艾灸三次后睡眠改善"));
    List<String> shown = ShownTexts.ofRows(topics);
    // The new topic must come before an older topic of the patient's. The list must also hold the
    // given own topic and leave out the other text.
    assertTrue(shown.toString(), shown.indexOf("艾灸三次后睡眠改善") < shown.indexOf("有没有人试过艾灸？"));
    assertTrue(shown.toString(), shown.contains("坚持针灸一个月，头痛少多了。"));
    assertFalse(shown.toString(), shown.contains("早睡早起身体好。"));

    topics.performItemClick(null, 1, 0);
    CommentDetailActivity detail = Screens.next(mine, CommentDetailActivity.class);
    TextView comments = detail.findViewById(R.id.tv_comment_count);
    TextView likes = detail.findViewById(R.id.tv_faver_count);
    StandInServer.waitUntil(() -> "0".equals(comments.getText().toString()));
    assertEquals("艾灸三次后睡眠改善", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    // The single taken photo gives one cell in the detail grid, and the share count is hidden.
    assertEquals(1, ((ViewGroup) detail.findViewById(R.id.grid_layout)).getChildCount());
    assertEquals(View.GONE, detail.findViewById(R.id.tv_share_count).getVisibility());

    int saved = StandInServer.store().table("topiccomments").size();
    StandInServer.allowToasts();
    detail.findViewById(R.id.send_btn).performClick();
    assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    // An empty comment is refused on the screen, and the comments table stays the same size.
    assertEquals(saved, StandInServer.store().table("topiccomments").size());
    ((EditText) detail.findViewById(R.id.input_edit)).setText("我也试试");
    detail.findViewById(R.id.send_btn).performClick();
    ListView list = Screens.list(detail.findViewById(R.id.detail_pull_listview));
    StandInServer.waitUntil(() -> ShownTexts.ofRows(list).contains("我也试试"));
    assertEquals("1", comments.getText().toString());

    detail.findViewById(R.id.layout_faver).performClick();
    StandInServer.waitUntil(() -> "1".equals(likes.getText().toString()));
    StandInServer.allowToasts();
    // A second like is refused with a toast and leaves the count at 1.
    detail.findViewById(R.id.layout_faver).performClick();
    StandInServer.waitUntil(() -> "已经赞过".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("1", likes.getText().toString());

    detail.findViewById(R.id.layout_share).performClick();
    Intent chooser = shadowOf(detail).getNextStartedActivity();
    // Sharing opens a chooser. The SEND intent it wraps is read from EXTRA_INTENT, and its text
    // must start with the topic content followed by a newline.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("艾灸三次后睡眠改善\n"));

    detail.searchBt.performClick();
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
    ReportActivity report = Screens.next(detail, ReportActivity.class);
    ViewGroup reasons = report.findViewById(R.id.layout_report);
    // Three reason views appear once the server's reasons arrive; the second one is checked and
    // submitted.
    StandInServer.waitUntil(() -> reasons.getChildCount() == 3);
    assertEquals("虚假医疗信息", ((TextView) reasons.getChildAt(1).findViewById(R.id.tv_report)).getText().toString());
    reasons.getChildAt(1).findViewById(R.id.cb_report).performClick();
    StandInServer.allowToasts();
    report.title_right_tv.performClick();
    StandInServer.waitUntil(report::isFinishing);
    assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

    // The list wraps its adapter in a HeaderViewListAdapter, so the inner adapter is unwrapped
    // before the screen closes.
    Object adapter = ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter();
    mine.finish();
    Screens.closes(mine);
    // Closing the screen must release the adapter's EventBus registration.
    assertFalse(EventBus.getDefault().isRegistered(adapter));
  }
}
