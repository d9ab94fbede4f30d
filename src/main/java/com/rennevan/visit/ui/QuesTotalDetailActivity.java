/*
 * Shows one consultation record, identified by the oid extra, as read-only sections: basic
 * information, chief complaint, pulse, question answers, and three image grids. onCreate fires all
 * the GET requests at once, and each reply comes back as a typed event that only fills its own
 * section once posterClass shows this activity sent it. The tongue, face and lab-sheet image lists
 * share one response type, so the request URL decides which grid gets the images. Doctors can add
 * a tongue-photo mark: the add screen's result returns as an event, which is shown here and then
 * posted to the server.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.eventbus.TfFinishEvent;
import com.rennevan.visit.http.requestBean.SheAddRequestBean;
import com.rennevan.visit.http.responseBean.BaseUserInfoDescResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PulseGetResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.SheMarkResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import net.tsz.afinal.FinalBitmap;

/**
 * 问诊单详情
 */
public class QuesTotalDetailActivity extends BaseActivity {

    /**
     * Section views filled by the response handlers; tv_mark is the doctor-only entry to the
     * tongue-mark screen, and tv_she_jd shows the current mark's names and summaries.
     */
    private TextView tv_title_info, tv_content_info, tv_content_que2, tv_content_que3, tv_mark, tv_she_jd;
    private LinearLayout ll_que4;
    private LinearLayout mCardContainer1,mCardContainer2,mCardContainer3;

    private GridLayout mGridLayout1,mGridLayout2,mGridLayout3;
    private Button btn_next;
    private EditText content_et;
    /**
     * Pixel sizes worked out in initView and used again for every image cell that the image
     * handler builds.
     */
    private int space;
    private int padding;
    private int width;
    private static final int GRID_PADDING_DIP = 5;
    private static final int GRID_SPACE_DIP = 20;
    /**
     * Taken from the intent, with -1 when the extra is missing; only 1 enables the button that
     * opens the doctor's interpretation.
     */
    private int finishflag;
    private String oid;
    String  docuid;

