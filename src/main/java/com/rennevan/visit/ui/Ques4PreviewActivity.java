/*
 * Shows one pager page per questionnaire question for the record keyed by oid, keeps the user's
 * single- and multi-choice answers, and saves them. It also uploads or removes pictures attached
 * to each question. onCreate reads the intent extras, builds the views and issues a GET. The
 * response callback stores mData, builds the pages, seeds mResultBean from options the server
 * already marked selected, and jumps to the requested page. OnChecked keeps mResultBean current,
 * and Save posts the answers. Only the selected page's PageViewFactory1 stays registered on
 * EventBus, and onDestroy unregisters them all.
 */
package com.rennevan.visit.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.adapters.VisitPageAdapter;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.bean.Result1;
import com.rennevan.visit.bean.Result4RegistrationAnswer;
import com.rennevan.visit.bean.ResultBean1;
import com.rennevan.visit.bean.ResultBean4RegistrationAnswer;
import com.rennevan.visit.commons.Constants;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.ModifyQue4Event;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**身体情况预览界面，主要显示系统的问题**/
public class Ques4PreviewActivity extends BaseActivity implements VisitCheckListener1,View.OnClickListener{
  /**
   * Request codes let onActivityResult tell a gallery pick from a camera capture.
   */
  public static final int REQUEST_CODE_SELECT_PICTURE = 101;
  public static final int REQUEST_CODE_TAKE_PICTURE = 102;
	/**
	 * Updated by onPageSelected; picture uploads, deletes and their callbacks all act on
	 * mData.data at this position.
	 */
	public int currentPage;  
	private ViewPager viewPager; 
	private ArrayList<View> pageViews;  
	private Button btn_next; 
	private Button btn_previous;
	/**
	 * Target file for the camera. It is written into the saved state so the path survives if the
	 * activity is recreated while the camera app is in front.
	 */
	File imageFile;    
	private String docuid;     
	/**
	 * Sent with the question fetch and with the answer save.
	 */
	private String oid;  //审查数据主键
	private EditText content_et;
	private CameraDialog cameraDialog;
	/**
	 * Counter appended to camera file names; it starts at zero for each new activity instance.
	 */
	private int PicNum;	
	/**
	 * Page to show once the questions load, from the intent; 0 leaves the pager on the first page.
	 */
	private int index;
	/**
	 * Holds the path from the latest DeletePicEvent until the server replies; only one pending
	 * value is kept.
	 */
	private String mDeletedRealpath;//删除图片的路径
	/**
	 * Starts as an empty bean and is replaced by the fetch response; its data list lines up with
	 * the pager pages.
	 */
	VisitDetailResponseBean mData = new VisitDetailResponseBean();
	/**
	 * One Result1 per answered question, found by qusid. doAnswer compares its size with the page
	 * count.
	 */
	private ResultBean1 mResultBean = new ResultBean1();
	/**
	 * Parallel to pageViews: entry i is the factory whose view is page i.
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
		docuid = getIntent().getStringExtra("docuid");
		oid = getIntent().getStringExtra("oid");//审查数据主键
		index = getIntent().getIntExtra("index", 0);
	  	// initViews must run before the fetch so that viewPager exists when the response calls
	  	// refreshView.
	  	initViews();
	  	doGetQusList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	private void initViews(){
  	
		btn_next = (Button) findViewById(R.id.btn_next);
		// The screen is a single step: next becomes Save and previous is hidden.
		btn_next.setText("保存");
		btn_previous =  (Button) findViewById(R.id.btn_previous);
		btn_previous.setVisibility(View.GONE);
		btn_next.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 doAnswer();
			 }
		});
		btn_previous.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 finish();
			 }
		});	
  	
		title_right_tv.setVisibility(View.VISIBLE);
		// Fixed step label: the fourth of seven screens.
		title_right_tv.setText("4/7");
		
		viewPager = (ViewPager) findViewById(R.id.visit_pages);
		// Filled by refreshView once questions arrive.
		pageViews = new ArrayList<View>();
	
	}
  
	/**
	 * Completeness is checked only by count. With 5 pages, 5 result entries pass and 4 show the
	 * toast. Question types other than 0 and 1 never add entries, so pages of those types make the
	 * check harder to pass.
	 */
	private void doAnswer(){
		if (mResultBean.result.size() >= pageViews.size())
		{
			ResultBean4RegistrationAnswer resultBean = new ResultBean4RegistrationAnswer();//上传的答案类信息
			for (int i = 0; i < mResultBean.result.size(); i++)
			{
				Result4RegistrationAnswer r = new Result4RegistrationAnswer();
				// Only qusid and optid are sent; quscont and optcontent stay local.
				r.qusid = mResultBean.result.get(i).qusid;
				r.optid = mResultBean.result.get(i).optid;
				resultBean.result.add(r);
			}
			Gson gson = new Gson();
			String jsonStr = gson.toJson(resultBean);
			Ques4RequestBean requestBean = new Ques4RequestBean();
			// The JSON uses the platform default charset. Base64.DEFAULT wraps the output with
			// line breaks.
			requestBean.answer = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
  		requestBean.oid = oid;
			// Passing this as poster makes the response come back to
			// onEventMainThread(RegistrationAnswerResponseBean) with this class as posterClass.
			mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTANSWER_SAVE_URL, requestBean, RegistrationAnswerResponseBean.class, this, null);
		}else {
			ToastFactory.showToast(getApplicationContext(), "请回答完所有问题");
		}    
	}
	
	/**保存回调**/ 
	public void onEventMainThread(RegistrationAnswerResponseBean event){
		// Responses arrive through a shared bus, so posterClass and url filter out replies to
		// other screens' requests.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && APIProtocol.PT_PATIENT_PTANSWER_SAVE_URL.equals(event.requestParams.url)) {
				finish();
				// Posted after finish so listeners can reload the answers this screen saved.
				EventBus.getDefault().post(new ModifyQue4Event());
			}
		}
	}

	/**更新View**/
	private void refreshView() {
		// Each page is told its position as i+1 of the total. Only the first factory is
		// registered, matching page 0, which the pager shows first. If data is null, the adapter
		// gets an empty list.
		if (mData.data != null) {
			int total_num = mData.data.size();
			for (int i = 0; i < total_num; i++) {
				PageViewFactory1 mPageViewFactory = new PageViewFactory1(
						mContext, mData.data.get(i), i + 1, total_num, this);
				pageViews.add(mPageViewFactory.getView());
				pageViewFactoryList.add(mPageViewFactory);

				if (i == 0) {
					EventBus.getDefault().register(mPageViewFactory);
				}
			}
			
		}
		viewPager.setAdapter(new VisitPageAdapter(pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Every factory is unregistered, then only the selected one is registered again.
				// Bus events that pages handle therefore reach one page.
				currentPage = arg0;
				// 只让当前页面接收事件
				for (int i = 0; i < pageViewFactoryList.size(); i++) {
					PageViewFactory1 item = pageViewFactoryList.get(i);
					if (EventBus.getDefault().isRegistered(item)) {  
						EventBus.getDefault().unregister(item);
					}

					if (i == arg0) {  
						EventBus.getDefault().register(item);
					}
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
	
	/**获取问题列表 **/
	private void doGetQusList() { 
		// oid is appended to the query string without encoding.
		mHttpExecutor.executeGetRequest(new StringBuilder().append(APIProtocol.PT_PATIENT_PTANSWER_GET_URL).append("?oid=").append(oid).toString(), VisitDetailResponseBean.class, this, null);
	}
	
	/**获取问题列表回调 **/
	public void onEventMainThread(VisitDetailResponseBean event) {  
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data != null) {
				// refreshView must run before addQusidAnswer, because setCurrentItem there needs
				// the adapter in place.
				mData = event;
				refreshView();
				addQusidAnswer(event);
			}
		}
	}	
	
	/**
	 * On a success reply posted by this class, confirms with a toast and closes.
	 */
	public void onEventMainThread(LoginResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
		if (event.status == 0) {
			ToastFactory.showToast(this, "保存成功");
			finish();
		}
		}
	}
	
	/**点击发图片按钮**/
	public void onEventMainThread(SelectPicEvent event) {
		// The first event only builds the dialog and wires this activity as its click listener.
		// show() is called here only on later events, once the dialog exists.
		if (cameraDialog == null) {
			cameraDialog = new CameraDialog(this);
			cameraDialog.setPositiveButton("", this);
		} else {
			cameraDialog.show();
		}
	}
	
	/**添加问题答案**/
	private void addQusidAnswer(VisitDetailResponseBean event){
		// Seeds answers only for types 0 and 1 where at least one option has selected == 1. For
		// example, options with selected [0,1,1] give one Result1 holding the second and third
		// option ids in list order.
		int data_size = event.data.size();
		for (int i = 0; i < data_size; i++) {
			switch (event.data.get(i).qustype) {
			case 0: //单选题 
			case 1://多选题
				if (IsExistSelect(event.data.get(i).options)) {
					int options_size = event.data.get(i).options.size();
					Result1 temp = new Result1(); //构建用户审查信息实例
					temp.qusid = event.data.get(i).id;
					temp.quscont = event.data.get(i).quscont;
					for (int j = 0; j < options_size; j++) {
						if (event.data.get(i).options.get(j).selected == 1) { //后台表明答案已经选中
							temp.optid.add(event.data.get(i).options.get(j).id);
							temp.optcontent.add(event.data.get(i).options.get(j).content);
						}
					}
					mResultBean.result.add(temp);
				}
				break;
			default:
				break;
			}
		}
		if (index > 0) {
			// Because the page listener is already set, this also fires onPageSelected, which sets
			// currentPage and moves the bus registration.
			viewPager.setCurrentItem(index);
		}
	}
	
	/**判断后台是否返回了答案选中**/
	private boolean IsExistSelect(List<QusBean.Options> options){
		// Returns true at the first option with selected == 1. An empty list returns false.
		for(QusBean.Options tmp : options){
			if(tmp.selected == 1){
				return true;
			}
		}
		return false;
	}
	
	/**判断答案是否已经存在**/
	private int OptidExistIndex(List<Integer> optids,int optid){
		int size = optids.size();
		for(int i = 0 ; i < size ; i++){
			// Compares boxed values with equals, so ids are matched by value, not by Integer
			// identity. Returns the position or -1.
			if(Integer.valueOf(optid).equals(optids.get(i))){
				return i;
			}
		}
		return -1;
	}
	
	/**判断问题答案是否已经存在**/
	private int QusidExistIndex(int qusid){
		// Linear search by question id; returns the first match or -1.
		int size = mResultBean.result.size();
		for(int i = 0 ; i < size ; i++){
			if(mResultBean.result.get(i).qusid == qusid){
				return i;
			}
		} 
		return -1;
	} 
	
	/**点击事件 **/
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		// Each dialog choice dismisses the dialog first; the three ids come from the dialog's
		// layout.
		if (id == R.id.tv_ablum) {
			cameraDialog.dismiss();
			selectPhotoFromGallery();
		} else if (id == R.id.tv_camera) {
			cameraDialog.dismiss(); 
			takingPicture();
		} else if (id == R.id.tv_cancel) {
			cameraDialog.dismiss(); 
		}
	}
	
	/**选择图片**/
	private void selectPhotoFromGallery(){
		Intent intent = new Intent();
		// The pick returns a content Uri in the result data, handled under
		// REQUEST_CODE_SELECT_PICTURE.
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}
	
	/**拍照**/
	private void takingPicture(){
		// Without mounted external storage nothing is launched and the user gets no message.
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}

		// 文件夹
		File dir = new File(Constants.IMAGE_PATH);	// 创建照片的存储目录
		if (!dir.exists()) { 
			dir.mkdirs();
		}

		// 文件名
		String picName = Constants.IMAGE_NAME1 + (PicNum++) + ".jpg";
		// 图片文件
		imageFile = new File(dir, picName);
		// 图片存放的URI
		Uri imageUri = Uri.fromFile(imageFile);	
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to imageFile through this file Uri, and
		// onActivityResult reads it back from imageFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}
	

	/* 处理选择/拍照的图片 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The 200 ms sleep blocks the main thread before the file
		// is read.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
		
			// The picture is attached to the question on the visible page when the result arrives.
			QusBean qusBean = mData.data.get(currentPage);//获取当前的问题
			
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				AppUtil.handleTakePicture(imageFile.getPath());
				String path1=imageFile.getPath();
				VisitPicUploadRequestBean requestBean = new VisitPicUploadRequestBean();//传图片类信息
				requestBean.qusid=qusBean.id;//问题id
				Gson gson = new Gson();
				VisitDetailUploadJson visitDetailUploadJson = new VisitDetailUploadJson();
				// The question's current image list travels as JSON next to the new file.
				// configOption.id carries the qusid so the upload callback can find the question.
				visitDetailUploadJson.realpath = qusBean.imgs;
				requestBean.orealpaths =gson.toJson(visitDetailUploadJson);//图片路径
				ConfigOption configOption = new ConfigOption();
				configOption.id = requestBean.qusid;
				mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, requestBean, new File(path1),VisitDetailUploadResponseBean.class, this ,configOption); //传图片类
				break;
			case REQUEST_CODE_SELECT_PICTURE: // 启动选择图片 
				if (null != data) {
					Uri uri = data.getData();
					if (uri != null) {
						// The content Uri is turned into a file path; an empty path means nothing
						// is uploaded.
						String path = AppUtil.handleSelectedPictureAndGetPath(
								uri, getApplicationContext());
						if (!TextUtils.isEmpty(path)) { 
							AppUtil.handleTakePicture(path);
		
						    VisitPicUploadRequestBean requestBean1 = new VisitPicUploadRequestBean();
							requestBean1.qusid=qusBean.id;
							Gson gson1 = new Gson();
							VisitDetailUploadJson visitDetailUploadJson1 = new VisitDetailUploadJson();
							visitDetailUploadJson1.realpath = qusBean.imgs;
							requestBean1.orealpaths =gson1.toJson(visitDetailUploadJson1);
							ConfigOption configOption1 = new ConfigOption();
							configOption1.id = requestBean1.qusid;
							mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, requestBean1, new File(path),VisitDetailUploadResponseBean.class, this ,configOption1); //传图片类
						}
					}
				}
				break;
			}
		}
	} 
	
	
	/**上传图片回调**/
	public void onEventMainThread(VisitDetailUploadResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) { 
				ToastFactory.showToast(this, event.statusText);//返回失败发送错误信息
			} else {
				// Only the first returned path is used. It is posted to the registered page as an
				// AddVisitDetailPicEvent.
				if (!event.data.imgs.isEmpty()) {
					AddVisitDetailPicEvent event1 = new AddVisitDetailPicEvent();
					if(event.requestParams.configOption!=null)
						event1.qusid = event.requestParams.configOption.id;
					event1.realpath = event.data.imgs.get(0);
					EventBus.getDefault().post(event1); //发送发图到问题
					
					// Falls back to the visible page's question if no question has the returned
					// qusid. The contains check keeps a path from being stored twice.
					QusBean qusBean2 = mData.data.get(currentPage);
					for (QusBean q : mData.data) {
						if (q.id == event1.qusid) {
							qusBean2 = q;
							break;
						}
					}
					if(!qusBean2.imgs.contains(event1.realpath))
						qusBean2.imgs.add(event1.realpath); //更新问题图片实例
				}
			} 
		}
	}
	
	/**页面销毁**/
	protected void onDestroy() {
		// Every factory is unregistered, whichever page is selected, before the base class tears
		// down.
		for (int i = 0; i < pageViewFactoryList.size(); i++) { //遍历问题，注销eventbus 
			PageViewFactory1 item = pageViewFactoryList.get(i);
			if (EventBus.getDefault().isRegistered(item)) {  
				EventBus.getDefault().unregister(item);
			}
		}
		super.onDestroy();
	}
	
