/*
 * Loads one page in a WebView with JavaScript and DOM storage on, drives a progress bar from page
 * start, progress and finish events, and takes the page title only when the caller gave none. The
 * share button sends the current title and url through OnekeyShare, falling back to the header
 * text and the starting url. Back steps through WebView history before leaving, and the WebView is
 * destroyed with the activity.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannevo.tt.R;
import com.rennevan.visit.commons.Constants;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shows the page of extra Constants.URL_KEY in a WebView, titled by extra Constants.TITLE_KEY or
 * else by the page. Links open inside it and Back goes back through its history. A share button is
 * shown unless extra "hasShareBtn" is false.
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView;
	private ProgressBar mProgress;
	private String mUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(Constants.URL_KEY);
		final String title = getIntent().getStringExtra(Constants.TITLE_KEY);
		// An empty header is shown until onReceivedTitle fills it when no title extra was passed.
		setContentView(R.layout.webview, title == null ? "" : title);

		mProgress = (ProgressBar) findViewById(R.id.progress);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Installing a WebViewClient keeps link navigation inside this WebView instead of handing
		// it to a browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// An explicit title extra always wins; an empty page title leaves the header as it
				// is.
				if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
					setTitle(pageTitle);
				}
			}
		});

		// Defaults to true, so the button appears unless the caller passes false.
		if (getIntent().getBooleanExtra("hasShareBtn", true)) {
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setText("分享");
			title_right_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}

		// With no url the activity still opens, showing an empty WebView.
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	private void share() {
		// Uses the loaded page's title and url when present, otherwise the header text and the url
		// from the intent.
		String pageTitle = TextUtils.isEmpty(mWebView.getTitle()) ? titleTextView.getText().toString() : mWebView.getTitle();
		String url = TextUtils.isEmpty(mWebView.getUrl()) ? mUrl : mWebView.getUrl();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(pageTitle);
		oks.setTitleUrl(url);
		oks.setText(pageTitle + " " + url);
		oks.setUrl(url);
		oks.show(mContext);
	}

	@Override
	public void onBackPressed() {
		// Leaves the activity only when the WebView has no earlier page.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Destroys the WebView before super.onDestroy to release its resources with the
			// activity.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
