/*
 * Lets the user pick several existing entries and add them to the record identified by the
 * mdetailid extra. It works in one of two modes chosen by the tag extra, TAG_RJ or TAG_QK. The
 * mode picks the screen title, the list URL loaded into the pull-to-refresh list, and the URL and
 * id field used when submitting. Tapping a row toggles its isChecked flag and its membership in
 * selectList. The confirm button wraps the selected ids in a model, serializes it with Gson,
 * Base64-encodes it and posts it. After a successful add the screen posts a RefreshRjEvent, which
 * RjRecordActivity handles by reloading, and then closes.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.RjAddAdapter;
import com.rennevan.visit.bean.RjSelectModel;
import com.rennevan.visit.bean.RjSubmitModel;
import com.rennevan.visit.bean.WzdSelectModel;
import com.rennevan.visit.bean.WzdSubmitModel;
import com.rennevan.visit.eventbus.RefreshRjEvent;
import com.rennevan.visit.http.requestBean.RjSelectSubmitRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class RjAddActivity extends BaseActivity implements OnClickListener {

    private ListView doctor_listview;
    private RjAddAdapter mAdapter;
    private List<RjRecordListInternalResponseBean> mData = new ArrayList<RjRecordListInternalResponseBean>();
    /**
     * Mode switch for the whole screen, compared against TAG_RJ and TAG_QK in onCreate, the
     * confirm handler and postRequest.
     */
    private String tag;
    public static final String TAG_RJ = "rj";
    public static final String TAG_QK = "qk";
	private int mdetailid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A missing extra yields 0.
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		tag = getIntent().getStringExtra("tag");
        if (TAG_RJ.equals(tag)) {
            setContentView(R.layout.fragment_doctor_all, "整理列表");
        }
        if (TAG_QK.equals(tag)) {
            setContentView(R.layout.fragment_doctor_all, "问诊单列表");
        }
        initView();
		postRequest();
    }

    private void initView() {
        // mPullToRefreshListView is not declared in this class, so it comes from the base class.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        doctor_listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new RjAddAdapter(this, mData);
        doctor_listview.setAdapter(mAdapter);
        doctor_listview.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // the pull-to-refresh list has a header at position 0
                RjRecordListInternalResponseBean bi = mData.get(position - 1);
                // The bean's flag and selectList are changed together so that they stay in step;
                // tapping a row a second time undoes both.
                if (bi.isChecked) {
                    bi.isChecked = false;
                    selectList.remove(bi);
                    mAdapter.notifyDataSetChanged();
                } else {
                    bi.isChecked = true;
                    selectList.add(bi);
                    mAdapter.notifyDataSetChanged();
                } 
            }
        });

        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("确定");
        title_right_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while no row is selected.
                if (selectList.isEmpty()) {
                    ToastFactory.showToast(getApplicationContext(), "选择不能为空");
                } else {
                	if (TAG_RJ.equals(tag)) {
                		// In TAG_RJ mode each selected id goes out as sid; in TAG_QK mode below,
                		// the same ids go out as tid to a different URL.
                		List<RjSelectModel> list = new ArrayList<RjSelectModel>();
                		for (RjRecordListInternalResponseBean bi : selectList) {
                			RjSelectModel s = new RjSelectModel();
                			s.sid = bi.id;
                			list.add(s);
                		}
                		RjSubmitModel sm = new RjSubmitModel();
                		sm.detail = list;
                		Gson gson = new Gson();
        				String jsonStr = gson.toJson(sm);
        				// The JSON is Base64-encoded with DEFAULT flags and sent as the detail
        				// string along with mdetailid.
        				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
                		RjSelectSubmitRequestBean p = new RjSelectSubmitRequestBean();
                		p.detail = jsonStr;
                		p.mdetailid = mdetailid;
                		mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_BL_RJ_ADD_URL, p, NewBaseResponseBean.class, RjAddActivity.this, null);
                	}
                    if (TAG_QK.equals(tag)) {
                    	List<WzdSelectModel> list = new ArrayList<WzdSelectModel>();
                		for (RjRecordListInternalResponseBean bi : selectList) {
                			WzdSelectModel s = new WzdSelectModel();
                			s.tid = bi.id;
                			list.add(s);
                		}
                		WzdSubmitModel sm = new WzdSubmitModel();
                		sm.detail = list;
                		Gson gson = new Gson();
        				String jsonStr = gson.toJson(sm);
        				jsonStr = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
                		RjSelectSubmitRequestBean p = new RjSelectSubmitRequestBean();
                		p.detail = jsonStr;
                		p.mdetailid = mdetailid;
                		mHttpExecutor.executePostRequest(APIProtocol.TEAM_DOC_BL_TOTAL_ADD_URL, p, NewBaseResponseBean.class, RjAddActivity.this, null);
                    }
                }
            }
        });


    }
    
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// NewBaseResponseBean is shared by several requests, so only replies from the two
				// add URLs count as a successful add.
				if (APIProtocol.TEAM_DOC_BL_RJ_ADD_URL.equals(event.requestParams.url) ||
						APIProtocol.TEAM_DOC_BL_TOTAL_ADD_URL.equals(event.requestParams.url)) {
					// Tells the record list screen to reload before this one closes, so the newly
					// added entries appear there.
					EventBus.getDefault().post(new RefreshRjEvent());
					ToastFactory.showToast(getApplicationContext(), "添加成功");
					finish();
				}
			}
		}
	}

    @Override
    public void onClick(View v) {
    }
    
    private void postRequest() {
		// The list URL follows the same tag as the rest of the screen, and the record's mdetailid
		// is appended as a query parameter.
		String url = "";
		if (TAG_RJ.equals(tag)) {
			url = APIProtocol.RJ_SUMMARY_LIST_GET_URL;
		}
		if (TAG_QK.equals(tag)) {
			url = APIProtocol.PT_DOC_JDWZD_LIST_URL;
		}
		mHttpExecutor.executeGetRequest(url + "?mdetailid="+ mdetailid, RjRecordListResponseBean.class, this, null);
	}

    public void onEventMainThread(RjRecordListResponseBean event) {
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
            	// A reload replaces every row, so the old selection is dropped too; rows from the
            	// new reply start with whatever isChecked value they carry.
            	mData.clear();
            	selectList.clear();
            	mData.addAll(event.data);
            	mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Selected rows in tap order, emptied on every list reload.
     */
    private ArrayList<RjRecordListInternalResponseBean> selectList = new ArrayList<RjRecordListInternalResponseBean> ();

    /**
     * Both pull directions reload the whole list; with Mode.PULL_FROM_START only the pull-down
     * callback is triggered.
     */
    class MyOnRefreshListener implements OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        	postRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        	postRequest();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
