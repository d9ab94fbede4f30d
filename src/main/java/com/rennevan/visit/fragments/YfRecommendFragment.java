/*
 * Shows a pull-to-refresh list of items topped by a header of tappable category labels, both
 * filled from two GET requests whose parsed responses come back as EventBus events. onCreate
 * registers with the bus, builds the views, then sends both requests. Each onEventMainThread
 * handler keeps only responses posted for this class with status 0, and refills either the item
 * list or the labels. Taps open the detail, filter, search or SfActivity screens. The host
 * activity must be a VisitMainActivity, because requests go through its HTTP executor, and the bus
 * registration is undone in onDestroy.
 */
package com.rennevan.visit.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.YfRecommendAdapter;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.SfActivity;
import com.rennevan.visit.ui.VisitMainActivity;
import com.rennevan.visit.ui.YfDetailActivity;
import com.rennevan.visit.ui.YfFilterActivity;
import com.rennevan.visit.ui.YfSearchActivity;
import com.rennevan.visit.widget.LabelsView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class YfRecommendFragment extends BaseFragment
{
    /**
     * Passed to the adapter in initView. The handlers change its contents in place and then notify
     * the adapter, and item clicks index into it.
     */
    private List<YfItemListInternalResponseBean>                mData      = new ArrayList<YfItemListInternalResponseBean>();
    /**
     * Created in initHeaderView, so it is null until that runs, and filled from the header-list
     * response.
     */
    private LabelsView                                          labelsView;
    private YfRecommendAdapter                                  mAdapter;

    private ListView                                            listview;

    private LinearLayout                                        mSearchLayout;
    private TextView tv_title;
    
    /** 每页的条目数 */
    private static final int                                    PAGE_SIZE  = 30;

    /** 起始页 */
    private int                                                 mStart     = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering before postRequest means a quick response is never posted while no
        // subscriber exists. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_yf_recommend1);
        this.tv_title=(TextView) findViewById(R.id.title_name);
        tv_title.setText("名方");
        // Order matters: initView sets listview and mSearchLayout, which initHeaderView and
        // addListener then use. postRequest goes last so the handlers find the adapter and
        // labelsView ready.
        initView();
        initHeaderView();
        addListener();
        postRequest();
    }

    public void onEventMainThread(YfItemListResponseBean event)
    {
        // Filtering on the poster class ignores responses requested by other screens. A non-zero
        // status leaves the current list untouched.
        if (event != null && event.requestParams.posterClass == getClass())
        {
            if (event.status == 0)
            {
                // Clear-then-add replaces the whole list, so a pull-down refresh shows fresh data
                // rather than appending to it. A null data field leaves the list empty.
                mData.clear();
                if (event.data != null)
                {
                    mData.addAll(event.data);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(YfRecommendHeaderListResponseBean event)
    {
        if (event != null && event.requestParams.posterClass == getClass())
        {
            if (event.status == 0)
            {
                // Null or empty label data keeps whatever labels are already shown.
                if (event.data != null && !event.data.isEmpty())
                {
                    // Cleared first so a refresh does not stack a second set of labels.
                    labelsView.removeAllViews();
                    labelsView.setContent(event.data, new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 调转到分类详情页面
                            YfRecommendHeaderListInternalResponseBean clickBean = (YfRecommendHeaderListInternalResponseBean) v.getTag();
                            // Expects each label view's tag to hold its header bean, which is
                            // passed to YfFilterActivity under the key detail.
                            Intent intent = new Intent(getActivity(), YfFilterActivity.class);
                            intent.putExtra("detail", clickBean);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    private void initView()
    {
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        // Only pull-from-start is enabled, so refreshes come only from pulling down.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The inner ListView is what takes the adapter, the header and the item-click listener.
        listview = mPullToRefreshListView.getRefreshableView();

        mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mAdapter = new YfRecommendAdapter(getActivity(), mData);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3)
            {
                // Positions 0 and 1 are treated as non-item rows (one is the header added in
                // initHeaderView), so data starts at position 2. For example, position 5 opens
                // mData.get(3).
                if (arg2 >= 2)
                {
                    YfItemListInternalResponseBean item = mData.get(arg2 - 2);
                    Intent intent = new Intent(getActivity(),
                            YfDetailActivity.class);
                    // The item is handed to YfDetailActivity under the key yfdetail.
                    intent.putExtra("yfdetail", item);
                    startActivity(intent);
                }
                
            }
        });
        findViewById(R.id.sf_bt).setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getActivity(), SfActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initHeaderView()
    {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_yf_header, null);
        labelsView = (LabelsView) headerView.findViewById(R.id.gx_tv);
        // Added as a header of the inner ListView, which is what shifts item positions in the
        // click listener.
        listview.addHeaderView(headerView);
    }

    /**
     * A pull-down re-sends both requests, and the response handlers then replace the list and the
     * labels.
     */
    class MyOnRefreshListener implements OnRefreshListener2
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView)
        {
            postRequest();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView)
        {

        }
    }

    private void addListener()
    {
        mSearchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), YfSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /** 发起请求 */
    private void postRequest()
    {
        ((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.TJYF_PH_URL, YfItemListResponseBean.class, this, null);
        ((VisitMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.TJYF_GXKIND_URL, YfRecommendHeaderListResponseBean.class, this, null);
    }

    @Override
    public void onDestroy()
    {
        // Unregistering before super.onDestroy stops the bus from delivering responses to a
        // fragment that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
