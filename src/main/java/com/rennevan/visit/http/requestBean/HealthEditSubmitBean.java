package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * Sent as JSON in HealthEditSaveRequestBean.lhabits.
 */
public class HealthEditSubmitBean {
    public List<HabitEditSubmitBean> lhabits;
}
