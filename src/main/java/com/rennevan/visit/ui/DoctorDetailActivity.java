/*
 * Shows another user's profile on a two-page ViewPager. onCreate builds both pages, binds their
 * widgets, then requests user info for the uid passed in the Intent. The reply fills page one with
 * the portrait, hospital, specialties, department and verification badge, and page two with the
 * shake-point list. It also stores the bean in mDocInfoResponseBean so the registration button can
 * check verification later. Tapping that button sends a registration check whose reply opens time
 * selection, opens the person-info editor, or shows the server's message, while page changes move
 * the selected indicator dot.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.OtherPersonalPointAdapter;
import com.rennevan.visit.adapters.PersonalViewPagerAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.responseBean.RegistrationCheckResponseBean;
import com.rennevan.visit.http.responseBean.UserInfoResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;
import com.rennevan.visit.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class DoctorDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private PersonalViewPagerAdapter mAdapter;

	private ViewPager mViewPager;
	/**
	 * Holds the two inflated pages in display order; the pager adapter is built on this list, so
	 * page index 0 is personalPage1.
	 */
	private List<View> views = new ArrayList<View>();
	private View personalPage1, personalPage2;
	private CircleImageView mHeadPortrait;
	private TextView mNameTV, mPositionTV, mCompanyTV, mExperienceTV;

	private ImageView mIdentification;

	private LinearLayout mCardChange, mShare, mChart;

	/**
	 * viewPager的当前页
	 */
	private int currentIndex;
	private ImageView dots_one, dots_two;
	private View ll_chart;
	private ImageView separationLine;

	/**
	 * Indicator dots kept in page order, so a position from onPageSelected maps straight to its
	 * dot.
	 */
	private ArrayList<ImageView> dotsImageList = new ArrayList<ImageView>();

	private RelativeLayout viewPagerContainer;

	/**
	 * 摇一摇积分
	 */
	private OtherPersonalPointAdapter mShakePointAdapter;
	/**
	 * Backing list shared with mShakePointAdapter; it is refilled in place (clear then addAll) so
	 * the adapter keeps seeing the same list object.
	 */
	private List<UserInfoResponseBean.ShakePoint> shakePoints = new ArrayList<UserInfoResponseBean.ShakePoint>();

	private ListView mPersonalPointListView;
	private LinearLayout mEmptyView;
	private ImageView personalPointLine;
	private LinearLayout personPointLayout;

	/**
	 * Uid of the profile being shown, read from the launching Intent and reused when opening
	 * registration time selection.
	 */
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doctor_detail, "个人主页");
		// init_viewpager must run first because it inflates personalPage1 and personalPage2, the
		// views init_view searches; in the other order init_view would receive null pages.
		init_viewpager();
		init_view(personalPage1, personalPage2);

		mUid = getIntent().getStringExtra("uid");
		// The activity is passed along with the request, and the reply is handled by
		// onEventMainThread(UserInfoResponseBean), which only accepts replies whose posterClass
		// equals this class.
		mHttpExecutor.executeGetRequest(APIProtocol.USER_INFO + "?uid=" + mUid, UserInfoResponseBean.class, this,
				null);
	}

	public void onEventMainThread(UserInfoResponseBean event) {
		// Replies posted for other screens carry a different posterClass and are ignored; a
		// nonzero status leaves the page as initialized.
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				final UserInfoResponseBean.UserInfoInternBean bean = event.data;
				// Kept for onClick, which does nothing on the registration button until this bean
				// has been loaded.
				mDocInfoResponseBean = bean;
				FinalBitmap finalBitmap = ((VisitApp) getApplication()).getFinalBitmap();
				StringBuilder picUrl = new StringBuilder();
				// Thumbnail request URL, e.g. MAP_URL?id=<realpath>&s=0&w=200&h=200.
				picUrl.append(APIProtocol.MAP_URL).append("?id=").append(bean.realpath).append("&s=").append(0)
						.append("&w=").append(200).append("&h=").append(200);
				finalBitmap.display(mHeadPortrait, picUrl.toString(), new BitmapDisplayConfig());

				mHeadPortrait.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DoctorDetailActivity.this, ImageViewGestureUI.class);
						// The viewer receives the raw realpath, not the sized thumbnail URL built
						// above.
						intent.putExtra("picUrl", bean.realpath);
						startActivity(intent);
					}
				});

				mCompanyTV.setText(bean.hosname);
				StringBuilder sb1 = new StringBuilder();
				sb1.append("擅长领域:");
				// Appends each specialty name followed by a comma, e.g. items A and B give
				// "擅长领域:A,B," before trimming.
				for (UserInfoResponseBean.Favorite item : bean.favorite) {
					sb1.append(item.disname).append(",");
				}
				String fav = sb1.toString();
				// Only the trailing comma is cut; with an empty favorite list the prefix contains
				// no comma and is shown unchanged.
				if (fav.contains(",")) {
					fav = fav.substring(0, fav.lastIndexOf(","));
				}
				mPositionTV.setText(fav);
				mExperienceTV.setText(bean.depname + " | " + bean.positionname);
				mNameTV.setText(bean.name);
				// Verify values other than 0 and 1 leave the badge background as it was.
				if (bean.verify == 0) {
					mIdentification.setBackgroundResource(R.drawable.uncertification);
				} else if (bean.verify == 1) {
					mIdentification.setBackgroundResource(R.drawable.certification);
				}

				/**
				 * 摇一摇积分
				 */
				List<UserInfoResponseBean.ShakePoint> shakeList = bean.shakepoint;

				// A null or empty list shows the empty view but does not clear points already held
				// in shakePoints.
				if (shakeList != null && !shakeList.isEmpty()) {

					mEmptyView.setVisibility(View.GONE);

					shakePoints.clear();
					shakePoints.addAll(shakeList);
					mShakePointAdapter.notifyDataSetChanged();

				} else {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 初始化View控件
	 */
	private void init_view(View personPage1, View personPage2) {
		mIdentification = (ImageView) personPage1.findViewById(R.id.personal_page_renzheng);
		mHeadPortrait = (CircleImageView) personPage1.findViewById(R.id.personal_head);

		mCardChange = (LinearLayout) personPage1.findViewById(R.id.exchange_card_layout);
		mShare = (LinearLayout) personPage1.findViewById(R.id.personalpage_share_layout);

		// 患者才能看到挂号
		if ("pat".equals(VisitApp.getUserInfo().getType())) {
			mCardChange.setVisibility(View.VISIBLE);
		} else {
			mCardChange.setVisibility(View.GONE);
		}

		ll_chart = (View) personPage1.findViewById(R.id.ll_chart);

		mChart = (LinearLayout) personPage1.findViewById(R.id.personal_chart_layout);

		// The chart entry is hidden unconditionally, whatever the user type.
		mChart.setVisibility(View.GONE);

		mNameTV = (TextView) personPage1.findViewById(R.id.personal_page_name);
		mCompanyTV = (TextView) personPage1.findViewById(R.id.personal_page_company);
		mPositionTV = (TextView) personPage1.findViewById(R.id.personal_page_position);
		mExperienceTV = (TextView) personPage1.findViewById(R.id.personal_page_experience);

		mPersonalPointListView = (ListView) personPage2.findViewById(R.id.person_point);

		// The adapter wraps shakePoints directly, so later updates go through that list plus
		// notifyDataSetChanged.
		mShakePointAdapter = new OtherPersonalPointAdapter(this, shakePoints);

		mPersonalPointListView.setAdapter(mShakePointAdapter);

		personalPointLine = (ImageView) personPage2.findViewById(R.id.personal_point_line);

		mEmptyView = (LinearLayout) personPage2.findViewById(R.id.empty_image);
		personPointLayout = (LinearLayout) personPage2.findViewById(R.id.person_point_layout);

		// 默认显示空
		mEmptyView.setVisibility(View.VISIBLE);

		mCardChange.setOnClickListener(this);
		mChart.setOnClickListener(this);
		mShare.setOnClickListener(this);
	}

	/**
	 * 初始化viewpager
	 */
	private void init_viewpager() {

		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取view
		personalPage1 = inflater.inflate(R.layout.otherperson_page_1, null);
		personalPage2 = inflater.inflate(R.layout.otherperson_page_2, null);

		views.add(personalPage1);
		views.add(personalPage2);

		// 找控件
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 3 exceeds the two pages, so both pages stay retained while the other is
		// shown.
		mViewPager.setOffscreenPageLimit(3);
		// 设置适配器
		mAdapter = new PersonalViewPagerAdapter(views);
		mViewPager.setAdapter(mAdapter);

		viewPagerContainer = (RelativeLayout) findViewById(R.id.container);
		// Touches anywhere in the surrounding container are forwarded to the pager, so swipes
		// outside its bounds still turn pages.
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});

		mViewPager.setOnPageChangeListener(this);

		// 滑动底部小点
		dots_one = (ImageView) findViewById(R.id.dots_one);
		dots_two = (ImageView) findViewById(R.id.dots_two);

		dotsImageList.add(dots_one);
		dotsImageList.add(dots_two);

		init_dots();

	}

	private void init_dots() {

		// Resets every dot to unselected and tags it with its index, then marks dot 0 selected to
		// match the pager's starting page.
		for (int i = 0; i < dotsImageList.size(); i++) {
			dotsImageList.get(i).setImageResource(R.drawable.dot);
			dotsImageList.get(i).setTag(i);
		}
		currentIndex = 0;
		dotsImageList.get(currentIndex).setImageResource(R.drawable.dot_selected);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		if (null != viewPagerContainer) {
			// Invalidates the container on each scroll step so it redraws along with the moving
			// pages.
			viewPagerContainer.invalidate();
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	private void setCurDot(int positon) {
		// Ignores out-of-range positions and reselection of the current page; otherwise moves the
		// selected drawable, e.g. going from 0 to 1 selects dots_two, unselects dots_one and sets
		// currentIndex to 1.
		if (positon < 0 || positon > dotsImageList.size() - 1 || currentIndex == positon) {
			return;
		}
		dotsImageList.get(positon).setImageResource(R.drawable.dot_selected);
		dotsImageList.get(currentIndex).setImageResource(R.drawable.dot);
		currentIndex = positon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.exchange_card_layout:
			// 挂号
			if (mDocInfoResponseBean != null) {
				if (mDocInfoResponseBean.verify == 0) {
					ToastFactory.showToast(getApplicationContext(), "此医生尚未认证,还不能挂号");
				} else {
					// The check is made with the logged-in user's uid, not the viewed profile's;
					// its reply arrives in onEventMainThread(RegistrationCheckResponseBean).
					mHttpExecutor.executeGetRequest(
							APIProtocol.DOC_GH_USER_CHECK + "?uid=" + VisitApp.getUserInfo().getUid(),
							RegistrationCheckResponseBean.class, this, null);
				}
			}

			break;

		case R.id.personal_chart_layout:
			break;

		case R.id.personalpage_share_layout:
			Intent it = new Intent();
			it.setClass(mContext, BuyActivity.class);
			startActivity(it);
			break;
		}
	}

	public void onEventMainThread(RegistrationCheckResponseBean event) {
		if (event != null && event.requestParams.posterClass == getClass()) {
			if (event.status == 0) {
				// ghflag 1 opens time selection with the viewed profile's uid. Any other value
				// falls through to the type checks: "nosginfo" opens the info editor,
				// "sginfoauditing" and "ghing" toast descs when it is non-empty, and other types
				// do nothing.
				if (event.data.ghflag == 1) {
					Intent intent = new Intent(DoctorDetailActivity.this, RegistrationTimeSelectListActivity.class);
					intent.putExtra("uid", mUid);
        			startActivity(intent);
				} else {
					if ("nosginfo".equals(event.data.type)) {
						Intent intent = new Intent(DoctorDetailActivity.this, RegistrationPersonInfoEditAcitivity.class);
            			startActivity(intent);
					}
					if ("sginfoauditing".equals(event.data.type)&& !TextUtils.isEmpty(event.data.descs)) {
						ToastFactory.showToast(getApplicationContext(), event.data.descs);
					}
					if ("ghing".equals(event.data.type)&& !TextUtils.isEmpty(event.data.descs)) {
						ToastFactory.showToast(getApplicationContext(), event.data.descs);
					}
					
				}

			}
		}
	}

	/**
	 * Null until the first successful user-info reply; onClick relies on it to gate registration.
	 */
	private UserInfoResponseBean.UserInfoInternBean mDocInfoResponseBean;
}
