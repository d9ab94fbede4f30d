/*
 * Extends the photo-save bean's mdetailid and erealpaths with a content string.
 */
package com.rennevan.visit.http.requestBean;

public class BIFileSaveRequestBean extends BlPhotoSaveRequestBean {
    public String content;
}
