/*
 * Wheel-picker adapter that copies the given items into its own list and shows them in the
 * layout_station_wheel_text row. The TYPE_ constants choose how an item becomes text. In
 * getItemText, only TYPE_DATE produces text, by casting the item to String; every other type shows
 * an empty string.
 */
package com.rennevan.visit.adapters;

import android.content.Context;

import com.lannevo.tt.R;
import com.rennevan.visit.widget.wheelview.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickerViewAdapter<T> extends AbstractWheelTextAdapter {
	public static final int TYPE_DEGREE = 1;
	public static final int TYPE_ITEMBEAN_PARENT = 2;
	public static final int TYPE_ITEMBEAN_CHILD = 3;
	public static final int TYPE_DATE = 4;
	public static final int TYPE_INDUSTRY = 5;
	public static final int TYPE_SALARY = 6;
	public static final int TYPE_CITY = 7;
	public static final int TYPE_PARTJOB = 8;
	public static final int TYPE_PARTSALERY = 9;
	public static final int TYPE_CERTIFICATE = 10;
	public static final int TYPE_MAJOR = 11;
	public static final int TYPE_INDUSTRY_NEW = 12;
	public static final int TYPE_POSITION = 13;
	public static final int TYPE_SINGLE_PICKER = 14; //单选弹框
	public static final int TYPE_MAJOR_CATEGORY = 15; //专长分类
	public static final int TYPE_MAJOR_NO_NOLIMIT = 16; //专长二级分类(不限)
	private List<Object> datas = new ArrayList<Object>();

	public static final int DEFAULT_POS = -1;

	private Context mContext;

	private final String TAG = "DegreeAdapter";

	private int mType;

	/**
	 * The items are copied into datas, so later changes to the caller's list are not reflected;
	 * mType is fixed for the adapter's lifetime.
	 */
	public PickerViewAdapter(Context context,ArrayList<T> mDatas, int type){
		super(context, R.layout.layout_station_wheel_text);
		this.datas.addAll(mDatas);
		setItemTextResource(R.id.station_wheel_textView);
		mType = type;
	}

	@Override
	public int getItemsCount() {
		return datas.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		String text = "";
		// Only TYPE_DATE is handled, so an adapter made with any other type shows a blank string
		// at each index.
		switch (mType) {
			case TYPE_DATE:
				// For TYPE_DATE, every item must be a String; any other element type throws
				// ClassCastException.
				text =  (String) datas.get(index);
				break;
		}
		return text;
	}

}
