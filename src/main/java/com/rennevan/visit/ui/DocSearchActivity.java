/*
 * Runs a search screen that opens DocSearchResultActivity with a keyword ("skey") and a type
 * ("stype"). On start it loads hot words into a label view. Every text edit hides the hot words
 * and posts the current text to the suggestion endpoint, and the reply refills a suggestion list.
 * A result screen can be opened in three ways: tapping a hot word, tapping a suggestion, or
 * pressing the keyboard search action. The searchWord field holds the keyword shared by the text
 * watcher and all three of these paths.
 */
package com.rennevan.visit.ui;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.adapters.DocSearchSuggestAdapter;
import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.DocSearchRequestBean;
import com.rennevan.visit.http.responseBean.DocSearchHotListResponseBean;
import com.rennevan.visit.http.responseBean.DocSearchSuggestListResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

public class DocSearchActivity extends BaseActivity implements View.OnClickListener{
	
	private View cancelLayout;
	
	//搜索区域
	
	private EditText search_content;
	
	private ImageView del_btn;
	
	private LinearLayout hotwords_layout;
	
	private LabelsView hotwords_lv;
	
	/**
	 * Last keyword, set by the text watcher with every space removed, or by a hot word or
	 * suggestion tap with only the ends trimmed.
	 */
	private String searchWord;

	//提示列表
	List<DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean> mListSuggest = new ArrayList<DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean>();
	
	private ListView mListViewSuggest;

	private DocSearchSuggestAdapter mAdapterSuggest;
	
