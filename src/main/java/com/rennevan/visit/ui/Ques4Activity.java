/*
 * Runs step four of a seven-step questionnaire. It loads the questions for `oid`, builds one pager
 * page per question, and collects the chosen options in `mResultBean`. Once the answers cover
 * every page, it posts them as Base64 JSON and opens `Ques5Activity` on success. Pictures for the
 * shown question are taken or picked, then uploaded together with that question's image list.
 * Deletions resend the list without the removed path and update the page only after the server
 * replies. Server replies arrive as EventBus events, and each handler ignores replies whose
 * `requestParams.posterClass` is not this class.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.VisitPageAdapter;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.QusBean.Options;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.Result4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.bean.ResultBean4RegistrationAnswer;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.eventbus.SelectPicEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.Ques4RequestBean;
import com.rennevan.visit.http.requestBean.VisitDetailUploadJson;
import com.rennevan.visit.http.requestBean.VisitPicUploadRequestBean;
import com.rennevan.visit.http.responseBean.LoginResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationAnswerResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailUploadResponseBean;
import com.rennevan.visit.interfaces.VisitCheckListener1;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.PageViewFactory1;
import com.rennevan.visit.widget.PageViewFactory1.resultMap;
import com.rennevan.visit.widget.SingleButtonCustomDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Ques4Activity extends QuesBaseActivity implements VisitCheckListener1, OnClickListener {

	/**
	 * 选择图片
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;// 从手机相册中选择图片的返回值
	/**
	 * 拍照
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;// 拍照时的返回值

	/**
	 * Created on the first `SelectPicEvent` and shown on later ones; this activity receives its
	 * camera, album and cancel clicks through `onClick`.
	 */
	private CameraDialog cameraDialog;
	/**
	 * Target file for the camera capture. It is saved in `onSaveInstanceState` and restored in
	 * `onCreate`, so `onActivityResult` can still find the photo if the activity was recreated
	 * while the camera was open.
	 */
	File imageFile;
	/**
	 * Appended to each capture's file name so every photo taken in this activity instance gets a
	 * new file; it starts at 0 and is not saved across recreation.
	 */
	private int PicNum;
	/**
	 * Starts empty and is replaced by the question list response; `data` is indexed by page
	 * position because `refreshView` adds one page per entry in the same order.
	 */
	VisitDetailResponseBean mData = new VisitDetailResponseBean();
	private Button btn_next, btn_previous;
	/**
	 * Set only by `onPageSelected`, so it stays 0 until the first swipe; uploads and deletions use
	 * it to pick the question.
	 */
	public int currentPage;
	private String docuid;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private EditText content_et;
	private TextView tv_ques_tip;
	/**
	 * Remember the pending deletion until its reply arrives; a second delete before that reply
	 * overwrites both values.
	 */
	private String mDeletedRealpath;
	private int mDeletedPage;

	/**
	 * Holds at most one `Result1` per question id; `doAnswer` compares its size with the page
	 * count.
	 */
	private ResultBean1 mResultBean = new ResultBean1();
	/**
	 * Kept parallel to `pageViews`: index i is the factory that built page i.
	 */
	List<PageViewFactory1> pageViewFactoryList = new ArrayList<PageViewFactory1>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques4, "身体情况");
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		setSwipeBackEnable(false);

		// Not used on this screen except to be passed on to `Ques5Activity`.
		docuid = getIntent().getStringExtra("docuid");

		initViews();
		// Runs after `initViews`, because the response handler fills `viewPager` and `pageViews`.
		doGetQusList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	private void initViews() {

		tv_ques_tip = (TextView) findViewById(R.id.tv_ques_tip);
		tv_ques_tip.setVisibility(View.VISIBLE);
		tv_ques_tip.setText("操作提示：请滑动切换问题并进行作答，所有问题回答完毕之后方可进行下一步操作");
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_previous = (Button) findViewById(R.id.btn_previous);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doAnswer();

			}
		});
		btn_previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Simply closes this step; answers collected here are not kept.
				finish();

			}
		});

		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("4/7");
		viewPager = (ViewPager) findViewById(R.id.visit_pages);
		pageViews = new ArrayList<View>();
	}

	private void doAnswer() {
		// Only counts entries, e.g. 5 pages and 5 answered questions submits, while 4 shows the
		// dialog. Questions of other types never get an entry, so they must be matched by extra
		// choice answers.
		if (mResultBean.result.size() >= pageViews.size()) {
			ResultBean4RegistrationAnswer resultBean = new ResultBean4RegistrationAnswer();
			// Only question and option ids are sent; the content texts stored alongside them are
			// dropped.
			for (int i = 0; i < mResultBean.result.size(); i++) {
				Result4RegistrationAnswer r = new Result4RegistrationAnswer();
				r.qusid = mResultBean.result.get(i).qusid;
				r.optid = mResultBean.result.get(i).optid;
				resultBean.result.add(r);
			}
			Gson gson = new Gson();
			String jsonStr = gson.toJson(resultBean);

			Ques4RequestBean requestBean = new Ques4RequestBean();
			// `getBytes()` uses the platform default charset, and `Base64.DEFAULT` inserts line
			// breaks in long output.
			requestBean.answer = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.oid = oid;
			mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTANSWER_SAVE_URL, requestBean,
					RegistrationAnswerResponseBean.class, this, null);
		} else {
			// Any exception while building or showing the dialog is printed and swallowed, so the
			// tap then has no visible effect.
			try {
				final SingleButtonCustomDialog dialog = new SingleButtonCustomDialog(mContext);
				dialog.setTitle("请回答完所有问题");
				dialog.setMessage("请滑动切换问题并进行作答，所有问题回答完毕之后方可进行下一步操作");
				dialog.setNegativeButton("我知道了", new OnClickListener() {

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
	}

	public void onEventMainThread(RegistrationAnswerResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Also checks the URL so other replies of this type are ignored; this screen stays
			// open under `Ques5Activity`.
			if (event.status == 0 && APIProtocol.PT_PATIENT_PTANSWER_SAVE_URL.equals(event.requestParams.url)) {
				Intent intent = new Intent(Ques4Activity.this, Ques5Activity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("docuid", docuid);
				startActivity(intent);
			}
		}
	}

	/**
	 * 补充AdapterView
	 */
	private void refreshView() {
		if (mData.data != null) {
			// Each factory receives its 1-based page number and the total, e.g. page 2 of 6, and
			// reports answers back through `OnChecked`.
			int total_num = mData.data.size();
			for (int i = 0; i < total_num; i++) {
				PageViewFactory1 mPageViewFactory = new PageViewFactory1(mContext, mData.data.get(i), i + 1,
						total_num, this);
				pageViews.add(mPageViewFactory.getView());
				pageViewFactoryList.add(mPageViewFactory);
				// Only the first page is registered at first, because page 0 is shown before any
				// swipe.
				if (i == 0)
					EventBus.getDefault().register(mPageViewFactory);
			}
		}
		viewPager.setAdapter(new VisitPageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// only the page being shown receives events
				for (int i = 0; i < pageViewFactoryList.size(); i++) {
					PageViewFactory1 item = pageViewFactoryList.get(i);
					if (EventBus.getDefault().isRegistered(item))
						EventBus.getDefault().unregister(item);
					if (i == position)
						EventBus.getDefault().register(item);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 请求问题列表
	 */
	private void doGetQusList() {
		// The question list is fetched for the current `oid`, passed as a query parameter.
		mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTANSWER_GET_URL + "?oid=" + oid,
				VisitDetailResponseBean.class, this, null);
	}

	/**
	 * 响应医生文档问题列表
	 * 
	 */
	public void onEventMainThread(VisitDetailResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Nothing is shown unless the status is 0 and the data is non-null. `mData` is set
			// first because `refreshView` reads it.
			if (event.status == 0 && event.data != null) {
				mData = event;
				refreshView();
				addQusidAnswer(event);
			}
		}
	}

	public void onEventMainThread(LoginResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				ToastFactory.showToast(Ques4Activity.this, "保存成功");
				// On success, shows a saved message and closes the screen.
				finish();
			}
		}
	}

	public void onEventMainThread(SelectPicEvent event) {
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(this);
			cameraDialog.setPositiveButton("", this);
		} else {
			cameraDialog.show();
		}
	}

	// 默认点选其中的一项作为结果项，此处进行遍历初始化
	private void addQusidAnswer(VisitDetailResponseBean event) {
		int data_size = event.data.size();
		for (int i = 0; i < data_size; i++) {
			switch (event.data.get(i).qustype) {
			case 0:
			case 1:
				if (event.data.get(i).options.isEmpty() || !IsExistSelect(event.data.get(i).options))
					break;
				int options_size = event.data.get(i).options.size();
				Result1 temp = new Result1();
				temp.qusid = event.data.get(i).id;
				temp.quscont = event.data.get(i).quscont;
				for (int j = 0; j < options_size; j++) {
					if (event.data.get(i).options.get(j).selected == 1) {
						temp.optid.add(event.data.get(i).options.get(j).id);
						temp.optcontent.add(event.data.get(i).options.get(j).content);
					}
				}
				mResultBean.result.add(temp);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true as soon as one option has `selected == 1`; an empty list gives false.
	 */
	private boolean IsExistSelect(List<Options> options) {
		boolean flag = false;
		for (Options tmp : options) {
			if (tmp.selected == 1) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 判断选项的optid是否存在于optids中
	 * 
	 * @return optid所在列表中的索引值
	 */
	private int OptidExistIndex(List<Integer> optids, int optid) {
		// `optids.get(i) == optid` unboxes the `Integer`, so values are compared rather than
		// object references.
		int size = optids.size();
		for (int i = 0; i < size; i++) {
			if (optids.get(i) == optid)
				return i;
		}
		return -1;
	}

	/**
	 * 判断问题的qusid是否存在于mResultBean中
	 * 
	 * @return tag所在数据列表中的索引值
	 */
	private int QusidExistIndex(int qusid) {
		// Linear search by question id; -1 means the question has no answer yet.
		int size = mResultBean.result.size();
		for (int i = 0; i < size; i++) {
			if (mResultBean.result.get(i).qusid == qusid) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View view) {

		// These ids belong to the camera dialog's views, which route clicks here through
		// `setPositiveButton("", this)`.
		switch (view.getId()) {
		case R.id.tv_camera:// 相机
			cameraDialog.dismiss();
			takingPicture();
			break;
		case R.id.tv_ablum:// 相册
			cameraDialog.dismiss();
			selectPhotoFromGallery();
			break;
		case R.id.tv_cancel:
			cameraDialog.dismiss();
			break;
		}
	}

	/**
	 * 选择图片
	 */
	private void selectPhotoFromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		// These extras are only requests to the picker; the result is read from `data.getData()`,
		// not from returned bitmap data.
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);

	}

	/**
	 * 拍照
	 */
	private void takingPicture() {
		// Does nothing, with no message, when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Example: with `PicNum` at 0 the name is `IMAGE_NAME1` followed by "0.jpg", and
			// `PicNum` becomes 1.
			String picName = Constants.IMAGE_NAME1 + PicNum++ + ".jpg";
			imageFile = new File(dir, picName);

			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With `EXTRA_OUTPUT` the camera writes to `imageFile`, which is why the camera branch
			// of `onActivityResult` reads `imageFile` rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick or capture leaves everything unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		try {
			// The main thread pauses for 200 ms before the image is processed.
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// The question is the one shown when the result returns, not necessarily the one shown
		// when the camera opened.
		QusBean qusBean = mData.data.get(currentPage);
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PICTURE:
			AppUtil.handleTakePicture(imageFile.getPath());
			String path1 = imageFile.getPath();
			VisitPicUploadRequestBean bean1 = new VisitPicUploadRequestBean();
			bean1.qusid = qusBean.id;
			Gson gson1 = new Gson();
			VisitDetailUploadJson v1 = new VisitDetailUploadJson();
			// The question's current image list is sent as JSON alongside the new file.
			v1.realpath = qusBean.imgs;
			bean1.orealpaths = gson1.toJson(v1);
			ConfigOption c1 = new ConfigOption();
			// The question id travels in the config option so the reply handler can find the
			// question it belongs to.
			c1.id = bean1.qusid;
			mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean1, new File(path1),
					VisitDetailUploadResponseBean.class, Ques4Activity.this, c1);
			break;
		case REQUEST_CODE_SELECT_PICTURE:
			// 选择图片返回
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}
			String path = AppUtil.handleSelectedPictureAndGetPath(uri, this.getApplicationContext());
			// An unresolvable pick yields an empty path and is ignored.
			if (TextUtils.isEmpty(path)) {
				return;
			}
			AppUtil.handleTakePicture(path);
			VisitPicUploadRequestBean bean2 = new VisitPicUploadRequestBean();
			bean2.qusid = qusBean.id;
			Gson gson2 = new Gson();
			VisitDetailUploadJson v2 = new VisitDetailUploadJson();
			v2.realpath = qusBean.imgs;
			bean2.orealpaths = gson2.toJson(v2);
			ConfigOption c2 = new ConfigOption();
			c2.id = bean2.qusid;
			mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean2, new File(path),
					VisitDetailUploadResponseBean.class, Ques4Activity.this, c2);
			break;
		}
	}

	public void onEventMainThread(VisitDetailUploadResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(Ques4Activity.this, event.statusText);
			} else {
				// Only the first returned path is used; if no config option came back,
				// `event1.qusid` keeps its default value.
				if (!event.data.imgs.isEmpty()) {
					AddVisitDetailPicEvent event1 = new AddVisitDetailPicEvent();
					if (event.requestParams.configOption != null)
						event1.qusid = event.requestParams.configOption.id;
					event1.realpath = event.data.imgs.get(0);
					EventBus.getDefault().post(event1);

					// Keeps the local image list in step with the server so later uploads and
					// deletions send the full list; a path already present is not added twice.
					for (QusBean qusBean : mData.data) {
						if (qusBean.id == event1.qusid && !qusBean.imgs.contains(event1.realpath))
							qusBean.imgs.add(event1.realpath);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The factories registered by `onPageSelected` or `refreshView` are unregistered here so
		// the bus holds no reference to them after destruction.
		for (int i = 0; i < pageViewFactoryList.size(); i++) {
			PageViewFactory1 item = pageViewFactoryList.get(i);
			if (EventBus.getDefault().isRegistered(item))
				EventBus.getDefault().unregister(item);
		}
		super.onDestroy();
	}

	public void onEventMainThread(DeletePicEvent event) {
		// Every entry equal to the deleted path is left out of the list sent. The local list is
		// not changed until the reply succeeds.
		QusBean qusBean = mData.data.get(currentPage);
		List<String> imgs = new ArrayList<String>();
		for (String img : qusBean.imgs) {
			if (!img.equals(event.realPath))
				imgs.add(img);
		}
		VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
		bean.qusid = qusBean.id;
		Gson gson = new Gson();
		VisitDetailUploadJson v = new VisitDetailUploadJson();
		v.realpath = imgs;
		bean.orealpaths = gson.toJson(v);
		// No file is attached, so the request carries only the new list. Its reply type,
		// `NewBaseResponseBean`, is what routes it to the deletion handler below.
		mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, (File) null, NewBaseResponseBean.class,
				Ques4Activity.this, null);
		mDeletedRealpath = event.realPath;
		mDeletedPage = currentPage;
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Only the image-list URL is handled; a non-zero status shows the server's text and
			// leaves the page unchanged.
			if (event.requestParams.url.equals(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL)) {
				if (event.status != 0) {
					ToastFactory.showToast(Ques4Activity.this, event.statusText);
				} else {
					DeletePicEvent event1 = new DeletePicEvent();
					event1.realPath = mDeletedRealpath;

					// The page is the one that was shown when the deletion was requested.
					PageViewFactory1 pageViewFactory = pageViewFactoryList.get(mDeletedPage);
					// `List.remove(Object)` drops only the first matching path, and then the
					// page's grid is adjusted to match.
					mData.data.get(mDeletedPage).imgs.remove(mDeletedRealpath);
					pageViewFactory.adjustGridView(event1);
				}
			}
		}
	}

	@Override
	public void OnChecked(int type, int qusid, resultMap tag, boolean isChecked) {
		switch (type) {
		case 0:
			// For type 0 the answer is keyed by `tag.id` and `qusid` is stored as the option id;
			// type 1 below uses the opposite roles.
			int index = QusidExistIndex(tag.id);
			if (index == -1) {
				Result1 temp = new Result1();
				temp.qusid = tag.id;
				temp.optid.add(qusid);
				temp.optcontent.add(tag.content);
				temp.quscont = tag.quscont;
				mResultBean.result.add(temp);
			} else {
				// A single-choice answer keeps one option, replaced in place. Example: question 7
				// picking option 3 and then option 5 leaves optid [5].
				mResultBean.result.get(index).optid.set(0, qusid);
				mResultBean.result.get(index).optcontent.set(0, tag.content);
			}
			break;
		case 1:
			int index1 = QusidExistIndex(qusid);
			// Unchecking removes the option, and removing the last one removes the whole entry.
			// Example: optid [4, 9], uncheck 9 gives [4], then uncheck 4 drops the entry, so the
			// question counts as unanswered again.
			if (isChecked == false) {
				if (index1 != -1) {
					int optid_index = OptidExistIndex(mResultBean.result.get(index1).optid, tag.id);
					if (optid_index != -1) {
						if (mResultBean.result.get(index1).optid.size() <= 1) {
							mResultBean.result.remove(index1);
						} else {
							mResultBean.result.get(index1).optid.remove(optid_index);
							mResultBean.result.get(index1).optcontent.remove(optid_index);
						}
					}
				}
			} else {
				if (index1 == -1) {
					Result1 temp = new Result1();
					temp.qusid = qusid;
					temp.optid.add(tag.id);
					temp.optcontent.add(tag.content);
					temp.quscont = tag.quscont;
					mResultBean.result.add(temp);
				} else {
					int optid_index = OptidExistIndex(mResultBean.result.get(index1).optid, tag.id);
					if (optid_index == -1) {
						mResultBean.result.get(index1).optid.add(tag.id);
						mResultBean.result.get(index1).optcontent.add(tag.content);
					} else {
						// An option already present is rewritten with the same values, so the
						// lists do not change.
						mResultBean.result.get(index1).optid.set(optid_index, tag.id);
						mResultBean.result.get(index1).optcontent.set(optid_index, tag.content);
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Single-time answers are not recorded on this screen.
	 */
	@Override
	public void OnChecked4SingleTime(int type, int qusid, long timstamp) {

	}

	/**
	 * Time-range answers are likewise not recorded.
	 */
	@Override
	public void OnChecked4MultiTime(int type, int qusid, long stimstamp, long etimstamp) {

	}

	public void onEventMainThread(EndRegistrationEvent bean) {
		// Closes this step whenever any screen posts the end-of-registration event.
		finish();
	}
}
