// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: hands title, text and url to Android's
// ACTION_SEND share sheet and tells the callback whether the sheet opened.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

  private PlatformActionListener mCallback;
  private String mTitle;
  private String mTitleUrl;
  private String mText;
  private String mUrl;

  /** The share sheet never signs in to a platform, so there is no SSO to turn off. */
  public void disableSSOWhenAuthorize() {
  }

  public void setCallback(PlatformActionListener callback) {
    mCallback = callback;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setTitleUrl(String titleUrl) {
    mTitleUrl = titleUrl;
  }

  public void setText(String text) {
    mText = text;
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  /** A plain-text share has no room for an image, a comment or a site: these four are not sent. */
  public void setImageUrl(String imageUrl) {
  }

  public void setComment(String comment) {
  }

  public void setSite(String site) {
  }

  public void setSiteUrl(String siteUrl) {
  }

  /** Opens the chooser with EXTRA_SUBJECT = title and EXTRA_TEXT = text, then the url on its own line. */
  public void show(Context context) {
    String url = mUrl != null ? mUrl : mTitleUrl;
    String text = mText == null ? "" : mText;
    if (!TextUtils.isEmpty(url)) {
      text += (text.isEmpty() ? "" : "\n") + url;
    }
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, text);
    Intent chooser = Intent.createChooser(send, "分享到");
    if (!(context instanceof Activity)) {
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(chooser);
    } catch (ActivityNotFoundException e) {
      if (mCallback != null) {
        mCallback.onError(new Platform(), 0, e);
      }
      return;
    }
    if (mCallback != null) {
      mCallback.onComplete(new Platform(), 0, new HashMap<String, Object>());
    }
  }
}
