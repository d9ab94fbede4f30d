/*
 * Shows a pull-to-refresh list of all doctors, loaded in pages of PAGE_SIZE, with mStart as the
 * offset of the next page. Pulling down resets the offset to 0, and the response handler then
 * clears the list before adding rows; later pages are appended. Doctors ("doc") can only pull
 * down, patients ("pat") can also pull up for more, and other user types keep the list's default
 * mode. Tapping a row opens NewDocInfoActivity for that doctor.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.FamousDoctorAllAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.FamousDocAllListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部医生
 */
@SuppressLint("CutPasteId")
public class FamousDocAllActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 10;

    private TextView tv_title;
    private ListView doctor_listview;
    private FamousDoctorAllAdapter mAdapter;
    private List<FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean> mData = new ArrayList<FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean>();
    /**
     * Offset of the next page to request; after two successful loads it is 20.
     */
    private int mStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_doctor_all, "全部医生");
        initView();
        postRequest();
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if ("pat".equals(VisitApp.getUserInfo().getType())) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        doctor_listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new FamousDoctorAllAdapter(FamousDocAllActivity.this, this.mData);
        doctor_listview.setAdapter(mAdapter);
        doctor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 maps the clicked list position to an mData index, so position 1 is
                // the first doctor.
                FamousDocAllListResponseBean.FamousDocAllListInternalResponseBean doctor = mData.get(position - 1);
                String uid = doctor.docuid;
                Intent intent = new Intent(FamousDocAllActivity.this, NewDocInfoActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("docname", doctor.docname);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private void postRequest() {
        // For example, the third page requests ?start=20&size=10.
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.FAMOUS_DOC_ALL_LIST_URL).append("?start=").append(mStart).append("&size=")
                .append(PAGE_SIZE).toString(), FamousDocAllListResponseBean.class, this, null);
    }

    public void onEventMainThread(FamousDocAllListResponseBean responseBean) {
        if (responseBean == null) {
            return;
        }
        if (responseBean.requestParams.posterClass == this.getClass()) {
            if (responseBean.status == 0) {
                // Only a request from offset 0 clears the list, so a refresh replaces the rows
                // while loading more appends.
                if (mStart == 0) {
                    mData.clear();
                }
                // A status of 0 must come with non-null data, because addAll throws on null.
                mData.addAll(responseBean.data);
                mAdapter.notifyDataSetChanged();
                // Advances by a full page even when fewer rows came back. For example, a page of 7
                // rows still moves the offset from 10 to 20.
                mStart += PAGE_SIZE;
            }
        }
    }

    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The reset has to come before the request so that the handler clears the old rows.
            mStart = 0;
            postRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Only patients load more; for doctors the list mode already blocks pull-up.
            if ("pat".equals(VisitApp.getUserInfo().getType())) {
                postRequest();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
