/*
 * Request bean for adding a case, with patuid, bdocuid and addtime as strings.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class CaseAddRequestBean extends NewBaseRequestBean {
    public String patuid;
    public String bdocuid;
    public String addtime;
}
