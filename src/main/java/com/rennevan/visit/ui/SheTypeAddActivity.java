/*
 * Collects a name and a description for a new type and posts them to an add endpoint chosen by the
 * flag extra, which is matched against SheItemSelectListActivity.FLAG_SHE and FLAG_TAI. The same
 * flag selects the label and hint texts. A successful reply closes the screen and posts a
 * SheTypeAddEvent carrying the flag on the default EventBus.
 */
package com.rennevan.visit.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevo.tt.R;
import com.rennevan.visit.eventbus.SheTypeAddEvent;
import com.rennevan.visit.http.requestBean.SheTypeAddRequestBean;
import com.rennevan.visit.http.responseBean.NewBaseResponseBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

public class SheTypeAddActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView she_name_tv;

    private EditText tv_she_desc;
    private EditText she_name_et;

    /**
     * Defaults to -1 when the extra is missing; that matches neither case, so the layout's default
     * texts remain.
     */
    private int currentFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_she_type_add, "添加类型");
        currentFlag = getIntent().getIntExtra("flag", -1);
        // mContext is used by the toasts in doAddSheType.
        this.mContext = this;

        findViews();
        addListener();
    }

    private void findViews() {
        title_right_tv.setText("保存");
        tv_she_desc = (EditText) findViewById(R.id.tv_she_desc);
        she_name_et = (EditText) findViewById(R.id.she_name_et);
        she_name_tv = (TextView) findViewById(R.id.she_name_tv);
        switch (currentFlag) {
            case SheItemSelectListActivity.FLAG_SHE:
                she_name_tv.setText("舌名称");
                she_name_et.setHint("新增舌名称");
                break;
            case SheItemSelectListActivity.FLAG_TAI:
                she_name_tv.setText("苔名称");
                she_name_et.setHint("新增苔名称");
                break;
            default:
                break;
        }
    }

    private void addListener() {
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_right_tv: {
            //保存
            doAddSheType();
        }
        break;
        }
    }

    /**
     * Both inputs are trimmed, so whitespace-only text counts as empty. The description is checked
     * first, so with both fields blank only its prompt appears.
     */
    private  void doAddSheType() {
        String descs = tv_she_desc.getText().toString().trim();
        String name = she_name_et.getText().toString().trim();

        if (TextUtil.isEmpty(descs)) {
            Toast.makeText(mContext, "请填写描述", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtil.isEmpty(name)) {
            Toast.makeText(mContext, "请填写名称", Toast.LENGTH_LONG).show();
            return;
        }
        SheTypeAddRequestBean sheTypeAddRequestBean = new SheTypeAddRequestBean();
        sheTypeAddRequestBean.summary = descs;
        sheTypeAddRequestBean.name = name;
        String url = "";
        // FLAG_SHE posts to SHE_KIND_ADD_URL and FLAG_TAI to TAI_KIND_ADD_URL.
        switch (currentFlag) {
            case SheItemSelectListActivity.FLAG_SHE:
                url = APIProtocol.SHE_KIND_ADD_URL;
                break;
            case SheItemSelectListActivity.FLAG_TAI:
                url = APIProtocol.TAI_KIND_ADD_URL;
                break;

            default:
                break;
        }
        mHttpExecutor.executePostRequest(
                url
        		, sheTypeAddRequestBean,
                NewBaseResponseBean.class, this, null);
    }

    /**
     * 添加类型请求返回后的处理
     * @param response
     */
    public void onEventMainThread(NewBaseResponseBean response) {
        // The posterClass check ignores replies to requests made by other screens.
        if (response == null
                || response.requestParams.posterClass != getClass())
            return;
        // A non-zero status shows the server text and keeps the screen open for another try.
        if (response.status != 0) {
            ToastFactory.showToast(this, response.statusText);
        } else {
            this.finish();
            // The event carries the flag, so a receiver can tell which kind of type was added.
            SheTypeAddEvent event = new SheTypeAddEvent();
            event.flag = currentFlag;
            EventBus.getDefault().post(event);
        }
    }
}
