/*
 * Lets a user fill in and submit one follow-up questionnaire, identified by the visit id passed in
 * the intent. On creation it asks the server whether the visit's tip page was seen and fetches the
 * question list. Each reply comes back through an onEventMainThread handler that acts only on
 * requests this activity posted. The question list becomes one ViewPager page per question, and
 * the answer sets are pre-filled from the server's selections and times. Page widgets report
 * changes through the VisitCheckListener1 callbacks, and submitting encodes every answer set and
 * posts it. Pictures for the current page's question are taken or picked, uploaded with that
 * question's existing image list, and deletions are sent as the reduced list.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.VisitPageAdapter;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.Result4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.bean.ResultBean4MultiTime;
import com.rennevan.visit.bean.ResultBean4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean4SingleTime;
import com.rennevan.visit.bean.ResultBean4Tk;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.SelectPicEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.VisitAnswerRequestBean;
import com.rennevan.visit.http.requestBean.VisitDetailUploadJson;
import com.rennevan.visit.http.requestBean.VisitPicUploadRequestBean;
import com.rennevan.visit.http.responseBean.LoginResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailUploadResponseBean;
import com.rennevan.visit.http.responseBean.VisitTipsCheckResponseBean;
import com.rennevan.visit.interfaces.VisitCheckListener1;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.AppUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CameraDialog;
import com.rennevan.visit.widget.PageViewFactory1;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访填写详情
 */
