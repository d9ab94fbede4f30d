package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * @description：变化信息修改面板的请求
 */
public class UpdatePatientDiseaseRequestBean extends NewBaseRequestBean {
    /**
     * disease : string
     */

    public String disease;
}
