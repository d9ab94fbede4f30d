package com.rennevan.visit.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rennevan.visit.ui.AboutUsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity's swipe back: a screen dragged from its left edge past 30% of the width closes.
 * The screen trails the finger by the touch slop (16 px here), hence the 45% drag.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

  @Test
  public void aDragFromTheLeftEdgeAcrossNearlyHalfTheWidthClosesTheScreen() {
    Activity about = openAboutUs();
    drag(about, 2, 0.45f);
    assertTrue(about.isFinishing());
  }

  @Test
  public void aShortDragFromTheEdgeLeavesTheScreenOpen() {
    Activity about = openAboutUs();
    drag(about, 2, 0.2f);
    assertFalse(about.isFinishing());
  }

  @Test
  public void aDragStartingAwayFromTheEdgeLeavesTheScreenOpen() {
    Activity about = openAboutUs();
    drag(about, 60, 0.8f);
    assertFalse(about.isFinishing());
  }

  /** Started the way SetActivity starts it. */
  private static Activity openAboutUs() {
    Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), AboutUsActivity.class);
    return Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
  }

  /**
   * A slow drag from x to x plus the given share of the screen width, 4 px a frame; the finger
   * rests before it lifts, so this is no fling. Then the slide animation runs to its end: the
   * test draws the frames, which Robolectric doesn't.
   */
  private static void drag(Activity activity, float x, float share) {
    View decor = activity.getWindow().getDecorView();
    float to = x + share * decor.getWidth();
    long time = SystemClock.uptimeMillis();
    touch(activity, time, MotionEvent.ACTION_DOWN, x);
    for (float at = x + 4; at < to; at += 4) {
      touch(activity, time += 16, MotionEvent.ACTION_MOVE, at);
    }
    touch(activity, time += 16, MotionEvent.ACTION_MOVE, to);
    touch(activity, time + 300, MotionEvent.ACTION_UP, to);
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    for (int frame = 0; frame < 100; frame++) {
      decor.draw(canvas);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  private static void touch(Activity activity, long time, int action, float x) {
    MotionEvent event = MotionEvent.obtain(time, time, action, x, 300, 0);
    activity.dispatchTouchEvent(event);
    event.recycle();
  }
}
