/*
 * Lists the current user's consultation orders and routes a tapped order by its status. The user
 * type from VisitApp picks the request: doctors fetch seller orders answered as
 * DocChatListResponseBean, and patients fetch buyer orders answered as
 * CurrentServiceListResponseBean. Both handlers fill the same mData and advance the same mStart.
 * The list reloads from offset 0 on every onResume and on pull-down. For an order in status 6, a
 * pay-timeout lookup opens a dialog offering a refund or continued waiting, and a successful reply
 * to either choice shows a toast and reloads the list.
 */
package com.rennevan.visit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.rennevan.visit.ui.PayTestActivity1;
import com.rennevan.visit.ui.Ques1Activity;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CustomDialog1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CurrentServiceFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListview;

	private TextView tv_title;

	private CurrenServiceAdapter mAdapter;

	private int mStart = 0;

	/**
	 * Page size for both order endpoints; mStart grows by this after each accepted page, so
	 * offsets run 0, 30, 60.
	 */
	private final int PAGE_SIZE = 30;

	public List<CurrentServiceListInternalResponseBean> mData = new ArrayList<CurrentServiceListInternalResponseBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.layout_current_service1);
		mContext = getActivity();
		initView();
		addListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including returns from screens opened by onItemClick, reloads the first
		// page and so replaces the list.
		mStart = 0;
		doGetNoticeAllList();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText("咨询");

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notifications_pull_listview);
		// Only pulling from the start is enabled, so the gesture refreshes from the top rather
		// than loading further pages.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListview = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener());

		mAdapter = new CurrenServiceAdapter(mContext, mData);
		mListview.setAdapter(mAdapter);
	}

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

	private void addListener() {
		mListview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CurrentServiceListInternalResponseBean bean = null;
		Intent intent = null;

		// Position 0 is the pull-to-refresh header, hence the offset of one into mData.
		bean = mData.get(position - 1);
		// The chat screen, with the order as "profile", is the default target; cases that don't
		// replace this intent open it.
		intent = new Intent(getActivity(),
				NewPrivateMessageChatUI.class);
		intent.putExtra("profile", bean);
		switch (bean.status) {
		// Status -1 opens the payment screen for this sid and seller if the service flag is set;
		// otherwise it shows a service-not-open toast.
		case -1: {
			if (bean.docsflag) {
				intent = new Intent(getActivity(), PayTestActivity1.class);
				intent.putExtra("sid", bean.sid);
				intent.putExtra("docuid", bean.seller);
				intent.putExtra("from_list", true);
				startActivity(intent);
			} else {
				ToastFactory.showToast(getActivity(), "服务未开启");
			}
			break;
		}
		case 2: {
			String tips = "";
			// Doctors see how long the buyer has waited, and patients see how long remains. The
			// value is treated as milliseconds and rounded to hours, e.g. 5,400,000 ms is 1.5 and
			// rounds to 2.
			if ("doc".equals(VisitApp.getUserInfo().getType())) {
				long waited = bean.buyerwtime;
				if (waited > 0) {
					tips = "用户已等待约" + Math.round(waited / (3600 * 1000f))
							+ "小时";
				}
			} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
				long remain = bean.sellerstime;
				if (remain > 0) {
					tips = "此服务大约于" + Math.round(remain / (3600 * 1000f))
							+ "小时后结束";
				}
			}

			// There is no break here, so status 2 continues into the status 0 handling below with
			// the tips already attached.
			intent.putExtra("tips", tips);
		}
		case 0: {
			// With docsflag set, the questionnaire screen opens for this oid and seller instead of
			// the chat.
			if (bean.docsflag) {
				intent = new Intent(getActivity(), Ques1Activity.class);
				intent.putExtra("oid", bean.oid);
				intent.putExtra("docuid", bean.seller);
				
				startActivity(intent);
			}else{
				startActivity(intent);
			}
			break;
		}
		case 5: {// 查看
			intent.putExtra("readonly", true);
			startActivity(intent);
			break;
		}
		case 3:
		case 4: {
			// Statuses 3 and 4 open the chat read-only and pass a rating model that identifies
			// this consultation by id, oid and seller.
			ChatRatingSubmitModel cs = new ChatRatingSubmitModel();
			cs.classname = "PT_CONSULT";
			cs.classpk = bean.id;
			cs.refcode = bean.oid;
			cs.refuser = bean.seller;
			intent.putExtra("readonly", true);
			intent.putExtra("rating", cs);
			startActivity(intent);
			break;
		}
		case 6: {
			// The order travels in the ConfigOption so the PayTimeoutResponseBean handler can read
			// it back from requestParams.configOption for the dialog.
			ConfigOption c = new ConfigOption();
			c.msg = bean;
			VisitApp
					.getInstance()
					.httpExecutor
					.executeGetRequest(
							APIProtocol.ALIPAY_PT_SIGNAL_ORDER_URL + "?oid="
									+ bean.oid, PayTimeoutResponseBean.class,
							this, c);
			break;
		}
		case 8: {
			ToastFactory.showToast(getActivity(), "正在申请退款中。。。");
			break;
		}

		case 9: {
			ToastFactory.showToast(getActivity(), "已退款");
			break;
		}
		default:
			startActivity(intent);
			break;
		}

	}

	/**
	 * 获取所有的会话
	 */
	private void doGetNoticeAllList() {

		// Any user type other than doc or pat sends no request, leaving the list as it is.
		if ("doc".equals(VisitApp.getUserInfo().getType())) {
			VisitApp
					.getInstance()
					.httpExecutor
					.executeGetRequest(
							APIProtocol.ALIPAY_PT_SELLER_ORDERLIST_URL
									+ "?seller="
									+ VisitApp.getUserInfo().getUid()
									+ "&start=" + mStart + "&size="
									+ PAGE_SIZE,
							DocChatListResponseBean.class, this, null);
		} else if ("pat".equals(VisitApp.getUserInfo().getType())) {
			VisitApp
					.getInstance()
					.httpExecutor
					.executeGetRequest(
							APIProtocol.ALIPAY_PT_BUYER_ORDERLIST_URL
									+ "?buyer="
									+ VisitApp.getUserInfo().getUid()
									+ "&start=" + mStart + "&size="
									+ PAGE_SIZE,
							CurrentServiceListResponseBean.class, this, null);
		}

	}

	

	public void onEventMainThread(CurrentServiceListResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// For patients an empty page, even the first, returns without clearing, so earlier
				// rows stay visible.
				if (event.data == null || event.data.isEmpty()) {
					return;
				}
				if (mStart == 0) {
					mData.clear();
				}
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
				mStart += PAGE_SIZE;
			}
		}

	}

	public void onEventMainThread(DocChatListResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// For doctors an empty later page is ignored, while an empty first page clears the
				// list and shows a no-consultations toast.
				if ((event.data == null || event.data.isEmpty())
						&& mStart != 0) {
					return;
				}

				if ((event.data == null || event.data.isEmpty())
						&& mStart == 0) {
					mData.clear();
					mAdapter.notifyDataSetChanged();
					ToastFactory.showToast(getActivity(), "暂无咨询");
					return;
				}

				if (mStart == 0) {
					mData.clear();
				}
				mData.addAll(event.data);
				mAdapter.notifyDataSetChanged();
				mStart += PAGE_SIZE;
			}
		}

	}

	public void onEventMainThread(NewBaseResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.requestParams.url != null) {
				// The refund and wait requests share this response type, so the URL prefix tells
				// them apart; either success reloads from offset 0.
				if (event.requestParams.url
						.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL)) {
					ToastFactory.showToast(getActivity(), "继续等待成功");
					mStart = 0;
					doGetNoticeAllList();
				}

				if (event.requestParams.url
						.startsWith(APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL)) {
					ToastFactory.showToast(getActivity(), "申请退款成功");
					mStart = 0;
					doGetNoticeAllList();
				}
			}
		}
	}

	public void onEventMainThread(PayTimeoutResponseBean event) {
		if (event == null) {
			return;
		}
		if (event.requestParams.posterClass == getClass()) {
			if (event.status == 0 && event.data != null) {
				String title = "此服务超过24小时医生未回复，您可以选择继续等待或者申请退款。";
				StringBuilder sb = new StringBuilder();
				sb.append("订单单号 ").append(event.data.oid).append("\n");
				sb.append("付款账号 ").append(event.data.buyemail).append("\n");
				sb.append("订单价格 ").append(event.data.price);
				ConfigOption c = event.requestParams.configOption;
				// No dialog is shown without the ConfigOption, because the buttons need the
				// order's buyer and oid to build their requests.
				if (c != null) {
					CurrentServiceListInternalResponseBean bean = (CurrentServiceListInternalResponseBean) c.msg;
					showTimeOutDialog(title, sb.toString(), bean);
				}
			}
		}
	}

	private void showTimeOutDialog(String title, String summary,
			final CurrentServiceListInternalResponseBean bean) {
		// Any exception while building or showing the dialog is only printed, so the user then
		// sees no dialog.
		try {
			final CustomDialog1 dialog = new CustomDialog1(mContext);
			dialog.setTitle(title);
			dialog.setMessage(summary);

			// Each button closes the dialog before sending its request; the replies arrive as
			// NewBaseResponseBean and are handled by URL prefix.
			dialog.setPositiveButton("申请退款", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					VisitApp
							.getInstance()
							.httpExecutor
							.executeGetRequest(
									APIProtocol.ALIPAY_PT_ORDERTO_REFUND_URL
											+ "?buyer=" + bean.buyer + "&oid="
											+ bean.oid,
									NewBaseResponseBean.class,
									CurrentServiceFragment.this, null);
				}
			});

			dialog.setNegativeButton("继续等待", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					VisitApp
							.getInstance()
							.httpExecutor
							.executeGetRequest(
									APIProtocol.ALIPAY_PT_ORDERTO_WAITING_URL
											+ "?buyer=" + bean.buyer + "&oid="
											+ bean.oid,
									NewBaseResponseBean.class,
									CurrentServiceFragment.this, null);
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
