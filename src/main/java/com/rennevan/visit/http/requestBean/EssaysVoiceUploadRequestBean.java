package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * vdetails: Base64 JSON of the voice's details.
 */
public class EssaysVoiceUploadRequestBean extends NewBaseRequestBean {
    public int esid;
    public int filetype;
    public String vdetails;
}