/** 删除图片所作的事件**/
	public void onEventMainThread(DeletePicEvent event){
		// The upload sends the visible question's images minus every entry equal to the deleted
		// path, with no file. The local list stays unchanged until the server confirms.
		QusBean qusBean = mData.data.get(currentPage);
		List<String> imgs = new ArrayList<String>();//图片的传输类
		for (String img : qusBean.imgs) { //遍历问题的图片
			if (!img.equals(event.realPath)) { //如果不为删除的图片
				imgs.add(img);//把其余图片都加入
			}
		}
		VisitPicUploadRequestBean requestBean = new VisitPicUploadRequestBean();//图片传输申请
		requestBean.qusid = qusBean.id;
		Gson gson = new Gson();
		VisitDetailUploadJson visitDetailUploadJson = new VisitDetailUploadJson();
		visitDetailUploadJson.realpath = imgs;//图片路径
		requestBean.orealpaths = gson.toJson(visitDetailUploadJson);
		mHttpExecutor.executeUploadRequest(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL, requestBean, (File) null, NewBaseResponseBean.class, this, null);
		// Read by the NewBaseResponseBean callback, which has no other way to know which path was
		// deleted.
		mDeletedRealpath = event.realPath;
	}
	
	/**删除图片的回调函数**/
	public void onEventMainThread(NewBaseResponseBean event){
		if (event != null && event.requestParams.posterClass == getClass()) {		
			// On success, removes one occurrence of the path from the question at currentPage and
			// has that page's grid drop it.
			if (event.requestParams.url.equals(APIProtocol.FLLOW_ME_ANSWER_IMGS_URL)) { //如果上传的网址与发送的网址相同
  			if (event.status != 0) {
  				ToastFactory.showToast(this, event.statusText);
  			}else {
  				DeletePicEvent event1 = new DeletePicEvent();
  				event1.realPath = mDeletedRealpath;
  				mData.data.get(currentPage).imgs.remove(mDeletedRealpath);
  				pageViewFactoryList.get(currentPage).adjustGridView(event1);
  			}
  		}
  	}
  }
	
	/**gridview点击事件回调**/
	@Override
	public void OnChecked(int type, int qusid, PageViewFactory1.resultMap tag,
			boolean isChecked) {
		// For type 0, tag.id is the question id and the qusid argument is the chosen option id.
		// For type 1 the roles are swapped. The local index declared here shadows the start-page
		// field, which stays untouched.
		switch(type){
		case 0://单选
			int index = QusidExistIndex(tag.id); //查询是否存在当前问题的实例
			if(index == -1){ //不存在
				Result1 temp = new Result1();
				temp.qusid = tag.id;
				temp.optid.add(qusid);
				temp.optcontent.add(tag.content);
				temp.quscont = tag.quscont;
				mResultBean.result.add(temp);
			}else{
				// A single-choice entry keeps one option at position 0. Choosing option 9 after
				// option 4 gives optid [9].
				mResultBean.result.get(index).optid.set(0, qusid);
				mResultBean.result.get(index).optcontent.set(0, tag.content); //记录内容
			}
			break;
		case 1: //多选
			index = QusidExistIndex(qusid);
			// Checking adds the option if absent. Re-checking an existing option rewrites the same
			// value.
			if(isChecked){ //当选择问题有结果
				if(index == -1){
					Result1 temp = new Result1();
					temp.qusid = qusid;
					temp.optid.add(tag.id);
					temp.optcontent.add(tag.content);
					temp.quscont = tag.quscont;
					mResultBean.result.add(temp);
				} else {
					int optid_index = OptidExistIndex(mResultBean.result.get(index).optid, tag.id);
					if(optid_index == -1){
						mResultBean.result.get(index).optid.add(tag.id);
						mResultBean.result.get(index).optcontent.add(tag.content);
					} else {
						mResultBean.result.get(index).optid.set(optid_index, tag.id);
						mResultBean.result.get(index).optcontent.set(optid_index, tag.content);
					}
				}
			}else{ //当选择问题无结果
				// Unchecking removes the option. If it was the last one, the whole entry goes, so
				// doAnswer's count drops. For example, optid [3,7] becomes [3] when 7 is
				// unchecked, and the entry is removed when 3 is then unchecked.
				if(index != -1){
					int optid_index = OptidExistIndex(mResultBean.result.get(index).optid, tag.id);
					if(optid_index != -1){
						if(mResultBean.result.get(index).optid.size() <= 1){
							mResultBean.result.remove(index); //则删除该实例
						}else{
							mResultBean.result.get(index).optid.remove(optid_index);
							mResultBean.result.get(index).optcontent.remove(optid_index);
						}
					}
				}
			}
			break; 
		default:
			break;
		}
	}

	@Override
	public void OnChecked4SingleTime(int type, int qusid, long timstamp) {
		
	}

	@Override
	public void OnChecked4MultiTime(int type, int qusid, long stimstamp,
			long etimstamp) {
		
	}

}