    private String patuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oid = getIntent().getStringExtra("oid");
        patuid = getIntent().getStringExtra("patuid");
        docuid = getIntent().getStringExtra("docuid");
        // Every request below appends this oid as a query parameter, so the extras must be read
        // before any request is sent.
        finishflag = getIntent().getIntExtra("finishflag", -1);
        setContentView(R.layout.layout_ques_total_detail, "问诊单");
        initView();
        getUserInfo();
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTZHUSU_GET_URL + "?oid=" + oid, ZhusuGetResponseBean.class, this, null);
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTPULSE_GET_URL + "?oid=" + oid, PulseGetResponseBean.class, this, null);
        doGetQusList();
        getTongueImagesAndMark();
        getFaceImages();
        getLabSheetImages();
    }

    private void getTongueImagesAndMark() {
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTSHE_GET_URL + "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
        mHttpExecutor.executeGetRequest(APIProtocol.PT_DOC_JDSHE_GET_MARK_URL + "?oid=" + oid, SheMarkResponseBean.class, this, null);
    }
    private void getFaceImages() {
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTMIAN_GET_URL + "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
    }
    private void getLabSheetImages() {
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTHISHY_GET_URL + "?oid=" + oid, SheImgGetListResponseBean.class, this, null);
    }
    private void doGetQusList() {
        mHttpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTANSWER_GET_URL + "?oid=" + oid, VisitDetailResponseBean.class, this, null);
    }

    private void initView() {
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        tv_she_jd = (TextView) findViewById(R.id.tv_she_jd);
        // Only a user whose cached type is doc gets the tongue-mark label; its click action is
        // attached later, when the mark request succeeds.
        if ("doc".equals(VisitApp.getUserInfo().getType())) {
            tv_mark.setVisibility(View.VISIBLE);
        }
        tv_title_info = (TextView) findViewById(R.id.tv_title_info);
        tv_content_info = (TextView) findViewById(R.id.tv_content_info);
        tv_content_que2 = (TextView) findViewById(R.id.tv_content_que2);
        tv_content_que3 = (TextView) findViewById(R.id.tv_content_que3);
        ll_que4 = (LinearLayout) findViewById(R.id.ll_que4);
        btn_next = (Button) findViewById(R.id.btn_next);
        // With finishflag 1 the button reads as a link to the doctor's plan and is enabled; any
        // other value, including the missing-extra -1, shows the waiting text and disables it.
        btn_next.setText(finishflag == 1 ? "查看医生解读方案" : "等待医生解读");
        btn_next.setEnabled(finishflag == 1);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JieduDetailActivity.class);
                intent.putExtra("oid",oid);
                startActivity(intent);
            }
        });

        int mWidth = getResources().getDisplayMetrics().widthPixels;

        mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
        mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
        mCardContainer2= (LinearLayout) findViewById(R.id.cardContainer2);
        mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
        mCardContainer3 = (LinearLayout) findViewById(R.id.cardContainer3);
        mGridLayout3 = (GridLayout) findViewById(R.id.grid_layout3);

        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        //计算ImageView的宽度
        width = (mWidth - (space * (mGridLayout1.getColumnCount() + 1))) / mGridLayout1.getColumnCount();
        //设置ImageView的LayoutParams
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = width - padding * 2;

        // The grids are emptied before any image response arrives, because the image handler only
        // appends views.
        mGridLayout1.removeAllViews();
        mCardContainer1.setPadding(space, space, space, space);
        mGridLayout1.setDefaultGap(space);
        mGridLayout2.removeAllViews();
        mCardContainer2.setPadding(space, space, space, space);
        mGridLayout2.setDefaultGap(space);
        mGridLayout3.removeAllViews();
        mCardContainer3.setPadding(space, space, space, space);
        mGridLayout3.setDefaultGap(space);
    }

    /**
     * 获取患者信息
     */
    private void getUserInfo() {
        VisitApp.getInstance().httpExecutor.executeGetRequest(APIProtocol.PT_PATIENT_PTBASEINFO_URL + "?oid=" + oid, BaseUserInfoDescResponseBean.class, this, null);
    }

    /**
     * Each handler ignores events whose posterClass is another class, since the same response
     * types can be requested by other screens; non-zero status and null data leave the section
     * untouched.
     */
    public void onEventMainThread(ZhusuGetResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status == 0 && event.data != null) {
                tv_content_que2.setText(event.data.zhusu);
            }
        }
    }

    public void onEventMainThread(BaseUserInfoDescResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status == 0 && event.data != null) {
                tv_content_info.setText(event.data.content);
                tv_title_info.setText("基本情况");
            }
        }
    }

    public void onEventMainThread(PulseGetResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status == 0 && event.data != null) {
                // Concatenating converts pulse to its string form before it goes into the text
                // view.
                tv_content_que3.setText(event.data.pulse + "");
            }
        }
    }

    public void onEventMainThread(VisitDetailResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status == 0 && event.data != null) {
                // Inflates one row per question and appends it to ll_que4 in list order; a second
                // successful response would append a second set of rows.
                if (!event.data.isEmpty()) {
                    int data_size = event.data.size();
                    for (int i = 0; i < data_size; i++) {
                        QusBean q = event.data.get(i);
                        View view = LayoutInflater.from(this).inflate(R.layout.layout_item_ques, null);
                        TextView title = (TextView) view.findViewById(R.id.tv_title_ques4);
                        TextView content = (TextView) view.findViewById(R.id.tv_content_ques4);
                        title.setText(q.dquscont);
                        StringBuilder sb = new StringBuilder();
                        // Lists only the options with selected == 1, one per line, and trim drops
                        // the trailing newline. Example: A selected, B not, C selected gives
                        // "A\nC".
                        for (QusBean.Options options : q.options) {
                            if (options.selected == 1) {
                                sb.append(options.content).append("\n");
                            }
                        }
                        content.setText(sb.toString().trim());
                        ll_que4.addView(view);
                    }

                }
            }
        }
    }

    public void onEventMainThread(SheImgGetListResponseBean  event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            // A failed status shows the server's text; a null or empty list quietly leaves the
            // grid empty.
            if (event.status != 0) {
                ToastFactory.showToast(this, event.statusText);
            } else if (event.data == null || event.data.isEmpty()) {
            } else {
                FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
                // Each image gets a cell of the same size as in initView, a thumbnail URL built
                // from its realpath with w and h of 200, and a click that opens the full image
                // with deletion turned off.
                for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
                    ImageView image = new ImageView(this);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setPadding(padding, 0, padding, 0);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = width;
                    params.height = width - padding * 2;
                    image.setLayoutParams(params);
                    image.setTag(item.realpath);
                    StringBuilder sb = new StringBuilder();
                    sb.append(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
                    finalBitmap.display(image, sb.toString());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            //看大图
                            Intent intent = new Intent(mContext, ImageViewGestureUI.class);
                            intent.putExtra("picUrl", item.realpath);
                            intent.putExtra("needdelete", false);
                            mContext.startActivity(intent);
                        }
                    });
                    // The tongue, face and lab-sheet requests all reply with this one type, so the
                    // request URL prefix (the URL also carries ?oid=) picks the grid. A URL that
                    // matches none of the three prefixes adds the image nowhere.
                    if(event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTSHE_GET_URL)){
                        mGridLayout1.addView(image);
                    }
                    if(event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTMIAN_GET_URL)){
                        mGridLayout2.addView(image);
                    }
                    if(event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTHISHY_GET_URL)){
                        mGridLayout3.addView(image);
                    }

                }
            }

        }
    }

    public void onEventMainThread(TfFinishEvent event) {
        finish();
    }

    /**
     * Holds the current mark, first from the server's mark response and later from the add
     * screen's result.
     */
    private SheMarkResponseBean.SheMarkInternalResponseBean selectInternalResponseBean;

    public void onEventMainThread(final SheMarkResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status != 0) {
                ToastFactory.showToast(this, event.statusText);
            } else {
                // The click action is attached only when the mark request succeeds. If the server
                // returned no mark, an empty inner bean, which needs the outer event instance, is
                // stored back into the event, so the add screen always receives a data extra and
                // later clicks reuse that same object.
                tv_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(QuesTotalDetailActivity.this, SheMarkAddActivity.class);
                        if (event.data == null) {
                            event.data = event.new SheMarkInternalResponseBean();
                        }
                        intent.putExtra("data", event.data);
                        startActivity(intent);
                    }
                });
                if (event.data != null) {
                    selectInternalResponseBean = event.data;
                    // Both label checks write the same view one after the other, so the tkind
                    // check, which runs last, decides the label text.
                    if (event.data.skind!=null && event.data.skind.name!=null) {
                        tv_mark.setText("查看解读");
                    } else {
                        tv_mark.setText("解读舌照");
                    }
                    if (event.data.tkind!=null && event.data.tkind.name!=null) {
                        tv_mark.setText("查看解读");
                    } else {
                        tv_mark.setText("解读舌照");
                    }
                    // The summary needs both a skind and a tkind; if either is missing the
                    // placeholder text is shown.
                    if (selectInternalResponseBean.skind!=null && selectInternalResponseBean.tkind!=null) {
                        tv_she_jd.setText(selectInternalResponseBean.skind.name + selectInternalResponseBean.tkind.name + "\n" + selectInternalResponseBean.skind.summary + selectInternalResponseBean.tkind.summary);
                    } else {
                        tv_she_jd.setText("暂无内容");
                    }
                }
            }

        }
    }

    //添加舌照解读
    public void onEventMainThread(SheMarkResponseBean.SheMarkInternalResponseBean event) {
        // Receives the mark chosen on the add screen, shows its names and summaries right away,
        // then posts the oid with both kind uuids to the save URL. The reply is handled by the
        // NewBaseResponseBean handler.
        selectInternalResponseBean = event;
        tv_she_jd.setText(selectInternalResponseBean.skind.name + selectInternalResponseBean.tkind.name + "\n" + selectInternalResponseBean.skind.summary + selectInternalResponseBean.tkind.summary);
        SheAddRequestBean bean = new SheAddRequestBean();
        bean.oid = oid;
        bean.suuid = event.skind.uuid;
        bean.tuuid = event.tkind.uuid;
        mHttpExecutor.executePostRequest(APIProtocol.PT_DOC_JDSHE_SAVE_MARK_URL, bean, NewBaseResponseBean.class, this, null);
    }

    /**
     * A failed status shows the server's text. On success the confirmation toast appears only when
     * the request URL equals the save URL exactly; that POST has no query string.
     */
    public void onEventMainThread(NewBaseResponseBean event) {
        if (event != null
                && event.requestParams.posterClass == this.getClass()) {
            if (event.status != 0) {
                ToastFactory.showToast(getApplicationContext(), event.statusText);
            } else {
                if (APIProtocol.PT_DOC_JDSHE_SAVE_MARK_URL.equals(event.requestParams.url)) {
                    ToastFactory.showToast(getApplicationContext(), "添加成功");
                }
            }

        }
    }
}
