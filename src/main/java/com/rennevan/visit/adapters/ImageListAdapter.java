/*
 * Pages through full images in a pager, creating a zoomable view for each page on demand and
 * loading its URL through the Universal Image Loader singleton. The constructor sets up that
 * loader with default settings only if it is not set up yet. It also builds one set of display
 * options that every page shares. A page is added to the container when it is created and removed
 * when it is destroyed.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.polites.android.GestureImageView;

import java.util.List;

/**
 * Full-screen image pages with pinch zoom; each entry is a full image URL.
 */
public class ImageListAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> mUrls;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ImageListAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
		mImageLoader = ImageLoader.getInstance();
		// init runs only when the loader is not yet set up, so an existing configuration is kept.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Memory and disk caching let a page rebuilt after destroyItem be served from cache.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GestureImageView view = new GestureImageView(mContext);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(view);
		mImageLoader.displayImage(mUrls.get(position), view, mOptions);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
