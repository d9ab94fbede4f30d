/*
 * Lets the user record, play and delete voice clips for an essay being edited. The clip list comes
 * in through the launching intent under "voicefilePaths", is shown through SsVoiceAdapter, and is
 * posted back as a ChangeVoiceFilePathsEvent when the screen is destroyed. Holding the speak
 * button starts a RecMicToMp3 recording into getVoiceDir(), and releasing it stops the recording.
 * The recorder reports back through mHandler with volume, elapsed time, a too-short notice or a
 * finished clip bean, which is appended to mData. The flags mAllowRecord and mInsideRecordBtn are
 * set while the finger is down and decide on release whether stop is called and with which
 * argument.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.SsVoiceAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeVoiceFilePathsEvent;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.util.FileTools;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.RippleProgress;
import com.uraroji.garage.android.mp3recvoice.Mp3Player;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EssaysEditVoiceActivity extends BaseActivity implements View.OnTouchListener,SsVoiceAdapter.OnRecordListener,SsVoiceAdapter.OnVoiceDeleteListener{

	private final static  String TAG_IMG_FIRST = "img_first";
	/**
	 * Upper bound of the ripple progress, so volume values delivered to updateRecordVolume are
	 * drawn on a 0 to 25 scale.
	 */
	private final  static int MAX_VOICE = 25;
	
	private ListView voice_listview;
	private Button mRecord;
	
	private RelativeLayout mVoiceLayout;
	private RippleProgress mRippleProgress;
	private TextView mRecordTimeText;
	private TextView mRecordHint;
	
	private SsVoiceAdapter mAdapter;
	/**
	 * False when the current press was rejected (double tap or no storage); release and move
	 * handling then skip the recorder.
	 */
	private boolean mAllowRecord = true;
	private boolean mInsideRecordBtn = true;
	/**
	 * Set by the first elapsed-time message of a recording and cleared on each accepted press; it
	 * makes the countdown text reappear when the finger moves back inside the button.
	 */
	private boolean isRecordCountDown;
	private RecMicToMp3 mRecMicToMp3;
	
	/**
	 * Shared by reference with the adapter, so every add or remove here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<SsVoiceListInternalResponseBean> mData=new ArrayList<SsVoiceListInternalResponseBean>();
    
	File imageFile;
	String mFilePath1;
	private int saveflag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ss,"编辑语音");

		// The launching intent must supply this extra, because addAll fails on a null list.
		ArrayList<SsVoiceListInternalResponseBean> list=(ArrayList<SsVoiceListInternalResponseBean>)getIntent().getSerializableExtra("voicefilePaths");
		mData.addAll(list);
		// The directory is created before any recording tries to write a file into it.
		FileTools.checkAndMakeDir(getVoiceDir());
		initViews();
	}
	public  static String getVoiceDir() {
		// For a user whose uid is 42, this gives <external storage>/visit/42/voice/.
		return Environment.getExternalStorageDirectory().getPath() + "/visit/"+VisitApp.getUserInfo().getUid()+"/voice/";
	}
    private void initViews() {
    	
	    	 mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.voice_listview);
	    	 mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    	 voice_listview=mPullToRefreshListView.getRefreshableView();
	    	 mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
	    	 mAdapter=new SsVoiceAdapter(EssaysEditVoiceActivity.this, mData);
	    	 voice_listview.setAdapter(mAdapter);
	    	 voice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
			});
	    	 
	     mRecord = (Button) findViewById(R.id.btn_speek);
	     mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
	     mRippleProgress = (RippleProgress) findViewById(R.id.rippleProgress);
	     mRippleProgress.setMax(MAX_VOICE);
	     mRecordTimeText = (TextView) findViewById(R.id.record_time);
	     mRecordHint = (TextView) findViewById(R.id.record_hint1);
	     
	     mRecord.setOnTouchListener(this);
	     mAdapter.setOnRecordListener(this);
	     mAdapter.setOnVoiceDeleteListener(this);
	     
	     // mHandler is a field initialized at construction, so it already exists here; if the
	     // recorder constructor throws, mRecMicToMp3 stays null and the start and stop calls are
	     // skipped.
	     if(mRecMicToMp3 == null){
		    	 try{
		    		 mRecMicToMp3 = new RecMicToMp3(8000);
                     mRecMicToMp3.setHandle(mHandler);
		    	 }catch(Exception e){
		    		 ToastFactory.showToast(getApplicationContext(), "录音初始化错误");
		    	 }
		     }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean writeControl = false;

		if (v.getId() == R.id.btn_speek) {
			record(v, event);
			writeControl = true;
		}
		return writeControl;
	}

	/**
	 * Time of the last release, used to reject a new press that follows too quickly.
	 */
	private long lastUpTime = 0;
	
	private void record(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Mp3Player is told to stop before anything else, even when the press is then
			// rejected.
			Mp3Player.getInstance(getApplicationContext()).stopRecord();
			// For example, a release at t=1000 ms followed by a press at t=1200 ms is 200 ms
			// apart, which is under 300, so this press records nothing.
			if (lastUpTime > 0 && System.currentTimeMillis() - lastUpTime < 300) {
				mAllowRecord = false;
				break;
			}

			if(!FileTools.isExternalStorage()){
				Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
				mAllowRecord = false;
				break; 
			}
			
			isRecordCountDown = false;
			mRecordTimeText.setVisibility(View.GONE);
		
			mRippleProgress.setTouchDown(true, isRecordCountDown);
			mRecord.setText("松开结束");
			mRecord.setBackgroundResource(R.drawable.chat_voice_down_btn);
			mRecordHint.setText("手指上滑,取消发送");
			mVoiceLayout.setVisibility(View.VISIBLE);
			mAllowRecord = true;
			if(mRecMicToMp3 != null){
	                    			// Each clip gets a unique name from the current milliseconds,
	                    			// such as 1700000000000.mp3.
	                    			mRecMicToMp3.start(getVoiceDir()+System.currentTimeMillis()+".mp3");
				}
			break;
		case MotionEvent.ACTION_UP:
			mRecord.setText("按住说话");
			mRecord.setBackgroundResource(R.drawable.bottombar_voice_btn);
			// Only an accepted press reaches the recorder; a rejected one just restores the button
			// text and background.
			if(mAllowRecord){
				mVoiceLayout.setVisibility(View.GONE);
				if(mRecMicToMp3 != null){
					mRecMicToMp3.stop(mInsideRecordBtn);
				}
				// Reset so that the next press starts out counted as inside the button.
				mInsideRecordBtn = true;
			}
			mRecordTimeText.setVisibility(View.GONE);
			lastUpTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			if(mAllowRecord){
				checkRecordTouchArea(event);
			}
			break;

		}
	}

	public void checkRecordTouchArea(MotionEvent event) {
		int[] l = new int[2];
		mRecord.getLocationOnScreen(l);

		int height = mRecord.getHeight();
		int width = mRecord.getWidth();
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		// The finger counts as inside when it is within the button's width and between 50 px above
		// its top and 1000 px below its bottom, so only sliding up past the button switches to
		// cancel mode.
		if (rawX > l[0] && rawX < l[0] + width && rawY > l[1] - 50
				&& rawY < l[1] + height + 1000) { 
			mRippleProgress.setTouchDown(true, isRecordCountDown);
			mRecordHint.setText("手指上滑,取消发送");
			mInsideRecordBtn = true;
			if(isRecordCountDown){
				mRecordTimeText.setVisibility(View.VISIBLE);
			}
		} else {
			mRecordTimeText.setVisibility(View.GONE);
			mRippleProgress.setTouchDown(false, isRecordCountDown);
			mRecordHint.setText("松开手指,取消发送");
			mInsideRecordBtn = false;
		}
	}
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// what 9 carries an Integer volume level for the ripple.
    		case 9:
    			updateRecordVolume((Integer) msg.obj);
    			break;
    		// what 10 carries the finished clip, which becomes a new list row.
    		case 10:
    				if(mVoiceLayout.getVisibility()==View.VISIBLE){
    					mVoiceLayout.setVisibility(View.GONE);
    				}
    			SsVoiceListInternalResponseBean bean=(SsVoiceListInternalResponseBean)msg.obj;
    			mData.add(bean);
    			mAdapter.notifyDataSetChanged();
    			break;
    		// what 11 means the recording was rejected as too short.
    		case 11:
    			handleVoiceTooShort();
    			break;
    		// what 12 carries the elapsed recording time in milliseconds.
    		case 12:
    			updateRecordTime((Long) msg.obj);
    			break;
    		}
    	}
    };
	private void updateRecordVolume(int volume) {
		mRippleProgress.setProgress(volume);
	}

	private void handleVoiceTooShort() {
		mVoiceLayout.setVisibility(View.GONE);
		Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
	}
	



	private void updateRecordTime(long milliSecond) {
		// From the first time message on, moving back inside the button shows the countdown again.
		isRecordCountDown = true;
		
		if(mRecordTimeText.getVisibility() == View.GONE){
			mRecordTimeText.setVisibility(View.VISIBLE);
			mRippleProgress.setInnerImage(R.drawable.icon_talk_white);
		}
		
		// For example, 45300 ms gives 45 s and shows "15", while 61000 ms gives 61 s and shows
		// "!".
		int second = (int) (milliSecond / 1000);
		int seconddown = 60 - second;
		if(seconddown <= 0){
			mRecordTimeText.setText("!");
		}else{
			mRecordTimeText.setText(seconddown + "");
		}
	}
	@Override
	public void onPlayRecord(String data, ImageView play) {
		Mp3Player.getInstance(getApplicationContext()).handleRecordPlay(data, play, true);
	}
	@Override
	public void onVoiceDelete(SsVoiceListInternalResponseBean data) {
		this.showDeleteVoiceConfirmDialog(data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	private void showDeleteVoiceConfirmDialog(final SsVoiceListInternalResponseBean bean){
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认删除此条语音？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A clip is removed from the list only when its srealpath is empty;
							// otherwise the dialog closes and the list stays the same.
							if(TextUtils.isEmpty(bean.srealpath)){
								mData.remove(bean);
								mAdapter.notifyDataSetChanged();
								return;
							}
							
							
						}
					});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both callbacks are empty, so a pull-down gesture loads nothing on this screen.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// The list is posted by reference, so any subscriber sees mData with every clip added or
		// removed on this screen.
		ChangeVoiceFilePathsEvent voiceEvent=new ChangeVoiceFilePathsEvent();
		voiceEvent.list=mData;
		EventBus.getDefault().post(voiceEvent);
		super.onDestroy();
	}
}
