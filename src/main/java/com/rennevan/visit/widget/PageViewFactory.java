/*
 * Builds the Android view for one question of a visit questionnaire, choosing the layout from the
 * question type: a single-choice radio list, a multi-choice checkbox list, or a photo grid.
 * getView runs initView, which inflates the layout and fills the title, description and
 * "current/total" counter from the QusBean. Radio and checkbox changes are reported to the
 * VisitCheckListener with type code 0 or 1. Photo questions load thumbnails through the app's
 * FinalBitmap into a GridLayout that ends with an "add" tile, which posts a SelectPicEvent on
 * EventBus. onEventMainThread, createImageView and adjustGridView later add or remove tiles, so
 * they rely on initView having built a photo page, because mGridLayout and addImageView are only
 * assigned there.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.SelectPicEvent;
import com.rennevan.visit.interfaces.VisitCheckListener;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.ImageViewGestureUI;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.widget.gridlayout.GridLayout;
import com.rennevan.visit.widget.gridlayout.GridLayout.LayoutParams;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PageViewFactory {
	private Context context;
	private QusBean mQusBean;
	private View view;
	private RadioGroup mRadioGroup;
	private TextView tv_title, tv_des, tv_total_num, tv_cur_num;
	/**
	 * Shown only on the radio and checkbox pages, as the current number and "/total".
	 */
	private int cur_num, total_num;
	/**
	 * Both sizes are in dip and are converted with DensityUtil.dip2px. The padding sits left and
	 * right inside each photo tile, while the space is used both as container padding and as the
	 * gap between grid cells.
	 */
	private final static int GRID_PADDING_DIP = 5;
	private final static int GRID_SPACE_DIP = 20;
	private VisitCheckListener mVisitCheckListener;
	/**
	 * Kept as a field so that new photo tiles can be placed before it by removing it, adding the
	 * photo, then adding it back.
	 */
	ImageView addImageView;
	LinearLayout mCardContainer;
	GridLayout mGridLayout;


	public PageViewFactory(Context context, QusBean mQusBean, int cur_num,
			int total_num, VisitCheckListener mVisitCheckListener) {
		this.context = context;
		this.mQusBean = mQusBean;
		this.mVisitCheckListener = mVisitCheckListener;
		this.cur_num = cur_num;
		this.total_num = total_num;
	}

	/**
	 * Each call inflates a fresh view and replaces the view, text and grid fields.
	 */
	public View getView() {
		initView();
		return view;
	}

	public void initView() {
		// Types 0 and 1 build choice lists and 2 to 4 share the photo grid. Any other value leaves
		// view as it was, so a first call returns null.
		switch (mQusBean.qustype) {
		case 0:
			view = LayoutInflater.from(context).inflate(
					R.layout.visit_radio_page, null);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_des = (TextView) view.findViewById(R.id.tv_des);
			tv_total_num = (TextView) view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView) view.findViewById(R.id.tv_cur_num);
			mRadioGroup = (RadioGroup) view.findViewById(R.id.visit_radio);
			if (mQusBean != null) {
				tv_title.setText(mQusBean.quscont);
				tv_des.setText(mQusBean.hosname + "-" + mQusBean.depname);
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);

				// 初始化RadioButton
				int size = mQusBean.options.size();
				for (int i = 0; i < size; i++) {
					RadioButton rdbtn = (RadioButton) LayoutInflater.from(
							context).inflate(R.layout.radio_button, null);
					// The option id becomes the view id, so the listener's checkedId is the option
					// id and findViewById(checkedId) finds the button again. The question id is
					// stored in the tag and parsed back to an int.
					rdbtn.setId(mQusBean.options.get(i).id);
					rdbtn.setTag(mQusBean.id);
					rdbtn.setText(mQusBean.options.get(i).content);
					// Only selected == 1 counts as checked. The group listener is attached after
					// this loop, so these initial states do not trigger OnChecked.
					if (mQusBean.options.get(i).selected == 1) {
						rdbtn.setChecked(true);
					} else {
						rdbtn.setChecked(false);
					}
					mRadioGroup.addView(rdbtn);
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton rdbtn = (RadioButton) view
										.findViewById(checkedId);
								// Reports type 0, the question id from the tag, the chosen option
								// id, and always true, since a radio group reports only the newly
								// checked button.
								mVisitCheckListener
										.OnChecked(
												0,
												Integer.parseInt(rdbtn.getTag() == null ? "" : rdbtn.getTag().toString()),
												checkedId, true);
							}
						});
			}
			break;
		case 1:
			view = LayoutInflater.from(context).inflate(
					R.layout.visit_checkbox_page, null);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_des = (TextView) view.findViewById(R.id.tv_des);
			tv_total_num = (TextView) view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView) view.findViewById(R.id.tv_cur_num);
			LinearLayout mLinearLayout = (LinearLayout) view
					.findViewById(R.id.ll_visit_check);
			if (mQusBean != null) {
				tv_title.setText(mQusBean.quscont);
				tv_des.setText(mQusBean.hosname + "-" + mQusBean.depname);
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);

				// 初始化CheckBox
				int size = mQusBean.options.size();
				for (int i = 0; i < size; i++) {
					CheckBox rdbtn = (CheckBox) LayoutInflater.from(context)
							.inflate(R.layout.checkbox, null);
					rdbtn.setId(mQusBean.options.get(i).id);
					rdbtn.setTag(mQusBean.id);
					rdbtn.setText(mQusBean.options.get(i).content);
					// The state is set before this button's listener is attached, so restoring a
					// saved selection does not call OnChecked.
					if (mQusBean.options.get(i).selected == 1) {
						rdbtn.setChecked(true);
					} else {
						rdbtn.setChecked(false);
					}
					rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Reports type 1. Unlike the radio page, isChecked can be false here,
							// so unchecking an option is also reported.
							mVisitCheckListener
									.OnChecked(
											1,
											Integer.parseInt(buttonView
													.getTag() == null ? "" : buttonView
													.getTag().toString()),
											buttonView.getId(), isChecked);
						}
					});
					mLinearLayout.addView(rdbtn);
				}
			}
			break;
		case 2:
		case 3:
		case 4:
			view = LayoutInflater.from(context).inflate(
					R.layout.visit_photo_page, null);
			tv_title = (TextView) view.findViewById(R.id.title);
			if (mQusBean != null) {
				tv_title.setText(mQusBean.quscont);
			}
			mCardContainer = (LinearLayout) view
					.findViewById(R.id.cardContainer);
			mGridLayout = (GridLayout) view
					.findViewById(R.id.grid_layout);
			DisplayMetrics metric = context.getResources().getDisplayMetrics();
			int mWidth = metric.widthPixels;// 屏幕的宽度
			// Clears any children the layout file put in the grid before the tiles are added.
			mGridLayout.removeAllViews();
			int space = DensityUtil.dip2px(context, GRID_SPACE_DIP);
			mCardContainer.setPadding(space, space, space, space);
			mGridLayout.setDefaultGap(space);// 设置gridlayout格子间距
			int padding = DensityUtil.dip2px(context, GRID_PADDING_DIP);
			// Tile width is the screen width minus one gap per column plus one, split across the
			// columns. For example, with a 1080 px screen, 3 columns and density 3 (space 60 px,
			// padding 15 px): (1080 - 4*60)/3 = 280 px wide and 280 - 30 = 250 px high.
			int width = (mWidth - (mGridLayout.getColumnCount() + 1) * space)
					/ mGridLayout.getColumnCount();
			List<String> imgs = mQusBean.imgs;
			for (int i = 0; i < imgs.size(); i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ScaleType.CENTER_CROP);
				image.setPadding(padding, 0, padding, 0);
				LayoutParams params = new LayoutParams();
				params.width = width;
				params.height = width - padding * 2;
				image.setLayoutParams(params);
				String info = imgs.get(i);
				StringBuilder sb = new StringBuilder();
				// Thumbnails are requested as MAP_URL?id=<image id>&s=0&w=200&h=200, a fixed
				// 200x200 size whatever the tile size. The bare id goes into the tag.
				sb.append(APIProtocol.MAP_URL).append("?id=").
				append(imgs.get(i)).append("&s=0&w=").append(200).append(
						"&h=").append(200);
				FinalBitmap finalBitmap=((VisitApp)context.getApplicationContext()).getFinalBitmap();
				finalBitmap.display(image, sb.toString());
				image.setTag(info);
				mGridLayout.addView(image);
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageViewGestureUI.class);
						// The tag holds the image id, which the viewer receives as picUrl with
						// deletion allowed.
						intent.putExtra("picUrl", (String)v.getTag());
						intent.putExtra("needdelete", true);
						context.startActivity(intent);
					}
				});
			}
			// The add tile is appended after all photos, so it is the last cell of the grid.
			addImageView = new ImageView(context);
			addImageView.setScaleType(ScaleType.CENTER_CROP);
			addImageView.setPadding(padding, 0, padding, 0);
			LayoutParams params = new LayoutParams();
			params.width = width;
			params.height = width - padding * 2;
			addImageView.setLayoutParams(params);
			addImageView.setBackgroundResource(R.drawable.add_white);
			OnClickListener onClickLis = new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SelectPicEvent mSelectPicEvent = new SelectPicEvent();
					// Carries the question so the subscriber knows which question the chosen
					// picture belongs to.
					mSelectPicEvent.qusBean = mQusBean;
					EventBus.getDefault().post(mSelectPicEvent);
				}
			};
			addImageView.setOnClickListener(onClickLis);
			mGridLayout.addView(addImageView);
			break;
		}
	}

	/**
	 * Follows greenrobot EventBus's main-thread handler naming, so it runs on the UI thread if
	 * this object is registered. It removes the add tile, appends the new photo, then re-adds the
	 * add tile so it stays last.
	 */
	public void onEventMainThread(final AddVisitDetailPicEvent event) {
		mGridLayout.removeView(addImageView);
		ImageView image=createImageView();
		OnClickListener onClickLis=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,ImageViewGestureUI.class);
				intent.putExtra("picUrl", event.realpath);
				intent.putExtra("needdelete",true);
				context.startActivity(intent);
			}
		};
		image.setOnClickListener(onClickLis);
		image.setTag(event.realpath);
		mGridLayout.addView(image);
		mGridLayout.addView(addImageView);
		// The URL uses the same fixed 200x200 thumbnail form as initView, with realpath in place
		// of the image id.
		StringBuilder sb = new StringBuilder();
		sb.append(APIProtocol.MAP_URL).append("?id=").
		append(event.realpath).append("&s=0&w=").append(200).append(
				"&h=").append(200);
		VisitApp v=(VisitApp)context.getApplicationContext();
		FinalBitmap finalBitmap=v.getFinalBitmap();
		finalBitmap.display(image, sb.toString());
	}
	/**
	 * Repeats the tile size calculation from initView, so a new tile matches the existing ones. It
	 * needs mGridLayout to be set so the column count can be read.
	 */
	public ImageView createImageView(){
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int mWidth = metric.widthPixels;// 屏幕的宽度
		int space = DensityUtil.dip2px(context, GRID_SPACE_DIP);
		int padding = DensityUtil.dip2px(context, GRID_PADDING_DIP);
		int width = (mWidth - (mGridLayout.getColumnCount() + 1) * space)
				/ mGridLayout.getColumnCount();
		ImageView image = new ImageView(context);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setPadding(padding, 0, padding, 0);
		LayoutParams params = new LayoutParams();
		params.width = width;
		params.height = width - padding * 2;
		image.setLayoutParams(params);	
		return image;
	}
	/**
	 * Removes only the first child whose tag equals realPath; the add tile has no tag, so it is
	 * never matched. The loop stops after one removal because removing a child shifts the indices.
	 */
	public void adjustGridView(DeletePicEvent event){
		for(int i=0;i<mGridLayout.getChildCount();i++){
			View view=mGridLayout.getChildAt(i);
			if(event.realPath.equals(view.getTag())){
				mGridLayout.removeView(view);
				break;
			}
		}
	}

}
