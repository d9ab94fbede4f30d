/*
 * Event object carrying a single QusBean in field qusBean.
 */
package com.rennevan.visit.eventbus;

import com.rennevan.visit.bean.QusBean;

public class SelectPicEvent {
    public QusBean qusBean;
}