	/**
	 * On the keyboard search action, hides the keyboard and opens results with an empty stype. Any
	 * other action is ignored, and false is returned in every case.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId,
                                      KeyEvent keyEvent) {
        	
        	if (actionId == EditorInfo.IME_ACTION_SEARCH) { //对应imeOptions值为actionSearch
        		//隐藏软键盘
        		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
				    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken() , 0);
				}
				
        		//去除前后空格
				String searchKeyWord = search_content.getText().toString().trim();
				// The cursor moves to the trimmed text length, which for text with a trailing
				// space is before the end.
				search_content.setSelection(searchKeyWord.length());
				// The launch uses searchWord from the text watcher, so typing "a b" searches for
				// "ab".
				if (!TextUtils.isEmpty(searchWord)){
					
            		Intent intent = new Intent(DocSearchActivity.this, DocSearchResultActivity.class);
            		
            		intent.putExtra("skey", searchWord);
            		intent.putExtra("stype","");
            		
            		startActivity(intent);
				}
        	}
            
            return false;
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_doc_search);
		
		initViews();
		addListeners();

		ConfigOption configOption = new ConfigOption();
		configOption.showErrorTip = false;
		
		// With showErrorTip off, a failed hot-word load just leaves the hot-word area as the
		// layout defines it.
		mHttpExecutor.executeGetRequest(APIProtocol.FAMOUS_COMMEND_SEARCHCOMMEND_URL, DocSearchHotListResponseBean.class, this,configOption);
	}
	
	public void onEventMainThread(DocSearchHotListResponseBean event) {
		
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
				
		List<DocSearchHotListResponseBean.DocSearchHotListInternalResponseBean> mHotWordsList =event.data;
		
        // Labels are cleared first, so a repeated response replaces the hot words instead of
        // adding to them.
        hotwords_lv.removeAllViews();
		if(mHotWordsList==null||mHotWordsList.isEmpty()){
			hotwords_layout.setVisibility(View.GONE);
		}else{
			hotwords_layout.setVisibility(View.VISIBLE);
			hotwords_lv.setContentCanClick1(mHotWordsList, new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			
	    			// setText below also triggers the text watcher, which hides this area again
	    			// and sends a suggestion request for the chosen word.
	    			hotwords_layout.setVisibility(View.GONE);
	    			
	    			DocSearchHotListResponseBean.DocSearchHotListInternalResponseBean bean=(DocSearchHotListResponseBean.DocSearchHotListInternalResponseBean)v.getTag();
	    			
	    			search_content.setText(bean.skey);
	    			search_content.setSelection(bean.skey.length());
	
	    			// Reassigned after the watcher has run: for a hot word "a b" the watcher
	    			// stores "ab", and this line stores "a b", which is then sent.
	    			searchWord  = search_content.getText().toString().trim();
	    			
					if (!TextUtils.isEmpty(searchWord)){
						
	            		Intent intent = new Intent(DocSearchActivity.this, DocSearchResultActivity.class);
	            		
	            		intent.putExtra("skey", searchWord);
	            		intent.putExtra("stype", bean.stype);
	            		
	            		startActivity(intent);
					}
	    			
	    		}
	    	});
		}
		
	}
	
	public void onEventMainThread(DocSearchSuggestListResponseBean event) {
		
		if (event == null || event.requestParams.posterClass != getClass()
				|| event.status != 0) {
			return;
		}
		
		List<DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean> mListSugList = event.data;
		
        // An empty or missing list leaves the suggestion view hidden, since the watcher hid it,
        // and keeps the old items in mListSuggest.
        if(mListSugList!=null&&!mListSugList.isEmpty()){
        	mListViewSuggest.setVisibility(View.VISIBLE);
        	mListSuggest.clear();
        	mListSuggest.addAll(mListSugList);
        	mAdapterSuggest.notifyDataSetChanged();
        }
		
	}
	
	private void initViews(){
		
		cancelLayout = findViewById(R.id.cancelLayout);
		
		del_btn = (ImageView) findViewById(R.id.del_btn);
		
		search_content = (EditText)findViewById(R.id.search_content);
		search_content.setHint("请输入");
		search_content.setFocusable(true);
		search_content.setFocusableInTouchMode(true);
		search_content.requestFocus();

		search_content.requestFocusFromTouch();
		
		hotwords_layout = (LinearLayout) findViewById(R.id.hotwords_layout);
		
		hotwords_lv = (LabelsView) findViewById(R.id.hotwords_lv);
		
		mAdapterSuggest = new DocSearchSuggestAdapter(this, mListSuggest);
        mListViewSuggest = (ListView)findViewById(R.id.suggest_listview1);
        mListViewSuggest.setAdapter(mAdapterSuggest);
        
        mListViewSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				mListViewSuggest.setVisibility(View.GONE);
            	DocSearchSuggestListResponseBean.DocSearchSuggestListInternalResponseBean bean=mListSuggest.get(position);
            	// Suggestions without a kname are ignored apart from hiding the list.
            	if (null != bean.kname) {
            		search_content.setText(bean.kname);
            	
            		search_content.setSelection(bean.kname.length());
            		// As with hot words, the watcher's spaceless value is overwritten here by the
            		// trimmed text before launch.
            		searchWord  = search_content.getText().toString().trim();

            		if (!TextUtils.isEmpty(searchWord)) {

            			Intent intent = new Intent(DocSearchActivity.this,
            					DocSearchResultActivity.class);

            			intent.putExtra("skey", searchWord);
            			intent.putExtra("stype", bean.ktype);

            			startActivity(intent);
            		}
            	}
            }
        	
        });
	}
	
	private void addListeners() {
		
		cancelLayout.setOnClickListener(this);
		del_btn.setOnClickListener(this);    				
		
		search_content.setOnEditorActionListener(editorActionListener);
		search_content.addTextChangedListener(new TextWatcher() {
			private int searchWordLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {      
				hotwords_layout.setVisibility(View.GONE);
			    // All spaces are removed, not just the ones at the ends; e.g. " a b " becomes
			    // "ab", length 2, so the clear button shows.
			    searchWord = s.toString().replace(" ","");
			    searchWordLength = searchWord.length();
			    if (searchWordLength > 0) {
					del_btn.setVisibility(View.VISIBLE);
				} else {
					del_btn.setVisibility(View.GONE);
				}

			    // The list stays hidden until a non-empty suggestion reply arrives for this edit.
			    mListViewSuggest.setVisibility(View.GONE);
				ConfigOption configOption = new ConfigOption();
				configOption.showErrorTip = false;
				
				DocSearchRequestBean d = new DocSearchRequestBean();
				d.skey = searchWord;

				// A request is posted on every change, including when the text becomes empty.
				mHttpExecutor.executePostRequest(APIProtocol.FAMOUS_COMMEND_SEARCHKEY_URL, d, DocSearchSuggestListResponseBean.class, DocSearchActivity.this,configOption);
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
			// Clearing the text fires afterTextChanged, which hides the clear button and the
			// suggestion list.
			search_content.setText("");
		}
	}

}