public class VisitDetailActivity extends BaseActivity implements
		VisitCheckListener1, View.OnClickListener {
	/**
	 * Visit (fmid) sent with every request; 0 when the intent carries no "visit_id" extra.
	 */
	private int visit_id;
	/**
	 * Latest question list; its data list is indexed by the same positions as the pager pages and
	 * pageViewFactoryList.
	 */
	VisitDetailResponseBean mData = new VisitDetailResponseBean();
	private ViewPager viewPager;// 页卡内容
	/**
	 * Set on page change and read by the picture upload, delete and response handlers to pick the
	 * question they act on; 0 until the user swipes.
	 */
	public int currentPage;// 当前页卡编号
	private ArrayList<View> pageViews;
	// 答案集
	private ResultBean1 mResultBean = new ResultBean1();
	/**
	 * Per-question answers for time questions, keyed by qusid; filled from the server on load and
	 * updated by the OnChecked4* callbacks.
	 */
	private ResultBean4SingleTime mResultBean4SingleTime = new ResultBean4SingleTime();
	private ResultBean4MultiTime mResultBean4MultiTime = new ResultBean4MultiTime();
	/**
	 * Fill-in answers, rebuilt from the page EditTexts on every submit rather than kept up to
	 * date.
	 */
	private ResultBean4Tk mResultBean4Tk = new ResultBean4Tk();

	private CameraDialog cameraDialog;
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	/**
	 * Counter appended to captured image file names, so each capture by this instance gets its own
	 * file.
	 */
	private int PicNum;
	/**
	 * Target of the running camera capture; onActivityResult reads it back because the camera
	 * writes to this file instead of returning data.
	 */
	File imageFile;
	/**
	 * One factory per question, in page order, so index i here matches mData.data index i.
	 */
	List<PageViewFactory1> pageViewFactoryList = new ArrayList<PageViewFactory1>();
	/**
	 * Path sent for deletion, kept until the delete response arrives, since that response does not
	 * carry it.
	 */
	private String mDeletedRealpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_detail, "详细");
		if (getIntent() != null) {
			visit_id = getIntent().getIntExtra("visit_id", 0);
		}
		initViews();
		addListener();
		// 提示判断
		String requestUrl = APIProtocol.FLLOW_ME_CHECK_TIP_URL + "?fmid="
				+ visit_id;
		// Both GETs run at once; whichever reply arrives first is handled on its own by the
		// matching onEventMainThread overload.
		mHttpExecutor.executeGetRequest(requestUrl,
				VisitTipsCheckResponseBean.class, this, null);
		doGetQusList();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("提交");
		viewPager = (ViewPager) findViewById(R.id.visit_pages);
		pageViews = new ArrayList<View>();
	}

	private void addListener() {
		title_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAnswer();

			}
		});
	}

	/**
	 * 更新界面
	 */
	private void refreshView() {
		if (mData.data != null) {
			int total_num = mData.data.size();
			for (int i = 0; i < total_num; i++) {
				// Page numbers are 1-based for display (i + 1 of total_num), while list positions
				// stay 0-based.
				PageViewFactory1 mPageViewFactory = new PageViewFactory1(
						mContext, mData.data.get(i), i + 1, total_num, this);
				pageViews.add(mPageViewFactory.getView());

				pageViewFactoryList.add(mPageViewFactory);

				/**
				 * 默认注册第一页EventBus
				 */
				if (i == 0) {
					// Only the first page's factory is registered at build time, so picture events
					// reach page 0 before any swipe.
					EventBus.getDefault().register(mPageViewFactory);
				}
			}
		}
		// Set after the loop so the adapter sees every page; with a null data list the pager gets
		// an empty adapter.
		viewPager.setAdapter(new VisitPageAdapter(pageViews));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Later handlers use this index to choose both mData.data and pageViewFactoryList
				// entries.
				currentPage = position;

				for (int i = 0; i < pageViewFactoryList.size(); i++) {
					PageViewFactory1 item = pageViewFactoryList.get(i);
					if (EventBus.getDefault().isRegistered(item)) {
						EventBus.getDefault().unregister(item);
					}

					if (currentPage == position) {
						EventBus.getDefault().register(item);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 获取随访问题列表，包括单选、多选、单时、多时、填空
	 */
	private void doGetQusList() {
		String requestUrl = APIProtocol.QUSTION_LIST + "?fmid=" + visit_id;
		mHttpExecutor.executeGetRequest(requestUrl,
				VisitDetailResponseBean.class, this, null);
	}

	/**
	 * 随访填写提交
	 */
	private void doAnswer() {
		// 随访填写单选、多选题答案验证
		if (mResultBean.result.isEmpty()) {

		}

		// 随访填写单时答案验证
		if (mResultBean4SingleTime.result.isEmpty()) {

		}

		// 随访填写多时答案验证
		if (mResultBean4MultiTime.result.isEmpty()) {

		}

		/**
		 * 医生在移动端填写随访的答案（单，多选） 为了取消掉result4RegistrationAnswer中的额外字段，
		 * 所以这里使用一个“中间者”重新对其进行数据复制
		 */
		ResultBean4RegistrationAnswer resultBean = new ResultBean4RegistrationAnswer();
		// Copies only qusid and optid of each choice answer, leaving out fmid, option text and
		// question text from the submitted JSON.
		for (int i = 0; i < mResultBean.result.size(); i++) {
			Result4RegistrationAnswer r = new Result4RegistrationAnswer();
			r.qusid = mResultBean.result.get(i).qusid;
			r.optid = mResultBean.result.get(i).optid;
			resultBean.result.add(r);
		}

		/**
		 * 填空题答案
		 */
		mResultBean4Tk.result.clear();
		for (PageViewFactory1 p : pageViewFactoryList) {
			// Type 5 marks fill-in questions; their text is read straight from the page view.
			if (p.getQusBean().qustype == 5) {
				ResultBean4Tk.ResultBean4TkIntern r = mResultBean4Tk.new ResultBean4TkIntern();
				r.qusid = p.getQusBean().id;
				View view = p.getViewWithoutInit();
				EditText tk_answer_et = (EditText) view
						.findViewById(R.id.tk_answer_et);
				r.tk = tk_answer_et.getText().toString();
				mResultBean4Tk.result.add(r);
			}
		}

		// Each answer set is converted to JSON, then Base64 with Base64.DEFAULT, which inserts
		// line breaks into long output; getBytes uses the platform charset, UTF-8 on Android.
		Gson gson = new Gson();

		String jsonStr = gson.toJson(resultBean);
		String jsonStrSingleTime = gson.toJson(mResultBean4SingleTime);
		String jsonStrMultiTime = gson.toJson(mResultBean4MultiTime);
		String jsonStrTk = gson.toJson(mResultBean4Tk);

		VisitAnswerRequestBean requestBean = new VisitAnswerRequestBean();
		requestBean.fmid = visit_id;
		requestBean.answer = Base64.encodeToString(jsonStr.getBytes(),
				Base64.DEFAULT);
		requestBean.signaltanswer = Base64.encodeToString(
				jsonStrSingleTime.getBytes(), Base64.DEFAULT);
		requestBean.multitanswer = Base64.encodeToString(
				jsonStrMultiTime.getBytes(), Base64.DEFAULT);
		requestBean.tkanswer = Base64.encodeToString(jsonStrTk.getBytes(),
				Base64.DEFAULT);

		// The reply is parsed as LoginResponseBean, so it is handled by the LoginResponseBean
		// overload below.
		mHttpExecutor.executePostRequest(APIProtocol.ANSWER, requestBean,
				LoginResponseBean.class, this, null);

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(VisitDetailResponseBean event) {
		// Replies are broadcast; comparing posterClass drops those requested by other screens.
		if (event != null && event.requestParams.posterClass == getClass()) {
			mData = event;
			// Pages are built before answers are filled in; the pre-fill only touches the answer
			// sets, not the page views.
			refreshView();
			// 填充已有答案
			addQusidAnswer(event);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(VisitTipsCheckResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.data != null) {
				if (event.status == 0) {
					// 判断提示是否被查看，未查看则打开提示页
					if (!event.data.cflag) {
						Intent intent = new Intent(VisitDetailActivity.this,
								VisitTipsActivity.class);
						intent.putExtra("visit_id", visit_id);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 随访提交结果
	 * 
	 * @param event
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(LoginResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// Only status 0 closes the screen; any other status leaves the form open with no
			// message.
			if (event.status == 0) {
				ToastFactory.showToast(VisitDetailActivity.this, "提交成功");
				finish();
			}
		}
	}

	/**
	 * 当点击的遇到有图片选择的时候，会触发此方法
	 * 
	 * @param event
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(SelectPicEvent event) {
		// The dialog is built once and reused; its buttons call this activity's onClick.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(this);
			cameraDialog.setPositiveButton("", this);
		} else {
			cameraDialog.show();
		}
	}

	/**
	 * 答案回调接口
	 * 
	 * 这两个参数确实是不一样的，可能原来接口也是这个，我没全看接口，不确定， resultMap(知道对问题的回答，问题ID等)
	 */
	@Override
	public void OnChecked(int type, int qusid, PageViewFactory1.resultMap tag, boolean isChecked) {
		// The meaning of the two ids depends on type: for type 0, tag.id is the question and qusid
		// is the option; for type 1, qusid is the question and tag.id is the option.
		switch (type) {
		case 0:
			// 单选进入
			int index = QusidExistIndex(tag.id);
			// A single-choice question holds one option, so an existing entry has slot 0
			// overwritten instead of growing.
			if (index == -1) {
				// 问题中没有此ID
				Result1 temp = new Result1();
				temp.fmid = visit_id;
				temp.qusid = tag.id;
				temp.optid.add(qusid);
				temp.optcontent.add(tag.content);
				temp.quscont = tag.quscont;
				mResultBean.result.add(temp);
			} else {
				// 列表中找到问题
				mResultBean.result.get(index).optid.set(0, qusid);
				mResultBean.result.get(index).optcontent.set(0, tag.content);
			}
			break;
		case 1:
			int index1 = QusidExistIndex(qusid);
			// Multi-choice: a check adds the option once, re-checking a present option leaves the
			// same value, and an uncheck removes it.
			if (isChecked) {
				// 选中加入answer
				if (index1 == -1) {
					// 问题中没有此ID
					Result1 temp = new Result1();
					temp.fmid = visit_id;
					temp.qusid = qusid;
					temp.optid.add(tag.id);
					temp.optcontent.add(tag.content);
					temp.quscont = tag.quscont;
					mResultBean.result.add(temp);
				} else {
					// 列表找到问题
					int optid_index = OptidExistIndex(
							mResultBean.result.get(index1).optid, tag.id);
					if (optid_index == -1) {
						// answer中没有optid
						mResultBean.result.get(index1).optid.add(tag.id);
						mResultBean.result.get(index1).optcontent
								.add(tag.content);
					} else {
						// answer中有optid
						mResultBean.result.get(index1).optid.set(optid_index,
								tag.id);
						mResultBean.result.get(index1).optcontent.set(
								optid_index, tag.content);
					}

				}
			} else {
				// 取消选择，在answer中删除
				if (index1 != -1) {
					// 列表找到问题
					int optid_index = OptidExistIndex(
							mResultBean.result.get(index1).optid, tag.id);
					if (optid_index != -1) {
						// 选项存在，删除
						if (mResultBean.result.get(index1).optid.size() <= 1) {
							// 当前问题中只有这一个选项，删除所有根Id
							mResultBean.result.remove(index1);
						} else {
							// 当前问题不只有这一个选项
							mResultBean.result.get(index1).optid
									.remove(optid_index);
							mResultBean.result.get(index1).optcontent
									.remove(optid_index);
						}

					}
				}
			}

			break;
		}
	}

	/**
	 * 对单时结果回调接口
	 */
	@Override
	public void OnChecked4SingleTime(int type, int qusid, long timstamp) {
		switch (type) {
		// Only type 3 is handled; an existing entry for qusid gets the new timestamp and the
		// method returns, otherwise one entry is appended.
		case 3:
			List<ResultBean4SingleTime.ResultBean4SingleTimeIntern> list = mResultBean4SingleTime.result;
			for (ResultBean4SingleTime.ResultBean4SingleTimeIntern r : list) {
				if (r.qusid == qusid) {
					r.signaltime = timstamp;
					return;
				}
			}

			ResultBean4SingleTime.ResultBean4SingleTimeIntern r = mResultBean4SingleTime.new ResultBean4SingleTimeIntern();
			r.qusid = qusid;
			r.signaltime = timstamp;
			list.add(r);

			break;
		}
	}

	/**
	 * 对多时结果回调接口
	 */
	@Override
	public void OnChecked4MultiTime(int type, int qusid, long stimstamp,
			long etimstamp) {
		switch (type) {
		// Same update-or-append rule as single time, storing start and end for type 4 questions.
		case 4:
			List<ResultBean4MultiTime.ResultBean4MultiTimeIntern> list = mResultBean4MultiTime.result;
			for (ResultBean4MultiTime.ResultBean4MultiTimeIntern r : list) {
				if (r.qusid == qusid) {
					r.multistime = stimstamp;
					r.multietime = etimstamp;
					return;
				}
			}

			ResultBean4MultiTime.ResultBean4MultiTimeIntern r = mResultBean4MultiTime.new ResultBean4MultiTimeIntern();
			r.qusid = qusid;
			r.multistime = stimstamp;
			r.multietime = etimstamp;
			list.add(r);
			break;
		}
	}

	/**
	 * 添加问题ID答案
	 */
	private void addQusidAnswer(VisitDetailResponseBean event) {
		Result1 temp;
		int data_size = event.data.size();
		// options数组的大小
		int options_size;
		// Server state becomes the starting answers so unchanged questions are still submitted.
		for (int i = 0; i < data_size; i++) {
			switch (event.data.get(i).qustype) {
			case 0:
			case 1:
				// 单选多选
				if (IsExistSelect(event.data.get(i).options)) {
					options_size = event.data.get(i).options.size();
					temp = new Result1();
					temp.fmid = visit_id;
					temp.qusid = event.data.get(i).id;
					temp.quscont = event.data.get(i).quscont;
					for (int j = 0; j < options_size; j++) {
						if (event.data.get(i).options.get(j).selected == 1) {
							// 被选择了
							temp.optid.add(event.data.get(i).options.get(j).id);
							temp.optcontent
									.add(event.data.get(i).options.get(j).content);
						}

					}

					mResultBean.result.add(temp);
				}
				break;
			// Time questions are always added with whatever times the server returned, so a later
			// callback updates this entry instead of appending.
			case 3:
				// 单时
				ResultBean4SingleTime.ResultBean4SingleTimeIntern r = mResultBean4SingleTime.new ResultBean4SingleTimeIntern();
				r.qusid = event.data.get(i).id;
				r.signaltime = event.data.get(i).stime;
				mResultBean4SingleTime.result.add(r);

				break;
			case 4:
				// 复时
				ResultBean4MultiTime.ResultBean4MultiTimeIntern r1 = mResultBean4MultiTime.new ResultBean4MultiTimeIntern();
				r1.qusid = event.data.get(i).id;
				r1.multistime = event.data.get(i).mstime;
				r1.multietime = event.data.get(i).metime;
				mResultBean4MultiTime.result.add(r1);

				break;
			}
		}
	}

	/**
	 * 判断selected==true是否存在
	 * 
	 * @param options
	 * @return
	 */
	private boolean IsExistSelect(List<QusBean.Options> options) {
		// Returns true at the first option with selected == 1; an empty list gives false.
		boolean exist = false;
		for (QusBean.Options tmp : options) {
			if (tmp.selected == 1) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 对于单选及多选的存在判断
	 * 
	 * @param optids
	 * @param optid
	 * @return
	 */
	private int OptidExistIndex(List<Integer> optids, int optid) {
		int index = -1;
		int size = optids.size();
		for (int i = 0; i < size; i++) {
			// The Integer from the list is unboxed for comparison with the int, so values are
			// compared, not references.
			if (optids.get(i) == optid) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * 查找问题ID在答案集中的位置
	 * 
	 * @param qusid
	 * @return
	 */
	private int QusidExistIndex(int qusid) {
		// Linear search of choice answers by question id; -1 tells the callers to append a new
		// entry.
		int index = -1;
		int size = mResultBean.result.size();
		for (int i = 0; i < size; i++) {
			if (mResultBean.result.get(i).qusid == qusid) {
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	public void onClick(View view) {
		// The ids are the three buttons of the camera dialog; each dismisses it before acting.
		switch (view.getId()) {
		case R.id.tv_camera:
			cameraDialog.dismiss();
			takingPicture();
			break;
		case R.id.tv_ablum:
			cameraDialog.dismiss();
			selectPhotoFromGallery();
			break;
		case R.id.tv_cancel:
			cameraDialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 从相册中选择照片
	 */
	private void selectPhotoFromGallery() {
		// Result arrives in onActivityResult with REQUEST_CODE_SELECT_PICTURE; the picked image
		// comes back as a content Uri in data.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * 拍照
	 */
	private void takingPicture() {
		String storageState = Environment.getExternalStorageState();
		// With external storage not mounted nothing happens and the dialog simply closes.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(Constants.IMAGE_PATH);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// E.g. the first capture is named IMAGE_NAME1 + "0.jpg", the next IMAGE_NAME1 +
			// "1.jpg".
			String fileName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
			imageFile = new File(fileDir, fileName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent takePictureIntent = new Intent();
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// we will handle the returned data in onActivityResult
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers return without any upload.
		if (resultCode == RESULT_OK) {
			/**
			 * 延时稍作等待
			 */
			try {
				// Blocks the main thread 200 ms before reading the image file.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The upload targets the question on the page shown now, so the page must be the one
			// that opened the dialog.
			QusBean qusBean = mData.data.get(currentPage);
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// The helper turns the content Uri into a file path; an empty path skips
						// the upload.
						String path = AppUtil.handleSelectedPictureAndGetPath(
								uri, getApplicationContext());
						if (!TextUtils.isEmpty(path)) {
							AppUtil.handleTakePicture(path);

							VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
							bean.fmid = visit_id;
							bean.qusid = qusBean.id;

							Gson gson = new Gson();
							VisitDetailUploadJson v = new VisitDetailUploadJson();
							// The question's current image list is sent along with the new file as
							// JSON in orealpaths.
							v.realpath = qusBean.imgs;
							bean.orealpaths = gson.toJson(v);

							ConfigOption c = new ConfigOption();
							// The question id rides in ConfigOption so the upload reply can find
							// its question even if the page changes.
							c.id = bean.qusid;

							mHttpExecutor.executeUploadRequest(
									APIProtocol.FLLOW_ME_ANSWER_IMGS_URL,
									bean, new File(path),
									VisitDetailUploadResponseBean.class, this,
									c);
						}
					}
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:

				// Uses the file chosen in takingPicture; the intent data is not read because
				// EXTRA_OUTPUT was set.
				AppUtil.handleTakePicture(imageFile.getPath());

				String path = imageFile.getPath();

				VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
				bean.fmid = visit_id;
				bean.qusid = qusBean.id;

				Gson gson = new Gson();
				VisitDetailUploadJson v = new VisitDetailUploadJson();
				v.realpath = qusBean.imgs;
				bean.orealpaths = gson.toJson(v);

				ConfigOption c = new ConfigOption();
				c.id = bean.qusid;

				mHttpExecutor.executeUploadRequest(
						APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, new File(
								path), VisitDetailUploadResponseBean.class,
						this, c);

				break;

			}
		}
	}

	public void onEventMainThread(VisitDetailUploadResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				// Only the first returned image path is used; an empty list leaves the view and
				// model unchanged.
				if (!event.data.imgs.isEmpty()) {
					AddVisitDetailPicEvent event1 = new AddVisitDetailPicEvent();
					if (event.requestParams.configOption != null) {
						event1.qusid = event.requestParams.configOption.id;
					}

					event1.realpath = event.data.imgs.get(0);
					// Goes to whichever page factories are registered on EventBus, which adds the
					// picture to their grid.
					EventBus.getDefault().post(event1);

					// Starts with the current page's question and switches to the one whose id
					// matches the request, so the path lands on the right question.
					QusBean qusBean = mData.data.get(currentPage);
					for (QusBean q : mData.data) {
						if (q.id == event1.qusid) {
							qusBean = q;
							break;
						}
					}
					// The contains check keeps a path from being stored twice when the same reply
					// is seen again.
					if (!qusBean.imgs.contains(event1.realpath)) {
						qusBean.imgs.add(event1.realpath);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Factories must be unregistered, or EventBus keeps references to them and their views
		// after this activity ends.
		for (int i = 0; i < pageViewFactoryList.size(); i++) {
			PageViewFactory1 item = pageViewFactoryList.get(i);
			if (EventBus.getDefault().isRegistered(item)) {
				EventBus.getDefault().unregister(item);
			}
		}
		super.onDestroy();

	}

	public void onEventMainThread(DeletePicEvent event) {
		// Deletion works on the current page's question: the remaining images are sent as the full
		// list with no file.
		QusBean qusBean = mData.data.get(currentPage);
		List<String> imgs = new ArrayList<String>();
		for (String img : qusBean.imgs) {
			if (!img.equals(event.realPath)) {
				imgs.add(img);
			}
		}

		VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
		bean.fmid = visit_id;
		bean.qusid = qusBean.id;
		Gson gson = new Gson();
		VisitDetailUploadJson v = new VisitDetailUploadJson();
		v.realpath = imgs;
		bean.orealpaths = gson.toJson(v);
		mHttpExecutor.executeUploadRequest(
				APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, (File) null,
				NewBaseResponseBean.class, this, null);
		// Stored for the NewBaseResponseBean handler, which removes this path once the server
		// confirms.
		mDeletedRealpath = event.realPath;
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(NewBaseResponseBean event) {
		// The url check keeps other NewBaseResponseBean replies of this activity from triggering a
		// removal.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.requestParams.url
						.equals(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL)) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {
				/**
				 * 删除成功后从view中移除
				 */
				DeletePicEvent event1 = new DeletePicEvent();
				event1.realPath = mDeletedRealpath;
				// Removes the path from the question model and from the grid of whichever page is
				// current when the reply arrives.
				mData.data.get(currentPage).imgs.remove(mDeletedRealpath);
				pageViewFactoryList.get(currentPage).adjustGridView(event1);
			}
		}
	}

}
