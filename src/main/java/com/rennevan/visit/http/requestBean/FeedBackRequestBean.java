/*
 * Carries feedback text and app version; ktype is preset to "Android", so callers only need to
 * fill descs and version.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class FeedBackRequestBean extends NewBaseRequestBean {
    /**
     * ktype : Android
     * descs : string
     * version : string
     */

    public String ktype = "Android";
    public String descs;
    public String version;
}
