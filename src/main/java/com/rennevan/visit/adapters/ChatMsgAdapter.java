/*
 * Binds a shared list of chat messages to list rows, choosing a left or right layout by whether
 * the sender is the logged-in user and by the message's msgtype. getView maps each row to one of
 * eleven view types through getItemViewType, then hands it to a fill method for text, image,
 * voice, tips, consultation form, plan or fallback rows; every fill method runs showTime first,
 * and the bubbled ones also run showAvatar. Pictures are fetched when their row is bound and voice
 * clips when tapped; the resulting local paths are written onto the MMessage and into
 * DataCacheManager. Image rows move the message status between sending, downloading, failed and
 * done, and call notifyDataSetChanged to redraw. Resend, voice playback and plan taps are passed
 * to listeners set by the owning screen.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.VersionUpdateEvent;
import com.rennevan.visit.http.FileDownloadListener;
import com.rennevan.visit.http.HttpExecutor;
import com.rennevan.visit.im.MMessage;
import com.rennevan.visit.im.MqttMessageImageCacheModel;
import com.rennevan.visit.im.MqttMessageVoiceCacheModel;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.BaseActivity;
import com.rennevan.visit.ui.ImageViewGestureUI;
import com.rennevan.visit.ui.NewPrivateMessageChatUI;
import com.rennevan.visit.ui.QuesTotalDetailActivity;
import com.rennevan.visit.ui.SsActivity;
import com.rennevan.visit.ui.WebViewActivity;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ImageUtils;
import com.rennevan.visit.util.LinkMovementClickMethod;
import com.rennevan.visit.util.TimeTools;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * 会话adapter
 * 
 */
