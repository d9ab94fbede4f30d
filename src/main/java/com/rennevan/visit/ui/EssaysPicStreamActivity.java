/*
 * Asks the server for grouped essay images once, in onCreate, and lays the answer out as a
 * two-column photo wall. Each cell is an inflated item layout showing its group's first image,
 * loaded through FinalBitmap from MAP_URL with the image's realpath as id, plus the day as title
 * and the year, month and weekday as summary. Tapping a cell builds 200 x 200 URLs for every image
 * in that group and opens ImageListGestureUI at the first one. A second response rebuilds the grid
 * from scratch.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennevan.visit.adapters.EssaysDetailVoiceAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.EssaysDetailResponseBean;
import com.rennevan.visit.http.responseBean.EssaysPicStreamResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class EssaysPicStreamActivity extends BaseActivity {

	private static final String TAG_IMG_FIRST = "img_first";
	private int PicNum;
	private TextView location_tv;
	private TextView tag_tv;
	private ImageView weather_iv;
	private TextView time_tv;
	private TextView content_tv;
	private ListView voice_listview;
	private EssaysDetailVoiceAdapter mAdapter;

	File imageFile;
	
	String mFilePath1;
	
	private TextView mRecordHint;
	private TextView mRecordTimeText;


    private GridLayout mGridLayout1;
    private LinearLayout mCardContainer1;
	private static final int GRID_SPACE_DIP = 1;  
	private static final int GRID_PADDING_DIP = 0;
	 
    private int space;
    private int padding;
  
    private int width;
    
    
    private int esid;
	private List<String> filePaths1 = new ArrayList<String>();
	/**
	 * Rebuilt on every successful response with each group's first realpath, in grid order.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	private List<EssaysDetailResponseBean.Voices> mData = new ArrayList<EssaysDetailResponseBean.Voices>();
	
	private static final int MAX_VOICE = 25;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_essays_stream, "照片墙");
		initViews();
		
		// The reply comes back through onEventMainThread(EssaysPicStreamResponseBean); a null
		// option argument leaves the request settings to mHttpExecutor.
		mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_IMGS_GROUP_URL, EssaysPicStreamResponseBean.class, this, null);
	}

	private void initViews() {
		
	}

	public void onEventMainThread(EssaysPicStreamResponseBean responseBean) {
		// Stops without touching the screen on a null response, another poster's response, a
		// non-zero status or null data.
		if (responseBean == null) {
			return;
		}
		if (responseBean.requestParams.posterClass == this.getClass()) {
			if (responseBean.status == 0) {
				if (responseBean.data == null) {
					return;
				}
				
				ScrollView content_scrollview = (ScrollView) findViewById(R.id.content_scrollview);
				content_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				// 照片Grid View
				FinalBitmap fb = VisitApp.getInstance().getFinalBitmap();
				mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
				mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
				// Clears the old cells so that a repeated response does not add duplicates.
				mGridLayout1.removeAllViews();
				if(responseBean.data != null && !responseBean.data.isEmpty()) {
					int mWidth = getResources().getDisplayMetrics().widthPixels;
					int picWidth = VisitApp.mScreenWidth;
					// The column count is 2 in every case; only picWidth, the image size asked of
					// the server, changes. One group asks for full width, 2 or 4 groups for half,
					// and 3 or 5+ for a third. For example, 3 groups on a 1080 px screen ask for
					// 360.
					switch (responseBean.data.size()) {
					case 1:
						mGridLayout1.setColumnCount(2);
						picWidth = VisitApp.mScreenWidth;
						break;

					case 2:
						mGridLayout1.setColumnCount(2);
						picWidth = VisitApp.mScreenWidth / 2;
						break;
					case 3:	
						mGridLayout1.setColumnCount(2);
						picWidth = VisitApp.mScreenWidth / 3;
						break;
					case 4:
						mGridLayout1.setColumnCount(2);						
						picWidth = VisitApp.mScreenWidth / 2;
						break;
					default:
						mGridLayout1.setColumnCount(2);
						picWidth = VisitApp.mScreenWidth / 3;
						break;
					}
					space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
					padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
					// For example, a 1080 px screen with 3 px gaps gives (1080 - 3*3) / 2 = 535
					// px, using integer division.
					width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
							/ mGridLayout1.getColumnCount();
					GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
					params1.width = width;
					params1.height = width - padding * 2;
					mGridLayout1.removeAllViews();
					mCardContainer1.setPadding(space, space, space, space);
					mGridLayout1.setDefaultGap(space);

					existRealPaths.clear();
					for (final EssaysPicStreamResponseBean.EssaysPicStreamInternalResponseBean item : responseBean.data) {
						// Each group must have at least one image, because get(0) throws on an
						// empty imgs list.
						existRealPaths.add(item.imgs.get(0).realpath);
						RelativeLayout mRelativeLayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_essays_pic_stream_item, null);
						ImageView image = (ImageView) mRelativeLayout.findViewById(R.id.pic_iv);
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						image.setPadding(padding, 0, padding, 0);
						GridLayout.LayoutParams params = new GridLayout.LayoutParams();
						params.width = width;
						// Height is width minus twice the padding, so the cells are square when
						// the padding is zero.
						params.height = width - padding * 2;
						// The size goes on the RelativeLayout, because that is the view added to
						// the grid.
						mRelativeLayout.setLayoutParams(params);
						image.setTag(item.imgs.get(0).realpath);
						
						TextView title_tv = (TextView) mRelativeLayout.findViewById(R.id.title_tv);
						title_tv.setText(item.eday + "");
						
						TextView summary_tv = (TextView) mRelativeLayout.findViewById(R.id.summary_tv);
						summary_tv.setText(item.eyear + "年" + item.emonth + "月 " + item.eweek);
						
						// Asks for a square image at picWidth on each side, keyed by the first
						// image's realpath.
						String url1 = new StringBuilder().append(APIProtocol.MAP_URL)
								.append("?id=").append(item.imgs.get(0).realpath)
								.append("&s=0&w=").append(picWidth).append("&h=")
								.append(picWidth).toString();
						fb.display(image, url1);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									// item is final, so each listener builds URLs for its own
									// group. All images in the group are sent, at a fixed 200 x
									// 200 whatever the grid size is.
									ArrayList<String> picUrls = new ArrayList<String>();
									for(int k = 0; k < item.imgs.size(); k ++) {
										String url1 = new StringBuilder().append(APIProtocol.MAP_URL)
												.append("?id=").append(item.imgs.get(k).realpath)
												.append("&s=0&w=").append(200)
												.append("&h=").append(200).toString();
										picUrls.add(url1);
									}
									Intent intent = new Intent(EssaysPicStreamActivity.this.mContext, ImageListGestureUI.class);
									intent.putExtra("picUrls", picUrls);
									intent.putExtra("index", 0);
									EssaysPicStreamActivity.this.mContext.startActivity(intent);
							}
						});
						mGridLayout1.addView(mRelativeLayout);
					}
				}
			}
		}

	}

	/**
	 * Both callbacks are empty, so a refresh gesture sent here triggers no request.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		}

	}

}
