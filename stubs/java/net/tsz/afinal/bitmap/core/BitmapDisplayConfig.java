// Stand-in for afinal's net.tsz.afinal.bitmap.core.BitmapDisplayConfig: callers only pass a new,
// unchanged config, so FinalBitmap shows the image as loaded.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
