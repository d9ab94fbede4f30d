/*
 * Lets the user tick several options of one kind and submit them. The options are fetched by kind
 * and arrive as an event that adds one checkbox per option to mLinearLayout, while check changes
 * keep selectModels in step. Ticking an OTHER option opens a text editor whose result returns as
 * an EditContentEvent and renames that option. The title button encodes the selection and posts
 * it; on success the screen closes and tells the list screen to reload.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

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
 * 基本信息 - 多选
 */
public class UserBaseInfoMultiEditActivity extends BaseActivity{
    private LinearLayout mLinearLayout;
	/**
	 * Checked options in check order; the tag objects themselves are stored, so renames made on
	 * them show up both here and at submit.
	 */
	private List<UserBaseInfoSelectDetailListInternalResponseBean> selectModels = new ArrayList<UserBaseInfoSelectDetailListInternalResponseBean>();
	private String kind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_base_info_edit_multi,"明细");
        // kind selects which option set to load and is sent back with the submit.
        kind = getIntent().getStringExtra("kind");
        initViews();
        addListener();
        mHttpExecutor.executeGetRequest(APIProtocol.USER_BASE_INFO_URL+"?kind="+kind, UserBaseInfoSelectDetailListResponseBean.class, UserBaseInfoMultiEditActivity.this, null);
    }

	public void onEventMainThread(UserBaseInfoSelectDetailListResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass() && event.data != null && event.status == 0) {
			for (int i = 0,l = event.data.size(); i < l; i++) {
				// Each checkbox carries its option bean as tag so the change listener and
				// EditContentEvent can find it by id.
				final CheckBox rdbtn = (CheckBox) LayoutInflater.from(UserBaseInfoMultiEditActivity.this).inflate(R.layout.checkbox, null);
				rdbtn.setText(event.data.get(i).name);
				rdbtn.setTag(event.data.get(i));
				rdbtn.setChecked(false);
				rdbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						UserBaseInfoSelectDetailListInternalResponseBean tizhiSelectModel = (UserBaseInfoSelectDetailListInternalResponseBean) buttonView.getTag();
						if(!isChecked){
							// Unchecking removes the first selected entry with the same id; the
							// break right after remove ends the for-each before it reads the
							// changed list again.
							for (UserBaseInfoSelectDetailListInternalResponseBean t : selectModels) {
								if(t.id == tizhiSelectModel.id){
									selectModels.remove(t);
									break;
								}
							}
							return;
						}
						// An OTHER option stays selected and also opens a free-text screen with
						// its current name and id; the edited text comes back as an
						// EditContentEvent.
						selectModels.add(tizhiSelectModel);
						if("OTHER".equals(tizhiSelectModel.type)){//进入其它页面
                            Intent intent = new Intent(UserBaseInfoMultiEditActivity.this, ToutongOtherEditActivity.class);
                            intent.putExtra("content", tizhiSelectModel.name);
                            intent.putExtra("id", tizhiSelectModel.id);
                            startActivity(intent);
						}
					}
				});
				mLinearLayout.addView(rdbtn);
			}
		}
	}
	
	/**
	 * Applies edited text only to an option still selected: renames it and the checkbox tagged
	 * with the same id, stopping at the first match.
	 */
	public void onEventMainThread(EditContentEvent event) {
		for (UserBaseInfoSelectDetailListInternalResponseBean j : selectModels) {
			if(j.id == event.id){
				j.name = event.content;
				for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
					CheckBox view = (CheckBox) mLinearLayout.getChildAt(i);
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
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_visit_check);
	}

	private void addListener() {
		title_right_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection is refused with a toast and no request.
				if(selectModels.isEmpty()){
					ToastFactory.showToast(getApplicationContext(), "选择不能为空");
					return;
				}
				List<UserBaseInfoSelectModel> detail = new ArrayList<UserBaseInfoSelectModel>();
				// Each checked option becomes a name/type pair; the list is sent as Base64 of its
				// JSON together with kind, the same format the date editor uses.
				for (UserBaseInfoSelectDetailListInternalResponseBean u : selectModels) {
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
				requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
				requestBean.kind = kind;
				mHttpExecutor.executePostRequest(APIProtocol.USER_BASE_INFO_ADD_URL, requestBean, NewBaseResponseBean.class, UserBaseInfoMultiEditActivity.this, null);
			}
		});
	}
	
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass() && event.status == 0) {
			String url = event.requestParams.url;
			if(APIProtocol.USER_BASE_INFO_ADD_URL.equals(url)){
				// On success the screen closes and UserBaseInfoEditRefreshEvent makes the list
				// screen reload; a failure keeps it open with the selection intact.
				finish();
				//提交基本信息完成通知刷新
				EventBus.getDefault().post(new UserBaseInfoEditRefreshEvent());
			}
		}
	}
	
	

	
}
