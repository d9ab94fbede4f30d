/*
 * Request bean naming the essay to delete by its numeric esid.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class DeleteEssaysRequestBean extends NewBaseRequestBean {
    public int esid;
}
