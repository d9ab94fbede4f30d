/*
 * Shows one tab per page of a bound ViewPager, titled from the adapter, and keeps one tab selected
 * and scrolled to the middle. The indicator registers itself as the pager's page change listener,
 * so page changes and tab taps both end in setCurrentItem, which moves the pager, marks the
 * matching tab and posts a centring scroll; every pager event is then passed on to the listener
 * given to setOnPageChangeListener. setViewPager must be called before setCurrentItem or
 * notifyDataSetChanged, since both use the bound pager. Each measure pass also sets a width cap
 * that every TabView applies to itself.
 */
package com.rennevan.visit.widget.tabindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.widget.PageIndicator;

/**
 * Row of tabs titled by the pager adapter's getPageTitle; the selected tab follows the ViewPager
 * and a tapped tab selects its page. Tabs take the theme's vpiTabPageIndicatorStyle, else
 * Widget.TabPageIndicator.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Hears each pager event after the indicator has handled it.
	 */
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Recomputed in every onMeasure before the tabs are measured; -1 means tabs are not capped.
	 */
	private int mMaxTabWidth;
	/**
	 * Last index passed to setCurrentItem; kept across tab rebuilds and clamped there.
	 */
	private int mSelectedTabIndex;
	/**
	 * The posted scroll, or null once it has run; kept so a newer selection or detaching can
	 * cancel it.
	 */
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// mIndex is set in addTab; the pager then reports onPageSelected, which selects the
			// tab.
			mViewPager.setCurrentItem(((TabView) view).mIndex);
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		// When the parent fixes the width, fillViewport stretches the tab row to the scroll view's
		// width so the weighted tabs share it.
		setFillViewport(lockedExpanded);
		int childCount = mTabLayout.getChildCount();
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Example: an exact width of 1000 with three or more tabs caps each tab at 400, with
			// two tabs at 500; one tab or an unspecified width leaves tabs uncapped.
			mMaxTabWidth = childCount > 2 ? (int) (width * 0.4f) : width / 2;
		} else {
			mMaxTabWidth = -1;
		}
		int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A changed width moves the tabs, so the selected tab is centred again.
		if (lockedExpanded && oldWidth != getMeasuredWidth()) {
			setCurrentItem(mSelectedTabIndex);
		}
	}

	/**
	 * Posting defers the scroll until layout has given the tab its left edge and width.
	 */
	private void animateToTab(int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (tabView == null) {
			return;
		}
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				// Example: tab left 600, tab width 200, view width 1000 gives 600 - 400 = 200,
				// which puts the tab in the middle.
				smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a pending scroll from running after the view has left the window.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	private void addTab(int index, CharSequence text) {
		TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		// Zero width with weight 1 lets the tabs split a stretched row equally.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab is selected before outside listeners hear of the page.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager would only rebuild the same tabs.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch; a null title becomes an empty one.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// Example: tab 4 selected and the adapter now has 3 pages gives 2; an empty adapter gives
		// 0.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(0, count - 1);
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = mTabLayout.getChildAt(i);
			boolean selected = i == item;
			child.setSelected(selected);
			if (selected) {
				// An index with no tab selects nothing and scrolls nowhere.
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle, R.style.Widget_TabPageIndicator);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The tab is first measured at its natural size and, only if that is wider than the
			// cap, measured again at exactly the cap, so a 520 px title under a 400 cap ends at
			// 400.
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}
}
