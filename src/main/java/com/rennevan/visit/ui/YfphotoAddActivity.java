/*
 * Lets a user view the prescription photos stored for the mdetailid passed in the launching
 * intent. A user whose type is "doc" can also add photos and save them. On creation it sizes a
 * grid to the screen, then fetches the stored images and shows each one as a remote thumbnail
 * tagged with its server path. New photos come from the camera or the gallery through
 * onActivityResult; each is recorded in filePaths1 and shown as a local thumbnail tagged with its
 * file path. Delete events from the image viewers find a tile by its tag and drop its path from
 * the matching list, so saving uploads only the photos still listed. A successful save closes the
 * screen and posts ModifyQueBlEvent.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQueBlEvent;
import com.rennevan.visit.http.requestBean.BlPhotoSaveRequestBean;
import com.rennevan.visit.http.requestBean.SsImageSubmitBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/***
 * 药方照片添加
 */
public class YfphotoAddActivity extends BaseActivity implements View.OnClickListener {

    //处理病历详情(相机)
    public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
    public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;
    /**
     * Read from the launching intent, defaulting to 0 when absent; it is used both to fetch
     * existing images and as the id in the save request.
     */
    private int mdetailid = 0;

    /**
     * 照片编号
     */
    private int PicNum;
    //处理病历详情(病历图片)
    private GridLayout mGridLayout1;
    private LinearLayout mCardContainer1;
    ImageView imageAdd1;
    /**
     * Target file of the current camera capture; onSaveInstanceState keeps its path so
     * onActivityResult can still read it if the activity was recreated meanwhile.
     */
    File imageFile;
    String mFilePath1; //病历详情
    /**
     * Local paths of photos added on this screen and not yet uploaded; each path is also the tag
     * of its tile, which is how DeleteLocalFileEvent finds both.
     */
    private List<String> filePaths1 = new ArrayList<String>(); //病历详情
    private Button btn_next;
    private Button btn_previous;
    private static final int GRID_SPACE_DIP = 20;
    private static final int GRID_PADDING_DIP = 5;
    /**
     * Tile width in px, computed once in initViews; every tile uses it as width and width minus
     * twice padding as height.
     */
    private int width;
    private int space;
    private int padding;
    ImageView mUploadImgeView;
    private CameraDialog cameraDialog;
    /**
     * Refilled from the fetch reply and shrunk by DeletePicEvent; savePicture sends whatever is
     * left.
     */
    private List<String> existRealPaths = new ArrayList<String>();  // 已经上传的图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yf_photo_add, "药方照片");
        mdetailid = getIntent().getIntExtra("mdetailid", 0);
        // Restores the pending camera file when the system recreated the activity while the camera
        // app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            imageFile = new File(savedInstanceState.getString("imageFile"));
        }
        initViews();
        // The fetch runs after initViews because the reply handler needs width, padding and
        // mGridLayout1 to be set.
        getSsImageContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("imageFile", imageFile.getPath());
        }
    }

    public void onEventMainThread(SheImgGetListResponseBean event) {
        // Replies posted for other screens share this event type, so only those whose request came
        // from this class are handled.
        if (event == null || event.requestParams.posterClass != getClass()) return;
        if (event.status == 0) {
            // An empty list leaves the grid unchanged.
            if (!event.data.isEmpty()) {
                FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
                existRealPaths.clear();
                for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
                    // The server path becomes the tile's tag, which DeletePicEvent uses to locate
                    // the tile.
                    existRealPaths.add(item.realpath);
                    ImageView image = new ImageView(this);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setPadding(padding, 0, padding, 0);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = width;
                    params.height = width - padding * 2;
                    image.setLayoutParams(params);
                    image.setTag(item.realpath);
                    // Loads a 200 by 200 rendition, e.g. MAP_URL?id=<realpath>&s=0&w=200&h=200.
                    finalBitmap.display(image, new StringBuilder(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200).toString());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext, ImageViewGestureUI.class);
                            intent.putExtra("picUrl", item.realpath);
                            intent.putExtra("needdelete", true);
                            mContext.startActivity(intent);
                        }
                    });
                    // Appended after the tiles already in the grid, so the add tile, when present,
                    // stays first.
                    mGridLayout1.addView(image);
                }
            }
        } else {
            ToastFactory.showToast(this, event.statusText);
        }
    }

    private void getSsImageContent() {
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.TEAM_DOC_BL_YF_GET_URL).append("?mdetailid=").append(mdetailid).toString(), SheImgGetListResponseBean.class, this, null);
    }

    private void initViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mWidth = dm.widthPixels;
        mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
        mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Splits the screen width into equal columns with a gap on both outer edges and between
        // columns; e.g. 1080 px, 3 columns and space of 60 px gives (1080 - 60*4)/3 = 280 px, and
        // with padding of 15 px the height is 250 px.
        width = (mWidth - space * (mGridLayout1.getColumnCount() + 1)) / mGridLayout1.getColumnCount();
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = width - padding * 2;
        // Clears any children from the layout file so the grid holds only tiles added in code.
        mGridLayout1.removeAllViews();
        mCardContainer1.setPadding(space, space, space, space);
        mGridLayout1.setDefaultGap(space);
		/*图片容器*/
        imageAdd1 = new ImageView(this);
        imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageAdd1.setPadding(padding, 0, padding, 0);
        imageAdd1.setLayoutParams(params);
        imageAdd1.setImageResource(R.drawable.add_white);
        imageAdd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is built on the first tap and shown on later taps; its buttons report
                // to this activity's onClick.
                if (cameraDialog == null) {
                    cameraDialog = new CameraDialog(YfphotoAddActivity.this);
                    cameraDialog.setPositiveButton("", YfphotoAddActivity.this);
                } else {
                    cameraDialog.show();
                }
            }
        });
        // Only users whose type is "doc" get the add tile, the save button and the intro section;
        // other users see a read-only grid.
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            mGridLayout1.addView(imageAdd1);
        }
        btn_next = (Button) findViewById(R.id.btn_next);
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            btn_next.setText("保存");
        } else {
            btn_next.setVisibility(View.GONE);
        }
        btn_previous = (Button) findViewById(R.id.btn_previous);
        // The previous button is hidden for every user type.
        btn_previous.setVisibility(View.GONE);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.intro_ll).setVisibility("doc".equals(VisitApp.getUserInfo().getType()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Album and camera both dismiss the dialog before launching their intent.
            case R.id.tv_ablum:
                cameraDialog.dismiss();
                selectPhotoFromGallery(cameraDialog.getTag());
                break;
            case R.id.tv_camera:
                cameraDialog.dismiss();
                takingPicture(cameraDialog.getTag());
                break;
            case R.id.tv_cancel:
                cameraDialog.dismiss();
            default:
                break;
        }
    }

    private void savePicture() {
        // Refuses to save when there are neither remaining server images nor new local ones.
        if (existRealPaths.isEmpty() && filePaths1.isEmpty()) {
            ToastFactory.showToast(getApplicationContext(), "请选择照片");
        } else {
            List<File> files = new ArrayList<File>();
            if (!filePaths1.isEmpty()) {
                for (String path : filePaths1) {
                    files.add(new File(path));
                }
            }
            SsImageSubmitBean submitBean = new SsImageSubmitBean();
            // The paths of kept server images are wrapped in SsImageSubmitBean, serialized with
            // Gson and Base64-encoded; Base64.DEFAULT also inserts line breaks into long output.
            submitBean.erealpaths = existRealPaths;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(submitBean);
            BlPhotoSaveRequestBean requestBean = new BlPhotoSaveRequestBean();
            requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
            requestBean.mdetailid = mdetailid;
            // New files go as upload parts next to the encoded paths; the reply arrives as
            // NewBaseResponseBean.
            mHttpExecutor.executeUploadRequest(APIProtocol.TEAM_DOC_BL_YF_ADD_URL, requestBean, files, NewBaseResponseBean.class, this, null);
        }
    }

    /**
     * 从图库获得图片
     */
    private void selectPhotoFromGallery(String tag) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*"); // 开启Pictures画面Type设定为image
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);
        // The chosen image comes back as a content URI in the result intent.
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
    }

    private void takingPicture(String tag) {
        String sdStatus = Environment.getExternalStorageState();
        // When external storage is not mounted, nothing is launched and no message is shown.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Constants.IMAGE_PATH);
            if (!dir.exists()) {
                dir.mkdirs()/* 创建照片的存储目录 */;
            }
            // PicNum grows with each shot, so captures get distinct names such as IMAGE_NAME1 +
            // "0.jpg" and then IMAGE_NAME1 + "1.jpg"; it is not saved, so it restarts at 0 after
            // recreation.
            imageFile = new File(dir, Constants.IMAGE_NAME1 + PicNum++ + ".jpg");
            Uri u = Uri.fromFile(imageFile);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file, which is why the result handler reads
            // imageFile instead of the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1/*
             * 启动照相界面MediaStore.ACTION_IMAGE_CAPTURE是照相
			 */);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks add nothing.
        if (resultCode == RESULT_OK) {
            try {
                // Blocks the main thread for 200 ms before the result is read.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE1:
                    // mFilePath1 must be set before addUploadView1, which uses it as the new
                    // tile's tag.
                    mFilePath1 = imageFile.getPath();
                    filePaths1.add(mFilePath1);
                    Bitmap bitmap = AppUtil.handleTakePicture(imageFile.getPath());
                    addUploadView1(bitmap);
                    break;

                case REQUEST_CODE_SELECT_PICTURE1:
                    // A missing intent, a missing URI or an empty resolved path each ends this
                    // case without adding a tile.
                    if (data == null) break;
                    Bitmap bitmap1 = null;
                    Uri originalUri1 = data.getData();
                    if (originalUri1 == null) break;
                    String selectedPath1 = AppUtil.handleSelectedPictureAndGetPath(originalUri1, getApplicationContext());
                    if (!TextUtils.isEmpty(selectedPath1)) {
                        bitmap1 = AppUtil.handleTakePicture(selectedPath1);
                        mFilePath1 = selectedPath1;
                        filePaths1.add(mFilePath1);
                        addUploadView1(bitmap1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a tile from an in-memory bitmap with the same size as the server tiles and tags it
     * with the current mFilePath1.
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
        image.setTag(mFilePath1);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YfphotoAddActivity.this, ImageViewLocalGestureUI.class);
                intent.putExtra("filepath", (String) v.getTag());
                // Only doc users may delete a local photo from the viewer.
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

    public void onEventMainThread(DeleteLocalFileEvent event) {
        // An empty path ends handling; otherwise only the first tile with that tag and the first
        // matching list entry are removed.
        if (TextUtils.isEmpty(event.filePath)) return;
        //处理病历详情
        for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
            View view = mGridLayout1.getChildAt(i);
            if (event.filePath.equals(view.getTag())) {
                mGridLayout1.removeView(view);
                filePaths1.remove(event.filePath);
                break;
            }
        }
        // Puts the add tile back when it is not attached to any parent.
        if (imageAdd1.getParent() == null) {
            mGridLayout1.addView(imageAdd1);
        }
    }

    public void onEventMainThread(DeletePicEvent event) {
        // Counterpart of the local case for server images: dropping the path from existRealPaths
        // keeps it out of the next save request.
        if (TextUtils.isEmpty(event.realPath)) return;
        for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
            View view = mGridLayout1.getChildAt(i);
            if (event.realPath.equals(view.getTag())) {
                mGridLayout1.removeView(view);
                existRealPaths.remove(event.realPath);
                break;
            }
        }
    }

    /**
     * Shows a confirm dialog whose OK button dismisses it and calls savePicture; any exception
     * while building or showing it is only printed.
     */
    private void showSaveConfirmDialog() {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setMessage("确认保存？");
            dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    savePicture();
                }
            });
            dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new View.OnClickListener() {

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

    public void onEventMainThread(NewBaseResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) return;
        if (event.status == 0) {
            // Only the reply to the add request closes the screen; failures and other successful
            // replies for this class are ignored.
            if (APIProtocol.TEAM_DOC_BL_YF_ADD_URL.equals(event.requestParams.url)) {
                ToastFactory.showToast(getApplicationContext(), "添加成功");
                finish();
                // Posted after finish so that subscribers of ModifyQueBlEvent hear that the photo
                // set changed.
                EventBus.getDefault().post(new ModifyQueBlEvent());
            }
        }
    }
}
