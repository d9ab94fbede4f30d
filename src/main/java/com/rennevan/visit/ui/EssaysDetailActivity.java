/*
 * Shows one essay entry from the server: its text, date, location, tags, weather icon, a grid of
 * images and a list of voice clips. onCreate reads the "esid" extra and requests that entry, and
 * the backward and forward buttons request the neighbouring entry relative to the current esid.
 * Results arrive in the onEventMainThread handlers, which act only on responses whose posterClass
 * is this activity. The detail handler overwrites esid with the id it receives, so later
 * navigation and deletion act on the entry now on screen. A confirmed delete posts a request, and
 * its success broadcasts a DeleteEssaysEvent and closes the screen.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennevan.visit.adapters.EssaysDetailVoiceAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DeleteEssaysEvent;
import com.rennevan.visit.http.requestBean.DeleteEssaysRequestBean;
import com.rennevan.visit.http.responseBean.EssaysDetailResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.FileTools;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog;
import com.rennevan.visit.widget.gridlayout.GridLayout;
import com.uraroji.garage.android.mp3recvoice.Mp3Player;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Implements OnRecordListener so that taps on a voice row in the adapter come back to
 * onPlayRecord.
 */
public class EssaysDetailActivity extends BaseActivity implements View.OnClickListener, EssaysDetailVoiceAdapter.OnRecordListener {
    private ListView voice_listview;
    private EssaysDetailVoiceAdapter mAdapter;

    private GridLayout mGridLayout1;
    private LinearLayout mCardContainer1;

    private TextView mRecordTimeText, mRecordHint;
    /**
     * Id of the entry on screen: the intent extra at first (0 when absent), then replaced by each
     * successful detail response; previous, next and delete requests all send it.
     */
    private int esid;
    private int PicNum;
    /**
     * Sizes in dip, converted to pixels with DensityUtil each time the image grid is built.
     */
    private static final int GRID_PADDING_DIP = 5;
    private static final int GRID_SPACE_DIP = 20;
    private static final String TAG_IMG_FIRST = "img_first";

    /**
     * Pixel values recomputed on every response that has images; width is the width of one grid
     * cell.
     */
    private int padding;
    private int space;
    private int width;
    private static final int MAX_VOICE = 25;

    File imageFile;
    String mFilePath1;

    private TextView content_tv;
    private ImageView weather_iv;
    private TextView time_tv;
    private TextView location_tv;
    private TextView tag_tv;

