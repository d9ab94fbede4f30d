/*
 * Runs a private chat screen for one order. It reads the counterpart's profile from the launching
 * intent, loads up to 100 past messages over HTTP, and sends typed text, album or camera images,
 * and recorded MP3 voice clips as upload or post requests. Replies arrive as EventBus events on
 * the main thread through the onEventMainThread overloads. Most of these drop events whose
 * posterClass is another class. A successful send is appended to the shared mData list behind
 * ChatMsgAdapter and relayed to IMService2; incoming MMessage events for the same oid are appended
 * directly. create() must run before any request, because toProfile supplies the oid and the
 * receiver.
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
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennevan.visit.adapters.ChatMsgAdapter;
import com.rennevan.visit.adapters.ChatMsgAdapter.OnDialogClickListener;
import com.rennevan.visit.adapters.ChatMsgAdapter.OnRecordListener;
import com.rennevan.visit.adapters.ChatMsgAdapter.OnResendListener;
import com.rennevan.visit.adapters.ChatMsgAdapter.OnTLFAListener;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.FinishEvent;
import com.rennevan.visit.eventbus.VersionUpdateEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.NoNetworkEvent;
import com.rennevan.visit.http.requestBean.ChatRatingSubmitModel;
import com.rennevan.visit.http.requestBean.TextMessageSendRequestBean;
import com.rennevan.visit.http.requestBean.VoiceSendRequestModel;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.MessageListResponseBean;
import com.rennevan.visit.http.responseBean.MessageSendSuccessResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationGetResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.UpdateCheckResponseBean;
import com.rennevan.visit.im.IMService2;
import com.rennevan.visit.im.ImageSendRequestModel;
import com.rennevan.visit.im.MMessage;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.im.TextSendRequestModel;
import com.rennevan.visit.im.VoiceSendRequestInternalModel;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AsyncLoaderImage;
import com.rennevan.visit.util.FileTools;
import com.rennevan.visit.util.ImageUtils;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.PullDownView;
import com.rennevan.visit.widget.PullDownView.OnRefreshAdapterDataListener;
import com.rennevan.visit.widget.ResizeLayout;
import com.rennevan.visit.widget.RippleProgress;
import com.uraroji.garage.android.mp3recvoice.Mp3Player;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Acts as the receiver for list, click, touch and ChatMsgAdapter callbacks, so the adapter and
 * views report straight back to this activity; some of these callbacks have empty bodies.
 */
