/*
 * Shows the user's basic-information items in a pull-to-refresh list and sends each tap to an
 * editor chosen by the item's sflag. Rows come from a GET whose response arrives as a
 * UserBaseInfoResponseBean event and replaces the contents of mData, the list the adapter shares.
 * Date items are edited in place here and posted to the add URL. A successful add response, a
 * UserBaseInfoEditRefreshEvent or a pull-down each start a fresh fetch. Event handlers act only on
 * responses whose posterClass is this class and whose status is 0.
 */
package com.rennevan.visit.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.UserBaseInfoEditMainAdapter;
import com.rennevan.visit.bean.UserBaseInfoSelectModel;
import com.rennevan.visit.bean.UserBaseInfoSelectSubmitBean;
import com.rennevan.visit.db.Preferences;
import com.rennevan.visit.eventbus.RefreshJitoutongEvent;
import com.rennevan.visit.eventbus.UserBaseInfoEditRefreshEvent;
import com.rennevan.visit.http.requestBean.DeleteTempleteRequestBean;
import com.rennevan.visit.http.requestBean.UserBaseInfoSubmitRequestBean;
import com.rennevan.visit.http.responseBean.DeleteTemplateResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean;
import com.rennevan.visit.http.responseBean.UserBaseInfoResponseBean.UserBaseInfoInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.CustomListAlertDialog;
import com.rennevan.visit.widget.PageViewFactory1.DateSelectedListener;
import com.rennevan.visit.widget.SingleButtonCustomDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基本信息
 */
