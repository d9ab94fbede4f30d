/*
 * Shows a paged, pull-to-refresh list of consultation orders and sends a tapped order, by its
 * status, to payment, a question screen, a chat, a read-only chat or a timeout dialog.
 * doGetNoticeAllList asks the host activity's executor for a page chosen by user type. The
 * matching onEventMainThread handler fills mData, which backs the adapter, and moves mStart on by
 * PAGE_SIZE. The timeout path runs in order: a status-6 tap requests order details, that response
 * opens the dialog, and a dialog button sends a refund or wait request whose response resets
 * mStart and reloads from the first page.
 */
package com.rennevan.visit.fragments;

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
import com.rennevan.visit.ui.NewPrivateMessageChatUI;
import com.rennevan.visit.ui.PatientDetailMainActivity;
import com.rennevan.visit.ui.PatientInfoDetailActivity;
import com.rennevan.visit.ui.PayTestActivity1;
import com.rennevan.visit.ui.Ques1Activity;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文咨询单
 *
 */
public class TwzxFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListview;
	/**
	 * Offset of the next page to request; while it is 0, the next non-empty response replaces
	 * mData instead of appending to it.
	 */
	private int mStart = 0;
	/**
	 * Rows asked for per request and the step by which mStart advances after each non-empty page,
	 * so offsets go 0, 30, 60.
	 */
	private final int PAGE_SIZE = 30;
	private CurrenServiceAdapter mAdapter;
	/**
	 * Row data handed to mAdapter in initView; every change is followed by notifyDataSetChanged,
	 * and onItemClick indexes it by list position.
	 */
	public List<CurrentServiceListInternalResponseBean> mData = new ArrayList<CurrentServiceListInternalResponseBean>();

	/**
	 * Read from the host activity in onCreate and passed on unchanged when the person icon is
	 * tapped.
	 */
	private String uid, bdocuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first request is sent so the response handlers below are in place;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		// The cast requires the host to be a PatientDetailMainActivity; any other host throws
		// ClassCastException here.
		uid = ((PatientDetailMainActivity) getActivity()).getUid();
		bdocuid = ((PatientDetailMainActivity) getActivity()).getBdocuid();
		setContentView(R.layout.layout_current_service2);
		// The layout must be set first because initView and addListener look up its views.
		initView();
		addListener();
		doGetNoticeAllList();
		ToastFactory.showToast(getActivity(), "\u8fd8\u6ca1\u6709\u75c5\u4f8b");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notifications_pull_listview);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page; MyOnRefreshListener handles both.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new CurrenServiceAdapter(getActivity(), mData);
		mListview.setAdapter(mAdapter);
		findViewById(R.id.person_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PatientInfoDetailActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("bdocuid", bdocuid);
				startActivity(intent);
			}
		});
	}

	private void addListener() {
		mListview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting one maps list position 1 to mData index 0, so the ListView is expected to
		// report one row ahead of the data rows.
		CurrentServiceListInternalResponseBean bean = mData.get(position - 1);
		Intent intent = new Intent(getActivity(), NewPrivateMessageChatUI.class);
		// This chat intent is built for every status but only started by the branches that call
		// startActivity(intent).
		intent.putExtra("profile", bean);
		switch (bean.status) {
		case -1:
			// 未支付 （查看支付状态，如果没开启就不让他支付）
			if (bean.docsflag) {
				// docsflag gates payment; the order's sid and the seller as docuid go to the
				// payment screen.
				Intent payIntent = new Intent(getActivity(), PayTestActivity1.class);
				payIntent.putExtra("sid", bean.sid);
				payIntent.putExtra("docuid", bean.seller);
				payIntent.putExtra("from_list", true);
				startActivity(payIntent);
			} else {
				ToastFactory.showToast(getActivity(), "\u670d\u52a1\u672a\u5f00\u542f");
			}
			break;

		case 2:
			// 提醒文本，随后按 case 0 处理
			String tips = "";
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				long buyerwtime = bean.buyerwtime;
				if (buyerwtime > 0) {
					// buyerwtime is in milliseconds, divided by 3,600,000 and rounded, e.g.
					// 5,400,000 gives 1.5 and shows 2; zero or negative leaves tips empty.
					tips = "\u7528\u6237\u5df2\u7b49\u5f85\u7ea6" + Math.round((buyerwtime / (float) (1000 * 60 * 60))) + "\u5c0f\u65f6";
				}
			} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
				long sellerstime = bean.sellerstime;
				if (sellerstime > 0) {
					// Same conversion for sellerstime, e.g. 9,000,000 ms is 2.5 hours and rounds
					// to 3.
					tips = "\u6b64\u670d\u52a1\u5927\u7ea6\u4e8e" + Math.round((sellerstime / (float) (1000 * 60 * 60))) + "\u5c0f\u65f6\u540e\u7ed3\u675f";
				}
			}
			// With no break, execution continues into case 0, so tips only reaches the chat when
			// docsflag is false.
			intent.putExtra("tips", tips);
		case 0:
			// When docsflag is true, the user goes to the question screen with oid and seller
			// instead of the chat.
			if (bean.docsflag) {
				Intent quesIntent = new Intent(getActivity(), Ques1Activity.class);
				quesIntent.putExtra("oid", bean.oid);
				quesIntent.putExtra("docuid", bean.seller);
				startActivity(quesIntent);
			} else {
				startActivity(intent);
			}
			break;
		case 3:
		case 4:
			// Statuses 3 and 4 open the chat read-only, carrying a rating model tied to this
			// consult by id, oid and seller.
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
			// 通过跳转 查看即可
			intent.putExtra("readonly", true);
			startActivity(intent);
			break;

		case 6:
			// 超时未处理的 可重新选择
			ConfigOption c = new ConfigOption();
			// The tapped row travels in the request's ConfigOption so the PayTimeoutResponseBean
			// handler can recover it for the dialog buttons.
			c.msg = bean;
			((PatientDetailMainActivity) getActivity()).mHttpExecutor
					.executeGetRequest(APIProtocol.ALIPAY_PT_SIGNAL_ORDER_URL +
					"?oid=" + bean.oid, PayTimeoutResponseBean.class, this, c);
			break;
		case 8:
			// 提示申请退款中...
			ToastFactory.showToast(getActivity(), "\u6b63\u5728\u7533\u8bf7\u9000\u6b3e\u4e2d\u3002\u3002\u3002");
			break;
		case 9:
			// 已退款
			ToastFactory.showToast(getActivity(), "\u5df2\u9000\u6b3e");
			break;
		// Any other status, including 1 and 7, just opens the chat with the profile.
		default:
			startActivity(intent);
			break;
		}

	}

	/**
	 * 得到通知聊天列表
	 * 
	 */
	private void doGetNoticeAllList() {
		// Only the "doc" and "pat" user types send a request; each uses its own endpoint and
		// response class, so a different handler below receives it, and any other type fetches
		// nothing.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			((PatientDetailMainActivity) getActivity()).mHttpExecutor
					.executeGetRequest(APIProtocol.ALIPAY_PT_SELLER_ORDERLIST_URL + "?seller=" + VisitApp.getUserInfo().getUid() + "&start="
							+ mStart + "&size=" + PAGE_SIZE, DocChatListResponseBean.class, this, null);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {

			((PatientDetailMainActivity) getActivity()).mHttpExecutor.executeGetRequest(APIProtocol.ALIPAY_PT_BUYER_ORDERLIST_URL + "?buyer="
					+ VisitApp.getUserInfo().getUid() + "&start=" + mStart + "&size=" + PAGE_SIZE, CurrentServiceListResponseBean.class,
					this, null);
		}
	}

	/**
	 * Receives buyer-side pages on the main thread; the posterClass check ignores responses
	 * requested by other screens.
	 */
	public void onEventMainThread(CurrentServiceListResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass != this.getClass()) {
			return;
		}
		if (event.status == 0) {
			// An empty first page only shows a message and returns, leaving whatever rows mData
			// already holds.
			if (((event.data == null || event.data.isEmpty())) && mStart == 0) {
				ToastFactory.showToast(getActivity(), "\u6682\u65e0\u5185\u5bb9");
				return;
			}
			// A non-empty page replaces the list when mStart is 0 and otherwise appends, then
			// advances mStart; an empty later page leaves mStart as is, so the next pull-up asks
			// for the same offset.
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

	/**
	 * Seller-side counterpart of the handler above, with the same replace-or-append rule but no
	 * message for an empty first page.
	 */
	public void onEventMainThread(DocChatListResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass != this.getClass()) {
			return;
		}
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

	/**
	 * Handles the replies to the dialog's refund and wait requests; the request URL prefix tells
	 * them apart, and either success reloads from offset 0 so the changed order status shows.
	 */
	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass != this.getClass()) {
			return;
		}
		if (event.status == 0) {
			if (event.requestParams.url != null) {
				if (event.requestParams.url.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL)) {
					ToastFactory.showToast(getActivity(), "\u7ee7\u7eed\u7b49\u5f85\u6210\u529f");
					mStart = 0;
					doGetNoticeAllList();
				}

				if (event.requestParams.url.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL)) {
					ToastFactory.showToast(getActivity(), "\u7533\u8bf7\u9000\u6b3e\u6210\u529f");
					mStart = 0;
					doGetNoticeAllList();
				}

			}
		}
	}

	/**
	 * Answer to the status-6 details request; a dialog appears only when both data and the
	 * ConfigOption set in onItemClick are present.
	 */
	public void onEventMainThread(PayTimeoutResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass != this.getClass()) {
			return;
		}
		if (event.status == 0) {

			if (event.data != null) {

				String title = "\u6b64\u670d\u52a1\u8d85\u8fc724\u5c0f\u65f6\u533b\u751f\u672a\u56de\u590d\uff0c\u60a8\u53ef\u4ee5\u9009\u62e9\u7ee7\u7eed\u7b49\u5f85\u6216\u8005\u7533\u8bf7\u9000\u6b3e\u3002";
				StringBuilder sb = new StringBuilder();
				// The summary lists order id, payment account and price, one per line.
				sb.append("\u8ba2\u5355\u5355\u53f7 " + event.data.oid + "\n").append("\u4ed8\u6b3e\u8d26\u53f7 " + event.data.buyemail + "\n").append("\u8ba2\u5355\u4ef7\u683c " + event.data.price);

				ConfigOption c = event.requestParams.configOption;
				if (c != null) {
					CurrentServiceListInternalResponseBean bean = (CurrentServiceListInternalResponseBean) c.msg;
					showTimeOutDialog(title, sb.toString(), bean);
				}

			}
		}
	}

	/**
	 * The positive button asks for a refund and the negative one to keep waiting; both send buyer
	 * and oid, and the reply arrives as NewBaseResponseBean. Any exception while building or
	 * showing the dialog is printed and swallowed.
	 */
	private void showTimeOutDialog(String title, String summary, final CurrentServiceListInternalResponseBean bean) {
		try {
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setTitle(title);
			dialog.setMessage(summary);

			dialog.setPositiveButton("\u7533\u8bf7\u9000\u6b3e", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((PatientDetailMainActivity) getActivity()).mHttpExecutor
							.executeGetRequest(APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL + "?buyer=" + bean.buyer + "&oid=" + bean.oid,
									NewBaseResponseBean.class,
									TwzxFragment.this, null);
				}
			});
			dialog.setNegativeButton("\u7ee7\u7eed\u7b49\u5f85", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((PatientDetailMainActivity) getActivity()).mHttpExecutor
							.executeGetRequest(APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL + "?buyer=" + bean.buyer + "&oid=" + bean.oid,
									NewBaseResponseBean.class,
									TwzxFragment.this, null);
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pull-down resets mStart so the next response replaces the list; pull-up keeps mStart to
	 * fetch the page after the rows already loaded.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			mStart = 0;
			doGetNoticeAllList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			doGetNoticeAllList();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the register in onCreate so no events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