public class NewPrivateMessageChatUI extends BaseActivity implements
        AdapterView.OnItemClickListener, OnClickListener, OnTouchListener,
        OnRecordListener, OnResendListener, OnDialogClickListener,
        OnTLFAListener {
    /**
     * Album and camera codes are the ones matched in onActivityResult to route a picked or
     * captured image into compression and upload.
     */
    public static final int REQUEST_CODE_ALBUM = 103;
    public static final int REQUEST_CODE_CAMERA = 106;
    public static final int REQUEST_CODE_CARD = 107;
    public static final int REQUEST_CODE_JOB = 108;
    private static final int POLLING_INTERVAL = 5000;
    /**
     * Used as the maximum of the ripple progress, so recorder volume values from handler message 9
     * are drawn on a scale of 0 to 25.
     */
    private static final int MAX_VOICE = 25;
    /**
     * Also serves as a Handler message code; the message's obj carries how many older rows were
     * loaded, so the list can keep its place.
     */
    private static final int LOAD_MESSAGE = 20;

    public static final int UPLOAD_TYPE_IMAGE = 1;
    public static final int UPLOAD_TYPE_AUDIO = 2;
    /**
     * Backs ChatMsgAdapter directly, so every change here must be followed by
     * notifyDataSetChanged. Rows are kept oldest first, with new ones appended at the end.
     */
    private List<MMessage> mData = Collections
            .synchronizedList(new ArrayList<MMessage>());
    /**
     * onScroll allows pull-down refresh only while this is nonzero.
     */
    private int mUnloadCount;
    private final int LOAD_COUNT = 10;
    private final int DJXM_UID = 31067392;

    private ListView mListView;
    private PullDownView mPullRefreshView;
    private ChatMsgAdapter mAdapter;
    private EditText mInput;
    private Button mSend;
    private Button mRecord;
    private ImageButton mSwithToRecord, madd;
    private RelativeLayout mVoiceLayout;
    private RippleProgress mRippleProgress;
    private TextView mRecordTimeText, tv_right;
    private TextView mTitleName, mTitleSummary;
    private TextView mRecordHint;
    private String[] mOpenersItems;
    public static final String CARD_KEY = "card_key";
    public static final String JOB_KEY = "job_key";
    /**
     * Set false when a press comes within 300 ms of the last release or external storage is
     * missing; move and release handling in record() then do nothing for that gesture.
     */
    private boolean mAllowRecord = true;
    private String mToUserId;
    /**
     * Passed to the recorder's stop() on release; it goes false when the finger slides out of the
     * accepted area and is reset to true after every release.
     */
    private boolean mInsideRecordBtn = true;
    /**
     * Becomes true on the first elapsed-time tick from the recorder, so the countdown text
     * reappears if the finger slides back inside.
     */
    private boolean isRecordCountDown;
    private ResizeLayout mChatResizeLayout;
    public boolean mIsScrollBottom = false;
    private View mAddLayout, rl_input;// 底部加号点击后出现的布局
    private GridView mAddGridView;
    private String[] mQuickReplyItems;
    private ImageView right_iv;
    /**
     * 0 shows the text row; 1 shows the hold-to-talk button. The btn_voice click flips between
     * them.
     */
    private int sendType = 0;// 文本,语音和说话的切换
    /**
     * Holds the camera output file chosen in takingPicture; handleTakePicture rebuilds the same
     * path rather than reading this field.
     */
    private File imageFile;
    /**
     * One recorder is reused for every clip; it reports volume, time and results through mHandler,
     * attached in initRecord.
     */
    private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(8000);

    private static final int MSG_ID_SHOW_DIALOG = 2004;
    private static final int MSG_ID_FIND_USER_SUCCESS = 2010;
    private static final int MSG_ID_FIND_USER_FAILED = 2011;
    private static final int MSG_ID_FRIENDS_REQUEST_RESULT = 2012;
    private static final int MSG_ID_FRIENDS_REQUEST_SUCCESS = 2013;
    private static final int MSG_ID_SHIELD_REQUEST_SUCESS = 2014;
    private static final int MSG_ID_SHIELD_REQUEST_FAILED = 2015;
    private String functionName = "";
    private boolean isInBlack = true;
    private String postScript = "";
    private List<AddInfoItem> addInfoItems = new ArrayList<AddInfoItem>();
    private String[] operateItems;
    /**
     * Comes from the "profile" extra; oid, seller, the display names and the uuids for every
     * request and relay are read from it.
     */
    private CurrentServiceListInternalResponseBean toProfile;
    /**
     * When true, create() hides the whole input footer, so nothing can be sent.
     */
    private boolean readonly;

    /**
     * One entry of the add panel grid: a drawable and a caption. Its position in addInfoItems is
     * the position the grid click handler switches on.
     */
    private class AddInfoItem {
        public int res;
        public String title;

        public AddInfoItem(int res, String title) {
            this.res = res;
            this.title = title;
        }
    }

    /**
     * Builds the voice metadata (oid, sender, receiver, length, local path), turns it into Gson
     * JSON, Base64 encodes it into t.sound, and uploads the MP3 file with it. Base64.DEFAULT
     * inserts line breaks into longer output. ConfigOption.msg carries the local path, which the
     * success handler copies into the returned message's localpath.
     */
    private void sendMessageVoice(
            SsVoiceListInternalResponseBean sound) {
        VoiceSendRequestModel t = new VoiceSendRequestModel();
        VoiceSendRequestInternalModel m = new VoiceSendRequestInternalModel();
        m.oid = toProfile.oid;
        m.sender = VisitApp.getUserInfo().getUid();
        m.receiver = toProfile.seller;
        m.vlength = sound.vlength;
        m.vrealpath = sound.localpath;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(m);
        jsonStr = android.util.Base64.encodeToString(jsonStr.getBytes(),
                android.util.Base64.DEFAULT);
        t.sound = jsonStr;

        File file = new File(sound.localpath);
        ConfigOption c = new ConfigOption();
        c.msg = sound.localpath;

        mHttpExecutor.executeUploadRequest(
                APIProtocol.ALIPAY_CHAT_SOUND_SEND_URL, t, file,
                MessageSendSuccessResponseBean.class, this, c);
    }

    /**
     * Wraps oid, sender and receiver in ImageSendRequestInternalModel, then Gson JSON, then
     * Base64, and puts the result in the chat field. The image file at path is uploaded alongside.
     * The path rides in ConfigOption.msg, so the success handler can set localimagepath on the
     * returned message.
     */
    private void sendMessageImage(String path) {

        ImageSendRequestModel t = new ImageSendRequestModel();
        ImageSendRequestModel.ImageSendRequestInternalModel m = t.new ImageSendRequestInternalModel();
        m.oid = toProfile.oid;
        m.sender = VisitApp.getUserInfo().getUid();
        m.receiver = toProfile.seller;
        t.chatdetail = m;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(t);
        jsonStr = android.util.Base64.encodeToString(jsonStr.getBytes(),
                android.util.Base64.DEFAULT);

        TextMessageSendRequestBean requestBean = new TextMessageSendRequestBean();
        requestBean.chat = jsonStr;

        ConfigOption c = new ConfigOption();
        c.msg = path;
        c.showErrorTip = false;

        mHttpExecutor.executeUploadRequest(
                APIProtocol.ALIPAY_CHAT_IMG_SEND_URL, requestBean, new File(
                        path), MessageSendSuccessResponseBean.class, this, c);
    }

    /**
     * setIntent must come first because create() reads its extras from getIntent(). An empty uid
     * shows a toast and closes the screen; another chat's history is then requested, as in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        String toUserId = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(toUserId)) {
            Toast.makeText(mContext, "对方UID异常", Toast.LENGTH_SHORT).show();
            finish();
        } else if (toUserId != mToUserId) {
            // Old rows are cleared first because requestHistory appends to mData; otherwise the
            // previous chat's messages would stay above the new history.
            mData.clear();
            mAdapter.notifyDataSetChanged();
            create();
            requestHistory();
        }

    }

    /**
     * create() runs before the history request because it loads toProfile, which supplies the oid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_private_message_chat_new);
        create();
        requestHistory();

        VisitApp visitApp = (VisitApp) getApplicationContext();
        visitApp.getIMConfig();

    }

    /** Asks for the chat's messages 0 to 99. */
    private void requestHistory() {
        ConfigOption c = new ConfigOption();
        c.showErrorTip = false;

        // The result is not returned here; it comes back as a MessageListResponseBean event
        // handled on the main thread.
        mHttpExecutor.executeGetRequest(
                APIProtocol.ALIPAY_CHAT_DETAIL
                        + "?oid=" + toProfile.oid + "&start=" + "0" + "&size="
                        + "100",MessageListResponseBean.class, this, c);
    }

    /**
     * Appends the loaded history. Events posted for another class are ignored, and only status 0
     * is used. Image rows (msgtype 1) get status 2, the same value incoming images from the other
     * side receive. The page is reversed before it is appended, so a page [m3, m2, m1] is stored
     * as m1, m2, m3, and the list then jumps to its last row.
     */
    public void onEventMainThread(MessageListResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) {
            return;
        }

        if (event.status == 0) {
            if (event.data != null && !event.data.isEmpty()) {
                for (MMessage m : event.data) {
                    if (m.msgtype == 1) {
                        m.status = 2;
                    }
                }

                if (!event.data.isEmpty()) {
                    Collections.reverse(event.data);
                    mData.addAll(event.data);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mData.size() - 1);
                }

            }
        }
    }

    /**
     * Reads the intent extras and builds the screen. Because onNewIntent calls it again, it
     * re-reads profile, readonly, tips and rating each time and rebuilds views and adapter over
     * the same mData. A non-null rating adds a right-hand text button that opens
     * ChatRatingActivity with that rating.
     */
    private void create() {
        toProfile = (CurrentServiceListInternalResponseBean) getIntent()
                .getSerializableExtra("profile");
        readonly = getIntent().getBooleanExtra("readonly", false);
        String tips = getIntent().getStringExtra("tips");
        findViewById(R.id.layout_footer).setVisibility(
                readonly ? View.GONE : View.VISIBLE);

        TextView tips_tv = (TextView) findViewById(R.id.tips_tv);
        if (TextUtils.isEmpty(tips)) {
            tips_tv.setVisibility(View.GONE);
        } else {
            tips_tv.setVisibility(View.VISIBLE);
            tips_tv.setText(tips);
        }

        // Declared final so the click listener below can capture it.
        final ChatRatingSubmitModel crs = (ChatRatingSubmitModel) getIntent()
                .getSerializableExtra("rating");
        if (crs != null) {
            tv_right = (TextView) findViewById(R.id.tv_right);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("去评价");
            tv_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(NewPrivateMessageChatUI.this,
                            ChatRatingActivity.class);
                     intent.putExtra("rating", crs);
                    startActivity(intent);
                }
            });
        }

        // create() can run more than once per activity, and greenrobot EventBus throws when a
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        findViews();
        initFooter();
        initRecord();
        // Both directories must exist before the recorder or the camera writes files into them.
        FileTools.checkAndMakeDir(getVoiceDir());
        FileTools.checkAndMakeDir(getImageDir());
    }

    /**
     * Clears the list first so a second initFooter call does not duplicate grid entries. It holds
     * one picture item, which the grid handler sees as position 0.
     */
    private void ensureAddTabInfo() {
        this.addInfoItems.clear();
        this.addInfoItems
                .add(new AddInfoItem(R.drawable.icon_photo_l_chat, "图片"));
    }

    private void initRecord() {
        mRecordHint = (TextView) findViewById(R.id.record_hint1);
        mRecMicToMp3.setHandle(mHandler);
    }


    /**
     * Runs on the main thread and receives the recorder's callbacks plus LOAD_MESSAGE, so the view
     * updates below are safe to make from here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: // recording volume
                    updateRecordVolume((Integer) msg.obj);
                    break;
                case 12: // recording time
                    updateRecordTime((Long) msg.obj);
                    break;
                case 11: // recording too short
                    handleVoiceTooShort();
                    break;
                case 10: { // recording finished, send it
                    // Closes the recording overlay before the finished clip is handed to the
                    // upload.
                    if (mVoiceLayout.getVisibility() == View.VISIBLE) {
                        mVoiceLayout.setVisibility(View.GONE);
                    }
                    SsVoiceListInternalResponseBean bean = (SsVoiceListInternalResponseBean) msg.obj;
                    sendMessageVoice(bean);
                }
                break;
                case LOAD_MESSAGE:
                    if (msg.obj != null) {
                        // Keeps the reader's place after older rows are prepended. With loadCount
                        // 10, row 10 (the former first row) is placed just below the pull-down
                        // header height; with 0 the list stays at row 0.
                        int loadCount = (Integer) msg.obj;
                        if (loadCount > 0) {
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelectionFromTop(loadCount, mPullRefreshView.getTopViewHeight());
                        } else {
                            mListView.setSelectionFromTop(0, mPullRefreshView.getTopViewHeight());
                        }
                    }
                    break;
            }
        }
    };

    private void handleVoiceTooShort() {
        mVoiceLayout.setVisibility(View.GONE);
        Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires the title, back button, keyboard resize reaction, pull-down list, scroll tracking and
     * adapter. The title shows the buyer name for a "doc" user and the seller name for a "pat"
     * user; any other type leaves it unchanged.
     */
    private void findViews() {

        mTitleName = (TextView) findViewById(R.id.title_textView);

        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            mTitleName.setText(toProfile.buyername);
        } else if (("pat".equals(VisitApp.getUserInfo().getType()))) {
            mTitleName.setText(toProfile.sellername);
        }

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mChatResizeLayout = (ResizeLayout) findViewById(R.id.layout_chat_root);
        mChatResizeLayout.setResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A shrinking height means the keyboard or a panel took space. The 100 ms delay
                // lets the list lay out at its new size before it scrolls to the last row.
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
        // 下拉刷新
        mPullRefreshView = (PullDownView) findViewById(R.id.chat_pull_down_view);
        mListView = (ListView) findViewById(R.id.chat_list);
        mListView.setDividerHeight(0);
        mPullRefreshView.setTopViewInitialize(true);
        mPullRefreshView.setOnRefreshAdapterDataListener(new OnRefreshAdapterDataListener() {

            @Override
            public void refreshData() {

            }
        });

        mListView.setOnTouchListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops with the first shown row flush at the top, or with
                    // nothing in the list, the pull-down view starts its top scroll, unless a load
                    // is already running.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        View topItem = mListView.getChildAt(mListView
                                .getFirstVisiblePosition());
                        if ((topItem != null && topItem.getTop() == 0)
                                || (mData.isEmpty() && topItem == null)) {
                            if (!mPullRefreshView.isLoadingData()) {
                                mPullRefreshView.startTopScroll();
                            }
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Bottom means the last row is visible; for example, first 5 plus 5 visible equals
                // a total of 10.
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
        // The adapter reads mData itself and routes record, resend, dialog and TLFA callbacks back
        // to this activity.
        mAdapter = new ChatMsgAdapter(this, mData);
        mAdapter.setOnRecordListener(this);
        mAdapter.setOnResendListener(this);
        mAdapter.setOnDialogClickListener(this);
        mAdapter.setOnTLFAListener(this);
        mListView.setAdapter(mAdapter);
        if (!mData.isEmpty()) {
            mListView.setSelection(mData.size() - 1);
        }
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideInputMethod();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the check in create(), so no events reach a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops any recording in progress, passing false, and releases the shared MP3 player.
        mRecMicToMp3.stop(false);
        Mp3Player.getInstance(getApplicationContext()).destory();
        super.onDestroy();
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Finds the footer views, sets the ripple's maximum, attaches listeners and fills the add
     * panel grid. The speak button gets both touch and click listeners, but onTouch consumes its
     * events.
     */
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
        mInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field closes the add panel so it and the keyboard are not
                // shown together.
                if (hasFocus) {
                    mAddLayout.setVisibility(View.GONE);
                }
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Whitespace counts as empty: "  " shows the add button, while "a" shows the send
                // button and hides add.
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning false keeps the editor's default handling.
        mInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME send action sends; other editor actions fall through untouched.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextMessage();
                }
                return false;
            }
        });

        // The map keys must match the from-array given to SimpleAdapter, which binds ItemImage and
        // ItemText to the grid cell views.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        ensureAddTabInfo();
        for (AddInfoItem a : addInfoItems) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", a.res);
            map.put("ItemText", a.title);
            lstImageItem.add(map);
        }

        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.add_griditem, new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        mAddGridView.setAdapter(saImageItems);
        mAddGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                switch (arg2) {
                    // Position 0 is the picture entry; the panel is closed once the chooser dialog
                    // is shown.
                    case 0:// 发送照片
                        showListDialog();
                        mAddLayout.setVisibility(View.GONE);
                        break;
                    default:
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
            // Toggles the add panel: showLayout(0) closes it and brings up the keyboard, and the
            // panel id opens it and hides the keyboard.
            case R.id.btn_add: // 点击按钮，弹出或者收回添加layout
                if (mAddLayout.getVisibility() == View.VISIBLE) {
                    showLayout(0);
                } else {
                    showLayout(R.id.ll_addchoose);
                }
                break;
            case R.id.btn_voice:
                // In text mode, this switches to the hold-to-talk button, hides the input row and
                // keyboard, and swaps the icon. In voice mode, it restores the text row, shows
                // send or add depending on whether the field has text, and forces the keyboard.
                if (sendType == 0) {
                    sendType = 1;
                    mRecord.setVisibility(View.VISIBLE);
                    rl_input.setVisibility(View.GONE);
                    mSend.setVisibility(View.GONE);
                    madd.setVisibility(View.VISIBLE);
                    mSwithToRecord
                            .setBackgroundResource(R.drawable.keyboard_chat_selector);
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
                    mSwithToRecord
                            .setBackgroundResource(R.drawable.voice_chat_selector);
                }
                break;
            case R.id.et_sendmessage:
                showLayout(0);
                break;
            case R.id.right_iv:
                break;
        }
    }

    /**
     * Sends the trimmed text; a blank field only shows a toast. The text goes into
     * TextSendRequestModel with oid, sender and receiver, then Gson JSON, then Base64 into the
     * chat field, and is posted. The field is not cleared here; the success event clears it.
     */
    private void sendTextMessage() {
        String content = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastFactory
                    .showToast(getApplicationContext(), "发送内容不能为空");
        } else {
            TextSendRequestModel t = new TextSendRequestModel();
            TextSendRequestModel.TextSendRequestInternalModel m = t.new TextSendRequestInternalModel();
            m.content = mInput.getText().toString().trim();
            m.oid = toProfile.oid;
            m.sender = VisitApp.getUserInfo().getUid();
            m.receiver = toProfile.seller;
            t.chatdetail = m;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(t);
            jsonStr = android.util.Base64.encodeToString(jsonStr.getBytes(),
                    android.util.Base64.DEFAULT);

            ConfigOption c = new ConfigOption();
            c.showErrorTip = false;

            TextMessageSendRequestBean requestBean = new TextMessageSendRequestBean();
            requestBean.chat = jsonStr;
            mHttpExecutor.executePostRequest(
                    APIProtocol.ALIPAY_CHAT_TEXT_SEND_URL, requestBean,
                    MessageSendSuccessResponseBean.class, this, c);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Touching the list hides the keyboard and add panel but returns false, so the list still
        // scrolls. The speak button's events are consumed (true), so its click listener does not
        // fire during recording.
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
        }

        return false;
    }

    /**
     * Time of the last release on the speak button. For example, a release at 10000 ms and a press
     * at 10200 ms gives 200 < 300, so that press does not record.
     */
    private long lastUpTime = 0;

    /**
     * Press starts recording into a new file and shows the overlay. Move tracks whether the finger
     * is still in the accepted area. Release hides the overlay and stops the recorder, passing
     * whether the finger ended inside, which decides what the recorder does with the clip.
     */
    private void record(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 如果手指按在录音按钮上
                Mp3Player.getInstance(getApplicationContext()).stopRecord();
                if (lastUpTime > 0
                        && (System.currentTimeMillis() - lastUpTime) < 300) {
                    mAllowRecord = false;
                } else {
                    if (FileTools.isExternalStorage()) {
                        isRecordCountDown = false;
                        mRecordTimeText.setVisibility(View.GONE);

                        mRippleProgress.setTouchDown(true, isRecordCountDown);
                        mRecord.setText("松开结束");
                        mRecord.setBackgroundResource(R.drawable.chat_voice_down_btn);
                        mRecordHint.setText("手指上滑,取消发送");
                        mVoiceLayout.setVisibility(View.VISIBLE);
                        mAllowRecord = true;
                        // Each clip's name is the current millisecond time plus ".mp3" inside the
                        // user's voice directory.
                        mRecMicToMp3.start(getVoiceDir() + System.currentTimeMillis()
                                + ".mp3");

                    } else {
                        Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
                        mAllowRecord = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:// 松开手指，结束录音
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
            case MotionEvent.ACTION_MOVE:// 如果手指在录音按钮上移动
                if (mAllowRecord) {
                    checkRecordTouchArea(event);
                }
                break;
        }
    }

    /**
     * The accepted area spans the button's width, and vertically runs from 50 px above its top to
     * 1000 px below its bottom. For example, with the button top at 1800, a finger at raw y 1740
     * is below 1750 and counts as outside, so the cancel hint shows.
     */
    public void checkRecordTouchArea(MotionEvent event) {
        int[] location = new int[2];
        mRecord.getLocationOnScreen(location);
        int width = mRecord.getWidth();
        int height = mRecord.getHeight();

        float touchX = event.getRawX();
        float touchY = event.getRawY();

        if ((touchX > location[0] && touchX < (location[0] + width))
                && (touchY > (location[1] - 50) && touchY < (location[1]
                + height + 1000))) {
            mRippleProgress.setTouchDown(true, isRecordCountDown);
            mRecordHint.setText("手指上滑,取消发送");
            mInsideRecordBtn = true;
            if (isRecordCountDown) {
                mRecordTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            mRecordTimeText.setVisibility(View.GONE);
            mRippleProgress.setTouchDown(false, isRecordCountDown);
            mRecordHint.setText("松开手指,取消发送");
            mInsideRecordBtn = false;
        }
    }

    /**
     * 获取音频文件的目录
     */
    public static String getVoiceDir() {
        // The path is per user and ends with a slash, so callers append file names directly.
        return Environment.getExternalStorageDirectory().getPath() + "/visit/"
                + VisitApp.getUserInfo().getUid() + "/voice/";
    }

    /**
     * Per-user image directory; the camera capture, previews and thumbnails are all written here.
     */
    public static String getImageDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/visit/"
                + VisitApp.getUserInfo().getUid() + "/image/";
    }

    private void updateRecordVolume(int volume) {
        mRippleProgress.setProgress(volume);
    }

    /**
     * Id 0 closes the add panel and forces the keyboard. Id 1 closes the panel and hides the
     * keyboard. R.id.ll_addchoose opens the panel, hides the keyboard, and after 100 ms scrolls to
     * the last row. Any other id does nothing.
     */
    private void showLayout(int id) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (id == 0) {
            mAddLayout.setVisibility(View.GONE);
            imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);// 强制显示软键盘
        } else if (id == 1) {
            mAddLayout.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0); // 强制隐藏软键盘
        } else if (id == R.id.ll_addchoose) {
            mAddLayout.setVisibility(View.VISIBLE);
            mAddLayout.requestFocus();
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);// 强制隐藏软键盘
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

    /**
     * Shows seconds left out of 60. For example, 45300 ms gives sec 45 and shows 15; at 60000 ms
     * or more it shows "!". The first tick also sets isRecordCountDown and switches the ripple's
     * inner image.
     */
    private void updateRecordTime(long duration) {
        isRecordCountDown = true;
        if (mRecordTimeText.getVisibility() == View.GONE) {
            mRecordTimeText.setVisibility(View.VISIBLE);
            mRippleProgress.setInnerImage(R.drawable.icon_talk_white);
        }
        int sec = (int) (duration / 1000);
        int timeDown = (60 - sec);
        if (timeDown <= 0) {
            mRecordTimeText.setText("!");
        } else {
            mRecordTimeText.setText(timeDown + "");
        }
    }

    /**
     * Offers two choices: camera capture or picking from the album. Both results come back through
     * onActivityResult.
     */
    private void showListDialog() {

        try {
            CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(
                    mContext);

            String[] items = new String[]{"拍照", "从手机相册选择"};
            dialog.setItems(items, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) { // 拍照
                        takingPicture();
                    } else if (which == 1) {// 从手机相册选择
                        selectPicture();
                    } else if (which == 2) {// 取消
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
     * The picked image returns under REQUEST_CODE_ALBUM and is resolved to a file path in
     * handleSelectedPicture.
     */
    private void selectPicture() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/jpg"); // 图片格式
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * Without mounted external storage, only a toast is shown. Otherwise the camera writes to the
     * fixed tmp_capture.jpg, which each capture overwrites.
     */
    private void takingPicture() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断sd卡
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
        } else {
            imageFile = new File(getImageDir() + "tmp_capture.jpg");
            Uri imageUri = Uri.fromFile(imageFile);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pair 1000/1000 is passed straight to super; for everything else, only RESULT_OK
        // results for the album or camera codes are handled.
        if (!(requestCode == 1000 && resultCode == 1000)) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_ALBUM:
                        handleSelectedPicture(data);
                        break;

                    case REQUEST_CODE_CAMERA:
                        handleTakePicture(data);
                        break;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the returned Uri into a file path. A file scheme uses the path itself; a content
     * scheme reads the MediaStore DATA column, with loadInBackground called directly so the query
     * runs on this thread; any other scheme keeps the Uri string. A null path becomes "", which
     * fails the exists check and shows a toast.
     */
    private void handleSelectedPicture(Intent data) {
        Uri originalUri = data.getData();
        String scheme = originalUri.getScheme();
        String imagePath = String.valueOf(originalUri);
        if (scheme.equalsIgnoreCase("file")) {
            imagePath = originalUri.getPath();
        } else if (scheme.equalsIgnoreCase("content")) {
            String[] projection = new String[]{Media.DATA};
            CursorLoader loader = new CursorLoader(this, originalUri,
                    projection, null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(column_index);
            cursor.close();
        }

        File file = new File(imagePath == null ? "" : imagePath);
        if (!file.exists()) {
            ToastFactory.showToast(
                    getApplicationContext(), "文件不存在");
        } else {
            compressImageAndSend(imagePath);
        }
    }

    /**
     * Takes the suffix from the last dot and compares it ignoring case; "a.PNG" passes, while
     * "photo" (no dot) returns false.
     */
    private boolean isSupportImageType(String imagePath) {
        boolean rlt = false;

        int index = imagePath.lastIndexOf(".");
        if (index != -1) {
            try {
                String s = imagePath.substring(index);
                if (s != null && (s.equalsIgnoreCase(".gif")) || s.equalsIgnoreCase(".jpeg") || s.equalsIgnoreCase(".png") || s.equalsIgnoreCase(".jpg")) {
                    rlt = true;
                }
            } catch (Exception e) {

            }

        }

        return rlt;
    }

    /**
     * Derives both output names from one timestamp id, e.g. "<id>.jpg" and "<id>_thumb.jpg". The
     * preview is made from the source, then the thumbnail from the preview, so the second call
     * depends on the first having written previewPath. Only the preview file is uploaded; the
     * returned bitmaps are recycled because only the files are needed.
     */
    private void compressImageAndSend(final String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {// 图片不为空
            if (!isSupportImageType(imagePath)) {
                ToastFactory.showToast(
                        getApplicationContext(), "不支持的文件格式");
            } else {
                String imageId = String.valueOf(System.currentTimeMillis());
                final String previewPath = getImageDir() + imageId + ".jpg";
                final String thumbnailPath = getImageDir() + imageId
                        + "_thumb.jpg";

                Bitmap b1 = ImageUtils.zoomImgDown(imagePath, previewPath,
                        1024, 1024, 80);
                if (b1 != null) {
                    b1.recycle();
                }
                Bitmap b2 = ImageUtils.zoomImgDown(previewPath, thumbnailPath,
                        256, 256, 100);
                if (b2 != null) {
                    b2.recycle();
                }
                sendMessageImage(previewPath);
            }

        }
    }


    /**
     * Ignores data and reads the fixed capture file. The rotation degree is read before the file
     * is rewritten in place; a nonzero degree makes it decode, rotate and save the image back
     * before the usual compress and send.
     */
    private void handleTakePicture(Intent data) {
        String imagePath = getImageDir() + "tmp_capture.jpg";
        final int degree = AsyncLoaderImage.readPictureDegree(imagePath);

        Bitmap b = ImageUtils.zoomImgDown(imagePath, imagePath, 1024, 1024, 100);
        if (b != null) {
            b.recycle();
        }

        if (degree != 0) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            b = AsyncLoaderImage.rotaingImageView(degree, BitmapFactory
                    .decodeFile(imagePath, newOpts));
            ImageUtils.saveBitmapToFile(b, imagePath);
        }

        compressImageAndSend(imagePath);
    }

    @Override
    public void onPlayRecord(String filePath, ImageView play, boolean isLeft) {

        // Playback is delegated to the shared player, which receives the play icon view and the
        // side of the row.
        Mp3Player.getInstance(getApplicationContext()).handleRecordPlay(filePath, play, isLeft);
    }

    @Override
    public void onResend(MMessage message, int position) {
        // The row at position is removed and the list refreshed.
        this.mData.remove(position);
        mAdapter.notifyDataSetChanged();
        switch (message.msgtype) {
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(NoNetworkEvent event) {
        // Only this activity's own requests close its loading dialog.
        if (event.requestParams.posterClass == getClass()) {
            closeLoadingDialog();
        }
    }

    /**
     * Starts an update check; the reply is handled in onEventMainThread(UpdateCheckResponseBean).
     * The switch is on the constant 0, so apptype is sent as PAT.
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
                        + "?mtp=1&version=" + VisitApp.mVersion + "&apptype="
                        + type, UpdateCheckResponseBean.class, this,
                c);
    }

    /**
     * Appends a live message from the IM channel, but only for the open order's oid; a missing
     * profile or oid is ignored. Images from the other side get status 2, matching history.
     */
    public void onEventMainThread(MMessage message) {
        if (toProfile == null || message.oid == null
                || !message.oid.equals(toProfile.oid)) {
            return;
        }

        if (message.msgtype == 1 && !message.sender.equals(VisitApp.getUserInfo().getUid())) {
            message.status = 2;
        }
        this.mData.add(message);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mData.size() - 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // Back with the add panel open only closes the panel; repeatCount 0 means a held key does
        // not close and then exit in one press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && mAddLayout.getVisibility() == View.VISIBLE) {
            mAddLayout.setVisibility(View.GONE);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onClickIgnore(MMessage message, int position, View view) {

    }

    @Override
    public void onClickAgree(MMessage message, int position, View view) {
    }

    /**
     * Handles a successful upload or post. It attaches the local file path kept in
     * ConfigOption.msg (image to localimagepath, voice to localpath), builds a relay message,
     * hands it to IMService2, and appends the message to the list.
     */
    public void onEventMainThread(MessageSendSuccessResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()
                || event.status != 0) {
            return;
        }


        MMessage m = event.data;

        if (m != null) {
            // Only an accepted text clears the input, and only while it still shows what was
            // sent; text typed since stays. The MQTT body (case 0 below) is the accepted text.
            String inputContent = mInput.getText().toString().trim();

            if (m.msgtype == 0 && inputContent.equals(m.content)) {
                mInput.setText("");
            }

            if (m.msgtype == 1) {
                ConfigOption c = event.requestParams.configOption;
                if (c != null) {
                    m.localimagepath = (String) c.msg;
                }
            }

            if (m.msgtype == 2) {
                ConfigOption c = event.requestParams.configOption;
                if (c != null) {
                    m.localpath = (String) c.msg;
                }
            }

            //send mqtt

            MqttMessageRecModel messageModel = new MqttMessageRecModel();
            // From-fields describe the current user; sid ties the relay to this order as "o-" plus
            // the oid.
            messageModel.fr = VisitApp.mUserInfo.getUid();
            messageModel.fn = VisitApp.mUserInfo.getName();
            messageModel.fruuid = VisitApp.mUserInfo.getUuid();
            messageModel.sid = "o-" + toProfile.oid;
            String str = VisitApp.mUserInfo.getUid() + System.currentTimeMillis();
            // The id is the hex MD5 of uid followed by the current millis, e.g. uid 42 at 5000
            // hashes "425000", giving a 32-character string.
            messageModel.msgid = new String(Hex.encodeHex(DigestUtils.md5(str)));

            // A doctor's message goes to the buyer's uuid and a patient's to the seller's; any
            // other type leaves touuid unset.
            if ("doc".equals(VisitApp.getUserInfo().getType())) {
                messageModel.touuid = toProfile.buseruuid;
            } else if (("pat".equals(VisitApp.getUserInfo().getType()))) {
                messageModel.touuid = toProfile.suseruuid;
            }

            try {
                JsonObject jsonObject = new JsonObject();
                // The body is the content for every type; images add w and h and voice adds
                // voicetime, both in the oz JSON object.
                switch (m.msgtype) {
                    case 0:
                        messageModel.m = m.content;
                        messageModel.tp = 0;
                        break;
                    case 1:
                        messageModel.tp = 1;
                        messageModel.m = event.data.content;

                        jsonObject.addProperty("w", event.data.w);
                        jsonObject.addProperty("h", event.data.h);

                        messageModel.oz = jsonObject;
                        break;
                    case 2:
                        messageModel.tp = 2;
                        messageModel.m = event.data.content;

                        jsonObject.addProperty("voicetime", event.data.vlength);

                        messageModel.oz = jsonObject;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The action string is how IMService2 is told to send the attached message.
            Intent intent = new Intent(getApplicationContext(), IMService2.class);
            intent.putExtra("message", messageModel);
            intent.setAction("COM.PHOTO_ME.MOBILE.ANDROID.IM.SEND");
            startService(intent);

            // The row is added only after the server accepts the message, so failed sends never
            // appear here.
            mData.add(m);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mData.size() - 1);

        }

    }

    public void onEventMainThread(FinishEvent event) {
        // Lets other screens close this chat by posting a FinishEvent.
        finish();
    }

    /**
     * utype 1 shows an optional update dialog; utype 2 shows one that cannot be dismissed by back,
     * and its cancel button also finishes this activity. Other values show nothing. The upgrade
     * button opens event.data.url with ACTION_VIEW.
     */
    public void onEventMainThread(final UpdateCheckResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()
                || event.status != 0) {
            return;
        }

        if (event.data != null) {
            switch (event.data.utype) {
                case 1:
                    final CustomDialog1 dialog = new CustomDialog1(this);
                    dialog.setTitle("发现新版本:" + event.data.name);
                    dialog.setMessage(event.data.descs);
                    dialog.setNegativeButton("升级", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(event.data.url)));
                        }
                    });
                    dialog.setPositiveButton(R.string.exit_dialog_cancel_btn,
                            new OnClickListener() {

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
                    dialog1.setNegativeButton("升级", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(event.data.url)));
                        }
                    });
                    dialog1.setPositiveButton(R.string.exit_dialog_cancel_btn,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                    finish();
                                }
                            });
                    dialog1.show();
                    break;
            }
        }
    }

    @Override
    public void onClick(String oid) {
        // Adapter callback carrying an oid: requests registration details, and the reply is
        // handled by the RegistrationGetResponseBean handler below.
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTREGIS_GET_URL
                + "?oid=" + oid, RegistrationGetResponseBean.class, this, null);
    }

    /**
     * On success with data, this opens PlanActivity with the returned id as "mdetailid".
     */
    public void onEventMainThread(RegistrationGetResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()
                || event.status != 0) {
            return;
        }

        if (event.data != null) {
            Intent intent = new Intent(mContext, PlanActivity.class);
            intent.putExtra("mdetailid", event.data.id);
            mContext.startActivity(intent);
        }
    }

}
