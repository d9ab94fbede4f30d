package com.rennevan.visit.bean;

import java.util.List;

/**
 * imgs and praised are not in the sample comment, so they keep null and 0 when the data omits
 * them.
 */
public class TopicBean {

    /**
     * id : 1
     * tdescs : 今天在这里，测试一下
     * sharetype : 2
     * shareurl :
     * sharedtitle : 测试页面
     * sharedrealpath :
     * ctime : 1494000000000
     * uid : 101
     * uname : 测试2
     * utype : 2
     * realpath :
     * praisenumber :
     * commentnumber :
     */

    public int id;
    public String tdescs;
    public String sharetype;
    public String shareurl;
    public String sharedtitle;
    public String sharedrealpath;
    /**
     * Stored as a long because 1494000000000 exceeds the int range.
     */
    public long ctime;
    public String uid;
    public String uname;
    public String utype;
    public String realpath;
    public int praisenumber;
    public int commentnumber;
    public List<String> imgs;
    public int praised;
}
