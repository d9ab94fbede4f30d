/*
 * Binds a feed of topics: each row shows the poster's avatar, name, formatted creation time,
 * description, an image grid and praise and comment counts. Tapping a grid image opens
 * ImageListGestureUI with 200×200 URLs for every image of that topic and the tapped index. Tapping
 * praise stores the row position in clickIndex and posts a praise request with this adapter as
 * poster; the EventBus callback onEventMainThread then marks that stored row praised, raises its
 * count by one and refreshes the list. Comment taps open CommentDetailActivity for the topic id,
 * and share taps open a OnekeyShare dialog built from the topic's share fields. The constructor
 * must run its EventBus registration before any praise response can reach the adapter.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.TopicBean;
import com.rennevan.visit.http.requestBean.PraiseRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.CommentDetailActivity;
import com.rennevan.visit.ui.ImageListGestureUI;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.widget.GridViewForListView;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 话题列表adapter
 * */
public class TopicListAdapter extends BaseAdapter {
	private final static int GRID_PADDING_DIP = 5;
	private final static int GRID_SPACE_DIP = 20;

	private int mWidth;
	private int padding;
	private int space;
	private int width;

	/**
	 * Position of the last praise tap; -1 means none, and the response handler then changes
	 * nothing. Each new tap replaces it, so a response is applied to whichever row was tapped
	 * last.
	 */
	private int clickIndex = -1;

	/**
	 * Single holder field reassigned on every getView call; it is valid only for the row currently
	 * being bound.
	 */
	ViewHolder holder;
	private ArrayList<String> mPicUrls;

	private List<TopicBean> mData;
	private LayoutInflater mInflater;
	private Context mContext;

