/*
 * Supplies the shell that screens extend: a title bar with a back button, a frame that each
 * subclass fills with its own layout, and swipe-to-close. It also holds the HTTP executor and
 * bitmap loader taken from VisitApp. onCreate registers with ActivityManager and EventBus and
 * onDestroy undoes both, so subclasses must call super in each. RequestStatusEvent and
 * NoNetworkEvent drive one lazily built loading dialog and, if a subclass assigns
 * mPullToRefreshListView, stop its refresh.
 */
package com.rennevan.visit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.app.ActivityManager;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.widget.LoadingDialog;
import com.rennevan.visit.widget.swipeback.SwipeBackActivityBase;
import com.rennevan.visit.widget.swipeback.SwipeBackActivityHelper;
import com.rennevan.visit.widget.swipeback.SwipeBackLayout;
import com.rennevan.visit.widget.swipeback.Utils;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalBitmap;

public class BaseActivity extends FragmentActivity implements SwipeBackActivityBase {

	private SwipeBackActivityHelper mHelper;
	public HttpExecutor mHttpExecutor;
	protected Context mContext;
	protected LoadingDialog mProgressDialog;
	protected View rootView;
	public TextView titleTextView, title_right_tv;
	public ImageView searchBt, title_btn_save;
	protected PullToRefreshListView mPullToRefreshListView;
	protected TextView emptyView;
	protected FrameLayout contentContainer;
	/**
	 * Read from the from_push extra; when it is true, onDestroy opens VisitMainActivity.
	 */
	protected boolean fromNotification;
	protected View titlelayout = null;
	protected FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// Registering here lets the onEventMainThread methods of this class and its subclasses
		// receive events until onDestroy unregisters.
		EventBus.getDefault().register(this);
		mContext = this;
		mHelper = new SwipeBackActivityHelper(this);
		mHelper.onActivityCreate();
		// The base container must be set before the findViewById calls below, which look up the
		// title bar and the content frame inside it.
		setContentView(R.layout.layout_base_container);
		if (getIntent() != null) {
			fromNotification = getIntent().getBooleanExtra("from_push", false);
		}
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchBt = (ImageView) findViewById(R.id.searchBt);
		contentContainer = (FrameLayout) findViewById(R.id.content_FrameLayout);
		titleTextView = (TextView) findViewById(R.id.title_textView);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		titlelayout = findViewById(R.id.title_layout);
		VisitApp visitApp = (VisitApp) getApplicationContext();
		mHttpExecutor = visitApp.httpExecutor;
		mFinalBitmap = visitApp.getFinalBitmap();
	}

	/**
	 * 设置 contentView
	 * 
	 * @param resId
	 */
	public void setContentView(int resId, String titleId) {
		// This needs onCreate to have run first, because contentContainer is null before that.
		// Each call adds another child rather than replacing the last one, and rootView keeps only
		// the newest.
		rootView = getLayoutInflater().inflate(resId, null);
		contentContainer.addView(rootView);
		titleTextView.setText(titleId);
	}

	public void setTitle(String title) {
		if (titleTextView != null)
			titleTextView.setText(title);
	}

	/**
	 * only valid after setContentView(int resId, String titleId) or
	 * setContentView(int resId, int titleId)
	 */
	public void showContentView() {
		// Puts rootView back only when it is no longer a child of the frame, first removing
		// whatever took its place.
		if (contentContainer.indexOfChild(rootView) < 0) {
			contentContainer.removeAllViews();
			contentContainer.addView(rootView);
		}
	}

	public void setTitleLayoutEnable(boolean enable) {
		titlelayout.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setContentView(int resId, int titleId) {
		rootView = getLayoutInflater().inflate(resId, null);
		contentContainer.addView(rootView);
		titleTextView.setText(titleId);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		ActivityManager.getInstance().removeActivity(this);
		// A screen opened from a push lands on VisitMainActivity as it closes.
		if (fromNotification) {
			Intent intent = new Intent(this, VisitMainActivity.class);
			startActivity(intent);
		}
		super.onDestroy();
	}

	/**
	 * There is no posterClass check, so on a network failure every registered activity closes its
	 * dialog and ends its refresh.
	 */
	public void onEventMainThread(NoNetworkEvent event) {
		closeLoadingDialog();
		if (null != mPullToRefreshListView) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 显示加载动画
	 */
	public void showLoadingDialog() {
		// The dialog is built once per activity and then reused, and touches outside it do not
		// dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 关闭加载动画
	 */
	public void closeLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.close();
		}
	}

	/**
	 * 请求状态改变事件
	 * 
	 * @param requestStatusEvent
	 */
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// Only the class that posted the request reacts. Status 0 shows the dialog, while 1 and 2
		// both close it and end any pull-to-refresh; other values do nothing.
		if (requestStatusEvent.requestParams.posterClass == getClass()) {
			switch (requestStatusEvent.requestStatus) {
			case 0:
				showLoadingDialog();
				break;
			case 1:
			case 2:
				closeLoadingDialog();
				if (null != mPullToRefreshListView) {
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			}
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate();
	}

	@SuppressWarnings("unchecked")
	public <T> T getFragmentByTag(String tag, Class<T> clazz) {
		// clazz only fixes T. Because of the unchecked cast, a wrong type fails with
		// ClassCastException where the caller uses the result.
		return (T) getSupportFragmentManager().findFragmentByTag(tag);
	}
}
