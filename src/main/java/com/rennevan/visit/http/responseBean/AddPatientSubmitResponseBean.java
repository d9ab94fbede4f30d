package com.rennevan.visit.http.responseBean;

/*
 * 保存病人到病历
 */
public class AddPatientSubmitResponseBean extends NewBaseResponseBean {

}