@SuppressLint("CutPasteId")
public class UserBaseInfoEditListActivity extends BaseActivity  implements OnClickListener{
	private ListView doctor_listview;
	private UserBaseInfoEditMainAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference and only needs notifying.
	 */
	private List<UserBaseInfoInternalResponseBean> mData = new ArrayList<UserBaseInfoInternalResponseBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_user_base_info, "基本信息");
		// The tip shows only when the caller passes showtip=true and the first-use flag is still
		// set; the flag is cleared before showing, so later launches skip it even if the dialog
		// fails.
		boolean needShowTip = getIntent().getBooleanExtra("showtip", false);
		if(needShowTip && Preferences.getInstance(getApplicationContext()).isUserBaseInfoFirstUse()){
			Preferences.getInstance(getApplicationContext()).setUserBaseInfoFirstUse(false);
			showTipDialog();
		}
		initView();
		// Loads rows at start; they arrive through the UserBaseInfoResponseBean handler, not as a
		// return value.
		postRequest();
	}
	
	/**
	 * A successful post to the add URL from this screen (the date case) triggers a full reload so
	 * the row shows the server's value; the posterClass check ignores the same response type sent
	 * by the multi-select screen.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass() && event.status == 0) {
			String url = event.requestParams.url;
			if(APIProtocol.USER_BASE_INFO_ADD_URL.equals(url)){
				//提交基本信息完成通知刷新
				postRequest();
			}
		}
	}
	
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.doctor_pull_listview);
		// Only pull-from-start is enabled, so of MyOnRefreshListener's two handlers only pull-down
		// is reached.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		doctor_listview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new UserBaseInfoEditMainAdapter(this, mData);
		doctor_listview.setAdapter(mAdapter);
		
		doctor_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions run one ahead of mData: position 1 reads index 0.
				final UserBaseInfoInternalResponseBean bean = mData.get(arg2-1);
				// sflag picks the editor: 0 opens the single-choice screen and 1 the multi-choice
				// screen, both given the item's kind; 2 edits a date here; other values do
				// nothing.
				switch (bean.kind.sflag) {
				case 0:
					//单选
					Intent intent1 = new Intent(UserBaseInfoEditListActivity.this, UserBaseInfoSingleEditActivity.class);
					intent1.putExtra("kind", bean.kind.kind);
					startActivity(intent1);
					break;
				case 1:
					//多选
					Intent intent = new Intent(UserBaseInfoEditListActivity.this, UserBaseInfoMultiEditActivity.class);
					intent.putExtra("kind", bean.kind.kind);
					startActivity(intent);
					break;
				case 2:
					//日期时间
					showDatePickerDialog(UserBaseInfoEditListActivity.this, "选择日期", new DateSelectedListener() {
						
						@Override
						public void onDateSelected(String content, long timestamp) {
							// The row's model takes the new text at once, but the adapter is not
							// notified here; the list is reloaded when the submit response
							// arrives.
							bean.kind.name = content;
							UserBaseInfoSelectModel modelBean = new UserBaseInfoSelectModel();
							modelBean.name = content;
							modelBean.type = bean.kind.kind;
							
							UserBaseInfoSelectSubmitBean submitBean = new UserBaseInfoSelectSubmitBean();
							List<UserBaseInfoSelectModel> detail = new ArrayList<UserBaseInfoSelectModel>();
							detail.add(modelBean);
							submitBean.detail = detail;
							Gson gson = new Gson();
							String jsonStr = gson.toJson(submitBean);
							UserBaseInfoSubmitRequestBean requestBean = new UserBaseInfoSubmitRequestBean();
							// The server gets a one-entry detail list holding the date text and
							// the kind, serialized to JSON and Base64-encoded, with the kind also
							// sent on its own.
							requestBean.detail = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT);
							requestBean.kind = bean.kind.kind;
							mHttpExecutor.executePostRequest(APIProtocol.USER_BASE_INFO_ADD_URL, requestBean, NewBaseResponseBean.class, UserBaseInfoEditListActivity.this, null);
						}
					});
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	

	private void postRequest() {
		// Callers are onCreate, the add response, the refresh event and pull-down; each reload
		// replaces the whole list.
		mHttpExecutor.executeGetRequest(APIProtocol.USER_BASE_INFO_DETAIL_URL, UserBaseInfoResponseBean.class, UserBaseInfoEditListActivity.this, null);
	}
	

	
	/**
	 * Replaces rather than appends, so repeated reloads do not duplicate rows; failed or foreign
	 * responses leave the list as it is.
	 */
	public void onEventMainThread(UserBaseInfoResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass() && event.status == 0) {
			mData.clear();
			mData.addAll(event.data);
			mAdapter.notifyDataSetChanged();
		}
	}

    //更新选择结果
	public void onEventMainThread(UserBaseInfoEditRefreshEvent event) {
		postRequest();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}




	/**
	 * Shows a date picker in an alert dialog; OK formats the choice as year-month-day and passes
	 * that text and its millisecond time to the listener.
	 */
	private void showDatePickerDialog(Context context ,String title,final DateSelectedListener listener) {
		final DatePicker mDatePicker = new DatePicker(context);
		Builder timeDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		timeDialog.setTitle(title);
		timeDialog.setIcon(null);
		timeDialog.setView(mDatePicker);
		timeDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int year = mDatePicker.getYear();
						// DatePicker months are zero-based, so index 0 becomes 1.
						int month = mDatePicker.getMonth()+1;
						int dayOfMonth = mDatePicker.getDayOfMonth();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						// Fields are not zero-padded, so day 5 of month 3 gives text ending in
						// -3-5; the pattern parse still accepts one-digit fields, and this text is
						// what the listener receives.
						String time = year+"-"+month+"-"+dayOfMonth;
						Date date = null;
						try {
							date = format.parse(time);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// On a parse failure the dialog closes without calling the listener, so
						// nothing is submitted.
						if(date!=null){
							listener.onDateSelected(time, date.getTime());
						}
						
					}
				});
		timeDialog.create();
		timeDialog.show();
	}
	
	class MyOnRefreshListener implements OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			postRequest();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			
		}
		
	}
	
    //是否提交问卷
    private void showListDialog(final int status){
        boolean isDone = false;
        try {
            CustomListAlertDialog.Builder dialog = null;
            if(status == 2){
                isDone = true;
            }
            dialog = new CustomListAlertDialog.Builder(mContext);
            dialog.setTitle(isDone ? "当前问题已经作答完毕，是否确认结果，确认之后将不可更改。" :"当前问题还未完全作答，是否放弃此次作答，放弃后数据将丢失。");
            final boolean done = isDone;
            dialog.setItems(new String[]{isDone ?"再改改看":"再想想看", isDone ? "确认结果" : "决定放弃"}, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0){
                        dialog.dismiss();
                    }else if(which == 1){
                        dialog.dismiss();
                        if(!done){//删除作答，重新来过
                        	DeleteTempleteRequestBean requestBean = new DeleteTempleteRequestBean();
                        	mHttpExecutor.executePostRequest(APIProtocol.ANSWER_TEMPLATE_DELETE_URL, requestBean, DeleteTemplateResponseBean.class, UserBaseInfoEditListActivity.this, null);
                        }else{
                            UserBaseInfoEditListActivity.this.finish();
                            EventBus.getDefault().post(new RefreshJitoutongEvent());
                        }
                    }else if(which == 2){
                        dialog.dismiss();
                    }

                }



            });
            dialog.create().show();
        } catch (Exception e2) {
        }
    }

	//提示弹框
	private void showTipDialog() {
		try {
			// Informational dialog whose single button only dismisses it; any exception while
			// building it is printed rather than stopping onCreate.
			final SingleButtonCustomDialog dialog = new SingleButtonCustomDialog(mContext);
			dialog.setTitle("基本信息");
			dialog.setMessage("1、医院就诊时，医生会将所填写的详细基本信息进行记录并整理，并作为生成病例的重要参考，请根据实际情况认真填写。\n" +
					"2、在填写过程中，有任何问题可以通过意见反馈联系我们。");
			dialog.setNegativeButton("开启信息填写", new OnClickListener() {
				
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
