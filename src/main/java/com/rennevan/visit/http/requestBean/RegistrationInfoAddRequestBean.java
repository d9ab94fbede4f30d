/*
 * Request bean adding booking details to oid: the numeric docdisid, the docuid, diskey, allergy
 * and oinfo strings, and the two encoded lists of symptom ids.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * symptom, unimsymptom: Base64 JSON of SymptomListBean, SymptomUnimListBean.
 */
public class RegistrationInfoAddRequestBean extends NewBaseRequestBean {
    public String oid;
    public int docdisid;
    public String docuid;
    public String diskey;
    public String allergy;
    public String oinfo;
    public String symptom;
    public String unimsymptom;
}
