/*
 * Carries one YfSubmitInternalBean, the element type of VisitApp.yfSubmitList.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.requestBean.YfSubmitInternalBean;

public class DeleteYfEvent {
    public YfSubmitInternalBean data;
}
