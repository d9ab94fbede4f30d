/*
 * Edits the free-text answer of one option: the intent supplies the current text and option id,
 * and confirming posts an EditContentEvent carrying the trimmed text and that id, then closes.
 * Empty or whitespace-only input shows a toast and keeps the page open.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.EditContentEvent;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

/**
 * 头痛其他问题编辑页面
 *
 */
public class ToutongOtherEditActivity extends BaseActivity {
    EditText mInputeEditText;
    String content;
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_toutong_other_edit, "其它");
        mInputeEditText = (EditText) findViewById(R.id.topic_add_et);
        content = getIntent().getStringExtra("content");
        // Defaults to -1 when absent; the event handler in ToutongMultiEditActivity matches
        // selections by this id.
        id = getIntent().getIntExtra("id", -1);
        mInputeEditText.setText(content);
        title_right_tv.setText("确定");
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = mInputeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastFactory.showToast(getApplicationContext(),
                            "内容不能为空");
                } else {
                    EditContentEvent event = new EditContentEvent();
                    event.content = mInputeEditText.getText().toString().trim();
                    event.id = id;
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        });
    }
}
