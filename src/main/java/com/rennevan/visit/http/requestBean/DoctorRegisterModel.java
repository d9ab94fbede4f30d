package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * Doctor sign-up body, with the same fields as PatientRegisterModel except that favorite stands
 * where the patient form has disKey.
 */
public class DoctorRegisterModel extends NewBaseRequestBean {

  /**
   * userId : string
   * pwd : string
   * name : string
   * hosKey : string
   * depKey : string
   * identifyId : string
   * bornTime : 0
   * favorite : string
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
  public String favorite;
  public String sex;
  public String registration;
}
