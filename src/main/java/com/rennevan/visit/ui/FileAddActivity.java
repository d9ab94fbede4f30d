/*
 * Shows a read-only case summary for the record id passed as the "mdetailid" extra, which defaults
 * to 0. It sends two GET requests, one for the chief-complaint text and one for the attached image
 * list. Each reply arrives in its own onEventMainThread overload. initView must run before the
 * requests because the image callback sizes thumbnails with the width, padding and space values it
 * computes. Tapping a thumbnail opens the full image in a viewer with deletion turned off.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.SheImgGetListResponseBean;
import com.rennevan.visit.http.responseBean.ZhusuGetResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import net.tsz.afinal.FinalBitmap;

public class FileAddActivity extends BaseActivity {
	private LinearLayout mCardContainer2;
	private GridLayout mGridLayout2;
	private TextView tv_content_que2;
	/**
	 * Pixel sizes computed in initView and reused for every thumbnail added later.
	 */
	private int space, padding, width;

	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	private int mdetailid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_file_add, "病例总览");
		initView();

		// The id must be read before either request, because both URLs append it as a query
		// parameter.
		mdetailid = getIntent().getIntExtra("mdetailid", 0);
		getSsImageContent1();

		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_BL_FJZHUSU_GET_URL + "?mdetailid=" + mdetailid, ZhusuGetResponseBean.class, this, null);

	}

	private void getSsImageContent1() {
		mHttpExecutor.executeGetRequest(APIProtocol.TEAM_DOC_GET_BL_FJHISIMG_GET_URL + "?mdetailid=" + mdetailid, SheImgGetListResponseBean.class, this, null);

	}

	private void initView() {
		tv_content_que2 = (TextView) findViewById(R.id.tv_content_que2);

		int mWidth = getResources().getDisplayMetrics().widthPixels;

		// 附件
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer1);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout1);
		mCardContainer2 = (LinearLayout) findViewById(R.id.cardContainer2);
		mGridLayout2 = (GridLayout) findViewById(R.id.grid_layout2);
		space = DensityUtil.dip2px(this, GRID_SPACE_DIP);
		padding = DensityUtil.dip2px(this, GRID_PADDING_DIP);
		// Cell width splits the screen width left after column+1 gaps, e.g. 1080 px, 60 px space,
		// 3 columns: (1080 - 240) / 3 = 280 px.
		width = (mWidth - space * (mGridLayout2.getColumnCount() + 1)) / mGridLayout2.getColumnCount();

		// Clears any children declared in the layout, so the grid holds only thumbnails added from
		// the image-list reply.
		mGridLayout2.removeAllViews();
		mCardContainer2.setPadding(space, space, space, space);
		mGridLayout2.setDefaultGap(space);

	}

	public void onEventMainThread(ZhusuGetResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			// The chief-complaint text is shown only on status 0 with non-empty text; otherwise
			// the view keeps its layout default.
			if (event.status == 0 && event.data != null && event.data != null) {
				if (!TextUtils.isEmpty(event.data.zhusu)) {
					tv_content_que2.setText(event.data.zhusu);
				}
			}
		}
	}

	/**
	 * Adds one thumbnail per returned image to the grid; a non-zero status only shows the server's
	 * text.
	 */
	public void onEventMainThread(SheImgGetListResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status != 0) {
				ToastFactory.showToast(this, event.statusText);
			} else {

				if (event.data.isEmpty()) {
					return;
				}
				FinalBitmap finalBitmap = VisitApp.getInstance().getFinalBitmap();

				for (final SheImgGetListResponseBean.SheImgGetListInternalResponseBean item : event.data) {
					ImageView image = new ImageView(this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setPadding(padding, 0, padding, 0);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					params.width = width;
					// Height is width minus both side paddings, e.g. 280 - 2×15 = 250 px.
					params.height = width - padding * 2;
					image.setLayoutParams(params);
					// The tag holds the server path that identifies each image.
					image.setTag(item.realpath);
					// Thumbnails are requested at 200×200 from the map URL, keyed by the image's
					// server path.
					finalBitmap.display(image, APIProtocol.MAP_URL + "?id=" + item.realpath + "&s=0" + "&w=" + 200 + "&h=" + 200);
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ImageViewGestureUI.class);
							intent.putExtra("picUrl", item.realpath);
							// needdelete false opens the viewer without a delete option, since
							// this screen never edits.
							intent.putExtra("needdelete", false);
							mContext.startActivity(intent);
						}
					});
					mGridLayout2.addView(image);
				}
			}
		}
	}

}
