/*
 * Shows the options for one kind of personal information as a single-choice list and submits the
 * chosen one. onCreate reads the "kind" extra and requests the option list. The response handler
 * adds one radio button per option, tagged with its bean, and a check listener keeps the chosen
 * bean in selectModels. An EditContentEvent renames the selected option, the title-bar confirm
 * button posts the choice, and a successful reply closes the screen and broadcasts a refresh
 * event.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.bean.UserBaseInfoSelectModel;
import com.rennevan.visit.bean.UserBaseInfoSelectSubmitBean;
import com.rennevan.visit.eventbus.EditContentEvent;
import com.rennevan.visit.eventbus.UserBaseInfoEditRefreshEvent;
import com.rennevan.visit.http.requestBean.UserBaseInfoSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoSelectDetailListResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoSelectDetailListResponseBean.UserBaseInfoSelectDetailListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息编辑单选页面
 */
public class UserBaseInfoSingleEditActivity extends BaseActivity {

	private RadioGroup mRadioGroup;
	
	/**
	 * Taken from the "kind" intent extra and sent both in the list query and in the submit
	 * request, so both calls refer to the same category.
	 */
	private String kind;
	/**
	 * Holds at most one bean, because the check listener clears it before adding; it stays empty
	 * until the user checks a button, which is what the confirm button tests.
	 */
	private List<UserBaseInfoSelectDetailListInternalResponseBean> selectModels = new ArrayList<UserBaseInfoSelectDetailListInternalResponseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_base_info_edit_single, "明细");
		kind = getIntent().getStringExtra("kind");
		initViews();
		addListener();
		
		// Started after initViews, so mRadioGroup is already set when the response arrives through
		// onEventMainThread.
		mHttpExecutor.executeGetRequest(APIProtocol.USER_BASE_INFO_URL + "?kind=" + kind, UserBaseInfoSelectDetailListResponseBean.class, this, null);
	}
	
	public void onEventMainThread(UserBaseInfoSelectDetailListResponseBean event) {
		// The event bus hands every response of this type to every subscriber, so only replies to
		// requests posted by this activity class are used.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if(event.data!=null && event.status == 0){
				int size = event.data.size();
				for (int i = 0; i < size; i++) {
					// Each button carries its option bean as its tag, so the check listener and
					// the edit handler can get the bean back from the view.
					final RadioButton rdbtn = (RadioButton) LayoutInflater
							.from(this).inflate(R.layout.radio_button, null);
					rdbtn.setText(event.data.get(i).name);
					rdbtn.setChecked(false);
					rdbtn.setTag(event.data.get(i));
					mRadioGroup.addView(rdbtn);
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton rdbtn = (RadioButton) mRadioGroup
										.findViewById(checkedId);
								UserBaseInfoSelectDetailListInternalResponseBean tizhiSelectModel = (UserBaseInfoSelectDetailListInternalResponseBean) rdbtn
										.getTag();
								// Clearing before adding keeps a single selection: checking option
								// B after option A leaves only B in the list.
								selectModels.clear();
								selectModels.add(tizhiSelectModel);
								// For the free-text option, opens an editor prefilled with its
								// name and id; the EditContentEvent handler below matches edits by
								// that id.
								if ("OTHER".equals(tizhiSelectModel.type)) {
									Intent intent = new Intent(UserBaseInfoSingleEditActivity.this,
											ToutongOtherEditActivity.class);
									intent.putExtra("content",
											tizhiSelectModel.name);
									intent.putExtra("id",
											tizhiSelectModel.id);
									startActivity(intent);
								}
							}
						});
			}
		}
	}
	
	/**
	 * Applies edited text only when the edited id belongs to the selected bean, for example id 7
	 * with content "头晕". The bean's name and the text of the button whose tagged bean has id 7
	 * then both become "头晕", so the next submit sends the edited text.
	 */
	public void onEventMainThread(EditContentEvent event) {
		for(UserBaseInfoSelectDetailListInternalResponseBean j : selectModels){
			if(j.id == event.id){
				j.name = event.content;
				
				for(int i=0;i<mRadioGroup.getChildCount();i++){
					RadioButton view = (RadioButton) mRadioGroup.getChildAt(i);
					UserBaseInfoSelectDetailListInternalResponseBean ji = (UserBaseInfoSelectDetailListInternalResponseBean) view.getTag();
					if(ji.id == event.id){
						ji.name = j.name;
						view.setText(event.content);
						break;
					}
				}
				break;
			}
		}
	}

	private void initViews() {
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("确定");
		mRadioGroup = (RadioGroup) findViewById(R.id.visit_radio);
	}

	private void addListener() {
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectModels.isEmpty()) {
					// Only the name and type of the selected option are copied into the submitted
					// model; the id is not sent.
					List<UserBaseInfoSelectModel> detail = new ArrayList<UserBaseInfoSelectModel>();
					for(UserBaseInfoSelectDetailListInternalResponseBean u : selectModels){
						UserBaseInfoSelectModel modelBean = new UserBaseInfoSelectModel(); 
						modelBean.name = u.name;
						modelBean.type = u.type;
						detail.add(modelBean);
					}
					
					UserBaseInfoSelectSubmitBean submitBean = new UserBaseInfoSelectSubmitBean();
					submitBean.detail = detail;
					
					Gson gson = new Gson();
					String jsonStr = gson.toJson(submitBean);
					
					UserBaseInfoSubmitRequestBean requestBean = new UserBaseInfoSubmitRequestBean();
					// The JSON is Base64-encoded with DEFAULT flags, which insert line breaks into
					// the encoded text, before being put in the request.
					requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
					requestBean.kind = kind;
					mHttpExecutor.executePostRequest(APIProtocol.USER_BASE_INFO_ADD_URL, requestBean, NewBaseResponseBean.class,
							UserBaseInfoSingleEditActivity.this, null);
				} else {
					ToastFactory.showToast(getApplicationContext(), "选择不能为空");
				}
			}
		});
	}
	public void onEventMainThread(NewBaseResponseBean event) {
		// The URL check separates the reply to this submit from other NewBaseResponseBean replies
		// posted by this class.
		if(event != null && event.requestParams.posterClass == getClass() &&
				event.status == 0 && APIProtocol.USER_BASE_INFO_ADD_URL.equals(event.requestParams.url)){
			finish();
			// The refresh event lets other screens reload the saved information after this one
			// closes.
			EventBus.getDefault().post(new UserBaseInfoEditRefreshEvent());
		}
	}
}
