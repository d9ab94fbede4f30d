/*
 * Runs the chat screen for one conversation, picked by the sid of the ConversationBean in the
 * launching intent. create() reads that bean, registers the sid with ChatManager, builds the views
 * and loads cached messages into mData, which ChatMsgAdapter renders. Text goes straight to
 * IMService2 through sendMqttMessage. Voice and pictures are first uploaded over HTTP, and the
 * upload reply, delivered through EventBus and matched by posterClass, becomes the message that is
 * then sent. Incoming messages and send success or failure events also arrive through EventBus on
 * the main thread and change mData in place. Recording is driven by touch events on the talk
 * button, with RecMicToMp3 reporting back through mHandler.
 */
package com.rennevan.visit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.google.gson.JsonObject;
import com.rennevan.visit.adapters.ChatMsgAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.CheckMqttMessageSendFailEvent;
import com.rennevan.visit.eventbus.CheckMqttMessageSendSuccessEvent;
import com.rennevan.visit.eventbus.ClearMqttMessageCountEvent;
import com.rennevan.visit.eventbus.VersionUpdateEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.responseBean.MqttMessageUploadImgResponseBean;
import com.rennevan.visit.http.responseBean.MqttMessageUploadVoiceResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationGetResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.UpdateCheckResponseBean;
import com.rennevan.visit.im.ChatManager;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.im.MMessage;
import com.rennevan.visit.im.MqttMessageImageCacheModel;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.im.MqttMessageUploadImgRequestModel;
import com.rennevan.visit.im.MqttMessageUploadVoiceRequestModel;
import com.rennevan.visit.im.MqttMessageVoiceCacheModel;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AsyncLoaderImage;
import com.rennevan.visit.util.FileTools;
import com.rennevan.visit.util.ImageUtils;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.PullDownView;
import com.rennevan.visit.widget.ResizeLayout;
import com.rennevan.visit.widget.RippleProgress;
import com.uraroji.garage.android.mp3recvoice.Mp3Player;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 私信聊天
 *
 */
