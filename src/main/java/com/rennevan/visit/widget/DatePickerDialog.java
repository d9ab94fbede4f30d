/*
 * Shows a dialog with year, month and optionally day wheels, and reports the chosen date to one of
 * two listeners. The constructor inflates the layout and calls init() to fill the year labels (the
 * current year and the 44 before it) and the month labels 1 to 12. Callers may then adjust the
 * lists with setStartYear and setIsNowshow, in that order, because setStartYear builds a new year
 * list and drops an appended "now" entry. A showDialog, showMyDialog or show variant then attaches
 * adapters and initial positions, and onChanged rebuilds the day list as the year or month moves.
 * The OK handler parses the numeric part of each selected label and calls whichever listener is
 * set.
 */
package com.rennevan.visit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.PickerViewAdapter;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.wheelview.OnWheelChangedListener;
import com.rennevan.visit.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * 时间选择器 设置了当前时间的标志 必须配合PickerViewAdapter
 */
public class DatePickerDialog extends Dialog implements OnWheelChangedListener {

	/**
	 * Sentinel position: as a month or day position it removes that wheel's adapter, and it is
	 * reported as the month and day index when the "now" entry is confirmed.
	 */
	private final int INDEX_DEFAULT = -100;
	private int curYear;
	private int curMon;
	private int curDay;
	private Context mContext;
	private View mContentView;
	private WheelView mFirstWheelView;
	private WheelView mSecondWheelView;
	private WheelView thirdWheelView;
	private Button mBtnOk;
	private Button mBtnCancel;

	private ArrayList<String> mYears;
	private ArrayList<String> mMonths;
	private ArrayList<String> mDays;
	private Calendar mCalendar;

