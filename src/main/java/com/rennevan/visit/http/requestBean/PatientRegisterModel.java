package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * Patient sign-up body, with the same fields as DoctorRegisterModel except that disKey stands in
 * place of favorite.
 */
public class PatientRegisterModel extends NewBaseRequestBean {

  /**
   * userId : string
   * pwd : string
   * name : string
   * hosKey : string
   * depKey : string
   * identifyId : string
   * bornTime : 0
   * disKey : string
   * sex : string
   * registration : string
   */

  public String userId;
  public String pwd;
  public String name;
  public String hosKey;
  public String depKey;
  public String identifyId;
  /**
   * bornTime is a long and stays 0 when unset.
   */
  public long bornTime;
  public String disKey;
  public String sex;
  public String registration;
}
