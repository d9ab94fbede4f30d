package com.rennevan.visit.bean;

/**
 * Field names mirror the sample keys, where realpath, descs and rurl are empty.
 */
public class TopicAdBean {

    /**
     * id : 1
     * title : 测试广告1
     * realpath :
     * urltype : 1
     * descs :
     * rurl :
     * dflag : 0
     * pflag : 1
     */

    public int id;
    public String title;
    public String realpath;
    public int urltype;
    public String descs;
    public String rurl;
    public int dflag;
    public int pflag;
}