public class PrivateMessageChatUI extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener,
		ChatMsgAdapter.OnRecordListener, ChatMsgAdapter.OnResendListener, ChatMsgAdapter.OnDialogClickListener,
		ChatMsgAdapter.OnTLFAListener {

	public static final int UPLOAD_TYPE_IMAGE = 1;
	public static final int UPLOAD_TYPE_AUDIO = 2;

	/**
	 * Handler code for the case that moves the list after a load; msg.obj holds how many messages
	 * were loaded.
	 */
	private static final int LOAD_MESSAGE = 0x14;
	/**
	 * Upper bound of the ripple progress, against which updateRecordVolume draws each volume value
	 * from the recorder.
	 */
	private static final int MAX_VOICE = 25;
	private static final int POLLING_INTERVAL = 5000;
	
	private TextView mTitleName;
	private ResizeLayout mChatResizeLayout;
	private PullDownView mPullRefreshView;
	private ListView mListView;
	/**
	 * ChatMsgAdapter renders this same list, so every change needs notifyDataSetChanged. Only
	 * loadLocalMessage sorts it by ctime; later additions are appended at the end.
	 */
	private List<MMessage> mData = Collections.synchronizedList(new ArrayList<MMessage>());
	private ChatMsgAdapter mAdapter;
	
	private final int LOAD_COUNT = 10;
	/**
	 * Pull-down refresh is allowed only while this is non-zero, as checked in onScroll.
	 */
	private int mUnloadCount;
	/**
	 * Decided on ACTION_DOWN. When false, the MOVE and UP events that follow skip the touch-area
	 * check and the recorder stop, so a rejected press never stops a recording it did not start.
	 */
	private boolean mAllowRecord = true;
	/**
	 * Passed to RecMicToMp3.stop on release. checkRecordTouchArea clears it once the finger leaves
	 * the keep zone, and it is set back to true after each stop.
	 */
	private boolean mInsideRecordBtn = true;
	/**
	 * True while the last row is on screen; recomputed on every scroll callback.
	 */
	public boolean mIsScrollBottom = false;
	private TextView mTitleSummary;
	
	private View rl_input;
	private EditText mInput;
	private ImageButton mSwithToRecord;
	private ImageButton madd;

	private Button mRecord;
	private Button mSend;
	private GridView mAddGridView;
	private View mAddLayout;

	public static final int REQUEST_CODE_CAMERA = 106;
	public static final int REQUEST_CODE_ALBUM = 103;
	public static final int REQUEST_CODE_CARD=107;
	public static final int REQUEST_CODE_JOB=108;
	public static final String JOB_KEY="job_key";
	public static final String CARD_KEY="card_key";
	
	/**
	 * Toggled by the btn_voice branch of onClick, which uses it to choose between the text row and
	 * the hold-to-talk button.
	 */
	private int sendType = 0;// 0代表文字，1代表音频
	private RelativeLayout mVoiceLayout;
	private TextView mRecordTimeText;
	private RippleProgress mRippleProgress;

	/**
	 * Set in takingPicture to the capture target; handleTakePicture rebuilds the same path from
	 * getImageDir instead of reading this field.
	 */
	private File imageFile;
	private String[] operateItems;
	private String[] mOpenersItems;
	private String[] mQuickReplyItems;

	private String functionName = "";
	private boolean isInBlack = true;
	private String postScript = "";

	/**
	 * Read from the "conversation" extra in create(). Its sid keys the cache queries, the
	 * ChatManager registration and every outgoing message.
	 */
	private ConversationBean mConversationBean;
			
	/**
	 * Built in onCreate before create() runs, because initRecord hands it to the recorder.
	 */
	private Handler mHandler;
		
	private ImageView right_iv;

	/**
	 * Reuses this activity when a new conversation is opened. An empty sid closes the screen. A
	 * different sid drops the old sid from ChatManager, empties the list and reruns create(). The
	 * same sid keeps the current state untouched.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This must come before create(), which reads the conversation from getIntent().
		setIntent(intent);
		ConversationBean conversationBean = (ConversationBean)getIntent().getSerializableExtra("conversation");
		if(conversationBean!=null) {
			if(TextUtils.isEmpty(conversationBean.sid)) {
				Toast.makeText(mContext, "sid异常", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(!conversationBean.sid.equals(mConversationBean.sid))  {
					ChatManager.getChatManager().removeChat(mConversationBean.sid);
					this.mData.clear();
					mAdapter.notifyDataSetChanged();
					create();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_private_message_chat_new);
		// Runs on the main thread. RecMicToMp3 posts to it after initRecord, and each case casts
		// msg.obj to what its body needs: 12 a Long of elapsed milliseconds, 9 an Integer volume,
		// 10 the finished sound bean.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 12:
					updateRecordTime((Long) msg.obj);
					break;
				case 9:
					updateRecordVolume((Integer) msg.obj);
					break;
				case 11:
					handleVoiceTooShort();
					break;
				// Hides the recording overlay if it is still up, then uploads the recorded file;
				// the message itself is only built when the upload reply arrives.
				case 10:
					if (mVoiceLayout.getVisibility() == View.VISIBLE) {
						mVoiceLayout.setVisibility(View.GONE);
					}

					SsVoiceListInternalResponseBean sound = (SsVoiceListInternalResponseBean) msg.obj;
					sendMessageVoice(sound);
					break;
				// Selecting index loadCount, offset by the pull header's height, puts the row now
				// at that index at the top. For example, with 10 loaded, row 10 shows just under
				// the header. A zero count jumps to row 0.
				case LOAD_MESSAGE: 
					if (msg.obj != null) {
						int loadCount = (Integer) msg.obj;
						if (loadCount > 0) {
							mAdapter.notifyDataSetChanged();
							mListView.setSelectionFromTop(loadCount, mPullRefreshView.getTopViewHeight());
						} else {
							mListView.setSelectionFromTop(0, mPullRefreshView.getTopViewHeight());
						}
					}
					break;
				default:
					break;
				}
			}
		};
		create();
		VisitApp visitApp = (VisitApp) getApplicationContext();
		visitApp.getIMConfig();
	}

	/**
	 * Reads every cached row for this sid and keeps those whose currentUid is the logged-in user.
	 * Before display it writes back two changes: unread rows become read, and non-image rows still
	 * at status 2 become status 1. The kept rows are converted, sorted by ctime, and replace
	 * mData, and the list jumps to the newest. The clear-count event is posted whenever the query
	 * returned any rows, even if none of them belonged to this user.
	 */
	private void loadLocalMessage() {
		List<MqttMessageRecModel> models = DataCacheManager.getInstance(getApplicationContext()).selectAllForEq(MqttMessageRecModel.class, "sid",mConversationBean.sid);
		if(models==null || models.isEmpty()) {
			return;
		}else{
			List<MMessage> mMMessages = new ArrayList<MMessage>();
			for(MqttMessageRecModel old : models) {
				// Rows whose currentUid differs from the logged-in uid are skipped entirely and
				// are neither updated nor shown.
				if(old.currentUid.equals(VisitApp.getUserInfo().getUid())) {
					if(old.isRead == 0) {
						old.isRead = 1;
						DataCacheManager.getInstance(getApplicationContext()).update(MqttMessageRecModel.class,old);
					}
					// 未发出的非图片消息标记为发送失败
					if(old.status == 2&&old.tp!=1) {
						old.status = 1;
						DataCacheManager.getInstance(getApplicationContext()).update(MqttMessageRecModel.class,old);
					}
					mMMessages.add(IMService2.convertToMMessage(old));
				}
			}
			if(!mMMessages.isEmpty()) {
				// Sorting in ascending ctime order makes the last index the newest, which the
				// setSelection below relies on.
				Collections.sort(mMMessages,comparator);
				mData.clear();
				mData.addAll(mMMessages);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mMMessages.size() - 1);
			}
			ClearMqttMessageCountEvent clearMqttMessageCountEvent = new ClearMqttMessageCountEvent();
			clearMqttMessageCountEvent.sid = mConversationBean.sid;
			EventBus.getDefault().post(clearMqttMessageCountEvent);
		}
	}

	/**
	 * Order matters here. The conversation is read first because findViews and loadLocalMessage
	 * use its name and sid. The views and adapter must exist before loadLocalMessage fills mData.
	 * The isRegistered check stops a second EventBus registration when onNewIntent calls this
	 * again. Each call builds a new ChatMsgAdapter over the same mData.
	 */
	private void create() {
		mConversationBean = (ConversationBean)getIntent().getSerializableExtra("conversation");
		// Paired with removeChat in onDestroy and in onNewIntent when the sid changes.
		ChatManager.getChatManager().addChat(mConversationBean.sid);
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		findViews();
		initFooter();
		initRecord();
		// Both directories are per user under external storage and must exist before recording or
		// image files are written into them.
		FileTools.checkAndMakeDir(getVoiceDir());
		FileTools.checkAndMakeDir(getImageDir());
		loadLocalMessage();
	}

	/**
	 * Sorts by ctime in ascending order. It compares the values rather than subtracting them, so a
	 * large gap between two long times cannot overflow an int result.
	 */
	private Comparator<MMessage> comparator = new Comparator<MMessage>() {

		@Override
		public int compare(MMessage bean1, MMessage bean2) {
			return bean1.ctime > bean2.ctime ? 1 : (bean1.ctime < bean2.ctime ? -1 : 0);
		}
	};

	/**
	 * Only uploads the file. configOption.msg carries the local path through to
	 * onEventMainThread(MqttMessageUploadVoiceResponseBean), which builds and sends the message
	 * and links that path to the new msgid.
	 */
	private void sendMessageVoice(SsVoiceListInternalResponseBean sound) {

		MqttMessageUploadVoiceRequestModel requestModel = new MqttMessageUploadVoiceRequestModel();
		requestModel.sid = mConversationBean.sid;
		requestModel.vlength = sound.vlength;
		requestModel.vrealpath = sound.localpath;
		File file = new File(sound.localpath);
		ConfigOption configOption = new ConfigOption();
		configOption.msg = sound.localpath;
		mHttpExecutor.executeUploadRequest(APIProtocol.MQTT_VOICE_UPLOAD_URL, requestModel, file, MqttMessageUploadVoiceResponseBean.class, this, configOption);
	}

	/**
	 * Upload only. Width and height travel in the request bean and are read back from
	 * requestParams.requestBean when the reply arrives. The local path rides in configOption.msg,
	 * and error tips are turned off for this request.
	 */
	private void sendMessageImage(String path,int width,int height) {
		MqttMessageUploadImgRequestModel requestModel = new MqttMessageUploadImgRequestModel();
		requestModel.sid = mConversationBean.sid;
		requestModel.width = width;
		requestModel.height = height;
		ConfigOption configOption = new ConfigOption();
		configOption.msg = path;
		configOption.showErrorTip = false;
		mHttpExecutor.executeUploadRequest(APIProtocol.MQTT_IMG_UPLOAD_URL, requestModel, new File(path), MqttMessageUploadImgResponseBean.class, this, configOption);
	}

	/**
	 * Set once updateRecordTime runs for the current recording and reset on each new press. It
	 * decides whether the countdown text comes back when the finger returns to the keep zone.
	 */
	private boolean mIsRecordCountDown;

	private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(8000);

	/**
	 * Clears the list first so repeated create() calls do not add duplicates. The grid click
	 * handler relies on the picture entry sitting at position 0.
	 */
	private void ensureAddTabInfo() {
		addInfoItems.clear();
		addInfoItems.add(new AddInfoItem(R.drawable.icon_photo_l_chat, "图片"));
	}

	/**
	 * mHandler must already be assigned; recorder callbacks are delivered through it.
	 */
	private void initRecord() {
		mRecordHint = (TextView) findViewById(R.id.record_hint1);
		mRecMicToMp3.setHandle(mHandler);
	}

	private void handleVoiceTooShort() {
		mVoiceLayout.setVisibility(View.GONE);
		Toast.makeText(PrivateMessageChatUI.this, "录音时间太短", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Besides finding views, this sets the title, the resize and scroll behaviour, the adapter and
	 * its callbacks, and the group-info button.
	 */
	private void findViews() {

		mTitleName = (TextView) findViewById(R.id.title_textView);
		mTitleName.setText(mConversationBean.name);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mChatResizeLayout = (ResizeLayout) findViewById(R.id.layout_chat_root);
		// When the layout shrinks (h < oldh), for example when the soft keyboard takes space, it
		// scrolls to the last message after 100 ms so the new size has settled first.
		mChatResizeLayout.setResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (h < oldh) {
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(mAdapter.getCount() - 1);
						}
					}, 100);
				}
			}

		});

		mPullRefreshView = (PullDownView) findViewById(R.id.chat_pull_down_view);
		mListView = (ListView) findViewById(R.id.chat_list);
		mListView.setDividerHeight(0);
		mPullRefreshView.setTopViewInitialize(true);
		mPullRefreshView.setOnRefreshAdapterDataListener(new PullDownView.OnRefreshAdapterDataListener() {

			@Override
			public void refreshData() {
			}
		});

		mListView.setOnTouchListener(this);
		// When scrolling stops and the child at index getFirstVisiblePosition() has top 0, or the
		// list has no data and no child, the pull view starts its top scroll unless it is already
		// loading.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					View topItem = mListView
							.getChildAt(mListView.getFirstVisiblePosition());
					if ((topItem != null && topItem.getTop() == 0)
							|| (mData.isEmpty() && topItem == null)) {
						if (!mPullRefreshView.isLoadingData()) {
							mPullRefreshView.startTopScroll();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 5 plus 8 visible equals 13 total, which means the
				// last row is on screen.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mIsScrollBottom = true;
				} else {
					mIsScrollBottom = false;
				}

				if (mPullRefreshView != null) {
					if (mUnloadCount != 0) {
						mPullRefreshView.setAllowRefersh(true);
					} else {
						mPullRefreshView.setAllowRefersh(false);
					}
				}
			}
		});
		// This activity serves as the record, resend, dialog and TLFA callback target for every
		// row.
		mAdapter = new ChatMsgAdapter(this, mData);
		mAdapter.setOnRecordListener(this);
		mAdapter.setOnResendListener(this);
		mAdapter.setOnDialogClickListener(this);
		mAdapter.setOnTLFAListener(this);
		mListView.setAdapter(mAdapter);
		
		// selection last item after adapter set
		if (!mData.isEmpty()) {
			mListView.setSelection(mData.size() - 1);
		}

		mListView.setOnItemClickListener(this);
		ImageView right_iv=(ImageView)findViewById(R.id.right_iv);
		// 群聊会话显示群信息入口
		if(mConversationBean.sid!=null&&mConversationBean.sid.startsWith("n-")) {
			right_iv.setImageResource(R.drawable.btn_info_multi);
			right_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PrivateMessageChatUI.this, GroupChatInfoDetailActivity.class);
					intent.putExtra("groupname", mConversationBean.name);
					intent.putExtra("sid", mConversationBean.sid);
                    startActivity(intent);
				}
			});
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideInputMethod();
	}

	/**
	 * Unregisters from EventBus first so no event reaches a dead activity. It stops any recording
	 * with false, the same argument a release outside the button passes, releases the shared
	 * player, and removes the sid that create() added.
	 */
	@Override
	protected void onDestroy() {
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		mRecMicToMp3.stop(false);
		Mp3Player.getInstance(getApplicationContext()).destory();
		ChatManager.getChatManager().removeChat(mConversationBean.sid);
		super.onDestroy();
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideInputMethod() {
		// Returns without doing anything when nothing has focus or the focused view has no window
		// token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * One entry of the add-content grid, holding a drawable id and a label that become the
	 * ItemImage and ItemText values for the SimpleAdapter.
	 */
	private class AddInfoItem {
		public int res;
		public String title;

		public AddInfoItem(int res, String title) {
			super();
			this.res = res;
			this.title = title;
		}
	}

	private List<AddInfoItem> addInfoItems = new ArrayList<AddInfoItem>();

	private void initFooter() {

		rl_input = findViewById(R.id.rl_input);
		mInput = (EditText) findViewById(R.id.et_sendmessage);
		mSwithToRecord = (ImageButton) findViewById(R.id.btn_voice);
		madd = (ImageButton) findViewById(R.id.btn_add);
		mAddLayout = findViewById(R.id.ll_addchoose);
		mRecord = (Button) findViewById(R.id.btn_speek);
		mSend = (Button) findViewById(R.id.btn_send);
		mAddGridView = (GridView) findViewById(R.id.gv_addchoose);
		mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		mRippleProgress = (RippleProgress) findViewById(R.id.rippleProgress);
		mRippleProgress.setMax(MAX_VOICE);
		mRecordTimeText = (TextView) findViewById(R.id.record_time);

		mSwithToRecord.setOnClickListener(this);
		madd.setOnClickListener(this);
		mInput.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mRecord.setOnTouchListener(this);
		mRecord.setOnClickListener(this);

		// Hides the add panel whenever the input gains focus, so the panel and the keyboard are
		// never shown together from this path.
		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					mAddLayout.setVisibility(View.GONE);
			}
		});

		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only text counts as empty here, which matches sendTextMessage's
				// trim-and-reject, so the send button only appears when there is real content.
				if ("".equals(s.toString().trim())) {
					mSend.setVisibility(View.GONE);
					madd.setVisibility(View.VISIBLE);
				} else {
					mSend.setVisibility(View.VISIBLE);
					mInput.requestFocus();
					madd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the editor's default handling in place after the send.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendTextMessage();
				}
				return false;
			}
		});

		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		ensureAddTabInfo();
		for (AddInfoItem item : addInfoItems) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", item.res);
			map.put("ItemText", item.title);

			lstImageItem.add(map);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.add_griditem,// 子项的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },

				// 子项XML里面的一个ImageView和一个TextView的ID
				new int[] { R.id.ItemImage, R.id.ItemText });
		// 添加并且显示
		mAddGridView.setAdapter(saImageItems);
		// Position 0 is the only grid entry, the picture item. It opens the camera or album
		// chooser and closes the panel; other positions do nothing.
		mAddGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					showListDialog();
					mAddLayout.setVisibility(View.GONE);
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendTextMessage();
			break;
		case R.id.right_iv:
			break;
		// Toggles the add panel: showLayout(0) hides it and asks for the keyboard, and
		// R.id.ll_addchoose shows it and hides the keyboard.
		case R.id.btn_add:
			if (mAddLayout.getVisibility() == View.VISIBLE) {
				showLayout(0);
			} else {
				showLayout(R.id.ll_addchoose);
			}
			break;
		// Switches between text and voice modes. Entering voice mode hides the input row and the
		// send button and hides the keyboard through showLayout(1). Leaving it restores the row,
		// picks send or add depending on whether the text is empty, focuses the input and asks for
		// the keyboard.
		case R.id.btn_voice:
			if (sendType == 0) {
				sendType = 1;
				mRecord.setVisibility(View.VISIBLE);
				rl_input.setVisibility(View.GONE);
				mSend.setVisibility(View.GONE);
				madd.setVisibility(View.VISIBLE);
				mSwithToRecord.setBackgroundResource(R.drawable.keyboard_chat_selector);
				showLayout(1);

			} else {
				sendType = 0;
				rl_input.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mInput.getText().toString())) {

					mSend.setVisibility(View.GONE);
					madd.setVisibility(View.VISIBLE);
				} else {
					mSend.setVisibility(View.VISIBLE);
					madd.setVisibility(View.GONE);
				}
				mInput.requestFocus();
				showLayout(0);
				mRecord.setVisibility(View.GONE);
				mSwithToRecord.setBackgroundResource(R.drawable.voice_chat_selector);
			}
			break;
		case R.id.et_sendmessage:
			showLayout(0);
			break;

		}
	}
	
	/**
	 * Trims the text and rejects it if empty. Otherwise it builds a message from IMService2's base
	 * info (second argument 2, as the voice and image paths also pass), sets tp 0 for text and
	 * hands it to the service. Clearing the field then fires the text watcher, which swaps send
	 * back to add.
	 */
	private void sendTextMessage() {
		String content = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastFactory.showToast(getApplicationContext(), "发送内容不能为空");
			return;
		}
		// 发送文本消息
		MqttMessageRecModel messageSendModel = IMService2.createNewMqttMessageWithBaseInfo(mConversationBean, 2);
		messageSendModel.m = content;
		messageSendModel.tp = 0;
		sendMqttMessage(messageSendModel);
		mInput.setText("");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Only RESULT_OK results for the album or camera request codes are handled; super still
 		// receives every result afterwards.
 		if (!(requestCode == 1000 && resultCode == 1000) && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ALBUM:
				handleSelectedPicture(data);
				break;
			case REQUEST_CODE_CAMERA:
				handleTakePicture(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Returning true for the talk button consumes the whole gesture, so MOVE and UP keep arriving
	 * and its click listener does not fire. List touches return false so the list still scrolls.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.chat_list:
			hideInputMethod();
			if (mAddLayout.getVisibility() == View.VISIBLE) {
				mAddLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_speek:
			record(view, event);
			return true;
		default:
			break;
		}

		return false;
	}
	/**
	 * Time of the last release. A press within 300 ms of it is rejected, and 0 means there has
	 * been no release yet.
	 */
	private long lastUpTime = 0;

	/**
	 * Drives one hold-to-talk gesture. DOWN starts a new mp3 recording, MOVE tracks whether the
	 * finger is in the keep zone, and UP stops the recording, telling the recorder whether the
	 * release was inside.
	 */
	private void record(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Mp3Player.getInstance(getApplicationContext()).stopRecord();
			// 两次按下间隔过短时不录音
			if (lastUpTime > 0 && (System.currentTimeMillis() - lastUpTime < 300)) {
				mAllowRecord = false;
				break;
			}
			if (!FileTools.isExternalStorage()) {
				Toast.makeText(PrivateMessageChatUI.this, "请插入sd卡",
						Toast.LENGTH_LONG).show();
				mAllowRecord = false;
			} else {

				mIsRecordCountDown = false;
				mRecordTimeText.setVisibility(View.GONE);
				mRippleProgress.setTouchDown(true, mIsRecordCountDown);
				mRecord.setText("松开结束");
				mRecord.setBackgroundResource(R.drawable.chat_voice_down_btn);
				mRecordHint.setText("手指上滑,取消发送");
				mVoiceLayout.setVisibility(View.VISIBLE);
				mAllowRecord = true;
				// Each recording gets a new file named after the current milliseconds, in the
				// user's voice directory.
				mRecMicToMp3.start(getVoiceDir() + System.currentTimeMillis() + ".mp3");
			}

			break;
		// The button label and background are reset on every release, but the recorder is stopped
		// only for an allowed press. mInsideRecordBtn is then set back to true for the next
		// gesture.
		case MotionEvent.ACTION_UP:
			mRecord.setText("按住说话");
			mRecord.setBackgroundResource(R.drawable.bottombar_voice_btn);
			if (mAllowRecord) {
				mVoiceLayout.setVisibility(View.GONE);
				mRecMicToMp3.stop(mInsideRecordBtn);
				mInsideRecordBtn = true;
			}
			mRecordTimeText.setVisibility(View.GONE);
			lastUpTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:

			if (mAllowRecord) {
				checkRecordTouchArea(event);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The keep zone spans the button's width with its edges excluded, from 50 px above the
	 * button's top to 1000 px below it, in raw screen coordinates. For example, with the top at
	 * y=1700, a touch at y=1640 falls outside and shows the release-to-cancel hint, while y=1660
	 * is inside.
	 */
	public void checkRecordTouchArea(MotionEvent event) {
		int[] location = new int[2];
		mRecord.getLocationOnScreen(location);
		int width = mRecord.getWidth();
		int height = mRecord.getHeight();
		float touchX = event.getRawX();
		float touchY = event.getRawY();
		if (touchX > location[0] && touchX < (location[0] + width)
				&& touchY > (location[1] - 50)
				&& touchY < (location[1] + height + 1000)) {
			mRippleProgress.setTouchDown(true, mIsRecordCountDown);
			mRecordHint.setText("手指上滑,取消发送");
			mInsideRecordBtn = true;
			if (mIsRecordCountDown) {
				mRecordTimeText.setVisibility(View.VISIBLE);
			}
		} else {
			mRecordTimeText.setVisibility(View.GONE);
			mRippleProgress.setTouchDown(false, mIsRecordCountDown);
			mRecordHint.setText("松开手指,取消发送");
			mInsideRecordBtn = false;
		}
	}

	/**
	 * A per-user folder under external storage that ends in a slash, so callers append a file
	 * name. It needs VisitApp.getUserInfo() to be set.
	 */
	public static String getVoiceDir() {
		String sdDir = Environment.getExternalStorageDirectory().getPath();
		return sdDir + "/visit/" + VisitApp.getUserInfo().getUid() + "/voice/";
	}


	public static String getImageDir() {
		String sdDir = Environment.getExternalStorageDirectory().getPath();
		return sdDir + "/visit/" + VisitApp.getUserInfo().getUid() + "/image/";
	}

	private void updateRecordVolume(int volume) {
		mRippleProgress.setProgress(volume);
	}

	/**
	 * Type 0 hides the panel and forces the keyboard. Type 1 hides both. R.id.ll_addchoose shows
	 * and focuses the panel, hides the keyboard and, after 100 ms, scrolls to the last message if
	 * there is one. Any other value does nothing.
	 */
	private void showLayout(int type) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (type == 0) {
			mAddLayout.setVisibility(View.GONE);
			imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);
		} else if (type == 1) {
			mAddLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		} else if (type == R.id.ll_addchoose) {
			mAddLayout.setVisibility(View.VISIBLE);
			mAddLayout.requestFocus();
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mAdapter.getCount() > 0) {
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				}
			}, 100);
		}
	}

	private TextView mRecordHint;

	/**
	 * time is in elapsed milliseconds. The first call of a recording reveals the countdown and
	 * swaps the ripple image. The remaining seconds are 60 minus whole seconds: 45300 ms gives 45
	 * s, so 15 is shown; at 60 s or more it shows "!".
	 */
	private void updateRecordTime(long time) {
		mIsRecordCountDown = true;
		if (mRecordTimeText.getVisibility() == View.GONE) {
			mRecordTimeText.setVisibility(View.VISIBLE);
			mRippleProgress.setInnerImage(R.drawable.icon_talk_white);
		}
		int sec = (int) (time / 1000);
		// 录音最长60秒，显示剩余秒数
		int timeDown = 60 - sec;
		if (timeDown <= 0) {
			mRecordTimeText.setText("!");
		} else {
			mRecordTimeText.setText("" + timeDown);
		}
	}
	
	/**
	 * Index 0 of the dialog opens the camera and index 1 opens the album. Any exception while
	 * building or showing the dialog is caught, and then nothing appears.
	 */
	private void showListDialog() {
		try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(
					mContext);
			String[] items = new String[] { "拍照", "从手机相册选择" };
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						takingPicture();
					} else if (which == 1) {
						selectPicture();
					} else if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			dialog.setTitle("发送图片");
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * The chosen picture comes back in onActivityResult under REQUEST_CODE_ALBUM and goes to
	 * handleSelectedPicture.
	 */
	private void selectPicture() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/jpg");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	/**
	 * The camera writes into the fixed tmp_capture.jpg through EXTRA_OUTPUT, so the result intent
	 * is not needed and each capture overwrites the last one.
	 */
	private void takingPicture() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(PrivateMessageChatUI.this, "请插入sd卡", Toast.LENGTH_LONG).show();
		} else {
			imageFile = new File(getImageDir() + "tmp_capture.jpg");
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	/**
	 * Turns the picked Uri into a file path. The file scheme uses getPath, and the content scheme
	 * reads MediaStore's DATA column; loadInBackground is called directly, so that query runs on
	 * this thread. Any other scheme keeps the Uri string, which then fails the exists check.
	 */
	private void handleSelectedPicture(Intent data) {

		String path = "";
		Uri originalUri = data.getData();
		String scheme = originalUri.getScheme();
		path = String.valueOf(originalUri);

		if (scheme.equalsIgnoreCase("file")) {
			path = originalUri.getPath();
		} else if (scheme.equalsIgnoreCase("content")) {
			String[] projection = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(PrivateMessageChatUI.this,
					originalUri, projection, null, null, null);
			Cursor cursor = loader.loadInBackground();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		// A null path becomes "", which does not exist, so the "file does not exist" toast is
		// shown instead of sending.
		File file = new File(path == null ? "" : path);
		if (!file.exists()) {
			ToastFactory.showToast(getApplicationContext(), "文件不存在");
			return;
		}
		compressImageAndSend(path);
	}

	/**
	 * Looks only at the text after the last dot, ignoring case. "a/B.JPG" passes, while "photo"
	 * with no dot and "x.webp" fail. An exception, such as from a null path, leaves the result
	 * false.
	 */
	private boolean isSupportImageType(String path) {
		boolean flag = false;
		try {
			int locate = path.lastIndexOf(".");
			if (locate != -1) {
				String extension = path.substring(locate);
				if (extension.equalsIgnoreCase(".gif")
						|| extension.equalsIgnoreCase(".jpeg")
						|| extension.equalsIgnoreCase(".png")
						|| extension.equalsIgnoreCase(".jpg")) {
					flag = true;
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Names both outputs after the current milliseconds. The first zoomImgDown call writes
	 * imagePath from the source, and its bitmap's size becomes the width and height sent with the
	 * upload. The second call derives the _thumb copy from imagePath with smaller arguments. Only
	 * imagePath is uploaded. A null first bitmap stops here without any message.
	 */
	private void compressImageAndSend(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		if (!isSupportImageType(path)) {
			ToastFactory.showToast(getApplicationContext(), "不支持的文件格式");
			return;
		}

		String imageId = String.valueOf(System.currentTimeMillis());
		String imagePath = getImageDir() + imageId + ".jpg";
		String imageThumbPath = getImageDir() + imageId + "_thumb.jpg";
		// 生成预览图和缩略图
		Bitmap bitmap = ImageUtils.zoomImgDown(path, imagePath, 1024, 1024, 80);
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Bitmaps are recycled as soon as their size is read, because only the written files are
		// used after this point.
		if (bitmap != null) {
			bitmap.recycle();
		}

		bitmap = ImageUtils.zoomImgDown(imagePath, imageThumbPath, 256, 256, 100);
		if (bitmap != null) {
			bitmap.recycle();
		}
		sendMessageImage(imagePath, width, height);

	}

	/**
	 * Ignores data and works on the fixed capture file. The degree is read before the in-place
	 * rewrite, which replaces the original file. A non-zero degree means the rewritten file is
	 * decoded, rotated and saved back to the same path before the usual compress-and-send.
	 */
	private void handleTakePicture(Intent data) {
		String lastPictureName = getImageDir() + "tmp_capture.jpg";
		int degree = AsyncLoaderImage.readPictureDegree(lastPictureName);
		Bitmap bitmap = ImageUtils.zoomImgDown(lastPictureName,
				lastPictureName, 1024, 1024, 100);
		if (bitmap != null) {
			bitmap.recycle();
		}

		// 按拍照方向旋转图片
		if (degree != 0) {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			Bitmap myBitmap = BitmapFactory.decodeFile(lastPictureName, newOpts);
			myBitmap = AsyncLoaderImage.rotaingImageView(degree, myBitmap);
			ImageUtils.saveBitmapToFile(myBitmap, lastPictureName);
		}

		compressImageAndSend(lastPictureName);
	}

	@Override
	public void onPlayRecord(String filePath, ImageView play, boolean isLeft) {
		Mp3Player.getInstance(getApplicationContext()).handleRecordPlay(filePath, play, isLeft);
	}

	/**
	 * Looks up the cached row by msgId and does nothing if it is missing. For msgtype 0, 1 or 2
	 * the old bubble is removed from mData and the cached row is resent unchanged, keeping its
	 * msgid; other msgtypes are ignored. The adapter is not notified here.
	 */
	@Override
	public void onResend(MMessage message, int position) {
		List<MqttMessageRecModel> models = DataCacheManager.getInstance(getApplicationContext()).selectAllForEq(MqttMessageRecModel.class, "msgid", message.msgId);
		if(models==null||models.isEmpty()) {
			return;
		}
		switch(message.msgtype) {
		case 0:
			mData.remove(message);
			sendMqttMessage(models.get(0));
			break;
		case 1:
			mData.remove(message);
			sendMqttMessage(models.get(0));
			break;
		case 2:
			mData.remove(message);
			sendMqttMessage(models.get(0));
			break;
		}
	}
	
	/**
	 * Only closes the loading dialog for requests that this class posted.
	 */
	@Override
	public void onEventMainThread(NoNetworkEvent noNetworkEvent) {
		if(noNetworkEvent.requestParams.posterClass==getClass()) {
			closeLoadingDialog();
		}
	}

	/**
	 * The switch is on the constant 0, so type is always "PAT". The GET reply is handled by
	 * onEventMainThread(UpdateCheckResponseBean).
	 */
	public void onEventMainThread(VersionUpdateEvent event) {
		ConfigOption c = new ConfigOption();
		c.showErrorTip = false;
		String type = "";
		switch (0) {
		case 0:
			type = "PAT";
			break;

		case 1:
			type = "DOC";
			break;

		case 2:
			type = "ZJ";
			break;
		}
		mHttpExecutor.executeGetRequest(APIProtocol.UPDATE_CHECK
				+ "?mtp=1&version=" + VisitApp.mVersion + "&apptype=" + type,
				UpdateCheckResponseBean.class, this,c);
	}

	/**
	 * Appends only messages for this sid, at the end and without re-sorting. Messages of msgtype 1
	 * whose sender is not the current user get status 2 before display.
	 */
	public void onEventMainThread(MMessage message){
		if(mConversationBean!=null&&message.sid!=null&&message.sid.equals(mConversationBean.sid)) {
			if(message.msgtype==1&&!message.sender.equals(VisitApp.getUserInfo().getUid())) {
				message.status = 2;
			}
			mData.add(message);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mData.size() - 1);
		}
	}

	/**
	 * Swaps the local bubble for the event's message by msgId, so the replacement moves to the end
	 * of the list. The break right after the change is required, because the next iteration step
	 * over a changed mData would throw ConcurrentModificationException.
	 */
	public void onEventMainThread(CheckMqttMessageSendSuccessEvent event){
		for(MMessage msg:mData) {
			if(!TextUtils.isEmpty(msg.msgId)&&msg.msgId.equals(event.message.msgId)) {
				mData.remove(msg);
				mData.add(event.message);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * Only a message still at status 2 changes to 1, both in mData and in every cached row for
	 * this sid with the same msgid. The list itself is not modified, so iterating over it
	 * continues without harm.
	 */
	public void onEventMainThread(CheckMqttMessageSendFailEvent event){

		for(MMessage msg:mData) {
			if(!TextUtils.isEmpty(msg.msgId)&&msg.msgId.equals(event.message.msgId)) {
				if(msg.status==2) {
					msg.status=1;
					mAdapter.notifyDataSetChanged();
					List<MqttMessageRecModel> models = DataCacheManager.getInstance(getApplicationContext()).selectAllForEq(MqttMessageRecModel.class, "sid",mConversationBean.sid);
					if(models!=null&&!models.isEmpty()) {
						for(MqttMessageRecModel old:models) {
							if (!TextUtils.isEmpty(old.msgid)&&old.msgid.equals(event.message.msgId)){
								old.status=1;
								DataCacheManager.getInstance(getApplicationContext()).save(MqttMessageRecModel.class,old);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The first, non-repeated back press closes an open add panel. Otherwise the default handling
	 * runs, which reaches onBackPressed and finishes the activity.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if (mAddLayout.getVisibility() == View.VISIBLE) {
        		mAddLayout.setVisibility(View.GONE);
        		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClickIgnore(MMessage message,int position,View v) {

	}

	@Override
	public void onClickAgree(MMessage rp,int position,View v) {

	}
	
	
	/**
	 * Ignores replies to requests from other classes, and non-zero statuses do nothing. On success
	 * it builds a voice message (tp 2) whose content is the server's srealpath. It maps the new
	 * msgid to the local path carried in configOption.msg, stores the length as "voicetime" in oz,
	 * and sends the message.
	 */
	public void onEventMainThread(MqttMessageUploadVoiceResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status == 0) {
			MqttMessageUploadVoiceResponseBean.MqttMessageUploadVoiceInternalResponseBean body = event.data;
			if (body != null) {
				MqttMessageRecModel messageSendModel = IMService2.createNewMqttMessageWithBaseInfo(mConversationBean,2);
				messageSendModel.tp = 2;
				messageSendModel.m = event.data.srealpath;
				MqttMessageVoiceCacheModel localModel = new MqttMessageVoiceCacheModel();
				localModel.msgid = messageSendModel.msgid;
				localModel.path = (String) event.requestParams.configOption.msg;
				DataCacheManager.getInstance(mContext).save(MqttMessageVoiceCacheModel.class, localModel);

				try {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("voicetime", event.data.vlength);
					messageSendModel.oz = jsonObject;
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMqttMessage(messageSendModel);
			}
		}
		
	}

	/**
	 * Same flow as the voice reply, but with tp 1 and realpath as content. The local path is
	 * cached in MqttMessageImageCacheModel, and "w" and "h" come from the width and height sent in
	 * the original request bean.
	 */
	public void onEventMainThread(MqttMessageUploadImgResponseBean event) {
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status == 0) {
			MqttMessageUploadImgResponseBean.MqttMessageUploadImgInternalResponseBean body = event.data;
			if (body != null) {
				MqttMessageUploadImgRequestModel requestModel = (MqttMessageUploadImgRequestModel)event.requestParams.requestBean;
				MqttMessageRecModel messageSendModel = IMService2.createNewMqttMessageWithBaseInfo(mConversationBean,2);
				messageSendModel.tp = 1;
				messageSendModel.m = body.realpath;
				MqttMessageImageCacheModel localModel = new MqttMessageImageCacheModel();
				localModel.msgid = messageSendModel.msgid;
				localModel.path = (String) event.requestParams.configOption.msg;
				DataCacheManager.getInstance(mContext).save(MqttMessageImageCacheModel.class, localModel);
				try {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("w", requestModel.width);
					jsonObject.addProperty("h", requestModel.height);
					messageSendModel.oz = jsonObject;
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendMqttMessage(messageSendModel);
			}
		}

	}

	/**
	 * 交给IMService2发送消息
	 */
	private void sendMqttMessage(MqttMessageRecModel m) {
		// The model travels as an intent extra under the SEND action, and IMService2 takes it from
		// there. This putExtra call requires the model to be Serializable or Parcelable.
		Intent intent = new Intent(getApplicationContext(),IMService2.class);
		intent.putExtra("message", m);
		intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.SEND");
		startService(intent);
	}

	/**
	 * Ignores replies posted by other classes, failures and empty data. utype 1 shows a
	 * cancellable dialog whose upgrade button opens data.url. utype 2 cannot be cancelled by back,
	 * and its cancel button also finishes this screen. Other utype values show nothing.
	 */
	public void onEventMainThread(UpdateCheckResponseBean event) {
		
		if (event == null || event.requestParams.posterClass != getClass()) {
			return;
		}
		if (event.status == 0) {
			if(event.data==null) {
				return;
			}
			switch (event.data.utype) {
			case 1:
				final CustomDialog1 dialog = new CustomDialog1(this);
				dialog.setTitle("发现新版本:" + event.data.name);
				dialog.setMessage(event.data.descs);
				dialog.setNegativeButton("升级",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								PrivateMessageChatUI.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.data.url)));
							}
						});
				dialog.setPositiveButton(R.string.exit_dialog_cancel_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case 2:
				final CustomDialog1 dialog1 = new CustomDialog1(this);
				dialog1.setTitle("发现新版本:" + event.data.name);
				dialog1.setMessage(event.data.descs);
				dialog1.setCancelable(false);
				dialog1.setNegativeButton("升级",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
								PrivateMessageChatUI.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.data.url)));
							}
						});
				dialog1.setPositiveButton(R.string.exit_dialog_cancel_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						finish();
					}
				});
				dialog1.show();
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Adapter callback carrying an oid. It fetches the registration with that oid, and the reply
	 * in onEventMainThread(RegistrationGetResponseBean) opens the plan screen.
	 */
	@Override
	public void onClick(String oid) {
		
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTREGIS_GET_URL+"?oid="+oid,RegistrationGetResponseBean.class,this,null);

	}

	/**
	 * Opens PlanActivity with data.id as "mdetailid" only for a successful reply to this class's
	 * own request with non-null data.
	 */
	public void onEventMainThread(RegistrationGetResponseBean event) {
		
		if (event == null||event.requestParams.posterClass!=getClass()) {
			return;
		}
		if (event.status == 0) {
			if(event.data==null) {
				return;
			}
			Intent intent=new Intent(mContext,PlanActivity.class);
			intent.putExtra("mdetailid", event.data.id);
			mContext.startActivity(intent);
		}

	}
	
}
