package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A report on a topic entry: chosen reason ids plus free text.
 */
public class ReportBean {
    public int relationid;
    public List<Integer> selectreason = new ArrayList<>();
    public String manualreason;
}
