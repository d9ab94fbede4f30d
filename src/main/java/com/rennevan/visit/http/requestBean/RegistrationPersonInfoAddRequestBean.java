/*
 * Request bean sending uid with the identity strings realname, certype, cername, cernumber and
 * checknumber.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class RegistrationPersonInfoAddRequestBean extends NewBaseRequestBean {
    public String uid;
    public String realname;
    public String certype;
    public String cername;
    public String cernumber;
    public String checknumber;
}
