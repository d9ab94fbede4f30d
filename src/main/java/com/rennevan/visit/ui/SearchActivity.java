/*
 * Searches the signed-in doctor's patients as the user types and opens a patient's detail screen
 * on tap. Each text change strips spaces, toggles the clear button and hides the result list, then
 * sends a GET for a nonempty word. onEventMainThread copies a nonempty reply into mList and shows
 * the list again. The adapter is built once over mList, so results must change inside that list
 * and be followed by notifyDataSetChanged. The cancel area goes back, the clear button empties the
 * field, and the keyboard search action only hides the keyboard and moves the cursor.
 */
package com.rennevan.visit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DoctorSearchAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.PatientListInternalResponseBean;
import com.rennevan.visit.http.responseBean.PatientListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 *   搜索
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View cancelLayout;

	private ImageView del_btn;
	private EditText search_content;
	/**
	 * Latest query with every U+0020 space removed; for example, "li ming " becomes "liming",
	 * while tabs and full-width spaces are kept.
	 */
	private String searchWord;

	private ListView mListView;

	private DoctorSearchAdapter mAdapter;

	/**
	 * This list is shared with mAdapter and is changed in place, never reassigned, so the adapter
	 * always sees the current rows.
	 */
	List<PatientListInternalResponseBean> mList = new ArrayList<PatientListInternalResponseBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		initViews();
		addListeners();
	}

	private void initViews() {
		cancelLayout = findViewById(R.id.cancelLayout);
		del_btn = (ImageView) findViewById(R.id.del_btn);

		search_content = (EditText) findViewById(R.id.search_content);
		search_content.setFocusable(true);
		search_content.setFocusableInTouchMode(true);
		search_content.requestFocus();
		search_content.requestFocusFromTouch();

		mListView = (ListView) findViewById(R.id.suggest_listview);
		mAdapter = new DoctorSearchAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
	}

	private void addListeners() {
		cancelLayout.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		search_content.setOnEditorActionListener(editorActionListener);
		search_content.addTextChangedListener(new TextWatcher() {
			// Set on every change but read only within the same call.
			private int searchWordLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				searchWord = s.toString().replace(" ", "");

				searchWordLength = searchWord.length();
				if (searchWordLength > 0) {
					del_btn.setVisibility(View.VISIBLE);
				} else {
					del_btn.setVisibility(View.GONE);
				}
				
				// The list is hidden on every edit and shown again only by a nonempty reply, so an
				// empty field or a query with no matches leaves it hidden while mList still holds
				// the old rows.
				mListView.setVisibility(View.GONE);
				
				if (!TextUtils.isEmpty(searchWord)) {
					ConfigOption configOption = new ConfigOption();
					configOption.showErrorTip = false;
					// One GET goes out per edit; typing "abc" sends three requests with skey a, ab
					// and abc. The word is URI-encoded, and the page is start=0 with size=1000.
					mHttpExecutor.executeGetRequest(APIProtocol.DOC_SEARCH_URL + "?docuid=" + VisitApp.getUserInfo().getUid() + "&skey=" + android.net.Uri.encode(searchWord) + "&start=0&size=" + 1000, 
							PatientListResponseBean.class, SearchActivity.this, configOption);
				}
			}
		});
	}

	public void onEventMainThread(PatientListResponseBean event) {
		// Only replies posted by this class with status 0 are used, and a null or empty data list
		// leaves the previous results unchanged.
		if (event != null && event.requestParams.posterClass == getClass() && event.status == 0) {
			
			List<PatientListInternalResponseBean> list = event.data;
			if (list != null && !list.isEmpty()) {
				mListView.setVisibility(View.VISIBLE);
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancelLayout:
			onBackPressed();
			break;
		case R.id.del_btn:
			// Emptying the text fires afterTextChanged, which hides the clear button and the list
			// and sends no request.
			search_content.setText("");
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes mList directly, which lines up with the rows because the adapter
		// displays this same list.
		PatientListInternalResponseBean friend = mList.get(position);
		if (friend != null) {
			// 跳转到病人详情
			Intent intent = new Intent(SearchActivity.this, PatientDetailMainActivity.class);
			intent.putExtra("uid", friend.uid);
			intent.putExtra("bdocuid", friend.bdocuid);
			startActivity(intent);
		}
	}
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// Other editor actions are ignored, and returning false in every case lets the default
			// editor handling run as well.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				InputMethodManager inputMethodManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
				}

				final String searchKeyWord = search_content.getText().toString().trim();
				// The cursor goes to the trimmed length, which is the end of the text unless it
				// has trailing spaces.
				search_content.setSelection(searchKeyWord.length());
			}
			return false;
		}
	};

}
