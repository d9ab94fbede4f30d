package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.bean.ScanResultGroupchatDetail;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.fragments.CurrentServiceFragment;
import com.rennevan.visit.fragments.DocVisitFragment;
import com.rennevan.visit.fragments.FamousDocFragment;
import com.rennevan.visit.fragments.FindDocFragment;
import com.rennevan.visit.fragments.KnowledgeFragment;
import com.rennevan.visit.fragments.MeFragment;
import com.rennevan.visit.fragments.MessageFragment;
import com.rennevan.visit.fragments.PatientFragment;
import com.rennevan.visit.fragments.TTMainFragment;
import com.rennevan.visit.fragments.TTMeDocFragment;
import com.rennevan.visit.fragments.TTMeFragment;
import com.rennevan.visit.fragments.VisitFragment;
import com.rennevan.visit.fragments.YfRecommendFragment;
import com.rennevan.visit.http.responseBean.ScanResultInfoDocAddBean;
import com.rennevan.visit.http.responseBean.ScanResultInfoTeamAddBean;
import com.rennevan.visit.im.MqttMessageRecModel;
import com.rennevan.visit.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: a tab bar whose tabs and fragments depend on the user type ("pat" or "doc").
 */
public class VisitMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	public TextView mMeCountText;
	private TextView mMessageCountText;
	private int mUnreadCount;
	private boolean mDoctor;
	private final Map<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();
	private Fragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the screen a push message returns to, so closing it must not open it again.
		fromNotification = false;
		setSwipeBackEnable(false);
		setContentView(R.layout.visit_main);
		mMeCountText = (TextView) findViewById(R.id.main_me_count_warn);
		mMessageCountText = (TextView) findViewById(R.id.main_message_count_warn);
		UserInfo user = VisitApp.getUserInfo();
		mDoctor = user != null && "doc".equals(user.getType());
		((RadioButton) findViewById(R.id.radio_tt_main)).setText(mDoctor ? R.string.tab_team : R.string.tab_tt_main);
		((RadioButton) findViewById(R.id.radio_patient)).setText(mDoctor ? R.string.tab_patient : R.string.tab_find_doc);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_radiogroup);
		group.setOnCheckedChangeListener(this);
		if (user != null) {
			List<MqttMessageRecModel> messages = DataCacheManager.getInstance(this)
					.selectAllForEq(MqttMessageRecModel.class, "currentUid", user.getUid());
			for (MqttMessageRecModel message : messages) {
				if (message.isRead == 0) {
					mUnreadCount++;
				}
			}
			updateUnreadCount(0);
		}
		openTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openTab(intent);
	}

	private void openTab(Intent intent) {
		boolean consult = intent != null
				&& TizhiDetailActivity.ACTION_TIZHI_FORWARD_TO_TAB_WENZHEN.equals(intent.getAction());
		int tab = consult ? R.id.radio_zx : mDoctor ? R.id.radio_patient : R.id.radio_main;
		((RadioButton) findViewById(tab)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == View.NO_ID) {
			return;
		}
		Fragment fragment = mFragments.get(checkedId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrent != null) {
			transaction.hide(mCurrent);
		}
		if (fragment == null) {
			fragment = createFragment(checkedId);
			mFragments.put(checkedId, fragment);
			transaction.add(R.id.container, fragment);
		} else {
			transaction.show(fragment);
		}
		transaction.commitAllowingStateLoss();
		mCurrent = fragment;
	}

	private Fragment createFragment(int tab) {
		if (tab == R.id.radio_tt_main) {
			return mDoctor ? new FindDocFragment() : new TTMainFragment();
		} else if (tab == R.id.radio_patient) {
			return mDoctor ? new PatientFragment() : new FindDocFragment();
		} else if (tab == R.id.radio_zx) {
			return new CurrentServiceFragment();
		} else if (tab == R.id.radio_message) {
			return new MessageFragment();
		} else if (tab == R.id.radio_visit) {
			return mDoctor ? new DocVisitFragment() : new VisitFragment();
		} else if (tab == R.id.radio_yf) {
			return new YfRecommendFragment();
		} else if (tab == R.id.radio_knowledge) {
			return new KnowledgeFragment();
		} else if (tab == R.id.radio_business_card) {
			return mDoctor ? new TTMeDocFragment() : new TTMeFragment();
		} else if (tab == R.id.radio_me) {
			return new MeFragment();
		}
		return new FamousDocFragment();
	}

	/**
	 * The scanner started by the Me fragments (request code 1) returns the text of a QR code. The
	 * server's codes are JSON whose "s" tells the kind, as in its image requests: 2 a team invite,
	 * 3 a doctor's card, 4 a group chat; any other text is shown as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = data.getStringExtra("result");
		Intent intent = new Intent(this, ScanResultActivity.class);
		intent.putExtra("result", text);
		try {
			JsonObject code = new Gson().fromJson(text, JsonObject.class);
			int kind = code.get("s").getAsInt();
			if (kind == 2) {
				ScanResultInfoTeamAddBean team = new Gson().fromJson(code, ScanResultInfoTeamAddBean.class);
				team.adocuid = VisitApp.getUserInfo().getUid();
				team.adocname = VisitApp.getUserInfo().getName();
				intent = new Intent(this, ScanResultTeamInviteActivity.class).putExtra("result", team);
			} else if (kind == 3) {
				intent = new Intent(this, ScanResultDoctorAddActivity.class).putExtra("result",
						new Gson().fromJson(code, ScanResultInfoDocAddBean.class));
			} else if (kind == 4) {
				ArrayList<String> uids = new ArrayList<String>();
				for (JsonElement uid : code.getAsJsonArray("uids")) {
					uids.add(uid.getAsString());
				}
				intent = new Intent(this, ScanResultGroupChatAddActivity.class)
						.putExtra("result", new Gson().fromJson(code, ScanResultGroupchatDetail.class))
						.putStringArrayListExtra("list", uids);
			}
		} catch (RuntimeException notServerCode) {
			// Plain text, or JSON that is not one of the server's codes.
		}
		startActivity(intent);
	}

	/**
	 * Changes the unread total on the message tab by delta.
	 */
	public void updateUnreadCount(int delta) {
		mUnreadCount = Math.max(0, mUnreadCount + delta);
		mMessageCountText.setText(String.valueOf(mUnreadCount));
		mMessageCountText.setVisibility(mUnreadCount > 0 ? View.VISIBLE : View.GONE);
	}

	public void onEventMainThread(MqttMessageRecModel message) {
		if (message.isRead == 0) {
			updateUnreadCount(1);
		}
	}
}
