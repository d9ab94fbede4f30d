// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: sharing goes through Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

  /** The system share sheet needs no app key or platform list, so there is nothing to set up. */
  public static void initSDK(Context context) {
  }
}
