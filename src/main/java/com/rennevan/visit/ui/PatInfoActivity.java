/*
 * Shows the signed-in user's profile (avatar, display name and signature) and lets the user change
 * each one. A name or signature edit goes to PersonalInfoEdit2Activity and comes back as a
 * ChangeEditContentEvent, which is posted to the server. Only a successful NewBaseResponseBean
 * updates the screen and the cached UserInfo, and then broadcasts ChangeBaseInfoEvent. Avatar
 * changes run through the gallery or camera into CropImgActivity, and the result is picked up from
 * a ChangeAvatarEvent. imageFile links takingPicture to onActivityResult and survives activity
 * recreation through the saved state.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.ChangeAvatarEvent;
import com.rennevan.visit.eventbus.ChangeBaseInfoEvent;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.eventbus.UserinfoRefreshEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.ChangeSignRequestBean;
import com.rennevan.visit.http.requestBean.ChangeUsernameRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.model.UserInfo;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.AsyncLoaderImage;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class PatInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Built on the first avatar tap and reused afterwards; the album, camera and cancel branches
	 * of onClick dismiss it, so they assume that tap already happened.
	 */
	private CameraDialog cameraDialog;
	/**
	 * Counter appended to the camera file name; it starts at 0 for each activity instance and is
	 * not saved, so a recreated screen starts naming from 0 again.
	 */
	private int PicNum;
	/**
	 * Profile object edited in place when a name or signature update succeeds, then written back
	 * to the cache.
	 */
	private UserInfo mUserInfo;
	private UserInfoResponseBean.UserInfoInternBean mUserbean;
	private RelativeLayout mHeadLayout, mInfoNameLayout, info_sign_layout, info_phone_layout, info_address_layout,
			info_gms_layout, info_jwbs_layout, info_regist_num_layout,info_shxg_layout, mInfoGenderLayout,
			mInfoHospitalLayout, mInfoSectionLayout;
	private CircleImageView mHeadIV;
	private TextView mInfoNameTv, info_sign_tv, info_gms_tv, info_jwbs_tv, info_shxg_tv, info_phone_tv,info_regist_num_tv,
			info_address_tv, mInfoGenderTv, mInfoHospitalTv, mInfoSectionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pat_info, "个人信息");
		// Restores the camera target so a REQUEST_CODE_TAKE_PICTURE result delivered to a
		// recreated activity still knows which file the camera wrote.
		if (savedInstanceState != null && savedInstanceState.getString("imageFilePath") != null) {
			imageFile = new File(savedInstanceState.getString("imageFilePath"));
		}
		mUserInfo = VisitApp.getUserInfo();
		initView();
		refreshView();
	}

	private void initView() {
		mHeadLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
		mInfoNameLayout = (RelativeLayout) findViewById(R.id.info_name_layout);
		info_sign_layout = (RelativeLayout) findViewById(R.id.info_sign_layout);

		mHeadIV = (CircleImageView) this.findViewById(R.id.head_image);
		mInfoNameTv = (TextView) this.findViewById(R.id.info_name_tv);
		info_sign_tv = (TextView) findViewById(R.id.info_sign_tv);


		mHeadLayout.setOnClickListener(this);
		mInfoNameLayout.setOnClickListener(this);
		info_sign_layout.setOnClickListener(this);
		// The title-bar button is labeled and wired to finish the screen but starts hidden.
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);

	}

	private void refreshView() {
		FinalBitmap finalBitmap = VisitApp.getInstance()
				.getFinalBitmap();
		// Builds the avatar URL from the stored realpath and asks for a 200 by 200 image; for a
		// realpath of abc the appended query is ?id=abc&s=0&w=200&h=200.
		String rpath = new StringBuilder(APIProtocol.MAP_URL).append("?id=")
				.append(VisitApp.getUserInfo().getRealpath()).append("&s=0&w=")
				.append(200).append("&h=").append(200).toString();
		finalBitmap.display(mHeadIV, rpath, new BitmapDisplayConfig());
		mInfoNameTv.setText(VisitApp.getUserInfo().getName());
		// A null or empty signature shows placeholder text instead of a blank row.
		info_sign_tv.setText(TextUtils.isEmpty(mUserInfo.getSign()) ? "暂无签名" : mUserInfo.getSign());
	}

	public void onEventMainThread(UserinfoRefreshEvent event) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_tv) {
			finish();
		} else if (id == R.id.head_layout) {

			// The first tap only builds the dialog and registers this activity as its button
			// listener; show runs on later taps.
			if (cameraDialog == null) {
				cameraDialog = new CameraDialog(this);
				cameraDialog.setPositiveButton("", this);
			} else {
				cameraDialog.show();
			}
		} else if (id == R.id.info_sign_layout) {
			// The title extra doubles as the key that onEventMainThread(ChangeEditContentEvent)
			// compares against, so both must use the same string.
			Intent intent = new Intent(this, PersonalInfoEdit2Activity.class);
			intent.putExtra("title", getString(R.string.info_pat_sign));
			// Sends the row's current text, which may be the no-signature placeholder rather than
			// an empty string.
			intent.putExtra("content", info_sign_tv.getText().toString());
			startActivity(intent);
		} else if (id == R.id.info_name_layout) {
			Intent intent = new Intent(this, PersonalInfoEdit2Activity.class);
			intent.putExtra("title", "用户名");
			intent.putExtra("content", mInfoNameTv.getText().toString());
			startActivity(intent);

		} else if (id == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery();
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture();
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss();
		}
	}

	public void onEventMainThread(ChangeEditContentEvent event) {
		// Routes by the title given to the edit screen; the edited text rides along in
		// ConfigOption.msg so the response handler can apply it once the server accepts it.
		if (event.title.equals(getString(R.string.info_pat_sign))) {
			ChangeSignRequestBean changeSignRequestBean = new ChangeSignRequestBean();
			changeSignRequestBean.sign = event.content;

			ConfigOption configOption = new ConfigOption();
			configOption.msg = event.content;

			mHttpExecutor.executePostRequest(APIProtocol.USER_SIGN_UPDATE_URL,
					changeSignRequestBean, NewBaseResponseBean.class, this,
					configOption);
		}
		// Matches the literal title set in onClick for the name row; the two checks are
		// independent ifs.
		if (event.title.equals("用户名")) {
			ChangeUsernameRequestBean changeUsernameRequestBean = new ChangeUsernameRequestBean();
			changeUsernameRequestBean.name = event.content;

			ConfigOption configOption = new ConfigOption();
			configOption.msg = event.content;

			mHttpExecutor.executePostRequest(APIProtocol.USER_NAME_UPDATE_URL,
					changeUsernameRequestBean, NewBaseResponseBean.class, this,
					configOption);
		}
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		// Handles only responses posted for this activity class with status 0; failed or foreign
		// responses leave the screen and cache unchanged.
		if (event != null
				&& event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// The request URL tells which of the two updates this response belongs to.
			if (APIProtocol.USER_SIGN_UPDATE_URL.equals(event.requestParams.url)) {
				ConfigOption configOption = event.requestParams.configOption;
				if (configOption != null) {
					String content = (String) configOption.msg;
					info_sign_tv.setText(content);
					mUserInfo.setSign(content);
					// Clearing the UserInfo cache table and then saving replaces the stored
					// profile with the edited object.
					DataCacheManager.getInstance(getApplicationContext())
							.clearTableDataCache(UserInfo.class);
					DataCacheManager.getInstance(getApplicationContext())
							.saveUserInfo(mUserInfo);
					// Notifies other subscribers that the base profile changed.
					EventBus.getDefault().post(new ChangeBaseInfoEvent());
				}
			}

			if (APIProtocol.USER_NAME_UPDATE_URL.equals(event.requestParams.url)) {
				ConfigOption configOption = event.requestParams.configOption;
				if (configOption != null) {
					String content = (String) configOption.msg;
					mInfoNameTv.setText(content);
					mUserInfo.setName(content);
					DataCacheManager.getInstance(getApplicationContext())
							.clearTableDataCache(UserInfo.class);
					DataCacheManager.getInstance(getApplicationContext())
							.saveUserInfo(mUserInfo);
					EventBus.getDefault().post(new ChangeBaseInfoEvent());
				}
			}
		}
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; any other state, such as read-only or
	 * removed, gives false.
	 */
	public boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 从相册获取照片
	 * 
	 */
	private void selectPhotoFromGallery() {

		// Opens a picker for any image type; the extras ask for a 64 by 64 inline result, but
		// onActivityResult reads only the Uri from data.getData().
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);

		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	public Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fd,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);

		// The full decode keeps the original size and uses RGB_565, two bytes per pixel instead of
		// four for ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Decode the full bitmap
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// savestate is stored next to the camera path; onCreate reads back only imageFilePath.
		outState.putBoolean("savestate", true);
		if (imageFile != null) {
			outState.putString("imageFilePath", imageFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribes from EventBus before teardown so no onEventMainThread handler runs against
		// a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(ChangeAvatarEvent event) {
		// Reloads the avatar from the fixed local file IMAGE_PATH plus IMAGE_NAME, then forwards
		// the change as ChangeBaseInfoEvent.
		mHeadIV.setImageBitmap(AsyncLoaderImage.getPicFromPath(Constants.IMAGE_PATH + Constants.IMAGE_NAME));

		EventBus.getDefault().post(new ChangeBaseInfoEvent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed picks and captures are ignored; for results that succeed, a 200 ms
		// pause runs on the main thread first.
		if (resultCode == RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						// Resolves the content Uri to a file path; an empty path stops here
						// without opening the cropper.
						String path = AppUtil
								.handleSelectedPictureAndGetPath(originalUri,
										getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							// Calls the helper with 1024 by 1024 bounds and discards its return
							// value; CropImgActivity receives the same path.
							AppUtil.handleTakePicture(path, 1024, 1024);
							startActivity(new Intent(mContext,
									CropImgActivity.class).putExtra("url",
									path));
						}
					}
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// Needs imageFile, set by takingPicture or restored in onCreate; the decoded photo
				// is shown at once, and fromFlag 1 marks this camera path, unlike the gallery case
				// which sends no flag.
				Bitmap mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
				mHeadIV.setImageBitmap(mBitmap);
				startActivity(new Intent(mContext,
						CropImgActivity.class).putExtra("url",
						imageFile.getPath()).putExtra("fromFlag", 1));
				break;

			default:
				break;
			}
		}
	}

	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	/**
	 * Target file of the last camera request, kept across recreation through onSaveInstanceState.
	 */
	File imageFile;

	private void takingPicture() {
		// Without mounted external storage nothing happens: no file is created and no camera
		// intent is sent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 在指定的文件夹中创建文件
			File output = new File(Constants.IMAGE_PATH);
			if (!output.exists()) {
				output.mkdirs();
			}

			String fileName = Constants.IMAGE_NAME1;
			// Post-increment: the first call in an instance appends 0 and then .jpg, the next
			// appends 1.
			fileName += PicNum++;
			fileName += ".jpg";

			imageFile = new File(output, fileName);
			// The file Uri goes to the camera as EXTRA_OUTPUT, so the photo is written to
			// imageFile instead of being returned in the result data.
			Uri imageUri = Uri.fromFile(imageFile);

			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}
}