	private TextView tv_title;
	private Window window = null;
	private String yearStr;
	private String monthStr;
	private String dayStr;
	private DatePickerDialogListener mDatePickerDialogListener;
	private DateDayPickerDialogListener mListener;
	private boolean isDayshow;
	private boolean isNowshow;
	private String YEAR;
	private String MONTH;


	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		mContentView = getLayoutInflater().inflate(R.layout.dialog_date_picker_view, null);
		tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
		mFirstWheelView = (WheelView) mContentView.findViewById(R.id.firstWheelView);
		mSecondWheelView = (WheelView) mContentView.findViewById(R.id.secondWheelView);
		thirdWheelView = (WheelView) mContentView.findViewById(R.id.thirdWheelView);
		mBtnOk = (Button) mContentView.findViewById(R.id.btnOk);
		mBtnCancel = (Button) mContentView.findViewById(R.id.btnCancel);
		YEAR = mContext.getResources().getString(R.string.reg_time_to_school_year);
		MONTH = mContext.getString(R.string.reg_time_to_school_month);
		init();
	}

	public WheelView getFirstWheelView() {
		return mFirstWheelView;
	}
	
	public WheelView getSecondWheelView() {
		return mSecondWheelView;
	}
	/**
	 * 设置dialog标题
	 * @param title
	 */
	public void setTitle(String title) {
		if(title != null) {
			tv_title.setText(title);
		}
	}

	/**
	 * 设置选择年月日的方式 
	 * @param flag  true显示选择年月日，false显示选择年月
	 * @param now 是否显示当前日期
	 */
	public void setIsNowshow(boolean flag, boolean now) {
		isDayshow = flag;
		isNowshow = now;
		// Removing any earlier "now" entry first keeps repeated calls from appending it twice;
		// when added it is always the last year, which onChanged relies on.
		if(mYears.contains(mContext.getResources().getString(R.string.date_now))) {
			mYears.remove(mContext.getResources().getString(R.string.date_now));
		}
		if(isNowshow) {
			mFirstWheelView.addChangingListener(this); 
			mYears.add(mContext.getResources().getString(R.string.date_now));
		}
		if(isDayshow) {
			thirdWheelView.setVisibility(View.VISIBLE);
			mSecondWheelView.addChangingListener(this);
			mFirstWheelView.addChangingListener(this);
		}
	}
	
	/**
	 * 设置初始年份（仅年）
	 * @param startYear 开始年份
	 * @param endYear 截止年份（含）
	 */
	public void setStartYear(int startYear, int endYear) {
		// 清空旧数据，避免重复添加
		if(mYears != null) {
			mYears.clear();
		}
		mYears = new ArrayList<String>();
		// Inclusive range: startYear 2000 and endYear 2002 give three labels, each the year
		// followed by the YEAR suffix.
		for (int i = startYear; i <= endYear; i++) {
			mYears.add(i + YEAR);
		}
	}

	public void init() {
		// 默认设置截至当前年份的前44年，可根据需要修改
		Calendar calendar = Calendar.getInstance();
		// Shadows the field; with a current year Y, index 0 holds Y-44 and index 44 holds Y.
		int curYear = calendar.get(Calendar.YEAR);
		mYears = new ArrayList<String>();
		for (int i = 0; i <= 44; i++) {
			mYears.add((curYear - 44 + i) + YEAR);
		}
		mMonths = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			mMonths.add((i + 1) + MONTH);
		}
	}
	
	public void setAdapter() {
		mFirstWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
				mYears, PickerViewAdapter.TYPE_DATE));
		mFirstWheelView.setVisibleItems(5);
		mSecondWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
				mMonths, PickerViewAdapter.TYPE_DATE));
		mSecondWheelView.setVisibleItems(5);
	}
	
	public void init(int yPos, int mPos) {
		setAdapter();
		// -1 selects the first item; INDEX_DEFAULT for the month leaves the month wheel empty
		// until onChanged restores its adapter.
		if (yPos == -1) {
			mFirstWheelView.setCurrentItem(0);
		} else {
			mFirstWheelView.setCurrentItem(yPos);
		}
		if (mPos == -1) {
			mSecondWheelView.setCurrentItem(0);
		} else if (mPos == INDEX_DEFAULT) {
			mSecondWheelView.setViewAdapter(null);
		} else {
			mSecondWheelView.setCurrentItem(mPos);
		}
	}
	
	/**
	 * 设置选择的日期 已有字符串转位置
	 * @param nian 年
	 * @param yue 月
	 * @return
	 */
	public int[] getNowMonthPos(int nian, int yue) {
		Calendar calendar = Calendar.getInstance();
		int yearPos = 0;
		int monthPos = 0;
		// Takes the first label containing the number as a substring, so month 1 stops at index 0
		// before reaching "10"; if nothing matches, the position equals the list size.
		for (; yearPos < mYears.size() && !mYears.get(yearPos).contains(String.valueOf(nian)); yearPos++);
		for (; monthPos < mMonths.size() && !mMonths.get(monthPos).contains(String.valueOf(yue)); monthPos++);
		return new int[] { yearPos, monthPos };
	}
	
	public int[] getTodayPos() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int yearPos = 0;
		int monthPos = 0;
		for (; yearPos < mYears.size() && !mYears.get(yearPos).contains(String.valueOf(year)); yearPos++);
		for (; monthPos < mMonths.size() && !mMonths.get(monthPos).contains(String.valueOf(month)); monthPos++);
		return new int[] { yearPos, monthPos };
	}

	/**
	 * 获取当前天
	 * @return
	 */
	public int getDayPos() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		int dayPos = 0;
		// Needs mDays to be built first by getDaysInMonth for the selected year and month.
		for (; dayPos < mDays.size() && !mDays.get(dayPos).contains(String.valueOf(day)); dayPos++);
		return dayPos;
	}

	/**
	 * Diaog展示，包含选择年月
	 * @param listener 
	 * @param nian 年
	 * @param yue 月
	 * @return
	 */
	public int[] showMyDialog(DatePickerDialogListener listener, int nian, int yue) {
		mDatePickerDialogListener = listener;
		int[] indexs = getNowMonthPos(nian, yue);
		init(indexs[0], indexs[1]);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		if(isNowshow && "\ufffd\ufffd\ufffd\ufffd".equals(yearStr)) {
			thirdWheelView.setViewAdapter(null);
		}
		else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			// Dropping the last character assumes every label ends in exactly one suffix
			// character, so "2020" plus a one-character YEAR parses to 2020.
			curYear = TextUtil.parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
		}
		setListener();
		setContentView(mContentView);
		setCanceledOnTouchOutside(true);
		return new int[] { indexs[0], indexs[1] };
	}
	/**
	 * Diaog展示，年月日
	 * @param listener
	 * @return int[]{YearPos(), MonthPos(), DayPos()}
	 */
	public int[] showDialog(DateDayPickerDialogListener listener) {
		// Positions both wheels on today and builds the day list for that month, but does not open
		// the dialog; the caller must still call show().
		mListener = listener;
		int[] indexs = getTodayPos();
		init(indexs[0], indexs[1]);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		int dayPos = 0;
		if(isNowshow && "\ufffd\ufffd\ufffd\ufffd".equals(yearStr)) {
			thirdWheelView.setViewAdapter(null);
		}
		else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			curYear = TextUtil.parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
			mDays = getDaysInMonth();
			thirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
					mDays, PickerViewAdapter.TYPE_DATE));
			thirdWheelView.setVisibleItems(5);
			dayPos = getDayPos();
			// getDayPos returns an index up to the list size, and -1 is handled the same way as in
			// show(int, int, int).
			if (dayPos == -1) {
				thirdWheelView.setCurrentItem(0);
			} else {
				thirdWheelView.setCurrentItem(dayPos);
			}
		}
		setListener();
		setContentView(mContentView);
		setCanceledOnTouchOutside(true);
		return new int[] { indexs[0], indexs[1], dayPos };
	}

	/**
	 * 初始化时间选择器Dialog
	 * 
	 * @param listener
	 *            监听对象
	 * @param yearPos
	 *            初始年
	 * @param monthPos
	 *            初始月
	 * @param dayPos
	 *            初始日
	 */
	public void showDialog(DateDayPickerDialogListener listener, int yearPos, int monthPos, int dayPos) {
		mListener = listener;
		// Positions come straight from the caller, so they must be valid indexes into the current
		// lists, or -1 or INDEX_DEFAULT.
		init(yearPos, monthPos);
		yearStr = mYears.get(mFirstWheelView.getCurrentItem());
		if(isNowshow && "\ufffd\ufffd\ufffd\ufffd".equals(yearStr)) {
			thirdWheelView.setViewAdapter(null);
		}
		else {
			monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
			curYear = TextUtil.parseInt(yearStr.substring(0, yearStr.length() - 1));
			curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
			mDays = getDaysInMonth();
			thirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
					mDays, PickerViewAdapter.TYPE_DATE));
			thirdWheelView.setVisibleItems(5);
			if (dayPos == -1) {
				thirdWheelView.setCurrentItem(0);
			} else {
				thirdWheelView.setCurrentItem(dayPos);
			}
		}
		show();
	}
	/**
	 * 初始化时间选择器Dialog
	 * 
	 * @param listener
	 *            监听对象
	 * @param yearPos
	 *            初始年
	 * @param monthPos
	 *            初始月
	 */
	public void showDialog(DatePickerDialogListener listener, int yearPos, int monthPos) {
		mDatePickerDialogListener = listener;
		init(yearPos, monthPos);
		show();
	}
	
	/**
	 * Calls super.show() directly and skips the overridden show(), so the content view and button
	 * listeners must already have been set by an earlier show or showMyDialog call.
	 */
	public void show(int yearPos, int monthPos) {
		init(yearPos, monthPos);
		super.show();
	}

	/**
	 * 设置位置
	 * @param yearPos
	 * @param monthPos
	 * @param dayPos
	 */
	public void show(int yearPos, int monthPos, int dayPos) {
		init(yearPos, monthPos);
		if (dayPos == -1) {
			thirdWheelView.setCurrentItem(0);
		} else if (dayPos == INDEX_DEFAULT) {
			thirdWheelView.setViewAdapter(null);
		} else {
			thirdWheelView.setCurrentItem(dayPos);
		}
		super.show();
	}
	
	public void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the selection is read; the wheels keep their
				// positions, so the reads still work.
				dismiss();
				yearStr = mYears.get(mFirstWheelView.getCurrentItem());
				// Day mode takes precedence: when isDayshow is set and a day listener exists, the
				// year-month listener is never called.
				if (isDayshow && mListener != null) {
					if(isNowshow && "\ufffd\ufffd\ufffd\ufffd".equals(yearStr)) {
						// For the "now" entry this reports today's date, with INDEX_DEFAULT in
						// place of the month and day positions.
						mListener.onClickDayOk(TextUtil.getCurrentYear(), TextUtil.getCurrentMonth(), TextUtil.getCurrentDay(),
								mFirstWheelView.getCurrentItem(), INDEX_DEFAULT, INDEX_DEFAULT);
					}
					else {
						monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
						dayStr = mDays.get(thirdWheelView.getCurrentItem());
						curYear = TextUtil.parseInt( yearStr.substring(0, yearStr.length() - 1));
						curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
						curDay = TextUtil.parseInt( dayStr.substring(0, dayStr.length() - 1));
						mListener.onClickDayOk(curYear, curMon, curDay,
								mFirstWheelView.getCurrentItem(),
								mSecondWheelView.getCurrentItem(),
								thirdWheelView.getCurrentItem());
					}
				} else if(mDatePickerDialogListener != null) {  // 只返回年月
					// Starts as the current time, so a parse failure or the "now" entry reports
					// the moment of the click.
					Date timeDate = new Date();
					if(isNowshow && "\ufffd\ufffd\ufffd\ufffd".equals(yearStr)) {
						mDatePickerDialogListener.onClickOk(timeDate.getTime(), "");
					}
					else {
						monthStr = mMonths.get(mSecondWheelView.getCurrentItem());
						curYear = TextUtil.parseInt(yearStr.substring(0, yearStr.length() - 1));
						curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
						// No zero padding: year 2021, month 3 gives "2021-3", which the "yyyy-MM"
						// parser still reads as the first of March at midnight in the default time
						// zone.
						String tempMonth = curYear + "-" + curMon;
						try {
							timeDate = format.parse(tempMonth);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						mDatePickerDialogListener.onClickOk(timeDate.getTime(), tempMonth);
					}
				}
				
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// 配置listener
		setListener();
		setContentView(mContentView);
		setCanceledOnTouchOutside(true);
		super.show();
	}
	
	public ArrayList<String> getDaysInMonth() {
		ArrayList<String> days = new ArrayList<String>();
		// One Calendar is reused across calls; the day is reset to 1, then year and month are set here.
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		// The day is set to 1 before the month because a reused calendar still holding day 31
		// would roll a switch to February over into March; for curYear 2024 and curMon 2 the
		// maximum is 29, giving "1日" to "29日".
		mCalendar.set(Calendar.DATE, 1);
		mCalendar.set(Calendar.YEAR, curYear);
		mCalendar.set(Calendar.MONTH, curMon - 1);
		int day = mCalendar.getActualMaximum(Calendar.DATE);
		for (int i = 0; i < day; i++) {
			days.add((i + 1) + "日");
		}
		return days;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		int id = wheel.getId();
		if(id == R.id.firstWheelView) {
			if(isNowshow) {
				// The last year index is the "now" entry, so choosing it clears the month wheel
				// and, in day mode, the day wheel, then returns before any parsing.
				if(mFirstWheelView.getCurrentItem() == (mYears.size() - 1)) {
					if(isDayshow) {
						mDays.clear();
						thirdWheelView.setViewAdapter(null);
					}
					mSecondWheelView.setViewAdapter(null);
					return;
				}
			}
			yearStr=mYears.get(mFirstWheelView.getCurrentItem());
			curYear = TextUtil.parseInt(yearStr.substring(0, yearStr.length() - 1));
			// Restores the month adapter that the "now" entry or INDEX_DEFAULT had removed.
			if(mSecondWheelView.getViewAdapter() == null) {
				mSecondWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
						mMonths, PickerViewAdapter.TYPE_DATE));
			}
		}
		else if(id == R.id.secondWheelView) {
			monthStr=mMonths.get(mSecondWheelView.getCurrentItem());
			curMon = TextUtil.parseInt(monthStr.substring(0, monthStr.length() - 1));
		}
		if(isDayshow) {
			// Any change to year or month rebuilds the days from curYear and curMon and resets the
			// day wheel to its first item, so the earlier day choice is lost.
			mDays = getDaysInMonth();
			thirdWheelView.setViewAdapter(new PickerViewAdapter<String>(mContext,
					mDays, PickerViewAdapter.TYPE_DATE));
			thirdWheelView.setVisibleItems(5);
			thirdWheelView.setCurrentItem(0);
		}
	}
}
