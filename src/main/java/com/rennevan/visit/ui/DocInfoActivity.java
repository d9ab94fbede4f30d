/*
 * Shows the signed-in doctor's profile and lets the user change the avatar, edit the signature,
 * open verification and open personal highlights. getUserInfo sends a GET through the app's HTTP
 * executor with this activity as the poster. The response comes back as an EventBus event to an
 * onEventMainThread overload, which checks the poster class and a status of 0 before refreshView
 * fills the rows and mUserbean keeps the data. For the avatar, a tap on the head row goes through
 * the camera dialog to a gallery pick or a camera capture, then to onActivityResult and
 * CropImgActivity; ChangeAvatarEvent then reloads the image from a fixed local path. For a team
 * change, a team list response opens a list dialog, then a confirm dialog, then an update request;
 * the chosen Team rides in ConfigOption.msg so the response handler can show its name.
 */
package com.rennevan.visit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.ChangeAvatarEvent;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;
import com.rennevan.visit.eventbus.ChangeTeamEvent;
import com.rennevan.visit.eventbus.VerifyEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.ChangeTeamResponseBean;
import com.rennevan.visit.http.responseBean.DepartmentListResponseBean;
import com.rennevan.visit.http.responseBean.DiseaseListResponseBean;
import com.rennevan.visit.http.responseBean.HospitalListResponseBean;
import com.rennevan.visit.http.responseBean.TeamListlResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean.Team;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.AsyncLoaderImage;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.CircleImageView;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.SexSelectDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 医生信息页面
 */
