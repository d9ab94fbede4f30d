package com.rennevan.visit.widget;

import android.support.v4.view.ViewPager;

/**
 * Extends ViewPager.OnPageChangeListener so an implementation can act as the pager's own listener.
 * Other listeners get events through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
  {

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();

  }
