/*
 * Holds two lists, paths and integer lengths, and unlike most request beans here has no
 * NewBaseRequestBean parent.
 */
package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * 语音图片等信息上传的数据类型
 */
public class VoiceDataUploadBean {

    public List<String> vrealpaths;
    public List<Integer> vlengths;
}
