/*
 * Adds nothing of its own; it passes the given page views to VisitPageAdapter.
 */
package com.rennevan.visit.adapters;

import android.view.View;

import java.util.List;

/**
 * 个人主页的两页：资料页和亮点页
 */
public class PersonalViewPagerAdapter extends VisitPageAdapter {

	public PersonalViewPagerAdapter(List<View> views) {
		super(views);
	}
}
