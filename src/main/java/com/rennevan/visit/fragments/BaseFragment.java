/*
 * Gives fragments a root view that subclasses build through setContentView, and shared handling of
 * request progress events. A loading dialog shows when a request posted by the same concrete class
 * starts. It closes, along with any pull-to-refresh spinner, when that request finishes or no
 * network is reported. These handlers only fire for subclasses that register themselves on
 * EventBus.
 */
package com.rennevan.visit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.RequestStatusEvent;
import com.rennevan.visit.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment{
	protected Context mContext;
	protected LoadingDialog mProgressDialog;
	protected PullToRefreshListView mPullToRefreshListView;
	
	private View mRootView;
	/**
	 * Returns the view that setContentView built, so setContentView must run first (subclasses do
	 * it in onCreate). Detaching the view from a previous parent lets the same view be returned
	 * again when the fragment's view is recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	public void setContentView(int layoutResID) {
		mRootView = LayoutInflater.from(getActivity()).inflate(layoutResID,
				null);
	}

	public void setContentView(View view) {
		mRootView = view;
	}
	public View findViewById(int id) {
		return mRootView == null ? null : mRootView.findViewById(id);
	}
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// Comparing with getClass() limits this to requests that this concrete fragment class
		// posted.
		if (requestStatusEvent.requestParams.posterClass == this.getClass()) {
			// 0: request started; 1 and 2: request finished
			switch (requestStatusEvent.requestStatus) {
			case 0:
				showLoadingDialog();
				break;
			case 1:
			case 2:
				closeLoadingDialog();
				if(mPullToRefreshListView!=null){
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			}
		}
	}
	protected void closeLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.close();
		}
	}
	
	/**
	 * The dialog is created once and reused, and the isShowing check keeps repeated start events
	 * from showing it twice.
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	public void onEventMainThread(NoNetworkEvent event) {
		closeLoadingDialog();
		if(mPullToRefreshListView!=null){
			mPullToRefreshListView.onRefreshComplete();
		}
	}
}
