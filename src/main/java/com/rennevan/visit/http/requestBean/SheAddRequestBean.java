/*
 * Request bean for oid carrying suuid and tuuid, uuids like those of SheMarkInternalResponseBean1.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class SheAddRequestBean extends NewBaseRequestBean {
    public String oid;
    public String suuid;
    public String tuuid;
}
