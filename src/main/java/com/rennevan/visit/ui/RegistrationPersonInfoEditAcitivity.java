/*
 * Collects a user's registration details (name, registration number, ID type, ID number and one ID
 * photo) and uploads them together with the photo file. Each text field is edited in a separate
 * activity that reports back through event-bus callbacks, matched by the title string it was
 * opened with; the ID type comes back the same way from a selection list. The photo comes from the
 * gallery or the camera through onActivityResult and takes the place of the add button in a grid.
 * A delete event can remove it again. The title-bar finish button runs check() before uploading,
 * and a successful response closes the screen.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.http.requestBean.RegistrationPersonInfoAddRequestBean;
import com.rennevan.visit.http.responseBean.IdTypeGetResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationUserCheckIntroResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.io.File;

public class RegistrationPersonInfoEditAcitivity extends BaseActivity implements OnClickListener{
	
	
	/**
	 * Gap between grid cells and around the card container, in dp; converted to pixels in
	 * initViews.
	 */
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	private GridLayout mGridLayout;
	/**
	 * Pixel width of every grid cell, computed once in initViews and reused by addUploadView so
	 * added photos match the first cell.
	 */
	private int width;
	private int space;
	private int padding;
	private RelativeLayout mInfoNameLayout;
	private RelativeLayout info_phone_layout;
	private RelativeLayout info_regist_num_layout;
	private RelativeLayout info_id_type_layout;
	private RelativeLayout info_id_num_layout;
	
	private TextView mInfoNameTv;
	private TextView mPhoneTv;
	private TextView mRegisterNumTv;
	private TextView mIdTypeTv;
	private TextView mIdNumTv;

	private LinearLayout mCardContainer;
	private TextView titleTv;
	private TextView descTv;
	
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	
	private CameraDialog cameraDialog;
	/**
	 * Counter appended to camera file names so each capture in this activity instance gets a new
	 * file; it is not written to the saved instance state.
	 */
	private int PicNum;
	/**
	 * The add-photo cell: removed from the grid when a photo is added and added back when a photo
	 * is deleted.
	 */
	ImageView imageAdd;
	/**
	 * Target file for the camera capture. Its path is saved in onSaveInstanceState so the capture
	 * result can still find it if the activity is recreated while the camera is open.
	 */
	File imageFile;
	/**
	 * Path of the chosen photo and the file sent on upload; null or empty means no photo, which
	 * check() rejects.
	 */
	String mFilePath;
	
	private String mName;
	private String mRegisterNum;
	private String mIdNum;
	/**
	 * ID type code from the selection list; while it is empty, the ID number row refuses to open.
	 */
	private String mIdType;
	private String mIdTypeName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target before any result is delivered, so the
		// REQUEST_CODE_TAKE_PICTURE branch has a file to read.
		if(savedInstanceState != null && savedInstanceState.getString("imageFile") != null)
		{
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(R.layout.layout_registration_person_info_edit,"编辑个人信息");
		
		initViews();
		// The intro text arrives asynchronously in
		// onEventMainThread(RegistrationUserCheckIntroResponseBean).
		mHttpExecutor.executeGetRequest(APIProtocol.GH_ADDINTO_DECRIPTION_URL, RegistrationUserCheckIntroResponseBean.class, this, null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(imageFile != null)
		{
			outState.putString("imageFile", imageFile.getPath());
		}
	}
	
	private void initViews() {
		descTv = (TextView) findViewById(R.id.tv_desc_intro);
		titleTv = (TextView) findViewById(R.id.tv_title_intro);
		mInfoNameLayout = (RelativeLayout) findViewById(R.id.info_name_layout);
		info_phone_layout = (RelativeLayout) findViewById(R.id.info_phone_layout);
		info_regist_num_layout = (RelativeLayout) findViewById(R.id.register_num_layout);
		info_id_type_layout = (RelativeLayout) findViewById(R.id.id_type_layout);
		info_id_num_layout = (RelativeLayout) findViewById(R.id.id_num_layout);
		
		mInfoNameLayout.setOnClickListener(this);
		info_regist_num_layout.setOnClickListener(this);
		info_id_type_layout.setOnClickListener(this);
		info_id_num_layout.setOnClickListener(this);
		
		mIdTypeTv = (TextView) findViewById(R.id.id_type_tv);
		mInfoNameTv = (TextView) findViewById(R.id.info_name_tv);
		mRegisterNumTv = (TextView) findViewById(R.id.register_num_tv);
		mIdNumTv = (TextView) findViewById(R.id.id_num_tv);
		mPhoneTv = (TextView) findViewById(R.id.info_phone_tv);
		// The phone row shows the uid, which is also the uid sent in the upload bean.
		mPhoneTv.setText(VisitApp.getUserInfo().getUid());
		
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		
		
		
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
		
		
		final int mWidth = getResources().getDisplayMetrics().widthPixels;
		
		mGridLayout.removeAllViews();
		
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		
		mCardContainer.setPadding(space, space, space, space);
		mGridLayout.setDefaultGap(space);
		
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		
		// The side padding counts as two extra gaps. For example, a 1080 px screen with space 60
		// and 3 columns gives (1080 - 60*4)/3 = 280 px.
		width = (mWidth - space * (mGridLayout.getColumnCount() - 1 + 2)) / mGridLayout.getColumnCount();
		
		
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		// Height is the width minus both side paddings, so the visible image is square: with
		// padding 15, 280 - 30 = 250.
		params.height = width - padding * 2;
		image.setLayoutParams(params);

		// The cell's pixel height and width are appended as query parameters so the server returns
		// an image sized to the cell.
		mFinalBitmap.display(image, "http://data.app.example:8080/pub/sylla/mapi/img?id=20db05eee3dd40d0e7b428ec80af7266&s=0&h="+params.height+"&w="+params.width);
		
		image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegistrationPersonInfoEditAcitivity.this, ImageViewGestureUI.class);
				intent.putExtra("picUrl", "http://data.app.example:8080/pub/sylla/mapi/img?id=20db05eee3dd40d0e7b428ec80af7266");
				// Passes needdelete false, unlike uploaded photos in addUploadView, which pass
				// true.
				intent.putExtra("needdelete", false);
				startActivity(intent);
			}
		});
		
		// The grid ends up holding the sample image first and the add cell after it.
		mGridLayout.removeAllViews();// 删除Grid
		mGridLayout.addView(image);
		
		imageAdd = new ImageView(this);
		imageAdd.setScaleType(ScaleType.CENTER_CROP);
		imageAdd.setPadding(padding, 0, padding, 0);
		
		GridLayout.LayoutParams imageAddParams = new GridLayout.LayoutParams();
		imageAddParams.width = width;
		imageAddParams.height = width - padding * 2;
		imageAdd.setLayoutParams(imageAddParams);
		imageAdd.setImageResource(R.drawable.add_white);
		imageAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is created once, and its buttons (tv_ablum, tv_camera, tv_cancel) are
				// routed to this activity's onClick.
				if(cameraDialog==null)
				{
					cameraDialog = new CameraDialog(RegistrationPersonInfoEditAcitivity.this);
					cameraDialog.setPositiveButton("",
							RegistrationPersonInfoEditAcitivity.this);
				}else
				{
					cameraDialog.show();
				}
			}
		});
		mGridLayout.addView(imageAdd);
	}
	
	public void onEventMainThread(RegistrationUserCheckIntroResponseBean bean)
	{
		// Ignores intro responses posted for other classes and failed statuses. Title and
		// description change only when showflag is 1; otherwise the layout's text stays.
		if(bean.requestParams.posterClass==this.getClass() && bean.status==0)
		{
			if(bean.data.showflag==1){
				descTv.setText(bean.data.descs);
				titleTv.setText(bean.data.title);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each editable row opens PersonalInfoEdit2Activity with a title extra. The same string
		// resource is matched in onEventMainThread(ChangeEditContentEvent) to decide which field
		// the returned content fills.
		if(v.getId()==R.id.info_name_layout)
		{
			Intent intent = new Intent(RegistrationPersonInfoEditAcitivity.this, PersonalInfoEdit2Activity.class);
			intent.putExtra("title", getString(R.string.info_name));
			startActivity(intent);
		} else if (v.getId() == R.id.register_num_layout) {
			Intent intent = new Intent(RegistrationPersonInfoEditAcitivity.this, PersonalInfoEdit2Activity.class);
			intent.putExtra("title", getString(R.string.info_register_num));
			startActivity(intent);
			
		} else if (v.getId() == R.id.id_num_layout){
			// The ID number can only be edited after an ID type has been chosen.
			if(TextUtils.isEmpty(mIdType)){
				ToastFactory.showToast(this, "请选择证件类型");
			}else{
				Intent intent = new Intent(RegistrationPersonInfoEditAcitivity.this, PersonalInfoEdit2Activity.class);
				intent.putExtra("title", getString(R.string.personal_id_num));
				startActivity(intent);
			}

		} else if (v.getId() == R.id.id_type_layout){
			Intent intent = new Intent(RegistrationPersonInfoEditAcitivity.this, IdTypeSelectListActivity.class);
			startActivity(intent);
			
		}
		else if(v.getId()== R.id.tv_ablum){
			// Dialog buttons close the dialog first, then start the gallery picker or the camera.
			cameraDialog.dismiss();
			selectPhotoFromGallery();
		}
		else if(v.getId()== R.id.tv_camera){
			cameraDialog.dismiss();
			takingPicture();
		}else if(v.getId()== R.id.tv_cancel){
			cameraDialog.dismiss();
		}else if(v.getId()==R.id.title_right_tv){
			// check() guarantees mFilePath is non-empty, so the upload always has a file path to
			// send.
			if(check()){
				RegistrationPersonInfoAddRequestBean bean = new RegistrationPersonInfoAddRequestBean();
				bean.uid = VisitApp.getUserInfo().getUid();
				bean.realname = mName;
				bean.cername = mIdTypeName;
				bean.certype = mIdType;
				bean.checknumber = mRegisterNum;
				bean.cernumber = mIdNum;
			    mHttpExecutor.executeUploadRequest(APIProtocol.REGISTRATION_PERSON_INFO, bean, new File(mFilePath) ,NewBaseResponseBean.class, this, null);
			}
		}
		
	}
	
	public void onEventMainThread(NewBaseResponseBean event)
	{
		// NewBaseResponseBean can answer several requests, so both the posting class and the URL
		// are compared. A nonzero status shows the server's statusText and keeps the screen open
		// for another try.
		if(event!=null && event.requestParams.posterClass==this.getClass())
		{
			if(event.requestParams.url.equals(APIProtocol.REGISTRATION_PERSON_INFO)){
				if(event.status!=0)
				{
					ToastFactory.showToast(RegistrationPersonInfoEditAcitivity.this, event.statusText);
				}
				else
				{
					ToastFactory.showToast(RegistrationPersonInfoEditAcitivity.this, "提交成功");
					this.finish();
				}
			}
		}
	}
	
	private boolean check(){
		// Fields are checked in form order: the first empty one shows its toast and stops the
		// check, and true is returned only when all five are set.
		boolean result = false;
		if(TextUtils.isEmpty(mName)){
			ToastFactory.showToast(this, "姓名不能为空");
		}else if(TextUtils.isEmpty(mRegisterNum)){
			ToastFactory.showToast(this, "登记号不能为空");
		}else if(TextUtils.isEmpty(mIdType)){
			ToastFactory.showToast(this, "证件类型不能为空");
		}else if(TextUtils.isEmpty(mIdNum)){
			ToastFactory.showToast(this, "证件号不能为空");
		}
		else if(TextUtils.isEmpty(mFilePath)){
			ToastFactory.showToast(this, "请上传证件照片");
		}else{
			result = true;
		}
		return result;
	}

	/**
	 *    从相册选取照片
	 */
	private void selectPhotoFromGallery() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		/* 取得相片后返回本画面 */
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// The picked image returns to onActivityResult under REQUEST_CODE_SELECT_PICTURE, where
		// its URI is read from the result intent.
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}
	
	
	/**
	 *    拍照 
	 */
	private void takingPicture() {
		// Without mounted external storage the camera is not started and no message is shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dir=new File(Constants.IMAGE_PATH);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			// Names run as the prefix followed by 0.jpg, then 1.jpg, and so on as PicNum
			// increases.
			String picName=Constants.IMAGE_NAME1
					+ (PicNum++) + ".jpg";
			imageFile=new File(dir, picName);
			Uri imageUri=Uri.fromFile(imageFile);
			Intent intent=new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight to imageFile, so the result handler reads the path from
			// imageFile rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}
	
	public void onEventMainThread(ChangeEditContentEvent event)
	{
		
		// The three checks are independent; the title decides which view and field receive the
		// content, and the null checks skip updates before the views exist.
		if (event.title.equals(getString(R.string.info_register_num)) && mRegisterNumTv != null) {
			mRegisterNumTv.setText(event.content);
			mRegisterNum = event.content;
		}
		
		if (event.title.equals(getString(R.string.info_name)) && mInfoNameTv != null){
			mInfoNameTv.setText(event.content);
			mName = event.content;
		}
		
		if (event.title.equals(getString(R.string.personal_id_num)) && mIdNumTv != null){
			mIdNumTv.setText(event.content);
			mIdNum = event.content;
		}
		
	}
	
	public void onEventMainThread(IdTypeGetResponseBean.IdTypeGetInternResponseBean event){
		// Stores both the code (sent as certype) and the display name (sent as cername); the code
		// also unlocks the ID number row.
		if(mIdTypeTv!=null){
			mIdTypeTv.setText(event.cername);
			mIdType = event.certype;
			mIdTypeName = event.cername;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Accepted ones are handled after a 200 ms sleep
		// on the calling thread, and an interruption is only logged.
		if(resultCode==RESULT_OK)
		{
			try{
				Thread.sleep(200);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:
				if(data != null){
					Uri uri=data.getData();
					if(uri != null)
					{
						Bitmap mBitmap = null;
						// The URI is resolved to a file path; if the path comes back empty, the
						// selection is dropped with no message.
						String path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
						if(!TextUtils.isEmpty(path))
						{
							mBitmap = AppUtil.handleTakePicture(path);
							mFilePath = path;
							addUploadView(mBitmap);
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// Uses imageFile as set by takingPicture or restored in onCreate.
				mFilePath = imageFile.getPath();
				Bitmap mBitmap = AppUtil.handleTakePicture(imageFile
							.getPath());
				addUploadView(mBitmap);
				break;

			default:
				break;
			}
		}

		}
	
	/**
	 * The tag carries the file path, which is handed to the viewer on click and matched by the
	 * delete event. Removing imageAdd leaves room for only one chosen photo at a time.
	 */
	private void addUploadView(Bitmap bitmap){
		ImageView image = new ImageView(this);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(bitmap);
		image.setTag(mFilePath);
		
		image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegistrationPersonInfoEditAcitivity.this, ImageViewLocalGestureUI.class);
				intent.putExtra("filepath", (String)v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		
		mGridLayout.removeView(imageAdd);
		mGridLayout.addView(image);
	}
	
	public void onEventMainThread(DeleteLocalFileEvent event)
	{
		// Removes every grid cell tagged with the deleted path, clears mFilePath if it was the
		// chosen photo, and shows the add cell again.
		if(!TextUtils.isEmpty(event.filePath))
		{
			for (int i = 0; i < mGridLayout.getChildCount(); i++) {
				View view = mGridLayout.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout.removeView(view);
				}
			}
			
			if(event.filePath.equals(mFilePath))
			{
				// Clearing the path makes check() ask for a photo again before the next upload.
				mFilePath = null;
			}
			// The add cell goes back at the end of the grid, after the remaining cells.
			mGridLayout.addView(imageAdd);
		}
	}
	
	
}
