/*
 * Request bean adding an entry with a name and a summary text.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class SheTypeAddRequestBean extends NewBaseRequestBean {
    public String name;
    public String summary;
}