public class DocInfoActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView mHeadIV;
	private RelativeLayout mHeadLayout;

	private RelativeLayout mInfoNameLayout;
	private TextView mInfoNameTv;

	private RelativeLayout mInfoGenderLayout;
	private TextView mInfoGenderTv;

	private RelativeLayout mInfoHospitalLayout;
	private TextView mInfoHospitalTv;

	private RelativeLayout mInfoSectionLayout;
	private TextView mInfoSectionTv;

	private RelativeLayout info_phone_layout;
	private TextView info_phone_tv;
	
	private RelativeLayout info_certify_status_layout;
	private TextView info_certify_status_tv;

	private RelativeLayout info_talents_layout;
	private TextView info_talents_tv;

	private RelativeLayout info_level_layout;
	private TextView info_level_tv;

	private RelativeLayout info_team_layout;
	private TextView info_team_tv;

	private RelativeLayout info_sign_layout;
	private TextView info_sign_tv;

	private String mRegisterNum;
	private String mName;
	/**
	 * Set to "M" or "F" by the gender dialog buttons, matching the codes refreshView reads from
	 * bean.sex.
	 */
	private String mSex;
	private String mIdentityNum;
	/**
	 * True when the last refresh saw verify status 0 or 3; passed to VerifyEditActivity as the
	 * "verify" extra.
	 */
	private boolean notVerify;

	/**
	 * Counter appended to each capture file name, so successive captures get distinct files, e.g.
	 * IMAGE_NAME1 + "0.jpg", then "1.jpg"; it restarts at 0 whenever the activity is created
	 * again.
	 */
	private int PicNum=0;

	/**
	 * Last successful user-info payload; checkItemChanged compares the signature against it.
	 */
	private UserInfoResponseBean.UserInfoInternBean mUserbean;

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE = 0x65;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x66;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doc_info, "我");
		// Restores the capture target saved in onSaveInstanceState, so the camera result handler
		// still has the file path if the activity was recreated while the camera app was open.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		initView();
		// Fields stay empty until the UserInfoResponseBean event arrives.
		getUserInfo();
	
	}

	private void initView() {
		mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
		mInfoNameLayout = (RelativeLayout) findViewById(R.id.info_name_layout);
		info_phone_layout = (RelativeLayout) findViewById(R.id.info_phone_layout);
		info_certify_status_layout = (RelativeLayout) findViewById(R.id.info_certify_status_layout);
		info_talents_layout = (RelativeLayout) findViewById(R.id.info_talents_layout);
		mInfoGenderLayout = (RelativeLayout) findViewById(R.id.info_gender_layout);
		mInfoHospitalLayout = (RelativeLayout) findViewById(R.id.info_hospital_layout);
		mInfoSectionLayout = (RelativeLayout) findViewById(R.id.info_section_layout);
		info_level_layout = (RelativeLayout) findViewById(R.id.info_level_layout);
		info_team_layout = (RelativeLayout) findViewById(R.id.info_team_layout);
		info_sign_layout = (RelativeLayout) findViewById(R.id.info_sign_layout);
		mHeadIV = (CircleImageView) findViewById(R.id.head_image);
		mInfoNameTv = (TextView) findViewById(R.id.info_name_tv);
		info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
		info_team_tv = (TextView) findViewById(R.id.info_team_tv);
		info_certify_status_tv = (TextView) findViewById(R.id.info_certify_status_tv);
		info_talents_tv = (TextView) findViewById(R.id.info_talents_tv);
		mInfoGenderTv = (TextView) findViewById(R.id.info_gender_tv);
		mInfoHospitalTv = (TextView) findViewById(R.id.info_hospital_tv);
		mInfoSectionTv = (TextView) findViewById(R.id.info_section_tv);
		info_level_tv = (TextView) findViewById(R.id.info_level_tv);
		info_sign_tv = (TextView) findViewById(R.id.info_sign_tv);
		mHeadLayout.setOnClickListener(this);
		mInfoNameLayout.setOnClickListener(this);
		info_phone_layout.setOnClickListener(this);
		info_certify_status_layout.setOnClickListener(this);
		info_talents_layout.setOnClickListener(this);
		mInfoGenderLayout.setOnClickListener(this);
		mInfoHospitalLayout.setOnClickListener(this);
		mInfoSectionLayout.setOnClickListener(this);
		info_level_layout.setOnClickListener(this);
		info_team_layout.setOnClickListener(this);
		info_sign_layout.setOnClickListener(this);
		// The "完成" button is set up but hidden; its click branch in onClick runs only if it is
		// shown.
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
	}

	private void refreshView(UserInfoResponseBean.UserInfoInternBean bean) {
		if (bean != null) {
			FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
			// Avatar URL asks the map endpoint for a fixed 200×200 image, e.g.
			// MAP_URL?id=<realpath>&s=0&w=200&h=200.
			finalBitmap.display(mHeadIV,
					new StringBuilder().append(APIProtocol.MAP_URL)
									.append("?id=").append(bean.realpath)
									.append("&s=0&w=").append(200).append("&h=")
									.append(200).toString(),
					new BitmapDisplayConfig());
			mInfoNameTv.setText(bean.name);
			// A sex value other than "M" or "F" leaves the gender text as it was.
			if ("M".equals(bean.sex)) {
				mInfoGenderTv.setText("男");
			} else if ("F".equals(bean.sex)){
				mInfoGenderTv.setText("女");
			}
			mInfoHospitalTv.setText(bean.hosname);
			mInfoSectionTv.setText(bean.depname);
			info_phone_tv.setText(bean.mobile);
			// Reset before the switch, so a status that moved from 0 or 3 to verified clears the
			// flag on refetch.
			notVerify = false;
			// Status codes: 0 unverified, 1 verified, 2 pending, 3 rejected; only 0 and 3 set
			// notVerify.
			switch (bean.verify) {
			case 0:// 0 未认证
				notVerify=true;
				info_certify_status_tv.setText("去认证");
				info_certify_status_tv.setTextColor(Color.RED);
				break;
			case 1:// 1 已认证
				info_certify_status_tv.setText("已认证");
				break;
			case 2:// 2认证中
				info_certify_status_tv.setText("认证中");
				info_certify_status_tv.setTextColor(0xfffe6e49);
				break;
			case 3:
				notVerify=true;
				info_certify_status_tv.setText("认证未通过");
				info_certify_status_tv.setTextColor(Color.RED);
				break;

			// Unknown status values leave the status text unchanged.
			default:
				break;
			}
			info_talents_tv.setText("个人亮点");
			info_level_tv.setText(bean.positionname);
			info_sign_tv.setText(bean.intro);
			// Only the first team in the list is displayed; a null or empty list leaves the team
			// row unchanged.
			List<UserInfoResponseBean.Team> list = bean.teamList;
			if (list != null && !list.isEmpty()) {
				info_team_tv.setText(list.get(0).tname);
			}

		}
	}

	private void getUserInfo() {
		// The uid comes from the app-wide stored user info; the reply arrives later as a
		// UserInfoResponseBean event on the main thread.
		String mUid = VisitApp.getInstance().getUserInfo().getUid();
		VisitApp.getInstance().httpExecutor.executeGetRequest(
				APIProtocol.USER_INFO + "?uid=" + mUid,
				UserInfoResponseBean.class, this, null);
	}

	public void onEventMainThread(UserInfoResponseBean event) {
		// The posterClass check drops responses to requests sent by other screens, because every
		// subscriber of this type receives them; status 0 means success.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			mUserbean = event.data;
			refreshView(mUserbean);
		}
	}

	public void onEventMainThread(ChangeTeamResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			if (!TextUtils.isEmpty(event.statusText)) {
				ToastFactory.showToast(getApplicationContext(), event.statusText);
			}
			// The Team was attached in showChangeTeamConfirmDialog and comes back through
			// requestParams, so this handler knows which team was chosen without parsing the
			// response.
			ConfigOption c = event.requestParams.configOption;
			UserInfoResponseBean.Team t = (UserInfoResponseBean.Team) c.msg;
			if (t != null) {
				info_team_tv.setText(t.tname);
			}
			// Tells other subscribers that the team changed.
			EventBus.getDefault().post(new ChangeTeamEvent());
		}
	}

	public void onEventMainThread(TeamListlResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			List<Team> list = event.data;
			// A null or empty list opens no dialog.
			if (list != null && !list.isEmpty()) {
				showChangeTeamDialog(list);
			}
		}
	}

	/**
	 * Choosing an option only updates the label and mSex locally; no request is sent from here.
	 */
	private void showGenderSelectDialog(final int index) {
		final SexSelectDialog dialog;
		dialog = new SexSelectDialog(this, index);
		dialog.show();
		dialog.setNegativeButton("女", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoGenderTv.setText("女");
				mSex="F";
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("男", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInfoGenderTv.setText("男");
				mSex="M";
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The done button finishes the screen only when the signature is unchanged; if it was
		// edited, this click does nothing.
		if (id == R.id.title_right_tv) {
			if (!checkItemChanged()) {
				finish();
			}
		} else if (id == R.id.info_talents_layout) {
			Intent intent = new Intent();
			intent.setClass(mContext, ShakePointListActivity.class);
			startActivity(intent);
		} else if (id == R.id.info_sign_layout) {
			Intent intent = new Intent(this, PersonalInfoEdit2Activity.class);
			intent.putExtra("title", getString(R.string.info_doc_sign));
			intent.putExtra("content", info_sign_tv.getText().toString());
			startActivity(intent);
		} else if (id == R.id.head_layout) {
			// The dialog is built once and reused; its album, camera and cancel buttons send their
			// clicks back to this onClick through the listener given here.
			if(cameraDialog==null){
				cameraDialog = new CameraDialog(this);
				cameraDialog.setPositiveButton("", this);
			}else{
				cameraDialog.show();
			}
		} else if (id == R.id.info_name_layout || id == R.id.info_gender_layout
				|| id == R.id.info_team_layout || id == R.id.info_section_layout
				|| id == R.id.info_hospital_layout) {
			// 这些项在此页面不可编辑
		}else if(id == R.id.tv_ablum){
			// These ids belong to the camera dialog's buttons, so cameraDialog was created by the
			// head-row branch before they can be clicked.
			cameraDialog.dismiss();
			selectPhotoFromGallery();
		}
		else if(id == R.id.tv_camera){
			cameraDialog.dismiss();
			takingPicture();
		}
		else if(id == R.id.tv_cancel){
			cameraDialog.dismiss();
		}
		else if(id == R.id.info_certify_status_layout){
			Intent intent = new Intent(this,VerifyEditActivity.class);
			// Passes whether the doctor still needs to verify (status 0 or 3).
			intent.putExtra("verify", notVerify);
			startActivity(intent);
		}
	}

	/**
	 * 判断内容项是否改变
	 * 
	 * @return
	 */
	private boolean checkItemChanged() {
		if (mUserbean != null) {
			// A null intro is replaced with "" because a TextView given null shows an empty
			// string; without this, an untouched empty signature would compare as changed.
			if(mUserbean.intro==null){
				mUserbean.intro = "";
			}
			if (!info_sign_tv.getText().toString().equals(mUserbean.intro)){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 判断SDCard是否可以用
	 * 
	 * @return
	 */
	public boolean checkSDCard() {
		// MEDIA_MOUNTED means external storage is mounted with read and write access.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 调用文件管理器、图库选择图片
	 */
	private void selectPhotoFromGallery() {
		Intent getAlbum = new Intent();
		getAlbum.setAction(Intent.ACTION_PICK);
		getAlbum.setType("image/*");// 数据类型，数据过滤
		// Extra hints for the picker; the result arrives in onActivityResult under
		// REQUEST_CODE_SELECT_PICTURE, carrying the picked content Uri.
		getAlbum.putExtra("noFaceDetection", true);
		getAlbum.putExtra("return-data", true);
		getAlbum.putExtra("outputX", 64);
		getAlbum.putExtra("outputY", 64);
		DocInfoActivity.this.startActivityForResult(getAlbum,
				REQUEST_CODE_SELECT_PICTURE);
	}

	public Bitmap decodeSampledBitmapFromDescriptor(
			FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass fills only options.outWidth/outHeight without allocating pixels; the second
		// pass decodes the full image as RGB_565, two bytes per pixel.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the capture path, so a result delivered after recreation can still find the photo.
		outState.putBoolean("savestate", true);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no further events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(ChangeEditContentEvent event) {
		// The edit screen posts back its title with the content; only the signature title updates
		// the signature row.
		if (event.title.equals(getString(R.string.info_doc_sign))) {
			if (info_sign_tv != null) {
				info_sign_tv.setText(event.content);
			}
		}
	}

	public void onEventMainThread(ChangeAvatarEvent event) {
		// Reloads the avatar from the fixed local file IMAGE_PATH + IMAGE_NAME rather than from
		// the server.
		Bitmap bitmap2 = AsyncLoaderImage
				.getPicFromPath(Constants.IMAGE_PATH + Constants.IMAGE_NAME);
		mHeadIV.setImageBitmap(bitmap2);
	}

	/**
	 * A hospital item posted by another screen updates the hospital row; the null check covers
	 * events that arrive before initView.
	 */
	public void onEventMainThread(HospitalListResponseBean.HospitalItemResponseBean event) {
		if (mInfoHospitalTv != null) {
			mInfoHospitalTv.setText(event.hname);
		}
	}

	public void onEventMainThread(DepartmentListResponseBean.DepartmentItemResponseBean event) {
		if (mInfoSectionTv != null) {
			mInfoSectionTv.setText(event.dname);
		}
	}

	/**
	 * Events of this type are received and ignored.
	 */
	public void onEventMainThread(DiseaseListResponseBean.DiseaseItemResponseBean event) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap mBitmap = null;
		if (resultCode == RESULT_OK) {
			try {
				// Pauses 200 ms on the main thread before the result is handled.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							// Resolves the picked Uri to a file path; an empty path skips the crop
							// screen.
							String path = AppUtil.handleSelectedPictureAndGetPath(uri, getApplicationContext());
							if (!TextUtils.isEmpty(path)) {
								 // The return value is discarded; the picked file's path is then
								 // handed to CropImgActivity.
								 AppUtil.handleTakePicture(path, 1024, 1024);
								 startActivity(new Intent(mContext, CropImgActivity.class).putExtra("url", path));
							}
						}
					}
				
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// imageFile was set by takingPicture or restored in onCreate; fromFlag 1 marks the
				// crop request as coming from the camera.
				mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
				mHeadIV.setImageBitmap(mBitmap);
				startActivity(new Intent(mContext, CropImgActivity.class).putExtra("url", imageFile.getPath()).putExtra("fromFlag", 1));
				
				break;
			default:
				break;
			}
		}

	}
	/**
	 * 拍照
	 */
	private void takingPicture() {
		// 检查SDCard是否已存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage, the capture is abandoned silently.
			return;
		}
		// 启动相机
		File tPath = new File(Constants.IMAGE_PATH);
		if (!tPath.exists())
			tPath.mkdirs();
		// Each capture gets a new name from PicNum, so an earlier photo is not overwritten in the
		// same session.
		String picname = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
		File file = new File(tPath, picname);
		Uri imageUri = Uri.fromFile(file);
		// Kept in a field because the camera's result intent carries no path when an output Uri is
		// given; "output" is MediaStore.EXTRA_OUTPUT.
		imageFile = file;
		Intent it = new Intent();
		it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra("output", imageUri);
		startActivityForResult(it, REQUEST_CODE_TAKE_PICTURE);
		
	}
	/**
	 * Target file of the most recent camera capture; saved and restored across recreation.
	 */
	File imageFile;
	
	private CameraDialog cameraDialog;
	/**
	 * 变更团队选择框
	 * @param list
	 */
	private void showChangeTeamDialog(List<Team> list){
		// Final reference for the click listener; item index which maps to the same position in
		// teamList because slist was built in list order.
		final List<Team> teamList = list;
		int size = teamList.size();
		List<String> slist = new ArrayList<String>();
		for (Team t : list) {
			slist.add(t.tname);
		}
		// Names array sized to the team count, in the same order as teamList.
		String[] StringItem = slist.toArray(new String[size]);
			try {
			CustomListAlertDialog.Builder dialog = new CustomListAlertDialog.Builder(this);
			dialog.setItems(StringItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showChangeTeamConfirmDialog(teamList.get(which));
				}
			});
			dialog.setTitle("变更团队");
			dialog.create().show();
		} catch (Exception e) {
			
		}
		
	}
	
	private void showChangeTeamConfirmDialog(final Team t){
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			// Asks for confirmation with the chosen team's name before any request is sent.
			dialog.setMessage("您将变更团队为" + t.tname + "，是否确定变更团队？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ConfigOption c = new ConfigOption();
							// Attaches the chosen Team to the request so the
							// ChangeTeamResponseBean handler can read it back.
							c.msg = t;
							String mUid = VisitApp.getInstance().getUserInfo().getUid();
							// Sends uid and the team id tid as query parameters; the reply is
							// delivered as a ChangeTeamResponseBean event to this activity.
							VisitApp.getInstance().httpExecutor.executeGetRequest(
									APIProtocol.DOC_TEAM_UPDATE_URL + "?uid=" + mUid
									+ "&tid=" + t.id, ChangeTeamResponseBean.class,
									DocInfoActivity.this, c);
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
	 * 认证状态变化后重新获取用户信息
	 * @param event
	 */
	public void onEventMainThread(VerifyEvent event) {
		// Refetches the profile so the verification row reflects the new status.
		getUserInfo();
	}
}
