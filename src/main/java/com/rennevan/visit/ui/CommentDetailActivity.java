/*
 * Shows one topic entry and its comments. onCreate reads the "detailid" extra, builds a header
 * view from the topic_item layout, sets up a pull-to-refresh list and sends the first detail
 * request. Responses come back through the onEventMainThread overloads. A detail response fills
 * the header and replaces the comment list, a comment-list response adds a page, and a base
 * response handles a posted comment or a praise. mStart is the shared paging offset: each
 * successful page moves it forward by PAGE_SIZE, and a pull-down or a posted comment sets it back
 * to 0. The share and report actions read mTopicSignalDetailResponseBean, which stays null until
 * the first successful detail response.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.CommentAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.CommentDetailItemBean;
import com.rennevan.visit.bean.TopicBean;
import com.rennevan.visit.http.requestBean.CommentAddRequestBean;
import com.rennevan.visit.http.requestBean.PraiseRequestBean;
import com.rennevan.visit.http.responseBean.CommentDetailResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.TopicSignalDetailResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Trimmed text of the latest send attempt; it is read only inside the send branch of onClick.
	 */
	private String mInputContent;
	private EditText sendEditText;
	private Button sendButton;

	private static final int PAGE_SIZE = 10;
	private static final int GRID_PADDING_DIP = 5;
	private static final int GRID_SPACE_DIP = 20;
	
	private ListView comment_listview;
	/**
	 * Backing list shared with mAdapter; every change to it is followed by notifyDataSetChanged so
	 * the list redraws.
	 */
	private List<CommentDetailItemBean> mData = new ArrayList<CommentDetailItemBean>();
	private CommentAdapter mAdapter;
	//分页
	private int mStart;
	/**
	 * Topic id from the launching intent, or 0 when the extra is absent; it is sent with every
	 * request this screen makes and is passed on to the report screen.
	 */
	private int detailid;
	
	private View headView;
	private ImageView iv_avatar;
	private ImageView iv_faver;
	private TextView tv_uname;
	private TextView tv_ctime;
	private TextView tv_content;
	private TextView tv_faver_count;
	private TextView tv_comment_count;
	private TextView tv_share_count;
	private View layout_faver;
	private View layout_comment;
	private View layout_share;
	
	private LinearLayout mCardContainer;
	private GridLayout mGridLayout;	

	/**
	 * Horizontal padding in pixels for each grid image; it is also subtracted twice from the cell
	 * height.
	 */
	private int padding;
	
	/**
	 * Latest successful detail response. The share, praise and comment-count updates read or
	 * change its data object.
	 */
	private TopicSignalDetailResponseBean mTopicSignalDetailResponseBean;
	private int space;
	/**
	 * Pixel width of one grid cell after the gaps are removed; see the calculation at the end of
	 * initViews.
	 */
	private int width;
	/**
	 * Index 0 shares and index 1 reports, matching the switch cases in showMoreListDialog.
	 */
	private String[] operateItems = new String[]{"分享","举报"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_detail, "详情");
		
		detailid = getIntent().getIntExtra("detailid", 0);
		
		// initHead has to run first because initViews adds headView to the list, and addListener
		// needs the sendButton that initViews looks up.
		initHead();
		initViews();
		addListener();
		doGetTopicSignalDetail();
	}
	
	private void initHead() {
		headView = getLayoutInflater().inflate(R.layout.topic_item, null);
		iv_avatar = (ImageView) headView.findViewById(R.id.iv_avatar);
		iv_faver = (ImageView) headView.findViewById(R.id.iv_faver);
		tv_uname = (TextView) headView.findViewById(R.id.tv_uname);
		tv_ctime = (TextView) headView.findViewById(R.id.tv_ctime);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		tv_faver_count = (TextView) headView.findViewById(R.id.tv_faver_count);
		tv_comment_count = (TextView) headView.findViewById(R.id.tv_comment_count);
		tv_share_count = (TextView) headView.findViewById(R.id.tv_share_count);
		layout_faver = headView.findViewById(R.id.layout_faver);
		layout_comment = headView.findViewById(R.id.layout_comment);
		layout_share = headView.findViewById(R.id.layout_share);
	}

	private void initViews() {
		// searchBt is the inherited top-bar button, used here to open the "more" dialog.
		searchBt.setBackgroundResource(R.drawable.icon_more);
		searchBt.setVisibility(View.VISIBLE);
		
		sendEditText = (EditText)findViewById(R.id.input_edit);
		sendButton = (Button)findViewById(R.id.send_btn);
		sendButton.setEnabled(true);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.detail_pull_listview);
		// BOTH turns on both gestures: pull-down reloads from offset 0, and pull-up fetches the
		// next page at mStart.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		comment_listview = mPullToRefreshListView.getRefreshableView();
		//添加监听
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new CommentAdapter(this, mData);
		
		// On older Android versions ListView accepts header views only if they are added before
		// setAdapter, so this order has to stay.
		comment_listview.addHeaderView(headView);
		comment_listview.setAdapter(mAdapter);
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
		
		mGridLayout.setVisibility(View.VISIBLE);
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mGridLayout.removeAllViews();

		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		mCardContainer.setPadding(space, space, space, space);
		mCardContainer.setVisibility(View.VISIBLE);
		mGridLayout.setDefaultGap(space);

		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// The row has columns + 1 gaps. For example, a 1080 px screen with 3 columns and space 60
		// gives (1080 − 4 × 60) / 3 = 280.
		width = (mWidth - space * (mGridLayout.getColumnCount() + 1)) / mGridLayout.getColumnCount();
	}
	
	private void addListener() {
		sendButton.setOnClickListener(this);
		searchBt.setOnClickListener(this);
	}
	
	private void refreshHeadView(final TopicSignalDetailResponseBean event) {
			// The avatar URL passes realpath as id, and the float size values are written as
			// "100.0".
			FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL)
					.append("?id=").append(event.data.realpath)
					.append("&s=0")
					.append("&w=").append(100.0F)
					.append("&h=").append(100.0F);
			finalBitmap.display(iv_avatar, sb.toString(),
					new BitmapDisplayConfig());
			
			tv_uname.setText(event.data.uname);
			tv_ctime.setText(DateUtil.getDateHm(event.data.ctime));
			tv_content.setText(event.data.tdescs);
			
			// Clearing the grid first means a repeated detail response, such as one after
			// pull-down, does not stack a second set of images.
			mGridLayout.removeAllViews();
			if(event.data.imgs == null || event.data.imgs.size() == 0){
			}else{
				for (int i = 0; i < event.data.imgs.size(); i++) {
					String item = event.data.imgs.get(i);
					ImageView image =  new ImageView(this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setPadding(padding, 0, padding, 0);

					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Subtracting both side paddings leaves a square image area. For example,
					// width 280 and padding 15 give a height of 250, and the content is 250 wide.
					params.height = width - padding * 2;
					image.setLayoutParams(params);
					
					StringBuilder sb1 = new StringBuilder();
					sb1.append(APIProtocol.MAP_URL)
							.append("?id=").append(item)
							.append("&s=0")
							.append("&w=").append(200)
					.append("&h=").append(200);
					finalBitmap.display(image, sb1.toString());
					// The tag holds the image's index; the click handler reads it back as the
					// starting index for the viewer.
					image.setTag(i);
					image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The full URL list is rebuilt on each tap, in the same 200×200 form
							// as the thumbnails, so the viewer can page through every image.
							ArrayList<String> mRealPaths = new ArrayList<String>();
							for (int i = 0; i < event.data.imgs.size(); i++) {
								StringBuilder sb = new StringBuilder();
								sb.append(APIProtocol.MAP_URL)
										.append("?id=").append(event.data.imgs.get(i))
										.append("&s=0")
										.append("&w=").append(200)
										.append("&h=").append(200);
							mRealPaths.add(sb.toString());
							}
							int position = (Integer) v.getTag();
							Intent intent = new Intent(mContext, ImageListGestureUI.class);
							intent.putExtra("picUrls", mRealPaths);
							intent.putExtra("index", position);
							mContext.startActivity(intent);
						}
					});
					mGridLayout.addView(image);
				}
			}
				
				if(event.data.praised == 1){
					iv_faver.setBackgroundResource(R.drawable.feed_icon_faver_pre);
				}else{
					iv_faver.setBackgroundResource(R.drawable.feed_icon_faver);
				}
			    // Counts are turned into strings before setText, because an int argument would be
			    // read as a string resource id.
			    tv_faver_count.setText(new StringBuilder().append(event.data.praisenumber).toString());
			    tv_comment_count.setText(new StringBuilder().append(event.data.commentnumber).toString());
			    tv_share_count.setVisibility(View.GONE);
				layout_faver.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A successful praise sets praised to 1 on
						// mTopicSignalDetailResponseBean.data. When that is the same object as
						// this event's data, a second tap shows the "already praised" toast and
						// sends no request.
						if(event.data.praised == 1){
							Toast.makeText(mContext, "已经赞过", Toast.LENGTH_LONG).show();
						}else{
							doAddTopicDetailPraise(event.data.id);
						}
					}
				});
				
				
				layout_share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mTopicSignalDetailResponseBean!=null && mTopicSignalDetailResponseBean.data!=null){
								TopicBean share = new TopicBean();
								share.sharedrealpath = mTopicSignalDetailResponseBean.data.sharedrealpath;
								share.sharedtitle = mTopicSignalDetailResponseBean.data.sharedtitle;
								share.sharetype = mTopicSignalDetailResponseBean.data.sharetype;
								share.shareurl = mTopicSignalDetailResponseBean.data.shareurl;
								share.tdescs = mTopicSignalDetailResponseBean.data.tdescs;
								
								// The share SDK is initialised just before a OnekeyShare panel is
								// built and shown.
								ShareSDK.initSDK(mContext);
								StringBuilder sb = new StringBuilder();
								sb.append(APIProtocol.MAP_URL)
										.append("?id=").append(share.sharedrealpath)
										.append("&s=0")
										.append("&w=").append(100.0F)
								.append("&h=").append(100.0F);
								String imageUrl = sb.toString();
								OnekeyShare oks = new OnekeyShare();
						         oks.disableSSOWhenAuthorize();
						         oks.setTitle(share.sharedtitle);
						         oks.setText(share.tdescs);
						         oks.setImageUrl(imageUrl);
						         oks.setUrl(share.shareurl);
						         oks.show(mContext);
							}
					}
				});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBt:
			showMoreListDialog();
			break;
		case R.id.send_btn:
			
			mInputContent = sendEditText.getText().toString();
			//前后空格都不算
			mInputContent = mInputContent.trim();
			// After trimming, input made only of spaces counts as empty and shows the toast.
			if(TextUtils.isEmpty(mInputContent)){
				ToastFactory.showToast(this, "输入内容不能为空");
			}else{
				CommentAddRequestBean requestBean = new CommentAddRequestBean();
				requestBean.descs = mInputContent;
				requestBean.detailid = detailid;
				requestBean.uid = VisitApp.getUserInfo().getUid();
				// The result reaches onEventMainThread(NewBaseResponseBean), which tells it apart
				// by the COMMENT_ADD url.
				mHttpExecutor.executePostRequest(APIProtocol.COMMENT_ADD, requestBean, NewBaseResponseBean.class, this, null);
			}
			break;
	}
		
	}
	
	/**
	 * 获取评论详情
	 */
	private void doGetTopicSignalDetail() {
		StringBuilder sb = new StringBuilder();
		// Uses the current mStart. It is 0 on first load, and pull-down resets it to 0 before
		// calling here.
		sb.append(APIProtocol.GET_TOPIC_SIGNAL_DETAIL)
				.append("?start=").append(mStart)
				.append("&size=").append(PAGE_SIZE)
				.append("&detailid=").append(detailid);
		mHttpExecutor.executeGetRequest(sb.toString(), TopicSignalDetailResponseBean.class, this, null);
	}
	

	public void onEventMainThread(TopicSignalDetailResponseBean event) {
		// Responses whose request was not posted by this activity class are ignored.
		if (event == null || event.requestParams.posterClass != this.getClass()) 	return;

		if (event.status == 0) {
			// A detail response replaces the list instead of adding to it, then moves mStart
			// forward. For example, 0 becomes 10, so the next pull-up asks for start=10.
			mData.clear();
			mTopicSignalDetailResponseBean = event;
			refreshHeadView(event);
			mData.addAll(event.data.comments);
			mAdapter.notifyDataSetChanged();
			mStart += PAGE_SIZE;
		}
	}
	
	public void onEventMainThread(CommentDetailResponseBean event) {
		if (event == null || event.requestParams.posterClass != this.getClass()) 	return;

		if (event.status == 0) {
			// The list is cleared only when mStart is 0, as after a posted comment; otherwise the
			// page is added after the rows already shown.
			if (mStart == 0)	mData.clear();
			
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
			mStart += PAGE_SIZE;
		}
	}
	
	public void onEventMainThread(NewBaseResponseBean event){
		if (event == null || event.requestParams.posterClass != this.getClass())	return;
		//加入评论数据
		if (event.requestParams.url.equals(APIProtocol.COMMENT_ADD)) {
			if(event.status==0){
				sendEditText.setText("");
				if (mTopicSignalDetailResponseBean != null && mTopicSignalDetailResponseBean.data != null)
					tv_comment_count.setText("" + (++mTopicSignalDetailResponseBean.data.commentnumber));
				// The first comment page is fetched again from offset 0. The
				// CommentDetailResponseBean handler then clears the list before adding it, so the
				// new comment appears.
				mStart = 0;
				mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.COMMENT_LIST).append("?start=").append(mStart)
						.append("&size=").append(PAGE_SIZE).append("&detailid=").append(detailid).toString(), 
						CommentDetailResponseBean.class, this, null);
			}
		}else if (event.requestParams.url.equals(APIProtocol.DO_ADD_TOPIC_DETAIL_PRAISE)) {
			if(event.status!=0){
				Toast.makeText(mContext, event.statusText, Toast.LENGTH_LONG).show();
			}else{
				iv_faver.setBackgroundResource(R.drawable.feed_icon_faver_pre);
				// Marking the stored data as praised makes the header's praise handler show a
				// toast on later taps instead of posting again.
				mTopicSignalDetailResponseBean.data.praised = 1;
				tv_faver_count.setText("" + (++mTopicSignalDetailResponseBean.data.praisenumber));
			}
		}
	}
	
	private void doAddTopicDetailPraise(int id){
		PraiseRequestBean requestBean = new PraiseRequestBean();
		requestBean.uid = VisitApp.getInstance().getUserInfo().getUid();
		requestBean.detailid = id;
		// This request goes through the application's executor, but the result still reaches this
		// activity's handler, which matches it by url.
		VisitApp.getInstance().httpExecutor.executePostRequest(APIProtocol.DO_ADD_TOPIC_DETAIL_PRAISE, requestBean, NewBaseResponseBean.class, this, null);
	}
	

	private void showMoreListDialog() {
		// Any exception thrown while building or showing the dialog is caught and ignored.
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(mContext);
			dialog.setItems(operateItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Sharing does nothing until a detail response has arrived, and the dialog
						// is dismissed only in that case.
						if(mTopicSignalDetailResponseBean!=null && mTopicSignalDetailResponseBean.data!=null){
							TopicBean share = new TopicBean();
							share.sharedrealpath = mTopicSignalDetailResponseBean.data.sharedrealpath;
							share.sharedtitle = mTopicSignalDetailResponseBean.data.sharedtitle;
							share.sharetype = mTopicSignalDetailResponseBean.data.sharetype;
							share.shareurl = mTopicSignalDetailResponseBean.data.shareurl;
							share.tdescs = mTopicSignalDetailResponseBean.data.tdescs;
							
							ShareSDK.initSDK(mContext);
							StringBuilder sb = new StringBuilder();
							sb.append(APIProtocol.MAP_URL)
									.append("?id=").append(share.sharedrealpath)
									.append("&s=0")
									.append("&w=").append(100.0F)
							.append("&h=").append(100.0F);
							String imageUrl = sb.toString();
							OnekeyShare oks = new OnekeyShare();
					         oks.disableSSOWhenAuthorize();
							 //关闭sso授权
					         oks.setTitle(share.sharedtitle);
					         oks.setText(share.tdescs);
					         oks.setImageUrl(imageUrl);
					         oks.setUrl(share.shareurl);
					         oks.show(mContext);
					         dialog.dismiss();
						}
						break;
					case 1:
						Intent it = new Intent();
						it.setClass(mContext, ReportActivity.class);
						// The report screen receives the same topic id through the "detailid"
						// extra.
						it.putExtra("detailid", detailid);
						startActivity(it);
						dialog.dismiss();
						break;
					default:
						break;
					}
					
				}
			});	
			dialog.setTitle("更多操作");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the list's two pull gestures: pull-down reloads the whole detail and pull-up fetches
	 * one more comment page.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			//下拉刷新重头开始获取
			mStart = 0;
			doGetTopicSignalDetail();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Asks for the next page at the current mStart; the response handler adds it to the
			// list and moves mStart forward.
			mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.COMMENT_LIST).append("?start=").append(mStart)
			.append("&size=").append(PAGE_SIZE).append("&detailid=").append(detailid).toString(), 
			CommentDetailResponseBean.class, CommentDetailActivity.this, null);
		}
	}
}