    private List<String> filePaths1 = new ArrayList<String>();
    /**
     * Holds the realpath of each image from the latest response; cleared before refilling so
     * entries do not pile up across navigation.
     */
    private List<String> existRealPaths = new ArrayList<String>();
    /**
     * The adapter was built with this same list instance, so it must be cleared and refilled in
     * place, not reassigned, or the list view would keep showing the old data.
     */
    private List<EssaysDetailResponseBean.Voices> mData = new ArrayList<EssaysDetailResponseBean.Voices>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_essays_detail, "明细");
        esid = getIntent().getIntExtra("esid", 0);
        FileTools.checkAndMakeDir(getVoiceDir());
        initViews();
        // First load; the reply is handled by onEventMainThread(EssaysDetailResponseBean).
        mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_SIGNAL_URL + "?esid=" + esid, EssaysDetailResponseBean.class,
                EssaysDetailActivity.this, null);
    }

    /**
     * Builds external storage root + "/visit/" + uid + "/voice/" with a trailing slash, e.g. root
     * "/storage/emulated/0" and uid 7 give "/storage/emulated/0/visit/7/voice/"; it calls getUid
     * on VisitApp.getUserInfo() directly, so a user must be present.
     */
    public static String getVoiceDir() {
        return new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/")
                .append("visit").append("/").append(VisitApp.getUserInfo().getUid()).append("/").append("voice")
                .append("/").toString();
    }

    private void initViews() {
        voice_listview = (ListView) findViewById(R.id.voice_listview);
        mAdapter = new EssaysDetailVoiceAdapter(this, mData);
        voice_listview.setAdapter(mAdapter);
        voice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Without this, play taps in the voice rows would have no receiver.
        mAdapter.setOnRecordListener(this);

        content_tv = (TextView) findViewById(R.id.content_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        tag_tv = (TextView) findViewById(R.id.tag_tv);
        weather_iv = (ImageView) findViewById(R.id.weather_iv);
        findViewById(R.id.ivBackward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the entry before the current one; the answer goes through the same
                // detail handler, which then moves esid to that entry.
                mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_UP_URL + "?esid=" + esid, EssaysDetailResponseBean.class,
                        EssaysDetailActivity.this, null);
            }
        });
        findViewById(R.id.ivForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the backward button but for the following entry.
                mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_NEXT_URL + "?esid=" + esid, EssaysDetailResponseBean.class,
                        EssaysDetailActivity.this, null);
            }
        });
        findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * The delete request is sent only from the positive button; any exception while building or
     * showing the dialog is printed and swallowed, so the user then sees nothing.
     */
    private void showDeleteDialog() {
        try {
            final CustomDialog dialog = new CustomDialog(mContext);
            dialog.setTitle("确认删除？");
            dialog.setMessage("删除后将不会显示在列表中");
            dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    DeleteEssaysRequestBean deleteEssaysRequestBean = new DeleteEssaysRequestBean();
                    deleteEssaysRequestBean.esid = esid;
                    // The reply is a NewBaseResponseBean and is handled in
                    // onEventMainThread(NewBaseResponseBean).
                    mHttpExecutor.executePostRequest(APIProtocol.ESSAYS_DELETE_URL, deleteEssaysRequestBean,
                            NewBaseResponseBean.class, EssaysDetailActivity.this, null);
                }
            });
            dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every NewBaseResponseBean; it acts only when this activity posted it, status is 0
     * and the URL is the delete URL, so other successful requests of this type are ignored here.
     */
    public void onEventMainThread(NewBaseResponseBean event) {
        if (null != event && event.requestParams.posterClass == getClass()) {
            if (event.status == 0 && event.requestParams.url.equals(APIProtocol.ESSAYS_DELETE_URL)) {
                ToastFactory.showToast(getApplicationContext(), "删除成功");
                DeleteEssaysEvent deleteEssaysEvent = new DeleteEssaysEvent();
                deleteEssaysEvent.id = esid;
                // Tells other subscribers which entry id was removed so they can update their own
                // lists.
                EventBus.getDefault().post(deleteEssaysEvent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Rebuilds the whole screen from one response; each section either shows or hides its view, so
     * fields left over from the previously shown entry never stay visible.
     */
    public void onEventMainThread(final EssaysDetailResponseBean event) {
        if (null != event && event.requestParams.posterClass == getClass()) {
            if (event.status == 0) {
                if (null != event.data) {
                    if (event.data.detail != null) {
                        // Keeps esid in step with the displayed entry so backward, forward and
                        // delete use the right id.
                        esid = event.data.detail.id;
                    }
                    ScrollView scrollView = (ScrollView)this.findViewById(R.id.content_scrollview);
                    // Scrolls the content area to its bottom after each load.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    final FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
                    //图片
                    mCardContainer1 = (LinearLayout) findViewById(R.id.cardContainer1);
                    mGridLayout1 = (GridLayout) findViewById(R.id.grid_layout1);
                    // Cleared before the size check so an entry without images does not keep the
                    // previous entry's pictures.
                    mGridLayout1.removeAllViews();
                    if (null != event.data.imgs && !event.data.imgs.isEmpty()) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int mWidth = dm.widthPixels;
                        int picWidth;
                        // Column layout by count: 1 image gives 1 column, 2 give 2, 3 give 3, 4
                        // give a 2x2 grid, 5 or more give 3 columns; picWidth is the screen width
                        // divided by that column count and sets the size requested from the
                        // server.
                        switch (event.data.imgs.size()) {
                            case 1:
                                mGridLayout1.setColumnCount(1);
                                picWidth = VisitApp.mScreenWidth;
                                break;
                            case 2:
                                mGridLayout1.setColumnCount(2);
                                picWidth = VisitApp.mScreenWidth / 2;
                                break;
                            case 3:
                                mGridLayout1.setColumnCount(3);
                                picWidth = VisitApp.mScreenWidth / 3;
                                break;
                            case 4:
                                mGridLayout1.setColumnCount(2);
                                picWidth = VisitApp.mScreenWidth / 2;
                                break;
                            default:
                                mGridLayout1.setColumnCount(3);
                                picWidth = VisitApp.mScreenWidth / 3;
                        }

                        space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
                        padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
                        // Cell width is the display width minus one gap per column plus one, split
                        // evenly; e.g. 1080 px wide, a 60 px gap and 3 columns give (1080 - 240) /
                        // 3 = 280, and with 15 px padding the height below is 280 - 30 = 250.
                        width = (mWidth - space * (mGridLayout1.getColumnCount() + 1)) / mGridLayout1.getColumnCount();

                        GridLayout.LayoutParams params_small1 = new GridLayout.LayoutParams();
                        params_small1.width = width;
                        params_small1.height = width - (padding * 2);
                        mGridLayout1.removeAllViews();

                        // The container padding equals the inner gap so the outer margin matches
                        // the spacing between images.
                        mCardContainer1.setPadding(space, space, space, space);
                        mGridLayout1.setDefaultGap(space);

                        existRealPaths.clear();
                        for (final EssaysDetailResponseBean.Imgs imgItem : event.data.imgs) {
                            existRealPaths.add(imgItem.realpath);
                            ImageView image = new ImageView(this);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            image.setPadding(padding, 0, padding, 0);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.width = width;
                            params.height = width - (padding * 2);
                            image.setLayoutParams(params);
                            // The view's tag is the image's realpath.
                            image.setTag(imgItem.realpath);
                            StringBuilder sb = new StringBuilder();
                            // Requests a square image of picWidth on each side, e.g. realpath
                            // "abc" and picWidth 360 give MAP_URL?id=abc&s=0&w=360&h=360.
                            sb.append(APIProtocol.MAP_URL).append("?id=").append(imgItem.realpath).append("&s=")
                                    .append(0).append("&w=").append(picWidth).append("&h=").append(picWidth);
                            finalBitmap.display(image, sb.toString());

                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the full-screen viewer for this image, with deletion
                                    // turned off.
                                    Intent intent = new Intent(mContext, ImageViewGestureUI.class);
                                    intent.putExtra("picUrl",imgItem.realpath);
                                    intent.putExtra("needdelete",false);
                                    mContext.startActivity(intent);
                                }
                            });
                            mGridLayout1.addView(image);
                        }
                    }

                    //voice
                    mData.clear();
                    // When there are no voices the list is hidden rather than refreshed, so the
                    // cleared data is never drawn.
                    if (null != event.data.voices && !event.data.voices.isEmpty()) {
                        voice_listview.setVisibility(View.VISIBLE);
                        mData.addAll(event.data.voices);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        voice_listview.setVisibility(View.GONE);
                    }
                    if (event.data.detail != null && !TextUtils.isEmpty(event.data.detail.content)) {
                        content_tv.setVisibility(View.VISIBLE);
                        content_tv.setText(event.data.detail.content);
                    } else {
                        content_tv.setVisibility(View.GONE);
                    }
                    if (event.data.detail != null && !TextUtils.isEmpty(event.data.detail.dateydm)) {
                        time_tv.setVisibility(View.VISIBLE);
                        // Shows the date followed by a space, the week name and another space.
                        time_tv.setText(event.data.detail.dateydm + " " + event.data.detail.weekname + " ");
                    } else {
                        time_tv.setVisibility(View.GONE);
                    }

                    if (event.data.location != null) {
                        StringBuilder sb = new StringBuilder();
                        // City, district and street are joined with no separator, each null part
                        // counting as empty; if all three are empty the location view is hidden.
                        sb.append(event.data.location.lcity == null ? "" : event.data.location.lcity)
                                .append(event.data.location.sublcity == null ? "" : event.data.location.sublcity)
                                .append(event.data.location.thorou == null ? "" : event.data.location.thorou);
                        if (!TextUtils.isEmpty(sb.toString())) {
                            location_tv.setVisibility(View.VISIBLE);
                            location_tv.setText(sb.toString());
                        } else {
                            location_tv.setVisibility(View.GONE);
                        }
                    } else {
                        location_tv.setVisibility(View.GONE);
                    }

                    if (event.data.tags != null && !event.data.tags.isEmpty()) {
                        tag_tv.setVisibility(View.VISIBLE);
                        StringBuilder sb = new StringBuilder();
                        for (EssaysDetailResponseBean.Tags tags : event.data.tags) {
                            // Each tag is followed by a comma.
                            sb.append(tags.tag).append(",");
                        }
                        tag_tv.setText(sb.toString());
                    } else {
                        tag_tv.setVisibility(View.GONE);
                    }

                    if (event.data.wrealpath != null) {
                        weather_iv.setVisibility(View.VISIBLE);
                        StringBuilder sb = new StringBuilder();
                        // The weather icon URL carries only the id, without the width and height
                        // used for the grid images.
                        sb.append(APIProtocol.MAP_URL).append("?id=").append(event.data.wrealpath.iurealpath);
                        finalBitmap.display(weather_iv, sb.toString());
                    } else {
                        weather_iv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    //点列表语音播放
    @Override
    public void onPlayRecord(String filePath, ImageView play) {
        // Hands the file path and the row's play icon to the shared Mp3Player instance, which
        // handles playback for that row.
        Mp3Player.getInstance(getApplicationContext()).handleRecordPlay(filePath, play, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pull-to-refresh listener: pulling down requests the current esid again, and pulling up does
     * nothing.
     */
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_SIGNAL_URL + "?esid=" + esid, EssaysDetailResponseBean.class,
                    this, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        }
    }
}
