// Stand-in for Alipay's com.alipay.sdk.app.PayTask: no payment service exists here, so every payment
// ends unpaid (resultStatus 6001: the payer left before paying).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

  public PayTask(Activity activity) {
  }

  /** Answers in Alipay's result format; only "9000" would mean paid. */
  public String pay(String payInfo) {
    return "resultStatus={6001};memo={};result={}";
  }

  /** No Alipay account can be signed in on this device. */
  public boolean checkAccountIfExist() {
    return false;
  }

  public String getVersion() {
    return "stand-in";
  }
}
