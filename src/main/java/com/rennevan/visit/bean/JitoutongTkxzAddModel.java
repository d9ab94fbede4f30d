package com.rennevan.visit.bean;

import java.util.List;

/**
 * The chosen options of one headache diary question.
 */
public class JitoutongTkxzAddModel {
    public int quesid;
    public int tid;
    public List<JitoutongXztkSelectModel> detail;
}
