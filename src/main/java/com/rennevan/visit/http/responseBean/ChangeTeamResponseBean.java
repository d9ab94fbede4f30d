package com.rennevan.visit.http.responseBean;

/*
转诊
 */
public class ChangeTeamResponseBean extends NewBaseResponseBean {

}
