/*
 * Holds GIF byte arrays in memory by URL through soft references, so the garbage collector may
 * reclaim them under memory pressure; get returns null when a URL is absent or its bytes were
 * reclaimed.
 */
package net.tsz.afinal.bitmap.core;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存Gif
 */
public class GifMemoryCache {
    private final Map<String, SoftReference<byte[]>> mMemoryCache;

    public GifMemoryCache() {
        super();
        mMemoryCache = new HashMap<String, SoftReference<byte[]>>();
    }

    public void put(String url, byte[] b) {
        mMemoryCache.put(url, new SoftReference<byte[]>(b));
    }

    public byte[] get(String url) {
        byte[] result = null;
        SoftReference<byte[]> reference = mMemoryCache.get(url);
        if (reference != null) {
            // The map entry stays after the collector clears the array, so this returns null until
            // put replaces it or remove drops it.
            result = reference.get();
        }
        return result;
    }

    public void evictAll() {
        mMemoryCache.clear();
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }
}