public class ChatMsgAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows and to start activities; fillSound also casts it to BaseActivity to
	 * show and close its loading dialog, so voice rows need a BaseActivity here.
	 */
	private Context mContext;
	// 聊天记录
	private List<MMessage> mData;
	/**
	 * Read once in the constructor; a message whose sender equals it counts as sent by this user
	 * and gets a right-side layout and resend handling.
	 */
	private String mUserId;
	private HttpExecutor mHttpExecutor;
	private ImageLoader mImageLoader;
	/**
	 * mOptions shows the default head drawable while loading, for an empty URL and on failure, and
	 * is the one showAvatar uses; mOptions1 caches and scales the same way but sets no placeholder
	 * drawables.
	 */
	private DisplayImageOptions mOptions, mOptions1;
	/* 重发消息 监听 */
	private OnResendListener mOnResendListener;
	/* 播放录音 监听 */
	private OnRecordListener mOnRecordListener;
	/* 通连方案 监听 */
	private OnTLFAListener mOnTLFAListener;
	// 每秒的步长
	private final int RECORD_BG_MIN_WIDTH;
	/**
	 * Pixel widths of a voice bubble for a zero-length clip and for a 60-second clip;
	 * RECORD_BG_STEP is the whole-pixel growth per second between them.
	 */
	private final int RECORD_BG_MAX_WIDTH;
	private final int RECORD_BG_STEP;
	
	private String toRealpath;
	
	private OnDialogClickListener mDialogClickListener;

	public interface OnDialogClickListener{
		public void onClickAgree(MMessage message, int position, View convertView);
		public void onClickIgnore(MMessage message, int position, View convertView);
	}
	
	/**
	 * View type ids returned by getItemViewType; they run from 0 to 10, so a new id has to stay
	 * below getViewTypeCount or that count has to grow with it.
	 */
	public interface IMsgViewType {
		int IMVT_COM_TEXT = 0;		// 对方发的文本消息
		int IMVT_TO_TEXT = 1;       // 自己发的文本消息
		int IMVT_COM_IMAGE = 2;      // 对方发的图片
		int IMVT_TO_IMAGE = 3 ;      // 自己发的图片
		int IMVT_COM_AUDIO = 4 ;      // 对方发的语音消息
		int IMVT_TO_AUDIO = 5;      // 自己发的语音消息
		int IMVT_TYPE_TIPS = 6;     // TIPS消息

		int IMVT_COM_WZD = 7;//咨询单
		int IMVT_TO_WZD = 8;

		int IMVT_COM_TLFA = 9;//通连方案
		int IMVT_TO_TLFA = 10;
	}

	public String getToRealpath() {
		return toRealpath;
	}

	public void setToRealpath(String toRealpath) {
		this.toRealpath = toRealpath;
	}

	public void setOnRecordListener(OnRecordListener listener) {
		mOnRecordListener = listener;
	}

	/**
	 * Keeps the caller's list by reference, so changes to it show up only after
	 * notifyDataSetChanged; VisitApp.getUserInfo() must already return a user when the adapter is
	 * built.
	 */
	public ChatMsgAdapter(Context context, List<MMessage> data) {
		mContext = context;
		mData = data;
		mUserId = VisitApp.getUserInfo().getUid();
		mHttpExecutor = VisitApp.getInstance().httpExecutor;
		mImageLoader = ImageLoader.getInstance();
	    mOptions = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.head_default)
	    .showImageForEmptyUri(R.drawable.head_default)
	    .showImageOnFail(R.drawable.head_default)
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .build();
	    
	    mOptions1 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// Example: if dip2px gave 170 and 458 pixels, the step is (458 - 170) / 60 = 4.8, cast
		// down to 4, so a 10-second clip is 170 + 40 = 210 pixels wide and a 60-second clip 410.
		RECORD_BG_MIN_WIDTH = DensityUtil.dip2px(mContext, 85);
		RECORD_BG_MAX_WIDTH = DensityUtil.dip2px(mContext, 229); // 60秒显示的背景
		RECORD_BG_STEP = (int) (((RECORD_BG_MAX_WIDTH - RECORD_BG_MIN_WIDTH) * 1.0f) / (60 * 1.0f));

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
		// The position doubles as the id, so ids shift when messages are inserted above a row.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Stays -1 for a msgtype neither switch matches, such as 3; Android treats -1 as
		// ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled, and getView sends them to its
		// default branch.
		int type = -1;
		MMessage message = mData.get(position);
		
		// The sender decides direction only; the msgtype then picks the kind of row.
		if (message.sender.equals(mUserId)) {
			switch (message.msgtype) {
			
			case 0:
				type = IMsgViewType.IMVT_TO_TEXT;
				break;
				
			case 1: // 图片
				type = IMsgViewType.IMVT_TO_IMAGE;
				break;
				
			case 2: // 录音
				type = IMsgViewType.IMVT_TO_AUDIO;
				break;

			case 4:
				type = IMsgViewType.IMVT_TO_WZD;
				break;

			case 5:
				type = IMsgViewType.IMVT_TO_TLFA;
				break;
				
			default:
				break;
			}
		} else {
			switch (message.msgtype) {
			
			case 0:
				type = IMsgViewType.IMVT_COM_TEXT;
				break;
				
			case 1: // 图片
				type = IMsgViewType.IMVT_COM_IMAGE;
				break;
				
			case 2: // 录音
				type = IMsgViewType.IMVT_COM_AUDIO;
				break;

			case 4:
				type = IMsgViewType.IMVT_COM_WZD;
				break;

			case 5:
				type = IMsgViewType.IMVT_COM_TLFA;
				break;
				
			default:
				break;
			}
		}
		
		// Runs after the direction switches so that msgtype -1 becomes a tips row no matter who
		// sent it.
		switch (message.msgtype) {
		
		case -1: // tips
			type = IMsgViewType.IMVT_TYPE_TIPS;
			break;
			
		default:
			break;
		}
		return type;
	}

	/**
	 * Must cover every id in IMsgViewType (0 to 10); ListView keeps one recycle pool per type and
	 * needs each returned id below this count.
	 */
	@Override
	public int getViewTypeCount() {
		// 消息种类总数
		return 11;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// ListView only passes back a convertView of the same view type, so a non-null convertView
		// already has the matching layout and is reused as is.
		final int type = getItemViewType(position);
		final MMessage message = mData.get(position);
		
		switch (type) {
			/**
			 * 普通消息
			 */
			case IMsgViewType.IMVT_COM_TEXT:
				// Each incoming case falls through into its outgoing twin: the left layout is
				// inflated here, the next null check then fails, and the shared fill call runs; an
				// outgoing row enters at the second case and gets the right layout.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_text_left, parent, false);
				}
			case IMsgViewType.IMVT_TO_TEXT:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_text_right, parent, false);
				}
				fillText(type, message, convertView, position);
				break;
			case IMsgViewType.IMVT_COM_IMAGE:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_image_left, parent, false);
				}
			case IMsgViewType.IMVT_TO_IMAGE:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_image_right, parent, false);
				}
				fillImage(type, message, convertView, position);
				break;
			case IMsgViewType.IMVT_COM_AUDIO:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_sound_left1, parent, false);
				}
			case IMsgViewType.IMVT_TO_AUDIO:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_sound_right, parent, false);
				}
				fillSound(type, message, convertView, position);
				break;
				
			case IMsgViewType.IMVT_TYPE_TIPS:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_tips, parent, false);
				}
				fillTips(type, message, convertView, position);
				break;
				/**
				 * 问诊单
				 */
			case IMsgViewType.IMVT_COM_WZD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_wzd_left, parent, false);
				}
			case IMsgViewType.IMVT_TO_WZD:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_wzd_right, parent, false);
				}
				fillWzd(type, message, convertView, position);
				break;
				/**
				 * 通连方案
				 */
			case IMsgViewType.IMVT_COM_TLFA:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_tlfa_left, parent, false);
				}
			case IMsgViewType.IMVT_TO_TLFA:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_tlfa_right, parent, false);
				}
				fillTlfa(type, message, convertView, position);
				break;
			// Reached for view type -1, which means any msgtype outside -1, 0, 1, 2, 4 and 5.
			default:
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_other, parent, false);
				}
				fillOther(type, message, convertView, position);
				break;
		}
		return convertView;
	}
	
	
	/**
	 * 填充other
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillOther(int type, MMessage message, View convertView, final int position) {
		// Shows a fixed HTML string from resources instead of the message content; a tap posts a
		// VersionUpdateEvent on the default EventBus.
		TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.other_text);
		showTime(message, showTime, position);
		tvContent.setText(Html.fromHtml(mContext.getString(R.string.chat_other_text)));
		tvContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new VersionUpdateEvent());
			}
		});
	}
	
	/**
	 * 填充tips
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillTips(int type, MMessage message, View convertView, final int position) {
		TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_chatcontent);
		showTime(message, showTime, position);
		if (message != null) {
			// Tips content is rendered as HTML, so tags in it become styling instead of literal
			// text.
			tvContent.setText(Html.fromHtml(message.content));
		}
	}

	/**
	 * 填充声音
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillSound(final int type, final MMessage message, View convertView, final int position) {
		final TextView duration = (TextView)(ViewHolder.get(convertView, R.id.text_duration));
		final ImageView play = (ImageView)(ViewHolder.get(convertView, R.id.image_play));
		final TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		final ImageView userheadImg = (ImageView)(ViewHolder.get(convertView, R.id.iv_userhead));
		final View contentLayout = (ViewHolder.get(convertView, R.id.layout_content));
		final ProgressBar progress = (ProgressBar)(ViewHolder.get(convertView, R.id.progress));
		showTime(message, showTime, position);
		
		showAvatar(message, userheadImg);
		
		// Only outgoing clips carry a send status; status 2 shows the spinner, 1 shows the resend
		// button, 0 hides both.
		if (type == IMsgViewType.IMVT_TO_AUDIO) {
			View resend = (ViewHolder.get(convertView, R.id.layout_resend));
			View arrivedTimeLayout = (ViewHolder.get(convertView, R.id.arrived_time));
			if (message.status == 2) { // 发送中
				progress.setVisibility(View.VISIBLE);
				resend.setVisibility(View.GONE);
				arrivedTimeLayout.setVisibility(View.GONE);
			} else if (message.status == 0) { // 发送成功 
				progress.setVisibility(View.GONE);
				resend.setVisibility(View.GONE);
			}  else if (message.status == 1) { // 发送失败
				progress.setVisibility(View.GONE);
				resend.setVisibility(View.VISIBLE);
				arrivedTimeLayout.setVisibility(View.GONE);
				
				// The resend tap reports the message and its position as they were at bind time;
				// nothing happens until setOnResendListener has been called.
				resend.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (mOnResendListener != null) {
							mOnResendListener.onResend(message, position);
						}
						
					}
				});
			}
		} 
		
		// vlength is the clip length in seconds, used both for the label and for the bubble width.
		int durationCount = message.vlength;
		duration.setText(getDuration(durationCount));
		
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		// Zero or negative lengths get the minimum width; longer clips grow by RECORD_BG_STEP per
		// second with no upper clamp past 60 seconds.
		if (durationCount >= 1) {
			params.width = RECORD_BG_MIN_WIDTH + (RECORD_BG_STEP * durationCount);
		} else {
			params.width = RECORD_BG_MIN_WIDTH;
		}
		contentLayout.setLayoutParams(params);
		
		
		contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The clip id in message.content is appended to the voice URL and saved as the
				// current time in milliseconds plus ".mp3" inside SsActivity's voice directory.
				if (TextUtils.isEmpty(message.localpath)) {// 读取本地的声音路径，如果没有则从网络获取，并缓存数据库
					((BaseActivity)mContext).showLoadingDialog();
					VisitApp.getInstance().httpExecutor
					.executeDownloadRequest(APIProtocol.SS_VOICE_DOWNLOAD_URL + message.content, SsActivity.getVoiceDir() + System.currentTimeMillis() + ".mp3", new FileDownloadListener() {
							
							@Override
							public void onDownLoadFailed() {
								((BaseActivity)mContext).closeLoadingDialog();
								ToastFactory.showToast(mContext, "下载失败，请重试");
							}
							
							@Override
							public void onDownLoadComplete(File result) {
								((BaseActivity)mContext).closeLoadingDialog();
								if (mOnRecordListener != null) {
									// Plays the new file at once, passing the row's play icon and
									// whether the clip is incoming.
									mOnRecordListener.onPlayRecord(result.getAbsolutePath(), play, type == IMsgViewType.IMVT_COM_AUDIO);
								}
								// 下载语音成功，存入mqtt message database,防止重复下载
								message.localpath = result.getAbsolutePath();
								// Records the downloaded path under the message's msgId, and
								// localpath is set on the message itself, so later taps on this
								// row take the direct-play branch.
								MqttMessageVoiceCacheModel model = new MqttMessageVoiceCacheModel();
								model.msgid = message.msgId;
								model.path = message.localpath;
								DataCacheManager.getInstance(mContext).save(MqttMessageVoiceCacheModel.class, model);
							}
						});
				}else{// 直接播放
					if (mOnRecordListener != null) {
						mOnRecordListener.onPlayRecord(message.localpath, play, type == IMsgViewType.IMVT_COM_AUDIO);
					}
				}
			}
		});
		
		// Returning false leaves long presses unconsumed.
		contentLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
			
	}
	
	
	/**
	 * Up to 60 seconds shows seconds only: 45 gives 45" and 60 gives 60". Above that minutes and
	 * seconds are split: 75 gives 1'15", while 120 gives 2' because a zero seconds part is left
	 * out.
	 */
	private String getDuration(int duration) {
		StringBuilder sb = new StringBuilder();
		if (duration <= 60) {
			sb.append(duration).append("\"");
		} else {
			int minute = duration / 60;
			int second = duration % 60;
			if (minute > 0) {
				sb.append(minute).append("'");
			}
			if (second > 0) {
				sb.append(second).append("\"");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 填充文本
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillText(final int type, final MMessage message, View convertView,
			final int position) {
		TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		ImageView userHeaderImg = (ImageView)(ViewHolder.get(convertView, R.id.iv_userhead));
		TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_chatcontent);
		
		showTime(message, showTime, position);
		
		showAvatar(message, userHeaderImg);

		// Outgoing text gets the sending, sent and failed handling; incoming text skips straight
		// to the content.
		if (type == IMsgViewType.IMVT_TO_TEXT) {
			ProgressBar progress = (ProgressBar)(ViewHolder.get(convertView, R.id.progress));
			View resend = (ViewHolder.get(convertView, R.id.layout_resend));
			TextView arrivedTime = (TextView)(ViewHolder.get(convertView, R.id.arrived_time));
			View arrivedTimeLayout = (ViewHolder.get(convertView, R.id.layout_arrived_time));
			if (message.status == 2) { // 发送中
				progress.setVisibility(View.VISIBLE);
				resend.setVisibility(View.GONE);
				arrivedTimeLayout.setVisibility(View.GONE);
				// Clears any long-press listener a recycled view may still carry while the message
				// is in flight.
				tvContent.setOnLongClickListener(null);
				
			} else if (message.status == 0) { // 发送成功 
				progress.setVisibility(View.GONE);
				resend.setVisibility(View.GONE);
			}  else if (message.status == 1) { // 发送失败
				progress.setVisibility(View.GONE);
				resend.setVisibility(View.VISIBLE);
				arrivedTimeLayout.setVisibility(View.GONE);
				resend.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (mOnResendListener != null) {
							mOnResendListener.onResend(message, position);
						}
					}
				});
			} 

		}
		
		String text = message.content;

		// Null or empty content skips setText, so the view keeps whatever text it showed before.
		if (!TextUtils.isEmpty(text)) {
			tvContent.setText(Html.fromHtml(text));
			CharSequence html = tvContent.getText();
			// getClickableHtml casts its argument to Spannable, so this check has to stay in front
			// of it; only then are the HTML links swapped for in-app ones.
			if (html instanceof Spannable) {
				tvContent.setText(getClickableHtml(tvContent.getText()));
				// A movement method is needed for the ClickableSpans to receive taps inside the
				// TextView.
				tvContent.setMovementMethod(LinkMovementClickMethod.getInstance_2());
			}
		}

	}
	/***
	 * 填充咨询单
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillWzd(int type, final MMessage message, View convertView,
									  final int position) {
		// Outgoing forms get the same status handling as text but without a progress bar; both
		// directions open QuesTotalDetailActivity with the sender as patuid, the receiver as
		// docuid and the form's oid.
		TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		ImageView userHeaderImg = (ImageView)(ViewHolder.get(convertView, R.id.iv_userhead));
		LinearLayout tvContent = (LinearLayout) ViewHolder.get(convertView, R.id.tv_chatcontent);

		showTime(message, showTime, position);

		showAvatar(message, userHeaderImg);

		if (type == IMsgViewType.IMVT_TO_WZD) {
			View resend = (ViewHolder.get(convertView, R.id.layout_resend));
			TextView arrivedTime = (TextView)(ViewHolder.get(convertView, R.id.arrived_time));
			View arrivedTimeLayout = (ViewHolder.get(convertView, R.id.layout_arrived_time));
			if (message.status == 2) { // 发送中
				resend.setVisibility(View.GONE);
				arrivedTimeLayout.setVisibility(View.GONE);
				tvContent.setOnLongClickListener(null);

			} else if (message.status == 0) { // 发送成功
				resend.setVisibility(View.GONE);
			}  else if (message.status == 1) { // 发送失败
				resend.setVisibility(View.VISIBLE);
				arrivedTimeLayout.setVisibility(View.GONE);
				resend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mOnResendListener != null) {
							mOnResendListener.onResend(message, position);
						}
					}
				});
			}

			tvContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, QuesTotalDetailActivity.class);
					intent.putExtra("patuid",message.sender);
					intent.putExtra("docuid",message.reciver);
					intent.putExtra("oid",message.oid);
					mContext.startActivity(intent);
				}
			});
		}else{
			// Incoming forms bind the same intent; only the resend handling differs by direction.
			tvContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, QuesTotalDetailActivity.class);
					intent.putExtra("patuid",message.sender);
					intent.putExtra("docuid",message.reciver);
					intent.putExtra("oid",message.oid);
					mContext.startActivity(intent);
				}
			});
		}

	}

	/***
	 * 通连方案
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillTlfa(int type, final MMessage message, View convertView,
					   final int position) {
		// Plan rows share the status handling of form rows, and a tap hands message.content to
		// mOnTLFAListener.
		TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		ImageView userHeaderImg = (ImageView)(ViewHolder.get(convertView, R.id.iv_userhead));
		LinearLayout tvContent = (LinearLayout) ViewHolder.get(convertView, R.id.tv_chatcontent);

		showTime(message, showTime, position);

		showAvatar(message, userHeaderImg);

		if (type == IMsgViewType.IMVT_TO_TLFA) {
			View resend = (ViewHolder.get(convertView, R.id.layout_resend));
			TextView arrivedTime = (TextView)(ViewHolder.get(convertView, R.id.arrived_time));
			View arrivedTimeLayout = (ViewHolder.get(convertView, R.id.layout_arrived_time));
			if (message.status == 2) { // 发送中
				resend.setVisibility(View.GONE);
				arrivedTimeLayout.setVisibility(View.GONE);
				tvContent.setOnLongClickListener(null);

			} else if (message.status == 0) { // 发送成功
				resend.setVisibility(View.GONE);
			}  else if (message.status == 1) { // 发送失败
				resend.setVisibility(View.VISIBLE);
				arrivedTimeLayout.setVisibility(View.GONE);
				resend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mOnResendListener != null) {
							mOnResendListener.onResend(message, position);
						}
					}
				});
			}
		}

		/*
			通连方案
		 */
		tvContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the resend listener this one is called without a null check, so
				// setOnTLFAListener must run before a plan row can be tapped.
				mOnTLFAListener.onClick(message.content);
			}
		});
	}
	/**
	 * 填充图片
	 * @param type
	 * @param convertView
	 * @param position
	 */
	private void fillImage(final int type, final MMessage message, View convertView, final int position) {
		// Picks one of four displays by state: a local file is shown scaled, status 2 without a
		// file starts a download, 1 shows the failure image with a tap to retry, and 3 shows the
		// loading placeholder.
		final TextView showTime = (TextView)(ViewHolder.get(convertView, R.id.text_show_time));
		final ImageView userHeaderImg = (ImageView)(ViewHolder.get(convertView, R.id.iv_userhead));
		final ImageView chatImage = (ImageView)(ViewHolder.get(convertView, R.id.chat_image));
		final View contentLayout = (ViewHolder.get(convertView, R.id.layout_content));
		final ImageView bubbleImage =(ImageView)(ViewHolder.get(convertView, R.id.bubble_image));
		final ProgressBar progress = (ProgressBar)(ViewHolder.get(convertView, R.id.progress));
		
		showTime(message, showTime, position);
		
		showAvatar(message, userHeaderImg);
		
		if (type == IMsgViewType.IMVT_TO_IMAGE) { // 发送出去的图片消息

			View resend = (ViewHolder.get(convertView, R.id.layout_resend));
			TextView arrivedTime = (TextView)(ViewHolder.get(convertView, R.id.arrived_time));
			View arrivedTimeLayout = (ViewHolder.get(convertView, R.id.layout_arrived_time));

			// A non-empty localimagepath means the picture is already on disk, including
			// thumbnails saved by downloadImage, so it is drawn without network access.
			if (!TextUtils.isEmpty(message.localimagepath)) {
				
				BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度  
	            newOpts.inJustDecodeBounds = true;  
	            Bitmap bitmap = null;
	            
	            try{  
	                BitmapFactory.decodeFile(message.localimagepath, newOpts);// 此时返回bm为空  
	            }  
	            catch(Exception e)  
	            {  
	                e.printStackTrace();  
	            } 
	         // 原始图片的宽、高
	            int width = newOpts.outWidth;  
	            int height = newOpts.outHeight;  
				
				
				// zoomImgDown loads a scaled copy with the arguments 256, 256 and 100; chatImage
				// is sized to that bitmap's pixel size, and the same LayoutParams object goes to
				// bubbleImage so the bubble outline matches the picture.
				bitmap = ImageUtils.zoomImgDown(message.localimagepath, null, 256, 256, 100);
				chatImage.setImageBitmap(bitmap);

				ViewGroup.LayoutParams params = chatImage.getLayoutParams();
				// A null or zero-sized result leaves the layout's current size in place.
				if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
					params.height = bitmap.getHeight();
					params.width = bitmap.getWidth();
				}

				bubbleImage.setLayoutParams(params);

				// Here status 2 hides the progress bar, unlike sending text and voice rows, which
				// show it.
				if (message.status == 2) { // 发送中
					progress.setVisibility(View.GONE);
					resend.setVisibility(View.GONE);
					arrivedTimeLayout.setVisibility(View.GONE);
					contentLayout.setOnLongClickListener(null);

				} else if (message.status == 0) { // 发送成功 
					progress.setVisibility(View.GONE);
					resend.setVisibility(View.GONE);
				}  else if (message.status == 1) { // 发送失败
					progress.setVisibility(View.GONE);
					resend.setVisibility(View.VISIBLE);
					arrivedTimeLayout.setVisibility(View.GONE);
					resend.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if (mOnResendListener != null) {
								mOnResendListener.onResend(message, position);
							}
						}
					});
				}
				contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						preview(message);
					}
				});

			}  else if (message.status == 2) { // 开始下载图片
				message.status = 3;
				downloadImage(convertView, message);
				contentLayout.setOnLongClickListener(null);
				
			} else if (message.status == 1) {
				onDownloadImageFail(convertView, message);
				
			} else if (message.status == 3) { // 在接收图片中
				// Clearing both listeners makes taps do nothing while the download runs.
				progress.setVisibility(View.VISIBLE);
				chatImage.setImageResource(R.drawable.chat_picture_default);	
				ViewGroup.LayoutParams params = chatImage.getLayoutParams();
				bubbleImage.setLayoutParams(params);
				contentLayout.setOnClickListener(null);
				contentLayout.setOnLongClickListener(null);
			}
		} else {
			
			// Incoming pictures with a local file show no status controls; a tap opens the
			// preview.
			if (!TextUtils.isEmpty(message.localimagepath)) {
				progress.setVisibility(View.GONE);
				
				BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，此时计算原始图片的长度和宽度  
	            newOpts.inJustDecodeBounds = true;  
	            Bitmap bitmap = null;
	            
	            try{  
	                BitmapFactory.decodeFile(message.localimagepath, newOpts);// 此时返回bm为空  
	            }  
	            catch(Exception e)  
	            {  
	                e.printStackTrace();  
	            } 
	         // 原始图片的宽、高
	            int width = newOpts.outWidth;  
	            int height = newOpts.outHeight;  
				
				
				bitmap = ImageUtils.zoomImgDown(message.localimagepath, null, 256, 256, 100);
				chatImage.setImageBitmap(bitmap);

				ViewGroup.LayoutParams params = chatImage.getLayoutParams();
				if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
					params.height = bitmap.getHeight();
					params.width = bitmap.getWidth();
				}

				bubbleImage.setLayoutParams(params);

				contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						preview(message);
					}
				});

			} else if (message.status == 2) { // 开始下载图片
				message.status = 3;
				downloadImage(convertView, message);
				contentLayout.setOnLongClickListener(null);
				
			
			} else if (message.status == 1) {
				onDownloadImageFail(convertView, message);
				
			} else if (message.status == 3) { // 在接收图片中
				progress.setVisibility(View.VISIBLE);
				chatImage.setImageResource(R.drawable.chat_picture_default);	
				ViewGroup.LayoutParams params = chatImage.getLayoutParams();
				bubbleImage.setLayoutParams(params);
				contentLayout.setOnClickListener(null);
				contentLayout.setOnLongClickListener(null);
			}
		}
		
	}
	
	
	/**
	 * Writes the result into message.showTime on every bind, so the flag depends on whichever
	 * message currently sits just before this one in mData.
	 */
	public void compareTime(MMessage message, int position) {
		if (position == 0) { // 第一条消息要显示时间
			message.showTime = 1;
		} else {
			MMessage preMessage = mData.get(position - 1);
			long pre = preMessage.ctime;
			long timestamp = message.ctime;
			// Integer division floors to whole minutes: a gap of 59,999 ms gives 0 and hides the
			// time, 60,000 ms gives 1 and shows it, and a negative gap also hides it.
			if (((timestamp - pre) / 1000 / 60) >= 1) {
				message.showTime = 1;
			} else {
				message.showTime = 0;
			}
		}
	}
	
	/**
	 * Hides the time view when it is not needed, so a recycled row does not keep an earlier
	 * timestamp.
	 */
	private void showTime(MMessage message, TextView showTime, int position) {
		// 显示时间
		compareTime(message, position);
		if (message.showTime == 1) {
			showTime.setVisibility(View.VISIBLE);
			showTime.setText(TimeTools.getDateString(message.ctime));
		} else {
			showTime.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 显示头像
	 * @param message
	 * @param avatar
	 */
	private void showAvatar(MMessage message, ImageView avatar) {
		
		StringBuilder sb = new StringBuilder();
		int imageType = 0;
		String realpath;
		
		// Own messages use the logged-in user's path with s=0; others use srealpath, or, when that
		// is empty, the sender id with s=1.
		if (message.sender.equals(mUserId)) {
			realpath = VisitApp.getUserInfo().getRealpath();
		} else {
			realpath = message.srealpath;
			if (TextUtils.isEmpty(realpath)) {
				imageType = 1;
				realpath = message.sender;
			}
		}
		// Appending the floats gives "50.0", so the URL reads like
		// MAP_URL?id=abc&s=1&w=50.0&h=50.0 for a sender "abc" with no srealpath.
		sb.append(APIProtocol.MAP_URL).append("?id=")
		.append(realpath)
		.append("&s=")
		.append(imageType)
	    .append("&w=")
	    .append(50f)
	    .append("&h=")
	    .append(50f);
		String imageUrl = sb.toString();
		mImageLoader.displayImage(imageUrl, avatar, mOptions);
		
		// The tap handler reads the id back from the view tag, so the viewer opens whatever id the
		// most recent bind stored on this view.
		avatar.setTag(realpath);
		avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String picUrl = (String) v.getTag();
					Intent intent = new Intent(mContext, ImageViewGestureUI.class);
					intent.putExtra("picUrl", picUrl);
					mContext.startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 下载图片失败
	 * @param convertView
	 * @param message
	 */
	private void onDownloadImageFail(final View convertView, final MMessage message) {
		
		final ImageView chatImage = (ImageView)(ViewHolder.get(convertView, R.id.chat_image));
		final View contentLayout = (ViewHolder.get(convertView, R.id.layout_content));
		final ImageView bubbleImage =(ImageView)(ViewHolder.get(convertView, R.id.bubble_image));
		final ProgressBar progress = (ProgressBar)(ViewHolder.get(convertView, R.id.progress));
	
		
		// Leaves message.status at 1; the retry tap calls downloadImage straight away without
		// moving it to 3 first.
		progress.setVisibility(View.GONE);
		
		chatImage.setImageResource(R.drawable.chat_crack_left);
		ViewGroup.LayoutParams params = chatImage.getLayoutParams();
		
        bubbleImage.setLayoutParams(params);
        contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				downloadImage(convertView, message);
			}
		});
		
	}
	
	/**
	 * 下载图片
	 * @param message
	 */
	private void downloadImage(final View convertView, final MMessage message) {
		// Shows the placeholder and removes the tap handler, then asks ImageLoader for the
		// picture; the result changes message.status and redraws the list, with no direct update
		// to these views.
		final ImageView chatImage = (ImageView)(ViewHolder.get(convertView, R.id.chat_image));
		final View contentLayout = (ViewHolder.get(convertView, R.id.layout_content));
		final ImageView bubbleImage =(ImageView)(ViewHolder.get(convertView, R.id.bubble_image));
		final ProgressBar progress = (ProgressBar)(ViewHolder.get(convertView, R.id.progress));
		progress.setVisibility(View.VISIBLE);
		chatImage.setImageResource(R.drawable.chat_picture_default);	
		ViewGroup.LayoutParams params = chatImage.getLayoutParams();
		bubbleImage.setLayoutParams(params);
		contentLayout.setOnClickListener(null);
		
		// 加载图片库图片
		StringBuilder sb = new StringBuilder();
		// The server image id in message.content is sent with s=0 and the message's own w and h.
		sb.append(APIProtocol.MAP_URL).append("?id=")
		.append(message.content)
		.append("&s=")
		.append(0)
	    .append("&w=")
	    .append(message.w)
	    .append("&h=")
	    .append(message.h);
		String imgUrl = sb.toString();
		
		ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The thumbnail file name is the message time plus "_thumb.jpg", so a ctime of
				// 12345 gives "12345_thumb.jpg" in NewPrivateMessageChatUI's image directory.
				String thumbPath = (NewPrivateMessageChatUI.getImageDir() + (message.ctime + "" + "_thumb.jpg"));
				ImageUtils.saveBitmapToFile(loadedImage, thumbPath);
				message.localimagepath = thumbPath;
				message.status = 0;
				// With a path set and status 0, the redraw takes the local-file branch of
				// fillImage.
				notifyDataSetChanged();
				// 下载图片成功，存入mqtt message database,防止重复下载
				MqttMessageImageCacheModel model = new MqttMessageImageCacheModel();
				model.msgid = message.msgId;
				model.path = thumbPath;
				DataCacheManager.getInstance(mContext).save(MqttMessageImageCacheModel.class, model);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
				// Status 1 makes the next bind call onDownloadImageFail and show the retry image.
				message.status = 1;
				notifyDataSetChanged();
			}
		});
		
	}
	
	
	/**
	 * 预览图片
	 * @param message
	 */
	private void preview(MMessage message) {
		// Passes message.content, the same id downloadImage puts into the map URL, not the local
		// thumbnail path.
		Intent intent = new Intent(mContext, ImageViewGestureUI.class);
		intent.putExtra("picUrl", message.content);
		mContext.startActivity(intent);
			
	}
	

	/**
	 * 重发消息
	 */
	public interface OnResendListener {
		/**
		 * Receives the failed message and the list position it had when its row was bound.
		 */
		public void onResend(MMessage message, int position);
	}

	/**
	 * 播放录音
	 * 
	 *
	 */
	public interface OnRecordListener {
		/**
		 * path is a local file, play is the row's play icon, and isComingSound is true for
		 * incoming clips.
		 */
		public void onPlayRecord(String path, ImageView play, boolean isComingSound);
	}
	
	/**
	 * 通连方案
	 *
	 *
	 */
	public interface OnTLFAListener {
		/**
		 * Receives the plan message's content string.
		 */
		public void onClick(String id);
	}

	public void setOnResendListener(OnResendListener l) {
		mOnResendListener = l;
	}
	
	public void setOnDialogClickListener(OnDialogClickListener listener ) {
		mDialogClickListener = listener;
	}
	
	public void setOnTLFAListener(OnTLFAListener listener ) {
		mOnTLFAListener = listener;
	}
	
	/**
	 * Does nothing when the view has no window token, which is the case while it is detached.
	 */
	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static final String CONTACTS_URI = "content://com.android.contacts";

	public static final String CONTACTS_URI_PATH = "contacts";

	public static final String CONTACTS_TYPE = "vnd.android.cursor.dir/person";
	

	
	//处理URLSpan样式链接
	  private SpannableStringBuilder getClickableHtml(CharSequence charSequence) {
	        // Reads the URLSpans and their ranges from the source text, because clearSpans on the
	        // copy also removes bold, colour and any other HTML styling, leaving only the rebuilt
	        // links.
	        int end = charSequence.length();
	        Spannable sp = (Spannable) charSequence;
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	        
	        SpannableStringBuilder style= new SpannableStringBuilder(charSequence);
	        style.clearSpans();// should clear old spans
	        
	        // Example: for "see here" with one link over "here", that range gets a MyURLSpan
	        // carrying the same URL.
	        for(URLSpan url : urls)
	        {
	            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
	            style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        }
	        return style;
	    }


	  /**
	   * Replaces the default URLSpan tap with WebViewActivity, passing the link as "url" and
	   * hasShareBtn set to false.
	   */
	  private class MyURLSpan extends ClickableSpan {
	        private String mUrl;
	        
	        MyURLSpan(String url) {
	            mUrl = url;
	        }
	        
	        @Override
	        public void onClick(View widget) {
	            Intent it= new Intent();
	            it.setClass(mContext, WebViewActivity.class);
	            it.putExtra("url", mUrl);
	            it.putExtra("hasShareBtn", false);
	            mContext.startActivity(it);
	        }
	    }
	

}
