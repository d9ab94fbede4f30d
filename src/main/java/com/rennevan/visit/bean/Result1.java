package com.rennevan.visit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One answered question: its id and text with the chosen option ids and their texts, index for
 * index.
 */
public class Result1 {
    public int fmid;
    public int qusid;
    public String quscont;
    public List<Integer> optid = new ArrayList<>();
    public List<String> optcontent = new ArrayList<>();
}
