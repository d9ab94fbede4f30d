/*
 * Supplies WheelView with item views: subclasses give the count and each item's text, and getItem
 * inflates the item layout only when no view is handed back for reuse, then writes the text into
 * it.
 */
package com.rennevan.visit.widget.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelView adapter whose items are a layout with one TextView holding getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {

	private final LayoutInflater inflater;
	private final int itemResourceId;
	/**
	 * Must be set before getItem, which looks this id up in every item view.
	 */
	private int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.itemResourceId = itemResource;
		this.inflater = LayoutInflater.from(context);
	}

	/** Id of the TextView inside the item layout. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * A reused convertView keeps its layout and only gets new text; parent is used for inflating
	 * and the new view is not attached to it.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		((TextView) convertView.findViewById(itemTextResourceId)).setText(getItemText(index));
		return convertView;
	}
}
