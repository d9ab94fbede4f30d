/*
 * Lets the user crop a photo and uploads the result as the new avatar. onCreate loads the image
 * named by the "url" extra, scaled toward screen size and paired with its EXIF rotation, into a
 * CropView with one HighlightView. Tapping the title's right button saves the crop view's cache
 * image to a fixed path and uploads it. A successful upload triggers a user-info request, and that
 * reply stores the new avatar path in the cached user, posts ChangeAvatarEvent and closes the
 * screen. Both replies come back through the onEventMainThread overloads, filtered by poster
 * class.
 */
package com.rennevan.visit.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.ChangeAvatarEvent;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AsyncLoaderImage;
import com.rennevan.visit.widget.CropView;
import com.rennevan.visit.widget.HighlightView;
import com.rennevan.visit.widget.RotateBitmap;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CropImgActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * getTempFile appends this to either the external storage root or the app's files directory.
	 */
	public static final String CACHE_IMG_PATH = "/Visit/visit/image_cache";
	private Bitmap mBitmap;
	private int screenWidth;
	private int screenHeight;
	private File tempFile = null;
	private Uri imageUri;
	private CropView cropview;
	private MaskPageAdapter mPageAdapter;
	private List<View> views;
	private LayoutInflater mInflater;
	private String fileString;
	private Map<Integer, List<Integer>> bgMap;
	private static final int REQ_CODE_FROM_CAMERA = 1;
	private int currentItem = 0;
	private int itemWidth;
	private int itemHeight;
	private boolean another;
	private static final int REQ_CODE_FROM_ZOOM = 2;
	private HighlightView highlightView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_img, "");
		cropview = (CropView) findViewById(R.id.cropview);
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		// The value is used as a file system path, both for the EXIF lookup and for opening the
		// input stream.
		fileString = getIntent().getStringExtra("url");
		int angle = 0;
		FileInputStream fis = null;
		try {
			ExifInterface exif = new ExifInterface(fileString);  
			String tag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);  
		
			try {// 如果tag为null，转int出现异常，不执行
				
				// EXIF orientations 6 (ROTATE_90), 3 (ROTATE_180) and 8 (ROTATE_270) map to
				// angles. Flipped, normal and unknown values leave angle at 0.
				int orientation = Integer.parseInt(tag);  
				switch (orientation) {  
				case ExifInterface.ORIENTATION_ROTATE_90: {  
					angle = 90;  
					break;  
				}  
				case ExifInterface.ORIENTATION_ROTATE_180: {  
					angle = 180;  
					break;  
				}  
				case ExifInterface.ORIENTATION_ROTATE_270: {  
					angle = 270;  
					break;  
				}  
				default:  
					break;  
				}  
			} catch (Exception e) {
				
			}
			
			// Any failure from here on, including a missing file, is swallowed and leaves mBitmap
			// null, which the check below turns into a toast and finish.
			fis = new FileInputStream(fileString);
			FileDescriptor fd = fis.getFD();
			// Decoding toward screen size avoids holding a full-resolution camera photo in memory.
			mBitmap = decodeSampledBitmapFromDescriptor(fd, screenWidth,
					screenHeight,false);
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		if (mBitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
			finish();
			// Returning here keeps the crop view from being set up without an image.
			return;
		}
		cropview.setImageRotateBitmapResetBase(new RotateBitmap(mBitmap,
						angle), true);
		cropview.setHandler(handler);
		// Posting defers creating the highlight to a later pass on the UI thread, after onCreate
		// has returned.
		cropview.post(new Runnable() {
			public void run() { 
				highlightView = new HighlightView(cropview);
				highlightView.setUp();
				cropview.addHighlightView(highlightView);
			}
		}); 
	}
	
	/**
	 * Decodes in two passes on the same descriptor. The first pass reads only the image size into
	 * options. The second decodes the pixels with the chosen sample size in RGB_565, which uses
	 * two bytes per pixel against four for ARGB_8888.
	 */
	public Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd,
			int reqWidth, int reqHeight, boolean isg) {
		Bitmap temp = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		// If either bound is zero, no sample size is computed and the decoder's default applies.
		if(reqWidth != 0 && reqHeight != 0)
			options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		// retry with a larger sample size until decoding fits in memory
		do {
			Error err = null;
			try {
				// A null result, as for an undecodable stream, also ends the loop and is returned.
				// Anything thrown other than OutOfMemoryError goes up to the caller.
				temp = BitmapFactory.decodeFileDescriptor(fd, null, options);
			} catch (OutOfMemoryError e) {
				err = e;
				++options.inSampleSize;
			}
			if (err == null)
				break;
		} while (true);
		return temp;
	}
	
	/**
	 * Example: a 4000x3000 image for a 1080x1920 screen gives ceil(3.70)=4 and ceil(1.56)=2, so
	 * 4+1=5. Images within both bounds keep 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = (int) Math.ceil(options.outWidth / (double) reqWidth);
			int heightRatio = (int) Math.ceil(options.outHeight / (double) reqHeight);
			// The extra +1 samples one step coarser than the smallest ratio that fits both bounds.
			inSampleSize = Math.max(widthRatio, heightRatio)+1;
		}
		return inSampleSize;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			Bitmap mB = cropview.getDrawCache();
			// The upload reads the file at IMAGE_PATH plus IMAGE_NAME, the same name passed to
			// savePicToSdcard here, so the two must refer to the same file.
			AsyncLoaderImage.savePicToSdcard(mB,Constants.IMAGE_NAME);
			String path = Constants.IMAGE_PATH+Constants.IMAGE_NAME;
			mHttpExecutor.executeUploadRequest(APIProtocol.AVATAR_UPLOAD_URL,
					null, new File(path), NewBaseResponseBean.class,
					this, null);
			break;
		}
	}

	class MaskPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * A page view that still has a parent is removed from it first, because a View can belong
		 * to only one parent and addView throws otherwise. The view itself is returned as the page
		 * key, which isViewFromObject compares with equals.
		 */
		@Override
		public Object instantiateItem(View v, int pos) {
			// 将页卡布局加载到ViewPager
			if (views.get(pos).getParent() == null) {
				((ViewPager) v).addView(views.get(pos), 0);
			} else {
				((ViewGroup) views.get(pos).getParent()).removeView(views
						.get(pos));
				((ViewPager) v).addView(views.get(pos), 0);
			}
			return views.get(pos);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		// 移出一个给定位置的页面。适配器有责任从容器中删除这个视图。
		// 这是为了确保在finishUpdate(ViewGroup)返回时视图能够被移除
		@Override
		public void destroyItem(View v, int pos, Object arg2) {
			// 将页卡布局从ViewPager中移除
			((ViewPager) v).removeView(views.get(pos));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the response handlers below from running for a destroyed activity.
		EventBus.getDefault().unregister(this);
		// Detaches the decoded bitmap from the crop view as the screen goes away.
		cropview.setImageBitmap(null);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 80 into the cache directory and returns its absolute
	 * path, or null if writing fails. The finally block recycles the bitmap on success and failure
	 * alike, so callers must not draw or reuse it afterwards.
	 */
	private String cacheBitmap(String path, Bitmap bitmap) {
		File tempImageFile = getTempFile(path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempImageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return tempImageFile.getAbsolutePath();
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) fos.close();
				if (bitmap != null && !bitmap.isRecycled()) 
					bitmap.recycle();
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	/**
	 * 获取图片缓存目录
	 */
	public File getTempFile(String filename){
		File image_cache_root = null;
		if(checkSDCard()){
			image_cache_root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +CACHE_IMG_PATH);
		}else{
			image_cache_root = new File(getFilesDir().getAbsolutePath() + CACHE_IMG_PATH);
		}
		File tempFile = new File(image_cache_root, filename);
		// An existing file with the same name is deleted and missing parent directories are
		// created, so the returned file can be opened for writing at once.
		if(tempFile.exists()) tempFile.delete();
		if(!tempFile.getParentFile().exists()) tempFile.getParentFile().mkdirs();
		return tempFile;
	}
	
	/**
	 * 检查SD卡是否可以 true可用
	 */
	public boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// Only the avatar upload reply leads anywhere; other NewBaseResponseBean replies from
			// this class are ignored. Fetching user info again brings back the avatar path the
			// server now holds.
			if (APIProtocol.AVATAR_UPLOAD_URL.equals(event.requestParams.url)) {
				mHttpExecutor.executeGetRequest(APIProtocol.USER_INFO,
						UserInfoResponseBean.class, this, null);
			}
		}
	}
	public void onEventMainThread(UserInfoResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			UserInfoResponseBean.UserInfoInternBean bean = event.data;
			UserInfo temp = VisitApp.getUserInfo();
			// The cached UserInfo table is emptied before saving, so the save that follows writes
			// the updated object into an empty table.
			DataCacheManager.getInstance(this).clearTableDataCache(UserInfo.class);
			temp.setRealpath(bean.realpath);
			DataCacheManager.getInstance(this).saveUserInfo(temp);
			Toast.makeText(mContext, "设置头像成功", Toast.LENGTH_LONG).show();
			// Announces the avatar change on the default EventBus before the activity closes.
			EventBus.getDefault().post(new ChangeAvatarEvent());
			finish();
		}
	}
	/**
	 * Any message from the crop view, whatever its what value, unfocuses the current layer item
	 * when there is one and then calls setLayerItem on the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cropview.getLayerItem() != null) {
				cropview.getLayerItem().setFocus(false);
				cropview.setLayerItem();
			}
		}
	};
}
