/*
 * Builds the Android view for one visit question, picking a layout by the question's qustype:
 * single choice (0), multiple choice (1), photo grid (2), single date (3), date range (4) and
 * fill-in text (5). The constructor only stores the bean, the page numbers and the listener.
 * getView runs initView, which inflates the layout, fills the shared header (title with a type
 * prefix, a hospital-department line, and a "current/total" counter) and wires the controls.
 * Choice and date changes go back through VisitCheckListener1. The photo page instead posts a
 * SelectPicEvent to EventBus, and later takes new or deleted pictures through onEventMainThread
 * and adjustGridView, which need initView to have built the grid first.
 */
package com.rennevan.visit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.QusBean;
import com.rennevan.visit.eventbus.AddVisitDetailPicEvent;
import com.rennevan.visit.eventbus.DeletePicEvent;
import com.rennevan.visit.eventbus.SelectPicEvent;
import com.rennevan.visit.interfaces.VisitCheckListener1;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.ui.ImageViewGestureUI;
import com.rennevan.visit.util.DateUtil;
import com.rennevan.visit.util.DensityUtil;
import com.rennevan.visit.widget.gridlayout.GridLayout;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PageViewFactory1 {
	
	private Context context;
	/**
	 * Question being rendered. initView reads its qustype, text, options, images, dates and tk
	 * answer, and onEventMainThread compares its id with incoming events.
	 */
	private QusBean mQusBean;
	/**
	 * Receives every answer change from the choice and date pages; the first argument passed is
	 * the qustype the change came from.
	 */
	private VisitCheckListener1 mVisitCheckListener;
	/**
	 * Root of the inflated page. It is null until initView runs, so getViewWithoutInit returns
	 * null before the first getView.
	 */
	private View view;
	
	// 单选
	private TextView tv_title;
	private TextView tv_des;
	private TextView tv_total_num;
	private TextView tv_cur_num;
	private RadioGroup mRadioGroup;
	
	/**
	 * Position of this page and the page count, shown in the counter texts, for example "3" and
	 * "/10".
	 */
	private int cur_num;
	private int total_num;
	
	// 填空
	private EditText tk_answer_et;
	
	// 图片
	LinearLayout mCardContainer;
	/**
	 * Photo grid, set only by the qustype 2 branch. onEventMainThread, createImageView and
	 * adjustGridView all use it, so they only work after that page is built.
	 */
	GridLayout mGridLayout;
	/**
	 * Gap between and around grid cells, and the side padding of each thumbnail. Both are in dp
	 * and are turned into pixels with DensityUtil.dip2px.
	 */
	private static final int GRID_SPACE_DIP = 20;
	private static final int GRID_PADDING_DIP = 5;
	
	/**
	 * The plus tile that starts picture selection. It is kept as the grid's last child so new
	 * pictures land before it.
	 */
	ImageView addImageView;
	
	public QusBean getQusBean() {
		return mQusBean;
	}

	public PageViewFactory1(Context context,QusBean mQusBean,int cur_num,int total_num,VisitCheckListener1 mVisitCheckListener){
		this.context = context;
		this.mQusBean = mQusBean;
		this.mVisitCheckListener = mVisitCheckListener;
		this.cur_num = cur_num;
		this.total_num = total_num;
	}
	
	/**
	 * Rebuilds the page on every call: initView inflates a fresh layout and replaces view and the
	 * widget fields, so later picture events act on the newest grid only.
	 */
	public View getView(){
		initView();
		return view;
	}
	
	/**
	 * Returns the last built view without inflating again, or null when initView has not run.
	 */
	public View getViewWithoutInit(){
		return view;
	}
	
	/**
	 * A qustype outside 0 to 5 matches no case and leaves view unchanged, which is null on the
	 * first call.
	 */
	public void initView(){
		switch(mQusBean.qustype){
		case 0:
			view = LayoutInflater.from(context).inflate(R.layout.visit_radio_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			mRadioGroup = (RadioGroup)view.findViewById(R.id.visit_radio);
			if(null != mQusBean){
				tv_title.setText(mQusBean.quscont);
				tv_title.setText("(单选)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
				// Radio button ids are the option ids, so checkedId in the listener names the
				// option. The tag carries the question id together with the option text.
				int size = mQusBean.options.size();
				for(int i=0;i<size;i++){
					RadioButton rdbtn = (RadioButton)LayoutInflater.from(context).inflate(R.layout.radio_button, null);
					rdbtn.setId(mQusBean.options.get(i).id);
					rdbtn.setText(mQusBean.options.get(i).content);
					resultMap r = new resultMap();
					r.id = mQusBean.id;
					r.content = mQusBean.options.get(i).content;
					r.quscont = mQusBean.quscont;
					rdbtn.setTag(r);
					// Initial states are set before the group listener is attached below, so
					// restoring saved selections does not report them back to mVisitCheckListener.
					if(mQusBean.options.get(i).selected == 1){
						rdbtn.setChecked(true);
					}else{
						rdbtn.setChecked(false);
					}
					mRadioGroup.addView(rdbtn);
				}
				mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Finds the button by the option id it was given above, to recover its
						// resultMap tag.
						RadioButton rdbtn = (RadioButton)view.findViewById(checkedId);
						mVisitCheckListener.OnChecked(0, checkedId, (resultMap)rdbtn.getTag(), true);
					}
				});
			}
			break;
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.visit_checkbox_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			LinearLayout mLinearLayout = (LinearLayout)view.findViewById(R.id.ll_visit_check);
			if(null != mQusBean){
				tv_title.setText("(多选)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
				int size = mQusBean.options.size();
				for(int i=0;i<size;i++){
					CheckBox rdbtn = (CheckBox)LayoutInflater.from(context).inflate(R.layout.checkbox, null);
					// Every checkbox gets the question id as its view id, so the callback's second
					// argument is the question id and the option is identified by the tag's id.
					// This is the reverse of the radio page.
					rdbtn.setId(mQusBean.id);
					rdbtn.setText(mQusBean.options.get(i).content);
					resultMap r = new resultMap();
					r.id = mQusBean.options.get(i).id;
					r.content = mQusBean.options.get(i).content;
					r.quscont = mQusBean.quscont;
					rdbtn.setTag(r);
					// Checked state is applied before this box's listener is set, so pre-selected
					// options are not reported as new changes.
					if(mQusBean.options.get(i).selected == 1){
						rdbtn.setChecked(true);
					}else{
						rdbtn.setChecked(false);
					}
					rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Fires for both checking and unchecking, and passes isChecked so the
							// listener can tell which one happened to this option.
							mVisitCheckListener.OnChecked(1, buttonView.getId(), (resultMap)buttonView.getTag(), isChecked);
						}
					});
					mLinearLayout.addView(rdbtn);
				}
			}
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(R.layout.visit_photo_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			if(null != mQusBean){
				tv_title.setText("(图片)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
			}
			mCardContainer = (LinearLayout)view.findViewById(R.id.cardContainer);
			mGridLayout = (GridLayout)view.findViewById(R.id.grid_layout);
			// Cell size comes from the screen width rather than the grid's measured width, so it
			// can be computed before layout.
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int remaining;
			int columnWidth;
			int rowHeight;
			// Clears any children the layout file placed in the grid before thumbnails are added.
			mGridLayout.removeAllViews();
			int space = DensityUtil.dip2px(context, GRID_SPACE_DIP);
			mCardContainer.setPadding(space, space, space, space);
			mGridLayout.setDefaultGap(space); 
			int imgPadding = DensityUtil.dip2px(context, GRID_PADDING_DIP);	
			// The columns share what is left after cols+1 gaps. With a 1080 px screen, 60 px gaps
			// and 4 columns: (1080 - 5*60)/4 = 195 px.
			remaining = screenWidth - (mGridLayout.getColumnCount() + 1) * space;
			columnWidth = remaining / mGridLayout.getColumnCount();
			// Cells are square, but each image height loses imgPadding twice. With 195 px columns
			// and 15 px padding, images are 195 wide and 165 tall.
			rowHeight = columnWidth;
			
			List<String> imgs = mQusBean.imgs;
			for (int i = 0; i < imgs.size(); i++) {
				final ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setPadding(imgPadding, 0, imgPadding, 0);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.width = columnWidth;
				params.height = rowHeight - imgPadding * 2;
				image.setLayoutParams(params);
				final String info = imgs.get(i);
				StringBuilder sb = new StringBuilder();
				// The thumbnail URL passes the image entry as id with fixed w and h of 200. The
				// FinalBitmap held by VisitApp then loads it into the view.
				sb.append(APIProtocol.MAP_URL).append("?id=").append(imgs.get(i))
						.append("&s=0&w=").append(200).append("&h=").append(200);
				FinalBitmap finalBitmap = ((VisitApp) context
						.getApplicationContext()).getFinalBitmap();
				finalBitmap.display(image, sb.toString());

				// The tag holds the raw image entry. The click handler forwards it as picUrl, and
				// adjustGridView matches it against a DeletePicEvent's realPath.
				image.setTag(info);
				mGridLayout.addView(image);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImageViewGestureUI.class);
						intent.putExtra("picUrl", (String)v.getTag());
						intent.putExtra("needdelete", true);
						context.startActivity(intent);
					}
				});
			}
			// The add tile is built after the loop and added last, so it follows every existing
			// picture, and it uses the same cell size.
			addImageView = new ImageView(context);
			addImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addImageView.setPadding(imgPadding, 0, imgPadding, 0);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = columnWidth;
			params.height = rowHeight - imgPadding * 2;
			addImageView.setLayoutParams(params);
			addImageView.setBackgroundResource(R.drawable.add_white);
			// 发送选图事件
			addImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Posts to the default EventBus with this question's bean attached. The grid
					// itself does not change until an AddVisitDetailPicEvent arrives.
					SelectPicEvent event = new SelectPicEvent();
					event.qusBean = mQusBean;
					EventBus.getDefault().post(event);
				}
			});
			mGridLayout.addView(addImageView);
			break;
		case 3: // 时间
			view = LayoutInflater.from(context).inflate(R.layout.visit_time_single_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			// title,des,cur_num,total_num
			if(null != mQusBean){
				tv_title.setText("(时间)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
			}
			// 单一时间
			final TextView info_time_tv = (TextView) view
					.findViewById(R.id.info_time_tv);
			// A stime of 0 or less counts as no answer and leaves the date text empty.
			if(mQusBean.stime > 0)
			info_time_tv.setText(DateUtil.getDateYMD(mQusBean.stime));
			RelativeLayout info_time_layout = (RelativeLayout) view
					.findViewById(R.id.info_time_layout);
			info_time_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDatePickerDialog(context, "请选择时间",
							new DateSelectedListener() {
								@Override
								public void onDateSelected(String content,long timestamp) {
									info_time_tv.setText(content);
									// Reports the question id with the local-midnight timestamp
									// from showDatePickerDialog each time a date is confirmed.
									mVisitCheckListener.OnChecked4SingleTime(3,mQusBean.id, timestamp);
								}
							});
				}
			});
			break;
		case 4: // 时间
			view = LayoutInflater.from(context).inflate(R.layout.visit_time_multi_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			// title,des,cur_num,total_num
			if(null != mQusBean){
				tv_title.setText("(时间)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
			}
			// 多个时间
			// 开始
			RelativeLayout info_time_start_layout = (RelativeLayout) view
					.findViewById(R.id.info_time_start_layout);
			final TextView info_time_start_tv = (TextView) view
					.findViewById(R.id.info_time_start_tv);
			// 结束
			RelativeLayout info_time_end_layout = (RelativeLayout) view
					.findViewById(R.id.info_time_end_layout);
			final TextView info_time_end_tv = (TextView) view
					.findViewById(R.id.info_time_end_tv);
			
			// Saved start and end dates are stored as tags as well as text, because each picker
			// callback reads the other end's timestamp from its tag.
			if(mQusBean.mstime > 0){
				info_time_start_tv.setTag(mQusBean.mstime);
				info_time_start_tv.setText(DateUtil.getDateYMD(mQusBean.mstime));
			}
			
			if(mQusBean.metime > 0){
				info_time_end_tv.setTag(mQusBean.metime);
				info_time_end_tv.setText(DateUtil.getDateYMD(mQusBean.metime));
			}
				
			
			info_time_start_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDatePickerDialog(context, "请选择开始时间",new DateSelectedListener() {
								@Override
								public void onDateSelected(String content,long timestamp) {
									info_time_start_tv.setText(content);
									info_time_start_tv.setTag(timestamp);
									// The range is reported only when the end field already has
									// text. Picking the start first just stores it until an end
									// date exists.
									String endTime = info_time_end_tv.getText().toString();
									if(!TextUtils.isEmpty(endTime)){
										if(mVisitCheckListener != null && mQusBean != null && info_time_end_tv != null){
											// Whenever the end text is non-empty, its tag was set
											// alongside it, either from metime above or by the end
											// picker.
											mVisitCheckListener.OnChecked4MultiTime(4,mQusBean.id, timestamp, (Long)info_time_end_tv.getTag());
										}
									}
								}
							});
				}
			});
			info_time_end_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDatePickerDialog(context, "请选择结束时间",new DateSelectedListener() {
								@Override
								public void onDateSelected(String content,long timestamp) {
									info_time_end_tv.setText(content);
									info_time_end_tv.setTag(timestamp);
									String startTime = info_time_start_tv.getText().toString();
									if(!TextUtils.isEmpty(startTime)){
										// Mirrors the start handler: the start timestamp comes
										// from its tag, and the pair is sent only once a start
										// date is shown.
										mVisitCheckListener.OnChecked4MultiTime(4,mQusBean.id, (Long)info_time_start_tv.getTag(), timestamp);
									}
								}
							});
				}
			});
			break;
		case 5:
			view = LayoutInflater.from(context).inflate(R.layout.visit_tk_page, null);
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_des = (TextView)view.findViewById(R.id.tv_des);
			tv_total_num = (TextView)view.findViewById(R.id.tv_total_num);
			tv_cur_num = (TextView)view.findViewById(R.id.tv_cur_num);
			tk_answer_et = (EditText)view.findViewById(R.id.tk_answer_et);
			if(null != mQusBean){
				tv_title.setText(mQusBean.quscont);
				tv_title.setText("(填空)" + mQusBean.quscont);
				tv_des.setText((mQusBean.hosname + "-" + mQusBean.depname).trim());
				tv_cur_num.setText(cur_num + "");
				tv_total_num.setText("/" + total_num);
				// TextUtils.isEmpty covers both null and an empty tk. Setting "" also clears any
				// text left in the field.
				if(!TextUtils.isEmpty(mQusBean.tk)){
					tk_answer_et.setText(mQusBean.tk);
				}else{
					tk_answer_et.setText("");
				}
			}
			break;
		}
	}
	
	/**
	 * Shows a date-picker dialog with only an OK button. The listener is called only when OK is
	 * pressed and the date parses, so closing the dialog any other way reports nothing.
	 */
	private void showDatePickerDialog(Context context, String title,final DateSelectedListener listener) {
		final DatePicker mDatePicker = new DatePicker(context);
		AlertDialog.Builder timeDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		timeDialog.setTitle(title);
		timeDialog.setIcon(null);
		timeDialog.setView(mDatePicker);
		timeDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = mDatePicker.getYear();
						// DatePicker months are zero-based, so index 2 becomes month 3.
						int month = mDatePicker.getMonth() + 1;
						int day = mDatePicker.getDayOfMonth();
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						// The string is not zero-padded, for example Y-3-7 rather than Y-03-07.
						// This unpadded text is what the date pages display, while
						// SimpleDateFormat still parses one-digit month and day fields.
						String dateLine = year + "-" + month + "-" +day;
						Date currentDate = null;
						try {
							currentDate = sdf1.parse(dateLine);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (currentDate != null) {
							// getTime gives epoch milliseconds at midnight of the chosen day in
							// the device's default time zone.
							listener.onDateSelected(dateLine,currentDate.getTime());
						}
					}
				});
		timeDialog.create();
		timeDialog.show();
	}
	
	/**
	 * Callback from showDatePickerDialog, carrying the display text and its epoch-millisecond
	 * timestamp.
	 */
	public interface DateSelectedListener {
		void onDateSelected(String content,long timestamp);
	}
	
	/**
	 * Tag attached to each choice button and passed to OnChecked. id holds the question id on
	 * radio buttons and the option id on checkboxes.
	 */
	public class resultMap{
		public int id;
		public String content;
		public String quscont;
	}
	
	/**
	 * @Description:处理新增图片事件，把图片加入网格
	 */
	public void onEventMainThread(final AddVisitDetailPicEvent event) {
		// Events for other questions are ignored, so several photo pages can listen at once and
		// only the matching one grows.
		if (event.qusid == mQusBean.id) {
			// The add tile is removed here and re-added after the new picture, which keeps it
			// last.
			mGridLayout.removeView(addImageView);
			ImageView image = createImageView();
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ImageViewGestureUI.class);
					intent.putExtra("picUrl", event.realpath);
					intent.putExtra("needdelete", true);
					context.startActivity(intent);
				}
			});
			// Tagged with realpath so that a later DeletePicEvent with the same path removes this
			// picture.
			image.setTag(event.realpath);
			mGridLayout.addView(image);
			mGridLayout.addView(addImageView);
			StringBuilder sb = new StringBuilder();
			// The thumbnail URL uses realpath as its id parameter, following the same pattern as
			// the pictures loaded in initView.
			sb.append(APIProtocol.MAP_URL).append("?id=").append(event.realpath)
					.append("&s=0&w=").append(200).append("&h=").append(200);
			VisitApp v = (VisitApp) context.getApplicationContext();
			FinalBitmap finalBitmap = v.getFinalBitmap();
			finalBitmap.display(image, sb.toString());
		}
	}
	
	/**
	 * Repeats initView's cell sizing so that pictures added later match the existing ones. It
	 * needs mGridLayout set, because the column count comes from the grid.
	 */
	public ImageView createImageView(){
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int columnWidth;
		int rowHeight;
		int space = DensityUtil.dip2px(context, GRID_SPACE_DIP);
		int imgPadding = DensityUtil.dip2px(context, GRID_PADDING_DIP);
		int remaining = screenWidth - (mGridLayout.getColumnCount() + 1) * space;
		columnWidth = remaining / mGridLayout.getColumnCount();
		
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(imgPadding, 0, imgPadding, 0);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = columnWidth;
		rowHeight = columnWidth;
		params.height = rowHeight - imgPadding * 2;
		image.setLayoutParams(params);
		return image;
	}
	
	/**
	 * @Description:删除gridview相对应的图片
	 */
	public void adjustGridView(DeletePicEvent event){
		// Removes only the first child whose tag equals the event's realPath, then stops. The add
		// tile has no tag and never matches, and breaking right after the removal avoids reading
		// shifted indices.
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			View item = mGridLayout.getChildAt(i);
			if(event.realPath.equals(item.getTag())){
				mGridLayout.removeView(item);
				break;
			}
		}
		
	}
}
