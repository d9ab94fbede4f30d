/*
 * Lists voice clips as chat-style bubbles whose width grows with the clip length and whose text
 * shows the duration. A tap plays the clip through the OnRecordListener set by the host. If the
 * bean has no local path, the clip is first downloaded into SsActivity's voice directory, and the
 * resulting path is stored on the bean so later taps skip the download. A long press hands the
 * bean to OnVoiceDeleteListener. The Context must be a BaseActivity, because the tap handler casts
 * it to show and close the loading dialog.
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
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.BaseActivity;
import com.rennevan.visit.ui.SsActivity;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;

import java.io.File;
import java.util.List;

public class SsVoiceAdapter extends BaseAdapter {
    private List<SsVoiceListInternalResponseBean> mList;
    private Context mContext;
    /**
     * These are bubble widths in pixels, converted from 85 and 229 dp in the constructor.
     */
    private final int RECORD_BG_MIN_WIDTH;
    private final int RECORD_BG_MAX_WIDTH;
    private final int RECORD_BG_STEP;
    private OnRecordListener mOnRecordListener;
    private OnVoiceDeleteListener mOnVoiceDeleteListener;
    
    public SsVoiceAdapter(Context context, List<SsVoiceListInternalResponseBean> list){
        mList = list;
        mContext = context;
        RECORD_BG_MIN_WIDTH = DensityUtil.dip2px(mContext, 85);
        RECORD_BG_MAX_WIDTH = DensityUtil.dip2px(mContext, 229);
        // The width span is spread over 60 steps and the result is truncated. Example: if dip2px
        // gives 170 and 458, the step is 288 / 60 = 4.8, cut to 4, so a 60-second clip is 170 +
        // 240 = 410 wide.
        RECORD_BG_STEP = (int)((RECORD_BG_MAX_WIDTH - RECORD_BG_MIN_WIDTH) * 1.0f / 60f);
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
            // The item is inflated with a null parent, so layout attributes on the XML root are
            // not applied; contentLayout's params come from its own parent inside the item.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_sound_left1, null);
        }
        final TextView duration = ViewHolder.get(convertView, R.id.text_duration);
        final ImageView play = ViewHolder.get(convertView, R.id.image_play);
        View contentLayout = ViewHolder.get(convertView, R.id.layout_content);
        final SsVoiceListInternalResponseBean bean = mList.get(position);
        int durationCount = bean.vlength;
        duration.setText(getDuration(durationCount));
        // A length below 1 uses the minimum width.
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // With the example step of 4, a 10-second clip is 170 + 40 = 210 wide. The width is not
        // clamped to RECORD_BG_MAX_WIDTH, so a 90-second clip gives 530.
        if(durationCount >= 1){
            params.width = RECORD_BG_MIN_WIDTH + RECORD_BG_STEP * durationCount;
        }else{
            params.width = RECORD_BG_MIN_WIDTH;
        }
        contentLayout.setLayoutParams(params);
        contentLayout.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                // The download URL is SS_VOICE_DOWNLOAD_URL followed directly by srealpath. The
                // local file name is the current time in milliseconds plus ".mp3", so each
                // download gets a new file name instead of reusing one.
                if(TextUtils.isEmpty(bean.localpath)){
                    ((BaseActivity)mContext).showLoadingDialog();
                    // Download the voice file once, then play it from the local copy
                    VisitApp.getInstance().httpExecutor.executeDownloadRequest(new StringBuilder(APIProtocol.SS_VOICE_DOWNLOAD_URL)
                            .append(bean.srealpath).toString(), new StringBuilder(SsActivity.getVoiceDir()).append(System.currentTimeMillis()).append(".mp3").toString(), new FileDownloadListener() {

                                @Override
                                public void onDownLoadFailed() {
                                    ((BaseActivity)mContext).closeLoadingDialog();
                                    ToastFactory.showToast(mContext, "下载失败，请重试");
                                }

                                @Override
                                public void onDownLoadComplete(File file) {
                                    ((BaseActivity)mContext).closeLoadingDialog();
                                    // Playback only happens when a listener was set. Without one,
                                    // the file is still downloaded and its path is still stored.
                                    if(mOnRecordListener != null){
                                        mOnRecordListener.onPlayRecord(file.getAbsolutePath(),play);
                                    }
                                    // Storing the path on the bean sends the next tap on this item
                                    // straight to playback, even in a recycled row, because the
                                    // click handler reads the bean and not the view.
                                    bean.localpath = file.getAbsolutePath();
                                }
                    });
                }else{
                    if(mOnRecordListener != null){
                        mOnRecordListener.onPlayRecord(bean.localpath,play);
                    }
                }
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(mOnVoiceDeleteListener != null){
                    mOnVoiceDeleteListener.onVoiceDelete(bean);
                }
                // Returning true consumes the long press, so lifting the finger does not
                // deliver the tap listener.
                return true;
            }
        });
        return convertView;
    }
    
    /**
     * Formats a length in seconds. Up to 60 inclusive, it prints seconds with a double quote, so
     * 60 gives 60". Above 60, minutes take a single quote and a zero seconds part is dropped: 75
     * gives 1'15" and 120 gives 2'.
     */
    private String getDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        if (duration <= 60) {
            sb.append(duration).append("\"");
        } else {
            int minutes = duration / 60;
            int seconds = duration % 60;
            if (minutes > 0) {
                sb.append(minutes).append("'");
            }
            if (seconds > 0) {
                sb.append(seconds).append("\"");
            }
        }
        return sb.toString();
    }
    
    /**
     * The listener is read when a tap happens, so setting it after binding still affects existing
     * rows.
     */
    public void setOnRecordListener(OnRecordListener listener){
        this.mOnRecordListener = listener;
    }
    
    public void setOnVoiceDeleteListener(OnVoiceDeleteListener listener){
        this.mOnVoiceDeleteListener = listener;
    }
    
    public interface OnRecordListener{
        void onPlayRecord(String path,ImageView view);
    }
    
    public interface OnVoiceDeleteListener{
        void onVoiceDelete(SsVoiceListInternalResponseBean bean);
    }
}
