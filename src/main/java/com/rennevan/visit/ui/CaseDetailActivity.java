/*
 * Shows one case record, keyed by the integer extra mdetailid, and lets the user open editors and
 * viewers for its parts. onCreate reads the extras, binds the views and sends a GET request;
 * onEventMainThread takes the matching CaseDetailResponseBean and fills the text views, the
 * prescription label list and the two preview images. The response handler also refills the image
 * path lists sheimgs and yfimgs and the application-wide yfSubmitList. The click listeners read
 * those lists at click time, so they pass empty lists until a response with images has arrived.
 */
package com.rennevan.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean.CaseDetailInternalResponseBean;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean.Sheimgs;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean.Symptoms;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean.YFImgs;
import com.rennevan.visit.http.responseBean.CaseDetailResponseBean.Yfdescs;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.TextUtil;
import com.rennevan.visit.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

public class CaseDetailActivity extends BaseActivity {
    private TextView zsTv, xbsTv, kxzTv, sheTv, maiTv, ssTv, tlfa_tv;
    private LabelsView yfTv;
    /**
     * Real paths of the tongue images from the latest response, forwarded to SheEditActivity;
     * replaced only when a response carries at least one tongue image.
     */
    private ArrayList<String> sheimgs = new ArrayList<String>();
    private ImageView yfIv, sheIv;
    /**
     * Real paths of the prescription images, forwarded to YfEditActivity; rebuilt only when a
     * response carries at least one such image.
     */
    private ArrayList<String> yfimgs = new ArrayList<String>();
    /**
     * Chooses the patient-facing wording in the response handler and is forwarded to every editor
     * screen launched from here.
     */
    private boolean isFromPatient = false;
    /**
     * Defaults to 0 when the extra is missing; it keys the request and every screen opened from
     * this activity.
     */
    private int mdetailid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_case_detail, "病例详情");
        isFromPatient = getIntent().getBooleanExtra("from_patient", false);
        mdetailid = getIntent().getIntExtra("mdetailid", 0);
        initViews();

        // The query string is built by concatenation, so an mdetailid of 57 yields the base URL
        // followed by "?mdetailid=57".
        mHttpExecutor.executeGetRequest(APIProtocol.DOC_MY_PATIENT_REGISTRATION_RESULT_URL + "?" + "mdetailid" + "=" + mdetailid, CaseDetailResponseBean.class, this, null);
    }

    /**
     * Looks up views from the layout set in onCreate, so it must run after setContentView, and
     * wires the four tap targets.
     */
    private void initViews() {
        zsTv = (TextView) findViewById(R.id.cc_desc_tv);
        xbsTv = (TextView) findViewById(R.id.xianbingshi_desc_tv);
        kxzTv = (TextView) findViewById(R.id.kexiazheng_desc_tv);
        sheTv = (TextView) findViewById(R.id.she_desc_tv);
        maiTv = (TextView) findViewById(R.id.mai_desc_tv);
        yfTv = (LabelsView) findViewById(R.id.yf_desc_tv);
        tlfa_tv = (TextView) findViewById(R.id.tlfa_tv);
        ssTv = (TextView) findViewById(R.id.ss_tv);
        yfIv = (ImageView) findViewById(R.id.yf_iv);
        sheIv = (ImageView) findViewById(R.id.she_iv);

        findViewById(R.id.she_content_container).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaseDetailActivity.this, SheEditActivity.class);
                intent.putExtra("mdetailid", mdetailid);
                // The field is read when the tap happens, so the editor gets whatever the most
                // recent response put into the list.
                intent.putStringArrayListExtra("realpaths", sheimgs);
                intent.putExtra("from_patient", isFromPatient);
                String desc = sheTv.getText().toString();
                // The desc extra is added only for non-empty text, so the editor sees no desc key
                // at all when the view is blank.
                if (!TextUtils.isEmpty(desc)) {
                    intent.putExtra("desc", desc);
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.patient_case_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent();
                it.setClass(CaseDetailActivity.this, NotiRegistrationSymptomDetailActivity.class);
                // The detail id is sent under the key mcaseid rather than mdetailid.
                it.putExtra("mcaseid", mdetailid);
                startActivity(it);
            }

        });


        findViewById(R.id.mai_content_container).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaseDetailActivity.this, MaiEditActivity.class);
                intent.putExtra("mdetailid", mdetailid);
                intent.putExtra("from_patient", isFromPatient);
                String desc = maiTv.getText().toString();
                if (!TextUtils.isEmpty(desc)) {
                    intent.putExtra("desc", desc);
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.yf_content_container).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaseDetailActivity.this, YfEditActivity.class);
                intent.putExtra("mdetailid", mdetailid);
                // No desc is passed here; the parsed prescription rows are left in
                // VisitApp.yfSubmitList by the response handler instead of in an extra.
                intent.putStringArrayListExtra("realpaths", yfimgs);
                intent.putExtra("from_patient", isFromPatient);
                startActivity(intent);
            }
        });

    }

    /**
     * Accepts a response only if it is non-null, came from a request posted by this class and has
     * status 0; any other response is ignored and the screen keeps its current content.
     */
    public void onEventMainThread(CaseDetailResponseBean event) {
        if (event != null && event.requestParams.posterClass == this.getClass() && event.status == 0) {
            CaseDetailInternalResponseBean bean = event.data;
            if (bean != null) {
                // Three wordings exist: a supervising doctor, an assistant doctor, and a patient
                // (from_patient true).
                if (!isFromPatient) {
                    if (!VisitApp.getUserInfo().isAssisflag())//本人是主管医生，看是否出了方案
                    {
                        if (bean.yfdescs != null && !bean.yfdescs.isEmpty()) {
                            tlfa_tv.setText("方案已出，点击查看。");
                        } else {
                            tlfa_tv.setText("方案未出，点击编写方案。");
                        }
                    } else//本人是助手医生，看是药方是否出了
                    {
                        // Unlike the branch above, either text rows or images count as an issued
                        // prescription; with no yfdescs but one yfimgs entry, the supervising
                        // doctor sees the plan as not issued while the assistant sees it as
                        // issued.
                        if ((bean.yfdescs != null && !bean.yfdescs.isEmpty()) || (bean.yfimgs != null && !bean.yfimgs.isEmpty())) {
                            tlfa_tv.setText("药方已出，请点击查看。");
                        } else {
                            tlfa_tv.setText("还未出药方，请再耐心等待一下。");
                        }


                    }
                    // Set for both doctor cases, whatever the status text says, and opens
                    // PlanActivity for the same mdetailid.
                    tlfa_tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(CaseDetailActivity.this, PlanActivity.class);
                            intent.putExtra("mdetailid", mdetailid);
                            startActivity(intent);
                        }
                    });

                } else {
                    if ((bean.yfdescs != null && !bean.yfdescs.isEmpty()) || (bean.yfimgs != null && !bean.yfimgs.isEmpty())) {
                        tlfa_tv.setText("药方已出，请点击查看。");
                        tlfa_tv.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                            }
                        });

                    } else {
                        tlfa_tv.setText("还未出药方，请再耐心等待一下。");
                    }


                }

                // Four cases on the counts of ssimgs and ssvoice; for example 2 images and 0 voice
                // entries selects the images-uploaded message. Doctor wording invites editing,
                // patient wording invites viewing.
                if (!isFromPatient) {
                    if (bean.ssimgs.size() == 0 && bean.ssvoice.size() == 0) {
                        ssTv.setText("还未填写师说内容,点击此处编辑。");
                    } else if (bean.ssimgs.size() > 0 && bean.ssvoice.size() == 0) {
                        ssTv.setText("师说图片已上传，讲话还未填写，点击此处编辑。");
                    } else if (bean.ssimgs.size() == 0 && bean.ssvoice.size() > 0) {
                        ssTv.setText("师说讲话已上传，图片还未填写，点击此处编辑。");
                    } else {
                        ssTv.setText("师说已上传，点击此处编辑。");
                    }
                } else {
                    if (bean.ssimgs.size() == 0 && bean.ssvoice.size() == 0) {
                        ssTv.setText("还未填写师说内容。");
                    } else if (bean.ssimgs.size() > 0 && bean.ssvoice.size() == 0) {
                        ssTv.setText("师说图片已上传，点击查看详细。");
                    } else if (bean.ssimgs.size() == 0 && bean.ssvoice.size() > 0) {
                        ssTv.setText("师说讲话已上传，点击查看详细。");
                    } else {
                        ssTv.setText("师说已上传，点击查看详细。");
                    }
                }
                // Same SsActivity target for doctors and patients; only the status text differs.
                ssTv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(CaseDetailActivity.this, SsActivity.class);
                        intent.putExtra("mdetailid", mdetailid);
                        startActivity(intent);
                    }
                });


                // When ccdescs is null, the chief complaint and history views keep their previous
                // text.
                if (bean.ccdescs != null) {
                    zsTv.setText(bean.ccdescs.descs);
                    xbsTv.setText(bean.ccdescs.dishis);

                }
                List<Symptoms> symptoms = bean.symptoms;
                // With symptoms A and B and unsymptoms C, the text becomes the primary label, "A B
                // ", a newline, then the secondary label and "C "; if both lists are empty or
                // null, the view is set to an empty string.
                StringBuilder kxz = new StringBuilder();
                if (symptoms != null && !symptoms.isEmpty()) {
                    kxz.append("主要症状：");
                    for (Symptoms s : symptoms) {
                        kxz.append(s.symptom).append(" ");
                    }
                    kxz.append("\n");
                }
                List<Symptoms> unsymptoms = bean.unsymptoms;
                if (unsymptoms != null && !unsymptoms.isEmpty()) {
                    kxz.append("次要症状：");
                    for (Symptoms s : unsymptoms) {
                        kxz.append(s.symptom).append(" ");
                    }
                }
                kxzTv.setText(kxz.toString());

                // With no tongue description, doctors get an edit prompt while the patient view
                // keeps its previous text; the pulse section below works the same way.
                if (bean.shedescs != null) {
                    sheTv.setText(bean.shedescs.descs);
                } else if (!isFromPatient) {
                    sheTv.setText("还没填写舌象内容，点击此处编辑");
                }
                if (bean.maidescs != null) {
                    maiTv.setText(bean.maidescs.descs);
                } else if (!isFromPatient) {
                    maiTv.setText("还没填写脉象内容，点击此处编辑");
                }

                List<Yfdescs> yfdescs = bean.yfdescs;
                // The shared yfSubmitList is cleared before the loop so a repeated response
                // replaces the rows instead of adding duplicates; it ends up empty when yfdescs is
                // null.
                List<String> letters = new ArrayList<String>();
                ((VisitApp) getApplication()).yfSubmitList.clear();
                if (yfdescs != null) {
                    for (Yfdescs s : yfdescs) {
                        // Each row shows as name, space, grams and "g", so name X with yfgram 10
                        // gives "X 10g".
                        letters.add(s.yfname + " " + s.yfgram + "g");
                        // Copies the five identifying and dosage fields into a submit bean kept
                        // application-wide for other screens.
                        YfSubmitInternalBean y = new YfSubmitInternalBean();
                        y.yfgram = s.yfgram;
                        y.yfid = s.yfid;
                        y.yfkey = s.yfkey;
                        y.yfname = s.yfname;
                        y.yfunit = s.yfunit;
                        ((VisitApp) getApplication()).yfSubmitList.add(y);
                    }
                }
                if (!letters.isEmpty()) {
                    // Old labels are removed first so a second response does not stack its labels
                    // on the earlier ones.
                    yfTv.removeAllViews();
                    yfTv.setContent(letters);
                    findViewById(R.id.yf_desc_none).setVisibility(View.GONE);
                } else {
                    // The empty-state view is shown to everyone, but only doctors get the edit
                    // prompt text in it.
                    findViewById(R.id.yf_desc_none).setVisibility(View.VISIBLE);
                    if (!isFromPatient) {
                        ((TextView) findViewById(R.id.yf_desc_none)).setText("还未填写药方内容，点击此处编辑");
                    }

                }

                if (bean.yfimgs != null && !bean.yfimgs.isEmpty()) {
                    // Previews only the last image in the list, passing its path and 200 to
                    // TextUtil.getPicUrl; the path list is then rebuilt from every entry in order.
                    mFinalBitmap.display(yfIv, TextUtil.getPicUrl(bean.yfimgs.get(bean.yfimgs.size() - 1).realpath, 200));
                    yfimgs.clear();
                    for (YFImgs s : bean.yfimgs) {
                        yfimgs.add(s.realpath);
                    }
                }

                if (bean.sheimgs != null && !bean.sheimgs.isEmpty()) {
                    // Same as the prescription images: the last tongue image is previewed, and an
                    // empty or null list leaves the earlier preview and paths in place.
                    mFinalBitmap.display(sheIv, TextUtil.getPicUrl(bean.sheimgs.get(bean.sheimgs.size() - 1).realpath, 200));
                    sheimgs.clear();
                    for (Sheimgs s : bean.sheimgs) {
                        sheimgs.add(s.realpath);
                    }
                }
            }
        }
    }

}
