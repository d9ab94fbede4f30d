/*
 * Lets the user pick a registration time slot for one doctor, whose uid arrives in the launching
 * intent. On creation two GET requests go out: one fills a list header with the doctor's
 * registration notice, the other loads time slots into the list below that header. Tapping a slot
 * sends a check request for that slot's id. The reply either opens the disease-selection screen
 * directly or first shows a dialog with the returned message. Replies arrive through
 * onEventMainThread overloads chosen by response type, and the tapped slot is kept in fields
 * between the tap and the reply; an EndRegistrationEvent closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.RegistrationTimeSelectListAdapter;
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.http.responseBean.RegistrationIntroResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationNumCheckResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationTimeSelectResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog;

import java.util.ArrayList;

public class RegistrationTimeSelectListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    private ListView mListView;
    /**
     * Backing list shared with the adapter; it is only ever appended to, so the adapter sees new
     * slots once notifyDataSetChanged is called.
     */
    private ArrayList<RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean> selectList = new ArrayList<RegistrationTimeSelectResponseBean.RegistrationTimeSelectInternResponseBean>();
    private RegistrationTimeSelectListAdapter mAdapter;
    private TextView descTv, titleTv;
    /**
     * Only the first page is requested: offset 0 with up to 100 slots.
     */
    private int mStart = 0;
    private final int PAGE_SIZE = 100;
    private String docuid;
    /**
     * Index into selectList of the last tapped slot, set together with the bean field below so the
     * check reply and the dialog know which slot to continue with.
     */
    private int selectedPosition;
    private RegistrationTimeSelectInternResponseBean selectedRegistrationTimeSelectInternResponseBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectlist_activity, "请选择挂号时间");
        docuid = getIntent().getStringExtra("uid");
        initView();
        initHeaderView();
        addListener();
        // Both requests go out at once and their replies may arrive in either order, since the
        // header and the list are filled by separate handlers.
        mHttpExecutor.executeGetRequest(APIProtocol.DOC_DISGH_DECRIPTION_URL + "?docuid=" + docuid, RegistrationIntroResponseBean.class, this, null);
        mHttpExecutor.executeGetRequest(APIProtocol.REGISTRATION_TIME_INFO + "?start=" + mStart + "&size=" + PAGE_SIZE + "&docuid=" + docuid, RegistrationTimeSelectResponseBean.class, this, null);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.select_list);
        mListView.setOnItemClickListener(this);
        mAdapter = new RegistrationTimeSelectListAdapter(this, selectList);
        title_right_tv.setText(getString(R.string.title_process));
        title_right_tv.setVisibility(View.VISIBLE);
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_registration_intro, null);
        descTv = (TextView) headerView.findViewById(R.id.tv_desc_intro);
        titleTv = (TextView) headerView.findViewById(R.id.tv_title_intro);
        // The header is added before setAdapter, as older Android versions require, and it shifts
        // every slot's list position up by one.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
    }

    private void addListener() {
        title_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                startActivity(new Intent(mContext, ProcessActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the intro header
        if (position >= 1) {
            // List position 3, for example, maps to selectList index 2.
            selectedRegistrationTimeSelectInternResponseBean = selectList.get(position - 1);
            selectedPosition = position - 1;
            // Navigation waits for this check reply; the two fields above remember the slot until
            // the reply arrives.
            mHttpExecutor.executeGetRequest(APIProtocol.GH_CHECK_URL + "?disid=" + selectedRegistrationTimeSelectInternResponseBean.id, RegistrationNumCheckResponseBean.class, this, null);
        }
    }
    
    private void showRegistrationNumTipsDialog(String message) {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            // This button only closes the dialog, so another slot can be picked.
            dialog.setPositiveButton("选择其他", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("继续挂号", new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Reads the slot again through selectedPosition; it is the same item the tap
                    // stored in the bean field.
                    RegistrationTimeSelectInternResponseBean grid = selectList.get(selectedPosition);
                    Intent intent = new Intent(RegistrationTimeSelectListActivity.this, RegistrationDiseaseSelectListActivity.class);
                    intent.putExtra("docuid", docuid);
                    intent.putExtra("reg_time_id", grid.id);
                    startActivity(intent);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(RegistrationNumCheckResponseBean bean) {
        // Replies to requests posted from other screens carry a different poster class and are
        // ignored; a non-zero status or null data does nothing.
        if (bean.requestParams.posterClass == this.getClass()) {
            if (bean.status == 0) {
                if (bean.data != null) {
                    // A non-empty descs means the message must be confirmed in a dialog first;
                    // with none, the user goes straight to disease selection with the doctor uid
                    // and slot id.
                    if (!TextUtils.isEmpty(bean.data.descs)) {
                        showRegistrationNumTipsDialog(bean.data.descs);
                    } else {
                        Intent intent = new Intent(this, RegistrationDiseaseSelectListActivity.class);
                        intent.putExtra("docuid", docuid);
                        intent.putExtra("reg_time_id", selectedRegistrationTimeSelectInternResponseBean.id);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    public void onEventMainThread(RegistrationTimeSelectResponseBean bean) {
        if (bean.requestParams.posterClass == this.getClass()) {
            if (bean.status == 0) {
                // A null or empty slot list shows a toast instead; a non-empty one is appended to
                // what is already shown rather than replacing it.
                if (bean.data != null && !bean.data.isEmpty()) {
                    selectList.addAll(bean.data);
                    mAdapter.notifyDataSetChanged();
                }else{
                    ToastFactory.showToast(this, "抱歉,这位大夫目前没有挂号资源");
                }
            }
        }
    }

    public void onEventMainThread(RegistrationIntroResponseBean bean) {
        if (bean.requestParams.posterClass == this.getClass()) {
            if (bean.status == 0) {
                // Fills the header views; the title text is fixed here, not taken from the reply.
                descTv.setText(bean.data.descs);
                titleTv.setText("预约挂号声明");
            }
        }
    }
    
    /**
     * Ends this screen whenever this event is received, with no poster-class check.
     */
    public void onEventMainThread(EndRegistrationEvent bean) {
        finish();
    }

}
