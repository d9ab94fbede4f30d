/*
 * Shows an essay's voice clips as chat-bubble rows whose width grows with the clip length and
 * whose label is the formatted duration. Tapping a bubble plays the clip through the
 * OnRecordListener set by the host. If the clip has no local path, it is first downloaded into
 * SsActivity's voice directory under a timestamped .mp3 name, with the host BaseActivity's loading
 * dialog shown meanwhile. The file path is then stored on the bean, so later taps skip the
 * download. The context must be a BaseActivity, because the click handler casts it to one.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.FileDownloadListener;
import com.rennevan.visit.http.responseBean.EssaysDetailResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.BaseActivity;
import com.rennevan.visit.ui.SsActivity;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.File;
import java.util.List;

public class EssaysDetailVoiceAdapter extends BaseAdapter {

	private List<EssaysDetailResponseBean.Voices> mList;
	private Context mContext;
	
	/**
	 * Bubble widths in pixels, converted once from 85dp and 229dp for this context's density.
	 */
	private final int RECORD_BG_MIN_WIDTH;
	private final int RECORD_BG_MAX_WIDTH;
	private final int RECORD_BG_STEP;
	
	public EssaysDetailVoiceAdapter(Context mContext,List<EssaysDetailResponseBean.Voices>mList) {
		this.mList = mList;
		this.mContext = mContext;
		
		RECORD_BG_MIN_WIDTH = DensityUtil.dip2px(mContext, 85);
		RECORD_BG_MAX_WIDTH = DensityUtil.dip2px(mContext, 229);
		// The width range is spread over 60 seconds. At a density where the minimum is 170px and
		// the maximum is 458px, (458-170)/60 = 4.8, which truncates to a step of 4px per second.
		RECORD_BG_STEP = (int)(1f * (RECORD_BG_MAX_WIDTH - RECORD_BG_MIN_WIDTH) / 60);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_sound_left1, null);
		}
		
		TextView text_duration = (TextView) ViewHolder.get(convertView, R.id.text_duration);
		final ImageView image_play = (ImageView) ViewHolder.get(convertView, R.id.image_play);
		View layout_content = ViewHolder.get(convertView, R.id.layout_content);
		
	    ViewGroup.LayoutParams layoutParams = null;
	    
	    final EssaysDetailResponseBean.Voices bean = mList.get(position);
		// Durations of 1 or more set the width to min + step*duration. Because step is truncated,
		// 60s gives 170+240 = 410px, short of the max. Lengths over 60 are not clamped. Lengths
		// below 1 get the minimum width.
		int duration = bean.vlength;
		text_duration.setText(getDuration(duration));
		
		//设置语音背景
		if(duration >= 1){
			layoutParams = layout_content.getLayoutParams();
        	layoutParams.width = RECORD_BG_MIN_WIDTH + RECORD_BG_STEP * duration;
        	layout_content.setLayoutParams(layoutParams);
		}else{
			layoutParams = layout_content.getLayoutParams();
        	layoutParams.width = RECORD_BG_MIN_WIDTH;
        	layout_content.setLayoutParams(layoutParams);
		}
		
		// A new listener is set on every bind and replaces the one from the row's previous item,
		// so a tap acts on the bean the row shows now.
		layout_content.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
					// localpath serves as a download cache: when it is empty the clip is fetched
					// first, otherwise it plays right away.
					if(TextUtils.isEmpty(bean.localpath)){
						((BaseActivity)mContext).showLoadingDialog();
						// The source URL is SS_VOICE_DOWNLOAD_URL followed by srealpath. The
						// target file name comes from currentTimeMillis, so each download writes a
						// new file.
						VisitApp.getInstance().httpExecutor.executeDownloadRequest(new StringBuilder().append(APIProtocol.SS_VOICE_DOWNLOAD_URL).append(bean.srealpath).toString(), new StringBuilder().append(SsActivity.getVoiceDir()).append(System.currentTimeMillis()).append(".mp3").toString(), new FileDownloadListener(){
							@Override
							public void onDownLoadFailed() {
								((BaseActivity)mContext).closeLoadingDialog();
								ToastFactory.showToast(mContext, "下载失败，请重试");
							}

							@Override
							public void onDownLoadComplete(File file) {
								((BaseActivity)mContext).closeLoadingDialog();
								
								// Playback starts only if a listener is set. localpath is stored
								// in any case, so the next tap skips the download.
								if(mOnRecordListener != null){
									mOnRecordListener.onPlayRecord(file.getAbsolutePath(), image_play);
								}	
								bean.localpath = file.getAbsolutePath();
							}
							
						});
					}else{
						if(mOnRecordListener != null){
							mOnRecordListener.onPlayRecord(bean.localpath, image_play);
						}
					}	
				}
			
		});
		return convertView;
	}

	/**
	 * Up to 60, shows whole seconds with a double quote, so 60 gives 60". Above 60, shows minutes
	 * and seconds: 125 gives 2'5", and 120 gives 2' with the zero seconds dropped. Negative values
	 * print as they are, for example -3".
	 */
	private String getDuration(int duration){
		StringBuilder mBuilder = new StringBuilder();
		if(duration <= 60){
			mBuilder.append(duration).append("\"");
		}else{
			int m = duration / 60;
			int sec = duration % 60;
			if(m > 0){
				mBuilder.append(m).append("'");
			}
			if(sec > 0){
				mBuilder.append(sec).append("\"");
			}
		}
		return mBuilder.toString();
	}
	
	/**
	 * Set by the host and possibly null; each play call first checks mOnRecordListener for null.
	 */
	private OnVoiceDeleteListener mOnVoiceDeleteListener;
	private OnRecordListener mOnRecordListener;
	
	public void setOnRecordListener(OnRecordListener l){
		this.mOnRecordListener = l;
	}
	public void setOnVoiceDeleteListener(OnVoiceDeleteListener l){
		this.mOnVoiceDeleteListener = l;
	}
	
	public interface OnRecordListener{
		void onPlayRecord(String localpath,ImageView mImageView);
	}
	
	public interface OnVoiceDeleteListener{
		void onVoiceDelete(SsVoiceListInternalResponseBean bean);
	}
}
