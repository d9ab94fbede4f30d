/*
 * Loads the questions for the `docuid` and `diskey` passed in the intent and shows each one as a
 * page in a ViewPager. Answers from the pages arrive through the `VisitCheckListener1` callbacks
 * and are kept in three result beans: chosen options, single times and time ranges. The save
 * button posts all three as Base64-encoded JSON. Network responses come back as EventBus events
 * and are handled only when their `posterClass` is this activity. Pictures are picked or taken for
 * the question on the current page, uploaded, then added to or removed from that question's `imgs`
 * list.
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

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.VisitPageAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.Result4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.bean.ResultBean4MultiTime;
import com.rennevan.visit.bean.ResultBean4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean4SingleTime;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.SelectPicEvent;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.RegistrationAnswerRequestBean;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegistrationSymptomQusActivity extends BaseActivity implements VisitCheckListener1, View.OnClickListener
{
	/**
	 * Request codes that `onActivityResult` uses to tell a gallery pick from a camera capture.
	 */
	public static final int REQUEST_CODE_SELECT_PICTURE = 101;
	public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	/**
	 * Latest question list from the server; `mData.data`, `pageViews` and `pageViewFactoryList`
	 * share the same order, so `currentPage` indexes all three.
	 */
	VisitDetailResponseBean mData = new VisitDetailResponseBean();
	/**
	 * Option answers for question types 0 and 1, one `Result1` per question id, kept in step by
	 * `OnChecked`.
	 */
	private ResultBean1 mResultBean = new ResultBean1();
	private ResultBean4SingleTime mResultBean4SingleTime = new ResultBean4SingleTime();
	private ResultBean4MultiTime mResultBean4MultiTime = new ResultBean4MultiTime();
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private String docuid, diskey;
	private CameraDialog cameraDialog;
	/**
	 * Counter added to each camera file name so repeated shots in this activity get distinct
	 * files; it is not saved with the instance state.
	 */
	private int PicNum;
	/**
	 * Target file of the pending camera capture; it is saved in `onSaveInstanceState` so the path
	 * survives if the activity is recreated while the camera app is open.
	 */
	File imageFile;
	public int currentPage;
	private int visit_id;
	/**
	 * Path of the image whose deletion request is in flight, read when the `NewBaseResponseBean`
	 * arrives; a second delete before that response overwrites it.
	 */
	private String mDeletedRealpath;
	List<PageViewFactory1> pageViewFactoryList = new ArrayList<PageViewFactory1>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_visit_detail, "病情描述");
		// Restores the camera target before `onActivityResult` needs it in
		// `REQUEST_CODE_TAKE_PICTURE`.
		if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null)
		{
			imageFile = new File(savedInstanceState.getString("imageFile"));
		}
		docuid = getIntent().getStringExtra("docuid");
		diskey = getIntent().getStringExtra("diskey");
		initViews();
		addListener();
		doGetQusList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (imageFile != null)
		{
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("保存");
		viewPager = (ViewPager) findViewById(R.id.visit_pages);
		pageViews = new ArrayList<View>();
	}

	/**
	 * 添加监听器
	 */
	private void addListener()
	{
		title_right_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doAnswer();
			}
		});
	}

	private void doAnswer()
	{
		// Saving is refused only when all three answer lists are empty; a single timed answer is
		// enough to send.
		if (mResultBean.result.isEmpty() && mResultBean4SingleTime.result.isEmpty() && mResultBean4MultiTime.result.isEmpty())
		{
			ToastFactory.showToast(getApplicationContext(), "病情描述不能为空");
		}
		else
		{
			ResultBean4RegistrationAnswer resultBean = new ResultBean4RegistrationAnswer();
			// Only `qusid` and `optid` of each option answer are copied into the request, so
			// `fmid`, `quscont` and `optcontent` are not sent.
			for (int i = 0; i < mResultBean.result.size(); i++)
			{
				Result4RegistrationAnswer r = new Result4RegistrationAnswer();
				r.qusid = mResultBean.result.get(i).qusid;
				r.optid = mResultBean.result.get(i).optid;
				resultBean.result.add(r);
			}
			Gson gson = new Gson();
			String jsonStr = gson.toJson(resultBean);
			String jsonStrSingleTime = gson.toJson(mResultBean4SingleTime);
			String jsonStrMultiTime = gson.toJson(mResultBean4MultiTime);
			RegistrationAnswerRequestBean requestBean = new RegistrationAnswerRequestBean();
			// `Base64.DEFAULT` wraps the output with line breaks, so the server receives
			// multi-line Base64 text for each of the three fields.
			requestBean.answer = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
			requestBean.signaltanswer = Base64.encodeToString(jsonStrSingleTime.getBytes(), Base64.DEFAULT);
			requestBean.multitanswer = Base64.encodeToString(jsonStrMultiTime.getBytes(), Base64.DEFAULT);
			requestBean.uid = VisitApp.getUserInfo().getUid();
			mHttpExecutor.executePostRequest(APIProtocol.PATIENT_GH_ANSWER_URL, requestBean, RegistrationAnswerResponseBean.class, this, null);
		}
	}
	
	public void onEventMainThread(RegistrationAnswerResponseBean event){
		// Responses are broadcast to every subscriber, so those posted for another screen are
		// dropped here.
		if (event == null || event.requestParams.posterClass != getClass())
			return;
		if (event.status != 0)
		{
			ToastFactory.showToast(this, event.statusText);
		}
		else
		{
			// On success a plain `"OK"` string event is posted for any subscriber of `String`
			// events before the screen closes.
			EventBus.getDefault().post("OK");
			finish();
		}
	}


	/**
	 * 刷新视图
	 */
	private void refreshView()
	{
		// With no data the pager still gets an adapter, just with no pages.
		if (null != mData.data)
		{
			int total_num = mData.data.size();
			for (int i = 0; i < total_num; i++)
			{
				PageViewFactory1 mPageViewFactory = new PageViewFactory1(mContext, mData.data.get(i), i + 1, total_num, this);
				pageViews.add(mPageViewFactory.getView());
				pageViewFactoryList.add(mPageViewFactory);
				// The first page is registered up front because ViewPager does not call
				// `onPageSelected` for the initial page.
				if (i == 0)
				{
					EventBus.getDefault().register(mPageViewFactory);
				}
			}
		}
		viewPager.setAdapter(new VisitPageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				currentPage = position;
				// only the page on screen listens for events
				for (int i = 0; i < pageViewFactoryList.size(); i++)
				{
					PageViewFactory1 item = pageViewFactoryList.get(i);
					if (EventBus.getDefault().isRegistered(item))
					{
						EventBus.getDefault().unregister(item);
					}
					if (i == position)
					{
						EventBus.getDefault().register(item);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	/**
	 * 获取病情描述
	 */
	private void doGetQusList()
	{
		// Sends the question list request with `uid`, `docuid` and `diskey` as query parameters;
		// the reply arrives as a `VisitDetailResponseBean` event.
		mHttpExecutor.executeGetRequest(APIProtocol.PATIENT_GH_QUSTION_LIST + "?uid=" + VisitApp.getUserInfo().getUid() + "&docuid=" + docuid + "&diskey=" + diskey, VisitDetailResponseBean.class, this, null);
	}

	public void onEventMainThread(VisitDetailResponseBean event)
	{
		if (event != null && event.requestParams.posterClass == getClass())
		{
			mData = event;
			// Pages are built before answers are seeded; both read the same `event.data` list.
			refreshView();
			addQusidAnswer(event);
		}
	}

	public void onEventMainThread(LoginResponseBean event)
	{
		if (event == null || event.requestParams.posterClass != getClass())
			return;
		if (event.status == 0)
		{
			// A `LoginResponseBean` posted for this screen with status 0 is treated as a
			// successful save.
			ToastFactory.showToast(RegistrationSymptomQusActivity.this, "保存成功");
			finish();
		}
	}

	public void onEventMainThread(SelectPicEvent event)
	{
		// The first event only creates the dialog and routes its buttons to `onClick`; later
		// events call `show()` on that same instance.
		if (cameraDialog == null)
		{
			cameraDialog = new CameraDialog(this);
			cameraDialog.setPositiveButton("", this);
		}
		else
			cameraDialog.show();
	}

	/**
	 * Seeds the answer beans from the server state so previously saved answers are resent. For
	 * example, question 7 of type 1 with options 11 (selected 1), 12 (selected 0) and 13 (selected
	 * 1) yields a `Result1` with `qusid` 7 and `optid` [11, 13]. Choice questions with nothing
	 * selected are skipped. Types 3 and 4 are always added with whatever times the server sent,
	 * and type 2 adds nothing.
	 */
	private void addQusidAnswer(VisitDetailResponseBean event)
	{
		int data_size = event.data.size();
		Result1 temp;
		for (int i = 0; i < data_size; i++)
		{
			switch (event.data.get(i).qustype)
			{
				case 0:
				case 1:
					if (IsExistSelect(event.data.get(i).options))
					{

						int options_size = event.data.get(i).options.size();
						temp = new Result1();
						temp.fmid = visit_id;
						temp.qusid = event.data.get(i).id;
						temp.quscont = event.data.get(i).quscont;
						for (int j = 0; j < options_size; j++)
						{
							if (event.data.get(i).options.get(j).selected == 1)
							{
								temp.optid.add(event.data.get(i).options.get(j).id);
								temp.optcontent.add(event.data.get(i).options.get(j).content);
							}
						}
						mResultBean.result.add(temp);
					}
					break;
				case 3:
					ResultBean4SingleTime.ResultBean4SingleTimeIntern r = mResultBean4SingleTime.new ResultBean4SingleTimeIntern();
					r.qusid = event.data.get(i).id;
					r.signaltime = event.data.get(i).stime;
					mResultBean4SingleTime.result.add(r);
					break;
				case 4:
					ResultBean4MultiTime.ResultBean4MultiTimeIntern r1 = mResultBean4MultiTime.new ResultBean4MultiTimeIntern();
					r1.qusid = event.data.get(i).id;
					r1.multistime = event.data.get(i).mstime;
					r1.multietime = event.data.get(i).metime;
					mResultBean4MultiTime.result.add(r1);
					break;
				case 2:
					break;
				default:
					break;
			}
		}
	}

	private boolean IsExistSelect(List<QusBean.Options> options)
	{
		for (QusBean.Options tmp : options)
		{
			if (tmp.selected == 1)
				return true;
		}
		return false;
	}

	private int OptidExistIndex(List<Integer> optids, int optid)
	{
		// `optids.get(i) == optid` unboxes the Integer, so ids are compared by value.
		int size = optids.size();
		for (int i = 0; i < size; i++)
		{
			if (optids.get(i) == optid)
				return i;
		}
		return -1;
	}

	private int QusidExistIndex(int qusid)
	{
		// Returns the first option answer with the given question id, or -1, by a linear scan.
		int size = mResultBean.result.size();
		for (int i = 0; i < size; i++)
		{
			if (mResultBean.result.get(i).qusid == qusid)
				return i;
		}
		return -1;
	}

	@Override
	public void onClick(View v)
	{
		// The ids are the buttons of `CameraDialog`, which `onEventMainThread(SelectPicEvent)`
		// wired to this listener.
		switch (v.getId())
		{
			case R.id.tv_ablum:
				cameraDialog.dismiss();
				selectPhotoFromGallery();
				break;
			case R.id.tv_camera:
				cameraDialog.dismiss();
				takingPicture();
				break;
			case R.id.tv_cancel:
				cameraDialog.dismiss();
				break;
			default:
				break;
		}
	}

	private void selectPhotoFromGallery()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// The extras are requests to the picker app; whether they are honoured depends on that
		// app.
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	private void takingPicture()
	{
		// When external storage is not mounted nothing happens and the user gets no message.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dir = new File(Constants.IMAGE_PATH);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			// The name is `Constants.IMAGE_NAME1` followed by the counter and ".jpg"; the first
			// shot uses 0, the next 1.
			String picName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
			imageFile = new File(dir, picName);
			Uri imageUri = Uri.fromFile(imageFile);
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			String localPath = null;
			// The picture is attached to the question on the page shown now.
			QusBean qusBean = mData.data.get(currentPage);
			switch (requestCode)
			{
				case REQUEST_CODE_SELECT_PICTURE:
					if (data != null)
					{
						Uri originUri = data.getData();
						if (null != originUri)
						{
							String realPath = AppUtil.handleSelectedPictureAndGetPath(originUri, getApplicationContext());
							if (!TextUtils.isEmpty(realPath))
							{
								localPath = realPath;
								AppUtil.handleTakePicture(realPath);
								VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
								bean.fmid = visit_id;
								bean.qusid = qusBean.id;
								Gson gson = new Gson();
								VisitDetailUploadJson v = new VisitDetailUploadJson();
								v.realpath = qusBean.imgs;
								// `orealpaths` carries the question's current image list as JSON,
								// while the new file goes as the upload's file part.
								bean.orealpaths = gson.toJson(v);
								ConfigOption c = new ConfigOption();
								// The question id rides in `ConfigOption` so the upload response
								// can be matched back to its question.
								c.id = bean.qusid;
								mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, new File(localPath), VisitDetailUploadResponseBean.class, this, c);
							}
						}
					}
					break;
				case REQUEST_CODE_TAKE_PICTURE:
					// Relies on `imageFile` set in `takingPicture` or restored in `onCreate`.
					AppUtil.handleTakePicture(imageFile.getPath());
					localPath = imageFile.getPath();
					VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
					bean.fmid = visit_id;
					bean.qusid = qusBean.id;
					Gson gson = new Gson();
					VisitDetailUploadJson v = new VisitDetailUploadJson();
					v.realpath = qusBean.imgs;
					bean.orealpaths = gson.toJson(v);
					ConfigOption c = new ConfigOption();
					c.id = bean.qusid;
					mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, new File(localPath), VisitDetailUploadResponseBean.class, this, c);
					break;
			}
		}
	}

	public void onEventMainThread(VisitDetailUploadResponseBean event)
	{
		if (event != null && event.requestParams.posterClass == getClass())
		{
			if (event.status != 0)
			{
				ToastFactory.showToast(this, event.statusText);
			}
			else
			{
				// The first returned path is taken as the new image. It is posted as
				// `AddVisitDetailPicEvent`, which reaches only the page factory currently
				// registered.
				if (!event.data.imgs.isEmpty())
				{
					AddVisitDetailPicEvent event1 = new AddVisitDetailPicEvent();
					if (null != event.requestParams.configOption)
						event1.qusid = event.requestParams.configOption.id;
					event1.realpath = event.data.imgs.get(0);
					EventBus.getDefault().post(event1);
					// Defaults to the current page's question and switches to the question whose
					// id came back in `configOption`, so a swipe during the upload still updates
					// the right question.
					QusBean qusBean = mData.data.get(currentPage);
					if (null != event.requestParams.configOption)
						for (QusBean q : mData.data)
							if (q.id == event1.qusid)
								qusBean = q;
					// The path is appended only once, even if the same response is handled twice.
					if (!qusBean.imgs.contains(event1.realpath))
						qusBean.imgs.add(event1.realpath);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Page factories may still be registered; each one is removed so none stays subscribed
		// after the screen is gone.
		for (int i = 0; i < pageViewFactoryList.size(); i++)
		{
			PageViewFactory1 item = pageViewFactoryList.get(i);
			if (EventBus.getDefault().isRegistered(item))
			{
				EventBus.getDefault().unregister(item);
			}
		}
		super.onDestroy();
	}

	/**
	 * Deletion sends the question's image list without the chosen path and no file. The local list
	 * is changed only after the server accepts it in `onEventMainThread(NewBaseResponseBean)`.
	 */
	public void onEventMainThread(DeletePicEvent event)
	{
		QusBean qusBean = mData.data.get(currentPage);
		List<String> imgs = new ArrayList<String>();
		for (String img : qusBean.imgs)
		{
			if (!img.equals(event.realPath))
				imgs.add(img);
		}
		VisitPicUploadRequestBean bean = new VisitPicUploadRequestBean();
		bean.fmid = visit_id;
		bean.qusid = qusBean.id;
		Gson gson = new Gson();
		VisitDetailUploadJson v = new VisitDetailUploadJson();
		v.realpath = imgs;
		bean.orealpaths = gson.toJson(v);
		mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, bean, (File) null, NewBaseResponseBean.class, this, null);
		mDeletedRealpath = event.realPath;
	}

	public void onEventMainThread(NewBaseResponseBean event)
	{
		if (event == null || event.requestParams.posterClass != getClass())
			return;
		else
		{
			// `NewBaseResponseBean` is also a generic reply type, so only replies to the image URL
			// are handled.
			if (event.requestParams.url.equals(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL))
			{
				if (event.status != 0)
				{
					ToastFactory.showToast(this, event.statusText);
				}
				else
				{
					DeletePicEvent event1 = new DeletePicEvent();
					event1.realPath = mDeletedRealpath;
					// The removal uses `currentPage` at the time the reply arrives, then
					// `adjustGridView` updates that page's picture grid.
					mData.data.get(currentPage).imgs.remove(mDeletedRealpath);
					pageViewFactoryList.get(currentPage).adjustGridView(event1);
				}
			}
		}
	}

	/**
	 * For type 0 (single choice) `tag.id` is the question id and `qusid` the option id. For type 1
	 * (multiple choice) `qusid` is the question id and `tag.id` the option id.
	 */
	@Override
	public void OnChecked(int type, int qusid, PageViewFactory1.resultMap tag, boolean isChecked)
	{
		switch (type)
		{
			case 0:
				int index = QusidExistIndex(tag.id);
				if (index == -1)
				{
					Result1 temp = new Result1();
					temp.fmid = visit_id;
					temp.qusid = tag.id;
					temp.optid.add(qusid);
					temp.optcontent.add(tag.content);
					temp.quscont = tag.quscont;
					mResultBean.result.add(temp);
				}
				else
				{
					// A single choice keeps exactly one option: choosing option 12 after 11 on the
					// same question replaces index 0, leaving [12].
					mResultBean.result.get(index).optid.set(0, qusid);
					mResultBean.result.get(index).optcontent.set(0, tag.content);
				}
				break;
			case 1:
				index = QusidExistIndex(qusid);
				if (!isChecked)
				{
					if (index != -1)
					{
						int optid_index = OptidExistIndex(mResultBean.result.get(index).optid, tag.id);
						if (optid_index != -1)
						{
							// Unchecking the last option removes the whole entry, so unanswered
							// questions are not sent. For example [11, 13] becomes [11] after
							// unchecking 13, and the entry is removed after unchecking 11.
							if (mResultBean.result.get(index).optid.size() <= 1)
								mResultBean.result.remove(index);
							else
							{
								mResultBean.result.get(index).optid.remove(optid_index);
								mResultBean.result.get(index).optcontent.remove(optid_index);
							}
						}
					}
				}
				else
				{
					if (index == -1)
					{
						Result1 temp = new Result1();
						temp.fmid = visit_id;
						temp.qusid = qusid;
						temp.optid.add(tag.id);
						temp.optcontent.add(tag.content);
						temp.quscont = tag.quscont;
						mResultBean.result.add(temp);
					}
					else
					{
						int optid_index = OptidExistIndex(mResultBean.result.get(index).optid, tag.id);
						if (optid_index == -1)
						{
							mResultBean.result.get(index).optid.add(tag.id);
							mResultBean.result.get(index).optcontent.add(tag.content);
						}
						else
						{
							// Checking an option already present rewrites the same values, so an
							// option id is never added twice.
							mResultBean.result.get(index).optid.set(optid_index, tag.id);
							mResultBean.result.get(index).optcontent.set(optid_index, tag.content);
						}
					}
				}
				break;
		}
	}

	@Override
	public void OnChecked4SingleTime(int type, int qusid, long timstamp)
	{
		switch (type)
		{
			case 3:
				// Updates the stored time for the question if one exists, otherwise appends a new
				// entry; other types are ignored.
				boolean isExistSingleQusid = false;
				for (ResultBean4SingleTime.ResultBean4SingleTimeIntern r : mResultBean4SingleTime.result)
				{
					if (r.qusid == qusid)
					{
						isExistSingleQusid = true;
						r.signaltime = timstamp;
						break;
					}
				}
				if (!isExistSingleQusid)
				{
					ResultBean4SingleTime.ResultBean4SingleTimeIntern temp = mResultBean4SingleTime.new ResultBean4SingleTimeIntern();
					temp.qusid = qusid;
					temp.signaltime = timstamp;
					mResultBean4SingleTime.result.add(temp);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void OnChecked4MultiTime(int type, int qusid, long stimstamp, long etimstamp)
	{
		switch (type)
		{
			case 4:
				// Same update-or-append by question id, storing both the start and the end of the
				// range.
				boolean isExistMultiQusid = false;
				for (ResultBean4MultiTime.ResultBean4MultiTimeIntern r : mResultBean4MultiTime.result)
				{
					if (r.qusid == qusid)
					{
						isExistMultiQusid = true;
						r.multistime = stimstamp;
						r.multietime = etimstamp;
						break;
					}
				}
				if (!isExistMultiQusid)
				{
					ResultBean4MultiTime.ResultBean4MultiTimeIntern temp = mResultBean4MultiTime.new ResultBean4MultiTimeIntern();
					temp.qusid = qusid;
					temp.multistime = stimstamp;
					temp.multietime = etimstamp;
					mResultBean4MultiTime.result.add(temp);
				}
				break;

			default:
				break;
		}
	}

}
