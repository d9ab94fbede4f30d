// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: hands title, text and url to Android's
// ACTION_SEND share sheet and tells the callback how that went.
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

  private final HashMap<String, Object> mParams = new HashMap<String, Object>();
  private PlatformActionListener mCallback;

  /** The share sheet never signs in to a platform, so there is no SSO to turn off. */
  public void disableSSOWhenAuthorize() {
  }

  public void setCallback(PlatformActionListener callback) {
    mCallback = callback;
  }

  public void setTitle(String title) {
    mParams.put("title", title);
  }

  public void setTitleUrl(String titleUrl) {
    mParams.put("titleUrl", titleUrl);
  }

  public void setText(String text) {
    mParams.put("text", text);
  }

  public void setImageUrl(String imageUrl) {
    mParams.put("imageUrl", imageUrl);
  }

  public void setUrl(String url) {
    mParams.put("url", url);
  }

  public void setComment(String comment) {
    mParams.put("comment", comment);
  }

  public void setSite(String site) {
    mParams.put("site", site);
  }

  public void setSiteUrl(String siteUrl) {
    mParams.put("siteUrl", siteUrl);
  }

  /** Opens the chooser with EXTRA_SUBJECT = title and EXTRA_TEXT = text, then the url on its own line. */
  public void show(Context context) {
    String title = (String) mParams.get("title");
    String url = (String) (mParams.get("url") != null ? mParams.get("url") : mParams.get("titleUrl"));
    StringBuilder text = new StringBuilder();
    if (mParams.get("text") != null) {
      text.append(mParams.get("text"));
    }
    if (!TextUtils.isEmpty(url)) {
      text.append(text.length() > 0 ? "\n" : "").append(url);
    }
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_SUBJECT, title);
    send.putExtra(Intent.EXTRA_TEXT, text.toString());
    Intent chooser = Intent.createChooser(send, "分享到");
    if (!(context instanceof android.app.Activity)) {
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    Platform platform = new Platform();
    try {
      context.startActivity(chooser);
    } catch (ActivityNotFoundException e) {
      if (mCallback != null) {
        mCallback.onError(platform, Platform.ACTION_SHARE, e);
      }
      return;
    }
    if (mCallback != null) {
      mCallback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>(mParams));
    }
  }
}
