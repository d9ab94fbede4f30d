/*
 * Lets a user view, add and remove the images and recorded voice clips attached to one record,
 * identified by the "mdetailid" intent extra. On start it requests the image and voice lists, and
 * the event-bus responses fill the image grid and the voice list. Only users whose type is "doc"
 * see the add tile, the save button and the recording footer. Save uploads the new image files
 * together with the kept server paths; when that succeeds, any unsent local voice clips are
 * uploaded, and the screen closes after the last successful upload. Recording is driven by touches
 * on the speak button, and progress arrives as Handler messages from the recorder.
 */
package com.rennevan.visit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.SsVoiceAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.requestBean.SsImageSubmitRequestBean;
import com.rennevan.visit.http.requestBean.VoiceDataUploadBean;
import com.rennevan.visit.http.requestBean.VoiceDeleteRequestBean;
import com.rennevan.visit.http.requestBean.VoiceUploadRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SsImageListResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.FileTools;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.RippleProgress;
import com.rennevan.visit.widget.gridlayout.GridLayout;
import com.uraroji.garage.android.mp3recvoice.Mp3Player;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SsActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,  SsVoiceAdapter.OnRecordListener, SsVoiceAdapter.OnVoiceDeleteListener{

    /**
     * Not read anywhere in this class.
     */
    ImageView mUploadImgeView;

    private LinearLayout mCardContainer1;
    /**
     * Pixel width of one grid tile, computed once in initViews from the screen width. Every tile,
     * server or local, uses it, and it also sets the tile height (width minus twice the padding).
     */
    private int width;
    private int space;
    private int padding;
    private static final int GRID_SPACE_DIP = 20;
    private static final int GRID_PADDING_DIP = 5;
    public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
    public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
    private GridLayout mGridLayout1;
    ImageView imageAdd1;
    private CameraDialog cameraDialog;
    private static final String TAG_IMG_FIRST = "img_first";//"图片"标签
    String mFilePath1;
    File imageFile;
    /**
     * Local paths of newly picked or captured images waiting to be uploaded. Entries are added in
     * onActivityResult and removed by DeleteLocalFileEvent.
     */
    private List<String> filePaths1 = new ArrayList<String>();
    /**
     * Server paths of images that are already stored and should be kept. The image-list response
     * refills it, DeletePicEvent removes entries, and savePicture submits whatever is left.
     */
    private List<String> existRealPaths = new ArrayList<String>();
    /**
     * Counter used to name camera output files; it starts at 0 for each instance and is bumped
     * once per capture.
     */
    private int PicNum;
    private int mdetailid;

    /**
     * Whether the current press is a real recording. ACTION_DOWN sets it false for a press within
     * 300 ms of the last release or when there is no external storage, so the matching MOVE and UP
     * events then skip stopping the recorder and tracking the finger.
     */
    private boolean mAllowRecord = true;
    /**
     * Whether the finger was last inside the accepted area around the speak button. It is passed
     * to the recorder's stop call and reset to true after each stop.
     */
    private boolean mInsideRecordBtn = true;
    /**
     * Upper bound of the ripple progress, against which the volume values from message 9 are
     * drawn.
     */
    private static final int MAX_VOICE = 25;
    /**
     * Becomes true once the recorder reports elapsed time (message 12) and is reset on each new
     * press; it decides whether the countdown text is shown again when the finger moves back
     * inside.
     */
    private boolean isRecordCountDown;

    private Button mRecord;
    private TextView mRecordTimeText;
    private TextView mRecordHint;
    private ListView voice_listview;
    private RelativeLayout mVoiceLayout;
    private RecMicToMp3 mRecMicToMp3;
    private RippleProgress mRippleProgress;
    private SsVoiceAdapter mAdapter;
    private List<SsVoiceListInternalResponseBean> mData = new ArrayList<SsVoiceListInternalResponseBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ss, "师说");
        mdetailid = getIntent().getIntExtra("mdetailid", 0);
        // Restores the pending camera output file, so a capture result can still be found if the
        // activity was recreated while the camera app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        // The voice directory must exist before RecMicToMp3 writes files named by timestamp into
        // it.
        FileTools.checkAndMakeDir(getVoiceDir());
        initViews();
        // Both lists are requested in parallel; their responses come back through the matching
        // onEventMainThread overloads.
        getSsImageContent();
        getSsVoiceContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved, because File is not put into the Bundle; onCreate rebuilds the
        // File from it.
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getPath());
        }
    }

    /**
     * Builds the per-user voice folder: the external storage root, then "/visit/", the current
     * user's uid, and "/voice/". It is static, but it still reads the logged-in user from
     * VisitApp, so a user must be set before it is called.
     */
    public static String getVoiceDir(){
        StringBuilder dir = new StringBuilder();
        dir.append(Environment.getExternalStorageDirectory().getPath()).append("/visit/").append(VisitApp.getUserInfo().getUid()).append("/voice/");
        return dir.toString();
    }

    public void onEventMainThread(SsImageListResponseBean event) {
        // Responses are shared on the event bus, so any list posted for another class is ignored
        // here.
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status != 0) {
                ToastFactory.showToast(this, event.statusText);
            } else {
                // A successful but empty list leaves the grid and existRealPaths unchanged.
                if (!event.data.isEmpty()) {
                    FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
                    // existRealPaths is rebuilt from this response, so only paths the server
                    // currently returns are resubmitted on save.
                    existRealPaths.clear();
                    for(final SsImageListResponseBean.SsImageListInternalResponseBean item : event.data){
                        existRealPaths.add(item.realpath);
                        ImageView image = new ImageView(this);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setPadding(padding, 0, padding, 0);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.width = width;
                        params.height = width - padding * 2;
                        image.setLayoutParams(params);
                        // The server path is the tile's tag; DeletePicEvent finds the tile to
                        // remove by matching this tag.
                        image.setTag(item.realpath);
                        StringBuilder sb = new StringBuilder();
                        // The thumbnail URL asks the map endpoint for id=realpath with s=0, w=200
                        // and h=200; FinalBitmap loads it into the view asynchronously.
                        sb.append(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
                        finalBitmap.display(image, sb.toString());
                        image.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(mContext, ImageViewGestureUI.class);
                                intent.putExtra("picUrl", item.realpath);
                                // Only "doc" users get a delete option in the full-screen viewer;
                                // deletions there come back as DeletePicEvent.
                                if ("doc".equals(VisitApp.getUserInfo().getType())) {
                                    intent.putExtra("needdelete", true);
                                } else {
                                    intent.putExtra("needdelete", false);
                                }
                                mContext.startActivity(intent);
                            }
                        });
                        // Tiles are appended after whatever the grid already holds, so for "doc"
                        // users the add tile stays first.
                        mGridLayout1.addView(image);
                    }

                }
            }
        }
    }

    /**
     * Fire-and-forget GET; the result is delivered as SsImageListResponseBean to the first
     * onEventMainThread overload.
     */
    private void getSsImageContent() {
        StringBuilder sb = new StringBuilder();
        sb.append(APIProtocol.DOC_GET_SS_IMGS_URL).append("?mdetailid=").append(mdetailid);
        mHttpExecutor.executeGetRequest(sb.toString(), SsImageListResponseBean.class, this, null);
    }

    private void getSsVoiceContent() {
        StringBuilder sb = new StringBuilder();
        sb.append(APIProtocol.DOC_GET_SS_VOICE_URL).append("?mdetailid=").append(mdetailid);
        mHttpExecutor.executeGetRequest(sb.toString(), SsVoiceListResponseBean.class, this, null);
    }

    private void initViews() {
        // Non-"doc" users get a read-only screen: no save button and no recording footer.
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            title_right_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
        } else {
            title_right_tv.setVisibility(View.GONE);
            findViewById(R.id.layout_footer).setVisibility(View.GONE);
        }
        title_right_tv.setText("保存");
        title_right_tv.setOnClickListener(this);
        int mWidth = getResources().getDisplayMetrics().widthPixels;
        mCardContainer1 = (LinearLayout)findViewById(R.id.cardContainer1);
        mGridLayout1 = (GridLayout)findViewById(R.id.grid_layout1);
        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Splits the screen width into equal columns with a gap on both outer edges and between
        // columns. For example, with a 1080 px screen, 3 columns and a space of 60 px, the width
        // is (1080 - 60 * 4) / 3 = 280, and with 15 px padding the tile height is 250.
        width = (mWidth - (space * (mGridLayout1.getColumnCount() + 1))) / mGridLayout1.getColumnCount();
        GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
        params1.width = width;
        params1.height = width - padding * 2;
        // Clears the grid so it holds only what this method and the responses add.
        mGridLayout1.removeAllViews();

        mCardContainer1.setPadding(space, space, space, space);
        mGridLayout1.setDefaultGap(space);

        imageAdd1 = new ImageView(this);
        imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageAdd1.setPadding(padding, 0, padding, 0);
        imageAdd1.setLayoutParams(params1);
        imageAdd1.setImageResource(R.drawable.add_white);
        imageAdd1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first tap only builds the dialog and gives it this activity as click
                // handler; later taps re-tag it and show it. Its album, camera and cancel buttons
                // come back through onClick.
                if (cameraDialog == null) {
                    cameraDialog = new CameraDialog(SsActivity.this);
                    cameraDialog.setTag(TAG_IMG_FIRST);
                    cameraDialog.setPositiveButton("", SsActivity.this);
                } else {
                    cameraDialog.setTag(TAG_IMG_FIRST);
                    cameraDialog.show();
                }
            }
        });

        // The add tile joins the grid only for "doc" users, so the "Add" entry point exists only
        // for them.
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            mGridLayout1.addView(imageAdd1);
        }

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.voice_listview);
        // Only pull-down is enabled, and it reloads the voice list through MyOnRefreshListener.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        voice_listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView
                .setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new SsVoiceAdapter(this,mData);
        voice_listview.setAdapter(mAdapter);
        voice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mRecord = (Button) findViewById(R.id.btn_speek);
        mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        mRippleProgress = (RippleProgress) findViewById(R.id.rippleProgress);
        // The ripple is scaled so that a volume value of MAX_VOICE fills it.
        mRippleProgress.setMax(MAX_VOICE);
        mRecordTimeText = (TextView)findViewById(R.id.record_time);
        mRecordHint = (TextView)findViewById(R.id.record_hint1);
        // The touch listener drives recording; because onTouch returns true for this button, its
        // click listener does not fire from touches.
        mRecord.setOnTouchListener(this);
        mRecord.setOnClickListener(this);
        mAdapter.setOnRecordListener(this);
        mAdapter.setOnVoiceDeleteListener(this);
        // If the recorder fails to build, it stays null; the touch code checks for null, so
        // presses then only change the UI.
        if (mRecMicToMp3 == null) {
            try {
                mRecMicToMp3 = new RecMicToMp3(8000);
                // The recorder reports volume, elapsed time, too-short clips and finished clips to
                // mHandler.
                mRecMicToMp3.setHandle(mHandler);
            } catch (Exception e) {
                ToastFactory.showToast(getApplicationContext(), "录音初始化错误");
            }
        }
    }

    /**
     * One handler for the camera dialog buttons and the title save button; the dialog buttons read
     * the tag set when the dialog was shown to pick the request type.
     */
    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.tv_ablum) {
            cameraDialog.dismiss();
            selectPhotoFromGallery(cameraDialog.getTag());

        } else if (id == R.id.tv_camera) {
            cameraDialog.dismiss();
            takingPicture(cameraDialog.getTag());

        } else if (id == R.id.tv_cancel) {
            cameraDialog.dismiss();

        } else if(id == R.id.title_right_tv){
            showSaveConfirmDialog();
        }
    }

    /**
     * First step of saving. It sends every pending local image as a multipart file and, Base64
     * encoded inside the request, the JSON list of server paths to keep. When this succeeds, the
     * NewBaseResponseBean handler goes on to saveVoice.
     */
    private void savePicture(){
        List<File> files = new ArrayList<File>();
        if(!filePaths1.isEmpty()){
            for(String path : filePaths1){
                files.add(new File(path));
            }
        }
        SsImageSubmitBean imageBean = new SsImageSubmitBean();
        imageBean.erealpaths = existRealPaths;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(imageBean);

        SsImageSubmitRequestBean requestBean = new SsImageSubmitRequestBean();
        // With Base64.DEFAULT the encoded text is wrapped with line breaks; the server receives
        // the string exactly as encoded.
        requestBean.ssidetail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
        requestBean.mdetailid = mdetailid;
        mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ADD_SS_IMGS_URL, requestBean, files, NewBaseResponseBean.class, this, null);

    }

    /**
     * Uploads only clips that were recorded here and never sent, meaning a local path but no
     * server path. File names and lengths go into two parallel lists in the same order as the
     * files. It returns true only when an upload was started, so the caller knows whether to
     * finish now or wait for the voice response.
     */
    private boolean saveVoice(){
        boolean flag = false;
        if(mData ==null || mData.isEmpty()){
            return flag;
        }
        Gson gson = new Gson();
        List<String> vList = new ArrayList<String>();
        List<Integer> vLength = new ArrayList<Integer>();
        List<File> localUploadPaths = new ArrayList<File>();
        for(SsVoiceListInternalResponseBean voiceBean : mData){
            if(TextUtils.isEmpty(voiceBean.vrealpath) && !TextUtils.isEmpty(voiceBean.localpath)){
                File file = new File(voiceBean.localpath);
                vList.add(file.getName());
                vLength.add(voiceBean.vlength);
                localUploadPaths.add(file);
            }
        }
        if(!localUploadPaths.isEmpty()){
            VoiceDataUploadBean bean = new VoiceDataUploadBean();
            bean.vlengths = vLength;
            bean.vrealpaths = vList;
            String voiceDataUpload = Base64.encodeToString(gson.toJson(bean).getBytes(), Base64.DEFAULT);
            VoiceUploadRequestBean voiceRequest = new VoiceUploadRequestBean();
            // filetype 1 and the encoded vdetails travel with the clip files in a single multipart
            // request.
            voiceRequest.filetype = 1;
            voiceRequest.mdetailid = mdetailid;
            voiceRequest.vdetails = voiceDataUpload;
            mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ADD_SS_VOICE_URL, voiceRequest, localUploadPaths, NewBaseResponseBean.class, this, null);
            flag = true;
        }

        return flag;
    }

    private void selectPhotoFromGallery(String tag) {
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        // 取得相片后返回本画面
        intent.setType("image/*");
        // These crop and size extras are only hints to the picker app; the result is read from the
        // returned Uri.
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);

        if (tag.equals(TAG_IMG_FIRST)) {
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);

        }
    }

    /**
     * 拍照
     */
    private void takingPicture(String tag) {
        // Without mounted external storage nothing happens, and no feedback is given.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(Constants.IMAGE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 图片的名称
            String imageName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
            imageFile = new File(dir, imageName);
            Uri imageUri = Uri.fromFile(imageFile);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to imageFile, so the result Intent carries no data
            // and onActivityResult reads imageFile instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            if (tag.equals(TAG_IMG_FIRST)) {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so nothing is added to filePaths1.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Holds the UI thread for 200 ms before reading the result.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Bitmap mBitmap = null;
                            // The Uri is turned into a file path; when that fails, the pick is
                            // dropped silently.
                            String path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
                            if(!TextUtils.isEmpty(path)){
                                mBitmap = AppUtil.handleTakePicture(path);
                                mFilePath1 = path;
                                filePaths1.add(mFilePath1);
                                addUploadView1(mBitmap);
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE1:
                    // Relies on imageFile set by takingPicture or restored in onCreate.
                    mFilePath1 = imageFile.getPath();//存入的照片路径，点击图片控件时会用到
                    filePaths1.add(mFilePath1);
                    Bitmap mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
                    addUploadView1(mBitmap);
                    break;
            }

        }
    }

    /**
     * Adds a tile for a newly picked image. Its tag is the current mFilePath1, which
     * DeleteLocalFileEvent later matches; a tap opens the local viewer with that path.
     */
    private void addUploadView1(Bitmap bitmap) {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(padding, 0, padding, 0);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = width - padding * 2;
        image.setLayoutParams(params);
        image.setImageBitmap(bitmap);
        // The click handler reads the tag from the clicked view, not mFilePath1, because
        // mFilePath1 changes with every later pick.
        image.setTag(mFilePath1);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SsActivity.this, ImageViewLocalGestureUI.class);
                intent.putExtra("filepath", (String) v.getTag());
                if ("doc".equals(VisitApp.getUserInfo().getType())) {
                    intent.putExtra("needdelete", true);
                } else {
                    intent.putExtra("needdelete", false);
                }
                startActivity(intent);
            }
        });
        mGridLayout1.addView(image);
    }

    /**
     * Sent when a local image is deleted in the viewer. It removes the first tile tagged with that
     * path and the first matching entry in filePaths1, so the file is not uploaded.
     */
    public void onEventMainThread(DeleteLocalFileEvent event) {
        if (TextUtils.isEmpty(event.filePath)) {
            return;
        }
        for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
            View view = mGridLayout1.getChildAt(i);
            if (event.filePath.equals(view.getTag())) {
                mGridLayout1.removeView(view);
                filePaths1.remove(event.filePath);
                break;
            }
        }
        // Appends the add tile at the end of the grid if it is not currently attached.
        if (imageAdd1.getParent() == null) {
            mGridLayout1.addView(imageAdd1);
        }
    }

    /**
     * Sent when a server image is deleted in the viewer. The tile goes away and the path leaves
     * existRealPaths, so the next save stops keeping that image; nothing is sent until save.
     */
    public void onEventMainThread(DeletePicEvent event) {
        if (TextUtils.isEmpty(event.realPath)) {
            return;
        }
        for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
            View view = mGridLayout1.getChildAt(i);
            if (event.realPath.equals(view.getTag())) {
                mGridLayout1.removeView(view);
                existRealPaths.remove(event.realPath);
                break;
            }
        }
    }

    public void onEventMainThread(SsVoiceListResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            // Replaces the whole list only on a non-empty success, so an empty reply keeps unsaved
            // local clips on screen.
            if (event.status == 0 && event.data != null && !event.data.isEmpty()) {
                mData.clear();
                mData.addAll(event.data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean returnVal = false;
        if (view.getId() == R.id.btn_speek) {
            record(view, motionEvent);
            returnVal = true;
        }
        return returnVal;
    }

    private long lastUpTime = 0L;

    /**
     * Press starts recording to a new timestamped mp3 in the voice folder, move tracks whether the
     * finger is inside the accepted area, and release stops recording, passing that inside flag.
     */
    private void record(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Any clip playing through Mp3Player is stopped before a new recording begins.
                Mp3Player.getInstance(getApplicationContext()).stopRecord();
                // A press within 300 ms of the previous release is rejected. For example, with
                // lastUpTime at 10,000 ms and a press at 10,250 ms, the 250 ms gap marks the press
                // as not allowed.
                if(lastUpTime > 0 && System.currentTimeMillis() - lastUpTime < 300){
                    mAllowRecord  = false;
                    break;
                }
                if (!FileTools.isExternalStorage()) {
                    Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
                    mAllowRecord  = false;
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
                    mRecMicToMp3.start(getVoiceDir() + System.currentTimeMillis() + ".mp3");
                }
                break;
            case MotionEvent.ACTION_UP:
                mRecord.setText("按住说话");
                mRecord.setBackgroundResource(R.drawable.bottombar_voice_btn);
                // The UI is reset on every release, but the recorder is stopped only if this press
                // actually started it.
                if (mAllowRecord) {
                    mVoiceLayout.setVisibility(View.GONE);
                    if (mRecMicToMp3 != null) {
                        mRecMicToMp3.stop(mInsideRecordBtn);
                    }
                    mInsideRecordBtn = true;
                }
                mRecordTimeText.setVisibility(View.GONE);
                // Recorded on every release, including rejected ones, so rapid repeated taps keep
                // being refused.
                lastUpTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                if (!mAllowRecord) {
                    break;
                }
                checkRecordTouchArea(motionEvent);
                break;
        }

    }

    /**
     * The accepted area is the button's horizontal span, open at both edges, and vertically from
     * 50 px above its top to 1000 px below its bottom. Outside it the hint changes to the
     * release-to-cancel text and mInsideRecordBtn goes false.
     */
    public void checkRecordTouchArea(MotionEvent motionEvent) {
        int[] location = new int[2];
        mRecord.getLocationOnScreen(location);
        // This local width shadows the grid tile field of the same name.
        int width = mRecord.getWidth();
        int height = mRecord.getHeight();

        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();
        if (x > location[0] && x < location[0] + width && y > location[1] - 50 && y < location[1] + height + 1000) {
            mRippleProgress.setTouchDown(true, isRecordCountDown);
            mRecordHint.setText("手指上滑,取消发送");
            mInsideRecordBtn = true;
            if(isRecordCountDown) {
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

        @Override
        public void handleMessage(Message msg) {

            // Message 9 carries an Integer volume, 11 has no payload, 12 carries a Long elapsed
            // time in ms, and 10 carries a finished clip item.
            switch (msg.what) {
                case 9:
                    updateRecordVolume((Integer) msg.obj);
                    break;
                case 11:
                    handleVoiceTooShort();
                    break;
                case 12:
                    updateRecordTime((Long) msg.obj);
                    break;
                case 10:
                    if(mVoiceLayout.getVisibility() == View.VISIBLE){
                        mVoiceLayout.setVisibility(View.GONE);
                    }
                    SsVoiceListInternalResponseBean item = (SsVoiceListInternalResponseBean) msg.obj;
                    // The new clip is added with the data the recorder supplies; saveVoice later
                    // uploads it if it has a local path and no server path.
                    mData.add(item);
                    mAdapter.notifyDataSetChanged();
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

    /**
     * Shows a 60-second countdown. For example, stime 45,000 ms gives second 45 and displays 15;
     * at 60,000 ms or more the text becomes "!".
     */
    private void updateRecordTime(long stime) {
        isRecordCountDown = true;
        // The inner icon is swapped only the first time the countdown appears, while the text is
        // still hidden.
        if(mRecordTimeText.getVisibility() == View.GONE){
            mRecordTimeText.setVisibility(View.VISIBLE);
            mRippleProgress.setInnerImage(R.drawable.icon_talk_white);
        }
        int second = (int) (stime / 1000);
        int countDown = 60 - second;
        if(countDown <= 0){
            mRecordTimeText.setText("!");
        }else {
            mRecordTimeText.setText(countDown + "");
        }
    }

    @Override
    public void onPlayRecord(String path,ImageView animationView) {
        Mp3Player.getInstance(getApplicationContext()).handleRecordPlay(path,animationView, true);
    }

    /**
     * Handles all three write calls, told apart by request URL. The image save chains to the voice
     * save, either save can finish the screen, and a delete removes the item held in the request's
     * ConfigOption.
     */
    public void onEventMainThread(NewBaseResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                if (event.requestParams.url.equals(APIProtocol.DOC_ADD_SS_IMGS_URL)) {
                    boolean hasVoice = saveVoice();
                    // When there are no unsent clips, the image save is the last step, so the
                    // screen closes here.
                    if (!hasVoice) {
                        ToastFactory.showToast(getApplicationContext(), "保存成功");
                        finish();
                    }
                }

                if (event.requestParams.url.equals(APIProtocol.DOC_ADD_SS_VOICE_URL)) {
                    ToastFactory.showToast(getApplicationContext(), "保存成功");
                    finish();
                }

                if(event.requestParams.url.equals(APIProtocol.SS_VOICE_DELETE_URL)){
                    ConfigOption configOption = event.requestParams.configOption;
                    if(configOption.msg != null){
                        // The bean stored as configOption.msg in showDeleteVoiceConfirmDialog is
                        // the same object held in mData, so remove finds it.
                        mData.remove(configOption.msg);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onVoiceDelete(final SsVoiceListInternalResponseBean bean) {
        showDeleteVoiceConfirmDialog(bean);
    }

    /**
     * Pull-down reloads the voice list from the server; pull-up is not enabled, so its callback
     * stays empty.
     */
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase refreshView) {
            getSsVoiceContent();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase refreshView) {
        }

    }

    /**
     * Saving starts only after confirmation; savePicture runs even when nothing has changed.
     */
    private void showSaveConfirmDialog() {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage("确认保存？");
            dialog.setPositiveButton(
                    R.string.exit_dialog_ok_btn,
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            savePicture();
                        }
                    });
            dialog.setNegativeButton(
                    R.string.exit_dialog_cancel_btn,
                    new android.view.View.OnClickListener() {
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
     * Shown from onBackPressed when unsent clips exist; confirming leaves, and those clips are not
     * uploaded.
     */
    private void showCancelConfirmDialog() {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage("你有尚未上传的语音，是否确定要离开此页面");
            dialog.setPositiveButton(
                    R.string.exit_dialog_ok_btn,
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            dialog.setNegativeButton(
                    R.string.exit_dialog_cancel_btn,
                    new android.view.View.OnClickListener() {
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

    private void showDeleteVoiceConfirmDialog(final SsVoiceListInternalResponseBean bean) {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage("确认删除此条语音？");
            dialog.setPositiveButton(
                    R.string.exit_dialog_ok_btn,
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clips with a server path are deleted on the server first and removed
                            // from the list only when the response arrives. Local-only clips are
                            // removed from the list right away, and their files stay on disk.
                            if(!TextUtils.isEmpty(bean.srealpath)){
                                ConfigOption configOption = new ConfigOption();
                                configOption.msg = bean;
                                VoiceDeleteRequestBean deleteRequest = new VoiceDeleteRequestBean();
                                deleteRequest.mdetailid = bean.mdetailid;
                                deleteRequest.srealpath = bean.srealpath;
                                VisitApp.getInstance().httpExecutor.executePostRequest(APIProtocol.SS_VOICE_DELETE_URL,  deleteRequest, NewBaseResponseBean.class, SsActivity.this, configOption);
                            }else {
                                mData.remove(bean);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            dialog.setNegativeButton(
                    R.string.exit_dialog_cancel_btn,
                    new android.view.View.OnClickListener() {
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

    @Override
    public void onBackPressed()
    {

        // Any clip with a local path but no server path counts as unsent and blocks the default
        // back action until the user confirms.
        for(SsVoiceListInternalResponseBean s : mData){
            if(!TextUtils.isEmpty(s.localpath) && TextUtils.isEmpty(s.vrealpath)){
                showCancelConfirmDialog();
                return;
            }
        }
        super.onBackPressed();
    }

}
