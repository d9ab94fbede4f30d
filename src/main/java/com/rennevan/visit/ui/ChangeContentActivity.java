/*
 * Edits one text value and returns it through EventBus. The title, initial content and hint come
 * from intent extras. The title-bar button rejects an empty value with a toast; otherwise it posts
 * a ChangeEditContentEvent carrying the original title and the new content, then closes.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.ChangeEditContentEvent;

import de.greenrobot.event.EventBus;

public class ChangeContentActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contentET;
	private String content, hint, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		hint = getIntent().getStringExtra("hint");

		setContentView(R.layout.personal_info_edit2_layout, title);
		contentET = (EditText) findViewById(R.id.content);
		contentET.setHint(hint);
		contentET.setText(content);
		// The null check is needed because getStringExtra returns null when the extra is missing;
		// when content is present the cursor is placed after its last character.
		if (content != null) {
			contentET.setSelection(content.length());
		}
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			content = contentET.getText().toString();
			// The text is not trimmed, so whitespace-only input passes this check; an empty field
			// only shows a toast and keeps the screen open.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				ChangeEditContentEvent event = new ChangeEditContentEvent();
				event.title = title;
				event.content = content;
				EventBus.getDefault().post(event);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy() so the subscription is removed while the activity
		// is still being torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
