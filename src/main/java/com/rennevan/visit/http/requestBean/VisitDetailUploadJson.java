package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * 就诊信息上传的请求体web接口
 *
 */
public class VisitDetailUploadJson {


    /**
     * realpath : string
     */

    public List<String> realpath;
}
