package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQue6Event;
import com.rennevan.visit.http.requestBean.Ques5SaveRequestBean;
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

/**
 * 面照
 */
public class Ques6PreviewActivity extends BaseActivity implements OnClickListener {
	// 拍照回调
	public static final int REQUEST_CODE_SELECT_PICTURE1 = 103;
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 104;

	private Button btn_previous, btn_next;
	private String oid, docuid;
	ImageView imageAdd1;
	private LinearLayout mCardContainer1, mCardContainer2;
	private GridLayout mGridLayout1, mGridLayout2;

	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;

	private int space;
	private int padding;
	private int width;

	// 照片
	private int PicNum;
	File imageFile;
	private CameraDialog cameraDialog;
	ImageView mUploadImgeView;// 照片上传
	private List<String> filePaths1 = new ArrayList<String>();
	private List<String> existRealPaths = new ArrayList<String>();
	private List<String> existRealPaths1 = new ArrayList<String>();
	String mFilePath1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		// Loads layout_ques6 with its title. The intent extras must be read and the fixed id list
		// filled before initViews, because initViews builds the second grid from existRealPaths1.
		// initViews must also run before the request, because the response handler sizes tiles
		// with width and padding and adds them to mGridLayout1.
		setContentView(R.layout.layout_ques6, "面照");
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");
		// Four fixed realpath ids; initViews shows each as a 150x150 server thumbnail in the
		// second grid.
		existRealPaths1.add("d5cbb401173609ed3460ef6f798eb286");
		existRealPaths1.add("6f370e650e0fc69b0921a7aff5e8d29d");
		existRealPaths1.add("24e5428b415eafc7ba7db1f9e2ebc587");
		existRealPaths1.add("b887462d04077a08c6e9e838b55dd97d");
		initViews();
		getSsImageContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the pending camera file path is kept across recreation, so the TAKE_PICTURE result
		// can still find the file the camera wrote.
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	/**
	 * 获取面照结果
	 * 
	 * @param event
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		// Responses are shared through the event bus, so any response posted for another screen's
		// request is ignored.
		if (event == null || event.requestParams.posterClass != this.getClass())
			return;

		if (event.status != 0) {
			ToastFactory.showToast(Ques6PreviewActivity.this, event.statusText);
		} else {
			// Each returned item becomes a server thumbnail tile in the first grid, placed after
			// the add button. Its realpath is recorded in existRealPaths, which savePicture sends
			// back as the photos to keep.
			if (!event.data.isEmpty()) {
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
				existRealPaths.clear();
				for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
					existRealPaths.add(item.realpath);

					ImageView image = new ImageView(Ques6PreviewActivity.this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Tiles are slightly shorter than wide: the height drops both horizontal
					// paddings, e.g. width 280 and padding 15 give 280x250.
					params.height = width - padding * 2;
					image.setLayoutParams(params);

					// The realpath tag is how the DeletePicEvent handler later finds this tile.
					image.setTag(item.realpath); // 文件名
					int w = 200;
					int h = 200;
					int scale = 0;

					StringBuilder sb = new StringBuilder();
					// Builds a thumbnail URL such as MAP_URL?id=<realpath>&s=0&w=200&h=200, which
					// FinalBitmap loads into the view.
					sb.append(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=")
							.append(scale).append("&w=").append(w).append("&h=").append(h);
					finalBitmap.display(image, sb.toString());
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, ImageViewGestureUI.class);
							intent.putExtra("picUrl", item.realpath);
							// Server photos in this grid always open with deletion allowed,
							// whatever the user type.
							intent.putExtra("needdelete", true);
							mContext.startActivity(intent);
						}
					});
					mGridLayout1.addView(image);
				}
			}
		}
	}

	/**
	 * 获取面照
	 * 
	 */
	private void getSsImageContent() {
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTMIAN_GET_URL + "?oid=" + oid,
				SheImgGetListResponseBean.class, this, null);

	}

	private void initViews() {
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
		this.space = DensityUtil.dip2px(this, GRID_SPACE_DIP);

		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Splits the screen width among the columns after leaving one gap per column plus one.
		// With space 60 px, 3 columns and a 1080 px screen: (1080 - 60*4)/3 = 280 px per tile.
		width = (mWidth - space * (mGridLayout1.getColumnCount() + 1))
				/ mGridLayout1.getColumnCount();
		GridLayout.LayoutParams addParams = new GridLayout.LayoutParams();
		addParams.width = width;
		addParams.height = width - padding * 2;
		// Clears the grid so the add button becomes its first child; every later tile is appended
		// after it.
		mGridLayout1.removeAllViews();
		mCardContainer1.setPadding(space, space, space, space);
		mGridLayout1.setDefaultGap(space);

		// 上传按钮
		imageAdd1 = new ImageView(Ques6PreviewActivity.this);
		imageAdd1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageAdd1.setPadding(padding, 0, padding, 0);
		imageAdd1.setLayoutParams(addParams);
		imageAdd1.setImageResource(R.drawable.add_white);
		imageAdd1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cameraDialog == null) {
					cameraDialog = new CameraDialog(Ques6PreviewActivity.this);
					// The activity itself is the dialog's click listener, so the dialog's album,
					// camera and cancel views are handled in onClick(View) below.
					cameraDialog.setPositiveButton("", Ques6PreviewActivity.this);
				} else
					cameraDialog.show();
			}
		});
		mGridLayout1.addView(imageAdd1);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setText("保存");
		btn_previous = (Button) findViewById(R.id.btn_previous);
		// Only the save action is offered; the previous button is hidden.
		btn_previous.setVisibility(View.GONE);

		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePicture();
			}
		});
		btn_previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("6/7");


		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
		// These locals shadow the space and width fields. The second grid gets 1 px gaps, while
		// the fields keep the first grid's values for later tiles.
		int space = DensityUtil.dip2px(this, 1);
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);
		int width = (mWidth - (mGridLayout2.getColumnCount() + 1) * space)
				/ mGridLayout2.getColumnCount();
		FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
		int w = 150;
		int h = 150;
		int scale = 0;
		for (final String realPath : existRealPaths1) {
			ImageView image = new ImageView(Ques6PreviewActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = width;
			params.height = width - padding * 2;
			image.setLayoutParams(params);

			image.setTag(realPath); // 文件名
			StringBuilder sb = new StringBuilder();
			sb.append(APIProtocol.MAP_URL).append("?id=")
					.append(realPath).append("&s=").append(scale)
					.append("&w=").append(w).append("&h=").append(h);
			finalBitmap.display(image, sb.toString());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ImageViewGestureUI.class);
					intent.putExtra("picUrl", realPath);
					// Deletion is offered only when the logged-in user type is "doc".
					if ("doc".equals(VisitApp.getUserInfo().getType())) {
						intent.putExtra("needdelete", true);
					} else {
						intent.putExtra("needdelete", false);
					}
					mContext.startActivity(intent);
				}
			});
			mGridLayout2.addView(image);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the dialog view ids. Each choice dismisses the dialog before starting the
		// picker or the camera.
		int id = arg0.getId();
		if (id == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery(cameraDialog.getTag());
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture(cameraDialog.getTag());
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss();
		}
	}

	/**
	 * 保存面照
	 */
	private void savePicture() {
		// Saving needs at least one photo, either a kept server photo or a new local file.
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
			// The kept server ids are sent as JSON inside a Base64 string. Base64.DEFAULT wraps
			// long output with line breaks. The local files travel as the multipart upload body.
			submitBean.erealpaths = existRealPaths;
			Gson gson = new Gson();
			String jsonStr = gson.toJson(submitBean);
			Ques5SaveRequestBean requestBean = new Ques5SaveRequestBean();
			requestBean.erealpaths = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.oid = oid;
			mHttpExecutor.executeUploadRequest(APIProtocol.PT_PATIENT_PTMIAN_SAVE_URL, requestBean,
					files, NewBaseResponseBean.class, this, null);
		}
	}

	private void selectPhotoFromGallery(String type) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// 如果限制上传到服务器的图片类型时可以直接写如:image/jpeg 、 image/png等的类型
		intent.setType("image/*");
		// noFaceDetection不是开源Android系统规定的字段，请忽略
		intent.putExtra("noFaceDetection", true);
		// 设置为true直接返回bitmap,设置为false返回uri
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);// 输出图片大小
		intent.putExtra("outputY", 64);
		// The result returns to onActivityResult with this request code, where only the returned
		// Uri is used.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE1);
	}

	private void takingPicture(String type) {
		// 激活系统自带的照相机，进行拍照并保存图片。
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 保存图片。
			File imagePath = new File(Constants.IMAGE_PATH);
			if (!imagePath.exists()) {
				imagePath.mkdirs();
			}

			// Each capture gets a new name from the counter, e.g. IMAGE_NAME1 + "0.jpg" and then
			// IMAGE_NAME1 + "1.jpg".
			String fileName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
			imageFile = new File(imagePath, fileName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to imageFile. The result
			// therefore reads the file, not the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 阻塞200毫秒，保证后台已经完成对照片的操作
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE1:
				// 选择图片返回
				if (null != data) {
					Uri uri = data.getData();
					if (null != uri) {
						Bitmap mBitmap = null;
						String path = "";
						// The gallery Uri is turned into a file path. If the path is empty,
						// nothing is added.
						path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							mBitmap = AppUtil.handleTakePicture(path);
							// mFilePath1 must be set before addUploadView1, which uses it as the
							// new tile's tag.
							mFilePath1 = path;
							filePaths1.add(mFilePath1);
							addUploadView1(mBitmap);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE1:
				// Relies on imageFile from takingPicture, or from the saved state after
				// recreation.
				mFilePath1 = imageFile.getPath();
				filePaths1.add(mFilePath1);
				String path = imageFile.getPath();
				Bitmap bitmap = AppUtil.handleTakePicture(path);
				addUploadView1(bitmap);
				break;
			}
		}
	}

	private void addUploadView1(Bitmap bitmap) {
		ImageView image = new ImageView(Ques6PreviewActivity.this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);

		image.setImageBitmap(bitmap);
		// The local file path tag is what the DeleteLocalFileEvent handler matches, and what the
		// tile's own click sends as "filepath".
		image.setTag(mFilePath1);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ques6PreviewActivity.this, ImageViewLocalGestureUI.class);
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
	 * 删除本地存储的图片
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			// Removes only the first tile whose tag equals the path, and drops that path from the
			// pending uploads so savePicture no longer sends it.
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					filePaths1.remove(event.filePath);
					break;
				}
			}
			// 上传按钮仍在网格中时不能重复添加
			if (imageAdd1.getParent() == null) {
				mGridLayout1.addView(imageAdd1);
			}
		}
	}

	/**
	 * 移除图片
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			// Matches server tiles by realpath. Removing the id from existRealPaths means the next
			// save leaves that photo out. Only the first grid is searched.
			for (int i = 0; i < mGridLayout1.getChildCount(); i++) {
				View view = mGridLayout1.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout1.removeView(view);
					existRealPaths.remove(event.realPath);
					break;
				}
			}
		}
	}

	/**
	 * 显示保存对话框
	 */
	private void showSaveConfirmDialog() {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setMessage("确认保存？");
			// Confirming runs the same savePicture path as the save button.
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					savePicture();
				}
			});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {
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
	 * 保存面照成功
	 * 
	 * @param event
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null || event.requestParams.posterClass != this.getClass())
			return;
		// Only a successful reply to the save URL closes the screen. Other NewBaseResponseBean
		// replies for this class are ignored.
		if (event.status == 0
				&& APIProtocol.PT_PATIENT_PTMIAN_SAVE_URL.equals(event.requestParams.url)) {
			finish();
			// ModifyQue6Event is posted after finish so other subscribers learn the photos
			// changed.
			EventBus.getDefault().post(new ModifyQue6Event());
		}
	}

}
