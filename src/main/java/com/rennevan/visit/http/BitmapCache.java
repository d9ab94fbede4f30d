/*
 * Volley looks up and stores bitmaps here by the string key it passes. Both the capacity and
 * sizeOf count in kilobytes, so the limit compares like with like.
 */
package com.rennevan.visit.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of Volley's ImageLoader: an LRU of bitmaps holding up to 1/8 of the heap.
 */
public class BitmapCache implements ImageCache {

  private final LruCache<String, Bitmap> mCache;

  public BitmapCache() {
    // For example, a 256 MB heap gives 262144 KB / 8 = 32768 KB. The min keeps the int cast from
    // overflowing.
    int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
    mCache = new LruCache<String, Bitmap>(maxKb) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        // Rounds down to whole KB, but counts at least 1, so tiny bitmaps still use up part of the
        // limit.
        return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
      }
    };
  }

  @Override
  public Bitmap getBitmap(String url) {
    return mCache.get(url);
  }

  @Override
  public void putBitmap(String url, Bitmap bitmap) {
    mCache.put(url, bitmap);
  }
}
