/*
 * Exercises the patient's diary. The tests write entries with photos, a voice note, weather, a
 * place and a tag, read one back and delete it, then browse the photo wall and search over seeded
 * entries. HaidianGeocoder replaces the Geocoder, and knownPosition() sets a GPS fix, so the
 * editor's place text is known in advance. Screens that the test must close itself come from
 * next(), which keeps the ActivityController so that pause, stop and destroy can return control to
 * the editor. List rows are read through rows() from the expandable list inside the
 * pull-to-refresh view.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lannevo.tt.R;
import com.rennevan.visit.CameraFolder;
import com.rennevan.visit.ShownTexts;
import com.rennevan.visit.Screens;
import com.rennevan.visit.StandInServer;
import com.rennevan.visit.util.DateUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EssaysListActivityTest.HaidianGeocoder.class)
public class EssaysListActivityTest {

  @ClassRule
  public static final TestRule SERVER = StandInServer.around();

  @Rule
  public final CameraFolder camera = new CameraFolder();

  /** The device's address lookup, as it answers for a position in Haidian. */
  @Implements(Geocoder.class)
  public static class HaidianGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      Address address = new Address(Locale.CHINA);
      address.setLocality("北京市");
      address.setSubLocality("海淀区");
      address.setThoroughfare("中关村大街");
      return Collections.singletonList(address);
    }
  }

  /**
   * The patient writes an entry with two photos, a voice note, the weather and the place, and one
   * with text only: the list shows both in this month above the seeded months. The first entry
   * reads back with its photos, place and tag, plays its voice, and once deleted leaves the list.
   */
  @Test
  public void patientWritesEntriesAndReadsOneBackAndDeletesIt() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    knownPosition();
    VisitMainActivity main = Screens.tab(Screens.signIn("13800000001", "pat123456"), R.id.radio_me);
    main.findViewById(R.id.layout_my_item5).performClick();
    EssaysListActivity list = Screens.next(main, EssaysListActivity.class);
    // The list is ready once a seeded entry appears among its rows.
    StandInServer.waitUntil(() -> rows(list).contains("午后在公园散步，头痛减轻了。"));

    list.findViewById(R.id.add_iv).performClick();
    EssaysEditActivity edit = Screens.next(list, EssaysEditActivity.class);
    TextView place = edit.findViewById(R.id.location_tv);
    // The editor fills in the place on its own: locality, then sub-locality, then thoroughfare.
    StandInServer.waitUntil(() -> place.getText().toString().equals("北京市海淀区中关村大街"));
    // The count is taken before the empty save, so the next assert can show that nothing was
    // written.
    int written = StandInServer.store().table("essays").size();
    StandInServer.allowToasts();
    edit.title_right_tv.performClick();
    assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
    assertEquals(written, StandInServer.store().table("essays").size());

    edit.findViewById(R.id.weather_iv).performClick();
    // The weather pager fills after the click, and its first page is taken as the grid of kinds.
    StandInServer.waitUntil(() -> ((ViewGroup) edit.findViewById(R.id.viewPager)).getChildCount() > 0);
    GridView weathers = (GridView) ((ViewGroup) edit.findViewById(R.id.viewPager)).getChildAt(0);
    shadowOf(Looper.getMainLooper()).idle();
    List<String> kinds = ShownTexts.of(weathers);
    // The kinds are compared as sets because only which kinds appear is checked, not their order;
    // the list itself serves as the failure message.
    assertEquals(kinds.toString(), new HashSet<>(Arrays.asList("晴", "多云", "阴", "雨", "雪")), new HashSet<>(kinds));
    // The snow cell is found by the index of 雪 in the texts read from the grid.
    weathers.getChildAt(kinds.indexOf("雪")).findViewById(R.id.gif_icon).performClick();

    edit.findViewById(R.id.pic_layout).performClick();
    // The screen is kept as a controller so that the test can close it by hand.
    ActivityController<EssaysPicEditActivity> photos = next(edit, EssaysPicEditActivity.class);
    photos.get().title_right_tv.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    Screens.cameraTakesPhoto(photos.get());
    assertEquals(1, ((ViewGroup) photos.get().findViewById(R.id.grid_layout)).getChildCount());
    // Only after pause, stop and destroy is the editor's iv_new_pic expected to read 1.
    photos.pause().stop().destroy();
    assertEquals("1", ((TextView) edit.findViewById(R.id.iv_new_pic)).getText().toString());
    edit.findViewById(R.id.pic_layout).performClick();
    ActivityController<EssaysPicEditActivity> again = next(edit, EssaysPicEditActivity.class);
    again.get().title_right_tv.performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
    Screens.cameraTakesPhoto(again.get());
    ViewGroup tiles = again.get().findViewById(R.id.grid_layout);
    // Two distinct tags show that the second visit kept the first photo and added a new one.
    assertEquals(2, new HashSet<>(Arrays.asList(tiles.getChildAt(0).getTag(), tiles.getChildAt(1).getTag())).size());
    again.pause().stop().destroy();

    edit.findViewById(R.id.voice_layout).performClick();
    ActivityController<EssaysEditVoiceActivity> voice = next(edit, EssaysEditVoiceActivity.class);
    View speak = voice.get().findViewById(R.id.btn_speek);
    ListView clips = Screens.list(voice.get().findViewById(R.id.voice_listview));
    touch(speak, MotionEvent.ACTION_DOWN);
    // The speak button is held for 3 seconds of clock time between down and up, which should yield
    // one clip row.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    touch(speak, MotionEvent.ACTION_UP);
    StandInServer.waitUntil(() -> ShownTexts.ofRows(clips).size() > 0);
    voice.pause().stop().destroy();
    assertEquals("1", ((TextView) edit.findViewById(R.id.iv_new_voice)).getText().toString());

    ((EditText) edit.findViewById(R.id.content_edit)).setText("今天头痛，在中关村看了医生。");
    // tag_layout is clicked before the tag is typed into tag_edit.
    edit.findViewById(R.id.tag_layout).performClick();
    ((EditText) edit.findViewById(R.id.tag_edit)).setText("看病");
    edit.title_right_tv.performClick();
    StandInServer.waitUntil(edit::isFinishing);
    // Closing the editor starts a fresh list screen, and the later checks use that new screen.
    EssaysListActivity list2 = Screens.next(edit, EssaysListActivity.class);
    StandInServer.waitUntil(() -> rows(list2).contains("今天头痛，在中关村看了医生。"));

    list2.findViewById(R.id.add_iv).performClick();
    EssaysEditActivity edit2 = Screens.next(list2, EssaysEditActivity.class);
    ((EditText) edit2.findViewById(R.id.content_edit)).setText("晚上头不痛了。");
    edit2.title_right_tv.performClick();
    StandInServer.waitUntil(edit2::isFinishing);
    EssaysListActivity list3 = Screens.next(edit2, EssaysListActivity.class);
    StandInServer.waitUntil(() -> rows(list3).contains("晚上头不痛了。"));
    List<String> shown = rows(list3);
    // The month header is year, 年, the month padded to two digits, then 月; month 3 gives 03月.
    String month = DateUtil.getCurrentYear() + "年" + String.format("%02d", DateUtil.getCurrentMonth()) + "月";
    // The current month's header comes first, the newer entry sits above the older, and both sit
    // above the seeded months, newest month first.
    assertEquals(shown.toString(), 0, shown.indexOf(month));
    assertTrue(shown.toString(), shown.indexOf("晚上头不痛了。") < shown.indexOf("今天头痛，在中关村看了医生。"));
    assertTrue(shown.toString(), shown.indexOf("今天头痛，在中关村看了医生。") < shown.indexOf("2025年12月"));
    assertTrue(shown.toString(), shown.indexOf("2025年12月") < shown.indexOf("2025年11月"));

    ExpandableListView entries = entries(list3);
    // performItemClick counts header views, so the child's flat position is shifted by
    // getHeaderViewsCount.
    entries.performItemClick(null, entries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))
        + entries.getHeaderViewsCount(), 0);
    EssaysDetailActivity detail = Screens.next(list3, EssaysDetailActivity.class);
    TextView content = detail.findViewById(R.id.content_tv);
    // The detail screen opens on the newest entry, and ivForward moves to the older one that has
    // the place, tag, weather and photos.
    StandInServer.waitUntil(() -> content.getText().toString().equals("晚上头不痛了。"));
    detail.findViewById(R.id.ivForward).performClick();
    StandInServer.waitUntil(() -> content.getText().toString().equals("今天头痛，在中关村看了医生。"));
    assertEquals("北京市海淀区中关村大街", ((TextView) detail.findViewById(R.id.location_tv)).getText().toString());
    // The tag is shown with a trailing comma.
    assertEquals("看病,", ((TextView) detail.findViewById(R.id.tag_tv)).getText().toString());
    assertEquals(View.VISIBLE, detail.findViewById(R.id.weather_iv).getVisibility());
    assertEquals(2, ((ViewGroup) detail.findViewById(R.id.grid_layout1)).getChildCount());

    // Every source the media player opens reports 3000 ms, which the row shows as 3".
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    ListView notes = detail.findViewById(R.id.voice_listview);
    // The row is built straight from the adapter with no convert view, to read its duration and
    // play icon.
    View note = notes.getAdapter().getView(0, null, notes);
    assertEquals("3\"", ((TextView) note.findViewById(R.id.text_duration)).getText().toString());
    ImageView play = note.findViewById(R.id.image_play);
    note.findViewById(R.id.layout_content).performClick();
    // Playback is seen through the play icon switching to chat_voice_reading_l_1.
    StandInServer.waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.chat_voice_reading_l_1);

    detail.findViewById(R.id.ivDelete).performClick();
    // After btnOk the detail screen finishes, and the same list3 must drop only the deleted entry.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    StandInServer.waitUntil(detail::isFinishing);
    assertFalse(rows(list3).contains("今天头痛，在中关村看了医生。"));
    assertTrue(rows(list3).contains("晚上头不痛了。"));
  }

  /** The photo wall groups the photos by day; a typed word finds its entry, an unknown word nothing. */
  @Test
  public void photoWallAndSearchShowTheSeededEntries() throws Exception {
    VisitMainActivity main = Screens.tab(Screens.signIn("13800000001", "pat123456"), R.id.radio_me);
    main.findViewById(R.id.layout_my_item5).performClick();
    EssaysListActivity list = Screens.next(main, EssaysListActivity.class);

    // the bar's photo button (each row has a photo view of the same id)
    ((View) list.findViewById(R.id.add_iv).getParent()).findViewById(R.id.pic_iv).performClick();
    EssaysPicStreamActivity wall = Screens.next(list, EssaysPicStreamActivity.class);
    ViewGroup tiles = wall.findViewById(R.id.grid_layout1);
    StandInServer.waitUntil(() -> tiles.getChildCount() == 2);
    // There are two tiles, one per day, each showing a day number and a month with its weekday.
    assertEquals("[1, 2025年12月 星期一, 8, 2025年11月 星期六]", ShownTexts.of(tiles).toString());

    list.searchBt.performClick();
    EssaysSearchActivity search = Screens.next(list, EssaysSearchActivity.class);
    ListView found = search.findViewById(R.id.suggest_listview);
    EditText word = search.findViewById(R.id.search_content);
    word.setText("菊花茶");
    // The result list becomes visible once typed text matches, and 菊花茶 finds exactly one entry.
    StandInServer.waitUntil(() -> found.getVisibility() == View.VISIBLE);
    assertEquals(1, found.getAdapter().getCount());
    assertTrue(ShownTexts.ofRows(found).contains("今天喝了菊花茶，睡得很好。"));

    word.setText("咖啡");
    // A word with no match hides the list at once.
    assertEquals(View.GONE, found.getVisibility());
    // Waiting past a second of wall-clock time shows that no late answer makes the list appear.
    long answered = System.currentTimeMillis() + 1000;
    StandInServer.waitUntil(() -> System.currentTimeMillis() > answered);
    assertEquals(View.GONE, found.getVisibility());
  }

  private static ExpandableListView entries(EssaysListActivity list) {
    return ((PullToRefreshExpandableListView) list.findViewById(R.id.cardholder_listview)).getRefreshableView();
  }

  private static List<String> rows(EssaysListActivity list) {
    return ShownTexts.ofRows(entries(list));
  }

  /** The device knows where it is (a position in Haidian), and the app may read it. */
  private static void knownPosition() {
    Context context = RuntimeEnvironment.getApplication();
    // The permission is granted first; then GPS is enabled and given a last-known fix stamped with
    // the current time.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(39.98);
    location.setLongitude(116.31);
    location.setTime(System.currentTimeMillis());
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
  }

  private static void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are both now, and the touch lands at (10, 10) inside the view.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
  }

  /** The screen the activity started, kept with its controller so that it can be closed. */
  private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
    // The intent is taken from the opener's queue of started intents, so each call uses up one.
    return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
  }
}
