/*
 * Shows a swipeable pager of images from the "picUrls" extra with a dot indicator, opening at the
 * "index" extra (default 0). Each URL is cut at its first "&s=", so "x?id=7&s=200" becomes
 * "x?id=7". URLs without "&s=" are left out, which can make the pager shorter than the extra list.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.ImageListAdapter;
import com.rennevan.visit.widget.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 图片列表查看
 */
public class ImageListGestureUI extends BaseActivity {
	private ViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private int index;
	private ArrayList<String> mRealPaths = new ArrayList<String>();
	ImageListAdapter mImageListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_img_list);
		setSwipeBackEnable(false);
		ArrayList<String> picUrls = getIntent().getStringArrayListExtra("picUrls");
		index = getIntent().getIntExtra("index", 0);
		if (picUrls != null) {
			for (String s : picUrls) {
				int cut = s.indexOf("&s=");
				if (cut != -1) {
					mRealPaths.add(s.substring(0, cut));
				}
			}
		}
		mContext = this;
		initViews();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		mImageListAdapter = new ImageListAdapter(mContext, mRealPaths);
		mViewPager.setAdapter(mImageListAdapter);
		mPageIndicator.setViewPager(mViewPager);
		// index counts positions in the filtered list, not in the original extra.
		mViewPager.setCurrentItem(index);
	}

}
