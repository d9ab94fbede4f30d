/*
 * Screen for writing an essay entry from text, a tag, photos, voice clips, a chosen weather icon
 * and the device location, then uploading it. On creation it asks for the weather list and a
 * location fix, and the results come back through the onEventMainThread overloads, which fill the
 * shared fields. The photo and voice lists are edited in other activities and come back as change
 * events that replace them wholesale. Saving first uploads the essay with its photo files; on
 * success it either opens the essay list or, when voice clips exist, runs a second upload tied to
 * the returned essay id.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.ChangeFilePathsEvent;
import com.rennevan.visit.eventbus.ChangeVoiceFilePathsEvent;
import com.rennevan.visit.http.requestBean.EssaysSubmitBean;
import com.rennevan.visit.http.requestBean.EssaysSubmitRequestBean;
import com.rennevan.visit.http.requestBean.EssaysVoiceUploadRequestBean;
import com.rennevan.visit.http.requestBean.VoiceDataUploadBean;
import com.rennevan.visit.http.responseBean.EssaysSaveResponseBean;
import com.rennevan.visit.http.responseBean.EssaysVoiceSaveResponseBean;
import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.WeatherListResponseBean;
import com.rennevan.visit.location.LocationManager;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CirclePageIndicator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class EssaysEditActivity extends BaseActivity {

    private TextView iv_new_pic;
    private TextView iv_new_tag;
    private TextView iv_new_voice;
    private TextView iv_new_weather;
    private TextView location_tv;
    private ImageView weather_iv;
    private RelativeLayout pic_layout;
    private RelativeLayout weather_layout;
    private RelativeLayout voice_layout;
    private RelativeLayout tag_layout;
    private LinearLayout tag_ll;
    private EditText tag_edit;
    private EditText content_edit;
    /**
     * Flipped on each tap of tag_layout; starts false, so the first tap shows the tag row.
     */
    private boolean isShowTag;
    /**
     * Flipped on each tap of weather_iv to show or hide the weather pager.
     */
    private boolean isShowWeather;
    /**
     * Shared loader from the application, used both for grid thumbnails and for showing the picked
     * weather in weather_iv.
     */
    private FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();
    private CirclePageIndicator mPageIndicator;
    private RelativeLayout mViewPagerContainer;
    /**
     * Written by setGrid and read afterwards to decide whether the page indicator is shown.
     */
    private int pageCount;
    /**
     * Weather the user tapped in the grid; while null, saveContent sends empty strings for all
     * three weather fields.
     */
    private WeatherListResponseBean.WeatherListInternalResponseBean mWeatherListInternalResponseBean;
    TextView tv1;
    /**
     * Local photo paths, replaced as a whole by ChangeFilePathsEvent; handed to the photo editor
     * and turned into upload files on save.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    private ViewPager mViewPager;
    /**
     * Full weather list from the server; each GridAdapter copies one slice of up to 8 entries from
     * it.
     */
    private List<WeatherListResponseBean.WeatherListInternalResponseBean> mHeaderData = new ArrayList<WeatherListResponseBean.WeatherListInternalResponseBean>();
    /**
     * Voice entries; on save only those with an empty vrealpath and a non-empty localpath are
     * uploaded.
     */
    private List<SsVoiceListInternalResponseBean> voiceFilePaths = new ArrayList<SsVoiceListInternalResponseBean>();
    /**
     * Latest location fix; null until a BDLocation event arrives, and saveContent falls back to
     * placeholder text while it is null.
     */
    private BDLocation mBdLocation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_essays_edit, "随笔");
        // Views are bound before the request goes out, so the response handlers always find them
        // set.
        initView();
        // The activity is passed as poster, so the response handler can match posterClass against
        // this class.
        mHttpExecutor.executeGetRequest(APIProtocol.ESSAYS_WEATHER_URL, WeatherListResponseBean.class, this, null);
        LocationManager l = new LocationManager(getApplicationContext());
        // No reference to the manager is kept here; this screen reads location results in
        // onEventMainThread(BDLocation).
        l.requestLocation();
    }

    private void initView() {
        // The right side of the title bar becomes the save button.
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("保存");
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContent();
            }
        });

        mViewPagerContainer = (RelativeLayout) findViewById(R.id.viewpager_container);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);

        pic_layout = (RelativeLayout) findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EssaysEditActivity.this, EssaysPicEditActivity.class);
                // The current selection is passed in; this screen learns of changes only through
                // ChangeFilePathsEvent.
                intent.putStringArrayListExtra("filePaths", filePaths);
                startActivity(intent);
            }
        });
        weather_layout = (RelativeLayout) findViewById(R.id.weather_layout);
        weather_layout.setOnClickListener(new View.OnClickListener() {
            // Tapping this row does nothing; the weather is chosen by tapping weather_iv and then
            // a grid cell.
            @Override
            public void onClick(View v) {
            }
        });
        voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);
        voice_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EssaysEditActivity.this, EssaysEditVoiceActivity.class);
                // The cast compiles because the field holds an ArrayList, which is Serializable;
                // the declared type is List.
                intent.putExtra("voicefilePaths", (Serializable) voiceFilePaths);
                startActivity(intent);
            }
        });
        tag_layout = (RelativeLayout) findViewById(R.id.tag_layout);
        tag_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowTag = !isShowTag;
                tag_ll.setVisibility(isShowTag ? View.VISIBLE : View.GONE);
            }
        });

        iv_new_pic = (TextView) findViewById(R.id.iv_new_pic);
        iv_new_tag = (TextView) findViewById(R.id.iv_new_tag);
        iv_new_voice = (TextView) findViewById(R.id.iv_new_voice);
        iv_new_weather = (TextView) findViewById(R.id.iv_new_weather);
        location_tv = (TextView) findViewById(R.id.location_tv);
        tag_ll = (LinearLayout) findViewById(R.id.tag_ll);
        tag_edit = (EditText) findViewById(R.id.tag_edit);
        content_edit = (EditText) findViewById(R.id.content_edit);
        weather_iv = (ImageView) findViewById(R.id.weather_iv);
        weather_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowWeather = !isShowWeather;
                mViewPagerContainer.setVisibility(isShowWeather ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Only responses posted by this class are handled, and only a successful, non-empty list
     * rebuilds the pages; on any other result the existing grid stays.
     */
    public void onEventMainThread(WeatherListResponseBean event) {
        if (event != null && event.requestParams.posterClass == EssaysEditActivity.this.getClass()) {
            if (event.status == 0 && event.data != null && !event.data.isEmpty()) {
                mHeaderData.clear();
                mHeaderData.addAll(event.data);
                setGrid(mViewPager);
                mPageIndicator.setViewPager(mViewPager);
                // For example, 9 weathers give 2 pages and a visible indicator, while 8 give 1
                // page and an invisible one that still takes its space.
                mPageIndicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Second step of a save with voice clips; on status 0 it shows the toast, opens the list and
     * finishes, otherwise the screen stays open with no message.
     */
    public void onEventMainThread(EssaysVoiceSaveResponseBean event) {
        if (event != null && event.requestParams.posterClass == EssaysEditActivity.this.getClass()) {
            if (event.status == 0) {
                ToastFactory.showToast(getApplicationContext(), "保存成功");
                Intent intent = new Intent(EssaysEditActivity.this, EssaysListActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * First step of a save; the essay id in the response is needed before any voice clip can be
     * attached.
     */
    public void onEventMainThread(EssaysSaveResponseBean event) {
        if (event != null && event.requestParams.posterClass == EssaysEditActivity.this.getClass()) {
            if (event.status == 0 && event.data != null) {
                if (voiceFilePaths.isEmpty()) {
                    ToastFactory.showToast(getApplicationContext(), "保存成功");
                    Intent intent = new Intent(EssaysEditActivity.this, EssaysListActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // essaysid links the uploaded clips to the essay that was just created.
                    saveVoice(event.data.essaysid);
                }
            }

        }
    }

    /**
     * Builds two parallel lists, file names and lengths, in the same order as the files being
     * uploaded, so each index describes the same clip.
     */
    private boolean saveVoice(int esid) {
        if (voiceFilePaths == null || voiceFilePaths.isEmpty())
            return false;
        Gson gson = new Gson();
        List<String> vList = new ArrayList<String>();
        List<Integer> vLength = new ArrayList<Integer>();
        List<File> localUploadPaths = new ArrayList<File>();
        for (SsVoiceListInternalResponseBean s : voiceFilePaths)
        {
            // Clips that already have a server path are skipped; for example, 3 clips of which one
            // has a vrealpath lead to 2 uploaded files.
            if(TextUtils.isEmpty(s.vrealpath) && !TextUtils.isEmpty(s.localpath)){
                File file = new File(s.localpath);
                vList.add(file.getName());
                vLength.add(Integer.valueOf(s.vlength));
                localUploadPaths.add(file);
            }
        }
        // Happens when every clip already has a vrealpath or lacks a local path; then no request
        // is sent.
        if(localUploadPaths.isEmpty()){
            return false;
        }
        VoiceDataUploadBean bean = new VoiceDataUploadBean();
        bean.vlengths = vLength;
        bean.vrealpaths = vList;
        // The metadata is JSON and then Base64; Base64.DEFAULT adds line breaks to longer output.
        String voiceDataUpload = Base64.encodeToString(gson.toJson(bean).getBytes(), Base64.DEFAULT);
        EssaysVoiceUploadRequestBean v = new EssaysVoiceUploadRequestBean();
        v.filetype = 1;
        v.esid = esid;
        v.vdetails = voiceDataUpload;
        mHttpExecutor.executeUploadRequest(APIProtocol.ESSAYS_VOICE_ADD_URL, v, localUploadPaths, EssaysVoiceSaveResponseBean.class, this, null);
        return true;
    }

    /**
     * The whole list is replaced, not merged, and the badge shows the new count.
     */
    public void onEventMainThread(ChangeFilePathsEvent event) {
        filePaths.clear();
        filePaths.addAll(event.list);
        if (filePaths.isEmpty()) {
            iv_new_pic.setVisibility(View.GONE);
        } else {
            iv_new_pic.setVisibility(View.VISIBLE);
            // The count is turned into a string first, because setText with an int would be taken
            // as a resource id.
            iv_new_pic.setText(filePaths.size() + "");
        }
    }

    /**
     * The address is shown at once, and the whole fix is kept for saveContent.
     */
    public void onEventMainThread(BDLocation event) {
        location_tv.setText(event.getAddrStr());
        mBdLocation = event;
    }

    public void onEventMainThread(ChangeVoiceFilePathsEvent event) {
        voiceFilePaths.clear();
        voiceFilePaths.addAll(event.list);
        if (voiceFilePaths.isEmpty()) {
            iv_new_voice.setVisibility(View.GONE);
        } else {
            iv_new_voice.setVisibility(View.VISIBLE);
            iv_new_voice.setText(voiceFilePaths.size() + "");
        }
    }

    /**
     * Splits the weather list into pages of 8; for example, 17 entries give ceil(2.125) = 3 pages
     * holding 8, 8 and 1.
     */
    private void setGrid(ViewPager viewPager) {
        pageCount = (int) Math.ceil(mHeaderData.size() / 8f);
        List<View> pagers = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            // Each page is a separate grid whose adapter takes its page index.
            GridView gridView = (GridView) LayoutInflater.from(this).inflate(R.layout.gif_grid, null);
            gridView.setAdapter(new GridAdapter(i));
            pagers.add(gridView);
        }
        viewPager.setAdapter(new ViewPagerAdapter(pagers));
    }

    /**
     * Holds views that are already built, so pages are only added to and removed from the
     * container, never inflated here.
     */
    private static class ViewPagerAdapter extends PagerAdapter {

        private List<View> mList;

        public ViewPagerAdapter(List<View> data) {
            mList = data;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check works because instantiateItem returns the page view itself as its
            // key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position), 0);
            return mList.get(position);
        }

    }

    /**
     * Inner, not static, because it reads mHeaderData, finalBitmap and weather_iv from the
     * activity.
     */
    private class GridAdapter extends BaseAdapter {

        private ArrayList<WeatherListResponseBean.WeatherListInternalResponseBean> mList;

        public GridAdapter(int page) {
            mList = new ArrayList<WeatherListResponseBean.WeatherListInternalResponseBean>();
            int pageSize = 8;
            int start = page * pageSize;
            // The end is clamped to the list size; for 17 entries, page 2 runs from 16 to 17.
            int stop = (start + pageSize) > mHeaderData.size() ? mHeaderData.size() : (start + pageSize);
            // The slice is copied, so clearing mHeaderData later does not change an adapter that
            // already exists.
            mList.addAll(mHeaderData.subList(start, stop));
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache viewCache;
            // Recycled cells reuse the ViewCache stored as their tag instead of looking up views
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(EssaysEditActivity.this).inflate(R.layout.weather_item, null);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            final StringBuilder sb1 = new StringBuilder();
            // The image URL passes the entry's iurealpath as the id query parameter.
            sb1.append(APIProtocol.MAP_URL).append("?id=").append(mList.get(position).iurealpath);
            finalBitmap.display(viewCache.image, sb1.toString(), new BitmapDisplayConfig());
            // The listener is set again on every bind, so a recycled cell always acts on its
            // current position.
            viewCache.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finalBitmap.display(weather_iv, sb1.toString(), new BitmapDisplayConfig());
                    // The chosen entry supplies iurealpath, wkey and wname when the essay is
                    // saved.
                    mWeatherListInternalResponseBean = mList.get(position);
                }
            });
            viewCache.desc.setText(mList.get(position).wname);
            return convertView;
        }
    }

    private void saveContent() {
        // Content made only of whitespace counts as empty and stops the save with a toast.
        if (content_edit.getText().toString().trim().isEmpty()) {
            ToastFactory.showToast(getApplicationContext(), "请填写内容");
            return;
        }
        List<File> files = new ArrayList<File>();
        if (!filePaths.isEmpty()) {
            for (String path : filePaths) {
                files.add(new File(path));
            }
        }
        EssaysSubmitBean essaysSubmitBean = new EssaysSubmitBean();
        // Without a location fix, every location field falls back to placeholder text.
        essaysSubmitBean.currentcity = (mBdLocation == null)?"未知城市":mBdLocation.getCity();
        essaysSubmitBean.detail = content_edit.getText().toString().trim();
        essaysSubmitBean.iurealpath = (mWeatherListInternalResponseBean == null) ? "" : mWeatherListInternalResponseBean.iurealpath;
        essaysSubmitBean.wkey = (mWeatherListInternalResponseBean == null) ? "" : mWeatherListInternalResponseBean.wkey;
        essaysSubmitBean.wname = (mWeatherListInternalResponseBean == null) ? "" : mWeatherListInternalResponseBean.wname;
        essaysSubmitBean.lname = (mBdLocation == null)?"未知地点":mBdLocation.getAddrStr();
        essaysSubmitBean.sublocality = (mBdLocation == null)?"未知地点":mBdLocation.getDistrict();
        essaysSubmitBean.subthor = (mBdLocation == null)?"未知地点":mBdLocation.getStreet();
        essaysSubmitBean.thor = (mBdLocation == null)?"未知地点":mBdLocation.getStreet();
        // The tag is sent trimmed even when the tag row is hidden.
        essaysSubmitBean.tag = tag_edit.getText().toString().trim();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(essaysSubmitBean);
        EssaysSubmitRequestBean requestBean = new EssaysSubmitRequestBean();
        // The essay fields travel as Base64 JSON, and the photos go as the file list of the same
        // request.
        requestBean.essays = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
        // The response arrives at onEventMainThread(EssaysSaveResponseBean), which decides whether
        // the voice upload follows.
        mHttpExecutor.executeUploadRequest(APIProtocol.ESSAYS_ADD_URL, requestBean, files, EssaysSaveResponseBean.class, this, null);
    }

    /**
     * Holds a cell's image and label so getView can find them through the view's tag.
     */
    static class ViewCache {
        public ImageView image;
        public TextView  desc;

        public ViewCache(View baseView) {
            if (image == null) {
                image = ((ImageView) baseView.findViewById(R.id.gif_icon));
            }
            if (desc == null) {
                desc = (TextView) baseView.findViewById(R.id.gif_desc);
            }
        }
    }
}