	public TopicListAdapter(Context mContext, List<TopicBean> mData) {
		this.mContext = mContext;
		this.mData = mData;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Registration is what lets onEventMainThread receive the praise responses posted for this
		// adapter; the screen that shows it unregisters it when it closes.
		EventBus.getDefault().register(this);
		if (mPicUrls == null) {
			int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
			mPicUrls = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends in place to the current list, so the list given to the constructor or setData must
	 * accept addAll.
	 */
	public void addMore(List<TopicBean> mData) {
		this.mData.addAll(mData);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference; later addMore calls append to this new list.
	 */
	public void setData(List<TopicBean> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mData == null) {
			return null;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.topic_item, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.iv_topic = (ImageView) convertView
					.findViewById(R.id.iv_topic);
			holder.iv_faver = (ImageView) convertView
					.findViewById(R.id.iv_faver);
			holder.tv_uname = (TextView) convertView
					.findViewById(R.id.tv_uname);
			holder.tv_ctime = (TextView) convertView
					.findViewById(R.id.tv_ctime);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_faver_count = (TextView) convertView
					.findViewById(R.id.tv_faver_count);
			holder.tv_comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			holder.tv_share_count = (TextView) convertView
					.findViewById(R.id.tv_share_count);
			holder.layout_faver = convertView.findViewById(R.id.layout_faver);
			holder.layout_comment = convertView
					.findViewById(R.id.layout_comment);
			holder.layout_share = convertView.findViewById(R.id.layout_share);
			holder.mCardContainer = (LinearLayout) convertView
					.findViewById(R.id.cardContainer);
			holder.mGridLayout = (GridLayout) convertView
					.findViewById(R.id.grid_layout);
			holder.gridView = (GridViewForListView) convertView
					.findViewById(R.id.grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TopicBean bean = mData.get(position);
		// A null entry returns the view as it was last bound, without rebinding it.
		if (bean == null) {
			return convertView;
		}
  
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		StringBuilder sb = new StringBuilder();
		// StringBuilder.append(float) writes 100.0f as "100.0", so the avatar URL reads
		// MAP_URL?id=<realpath>&s=0&w=100.0&h=100.0.
		sb.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath)
				.append("&s=").append(0).append("&w=").append(100.0f)
				.append("&h=").append(100.0f);

		String imageUrl = sb.toString();
		finalBitmap.display(holder.iv_avatar, imageUrl,
				new BitmapDisplayConfig());
		holder.tv_uname.setText(bean.uname);
		holder.tv_ctime.setText(DateUtil.getFormatTime(bean.ctime));
		holder.tv_content.setText(bean.tdescs);

		/**话题图片*/
		holder.iv_topic.setVisibility(View.GONE);
 

		// A new GridAdapter is set on each bind, so a recycled row's grid always shows this
		// topic's images.
		holder.gridView.setAdapter(new GridAdapter(mContext, bean.imgs));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(bean.imgs ==null || bean.imgs.size() ==0){
					return;
				}
				// mPicUrls is shared by all rows and rebuilt on each tap with 200×200 URLs for
				// every image of the tapped topic.
				mPicUrls.clear();
				for (int i = 0; i < bean.imgs.size(); i++) {
					StringBuilder sb = new StringBuilder();
					sb.append(APIProtocol.MAP_URL).append("?id=")
							.append(bean.imgs.get(i)).append("&s=").append(0)
							.append("&w=").append(200).append("&h=")
							.append(200);
					mPicUrls.add(sb.toString());
				}
				Intent it = new Intent(mContext, ImageListGestureUI.class);
				// The ArrayList travels as a Serializable extra under the key "picUrls".
				it.putExtra("picUrls", mPicUrls);
				it.putExtra("index", position);
				mContext.startActivity(it);
			}
		});

		// Only praised == 1 shows the pressed icon; any other value shows the normal one.
		if (bean.praised == 1) {
			holder.iv_faver.setBackgroundResource(R.drawable.feed_icon_faver_pre);
		} else {
			holder.iv_faver.setBackgroundResource(R.drawable.feed_icon_faver);
		}
		// Counts are turned into Strings so setText never takes them as resource ids.
		holder.tv_faver_count.setText(bean.praisenumber + "");
		holder.tv_comment_count.setText(bean.commentnumber + "");
		// The share count stays hidden; only the share button is used.
		holder.tv_share_count.setVisibility(View.GONE);

		holder.layout_faver.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// clickIndex is recorded before the check, so a tap on an already-praised topic
				// also replaces it while sending no request.
				clickIndex = position;
				if (bean.praised == 1) {
					Toast.makeText(mContext, "已经赞过", Toast.LENGTH_LONG).show();
				} else {
					doAddTopicDetailPraise(bean.id);
				}
			}
		});

		holder.layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentDetailActivity.class);
				intent.putExtra("detailid", bean.id);
				mContext.startActivity(intent);
			}
		});

		// The bean is stored as the tag and read back in onClick; it is reset on every bind so a
		// recycled row shares its current topic.
		holder.layout_share.setTag(bean);
		holder.layout_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicBean bean = (TopicBean) v.getTag();
				// ShareSDK is initialised on every share tap, before the dialog is built.
				ShareSDK.initSDK(mContext);

				StringBuilder sb = new StringBuilder();
				// The share image URL uses sharedrealpath with the same 100.0×100.0 size
				// parameters as the avatar.
				sb.append(APIProtocol.MAP_URL).append("?id=")
						.append(bean.sharedrealpath).append("&s=").append(0)
						.append("&w=").append(100.0f).append("&h=")
						.append(100.0f);

				String imageUrl = sb.toString();
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				// Share outcomes are only logged under the "share" tag; the list does not change.
				oks.setCallback(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Log.d("share", "onError");
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						Log.d("share", "onComplete");
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						Log.d("share", "onCancel");
					}
				});
				oks.setTitle(bean.sharedtitle);
				oks.setText(bean.tdescs);
				oks.setImageUrl(imageUrl);
				oks.setUrl(bean.shareurl);
				oks.show(mContext);

			}
		});

		return convertView;
	}

	/**
	 * Uses the logged-in user's uid, and passes this adapter as poster so the response's
	 * posterClass matches the check in onEventMainThread.
	 */
	private void doAddTopicDetailPraise(int id) {
		PraiseRequestBean requestBean = new PraiseRequestBean();
		requestBean.uid = VisitApp.getInstance().getUserInfo().getUid();
		requestBean.detailid = id;

		VisitApp.getInstance().httpExecutor.executePostRequest(
				APIProtocol.DO_ADD_TOPIC_DETAIL_PRAISE, requestBean,
				NewBaseResponseBean.class, TopicListAdapter.this, null);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null
				|| event.requestParams.posterClass != TopicListAdapter.this
						.getClass()) {
			return;
		}

		if (event.status != 0) {
			Toast.makeText(mContext, event.statusText, Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (clickIndex < 0) {
			return;
		}
		mData.get(clickIndex).praised = 1;
		mData.get(clickIndex).praisenumber += 1;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private void share(Context mContext, String title, String shareurl,
			String imageUrl, String content) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(content);
		oks.setImageUrl(imageUrl);
		oks.setUrl(shareurl);
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(mContext);
	}

	static class ViewHolder {
		ImageView iv_avatar;
		ImageView iv_topic;
		ImageView iv_faver;
		TextView tv_uname;
		TextView tv_ctime;
		TextView tv_content;
		TextView tv_faver_count;
		TextView tv_comment_count;
		TextView tv_share_count;
		View layout_faver;
		View layout_comment;
		View layout_share;
		LinearLayout mCardContainer;
		GridLayout mGridLayout;
		GridViewForListView gridView;
	}
}
