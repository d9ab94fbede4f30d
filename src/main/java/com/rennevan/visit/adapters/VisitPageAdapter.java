/*
 * Pages through a list of views the caller builds beforehand. Each page's key object is the view
 * itself. It is added to the container when the page is shown and removed when the page is
 * destroyed.
 */
package com.rennevan.visit.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over prepared views, e.g. one per question of a questionnaire.
 */
public class VisitPageAdapter extends PagerAdapter {

	private List<View> mViews;

	public VisitPageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
