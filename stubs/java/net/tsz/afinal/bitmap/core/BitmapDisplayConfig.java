// Stand-in for afinal's net.tsz.afinal.bitmap.core.BitmapDisplayConfig: callers only pass the default
// config, which shows the image as it was loaded (no placeholder, no resizing, no animation).
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
