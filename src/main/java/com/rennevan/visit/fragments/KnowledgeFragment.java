/*
 * Shows a paged list of knowledge articles whose rows open their rurl in WebViewActivity.
 * Pull-down resets the offset and reloads, and pull-up requests the next page. Each accepted
 * response replaces or appends to mData, and then the offset grows by PAGE_SIZE.
 */
package com.rennevan.visit.fragments;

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
import com.rennevan.visit.adapters.KnowledgeListAdapter;
import com.rennevan.visit.http.responseBean.KnowledgeListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.WebViewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class KnowledgeFragment extends BaseFragment implements View.OnClickListener {
    private KnowledgeListAdapter mAdapter;
    private static final int PAGE_SIZE = 10;
    /**
     * Start offset for the next request; 0 makes the next response replace mData.
     */
    private int mStart;
    private List<KnowledgeListResponseBean.KnowledgeListInternalResponseBean> mData = new ArrayList<KnowledgeListResponseBean.KnowledgeListInternalResponseBean>();
    private ListView listview;
    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_knowledge);
        EventBus.getDefault().register(this);
        initView();
        postRequest();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setText(getString(R.string.tab_knowledge));
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
        // BOTH enables pull-down reload and pull-up paging for every user.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new KnowledgeListAdapter(getActivity(), mData);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header occupies the first row
                KnowledgeListResponseBean.KnowledgeListInternalResponseBean info = mData.get(position - 1);
                String url = info.rurl;
                Intent it = new Intent();
                it.setClass(getActivity(), WebViewActivity.class);
                it.putExtra("url", url);
                startActivity(it);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * With mStart at 20 the request is KOWNLEDGE_URL?start=20&size=10, and the result comes back
     * through onEventMainThread below.
     */
    private void postRequest() {

        ((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(
                new StringBuilder(APIProtocol.KOWNLEDGE_URL).append("?start=").append(mStart)
                        .append("&size=").append(PAGE_SIZE).toString(),
                KnowledgeListResponseBean.class, this, null);
    }

    /**
     * The posterClass check ignores knowledge responses requested by other classes, and a nonzero
     * status leaves both the list and the offset unchanged.
     */
    public void onEventMainThread(KnowledgeListResponseBean response) {
        if (response != null && response.requestParams.posterClass == getClass()
                && response.status == 0) {
            if (mStart == 0) {
                mData.clear();
            }
            mData.addAll(response.data);
            mAdapter.notifyDataSetChanged();
            mStart += PAGE_SIZE;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Reset before requesting, so the URL asks for start=0 and the response replaces the
            // list.
            mStart = 0;
            postRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Uses the current offset, so the next page is appended.
            postRequest();
        }
    }
}
