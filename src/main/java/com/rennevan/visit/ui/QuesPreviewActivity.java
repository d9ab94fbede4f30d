/*
 * Shows a read-only preview of one visit record, identified by the "oid" extra, and lets the user
 * jump to a screen that edits each section. onCreate sends independent GET requests for the
 * record's sections. The replies come back as typed events on the main thread, and one
 * onEventMainThread overload per type fills its section. Each reply handler ignores replies whose
 * posterClass is another screen. Each ModifyQue event re-sends the request for one section, so
 * only that section is redrawn. The next button saves with the oid and then opens Ques8Activity,
 * unless the registration reply marks the record finished, which makes it open PlanActivity
 * instead.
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
import com.rennevan.visit.eventbus.EndRegistrationEvent;
import com.rennevan.visit.eventbus.ModifyQue2Event;
import com.rennevan.visit.eventbus.ModifyQue3Event;
import com.rennevan.visit.eventbus.ModifyQue4Event;
import com.rennevan.visit.eventbus.ModifyQue5Event;
import com.rennevan.visit.eventbus.ModifyQue6Event;
import com.rennevan.visit.eventbus.ModifyQue7Event;
import com.rennevan.visit.http.requestBean.WzdBaseInfoAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PulseGetResponseBean;
import com.rennevan.visit.http.responseBean.RegistrationGetResponseBean;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.VisitDetailResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import net.tsz.afinal.FinalBitmap;

public class QuesPreviewActivity extends BaseActivity {

    private TextView tv_content_info, tv_content_que2, tv_content_que3;
    private LinearLayout ll_que4;
    private Button btn_next;
    /**
     * Record key taken from the launching intent; every request URL and every edit intent uses it,
     * so it must be set before any request is sent.
     */
    private String oid;
    /**
     * Passed through unchanged to every edit screen and to Ques8Activity; this screen never reads
     * it otherwise.
     */
    String docuid;
    private EditText content_et;

    private TextView tv_modify_que3, tv_modify_que2, tv_modify_que5, tv_modify_que6, tv_modify_que7, tv_modify_info;
    /**
     * Both grid sizes are in dip and are converted to pixels once in initView, so spacing looks
     * the same across screen densities.
     */
    private static final int GRID_PADDING_DIP = 5;
    private static final int GRID_SPACE_DIP = 20;


    private TextView tv_title_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before oid is read, which is harmless because none of its listeners read
        // oid until clicked, and the requests below run after oid is set.
        setContentView(R.layout.layout_ques_total_detail, "预览");
        initView();
        oid = getIntent().getStringExtra("oid");
        docuid = getIntent().getStringExtra("docuid");
        // These three replies and the four sent by the helpers below arrive in no set order; each
        // handler only touches its own views, so the order does not matter.
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTREGIS_GET_URL).append("?oid=").append(oid).toString(),
                RegistrationGetResponseBean.class, this, null);
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTZHUSU_GET_URL).append("?oid=").append(oid).toString(),
                ZhusuGetResponseBean.class, this, null);
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTPULSE_GET_URL).append("?oid=").append(oid).toString(),
                PulseGetResponseBean.class, this, null);
        doGetQusList();
        getTongueImages();
        getFaceImages();
        getLabSheetImages();
    }

    /**
     * The tongue, face and lab-sheet requests share one reply class, so the reply handler tells
     * them apart only by which URL prefix the request used.
     */
    private void getTongueImages() {
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTSHE_GET_URL).append("?oid=").append(
                oid).toString(), SheImgGetListResponseBean.class, this, null);
    }

    private void getFaceImages() {
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTMIAN_GET_URL).append("?oid=").append(
                oid).toString(), SheImgGetListResponseBean.class, this, null);
    }

    private void getLabSheetImages() {
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTHISHY_GET_URL).append("?oid=").append(
                oid).toString(), SheImgGetListResponseBean.class, this, null);
    }

    private void doGetQusList() {
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTANSWER_GET_URL).append("?oid=").append(oid).toString(),
                VisitDetailResponseBean.class, this, null);
    }

    /**
     * width is one cell width in pixels, computed once in initView and reused for every image
     * added to any of the three grids.
     */
    private LinearLayout mCardContainer1, mCardContainer2, mCardContainer3;
    private GridLayout mGridLayout1, mGridLayout2, mGridLayout3;
    private int padding, space;
    private int width;

    private void initView() {

        tv_title_info = (TextView) findViewById(R.id.tv_title_info);
        tv_content_info = (TextView) findViewById(R.id.tv_content_info);
        tv_content_que2 = (TextView) findViewById(R.id.tv_content_que2);
        tv_content_que3 = (TextView) findViewById(R.id.tv_content_que3);
        ll_que4 = (LinearLayout) findViewById(R.id.ll_que4);
        btn_next = (Button) findViewById(R.id.btn_next);
        // This default listener saves the base info; a finished registration reply later replaces
        // it.
        btn_next.setEnabled(true);
        btn_next.setText("下一步");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only oid is filled in the save request; the success reply is handled in the
                // NewBaseResponseBean handler, which opens the next step.
                final WzdBaseInfoAddRequestBean w = new WzdBaseInfoAddRequestBean();
                w.oid = oid;
                mHttpExecutor.executePostRequest(APIProtocol.PT_PATIENT_BASEINFO_SAVE_URL, w, NewBaseResponseBean.class,
                        QuesPreviewActivity.this, null);
            }
        });

        tv_modify_que3 = (TextView) findViewById(R.id.tv_modify_que3);
        tv_modify_que2 = (TextView) findViewById(R.id.tv_modify_que2);
        tv_modify_que5 = (TextView) findViewById(R.id.tv_modify_que5);
        tv_modify_que6 = (TextView) findViewById(R.id.tv_modify_que6);
        tv_modify_que7 = (TextView) findViewById(R.id.tv_modify_que7);
        tv_modify_info = (TextView) findViewById(R.id.tv_modify_info);


        tv_modify_que3.setVisibility(View.VISIBLE);
        tv_modify_que5.setVisibility(View.VISIBLE);
        tv_modify_que6.setVisibility(View.VISIBLE);
        tv_modify_que7.setVisibility(View.VISIBLE);
        tv_modify_info.setVisibility(View.VISIBLE);

        tv_modify_que2.setVisibility(View.VISIBLE);
        tv_content_info.setText("点击查看个人详细信息");
        tv_content_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, UserBaseInfoEditListActivity.class);
                startActivity(intent);
            }
        });
        // The title comes from the app-wide user info rather than from this record's replies.
        tv_title_info.setText(VisitApp.getUserInfo().getName());
        tv_modify_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, UserBaseInfoEditListActivity.class);
                startActivity(intent);
            }
        });

        tv_modify_que2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, Ques2PreviewActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("docuid", docuid);
                startActivity(intent);
            }
        });

        tv_modify_que3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, Ques3PreviewActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("docuid", docuid);
                startActivity(intent);

            }
        });
        tv_modify_que5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, Ques5PreviewActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("docuid", docuid);
                startActivity(intent);
            }
        });
        tv_modify_que6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuesPreviewActivity.this, Ques6PreviewActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("docuid", docuid);
                startActivity(intent);
            }
        });
        tv_modify_que7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(QuesPreviewActivity.this, Ques7PreviewActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("docuid", docuid);
                startActivity(intent);
            }
        });

        // Cell width equals the screen width minus one gap per column plus one, divided by the
        // columns. With 1080 px, a 60 px gap and 3 columns that is (1080 - 240) / 3 = 280 px, and
        // the image height is 280 - 2 * padding.
        int mWidth = getResources().getDisplayMetrics().widthPixels;
        mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
        mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
        mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
        mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
        mCardContainer3 = (LinearLayout) findViewById(R.id.cardContainer3);
        mGridLayout3 = (GridLayout) findViewById(R.id.grid_layout3);

        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
        // Only the first grid's column count is used, so all three grids share this cell width.
        width = (mWidth - space * (mGridLayout1.getColumnCount() + 1)) / mGridLayout1.getColumnCount();
        GridLayout.LayoutParams params1 = new GridLayout.LayoutParams();
        params1.width = width;
        params1.height = width - 2 * padding;

        // The grids are emptied and given padding and gaps before any image reply can arrive, so
        // images added later use this spacing.
        mGridLayout1.removeAllViews();
        mCardContainer1.setPadding(space, space, space, space); //GridLayout 边界 与 Item 距离
        mGridLayout1.setDefaultGap(space);  // Item 之间的距离
        mGridLayout2.removeAllViews();
        mCardContainer2.setPadding(space, space, space, space); //GridLayout 边界 与 Item 距离
        mGridLayout2.setDefaultGap(space);  // Item 之间的距离
        mGridLayout3.removeAllViews();
        mCardContainer3.setPadding(space, space, space, space); //GridLayout 边界 与 Item 距离
        mGridLayout3.setDefaultGap(space);  // Item 之间的距离


    }

    public void onEventMainThread(NewBaseResponseBean event) {
        // Only a successful reply to the save URL moves on to Ques8Activity; a failed save leaves
        // the user on this screen with no message.
        if (event.requestParams.posterClass != getClass()) return;
        if (event.status == 0 &&
                event.requestParams.url.equals(APIProtocol.PT_PATIENT_BASEINFO_SAVE_URL)) {
            Intent intent = new Intent(this, Ques8Activity.class);
            intent.putExtra("oid", oid);
            intent.putExtra("docuid", docuid);
            startActivity(intent);
        }
    }

    public void onEventMainThread(ZhusuGetResponseBean event) {
        // A null event or one posted for another screen is dropped before its fields are read.
        if (event == null || event.requestParams.posterClass != getClass()) return;
        if (event.status == 0 && event.data != null) {
            tv_content_que2.setText(event.data.zhusu);
        }
    }

    public void onEventMainThread(PulseGetResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) return;
        if (event.status == 0 && event.data != null) {
            // pulse is shown through String.valueOf, so a numeric or null value still gives
            // displayable text.
            tv_content_que3.setText(String.valueOf(event.data.pulse));
        }
    }

    /**
     * Builds one row per question from layout_item_ques and appends the rows to ll_que4.
     */
    public void onEventMainThread(VisitDetailResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) return;
        // A failed, null or empty reply returns before the container is cleared, so rows from an
        // earlier successful load stay visible.
        if (event.status != 0 || event.data == null || event.data.isEmpty()) return;
        // Clearing first keeps a reload after ModifyQue4Event from duplicating rows.
        ll_que4.removeAllViews();
        final int data_size = event.data.size();
        for (int i = 0; i < data_size; i++) {
            final QusBean q = event.data.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_item_ques, null);

            TextView title = (TextView) view.findViewById(R.id.tv_title_ques4);
            TextView content = (TextView) view.findViewById(R.id.tv_content_ques4);
            TextView tv_modify_que4 = (TextView) view.findViewById(R.id.tv_modify_que4);
            tv_modify_que4.setVisibility(View.VISIBLE);
            // The row's position is stored on its edit link and read back from the clicked view,
            // so each link opens Ques4PreviewActivity at its own question.
            tv_modify_que4.setTag(Integer.valueOf(i));
            tv_modify_que4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuesPreviewActivity.this, Ques4PreviewActivity.class);
                    intent.putExtra("oid", oid);
                    intent.putExtra("docuid", docuid);
                    int index = (Integer) v.getTag();
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            });

            title.setText(q.dquscont);

            StringBuilder sb = new StringBuilder();
            // Only options with selected == 1 are listed, one per line. For selected options "A"
            // and "B" the builder holds "A\nB\n", and trim leaves "A\nB". With none selected the
            // text is empty.
            for (QusBean.Options options : q.options) {
                if (options.selected == 1) {
                    sb.append(options.content).append("\n");
                }
            }

            content.setText(sb.toString().trim());
            ll_que4.addView(view);
        }
    }


    /**
     * Handles the tongue, face and lab-sheet image lists. The request URL's prefix picks the grid,
     * first to clear it and then to add each image.
     */
    public void onEventMainThread(final SheImgGetListResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) return;
        // A failed reply only shows the status text in a toast and leaves the grid as it was.
        if (event.status != 0) {
            ToastFactory.showToast(this, event.statusText);
        } else {
            FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
            // The grid is cleared before the data check, so a successful but empty list empties
            // that grid.
            if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTSHE_GET_URL)) {
                mGridLayout1.removeAllViews();
            }
            if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTMIAN_GET_URL)) {
                mGridLayout2.removeAllViews();
            }
            if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTHISHY_GET_URL)) {
                mGridLayout3.removeAllViews();
            }
            // A missing or empty list leaves the matching grid cleared.
            if (event.data == null || event.data.isEmpty()) return;

            for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setPadding(padding, 0, padding, 0);

                // Every image gets the same cell size computed in initView.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = width;
                params.height = width - 2 * padding;
                image.setLayoutParams(params);
                // The tag carries realpath, which also builds the thumbnail URL and is handed to
                // the full-screen viewer.
                image.setTag(item.realpath);

                StringBuilder sb = new StringBuilder();
                // The thumbnail is always requested at 200 by 200 and stretched with FIT_XY into
                // the cell, so the cell's aspect ratio wins over the image's.
                sb.append(APIProtocol.MAP_URL).append("?id=").append(item.realpath).append("&s=0&w=").append(200).append("&h=").append(200);
                finalBitmap.display(image, sb.toString());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The viewer gets the raw realpath and needdelete false, so the image
                        // opens for viewing only.
                        Intent intent = new Intent(mContext, ImageViewGestureUI.class);
                        intent.putExtra("picUrl", item.realpath);
                        intent.putExtra("needdelete", false);
                        mContext.startActivity(intent);
                    }
                });
                if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTSHE_GET_URL)) {
                    mGridLayout1.addView(image);
                }
                if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTMIAN_GET_URL)) {
                    mGridLayout2.addView(image);
                }
                if (event.requestParams.url.startsWith(APIProtocol.PT_PATIENT_PTHISHY_GET_URL)) {
                    mGridLayout3.addView(image);
                }
            }
        }
    }

    /**
     * A finished registration redirects the next button from saving to opening PlanActivity with
     * the registration id. Any other finishflag value keeps the save listener.
     */
    public void onEventMainThread(final RegistrationGetResponseBean event) {
        if (event == null || event.requestParams.posterClass != getClass()) return;
        if (event.status != 0 || event.data == null) return;
        // If this reply arrives after the user has already tapped next, that tap has already sent
        // the save; only later taps open the plan.
        if (event.data.finishflag == 1) {
            btn_next.setEnabled(true);
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PlanActivity.class);
                    intent.putExtra("mdetailid", event.data.id);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The ModifyQue handlers do not check posterClass, so any such event re-sends its section's
     * request while this screen is registered for events.
     */
    public void onEventMainThread(ModifyQue2Event event) {
        //主诉
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTZHUSU_GET_URL).append("?oid=").append(oid).toString(),
                ZhusuGetResponseBean.class, this, null);
    }

    public void onEventMainThread(ModifyQue3Event event) {
        //脉象
        mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.PT_PATIENT_PTPULSE_GET_URL).append("?oid=").append(oid).toString(),
                PulseGetResponseBean.class, this, null);
    }

    public void onEventMainThread(ModifyQue4Event event) {
        // Reloads the whole question list, because its handler rebuilds every row.
        doGetQusList();
    }

    public void onEventMainThread(ModifyQue5Event event) {
//图象
        getTongueImages();

    }

    public void onEventMainThread(ModifyQue6Event event) {
//图象
        getFaceImages();

    }

    public void onEventMainThread(ModifyQue7Event event) {
        getLabSheetImages();
    }
    /**
     * Closes this preview when registration ends.
     */
    public void onEventMainThread(EndRegistrationEvent bean) {
        finish();
    }
}
