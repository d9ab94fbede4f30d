/*
 * Base for fragments that inflate their layout once and return that same root view each time the
 * system asks for one. setContentView must run before onCreateView, which reads mRootView's
 * parent. findViewById searches that root and returns null until it exists. onAttach caches the
 * activity as mContext and the application's shared HttpExecutor.
 */
package com.rennevan.visit.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.http.RequestStatusEvent;

public abstract class NewBaseFragment extends Fragment {
	protected Context mContext;
	public HttpExecutor mHttpExecutor;
	private View mRootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A root kept from an earlier view creation may still sit in its old container; it is
		// detached so it can be attached again.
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
	
	public View findViewById(int id) {
		return mRootView == null ? null : mRootView.findViewById(id);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
		mHttpExecutor = ((VisitApp) activity.getApplicationContext()).httpExecutor;
	}
	
	public void onEventMainThread(RequestStatusEvent requestStatusEvent) {
		// Status events for requests posted by other classes are ignored.
		if (requestStatusEvent.requestParams.posterClass != this.getClass()) {
			return;
		}
		
		switch (requestStatusEvent.requestStatus) {
		default:
			break;
		}
	}
}
