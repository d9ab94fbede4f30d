package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannevo.tt.R;

import java.util.List;

/**
 * Image grid of one topic: each cell shows the picture whose id is in the list.
 */
public class GridAdapter extends BaseListAdapter<String> {

	public GridAdapter(Context context, List<String> imgs) {
		super(context, imgs, R.layout.grid_item_layout);
	}

	@Override
	protected void bind(View row, String img) {
		ImageView image = ViewHolder.get(row, R.id.item_image);
		showImage(image, img, 200);
	}
}
