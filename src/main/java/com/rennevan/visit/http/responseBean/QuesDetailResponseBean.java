/*
 * Response whose data is a single QuesModel from the bean package.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.QuesModel;

public class QuesDetailResponseBean extends NewBaseResponseBean {
	public QuesModel data;
}
