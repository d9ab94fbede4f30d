/*
 * Checks that WebViewActivity loads the "url" extra, titles itself from the page, and offers 分享 by
 * default; with hasShareBtn false that button has no click listener.
 */
package com.rennevan.visit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lannevo.tt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

  @Test
  public void loadsTheCallersPageUnderThePagesTitle() {
    String url = "http://www.tcm-portal.example/goknowledge.html";
    WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
        new Intent().putExtra("url", url)).setup().get();
    WebView web = (WebView) activity.findViewById(R.id.webview);
    ShadowWebView page = shadowOf(web);

    assertEquals(url, page.getLastLoadedUrl());
    // Calling the chrome client directly stands in for the page reporting its title.
    page.getWebChromeClient().onReceivedTitle(web, "中医知识");
    assertEquals("中医知识", activity.titleTextView.getText().toString());
    assertEquals("分享", activity.title_right_tv.getText().toString());

    WebViewActivity fromChat = Robolectric.buildActivity(WebViewActivity.class,
        new Intent().putExtra("url", url).putExtra("hasShareBtn", false)).setup().get();
    // With hasShareBtn false, the share label gets no click listener.
    assertFalse(fromChat.title_right_tv.hasOnClickListeners());
  }
}
