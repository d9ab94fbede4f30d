/*
 * Exercises the chat photo viewers end to end under Robolectric, with native graphics so decoded
 * bitmaps have real sizes. The test signs in, opens a chat, builds the IM service from the intent
 * the chat starts, and sends two album photos through sendPhoto. sendPhoto feeds every later
 * service intent into that same service instance. The ids of the stored type-1 messages then drive
 * three checks: the server viewer, the local-file viewer with its delete event, and the paging
 * list viewer. The service field is shared with sendPhoto, so it must be set before the first
 * sendPhoto call.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.polites.android.GestureImageView;
import com.rennevan.visit.Album;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.protocol.APIProtocol;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewGestureUITest {

  /**
   * A class rule, so StandInServer wraps the whole class once rather than each test.
   */
  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds the one service instance for the test; sendPhoto routes each later start command here
   * instead of building a new service.
   */
  private IMService2 service;

  @Test
  public void chatPhotosOpenFromTheServerAndFromTheAlbumAndPageInAList() throws Exception {
    StandInServer.login("13900000001", "doc123456");
    ConversationBean conversation = new ConversationBean(); // as MessageFragment builds it for the seeded chat
    conversation.sid = "p-901";
    conversation.name = "张三";
    conversation.uid = "u-pat-1";
    conversation.uuid = "u-pat-1";
    ActivityController<PrivateMessageChatUI> controller = Robolectric.buildActivity(PrivateMessageChatUI.class,
        new Intent(app, PrivateMessageChatUI.class).putExtra("conversation", conversation)).setup();
    PrivateMessageChatUI chat = controller.get();
    // peek leaves the intent queued; the getNextStartedService call below consumes it, so
    // sendPhoto's drain loop does not deliver this first intent a second time.
    StandInServer.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
    service = Robolectric.buildService(IMService2.class, shadowOf(app).getNextStartedService()).create()
        .startCommand(0, 1).get();
    // 800x600 is 4:3 and 300x400 is 3:4, the ratios checked later; only the first file is kept
    // because the local viewer opens it.
    File album = sendPhoto(chat, "rash.jpg", 800, 600);
    sendPhoto(chat, "tongue.jpg", 300, 400);
    ArrayList<String> ids = new ArrayList<>();
    for (MqttMessageRecModel sent : DataCacheManager.getInstance(app).selectAll(MqttMessageRecModel.class)) {
      // Only tp 1 rows are kept, and their m values are the ids the viewer's picUrl and the list
      // URLs are built from.
      if (sent.tp == 1) {
        ids.add(sent.m);
      }
    }
    // Exactly one row per sendPhoto; a missing or doubled row would shift the index lookups below.
    assertEquals(2, ids.size());

    // Tapping the first photo in the chat opens it from the server.
    photoRows(chat).get(0).findViewById(R.id.layout_content).performClick();
    // The tap only starts the viewer, so its intent is taken here and the viewer is built by hand.
    Intent viewIntent = shadowOf(chat).getNextStartedActivity();
    assertEquals(ids.get(0), viewIntent.getStringExtra("picUrl"));
    ImageViewGestureUI viewer = Robolectric.buildActivity(ImageViewGestureUI.class, viewIntent).setup().get();
    // The gesture view is the first child of R.id.layout in the viewer's layout.
    GestureImageView shown = (GestureImageView) ((ViewGroup) viewer.findViewById(R.id.layout)).getChildAt(0);
    StandInServer.waitUntil(() -> shown.getDrawable() != null);
    // Only the ratio is compared, within 0.01, so the scale of the served image does not matter.
    assertAspect(4, 3, shown.getDrawable());

    // A photo not yet sent opens from its file, and its delete button hands the path back.
    ImageViewLocalGestureUI local = Robolectric.buildActivity(ImageViewLocalGestureUI.class,
        new Intent(app, ImageViewLocalGestureUI.class).putExtra("filepath", album.getPath())
            .putExtra("needdelete", true)).setup().get();
    GestureImageView file = (GestureImageView) ((ViewGroup) local.findViewById(R.id.layout)).getChildAt(0);
    StandInServer.waitUntil(() -> file.getDrawable() != null);
    // Read from the file, the picture keeps its full 800 px width.
    assertEquals(800, file.getDrawable().getIntrinsicWidth());
    Deleted deleted = new Deleted();
    // Registered before the click so the posted DeleteLocalFileEvent reaches Deleted.onEvent, the
    // method name EventBus's convention looks for.
    EventBus.getDefault().register(deleted);
    local.findViewById(R.id.delete_tv).performClick();
    assertEquals(album.getPath(), deleted.path);
    assertTrue(local.isFinishing());

    // A topic's photos page from the one tapped, as the topic list opens them.
    ArrayList<String> urls = new ArrayList<>();
    for (String id : ids) {
      // Each id becomes a MAP_URL query with fixed s, w and h parameters, in the shape the topic
      // list uses.
      urls.add(APIProtocol.MAP_URL + "?id=" + id + "&s=0&w=200&h=200");
    }
    ImageListGestureUI list = Robolectric.buildActivity(ImageListGestureUI.class,
        new Intent(app, ImageListGestureUI.class).putExtra("picUrls", urls).putExtra("index", 1)).setup().get();
    ViewPager pager = list.findViewById(R.id.viewPager);
    assertEquals(2, pager.getAdapter().getCount());
    // The index extra of 1 makes the pager start on the second photo.
    assertEquals(1, pager.getCurrentItem());
    // With only two pages, both are kept as pager children, so the wait covers both drawables.
    StandInServer.waitUntil(() -> pager.getChildCount() == 2
        && ((ImageView) pager.getChildAt(0)).getDrawable() != null
        && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
    // Child order need not follow page order, so the page further left is taken as page 0.
    View first = pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft() ? pager.getChildAt(0) : pager.getChildAt(1);
    View second = first == pager.getChildAt(0) ? pager.getChildAt(1) : pager.getChildAt(0);
    assertAspect(4, 3, ((ImageView) first).getDrawable());
    // The second page is the 300x400 photo, so its ratio is 3:4.
    assertAspect(3, 4, ((ImageView) second).getDrawable());
    // Tears down the chat and the shared service so neither keeps running past the test.
    controller.pause().stop().destroy();
    service.onDestroy();
  }

  /** Picks a photo from the album in the chat; the upload's answer is sent by the chat service. */
  private File sendPhoto(PrivateMessageChatUI chat, String name, int width, int height) throws Exception {
    // The row count before the pick lets the wait end only once a new photo row appears.
    int before = photoRows(chat).size();
    // Opens the add menu, takes grid item 0, then dialog list item 1, the album choice that
    // Album.pick then answers.
    chat.findViewById(R.id.btn_add).performClick();
    ((GridView) chat.findViewById(R.id.gv_addchoose)).performItemClick(null, 0, 0);
    ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
    File picture = Album.pick(chat, name, width, height);
    StandInServer.waitUntil(() -> {
      Intent intent;
      // Drains every service intent the chat has started into the shared service with startId 2,
      // until a new photo row shows up.
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
        service.onStartCommand(intent, 0, 2);
      }
      return photoRows(chat).size() > before;
    });
    return picture;
  }

  /**
   * Builds a fresh row for each adapter position with no convertView and keeps those holding
   * R.id.chat_image; the rows are not the list's children, so rows off screen are included.
   */
  private static ArrayList<View> photoRows(PrivateMessageChatUI chat) {
    ListView messages = chat.findViewById(R.id.chat_list);
    ListAdapter adapter = messages.getAdapter();
    ArrayList<View> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, messages);
      if (row.findViewById(R.id.chat_image) != null) {
        rows.add(row);
      }
    }
    return rows;
  }

  /**
   * For example, an 800x600 bitmap gives 1.333, within 0.01 of 4 / 3; the instanceof check first
   * rules out placeholder drawables of other types.
   */
  private static void assertAspect(int width, int height, Drawable drawable) {
    assertTrue(drawable instanceof BitmapDrawable);
    assertEquals((double) width / height, (double) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.01);
  }

  /** Receives what the local viewer's delete button posts. */
  public static class Deleted {
    /**
     * Stays null until an event arrives, so a missing post fails the path comparison.
     */
    String path;

    public void onEvent(DeleteLocalFileEvent event) {
      path = event.filePath;
    }
  }
}
