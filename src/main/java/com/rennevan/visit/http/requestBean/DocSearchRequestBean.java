/*
 * Request bean holding the search key skey; SearchResultRequestBean extends it with stype.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class DocSearchRequestBean extends NewBaseRequestBean {
    public String skey;
}
