package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

	public CustomListAlertDialog(Context context, int theme) {
		super(context, theme);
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
			final CustomListAlertDialog dialog = new CustomListAlertDialog(mContext, R.style.CustomListAlertDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customlist_alert_dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setCanceledOnTouchOutside(true);
			if (mTitle == null || mTitle.length() == 0) {
				dialog.findViewById(R.id.rl_title).setVisibility(View.GONE);
			} else {
				((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
			}
			ListView list = (ListView) dialog.findViewById(R.id.list);
			list.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.customlist_alert_dialog_item,
					R.id.name, mItems == null ? new CharSequence[0] : mItems));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mItemsListener != null) {
						mItemsListener.onClick(dialog, position);
					} else {
						dialog.dismiss();
					}
				}
			});
			return dialog;
		}
	}
}
