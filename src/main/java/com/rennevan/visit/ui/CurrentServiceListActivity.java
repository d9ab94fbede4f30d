/*
 * Shows the signed-in user's consultation orders as a paged list, and sends a tap on an order to
 * the screen or action that its status calls for. Each load goes through doGetNoticeAllList, which
 * picks the seller or buyer order list by the user's type. The matching onEventMainThread handler
 * then fills mData, which the adapter shares, and advances mStart. An order in status 6 starts a
 * timeout query whose reply opens a dialog, and a successful reply to either dialog button resets
 * mStart and reloads from the first page.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannevo.tt.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennevan.visit.adapters.CurrenServiceAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.ChatRatingSubmitModel;
import com.rennevan.visit.http.responseBean.CurrentServiceListInternalResponseBean;
import com.rennevan.visit.http.responseBean.CurrentServiceListResponseBean;
import com.rennevan.visit.http.responseBean.DocChatListResponseBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.http.responseBean.PayTimeoutResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import java.util.ArrayList;
import java.util.List;

public class CurrentServiceListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListview;
	private CurrenServiceAdapter mAdapter;
	/**
	 * Offset sent as the start parameter. It moves forward by PAGE_SIZE only after a non-empty
	 * page arrives, and goes back to 0 whenever the list must reload from the top.
	 */
	private int mStart = 0;
	private final int PAGE_SIZE = 30;
	/**
	 * The adapter is built over this same list, so the handlers change it in place and then notify
	 * the adapter rather than replace it.
	 */
	public List<CurrentServiceListInternalResponseBean> mData = new ArrayList<CurrentServiceListInternalResponseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			setContentView(R.layout.layout_current_service,
					getString(R.string.my_service1));
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			setContentView(R.layout.layout_current_service,
					getString(R.string.my_service));
		}
		mContext = this;
		initView();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from offset 0 each time the screen returns to the front picks up status
		// changes made on screens opened from this list.
		mStart = 0;
		doGetNoticeAllList();
	}

	private void initView() {

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notifications_pull_listview);
		// Only the pull-down gesture is enabled in this mode, so the user does not trigger the
		// pull-up handler here.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListview = mPullToRefreshListView.getRefreshableView();

		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new CurrenServiceAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
	}


	private void addListener() {
		mListview.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one, so the first order row, at list position 1, reads
		// mData index 0.
		CurrentServiceListInternalResponseBean bean = mData
				.get(position - 1);
		Intent intent = new Intent(this, NewPrivateMessageChatUI.class);
		intent.putExtra("profile", bean);
		// The order's status picks the action. The chat intent built above carries the whole order
		// as profile and is used by cases 0, 2, 3, 4, 5 and the default.
		switch (bean.status) {
		case -1:// 未开启
			if (bean.docsflag) {
				Intent intent2 = new Intent(this, PayTestActivity1.class);
				intent2.putExtra("sid", bean.sid);
				intent2.putExtra("docuid", bean.seller);
				intent2.putExtra("from_list", true);
				startActivity(intent2);
			} else {
				ToastFactory.showToast(getApplicationContext(), "服务未开启");
			}
			break;
		case 0:
			if (bean.docsflag) {
				Intent intent2 = new Intent(this, Ques1Activity.class);
				intent2.putExtra("oid", bean.oid);
				intent2.putExtra("docuid", bean.seller);
				startActivity(intent2);
			} else {
				startActivity(intent);
			}
			break;
		case 2:
			// Tips stay empty unless the user is doc or pat and the relevant time is positive. The
			// chat screen receives the extra either way.
			String tips = "";
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				long waited = bean.buyerwtime;// 患者已等待的时间
				if (waited > 0) {
					// waited is in milliseconds and is rounded to whole hours. For example,
					// 5400000 ms is 1.5 h and shows as 2. A value of zero or less leaves tips
					// empty.
					tips = "用户已等待约" + Math.round((float) waited / 3600000) + "小时";
				}
			} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
				long remain = bean.sellerstime;// 服务剩余时间
				if (remain > 0) {
					tips = "此服务大约于"
							+ Math.round((float) remain / 3600000) + "小时后结束";
				}
			}
			intent.putExtra("tips", tips);
			startActivity(intent);
			break;
		case 3:
		case 4:
			// Finished orders open the chat read-only, together with a rating model keyed on the
			// order's id, oid and seller.
			ChatRatingSubmitModel cs = new ChatRatingSubmitModel();
			cs.classname = "PT_CONSULT";
			cs.classpk = bean.id;
			cs.refcode = bean.oid;
			cs.refuser = bean.seller;
			intent.putExtra("readonly", true);
			intent.putExtra("rating", cs);
			startActivity(intent);
			break;
		case 5:
			intent.putExtra("readonly", true);
			startActivity(intent);
			break;
		case 6:// 医生超时未回复，可选择继续等待或申请退款
			// The order travels in the request's ConfigOption so that the PayTimeoutResponseBean
			// handler can recover it when the reply arrives.
			ConfigOption c = new ConfigOption();
			c.msg = bean;
			mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_PT_SIGNAL_ORDER_URL + "?oid=" + bean.oid,
					PayTimeoutResponseBean.class, this, c);
			break;
		case 8:// 申请退款中
			ToastFactory.showToast(getApplicationContext(), "正在申请退款中。。。");
			break;
		case 9:// 已退款
			ToastFactory.showToast(getApplicationContext(), "已退款");
			break;

		default:
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds the list URL from the user's uid, mStart and PAGE_SIZE. The reply type differs by
	 * role, so each role is handled by its own onEventMainThread overload. A user of neither type
	 * sends nothing.
	 */
	private void doGetNoticeAllList() {
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			mHttpExecutor.executeGetRequest(
					APIProtocol.ALIPAY_PT_SELLER_ORDERLIST_URL + "?seller="
							+ VisitApp.getUserInfo().getUid() + "&start="
							+ mStart + "&size=" + PAGE_SIZE,
					DocChatListResponseBean.class, CurrentServiceListActivity.this,
					null);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			mHttpExecutor.executeGetRequest(
					APIProtocol.ALIPAY_PT_BUYER_ORDERLIST_URL + "?buyer="
							+ VisitApp.getUserInfo().getUid() + "&start="
							+ mStart + "&size=" + PAGE_SIZE,
					CurrentServiceListResponseBean.class, CurrentServiceListActivity.this,
					null);
		}

	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			doGetNoticeAllList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Keeps mStart unchanged, so this fetches the page after those already shown.
			doGetNoticeAllList();
		}

	}

	public void onEventMainThread(CurrentServiceListResponseBean event) {
		// Replies to requests posted by other screens are ignored by comparing the poster class.
		if (event != null
				&& event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data != null && !event.data.isEmpty()) {
					// A page at offset 0 replaces the list, and later pages are appended. For
					// example, a first reply of 30 orders fills mData and moves mStart to 30, so
					// the next fetch asks for start=30. An empty or failed reply changes neither
					// the list nor mStart.
					if (mStart == 0) {
						mData.clear();
					}
					mData.addAll(event.data);
					mAdapter.notifyDataSetChanged();
					mStart += PAGE_SIZE;
				}
			}
		}
	}
	
	/**
	 * Doctor-side counterpart of the handler above, with the same paging rules.
	 */
	public void onEventMainThread(DocChatListResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				if (event.data != null && !event.data.isEmpty()) {
					if (mStart == 0) {
						mData.clear();
					}
					mData.addAll(event.data);
					mAdapter.notifyDataSetChanged();
					mStart += PAGE_SIZE;
				}
			}
		}
	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event != null
				&& event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// One handler serves both dialog actions, so the request URL prefix tells them
				// apart. Either success reloads the first page to show the new status.
				if(event.requestParams.url==null)return;
				if (event.requestParams.url.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL)) {
					ToastFactory.showToast(getApplicationContext(), "继续等待成功");
					mStart = 0;
					doGetNoticeAllList();
				}
				if (event.requestParams.url.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL)) {
					ToastFactory.showToast(getApplicationContext(), "申请退款成功");
					mStart = 0;
					doGetNoticeAllList();
				}
			}
		}
	}
	
	public void onEventMainThread(PayTimeoutResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data!=null) {
				String title = "此服务超过24小时医生未回复，您可以选择继续等待或者申请退款。";
				String summary = "";
				summary = (new StringBuilder("订单单号 ").append(event.data.oid)).append("\n")
						.append("付款账号 ").append(event.data.buyemail).append("\n")
						.append("订单价格 ").append(event.data.price).toString();
				// Without the ConfigOption holding the order there is no order to act on, so no
				// dialog is shown.
				ConfigOption c = event.requestParams.configOption;
				if(c!=null){
					CurrentServiceListInternalResponseBean bean = (CurrentServiceListInternalResponseBean)c.msg;
					showTimeOutDialog(title, summary, bean);
				}
			}
		}
	}
	
	/**
	 * Shows the order summary with two choices. Both send buyer and oid, and the
	 * NewBaseResponseBean handler answers both. Any exception while building or showing the dialog
	 * is printed and swallowed.
	 */
	private void showTimeOutDialog(String title, String summary, final CurrentServiceListInternalResponseBean bean){
		try{
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setTitle(title);
			dialog.setMessage(summary);
			dialog.setPositiveButton("申请退款",  new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mHttpExecutor.executeGetRequest(
							APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL + "?buyer="
									+ bean.buyer + "&oid=" + bean.oid,
									NewBaseResponseBean.class, CurrentServiceListActivity.this,
									null);
				}
			});
			dialog.setNegativeButton("继续等待", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mHttpExecutor.executeGetRequest(
							APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL + "?buyer="
									+ bean.buyer + "&oid=" + bean.oid,
									NewBaseResponseBean.class, CurrentServiceListActivity.this,
									null);
				}
			});
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
