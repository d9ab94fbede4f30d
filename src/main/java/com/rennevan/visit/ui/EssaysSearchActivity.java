/*
 * Searches essays as the user types. After every edit, the text is stripped of all spaces and,
 * when it is not empty, a GET goes to ESSAYS_SEARCH_URL with the user's uid, the encoded keyword,
 * start 0 and size 1000, with error tips turned off. Each edit hides the result list until a
 * successful, non-empty response replaces mList and shows it again. Tapping a result opens
 * EssaysDetailActivity with the essay id.
 */
package com.rennevan.visit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.rennevan.visit.adapters.EssaysSearchAdapter;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.EssaysListResponseBean;
import com.rennevan.visit.http.responseBean.EssaysSearchListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class EssaysSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private EditText search_content;
	private ImageView del_btn;
	private ListView mListView;
	private View cancelLayout;
	
	private String searchWord;
	
	private EssaysSearchAdapter mAdapter;
	
	/**
	 * Shared by reference with the adapter, so it is refilled in place rather than replaced.
	 */
	List<EssaysListResponseBean.EssaysListInternalResponseBean1> mList = new ArrayList<EssaysListResponseBean.EssaysListInternalResponseBean1>();
	
	public void onEventMainThread(EssaysSearchListResponseBean responseBean) {
		if (responseBean == null) {
			return;
		}
		if (responseBean.requestParams.posterClass == this.getClass()) {
			if (responseBean.status==0) {
				List<EssaysListResponseBean.EssaysListInternalResponseBean1> data = responseBean.data;
				// On an empty result the list stays hidden and mList keeps the previous results.
				if (data == null || data.isEmpty()) {
					return;
				}
				mListView.setVisibility(View.VISIBLE);
				// Each response replaces the list, so when several requests are in flight,
				// whichever response arrives last is what the user sees.
				mList.clear();
				mList.addAll(data);
			
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The search key only hides the keyboard and moves the cursor; typing has already sent
			// the request. Returning false leaves the action unconsumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				String searchKeyWord = search_content.getText().toString().trim();
				// The cursor goes to the trimmed length. For example, "  ab " puts it at 2, just
				// before 'a'.
				search_content.setSelection(searchKeyWord.length());
			}
			return false;
		}
	};
	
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
		// Puts the cursor in the search box as soon as the screen opens.
		search_content.setFocusable(true);
        search_content.setFocusableInTouchMode(true);
        search_content.requestFocus();
        search_content.requestFocusFromTouch();  
		mListView = (ListView) findViewById(R.id.suggest_listview);
		
		mAdapter = new EssaysSearchAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	private void addListeners() {
		cancelLayout.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		search_content.setOnEditorActionListener(editorActionListener);
		search_content.addTextChangedListener(new TextWatcher() {
			private int searchWordLength;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Removes every space, not only the ends, so "a b" is searched as "ab".
				EssaysSearchActivity.this.searchWord = s.toString().replace(" ", "");
				searchWordLength = searchWord.length();
				if(searchWordLength > 0) {
					del_btn.setVisibility(View.VISIBLE);
				} else {
					del_btn.setVisibility(View.GONE);
				}
				
				mListView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(searchWord)) {
					ConfigOption configOption = new ConfigOption();
					configOption.showErrorTip = false;
					// Uri.encode makes the keyword safe inside the query string; size=1000 fetches
					// everything in one page.
					mHttpExecutor.executeGetRequest(new StringBuilder(APIProtocol.ESSAYS_SEARCH_URL).append("?uid=").append(VisitApp.getUserInfo().getUid()).append("&skey=").append(Uri.encode(searchWord)).append("&start=0&size=1000").toString(), EssaysSearchListResponseBean.class, EssaysSearchActivity.this, configOption);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelLayout:
				onBackPressed();
				break;
			// 删除按钮
			case R.id.del_btn:
				// Clearing the text runs afterTextChanged with an empty word, which hides the
				// delete button and the list and sends no request.
				search_content.setText("");
				break;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		// The position indexes mList directly, since this list has no header row.
		EssaysListResponseBean.EssaysListInternalResponseBean1 friend = this.mList.get(position);
		if (friend == null) {
			return;
		}
		
		Intent intent = new Intent(this, EssaysDetailActivity.class);
		intent.putExtra("esid", friend.id);
		startActivity(intent);
	}
}
