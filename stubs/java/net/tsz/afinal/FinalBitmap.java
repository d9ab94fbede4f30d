// Stand-in for afinal's net.tsz.afinal.FinalBitmap: loads an image URL on a worker thread and shows it in
// the ImageView; loaded bytes stay in a GifMemoryCache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.core.GifMemoryCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

  private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  /** Used on the main thread only. */
  private static final GifMemoryCache CACHE = new GifMemoryCache();
  /** The last URL asked for each view, so a late image never lands in a reused row. Main thread only. */
  private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

  public static FinalBitmap create(Context context) {
    return new FinalBitmap();
  }

  public void display(ImageView view, String uri) {
    display(view, uri, null);
  }

  /**
   * The config argument is ignored here, so no loading or failure image is shown and the image is
   * not resized; afinal's FinalBitmap takes these settings from the BitmapDisplayConfig it is
   * given.
   */
  public void display(final ImageView view, final String uri, BitmapDisplayConfig config) {
    if (view == null || TextUtils.isEmpty(uri)) {
      return;
    }
    WANTED.put(view, uri);
    byte[] cached = CACHE.get(uri);
    if (cached != null && show(view, cached)) {
      return;
    }
    LOADER.execute(new Runnable() {
      @Override
      public void run() {
        final byte[] data = load(uri);
        MAIN.post(new Runnable() {
          @Override
          public void run() {
            if (data != null) {
              // Loaded images are kept in memory only in this stub, while afinal's FinalBitmap
              // also keeps them in a disk cache.
              CACHE.put(uri, data);
              if (uri.equals(WANTED.get(view))) {
                show(view, data);
              }
            }
          }
        });
      }
    });
  }

  private static boolean show(ImageView view, byte[] data) {
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    if (bitmap != null) {
      view.setImageBitmap(bitmap);
    }
    return bitmap != null;
  }

  private static byte[] load(String uri) {
    try {
      URLConnection connection = new URL(uri).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      InputStream in = connection.getInputStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Log.w("FinalBitmap", "cannot load " + uri, e);
      return null;
    }
  }
}
