/*
 * Shows the entries already attached to the record given by the mdetailid extra. It works in one
 * of two modes chosen by the tag extra, which sets both the title and the list URL. The title
 * bar's add button, hidden when the finish extra is 1, opens RjAddActivity with the same record id
 * and tag. When that screen adds entries it posts a RefreshRjEvent, and the handler here reloads
 * the list, as pull-to-refresh also does. Each reply replaces the whole list.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.RjRecordAdapter;
import com.rennevan.visit.eventbus.RefreshRjEvent;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean;
import com.rennevan.visit.http.responseBean.RjRecordListResponseBean.RjRecordListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class RjRecordActivity extends BaseActivity implements OnClickListener {

    private ListView doctor_listview;
    private RjRecordAdapter mAdapter;
    private List<RjRecordListInternalResponseBean> mData = new ArrayList<RjRecordListInternalResponseBean>();
    private String tag;
    public static final String TAG_RJ = "rj";
    public static final String TAG_QK = "qk";
	private int mdetailid;
	/**
	 * Set from the finish extra: 1 hides the add button, and any other value, including the
	 * default 0, shows it.
	 */
	private int finish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		finish = getIntent().getIntExtra("finish", 0);
		tag = getIntent().getStringExtra("tag");
        if (TAG_RJ.equals(tag)) {
            setContentView(R.layout.fragment_doctor_all, "日记");
        }
        if (TAG_QK.equals(tag)) {
            setContentView(R.layout.fragment_doctor_all, "情况总结");
        }
        initView();
		postRequest();
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        doctor_listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new RjRecordAdapter(this, mData);
        doctor_listview.setAdapter(mAdapter);
        // Rows react to no taps, since the listener is empty.
        doctor_listview.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });

        // adding is hidden once the record is finished
        title_right_tv.setVisibility(finish == 1 ? View.GONE : View.VISIBLE);
        title_right_tv.setText("添加");
        title_right_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the same mdetailid and tag keeps the add screen on the same record and
                // in the same mode as this list.
                Intent intent = new Intent(RjRecordActivity.this, RjAddActivity.class);
                intent.putExtra("mdetailid", mdetailid);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
    }
    
    private void postRequest() {
		String url = "";
		// TAG_RJ and TAG_QK load from different URLs, and the record id goes in the mdetailid
		// query parameter.
		if (TAG_RJ.equals(tag)) {
			url = APIProtocol.TEAM_DOC_BL_RJ_GET_URL;
		}
		if (TAG_QK.equals(tag)) {
			url = APIProtocol.TEAM_DOC_BL_TOTAL_GET_URL;
		}
		mHttpExecutor.executeGetRequest(url + "?mdetailid="+ mdetailid, RjRecordListResponseBean.class, this, null);
	}

    public void onEventMainThread(RjRecordListResponseBean event) {
        // Replies to requests posted by other screens are ignored by comparing the poster class,
        // and a non-zero status leaves the list as it was.
        if (event != null && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
            	// Clearing before addAll replaces the list, so repeated refreshes do not pile up
            	// duplicates.
            	mData.clear();
            	mData.addAll(event.data);
            	mAdapter.notifyDataSetChanged();
            }
        }
    }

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
    
    /**
     * Reloads whenever entries were added; the event carries no data, so the full list is fetched
     * again.
     */
    public void onEventMainThread(RefreshRjEvent event) {
    	postRequest();
    }
}
