/*
 * List reply whose data holds ShakePoint beans.
 */
package com.rennevan.visit.http.responseBean;

import com.rennevan.visit.bean.ShakePoint;

import java.util.List;

public class ShakePointListResponseBean extends NewBaseResponseBean {
	public List<ShakePoint> data;
}
