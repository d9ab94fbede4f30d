/*
 * Lets a user build a list of herbs with gram doses, attach photos, and upload both for the record
 * given by the "mdetailid" extra. Each keystroke in the search field sends a search request, and
 * the NewYfSearchResponseBean results fill the suggestion list. Picking a suggestion sets
 * selectedSearchData, which the add button needs before it appends a YfSubmitInternalBean to
 * yfSubmitList. Gallery and camera photos arrive through onActivityResult into filePaths and the
 * grid, while server images from the intent are shown by id, and delete events from the viewer
 * screens remove entries of either kind. Saving uploads the new files with the list and kept ids
 * as Base64 JSON, and a matching success response copies yfSubmitList into the application-wide
 * list and finishes.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.SearchAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.DeleteLocalFileEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.DeleteYfEvent;
import com.rennevan.visit.eventbus.RefreshCaseEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.YfSubmitBean;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.requestBean.YfSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.NewYfSearchResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.LabelsView;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YfEditActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	ImageView mUploadImgeView;
	String mFilePath;
	File imageFile;
	EditText mSearchEditText;
	private CameraDialog cameraDialog;
	private LinearLayout mCardContainer;
	private GridLayout mGridLayout;
	private int space;
	private int padding;
	private int width;
	/**
	 * Local paths of photos added on this screen; they are uploaded as files on save and also
	 * serve as the tags of their grid views.
	 */
	private List<String> filePaths = new ArrayList<String>();
	/**
	 * Replaced in onCreate by the "realpaths" extra; holds ids of images already on the server,
	 * which are sent back in the JSON so the server knows which ones remain.
	 */
	private List<String> existRealPaths = new ArrayList<String>();
	private int mdetailid;
	/**
	 * Set just before the text is changed from code after a suggestion is picked, so the text
	 * watcher skips exactly one search.
	 */
	private boolean isSelect = false;
	/**
	 * Suffix for camera file names, so successive shots in one instance get different files, e.g.
	 * IMAGE_NAME1 + "0.jpg" and then IMAGE_NAME1 + "1.jpg"; it is not kept in the saved state.
	 */
	private int PicNum = 0;
	private boolean isFromPatient;
	/**
	 * Working copy of the herb list; the application-wide list changes only after a save succeeds.
	 */
	public List<YfSubmitInternalBean> yfSubmitList=new ArrayList<YfSubmitInternalBean>();
	private Button mSubmitBt;
	private LabelsView yfTv;
	private EditText mGramEditText;
	private SearchAdapter mSearchAdapter;
	private List<NewYfSearchResponseBean.NewYfSearchInternalResponseBean> mSearchData = new ArrayList<NewYfSearchResponseBean.NewYfSearchInternalResponseBean>();
	private ListView mSearchListView;
	private Button sfBt;
	/**
	 * Cleared whenever the user edits the search text, so a dose can only be added for a name
	 * picked from the suggestions.
	 */
	private NewYfSearchResponseBean.NewYfSearchInternalResponseBean selectedSearchData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yf_edit,"药方");
		// The camera app may cause this activity to be recreated, and onActivityResult reads the
		// target file from imageFile, so the path saved in onSaveInstanceState is restored here.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		mdetailid=getIntent().getIntExtra("mdetailid", 0);
		existRealPaths=getIntent().getStringArrayListExtra("realpaths");
		isFromPatient=getIntent().getBooleanExtra("from_patient", false);
		if(isFromPatient){
			findViewById(R.id.yf_input_container).setVisibility(View.GONE);
		}
		mSearchEditText=(EditText) findViewById(R.id.content_et);
		mGramEditText=(EditText) findViewById(R.id.gram_et);
		mSubmitBt=(Button) findViewById(R.id.submit_bt);
		mSubmitBt.setOnClickListener(this);
		sfBt=(Button) findViewById(R.id.sf_bt);
		sfBt.setOnClickListener(this);
		yfTv=(LabelsView) findViewById(R.id.yf_desc_tv);
		// Copies the shared list instead of using it directly, so edits made here are discarded if
		// the screen is left without a successful save.
		yfSubmitList.addAll(((VisitApp) getApplication()).yfSubmitList);
		if(!yfSubmitList.isEmpty()){
			yfTv.setContent(yfSubmitList,true);
		}
		if(!isFromPatient){
			title_right_tv.setText("保存");
			title_right_tv.setOnClickListener(this);
		}
		
		mUploadImgeView = (ImageView) findViewById(R.id.she_add_upload_iv);
		if(isFromPatient){
			mUploadImgeView.setVisibility(View.GONE);
		}
		mUploadImgeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (cameraDialog == null) {
							cameraDialog = new CameraDialog(YfEditActivity.this);
							cameraDialog.setPositiveButton("", YfEditActivity.this);
						} else {
							cameraDialog.show();
						}
					}
				});
		mCardContainer=(LinearLayout) findViewById(R.id.cardContainer);
		mGridLayout=(GridLayout) findViewById(R.id.grid_layout);
		int mWidth=getResources().getDisplayMetrics().widthPixels;
		mGridLayout.removeAllViews();
		space= DensityUtil.dip2px(this, GRID_SPACE_DIP);
		mCardContainer.setPadding(space, space, space, space);
		mGridLayout.setDefaultGap(space);
		
		padding= DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Cell width splits the screen across the grid's columns after one gap per column plus
		// one; for a 1080 px screen, a 60 px space and 3 columns, (1080 - 60 * 4) / 3 = 280 px,
		// and with 15 px padding each cell is 250 px tall.
		width=(mWidth-space*(mGridLayout.getColumnCount()+1))/mGridLayout.getColumnCount();
		
		for (final String item : existRealPaths) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = width;
			params.height = width - padding * 2;
			image.setLayoutParams(params);
			image.setTag(item);
			// Server images are loaded by id through the map URL with fixed 200 by 200 size
			// parameters, not from a local file.
			mFinalBitmap.display(image, new StringBuilder().append(APIProtocol.MAP_URL).append("?id=")
					.append(item).append("&s=0&w=").append(200).append("&h=").append(200).toString());
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageViewGestureUI.class);
					// The viewer receives the id; a later DeletePicEvent carries the same id back,
					// and the image's tag is matched against it.
					intent.putExtra("picUrl", item);
					intent.putExtra("needdelete", true);
					mContext.startActivity(intent);
				}
			});
			mGridLayout.addView(image);
		}
		
		mSearchListView=(ListView) findViewById(R.id.search_listview);
		if (this.mSearchAdapter == null) {
			this.mSearchAdapter = new SearchAdapter(this, this.mSearchData);
			this.mSearchListView.setAdapter(this.mSearchAdapter);
		}
		
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(isSelect){
					// 点击选择后字符串改变，不发送请求
					isSelect = false;
				}else{
					// Any edit by the user invalidates the previous pick, cancels outstanding
					// requests and empties the suggestions; a new search is sent only for a
					// non-empty, trimmed, URI-encoded key.
					selectedSearchData = null;
					String key = s.toString().trim();
					mHttpExecutor.cancelAllRequest();
					mSearchData.clear();
					mSearchAdapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(key)) {
						ConfigOption c=new ConfigOption();
						c.showErrorTip=false;
						mHttpExecutor.executeGetRequest(new StringBuilder().append(APIProtocol.DOC_GET_YF_SEARCH_NEW_URL)
								.append("?skey=").append(Uri.encode(key)).toString(), NewYfSearchResponseBean.class, YfEditActivity.this, c);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
		
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Must be set before setText, because setText calls onTextChanged right away,
				// which would otherwise clear selectedSearchData and start a new search.
				isSelect = true;
				NewYfSearchResponseBean.NewYfSearchInternalResponseBean yfSearchData = mSearchData.get(position);
				mSearchEditText.setText(yfSearchData.hanzi);
				selectedSearchData=yfSearchData;
				mSearchData.clear();
				mSearchAdapter.notifyDataSetChanged();
				mSearchListView.setVisibility(View.GONE);
			}
			
		});
	}
	public void onEventMainThread(NewYfSearchResponseBean response) {
		// Only responses posted for this class with status 0 are used; results are appended
		// because the list was already cleared when the request was sent.
		if (response != null && response.requestParams.posterClass == getClass() && response.status == 0) {
			if (response.data.isEmpty()) {
				mSearchListView.setVisibility(View.GONE);
			} else {
				mSearchListView.setVisibility(View.VISIBLE);
				mSearchData.addAll(response.data);
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Clearing the search text also runs the text watcher, which nulls the pick and empties the
	 * suggestions without a request because the key is empty.
	 */
	private void resetInput(){
		selectedSearchData = null;
		mGramEditText.setText("");
		mSearchEditText.setText("");
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// These three ids come from the CameraDialog, which calls back here because this activity
		// is passed to it as the button listener.
		if (id == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery();
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss();
			takingPicture();
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss();
		} else if (id == R.id.sf_bt) {
			Intent intent=new Intent(this,SfActivity.class);
			startActivity(intent);
		} else if (id == R.id.submit_bt) {
			// Checks run in order: a picked herb, a non-empty dose, then a numeric dose. A result
			// of -1 from TextUtil.parseInt counts as not a number, so a typed dose of -1 is
			// rejected as well.
			if(selectedSearchData==null){
				ToastFactory.showToast(this, "请输入药材名称");
			}else {
				String gramstr=mGramEditText.getText().toString().trim();
				if(TextUtils.isEmpty(gramstr)){
					ToastFactory.showToast(this, "请输入剂量");
				}else {
					int gram=TextUtil.parseInt(gramstr);
					if(gram==-1){
						ToastFactory.showToast(this, "请输入数字");
					}else {
						YfSubmitInternalBean yb=new YfSubmitInternalBean();
						yb.yfgram=gram;
						yb.yfid=selectedSearchData.id;
						yb.yfkey=selectedSearchData.szm;
						yb.yfname=selectedSearchData.hanzi;
						yb.yfunit=selectedSearchData.unit;
						yfSubmitList.add(yb);
						// The labels are rebuilt from the whole list each time rather than adding
						// just the new entry.
						yfTv.removeAllViews();
						yfTv.setContent(yfSubmitList, true);
						resetInput();
					}
				}
			}
		} else if (id == R.id.title_right_tv) {
			// Save: each new local photo becomes a file part, and the herb list and kept server
			// ids go as Base64-encoded JSON; the reply is handled by
			// onEventMainThread(NewBaseResponseBean).
			List<File> files=new ArrayList<File>();
			if (!filePaths.isEmpty()) {
				for (String path : filePaths) {
					files.add(new File(path));
				}
			}
			YfSubmitBean bean=new YfSubmitBean();
			bean.yfs=yfSubmitList;
			bean.erealpaths=existRealPaths;
			Gson gson=new Gson();
			String jsonStr=gson.toJson(bean);
			YfSubmitRequestBean requestBean=new YfSubmitRequestBean();
			requestBean.yf=Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.mdetailid=mdetailid;
			mHttpExecutor.executeUploadRequest(APIProtocol.DOC_ADD_YF_URL, requestBean, files, NewBaseResponseBean.class, this, null);
		}
	}
	

	/** 从相册中获取照片 */
	private void selectPhotoFromGallery() {
		// The picked image comes back to onActivityResult under REQUEST_CODE_SELECT_PICTURE, which
		// reads its URI from the result intent.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera target so it survives recreation while the camera app is open.
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	/** 拍摄照片 */
	private void takingPicture() {
		// When external storage is not mounted, nothing is launched and the tap has no effect.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String picName =  Constants.IMAGE_NAME1 + PicNum++ + ".jpg";
			imageFile = new File(dir, picName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes straight to imageFile, so the result branch
			// reads the photo from that path instead of from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no path is added.
		if (resultCode == RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Bitmap mBitmap = null;
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PICTURE:
					// The path is recorded and set in mFilePath before addUploadView, which uses
					// mFilePath as the new view's tag.
					mFilePath = imageFile.getPath();
					filePaths.add(mFilePath);
					mBitmap = AppUtil.handleTakePicture(imageFile.getPath());
					
					addUploadView(mBitmap);
					
					break;
				case REQUEST_CODE_SELECT_PICTURE:
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							// The gallery URI is resolved to a file path; if the result is empty,
							// the photo is skipped.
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
				default:
					break;
			}
			
			
		}
		
	}
	
	/**
	 * Builds a thumbnail cell with the same size as the server images, tagged with the current
	 * mFilePath, so callers must set mFilePath first.
	 */
	private void addUploadView(Bitmap mBitmap) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);
		image.setImageBitmap(mBitmap);
		image.setTag(mFilePath);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(YfEditActivity.this,ImageViewLocalGestureUI.class);
				// The viewer receives the local path from the tag; deleting there posts a
				// DeleteLocalFileEvent with that path.
				intent.putExtra("filepath", (String)v.getTag());
				intent.putExtra("needdelete", true);
				startActivity(intent);
			}
		});
		mGridLayout.addView(image);
	}
	/**
	 * Removes only the first grid view tagged with the path, and the same path from filePaths, so
	 * the file is no longer uploaded.
	 */
	public void onEventMainThread(DeleteLocalFileEvent event) {
		if (!TextUtils.isEmpty(event.filePath)) {
			for (int i = 0; i < mGridLayout.getChildCount(); i++) {
				View view = mGridLayout.getChildAt(i);
				if (event.filePath.equals(view.getTag())) {
					mGridLayout.removeView(view);
					filePaths.remove(event.filePath);
					return;
				}
			}
		}
	}
	/**
	 * Removes the server image's view and its id from existRealPaths, so the next save leaves it
	 * out of the kept ids.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		if (!TextUtils.isEmpty(event.realPath)) {
			for (int i = 0; i < mGridLayout.getChildCount(); i++) {
				View view = mGridLayout.getChildAt(i);
				if (event.realPath.equals(view.getTag())) {
					mGridLayout.removeView(view);
					
					existRealPaths.remove(event.realPath);
					
					return;
				}
			}
		}
	}
	
	public void onEventMainThread(NewBaseResponseBean baseResponseBean) {
		
		// Also requires the upload URL, since other NewBaseResponseBean replies can reach this
		// handler.
		if (baseResponseBean != null && baseResponseBean.requestParams.posterClass == getClass()
				&& baseResponseBean.requestParams.url.equals(APIProtocol.DOC_ADD_YF_URL) && baseResponseBean.status == 0) {
			
			((VisitApp) getApplication()).yfSubmitList.clear();
			((VisitApp) getApplication()).yfSubmitList.addAll(yfSubmitList);
			
			// The refresh event is posted before finish so other screens can reload the record.
			EventBus.getDefault().post(new RefreshCaseEvent());
			
			finish();
		}
	}
	/**
	 * Entries are matched by dose and key together, so every entry with the same herb and the same
	 * dose is removed.
	 */
	public void onEventMainThread(DeleteYfEvent event) {
		Iterator<YfSubmitInternalBean> iterator = yfSubmitList.iterator();
		while (iterator.hasNext()) {
			YfSubmitInternalBean y = iterator.next();
			if(y.yfgram==event.data.yfgram&&y.yfkey.equals(event.data.yfkey)){
				iterator.remove();
			}
		}
	}
}
