package com.rennevan.visit.http.responseBean;

/*
 * 摇一摇离开摇一摇
 */
public class DelShakeResponseBean extends NewBaseResponseBean {

}
