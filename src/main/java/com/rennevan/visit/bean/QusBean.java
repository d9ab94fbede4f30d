package com.rennevan.visit.bean;

import java.util.List;

/**
 * Field names mirror the sample keys, and imgs arrives as an empty array in the sample.
 */
public class QusBean {

    /**
     * id : 400
     * temtype : 3
     * qustype : 1
     * stime : 1494586906000
     * metime : 1495885880291
     * dquscont :
     * quscont : 简介
     * quscontid : 12
     * depname : 冰岛肺科
     * hosname : 中国大陆中医院之不明所以之风
     * mstime : 1495885878456
     * disname : 北方体癣
     * tmpid : 49c6922c242b4adcbe9b5dc42a86d2f4
     * imgs : []
     * tk :
     * options : [{"id":206,"content":"A.从来不会", "tip":""},{"id":207,"content":"B.很少出现", "tip":""},{"id":208,"content":"C.不常出现", "tip":""},{"id":209,"content":"D.一直出现", "tip":""}]
     */

    public int id;
    public int temtype;
    public int qustype;
    /**
     * Timestamps are long because sample values such as 1494586906000 overflow int.
     */
    public long stime;
    public long metime;
    public String dquscont;
    public String quscont;
    public int quscontid;
    public String depname;
    public String hosname;
    public long mstime;
    public String disname;
    public String tmpid;
    public String tk;
    public List<Options> options;
    public List<String> imgs;

    /**
     * selected is absent from the sample options JSON, so it keeps 0 unless something sets it.
     */
    public class Options{
        public int id;
        public String content;
        public String tip;
        public int selected;
    }
}
