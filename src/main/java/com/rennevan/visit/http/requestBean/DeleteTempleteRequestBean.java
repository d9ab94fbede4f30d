/*
 * Request bean carrying the numeric tid of the item to delete.
 */
package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

public class DeleteTempleteRequestBean extends NewBaseRequestBean {
    public int tid;
}
