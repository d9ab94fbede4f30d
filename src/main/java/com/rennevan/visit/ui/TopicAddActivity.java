/*
 * Builds a topic from typed text plus any number of images, picked from the gallery or taken with
 * the camera, and uploads them together in one request. Each image path goes into filePaths and is
 * shown as a grid thumbnail tagged with that path. The tag lets a DeleteLocalFileEvent remove both
 * the view and the path. The camera target file is kept in the saved instance state, so the
 * capture result can still be handled if the activity is recreated while the camera runs. Upload
 * results come back on the EventBus and are filtered by poster class and URL.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddTopicEvent;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.http.requestBean.TopicAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布话题页
 *
 */
public class TopicAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * where the image path comes from.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 101;
    public static final int REQUEST_CODE_TAKE_PICTURE = 102;
    /**
     * Grid gap and thumbnail padding in dip; onCreate converts them to pixels in space and
     * padding.
     */
    private static final int GRID_SPACE_DIP = 20;
    private static final int GRID_PADDING_DIP = 5;
    EditText mInputeEditText;
    ImageView mUploadImgeView;
    /**
     * Path of the most recently added image; addUploadView reads it as the new thumbnail's tag, so
     * it must be set before that call.
     */
    String mFilePath;
    private CameraDialog cameraDialog;
    /**
     * File the camera writes into, chosen in takingPicture and read in onActivityResult; saved
     * under "imageFile" in the instance state.
     */
    File imageFile;
    private GridLayout mGridLayout;
    private LinearLayout mCardContainer;
    /**
     * Paths sent on publish, kept in step with the grid: added in onActivityResult, removed by the
     * DeleteLocalFileEvent handler.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Suffix for camera file names; post-incremented, so the first capture ends in "0.jpg". It
     * starts at 0 for each new activity instance.
     */
    private int PicNum = 0;

    private int space;

    private int padding;

    /**
     * Pixel width of one thumbnail cell, computed once in onCreate and used by addUploadView.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file first, so a capture result delivered after recreation
        // can still find imageFile.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        setContentView(R.layout.layout_topic_add, "发布话题");
        mInputeEditText = (EditText) findViewById(R.id.topic_add_et);
        mUploadImgeView = (ImageView) findViewById(R.id.topic_add_upload_iv);
        mUploadImgeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself when the first tap creates it and routes its buttons to
                // this activity's onClick; later taps show it again.
                if (cameraDialog == null) {
                    cameraDialog = new CameraDialog(TopicAddActivity.this);
                    cameraDialog.setPositiveButton("", TopicAddActivity.this);
                } else {
                    cameraDialog.show();
                }
            }
        });
        title_right_tv.setText("发布");
        title_right_tv.setOnClickListener(this);

        mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
        mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
        int mWidth = getResources().getDisplayMetrics().widthPixels;

        mGridLayout.removeAllViews();
        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        mCardContainer.setPadding(space, space, space, space);
        mGridLayout.setDefaultGap(space);

        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Screen width minus one gap per column plus the outer gap, split evenly. Example: 1080 px
        // wide, space 60 px, 3 columns gives (1080 - 240) / 3 = 280 px.
        width = (mWidth - (space * (mGridLayout.getColumnCount() + 1)))
                / mGridLayout.getColumnCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ablum:

                cameraDialog.dismiss();
                this.selectPhotoFromGallery();
                break;
            case R.id.tv_camera:

                cameraDialog.dismiss();
                takingPicture();
                break;
            case R.id.tv_cancel:
                cameraDialog.dismiss();
                break;
            case R.id.title_right_tv:
                // Trimmed, so text of only spaces counts as empty and blocks the upload.
                String content = mInputeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastFactory.showToast(this, "内容不能为空");
                } else {
                    TopicAddRequestBean topicAddRequest = new TopicAddRequestBean();
                    topicAddRequest.tdescs = content;
                    List<File> mFiles = new ArrayList<File>();
                    // Each stored path becomes a File in list order; with no images an empty list
                    // is sent along with the text.
                    if (!filePaths.isEmpty()){
                        for (String filePath : filePaths){
                            mFiles.add(new File(filePath));
                        }
                    }
                    // Passes this activity as poster; the reply arrives as a NewBaseResponseBean
                    // in onEventMainThread, which checks posterClass and URL.
                    mHttpExecutor.executeUploadRequest(APIProtocol.TOPIC_ADD, topicAddRequest, mFiles, NewBaseResponseBean.class, this, null);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 从相册中选照片
     */
    private void selectPhotoFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // These extras only ask the picker for a small inline result; onActivityResult ignores
        // inline data and resolves the full image from data.getData().
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 拍照
     */
    private void takingPicture() {
        // The camera is launched only when external storage is mounted; otherwise the tap does
        // nothing.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File root = new File(Constants.IMAGE_PATH);
            if (!root.exists())
                root.mkdirs();

            String picName = Constants.IMAGE_NAME1 + PicNum++ + ".jpg";
            imageFile = new File(root, picName);
            // EXTRA_OUTPUT makes the camera write the full image to imageFile, so the result
            // intent's data is not read.
            Uri imageUri = Uri.fromFile(imageFile);

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving filePaths and the grid unchanged.
        if (resultCode == RESULT_OK) {
            try {
                // Blocks the main thread for 200 ms before the image file is read.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Bitmap mBitmap = null;
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The URI is turned into a file path; an empty result adds nothing.
                            String path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
                            if (!TextUtils.isEmpty(path)) {
                                mFilePath = path;
                                filePaths.add(mFilePath);
                                mBitmap = AppUtil.handleTakePicture(path);
                                addUploadView(mBitmap);
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    // imageFile was set by takingPicture just before the camera was launched, or
                    // restored from the saved instance state.
                    mFilePath = imageFile.getPath();
                    filePaths.add(mFilePath);
                    mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
                    addUploadView(mBitmap);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates one grid cell. Example: width 280 and padding 15 give a 280 x 250 view with 15 px
     * side padding, a square 250 x 250 content area.
     */
    private void addUploadView(Bitmap bitmap) {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(padding, 0, padding, 0);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = width - padding * 2;
        image.setLayoutParams(params);
        image.setImageBitmap(bitmap);
        image.setTag(mFilePath);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The viewer is opened with the path stored in the view's tag and "needdelete" set
                // to true.
                Intent intent = new Intent(TopicAddActivity.this, ImageViewLocalGestureUI.class);
                intent.putExtra("filepath", (String) v.getTag());
                intent.putExtra("needdelete", true);
                startActivity(intent);
            }
        });
        mGridLayout.addView(image);
    }

    /**
     * Every NewBaseResponseBean on the bus reaches every subscriber, so only replies this class
     * posted for TOPIC_ADD are handled. A non-zero status shows the server text; zero posts
     * AddTopicEvent and closes the page.
     */
    public void onEventMainThread(NewBaseResponseBean baseResponse) {
        if (baseResponse != null
                && baseResponse.requestParams.posterClass == getClass()) {
            if (baseResponse.requestParams.url
                    .equals(APIProtocol.TOPIC_ADD)) {
                if (baseResponse.status != 0) {
                    ToastFactory.showToast(this,
                            baseResponse.statusText);
                } else {
                    EventBus.getDefault().post(new AddTopicEvent());
                    finish();
                }
            }
        }
    }

    /**
     * Removes the first thumbnail tagged with this path and the first equal entry in filePaths. If
     * the same image was added twice, each event removes one copy. An unknown path changes
     * nothing.
     */
    public void onEventMainThread(DeleteLocalFileEvent event) {
        if (!TextUtils.isEmpty(event.filePath)) {
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                View v = mGridLayout.getChildAt(i);
                if (event.filePath.equals(v.getTag())) {
                    mGridLayout.removeView(v);
                    filePaths.remove(event.filePath);
                    break;
                }
            }
        }
    }
}
