/*
 * Provides a formula search screen with live suggestions. Each text change strips spaces into
 * searchWord and, unless the change came from picking a suggestion, requests suggestions; the
 * keyboard search action or a suggestion click requests the full result list. The two
 * onEventMainThread handlers act only on responses posted by this class with status 0, and they
 * switch which of the two ListViews is visible: results or suggestions. The isSelect flag ties the
 * suggestion click to the text watcher so that its programmatic setText does not send another
 * suggestion request.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.YfRecommendAdapter;
import com.rennevan.visit.adapters.YfSearchSuggestAdapter;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean;
import com.rennevan.visit.http.responseBean.YfItemListResponseBean.YfItemListInternalResponseBean;
import com.rennevan.visit.http.responseBean.YfSearchSuggestListResponseBean;
import com.rennevan.visit.http.responseBean.YfSearchSuggestListResponseBean.YfSearchSuggestListInternalResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class YfSearchActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener{


	private View cancelLayout;
	private ImageView del_btn;
	private EditText search_content;
	/**
	 * Current box text with every space removed, kept up to date by the text watcher; both result
	 * requests send this value, not the raw text.
	 */
	private String searchWord;
	private ListView mListView,mListViewSuggest;
	private YfRecommendAdapter mAdapter;
	private YfSearchSuggestAdapter mAdapterSuggest;
	/**
	 * Set just before a suggestion's text is written into the box; the next afterTextChanged reads
	 * it and clears it.
	 */
	private boolean isSelect = false;
	List<YfItemListInternalResponseBean> mList = new ArrayList<YfItemListInternalResponseBean>();
	List<YfSearchSuggestListInternalResponseBean> mListSuggest = new ArrayList<YfSearchSuggestListInternalResponseBean>();
	
	/**
	 * An empty or missing result only shows a toast and leaves both lists and their visibility
	 * unchanged; a non-empty one switches to the result list and replaces its contents.
	 */
	public void onEventMainThread(YfItemListResponseBean event) {
		if(event != null &&  event.requestParams.posterClass == this.getClass()){
			if(event.status == 0){
				List<YfItemListInternalResponseBean> list = event.data;
				if(list == null || list.isEmpty()){
					ToastFactory.showToast(getApplicationContext(), "未查询到结果");
				}else{ 
					mListView.setVisibility(View.VISIBLE);
					mListViewSuggest.setVisibility(View.GONE);
					mList.clear();
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				} 
			}
		}
	}
	
	/**
	 * Shows the suggestion list only when there is at least one suggestion; otherwise the
	 * suggestions stay hidden, as the text watcher left them.
	 */
	public void onEventMainThread(YfSearchSuggestListResponseBean event) {
		if(event != null &&  event.requestParams.posterClass == this.getClass()){
			if(event.status == 0){
				List<YfSearchSuggestListInternalResponseBean> list = event.data;
				if(list != null && !list.isEmpty()){
					mListView.setVisibility(View.GONE);
					mListViewSuggest.setVisibility(View.VISIBLE);
					mListSuggest.clear();
					mListSuggest.addAll(list);
					mAdapterSuggest.notifyDataSetChanged();
				} 
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		initViews();
		addListeners();
	}
	
	private void initViews(){
		cancelLayout = findViewById(R.id.cancelLayout);
		del_btn = (ImageView) findViewById(R.id.del_btn);
		search_content = (EditText)findViewById(R.id.search_content);
		search_content.setHint("输入症状、功效、药方名称或药材名称");
		search_content.setFocusable(true);   
		search_content.setFocusableInTouchMode(true);   
		search_content.requestFocus();   
		search_content.requestFocusFromTouch(); 
		
		// Despite the id, suggest_listview holds search results, while suggest_listview1 holds
		// suggestions.
		mListView  = (ListView) findViewById(R.id.suggest_listview);
		mAdapter = new YfRecommendAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		mListViewSuggest  = (ListView) findViewById(R.id.suggest_listview1);
		mListViewSuggest.setVisibility(View.GONE);
		mAdapterSuggest = new YfSearchSuggestAdapter(this, mListSuggest);
		mListViewSuggest.setAdapter(mAdapterSuggest);
		mListViewSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Raised before setText because the watcher runs synchronously inside setText and
				// must skip the suggestion request.
				isSelect = true;
				mListViewSuggest.setVisibility(View.GONE);
				YfSearchSuggestListInternalResponseBean bean = mListSuggest.get(position);
				if(bean.sname != null){
					// setText fires afterTextChanged at once, which sets searchWord to the chosen
					// name without spaces and clears isSelect, so the check below sees the
					// suggestion; for example, picking a b c searches for abc.
					search_content.setText(bean.sname);
					search_content.setSelection(bean.sname.length());
					search_content.getText().toString().trim();
					if (!TextUtils.isEmpty(searchWord)) {
						mHttpExecutor.executeGetRequest(APIProtocol.TJYF_URL + "?skey=" + Uri.encode(searchWord), YfItemListResponseBean.class, YfSearchActivity.this, null);
					}
				}
			}
		}); 
	}

	private void addListeners(){
		cancelLayout.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		search_content.setOnEditorActionListener(editorActionListener);
		search_content.addTextChangedListener(new TextWatcher() {
			private int searchWordLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// All spaces are removed, not just the outer ones, so " a b " becomes "ab" and a
				// box of only spaces counts as empty.
				searchWord = s.toString().replace(" ", "");
				searchWordLength = searchWord.length();
				if (searchWordLength > 0) {
					del_btn.setVisibility(View.VISIBLE);
				} else {
					del_btn.setVisibility(View.GONE);
				}
				// Suggestions are hidden on every edit and return only when a new non-empty
				// suggestion response arrives.
				mListViewSuggest.setVisibility(View.GONE);
				// text set from a chosen suggestion does not trigger a new suggestion request
				if(isSelect){
					isSelect = false;
				}else{
					ConfigOption option = new ConfigOption();
					// Suggestion failures stay silent; a request goes out on every edit not caused
					// by a selection, including the empty text left by the delete button.
					option.showErrorTip = false;
					mHttpExecutor.executeGetRequest(APIProtocol.TJYF_SEARCHKEY_URL + "?skey=" + Uri.encode(searchWord), YfSearchSuggestListResponseBean.class, YfSearchActivity.this, option);
				}
						
			}
		});

	}	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancelLayout) {
			onBackPressed();
		} else if (id == R.id.del_btn) {
			// Clearing goes through the watcher, which hides the delete button and posts a
			// suggestion request for the empty word.
			search_content.setText("");
		}
	}
	
	private OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only the search action is handled, and returning false lets the editor's default
			// handling run as well.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				// The trimmed text only places the cursor at the end; the request itself uses
				// searchWord.
				String searchw = search_content.getText().toString().trim();
				search_content.setSelection(searchw.length());
				if (!TextUtils.isEmpty(searchWord)) {
					mHttpExecutor.executeGetRequest(APIProtocol.TJYF_URL + "?skey=" + Uri.encode(searchWord), YfItemListResponseBean.class, YfSearchActivity.this, null);
				}
			}
			return false;
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mListView has no header views, so position indexes mList directly.
		YfItemListInternalResponseBean yf = mList.get(position);
		if(yf != null){
			Intent intent = new Intent(YfSearchActivity.this, YfDetailActivity.class);
			intent.putExtra("yfdetail", yf);
			startActivity(intent);
		}
	}
}
