/*
 * Shows a list dialog with an optional title; Builder gathers the title, items and listener, and
 * create turns them into a framed dialog with a ListView. A tap on a row calls the listener with
 * the dialog and the row's index, and the dialog is not dismissed unless the listener does it.
 * create only builds the dialog; the caller shows it.
 */
package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;

/**
 * List dialog with an optional title; a tap on an item calls the listener with its index. Built
 * with {@link Builder}.
 */
public class CustomListAlertDialog extends Dialog {

	/**
	 * Private so that instances come only from Builder.create, which applies the layout.
	 */
	private CustomListAlertDialog(Context context) {
		super(context, R.style.CustomListAlertDialog);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence[] mItems;
		private DialogInterface.OnClickListener mItemsListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public CustomListAlertDialog create() {
			final CustomListAlertDialog dialog = new CustomListAlertDialog(mContext);
			// Must run before the view lookups below, since the views exist only once the layout
			// is set.
			CustomDialog.frame(dialog, R.layout.customlist_alert_dialog, 0.8f);
			dialog.setCanceledOnTouchOutside(true);
			// A null or empty title hides the whole title bar, not just its text.
			if (mTitle == null || mTitle.length() == 0) {
				dialog.findViewById(R.id.rl_title).setVisibility(View.GONE);
			} else {
				((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
			}
			ListView list = (ListView) dialog.findViewById(R.id.list);
			// Each row inflates customlist_alert_dialog_item and shows the item's text in its
			// R.id.name view.
			list.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.customlist_alert_dialog_item, R.id.name, mItems));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Passes the list position, so index 0 is the first item given to setItems.
					mItemsListener.onClick(dialog, position);
				}
			});
			return dialog;
		}
	}
}
