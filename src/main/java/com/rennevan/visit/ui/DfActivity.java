/*
 * Shows the images whose ids arrive in the realpaths extra as a grid of thumbnails, each opening a
 * full-screen viewer when tapped. All the work happens in onCreate. Cell sizes are worked out from
 * the screen width and the grid's column count, then one ImageView per id is added with its
 * thumbnail loaded from the map URL.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannevo.tt.R;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DfActivity extends BaseActivity {
	
	private LinearLayout mCardContainer;
	private GridLayout mGridLayout;
	
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	
	private int space;
	private int padding;
	private List<String> existRealPaths = new ArrayList<String>();
	
	private int width;
	
	File imageFile;
	String mFilePath;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_df, "底方");
		
		existRealPaths = getIntent().getStringArrayListExtra("realpaths");
		
		mCardContainer = (LinearLayout) findViewById(R.id.cardContainer);
		
		mGridLayout = (GridLayout) findViewById(R.id.grid_layout);
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		mGridLayout.removeAllViews();
		space = DensityUtil.dip2px(DfActivity.this, GRID_SPACE_DIP);
		mCardContainer.setPadding(space, space, space, space);
		mGridLayout.setDefaultGap(space);
		padding = DensityUtil.dip2px(DfActivity.this, GRID_PADDING_DIP);
		// Columns share the screen width after subtracting one gap per column plus one more for
		// the edge. For example, a 1080 px screen, 60 px gaps and 3 columns give (1080 - 60 * 4) /
		// 3 = 280 px per cell.
		width = (mWidth - space * (mGridLayout.getColumnCount() + 1)) / mGridLayout.getColumnCount();
		
		for (final String item : existRealPaths) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(padding, 0, padding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = width;
			// The height leaves out the side padding, so with 15 px padding a 280 px cell is 250
			// px tall.
			params.height = width - padding * 2;
			image.setLayoutParams(params);
			image.setTag(item);
			StringBuilder urlBuilder = new StringBuilder();
			// The thumbnail is always requested at 200 by 200, whatever the cell size.
			urlBuilder.append(APIProtocol.MAP_URL).append("?id=").append(item).append("&s=0&w=").append(200).append("&h=").append(200);
			mFinalBitmap.display(image, urlBuilder.toString());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ImageViewGestureUI.class);
					// The viewer gets the raw id, not the thumbnail URL, and deletion is turned
					// off.
					intent.putExtra("picUrl", item);
					intent.putExtra("needdelete", false);
					mContext.startActivity(intent);
				}
			});
			mGridLayout.addView(image);
		}
	}

	
}
