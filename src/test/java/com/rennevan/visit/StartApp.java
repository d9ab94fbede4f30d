package com.rennevan.visit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: starts the stand-in server, launches the app the way
 * Android does (the manifest's Application, then its MAIN/LAUNCHER activity), saves
 * target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    StandInServer.start();
    try {
      Context context = RuntimeEnvironment.getApplication();
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Class<? extends Activity> main =
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      // setup() runs create, start, resume and makes the window visible, so the decor view is
      // measured and laid out before its size is read below; createBitmap throws on a zero width
      // or height.
      Activity activity = Robolectric.buildActivity(main, launch).setup().get();
      StandInServer.waitUntil(() -> true);
      View screen = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream("target/screen.png")) {
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screen: " + main.getName() + " (saved target/screen.png)");
      printTexts(screen);
    } finally {
      StandInServer.stop();
    }
  }

  private static void printTexts(View view) {
    // A hidden or gone view prints nothing, and its children are not visited either.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
      System.out.println("  [" + ((TextView) view).getHint() + "]");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
