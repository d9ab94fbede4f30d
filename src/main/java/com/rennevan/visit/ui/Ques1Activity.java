/*
 * Step one of a seven-step consultation form: the patient picks one disease from the list the
 * chosen doctor treats. The list request is chained to a fetch of any earlier answer for the same
 * consultation (oid), so a returning patient sees that disease pre-selected. Responses arrive as
 * EventBus events on the main thread. Each handler acts only on successful responses posted by
 * this class. Pressing next posts the choice, and only a successful create response opens step
 * two. EndRegistrationEvent closes the screen when the whole form ends.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.RegistrationDiseaseSelectListAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.requestBean.RegistrationCreateRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationDiseaseSelectResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationDiseaseSelectResponseBean.RegistrationDiseaseSelectInternResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 问诊页第一页
 *
 */
public class Ques1Activity extends QuesBaseActivity  implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private RegistrationDiseaseSelectListAdapter mAdapter;
	private Button btn_next;
	/**
	 * The backing list is owned by the adapter and changed in place, then notifyDataSetChanged
	 * refreshes the view. Replacing the list object would detach it from the adapter.
	 */
	private ArrayList<RegistrationDiseaseSelectInternResponseBean> selectList = new ArrayList<RegistrationDiseaseSelectInternResponseBean>();
	/**
	 * Holds the one checked entry, or null before any choice. Next validates against this field,
	 * not the adapter.
	 */
	private RegistrationDiseaseSelectInternResponseBean mRegistrationDiseaseSelectInternResponseBean;
	String docuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ques1, "所属疾病");
		initView();
		docuid = getIntent().getStringExtra("docuid");
		// Without a doctor id no request is sent, so the list stays empty and next can only show
		// the "choose a disease" toast.
		if(!TextUtils.isEmpty(docuid)){//获得专家的断原疾病
			String url = APIProtocol.DOC_ADAPT_DIS_URL+"?docuid="+docuid;
			mHttpExecutor.executeGetRequest(url, RegistrationDiseaseSelectResponseBean.class, this, null);
		}
	}
	private void initView(){
		mListView = (ListView)findViewById(R.id.select_list);
		mListView.setOnItemClickListener(this);
		mAdapter = new RegistrationDiseaseSelectListAdapter(this, selectList);
		mListView.setAdapter(mAdapter);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The create request carries patuid, oid, diskey and docuid. oid is inherited from
				// the base class, and the patient id comes from the logged-in user.
				if(mRegistrationDiseaseSelectInternResponseBean != null){
					//patuid,oid,diskey,docuid
					
					RegistrationCreateRequestBean request = new RegistrationCreateRequestBean();
					request.diskey = mRegistrationDiseaseSelectInternResponseBean.diskey;
					request.docuid = docuid;
					request.oid = oid;
					request.patuid = VisitApp.getUserInfo().getUuid();
					mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_PTREGIS_CREATE_URL, request, NewBaseResponseBean.class,Ques1Activity.this, null);
				}else{
					ToastFactory.showToast(getApplicationContext(), "请选择所患主要疾病");
				}				
			}
		});
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("1/7");
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Single selection: the old choice is unchecked before the new one is checked. For
		// example, tapping row 0 then row 2 leaves only row 2 checked. Tapping an already checked
		// row changes nothing, so a choice can be switched but not cleared.
		RegistrationDiseaseSelectInternResponseBean mBean = selectList.get(position);
		if(!mBean.isChecked){
			if(mRegistrationDiseaseSelectInternResponseBean != null){
				mRegistrationDiseaseSelectInternResponseBean.isChecked = false;
			}
			mBean.isChecked = true;
			mRegistrationDiseaseSelectInternResponseBean = mBean;
			mAdapter.notifyDataSetChanged();
		}
	}
	public void onEventMainThread(RegistrationDiseaseSelectResponseBean event) {
		// The EventBus delivers every response of this type to each subscriber. Checking
		// posterClass keeps this screen from reacting to requests made by others. A non-zero
		// status is ignored without a message.
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// An empty or missing list leaves the old entries in place and skips the follow-up
			// fetch.
			if(event.data != null && !event.data.isEmpty()){
				selectList.clear();
				selectList.addAll(event.data);
				mAdapter.notifyDataSetChanged();
				//获取之前的数据
				String url = APIProtocol.PT_PATIENT_PTREGIS_GET_URL+"?oid="+oid;
				// The saved answer is fetched only after the list is filled, because the match
				// below searches selectList.
				mHttpExecutor.executeGetRequest(url, RegistrationGetResponseBean.class,this, null);
			}
		}

	}
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			// The same response type answers other requests, so the URL confirms this is the
			// create call before moving on.
			if(APIProtocol.PT_PATIENT_PTREGIS_CREATE_URL.equals(event.requestParams.url)){
				//跳转到第二步
				Intent nextIntent = new Intent(this,Ques2Activity.class);
				nextIntent.putExtra("oid", oid);
				nextIntent.putExtra("docuid", docuid);
				startActivity(nextIntent);
			}

		}
	}
	public void onEventMainThread(RegistrationGetResponseBean event){
		if (event != null && event.requestParams.posterClass == getClass()
				&& event.status == 0) {
			if(event.data != null){
				Iterator<RegistrationDiseaseSelectInternResponseBean> it = selectList.iterator();
				while(it.hasNext()){
					RegistrationDiseaseSelectInternResponseBean mBean = it.next();
					// Selects the first entry whose non-empty diskey equals the saved one. If none
					// matches, nothing is pre-selected.
					if(!TextUtils.isEmpty(mBean.diskey) && mBean.diskey.equals(event.data.diskey)){
						mBean.isChecked = true;
						mRegistrationDiseaseSelectInternResponseBean = mBean;
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	/**
	 * Closes this step when the form ends, as each step screen does, so none stay on the back
	 * stack.
	 */
	public void onEventMainThread(EndRegistrationEvent bean) {
		finish();
	}
}
