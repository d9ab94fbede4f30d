/*
 * Lays out text labels in rows that wrap. onMeasure measures each child and then calls measure()
 * to get a height for the wrapped rows. onLayout places the children left to right and starts a
 * new row when the next label plus horizontalSpace would pass the view's width. The setContent
 * family and its siblings build single-line TextViews from different data lists and append them;
 * only setArrayListString clears the existing children first. Labels from setContentCanClick and
 * from setContent(List<YfSubmitInternalBean>, boolean) open a confirm dialog that removes the
 * label and posts an EventBus event carrying the label's tag, so the tag type set when the label
 * is built must match the cast in the dialog.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.eventbus.DeleteIllEvent;
import com.rennevan.visit.eventbus.DeleteYfEvent;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.responseBean.DocSearchHotListResponseBean;
import com.rennevan.visit.http.responseBean.NewDocInfoResponseBean;
import com.rennevan.visit.http.responseBean.YfRecommendHeaderListResponseBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

	/**
	 * Lets the anonymous dialog listeners below reach this view to remove a label, since inside
	 * them this refers to the listener.
	 */
	private LabelsView mView = this;
	private Context mContext;

	public LabelsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Both gaps are 6 times VisitApp.mDensity, truncated to int; for example, an mDensity of 2
		// gives 12 px. They must be set before the first measure pass, because both measure() and
		// onLayout read them.
		verticalSpace = (int) (6 * VisitApp.mDensity);
		horizontalSpace = (int) (6 * VisitApp.mDensity);
	}

	private int verticalSpace;
	private int horizontalSpace;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The cursor is reset on every layout pass. The first row starts one verticalSpace below
		// the top, and x starts at 0, so there is no left margin.
		currentWidth = 0;
		currentHeight = verticalSpace;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			int left = 0;
			int top = 0;
			// A label wraps when its width plus its trailing gap would pass the measured width.
			// Trace with width 300, gaps of 12 and three 100x40 labels: the first goes to (0,12)
			// and the second to (112,12); the third fails because 224+112 > 300, so it moves to
			// (0,64).
			if (currentWidth + view.getMeasuredWidth() + horizontalSpace > getMeasuredWidth()) {
				left = 0;
				currentWidth = 0;
				// The next row's top adds the height of the child placed just before the wrap, not
				// the tallest child in the row. When the first child is already too wide (i is 0),
				// no height is added and it lands two verticalSpaces down.
				top = currentHeight + (i > 0 ? getChildAt(i - 1).getMeasuredHeight() : 0) + verticalSpace;
				currentHeight = top;
			} else {
				left = currentWidth;
				top = currentHeight;
			}
			view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
			// Advances past this label and its gap, so a label that just wrapped also sets the new
			// row's cursor.
			currentWidth = currentWidth + view.getMeasuredWidth() + horizontalSpace;
		}
	}

	/**
	 * Running layout cursor used only by onLayout; measure() keeps its own local variables with
	 * the same names.
	 */
	private int currentWidth;
	private int currentHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure runs first so that getMeasuredWidth() inside measure() returns the width
		// resolved from the parent's spec. The children are measured with the same specs so their
		// sizes are known before measure() reads them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
		}
		int heightSize, widthSize;
		int measures[] = measure();
		heightSize = measures[1];
		widthSize = measures[0];
		// The width is the resolved parent width whenever there is at least one child; with no
		// children or a zero width, the result is 0x0.
		setMeasuredDimension(widthSize, heightSize);
	}

	// 尝试测量
	private int[] measure() {
		int currentWidth = 0;
		int currentHeight = 0;
		int rows = 1; // 行数
		int msrWidth = 0; // 最大行的宽度
		final int parentWidth = getMeasuredWidth();
		View lastView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			lastView = view;
			// Uses the same wrap test as onLayout. On a wrap, the wrapping child's height is
			// added, and that child's width plus gap starts the new row.
			int viewWidth = view.getMeasuredWidth() + horizontalSpace;
			if (currentWidth + viewWidth > parentWidth) {
				// 即将换行
				rows++;
				currentHeight += view.getMeasuredHeight();
				currentWidth = view.getMeasuredWidth() + horizontalSpace;

			} else {
				currentWidth += viewWidth;
				if (currentWidth > msrWidth) {
					msrWidth = currentWidth;
				}
			}
		}
		// With no children or a zero resolved width, it returns {0, 0}, so the view collapses to
		// nothing.
		if (parentWidth == 0 || lastView == null) {
			return new int[2];
		}
		// Adds the last row's height and bumps the counter once more, so the counter ends one
		// above the real row count. That gives a gap above the first row, one between rows and one
		// below the last row. In the three-label trace this is 40+40 and a count of 3, so 80+3x12
		// = 116, which leaves 12 px below the second row's bottom at 104.
		currentHeight += lastView.getMeasuredHeight();
		rows++;
		int msrHeight = currentHeight + verticalSpace * rows;
		return new int[] { parentWidth, msrHeight };
	}

	/**
	 * Appends to the existing labels; a null or empty list adds nothing. Each tag is the String
	 * itself, which showDeleteDialog casts back to String for DeleteIllEvent.
	 */
	public void setContentCanClick(List<String> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		for (String string : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(string);
			label.setTag(string);
			label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View view) {
					showDeleteDialog(view, "提示", "确认删除此病症？");
				}
			});
			addView(label);
		}
	}
	
	/**
	 * The tag is the whole bean, so the caller's listener can read it back from the clicked view;
	 * the text shown is its skey.
	 */
	public void setContentCanClick1(List<DocSearchHotListResponseBean.DocSearchHotListInternalResponseBean> data, OnClickListener listener) {
		if (data == null || data.size() == 0) {
			return;
		}
		for (DocSearchHotListResponseBean.DocSearchHotListInternalResponseBean internalBean : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(internalBean.skey);
			label.setTag(internalBean);
			label.setOnClickListener(listener);
			addView(label);
		}
	}

	/**
	 * Display-only labels with no tag and no click listener, appended after any existing children.
	 */
	public void setContent(List<String> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		for (String string : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(string);
			addView(label);
		}
	}

	/**
	 * Same pattern, with gxname as the text and the bean as the tag for the supplied listener to
	 * read.
	 */
	public void setContent(List<YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean> data, OnClickListener l) {
		if (data == null || data.size() == 0) {
			return;
		}
		for (YfRecommendHeaderListResponseBean.YfRecommendHeaderListInternalResponseBean internalBean : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(internalBean.gxname);
			label.setTag(internalBean);
			label.setOnClickListener(l);
			addView(label);
		}
	}

	// 设置ill
	public void setContent(List<NewDocInfoResponseBean.NewDocInfoInternalResponseBean1> data, OnClickListener l, boolean canclick) {
		// Shows disname and tags the label with the bean; all click handling belongs to the
		// supplied listener.
		if (data == null || data.size() == 0) {
			return;
		}
		for (NewDocInfoResponseBean.NewDocInfoInternalResponseBean1 internalBean : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(internalBean.disname);
			label.setTag(internalBean);
			label.setOnClickListener(l);
			addView(label);
		}
	}

	// 设置药方
	public void setContent(List<YfSubmitInternalBean> data, boolean canclick) {
		if (data == null || data.size() == 0) {
			return;
		}
		for (YfSubmitInternalBean internalBean : data) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.white));
			// The tag must stay a YfSubmitInternalBean because showDeleteYfDialog casts it back.
			label.setTag(internalBean);
			// Joins the name and a space with gram and unit, which have no space between them;
			// yfname "A", yfgram 10 and yfunit "g" give "A 10g".
			label.setText(internalBean.yfname + " " + internalBean.yfgram + internalBean.yfunit);
			label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View view) {
					showDeleteYfDialog(view);
				}
			});
			addView(label);
		}
	}

	public void setArrayListString(ArrayList<String> data) {
		// Removes the existing children even when the new list turns out to be null or empty. The
		// text colour here is pro_normal_text, not white.
		removeAllViews();
		if (data == null || data.size() == 0) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			TextView label = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(layoutParams);
			label.setSingleLine(true);
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setBackgroundResource(R.drawable.positon_detail_tag_orange);
			label.setTextColor(getResources().getColor(R.color.pro_normal_text));
			label.setText(data.get(i));
			addView(label);
		}
	}

	// 选择提示框
	private void showDeleteDialog(final View view, String title, String content) {
		// Any exception while building or showing the dialog is only printed, so the label stays
		// and no dialog appears.
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle(title);
			dialog.setMessage(content);
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is removed before the event is posted, so subscribers already see
					// the view without it. The cast needs a String tag, which only labels built by
					// setContentCanClick carry.
					mView.removeView(view);
					DeleteIllEvent deleteIllEvent = new DeleteIllEvent();
					deleteIllEvent.data = (String) view.getTag();
					EventBus.getDefault().post(deleteIllEvent);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling only dismisses the dialog; the label and its data stay.
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDeleteYfDialog(final View view) {
		try {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle("提示");
			dialog.setMessage("确认删除此药方？");
			dialog.setPositiveButton(R.string.exit_dialog_ok_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same order as the illness dialog: remove the label, then post a
					// DeleteYfEvent carrying the YfSubmitInternalBean tag, then dismiss.
					mView.removeView(view);
					DeleteYfEvent deleteYfEvent = new DeleteYfEvent();
					deleteYfEvent.data = (YfSubmitInternalBean) view.getTag();
					EventBus.getDefault().post(deleteYfEvent);
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(R.string.exit_dialog_cancel_btn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
